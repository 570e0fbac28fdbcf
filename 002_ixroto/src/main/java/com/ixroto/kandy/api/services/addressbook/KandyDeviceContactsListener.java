package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.ArrayList;

/**
 * Listener for a list of contacts, from the device or from the domain directory.
 */
public abstract class KandyDeviceContactsListener extends KandyBaseResponseListener {

    /**
     * Callback when the contacts were read.
     */
    public abstract void onRequestSucceded(ArrayList<IKandyContact> contacts);
}
