/*
 * Address book service that forwards every call to the contact provider taken from KandyManager's
 * providers and adds no logic of its own. Device contact queries, domain directory listing and
 * filtered directory search pass their arguments and listener straight through. Listener
 * registration maps to the provider's startObserving and stopObserving. A single instance is
 * created lazily through getInstance.
 */
package com.ixroto.kandy.api.services.addressbook;

import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.util.KandyLog;

public class KandyAddressBookService implements IKandyAddressBookService
{
    private static final String TAG = KandyAddressBookService.class.getSimpleName();
    private static KandyAddressBookService sInstance = null;

    private KandyAddressBookService() {
        KandyLog.debug(TAG, "initialize " + TAG);
    }

    /**
     * Synchronized so that two threads racing on the first call cannot create two instances; later
     * calls return the cached object.
     */
    public synchronized static KandyAddressBookService getInstance() {
        if (sInstance == null)
            sInstance = new KandyAddressBookService();
        return sInstance;
    }

    @Override
    public void getDeviceContacts(KandyDeviceContactsFilter[] filters,
            KandyDeviceContactsListener listner) {
        KandyManager.getInstance().getProviders().getContactProvider().getDeviceContacts(filters, listner);
    }

    @Override
    public void getDomainDirectoryContacts(KandyDeviceContactsListener listener) {
        KandyManager.getInstance().getProviders().getContactProvider().getDomainContacts(listener);
    }

	@Override
	public void getFilteredDomainDirectoryContacts(KandyDomainContactFilter filter,
			boolean isCaseSensitive, String search_string,
			KandyDeviceContactsListener listener) {
		// Results reach the listener passed here; the filter, case flag and search text go to the
		// provider unchanged.
		KandyManager.getInstance().getProviders().getContactProvider().searchDomainDirectory(filter, isCaseSensitive, search_string, listener);

	}

    @Override
    public void registerNotificationListener(KandyAddressBookServiceNotificationListener listener) {
        KandyManager.getInstance().getProviders().getContactProvider().startObserving(listener);
    }

    @Override
    public void unregisterNotificationListener(KandyAddressBookServiceNotificationListener listener) {
        KandyManager.getInstance().getProviders().getContactProvider().stopObserving(listener);
    }

}
