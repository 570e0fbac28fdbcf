/*
 * Tests of presence retrieval against the stub servers. retrieve passes the users to the presence
 * service and waits until the listener stores either the list or a "<code> <text>" failure. Tests
 * add users to the servers, sometimes log one in, and check each user's last-seen date in the
 * order the users were asked for.
 */
package com.ixroto.kandy.presence2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixroto.kandy.StubKandy;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.IKandyPresence;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.mobile.StubSignalling;
import com.ixroto.stub.ApiServer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PresenceServiceImplTest {

    @Rule
    public final StubKandy stub = new StubKandy();

    /**
     * Volatile because the listener thread sets these fields and retrieve polls them from the test
     * thread.
     */
    private volatile ArrayList<IKandyPresence> presences;
    private volatile String failure;

    private final KandyPresenceResponseListener listener = new KandyPresenceResponseListener() {
        @Override
        public void onRequestSucceded(ArrayList<IKandyPresence> result) {
            presences = result;
        }

        @Override
        public void onRequestFailed(int responseCode, String err) {
            failure = responseCode + " " + err;
        }
    };

    private void retrieve(KandyRecord... users) {
        // The varargs are copied into an ArrayList, the type the service takes.
        Kandy.getServices().getPresenceService().retrievePresence(new ArrayList<KandyRecord>(Arrays.asList(users)), listener);
        StubSignalling.await(() -> presences != null || failure != null);
    }

    @Test
    public void retrievesWhenTwoUsersWereLastSeen() throws Exception {
        KandyRecord alice = stub.addUser("alice", "secret");
        KandyRecord bob = stub.addUser("bob", "secret");
        // Taken before the login, so alice's last-seen date, set by that login, must be at or
        // after it.
        long before = System.currentTimeMillis();
        StubKandy.login(alice, "secret");

        retrieve(alice, bob);
        assertNull(failure);
        // The results come in the order the users were passed: alice, then bob.
        assertEquals(2, presences.size());
        assertEquals(alice.getUri(), presences.get(0).getUser().getUri());
        assertTrue(presences.get(0).getLastSeenDate().getTime() >= before);
        assertEquals(bob.getUri(), presences.get(1).getUser().getUri());
        // bob never logged in, so he has no last-seen date.
        assertNull(presences.get(1).getLastSeenDate());
    }

    @Test
    public void presenceNeedsALoginAndUsersTheServerKnows() throws Exception {
        KandyRecord alice = stub.addUser("alice", "secret");
        // Before any login the request fails with code 510.
        retrieve(alice);
        assertTrue(failure, failure.startsWith("510 "));

        // Reset so the second retrieve's wait does not end on the old failure.
        failure = null;
        StubKandy.login(alice, "secret");
        // One user unknown to the servers makes the whole request fail, with no list at all.
        retrieve(alice, new KandyRecord("nobody", StubKandy.DOMAIN));
        assertNull(presences);
        assertTrue(failure, failure.startsWith(ApiServer.REFUSED + " "));
    }
}
