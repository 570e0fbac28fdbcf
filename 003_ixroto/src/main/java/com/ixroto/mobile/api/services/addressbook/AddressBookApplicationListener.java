/*
 * Pairs a success callback and a failure callback for each of the two address book operations,
 * retrieve and directory search.
 */
package com.ixroto.mobile.api.services.addressbook;

import com.ixroto.mobile.api.utilities.MobileError;

import java.util.List;

/**
 * Receives the results of address book requests, on the application thread.
 */
public interface AddressBookApplicationListener {

    void retrieveSucceed(List<ContactInterface> contacts);

    void retrieveFailure(MobileError error);

    /**
     * @param directoryCount the count the server reports
     * @param contacts       the matching contacts
     */
    void searchDirectorySucceed(int directoryCount, List<ContactInterface> contacts);

    /**
     * Search failures come here and not to retrieveFailure, so each operation's errors stay apart.
     */
    void searchDirectoryFailure(MobileError error);
}
