/*
 * Retrieves the logged-in user's contacts and searches the server's directory through the address
 * book service. The server holds Bob and Carol with names, and one contact entry for Alice; only
 * credentials are set, and no registration is made. Results come back through a listener whose
 * fields the test polls with await.
 */
package com.ixroto.mobile.impl.services.addressbook;

import static org.junit.Assert.assertEquals;

import com.ixroto.mobile.StubSignalling;
import com.ixroto.mobile.api.services.addressbook.AddressBookApplicationListener;
import com.ixroto.mobile.api.services.addressbook.AddressBookServiceInterface;
import com.ixroto.mobile.api.services.addressbook.ContactInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MobileError;

import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressBookServiceTest {

    /**
     * No registration is made here, so no notification socket is opened and the ping interval
     * never comes into play.
     */
    @Rule
    public final StubSignalling stub = new StubSignalling(20);

    /**
     * The listener writes these fields and the polling loop reads them, hence volatile.
     */
    private volatile List<ContactInterface> contacts;
    /**
     * Starts at -1 so a search that reports no count is not mistaken for zero results.
     */
    private volatile int directoryCount = -1;
    private volatile MobileError searchError;

    @Test
    public void retrieveGivesTheUsersContactsAndSearchFindsUsers() throws Exception {
        stub.server.addUser("bob@example.com", "bobpw").named("Bob", "Brown");
        stub.server.addUser("carol@example.com", "carolpw").named("Carol", "Black");
        stub.login("alice@example.com", "secret");
        stub.server.user("alice@example.com")
                .addContact(new JSONObject("{\"primaryContact\":\"bob@example.com\",\"nickname\":\"Bobby\",\"friendStatus\":true}"));
        AddressBookServiceInterface addressBook = StubSignalling.provider().getAddressBookServiceService();
        addressBook.setAddressBookApplicationListener(new AddressBookApplicationListener() {
            @Override
            public void retrieveSucceed(List<ContactInterface> list) {
                contacts = list;
            }

            @Override
            public void retrieveFailure(MobileError error) {
            }

            @Override
            public void searchDirectorySucceed(int count, List<ContactInterface> list) {
                directoryCount = count;
                contacts = list;
            }

            @Override
            public void searchDirectoryFailure(MobileError error) {
                searchError = error;
            }
        });

        addressBook.retrieve();
        StubSignalling.await(() -> contacts != null);
        assertEquals(1, contacts.size());
        assertEquals("bob@example.com", contacts.get(0).getPrimaryContact());
        assertEquals("Bobby", contacts.get(0).getNickName());
        assertEquals(1, contacts.get(0).getEntryId());
        assertEquals(true, contacts.get(0).isFriend());

        // Cleared so the next await waits for the search result instead of finding the retrieved
        // list.
        contacts = null;
        // A last-name search for bl matches Black but not Brown, so exactly one user, Carol, is
        // found.
        addressBook.searchDirectory("bl", Constants.AddressBookSearchType.SEARCHTYPE_LASTNAME);
        StubSignalling.await(() -> contacts != null);
        assertEquals(1, directoryCount);
        assertEquals("carol@example.com", contacts.get(0).getPrimaryContact());
        assertEquals("Carol", contacts.get(0).getFirstName());

        // An empty search text is reported through searchDirectoryFailure with VALIDITY_FAILURE,
        // not thrown.
        addressBook.searchDirectory("", Constants.AddressBookSearchType.SEARCHTYPE_LASTNAME);
        StubSignalling.await(() -> searchError != null);
        assertEquals(Constants.ErrorCodes.VALIDITY_FAILURE, searchError.getErrorCode());
    }
}
