/*
 * Publishes the user's own presence and watches or queries other contacts' presence; results
 * arrive through the PresenceApplicationListener set beforehand.
 */
package com.ixroto.mobile.api.services.presence;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.exception.MobileException;

import java.util.List;

/**
 * Interface for the presence service.
 */
public interface PresenceServiceInterface {

    void setPresenceApplicationListener(PresenceApplicationListener presenceApplicationListener);

    /**
     * Publishes the presence state of the registered user.
     *
     * @param presenceState the new state
     * @param note          an optional note
     */
    void changePresenceStatus(Constants.PresenceStates presenceState, String note) throws MobileException;

    /**
     * startWatch and stopWatch return nothing; their outcome arrives as a watch success or failure
     * callback carrying a contact list.
     */
    void startWatch(List<String> contactList);

    void stopWatch(List<String> contactList);

    /**
     * Asks for the presence of one contact; the state arrives through onPresenceStateChanged.
     */
    void retrievePresence(String contact);

    /**
     * List form of the single-contact query above.
     */
    void retrievePresence(List<String> contactList);
}
