package com.ixroto.kandy.services.addressbook;

import com.ixroto.kandy.api.services.addressbook.KandyAddressBookServiceNotificationListener;
import com.ixroto.kandy.api.services.addressbook.KandyDeviceContactsFilter;
import com.ixroto.kandy.api.services.addressbook.KandyDeviceContactsListener;
import com.ixroto.kandy.api.services.addressbook.KandyDomainContactFilter;

/**
 * Address book operations: notification listeners, plus device and domain contact lookups. Every
 * lookup returns void and reports through the listener it is given. Domain search results use the
 * same KandyDeviceContactsListener type as device contacts, so one listener can handle both.
 */
public interface AddressBookService {
	
	/**
	 * This method is used to add AddressBook Notification listener.
	 * @param listener A listener that will receive the AddressBook notification events.
	 */
	void startObserving(KandyAddressBookServiceNotificationListener listener);

	/**
	 * This method is used to remove AddressBook Notification listener.
	 * @param listener An existing listener that should stop receiving the AddressBook notification events.
	 */
	void stopObserving(KandyAddressBookServiceNotificationListener listener);
	
	/**
	 * This method is used to fetch device contacts matching the given filters.
	 * @param filters Device contact filters
	 * @param listener Listener to receive the result.
	 */
	void getDeviceContacts(KandyDeviceContactsFilter[] filters, KandyDeviceContactsListener listener);

	/**
	 * This method is used to get the contacts of the domain directory.
	 * @param listener Listener to receive the result.
	 */
	void getDomainContacts(KandyDeviceContactsListener listener);

	/**
	 * This method is used to search contacts on the domain.
	 * @param filterType the field to search by
	 * @param exactMatch indicate if only exact matches should be provided
	 * @param filterValue the value to search for
	 * @param listener A listener that will receive the result or the error that occurred during the search.
	 */
	void searchDomainDirectory(KandyDomainContactFilter filterType, boolean exactMatch, String filterValue,
							  KandyDeviceContactsListener listener);


}
