/*
 * Reads the phone's contacts and queries the server's contact directories for the SDK's address
 * book API. getDeviceContacts runs on a new thread and makes two passes. The first cursor pass
 * builds an id-to-contact map with display names. The second pass, over contact data rows,
 * attaches numbers, emails, name parts and organization fields, and the sorted result goes to the
 * listener on that same thread. The directory and search methods pick an access token, build query
 * parameters and issue asynchronous GETs whose responses ContactsParser turns into listener
 * callbacks. A content observer, registered in startObserving and removed in stopObserving,
 * forwards device contact changes to the inherited change notification.
 */
package com.ixroto.kandy.services.impl;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.addressbook.IKandyContact;
import com.ixroto.kandy.api.services.addressbook.KandyAddressBookServiceNotificationListener;
import com.ixroto.kandy.api.services.addressbook.KandyContactRecordType;
import com.ixroto.kandy.api.services.addressbook.KandyDeviceContactsFilter;
import com.ixroto.kandy.api.services.addressbook.KandyDeviceContactsListener;
import com.ixroto.kandy.api.services.addressbook.KandyDomainContactFilter;
import com.ixroto.kandy.api.services.addressbook.KandyEmailContactRecord;
import com.ixroto.kandy.api.services.addressbook.KandyPhoneContactRecord;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.device.contacts.DeviceContactsProvider;
import com.ixroto.kandy.device.contacts.DeviceContactsProvider.DeviceContactDataReader;
import com.ixroto.kandy.device.contacts.DeviceContactsProvider.DeviceContactReader;
import com.ixroto.kandy.http.HttpRequestExecutor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.internal.model.ContactInfo;
import com.ixroto.kandy.services.access.AccessTokens;
import com.ixroto.kandy.internal.services.addressbook.AbstractAddressBookService;
import com.ixroto.kandy.services.contacts.ContactsParser;
import com.ixroto.kandy.internal.settings.KandySettings;
import com.ixroto.kandy.util.KandyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class AddressBookService extends AbstractAddressBookService {

    private static final String LOG_TAG = AddressBookService.class.getSimpleName();

    /**
     * Each path is prefixed with the configured API version and is later joined to the host
     * returned by getHostUrl.
     */
    private static final String DEVICE_ADDRESS_BOOKS_URL = KandyConfig.version + "/devices/addressbooks";
    private static final String DEVICE_ADDRESS_BOOK_HINTS_URL = KandyConfig.version + "/devices/addressbooks/hints";
    private static final String PERSONAL_ADDRESS_BOOK_URL = KandyConfig.version + "/users/addressbooks/personal";
    private static final String DOMAIN_DIRECTORY_URL = KandyConfig.version + "/domains/directories/native";
    private static final String USER_DIRECTORY_URL = KandyConfig.version + "/users/directories/native";
    private static final String DOMAIN_DIRECTORY_SEARCH_URL = KandyConfig.version + "/domains/directories/native/search";
    private static final String PHONE_NUMBER_SEARCH_URL = KandyConfig.version + "/domains/directories/native/searches/phone_number";
    private static final String NAME_SEARCH_URL = KandyConfig.version + "/domains/directories/native/searches/name";
    private static final String USER_ID_SEARCH_URL = KandyConfig.version + "/domains/directories/native/searches/user_id";

    /**
     * Created lazily by getInstance; the constructor is private, so this is the only instance.
     */
    private static AddressBookService instance = null;

    /**
     * Every change reported for the contacts URI is forwarded unchanged to the inherited
     * onDeviceAddressBookChanged. Because registration passes true for descendants, this includes
     * changes to any URI below it.
     */
    private ContentObserver contactsObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            AddressBookService.super.onDeviceAddressBookChanged();
        }
    };

    private AddressBookService() {
        KandyLog.debug(LOG_TAG, "initialize " + LOG_TAG);
    }

    /**
     * Synchronized so that two threads making the first call cannot each create an instance.
     */
    public static synchronized AddressBookService getInstance() {
        if (instance == null) {
            instance = new AddressBookService();
        }
        return instance;
    }

    @Override
    public void startObserving(KandyAddressBookServiceNotificationListener listener) {
        // The superclass records the listener first; the resolver registration then makes device
        // contact changes reach the observer.
        super.startObserving(listener);
        Uri contactsUri = DeviceContactReader.DEVICE_CONTACTS_URI;
        Context context = Kandy.getApplicationContext();
        context.getContentResolver().registerContentObserver(contactsUri, true, contactsObserver);
    }

    @Override
    public void stopObserving(KandyAddressBookServiceNotificationListener listener) {
        // The listener is removed through the superclass, then the shared observer is unregistered
        // from the resolver.
        super.stopObserving(listener);
        Context context = Kandy.getApplicationContext();
        context.getContentResolver().unregisterContentObserver(contactsObserver);
    }

    /**
     * The listener is checked on the calling thread before any work starts. Every success or
     * failure callback runs inside the background thread named after LOG_TAG, not on the caller's
     * thread.
     */
    public void getDeviceContacts(final KandyDeviceContactsFilter[] filters,
                                  final KandyDeviceContactsListener listener) {

        if (listener == null) {
            throw new IllegalArgumentException("The listener is mandatory for this API call");
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor;
                try {
                    // An SQLiteException from the contacts query ends the request with
                    // onRequestFailed, using code 501 and the exception's message; other
                    // exceptions are not caught here.
                    cursor = DeviceContactsProvider.queryContacts(filters);
                } catch (SQLiteException e) {
                    KandyLog.error(LOG_TAG, " " + e.getLocalizedMessage(), e);
                    listener.onRequestFailed(501, e.getLocalizedMessage());
                    return;
                }

                // An empty result still counts as success: the listener gets an empty list, and
                // the cursor is closed before returning.
                if (cursor.getCount() < 1) {
                    KandyLog.warn(LOG_TAG, "getDeviceContacts:  no contacts found");
                    ArrayList<IKandyContact> contacts = new ArrayList<>();
                    listener.onRequestSucceded(contacts);
                    cursor.close();
                    return;
                }

                // Keyed by contact id so the data pass can attach each row to its contact, and
                // sized to the row count. If an id appeared twice, the later row would replace the
                // earlier contact.
                Map<Long, ContactInfo> contactsMap = new HashMap<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    long id = DeviceContactReader.readContactId(cursor);
                    String name = DeviceContactReader.readDisplayName(cursor);
                    ContactInfo contact = new ContactInfo();
                    contact.setDisplayName(name);
                    contactsMap.put(id, contact);
                }

                cursor.close();

                KandyLog.debug(LOG_TAG, "contacts count: " + contactsMap.size());

                // The data query gets no filters; rows whose contact id is not in the map are
                // dropped at the null check below, so filtering comes from the first query.
                cursor = DeviceContactsProvider.queryContactData();

                // Only the first filter that is ALL or HAS_EMAIL_ADDRESS decides. For example,
                // {HAS_EMAIL_ADDRESS, ALL} gives true and {ALL, HAS_EMAIL_ADDRESS} gives false;
                // null filters or other filters leave it false.
                boolean hasEmail = false;
                if (filters != null) {
                    for (KandyDeviceContactsFilter filter : filters) {
                        if (KandyDeviceContactsFilter.ALL.equals(filter)) {
                            hasEmail = false;
                            break;
                        }
                        if (KandyDeviceContactsFilter.HAS_EMAIL_ADDRESS.equals(filter)) {
                            hasEmail = true;
                            break;
                        }
                    }
                }

                // Filled only when hasEmail is true, in the order each contact's first email row
                // appears in the data cursor.
                ArrayList<IKandyContact> emailContacts = new ArrayList<>();

                while (cursor.moveToNext()) {
                    long contactId = DeviceContactDataReader.readContactId(cursor);
                    ContactInfo contact = contactsMap.get(contactId);

                    if (contact == null) {
                        continue;
                    }

                    String mime = DeviceContactDataReader.readMimeType(cursor);
                    // Each data row has one MIME type, so at most one branch runs. Rows of other
                    // types are ignored, and null values are skipped rather than stored.
                    if (DeviceContactDataReader.isPhoneMime(mime)) {
                        String number = DeviceContactDataReader.readPhoneNumber(cursor);
                        KandyContactRecordType type = DeviceContactDataReader.readPhoneType(cursor);
                        if (number != null) {
                            contact.addNumber(new KandyPhoneContactRecord(number, type));
                        }
                    } else if (DeviceContactDataReader.isEmailMime(mime)) {
                        String address = DeviceContactDataReader.readEmailAddress(cursor);
                        KandyContactRecordType type = DeviceContactDataReader.readEmailType(cursor);
                        if (address != null) {
                            contact.addEmail(new KandyEmailContactRecord(address, type));
                            // The contains check stops a contact with several email rows from
                            // being listed more than once.
                            if (hasEmail && !emailContacts.contains(contact)) {
                                emailContacts.add(contact);
                            }
                        }
                    } else if (DeviceContactDataReader.isNameMime(mime)) {
                        String givenName = DeviceContactDataReader.readGivenName(cursor);
                        if (givenName != null) {
                            contact.addData(IKandyContact.Data.Type.GIVEN_NAME, givenName);
                        }
                        String familyName = DeviceContactDataReader.readFamilyName(cursor);
                        if (familyName != null) {
                            contact.addData(IKandyContact.Data.Type.FAMILY_NAME, familyName);
                        }
                        String middleName = DeviceContactDataReader.readMiddleName(cursor);
                        if (middleName != null) {
                            contact.addData(IKandyContact.Data.Type.MIDDLE_NAME, middleName);
                        }
                    } else if (DeviceContactDataReader.isOrganizationMime(mime)) {
                        String company = DeviceContactDataReader.readCompany(cursor);
                        if (company != null) {
                            contact.addData(IKandyContact.Data.Type.ORGANIZATION_COMPANY, company);
                        }
                        String title = DeviceContactDataReader.readTitle(cursor);
                        if (title != null) {
                            contact.addData(IKandyContact.Data.Type.ORGANIZATION_TITLE, title);
                        }
                        String department = DeviceContactDataReader.readDepartment(cursor);
                        if (department != null) {
                            contact.addData(IKandyContact.Data.Type.ORGANIZATION_DEPARTMENT, department);
                        }
                        String jobDescription = DeviceContactDataReader.readJobDescription(cursor);
                        if (jobDescription != null) {
                            contact.addData(IKandyContact.Data.Type.ORGANIZATION_JOB_DESCRIPTION, jobDescription);
                        }
                    }

                }

                cursor.close();

                // sort contacts
                ArrayList<IKandyContact> contacts;

                // With the email filter, the list holds only contacts that had at least one
                // non-null address, sorted by display name. Otherwise every contact from the first
                // query is returned in display-name order.
                if (hasEmail) {
                    contacts = emailContacts;
                    Collections.sort(contacts, new ContactNameComparator());
                } else {
                    Comparator<Long> displayNameComparator = new DisplayNameComparator(contactsMap);
                    // The TreeMap keys are ids, but they are ordered by the names they map to, so
                    // iterating its values yields contacts in name order for the list copy below.
                    Map<Long, ContactInfo> sortedMap = new TreeMap<>(displayNameComparator);
                    sortedMap.putAll(contactsMap);
                    contacts = new ArrayList<>(contactsMap.size());
                    contacts.addAll(sortedMap.values());
                }

                // Delivered on the worker thread, so a listener that updates UI has to move to the
                // main thread itself.
                listener.onRequestSucceded(contacts);
            }
        }, LOG_TAG);
        thread.start();
    }

    /**
     * Uses the domain token when it is non-empty, falls back to the user token, and picks the
     * matching directory path for each. With neither token, a non-null listener gets
     * onRequestFailed with 510 and the method returns. ContactsParser reports the response to the
     * same listener.
     */
    public void getDomainContacts(final KandyDeviceContactsListener listener) {

        KandyLog.debug(LOG_TAG, "getDomainContacts: ");

        String url = null;
        String accessToken = null;

        String domainToken = AccessTokens.getAccessToken(AccessTokens.TokenType.DOMAIN);
        String userToken = AccessTokens.getAccessToken(AccessTokens.TokenType.USER);

        if (domainToken != null && !TextUtils.isEmpty(domainToken)) { // if there is a domain access token - use it
            url = DOMAIN_DIRECTORY_URL;
            accessToken = domainToken;
        } else if (userToken != null && !TextUtils.isEmpty(userToken)) { // if there is no domain permissions, try user's
            url = USER_DIRECTORY_URL;
            accessToken = userToken;
        } else if (listener != null) {
            listener.onRequestFailed(510, "invalid access token");
            return;
        }


        QueryParams params = AccessTokens.buildKeyParams(accessToken);
        HttpRequestExecutor.getAsync(getHostUrl(), url, params, null, new ContactsParser(listener));
    }

    /**
     * Get Kandy host URL
     *
     * @return Kandy host URL
     */
    public String getHostUrl() {
        // Read on every call, so a host change in KandySettings applies to the next request.
        return KandySettings.getInstance().getKandyHostURL();
    }

    /**
     * Unlike getDomainContacts, this needs the domain token and has no user-token fallback. A null
     * search fails with 60000 and a missing token fails with 510, both before any request is made;
     * an empty search string is not rejected. getSearchUrl picks the endpoint from the filter.
     */
    public void searchDomainDirectory(final KandyDomainContactFilter contactFilter, final boolean isCaseSensitive,
                                      final String search, KandyDeviceContactsListener listener) {

        KandyLog.debug(LOG_TAG, "getDomainDirectory: ");

        if (search == null) {
            if (listener != null) {
                listener.onRequestFailed(60000, "Search string is null");
            }
            return;
        }

        String accessToken = AccessTokens.getAccessToken(AccessTokens.TokenType.DOMAIN);
        if (accessToken == null) {
            KandyLog.error(LOG_TAG, "getDomainContacts:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(
                        510,
                        "invalid access token");
            }
            return;
        }

        QueryParams params = AccessTokens.buildKeyParams(accessToken);
        params.add("search_string", search);
        // The flag is sent as "1" or "0", not as true or false.
        params.add("case_sensitive", isCaseSensitive ? "1" : "0");

        String url = getSearchUrl(contactFilter);
        HttpRequestExecutor.getAsync(getHostUrl(), url, params, null, new ContactsParser(listener));
    }

    /**
     * Maps each filter to its search path; for example, PHONE gives the phone_number search path.
     * The initial value remains for any filter constant not listed, so such filters use the
     * general search path.
     */
    private static String getSearchUrl(KandyDomainContactFilter contactFilter) {
        String url = DOMAIN_DIRECTORY_SEARCH_URL;
        switch (contactFilter) {
            case ALL:
                url = DOMAIN_DIRECTORY_SEARCH_URL;
                break;
            case FIRST_AND_LAST_NAME:
                url = NAME_SEARCH_URL;
                break;
            case PHONE:
                url = PHONE_NUMBER_SEARCH_URL;
                break;
            case USER_ID:
                url = USER_ID_SEARCH_URL;
                break;
        }
        return url;
    }

    /**
     * Orders contact ids by the display names in the given map, so it must be built from the same
     * map that the TreeMap is filled from.
     */
    private class DisplayNameComparator implements Comparator {

        private Map<Long, ContactInfo> contacts;

        public DisplayNameComparator(Map<Long, ContactInfo> contacts) {
            this.contacts = contacts;
        }

        /**
         * Ids whose display name is null sort before named ids, and two unnamed ids compare by id.
         * Example: with {1:"bob", 2:null, 3:"Al"} the order is 2, 3, 1, because "Al" sorts before
         * "bob".
         */
        public int compareIds(Long id1, Long id2) {

            if (id2 == null && id1 == null) {
                return 0;
            }
            if (contacts.get(id2) == null && contacts.get(id1) == null) {
                return 0;
            }
            if (contacts.get(id2).getDisplayName() == null && contacts.get(id1).getDisplayName() == null) {
                return id1.compareTo(id2);
            }

            if (id1 == null) {
                return -1;
            }

            if (contacts.get(id1) == null) {
                return -1;
            }

            if (contacts.get(id1).getDisplayName() == null) {
                return -1;
            }

            if (id2 == null) {
                return 1;
            }

            if (contacts.get(id2) == null) {
                return 1;
            }

            if (contacts.get(id2).getDisplayName() == null) {
                return 1;
            }
            // String.compareTo is case-sensitive by UTF-16 code unit, so "Zoe" sorts before
            // "adam". Contacts of the same name keep their id order: the TreeMap would keep only
            // one of two ids that compare equal.
            int byName = contacts.get(id1).getDisplayName().compareTo(contacts.get(id2).getDisplayName());
            return byName != 0 ? byName : id1.compareTo(id2);
        }

        @Override
        public int compare(Object id1, Object id2) {
            // This raw Comparator casts each key to Long, which holds because the TreeMap here
            // only gets Long keys from contactsMap.
            return (compareIds((Long) id1, (Long) id2));
        }
    }

    /**
     * Used with Collections.sort, which is stable, so contacts with equal names keep their order
     * from emailContacts. It compares with case-sensitive String.compareTo and expects non-null
     * display names.
     */
    private class ContactNameComparator implements Comparator {

        public int compareNames(IKandyContact contact1, IKandyContact contact2) {
            return contact1.getDisplayName().compareTo(contact2.getDisplayName());
        }

        @Override
        public int compare(Object contact1, Object contact2) {
            return (compareNames((IKandyContact) contact1, (IKandyContact) contact2));
        }
    }

}
