/*
 * One contact's name paired with a presence state that can be changed.
 */
package com.ixroto.mobile.api.services.presence;

import com.ixroto.mobile.api.utilities.Constants;

/**
 * The presence state of one contact.
 */
public interface PresenceInterface {

    Constants.PresenceStates getState();

    /**
     * The state can be set, so holders may see it change over time.
     */
    void setState(Constants.PresenceStates state);

    String getContactName();
}
