/*
 * Checks the SDK's presence service against the stub signalling server: Alice uses the SDK, while
 * Bob, a peer, watches and sets states by raw REST requests and reads his notifications directly.
 * Every callback of Alice's listener appends one entry to a shared list. The tests wait until the
 * list reaches a size, then remove the entries they expect, so that each later wait counts only
 * new reports. One test has Bob watch Alice and Alice retrieve Bob's state; the other has Alice
 * watch Bob until she stops.
 */
package com.ixroto.mobile.impl.services.presence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixroto.mobile.StubSignalling;
import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.services.presence.PresenceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.MobileError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PresenceServiceTest {

    @Rule
    public final StubSignalling stub = new StubSignalling(20);

    /**
     * The list is synchronized because the listener appends to it while the test polls, reads and
     * removes.
     */
    private final List<Object> reported = Collections.synchronizedList(new ArrayList<Object>());

    /**
     * An error is stored as the MobileError itself, so it can never equal one of the expected
     * strings and any failure makes an assertion fail.
     */
    private final PresenceApplicationListener listener = new PresenceApplicationListener() {
        @Override
        public void onPresenceStateChanged(PresenceInterface state) {
            reported.add(state.getContactName() + " " + state.getState());
        }

        @Override
        public void retrieveSucceeded() {
            reported.add("retrieved");
        }

        @Override
        public void retrieveFailed(MobileError error) {
            reported.add(error);
        }

        @Override
        public void startWatchSucceeded(List<String> contactList) {
            reported.add("watching " + contactList);
        }

        @Override
        public void startWatchFailed(MobileError error, List<String> contactList) {
            reported.add(error);
        }

        @Override
        public void stopWatchSucceeded(List<String> contactList) {
            reported.add("stopped " + contactList);
        }

        @Override
        public void stopWatchFailed(MobileError error, List<String> contactList) {
            reported.add(error);
        }
    };

    @Test
    public void aWatcherIsToldOfAChangeAndRetrieveGivesTheState() throws Exception {
        StubSignalling.Peer bob = stub.peer("bob@example.com", "bobpw");
        stub.register("alice@example.com", "secret", 3600, null);
        PresenceServiceInterface presence = StubSignalling.provider().getPresenceService();
        presence.setPresenceApplicationListener(listener);

        // Bob asks to watch Alice; his first notification reports her as closed, before she has
        // set any state.
        bob.request("POST", "presenceWatcher",
                new JSONObject("{\"presenceWatcherRequest\":{\"action\":\"watch\",\"userList\":[\"alice@example.com\"]}}"));
        assertEquals("closed", bob.awaitEvent("presenceWatcher").getJSONObject("presenceWatcherNotificationParams")
                .getString("status"));
        // AWAY with a note reaches Bob as status open, activity away and the note text.
        presence.changePresenceStatus(Constants.PresenceStates.AWAY, "back soon");
        JSONObject seen = bob.awaitEvent("presenceWatcher").getJSONObject("presenceWatcherNotificationParams");
        assertEquals("alice@example.com", seen.getString("name"));
        assertEquals("open", seen.getString("status"));
        assertEquals("away", seen.getString("activity"));
        assertEquals("back soon", seen.getString("note"));

        bob.request("POST", "presence/", new JSONObject("{\"presenceRequest\":{\"status\":\"open\",\"activity\":\"busy\"}}"));
        presence.retrievePresence("bob@example.com");
        // Two reports are expected, the state and the "retrieved" marker. Removing the marker
        // first leaves the state at index 0, whatever order the two came in.
        StubSignalling.await(() -> reported.size() == 2);
        assertTrue(reported.remove("retrieved"));
        assertEquals("bob@example.com " + Constants.PresenceStates.BUSY_ONLINE, reported.get(0));
    }

    @Test
    public void startWatchTellsOfChangesUntilStopWatch() throws Exception {
        StubSignalling.Peer bob = stub.peer("bob@example.com", "bobpw");
        stub.register("alice@example.com", "secret", 3600, null);
        PresenceServiceInterface presence = StubSignalling.provider().getPresenceService();
        presence.setPresenceApplicationListener(listener);
        List<String> bobOnly = Collections.singletonList("bob@example.com");

        // startWatch gives two reports: the success, with its list, and Bob's current state, which
        // is UNAVAILABLE before he sets any.
        presence.startWatch(bobOnly);
        StubSignalling.await(() -> reported.size() == 2);
        assertTrue(reported.remove("watching [bob@example.com]"));
        // Removing both entries empties the list, so the next wait for size 1 counts only Bob's
        // change.
        assertEquals("bob@example.com " + Constants.PresenceStates.UNAVAILABLE, reported.remove(0));
        // The activity is taken from the constant itself, so the posted string is the one
        // ON_THE_PHONE is read back from.
        bob.request("POST", "presence/", new JSONObject().put("presenceRequest", new JSONObject()
                .put("status", "open").put("activity", Constants.PresenceStates.ON_THE_PHONE.getActivity())));
        StubSignalling.await(() -> reported.size() == 1);
        assertEquals("bob@example.com " + Constants.PresenceStates.ON_THE_PHONE, reported.remove(0));

        presence.stopWatch(bobOnly);
        StubSignalling.await(() -> reported.size() == 1);
        assertEquals("stopped [bob@example.com]", reported.remove(0));
        // Once the watch has stopped, this change must not reach Alice's listener.
        bob.request("POST", "presence/", new JSONObject("{\"presenceRequest\":{\"status\":\"open\",\"activity\":\"busy\"}}"));
        // Alice's own state comes on the same channel after any change of Bob's that still came.
        presence.retrievePresence("alice@example.com");
        StubSignalling.await(() -> reported.contains("retrieved")
                && reported.contains("alice@example.com " + Constants.PresenceStates.UNAVAILABLE));
        // Exactly two entries, the marker and Alice's own state, show that Bob's busy change was
        // not reported after stopWatch.
        assertEquals(2, reported.size());
    }
}
