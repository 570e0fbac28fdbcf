/*
 * Both requests deliver through the listener set by setAddressBookApplicationListener, so that
 * setter must be called first; otherwise they throw MobileException.
 */
package com.ixroto.mobile.api.services.addressbook;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.exception.MobileException;

/**
 * Interface for the address book service.
 */
public interface AddressBookServiceInterface {

    /**
     * Asks for the registered user's address book; the contacts reach the listener.
     *
     * @throws MobileException when no listener is set
     */
    void retrieve() throws MobileException;

    /**
     * Searches the directory; the matching contacts reach the listener.
     *
     * @throws MobileException when no listener is set
     */
    void searchDirectory(String criteria, Constants.AddressBookSearchType searchType) throws MobileException;

    /**
     * One listener serves both operations and takes the successes and failures of each.
     */
    void setAddressBookApplicationListener(AddressBookApplicationListener addressBookApplicationListener);
}
