/*
 * Tests the address book service in two halves: device contacts read through a contacts provider
 * installed for each test, and the domain directory answered by the StubKandy rule's API server.
 * One listener serves every request, storing the result in contacts or a message in failure; await
 * polls those fields and clears contacts, so a test can make a second request and wait for its own
 * answer. The provider notifies a change on every insert, which drives the notification test.
 * Device contacts need no login, while the directory fails without one.
 */
package com.ixroto.kandy.api.services.addressbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.ixroto.kandy.StubKandy;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.mobile.StubSignalling;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KandyAddressBookServiceTest {

    @Rule
    public final StubKandy stub = new StubKandy();

    /**
     * Both fields are written by listener callbacks and read by polling in await, hence volatile.
     */
    private volatile ArrayList<IKandyContact> contacts;
    private volatile String failure;

    private final KandyDeviceContactsListener listener = new KandyDeviceContactsListener() {
        @Override
        public void onRequestSucceded(ArrayList<IKandyContact> result) {
            contacts = result;
        }

        @Override
        public void onRequestFailed(int responseCode, String err) {
            failure = responseCode + " " + err;
        }
    };

    private TestContactsProvider deviceContacts;

    @Before
    public void setUpContacts() {
        // Registered under the contacts authority, so resolver calls on Contacts and Data URIs
        // reach this provider and not the platform's.
        deviceContacts = Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @After
    public void closeContacts() {
        deviceContacts.shutdown();
    }

    /** Adds a contact to the device with its phone numbers and email addresses. */
    private static void addDeviceContact(String name, String[] phones, String[] emails) {
        ContentValues contact = new ContentValues();
        contact.put(Contacts.DISPLAY_NAME, name);
        // The provider's insert returns the URI with the new row id appended; parseId recovers
        // that id as the contact_id of the data rows below.
        long id = ContentUris.parseId(resolver().insert(Contacts.CONTENT_URI, contact));
        for (String phone : phones) {
            addData(id, Phone.CONTENT_ITEM_TYPE, phone, Phone.TYPE_MOBILE);
        }
        for (String email : emails) {
            addData(id, Email.CONTENT_ITEM_TYPE, email, Email.TYPE_WORK);
        }
    }

    /** A phone's number or an email's address is its data row's DATA1, its type DATA2. */
    private static void addData(long contactId, String mimeType, String value, int type) {
        ContentValues row = new ContentValues();
        row.put(Data.CONTACT_ID, contactId);
        row.put(Data.MIMETYPE, mimeType);
        row.put(Data.DATA1, value);
        row.put(Data.DATA2, type);
        resolver().insert(Data.CONTENT_URI, row);
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private ArrayList<IKandyContact> await() {
        // Returns on either outcome; a failure then fails the test at assertNull, showing its code
        // and message.
        StubSignalling.await(() -> contacts != null || failure != null);
        assertNull(failure);
        ArrayList<IKandyContact> result = contacts;
        // contacts is cleared so the next await waits for a fresh answer; failure is not cleared,
        // and tests that expect two failures reset it themselves.
        contacts = null;
        return result;
    }

    private static List<String> names(List<IKandyContact> list) {
        List<String> names = new ArrayList<String>();
        for (IKandyContact contact : list) {
            names.add(contact.getDisplayName());
        }
        return names;
    }

    @Test
    public void readsTheDeviceContactsThatHaveAPhoneNumber() throws Exception {
        // The login here is not needed by device contacts; the later test reads them without one.
        StubKandy.login(stub.addUser("alice", "secret"), "secret");
        addDeviceContact("Dan", new String[] {"+15550001"}, new String[] {"dan@example.org"});
        addDeviceContact("Bea", new String[0], new String[] {"bea@example.org"});
        addDeviceContact("Cy", new String[] {"+15550002", "+15550003"}, new String[0]);

        Kandy.getServices().getAddressBookService().getDeviceContacts(
                new KandyDeviceContactsFilter[] {KandyDeviceContactsFilter.HAS_PHONE_NUMBER}, listener);
        ArrayList<IKandyContact> found = await();
        assertEquals(List.of("Cy", "Dan"), names(found));
        assertEquals(2, found.get(0).getNumbers().size());
        assertEquals("+15550001", found.get(1).getNumbers().get(0).getNumber());
        assertEquals("dan@example.org", found.get(1).getEmails().get(0).getAddress());
    }

    @Test
    public void getsAndSearchesTheDomainDirectory() throws Exception {
        KandyRecord alice = stub.addUser("alice", "secret");
        stub.addUser("bob", "secret");
        // Gives alice a first name, last name and number in the directory; bob gets none.
        stub.api.setUserDetails(alice.getUri(), "Alice", "Liddell", "+15551234");
        StubKandy.login(alice, "secret");

        Kandy.getServices().getAddressBookService().getDomainDirectoryContacts(listener);
        // Both users of the domain, alice and bob, are listed.
        assertEquals(2, await().size());

        Kandy.getServices().getAddressBookService().getFilteredDomainDirectoryContacts(
                KandyDomainContactFilter.FIRST_AND_LAST_NAME, false, "lid", listener);
        ArrayList<IKandyContact> found = await();
        assertEquals(List.of("Alice Liddell"), names(found));
        assertEquals(alice.getUri(), found.get(0).getServerIdentifier().getUri());
        assertEquals("+15551234", found.get(0).getNumbers().get(0).getNumber());
    }

    @Test
    public void deviceContactsComeSortedByNameNoneLostAndTheEmailFilterKeepsThoseWithAnEmail() throws Exception {
        addDeviceContact("Cy", new String[] {"+15550002"}, new String[0]);
        addDeviceContact("Ann", new String[] {"+15550004"}, new String[0]);
        addDeviceContact("Bea", new String[0], new String[] {"bea@example.org", "bea@example.net"});
        addDeviceContact("Ann", new String[0], new String[] {"ann@example.org"});

        // With null filters all four contacts come back sorted, and the two named Ann are both
        // kept.
        Kandy.getServices().getAddressBookService().getDeviceContacts(null, listener);
        assertEquals(List.of("Ann", "Ann", "Bea", "Cy"), names(await()));

        Kandy.getServices().getAddressBookService().getDeviceContacts(
                new KandyDeviceContactsFilter[] {KandyDeviceContactsFilter.HAS_EMAIL_ADDRESS}, listener);
        ArrayList<IKandyContact> found = await();
        assertEquals(List.of("Ann", "Bea"), names(found));
        assertEquals(2, found.get(1).getEmails().size());
    }

    @Test
    public void aChangeToTheDeviceContactsIsNotifiedUntilTheListenerIsRemoved() {
        AtomicInteger changes = new AtomicInteger();
        // The notification listener has one method to implement, so a method reference serves;
        // each change adds one to the count.
        KandyAddressBookServiceNotificationListener changed = changes::incrementAndGet;
        Kandy.getServices().getAddressBookService().registerNotificationListener(changed);
        addDeviceContact("Ann", new String[] {"+15550004"}, new String[0]);
        // The insert's notifyChange in the provider is what reaches the listener.
        StubSignalling.await(() -> changes.get() > 0);

        Kandy.getServices().getAddressBookService().unregisterNotificationListener(changed);
        int seen = changes.get();
        addDeviceContact("Bea", new String[] {"+15550005"}, new String[0]);
        // Runs any pending main looper work, so a notification to the removed listener would have
        // arrived before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(seen, changes.get());
    }

    @Test
    public void theDirectoryNeedsALoginAndASearchNeedsAString() throws Exception {
        // Before any login the directory request fails with code 510.
        Kandy.getServices().getAddressBookService().getDomainDirectoryContacts(listener);
        StubSignalling.await(() -> failure != null);
        assertTrue(failure.startsWith("510 "));

        // Reset by hand, since await does not clear failure.
        failure = null;
        StubKandy.login(stub.addUser("alice", "secret"), "secret");
        Kandy.getServices().getAddressBookService().getFilteredDomainDirectoryContacts(
                KandyDomainContactFilter.ALL, false, null, listener);
        StubSignalling.await(() -> failure != null);
        assertTrue(failure.startsWith("60000 "));
    }

    /**
     * The device's contacts provider, which Robolectric lacks: contacts and their data rows in a
     * database in memory, with each contact's has_phone_number worked out from its rows.
     */
    public static class TestContactsProvider extends ContentProvider {

        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives a database in memory, so nothing remains between tests.
            db = SQLiteDatabase.create(null);
            // Contacts are inserted into raw but read from the contacts view below, which adds
            // has_phone_number as 1 when the contact has at least one data row of the phone MIME
            // type and 0 otherwise.
            db.execSQL("CREATE TABLE raw (_id INTEGER PRIMARY KEY, display_name TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
                    + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT)");
            db.execSQL("CREATE VIEW contacts AS SELECT _id, display_name, EXISTS (SELECT 1 FROM data"
                    + " WHERE contact_id = raw._id AND mimetype = '" + Phone.CONTENT_ITEM_TYPE
                    + "') AS has_phone_number FROM raw");
            return true;
        }

        private static boolean isData(Uri uri) {
            // Only the first path segment picks the table: "data" for Data URIs, anything else for
            // contacts; an id appended to a contacts URI is not used in the query.
            return uri.getPathSegments().get(0).equals("data");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // No grouping or having is passed, so the SDK's projection, selection and sort order
            // are all that shape the result.
            return db.query(isData(uri) ? "data" : "contacts", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert(isData(uri) ? "data" : "raw", null, values);
            // Every insert notifies observers of its URI, which is how the address book listener
            // hears of each new contact or data row.
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public void shutdown() {
            db.close();
        }
    }
}
