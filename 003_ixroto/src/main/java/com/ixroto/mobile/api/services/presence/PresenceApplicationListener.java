/*
 * Pairs each presence request type with a success and a failure callback; the watch callbacks
 * carry a contact list so that results can be matched to requests.
 */
package com.ixroto.mobile.api.services.presence;

import com.ixroto.mobile.api.utilities.MobileError;

import java.util.List;

/**
 * Receives presence changes of watched contacts and the results of presence requests.
 */
public interface PresenceApplicationListener {

    void onPresenceStateChanged(PresenceInterface presence);

    void retrieveSucceeded();

    void retrieveFailed(MobileError error);

    void startWatchSucceeded(List<String> contactList);

    void startWatchFailed(MobileError error, List<String> contactList);

    void stopWatchSucceeded(List<String> contactList);

    void stopWatchFailed(MobileError error, List<String> contactList);
}
