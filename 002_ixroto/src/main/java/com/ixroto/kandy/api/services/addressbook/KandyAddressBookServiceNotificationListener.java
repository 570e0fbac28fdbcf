package com.ixroto.kandy.api.services.addressbook;

/**
 * Receives the changes to the device's address book.
 */
public interface KandyAddressBookServiceNotificationListener {

    /**
     * The contacts of the device changed.
     */
    void onDeviceAddressBookChanged();
}
