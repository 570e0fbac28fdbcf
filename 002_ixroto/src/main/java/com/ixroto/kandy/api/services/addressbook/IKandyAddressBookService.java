package com.ixroto.kandy.api.services.addressbook;

/**
 * Device and domain-directory contact lookups. Every method returns void, so results come back
 * only through the listener.
 */
public interface IKandyAddressBookService {

    void registerNotificationListener(KandyAddressBookServiceNotificationListener listener);
    void unregisterNotificationListener(KandyAddressBookServiceNotificationListener listener);

    /**
     * @param filters             List of filters to be applied for contact retrieval
     * @param kandyContactsHandler Application handler to be invoked to notify result of contact retrieval
     */
    void getDeviceContacts(KandyDeviceContactsFilter[] filters,
                           KandyDeviceContactsListener kandyContactsHandler);

    void getDomainDirectoryContacts(KandyDeviceContactsListener handler);

    /**
     * string is the search text applied with filter. caseSensitive selects exact-case matching.
     */
    void getFilteredDomainDirectoryContacts(KandyDomainContactFilter filter,
                                            boolean caseSensitive, String string,
            KandyDeviceContactsListener handler);

}
