/*
 * Tests of login and logout through Kandy.getAccess, run against the StubKandy rule's servers. A
 * connection listener appends either the state it is given or a fixed string per callback to told,
 * so a test can compare the whole sequence of notifications with one list. Each test checks the
 * request's Answer, the SDK's connection state and the signalling server's subscriptions for the
 * user's full id. The listener is unregistered after every test.
 */
package com.ixroto.kandy.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixroto.kandy.StubKandy;
import com.ixroto.kandy.StubKandy.Answer;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyConnectServiceNotificationListener;
import com.ixroto.kandy.api.access.KandyConnectionState;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.mobile.StubSignalling;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.stub.ApiServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessServiceTest {

    /**
     * The full id under which the signalling server keeps the user's subscriptions and the SDK
     * reports its user.
     */
    private static final String ALICE = "alice@" + StubKandy.DOMAIN;

    @Rule
    public final StubKandy stub = new StubKandy();

    /** What the connection listener was told, in order. */
    private final List<Object> told = Collections.synchronizedList(new ArrayList<Object>());
    /**
     * Callbacks may come from threads other than the test's, hence the synchronized list behind
     * told.
     */
    private final KandyConnectServiceNotificationListener listener = new KandyConnectServiceNotificationListener() {
        @Override
        public void onConnectionStateChanged(KandyConnectionState state) {
            told.add(state);
        }

        @Override
        public void onSocketConnected() {
            told.add("socket connected");
        }

        @Override
        public void onSocketConnecting() {
            told.add("socket connecting");
        }

        @Override
        public void onSocketDisconnected() {
            told.add("socket disconnected");
        }

        @Override
        public void onSocketFailedWithError(String error) {
            told.add("socket failed");
        }

        @Override
        public void onInvalidUser(String username) {
            told.add("invalid user");
        }

        @Override
        public void onSessionExpired(String userName) {
            told.add("session expired");
        }

        @Override
        public void onSDKNotSupported(String error) {
            told.add("sdk not supported");
        }
    };

    @After
    public void removeListener() {
        // Unregistering after each test keeps this listener from being told of the next test's
        // logins while the SDK's state lives on in statics.
        Kandy.getAccess().unregisterNotificationListener(listener);
    }

    @Test
    public void loginConnectsToTheApiAndRegistersWithTheServerItNames() throws Exception {
        KandyRecord alice = stub.addUser("alice", "secret");
        // Registered before login so the CONNECTING step is recorded too.
        Kandy.getAccess().registerNotificationListener(listener);

        assertTrue(StubKandy.login(alice, "secret").succeeded);
        assertEquals(KandyConnectionState.CONNECTED, Kandy.getAccess().getConnectionState());
        // The login made exactly the subscription the server holds at index 0, and it is
        // connected.
        assertTrue(stub.server.subscriptions(ALICE).get(0).isConnected());
        // Notifications can lag the login's answer; the test waits for all three, then checks
        // their exact order: CONNECTING, CONNECTED, then the socket.
        StubSignalling.await(() -> told.size() == 3);
        assertEquals(Arrays.asList(KandyConnectionState.CONNECTING, KandyConnectionState.CONNECTED,
                "socket connected"), told);
        assertEquals(ALICE, Kandy.getSession().getKandyUser().getUserId());
    }

    @Test
    public void logoutUnregistersFromTheServer() throws Exception {
        KandyRecord alice = stub.addUser("alice", "secret");
        StubKandy.login(alice, "secret");
        // Registered after login, so only what the logout causes is recorded.
        Kandy.getAccess().registerNotificationListener(listener);

        assertTrue(StubKandy.logout().succeeded);
        assertEquals(KandyConnectionState.DISCONNECTED, Kandy.getAccess().getConnectionState());
        assertTrue(stub.server.subscriptions(ALICE).isEmpty());
        // Only that DISCONNECTED was told is checked, not the order of the other notifications.
        StubSignalling.await(() -> told.contains(KandyConnectionState.DISCONNECTED));
    }

    @Test
    public void anUnknownUserIsRefusedByTheApiAndNothingIsRegistered() throws Exception {
        // alice was never added, so the API server refuses the login with its REFUSED code before
        // any registration is tried.
        Answer answer = StubKandy.login(new KandyRecord("alice", StubKandy.DOMAIN), "secret");
        assertFalse(answer.succeeded);
        assertEquals(ApiServer.REFUSED, answer.code);
        assertTrue(stub.server.subscriptions(ALICE).isEmpty());
        assertEquals(KandyConnectionState.DISCONNECTED, Kandy.getAccess().getConnectionState());
    }

    /** With the domain's key and secret the API login takes the user on trust; the server checks the password. */
    @Test
    public void aWrongPasswordFailsTheRegistration() throws Exception {
        KandyRecord alice = stub.addUser("alice", "secret");
        Answer answer = StubKandy.login(alice, "wrong");
        assertFalse(answer.succeeded);
        // The signalling server's authentication failure code, not the API server's REFUSED, marks
        // which server turned the login down.
        assertEquals(Constants.ErrorCodes.AUTHENTICATION_FAILURE, answer.code);
        assertTrue(stub.server.subscriptions(ALICE).isEmpty());
        assertEquals(KandyConnectionState.DISCONNECTED, Kandy.getAccess().getConnectionState());
    }
}
