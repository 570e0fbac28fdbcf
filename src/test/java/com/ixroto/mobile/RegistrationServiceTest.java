/*
 * Exercises the registration life cycle against the stub server. registerToServer creates a
 * subscription and opens its notification socket, and unregisterFromServer removes it. A single
 * listener writes every reported state in order into one list. The tests also cover a refresh at
 * half the expiry, reconnecting once the network comes back, making a new subscription after the
 * server ends one, and trying again after a refused login. Each test gets a new server from the
 * rule, and the rule's after() unregisters whatever register() left registered.
 */
package com.ixroto.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants.ErrorCodes;
import com.ixroto.mobile.api.utilities.Constants.SubscribeServices;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.stub.SignallingServer.Subscription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class RegistrationServiceTest {

    private static final String ALICE = "alice@example.com";

    /**
     * A one-second ping makes the server look at each subscription every second, so the refresh
     * test sees a due subscription within a few seconds.
     */
    @Rule
    public final StubSignalling stub = new StubSignalling(1);

    /**
     * Registration states, notification states and error codes all go into this one list, so a
     * single equality check proves the order in which they were reported, and that no error was
     * reported.
     */
    private final List<Object> states = Collections.synchronizedList(new ArrayList<Object>());
    private final RegistrationApplicationListener listener = new RegistrationApplicationListener() {
        @Override
        public void registrationStateChanged(RegistrationStates state) {
            states.add(state);
        }

        @Override
        public void notificationStateChanged(NotificationStates state) {
            states.add(state);
        }

        @Override
        public void onInternalError(MobileError error) {
            states.add(error.getErrorCode());
        }
    };

    @Test
    public void registerOpensTheChannelAndUnregisterEndsTheSubscription() {
        RegistrationService registration = stub.register(ALICE, "secret", 3600, listener);
        // register() returns once registration completes, but the socket may connect later, so the
        // test waits for the server to see it connected before it checks the notification state.
        StubSignalling.await(() -> stub.server.subscriptions(ALICE).get(0).isConnected());
        assertEquals(RegistrationStates.REGISTERED, registration.getRegistrationState());
        assertEquals(NotificationStates.CONNECTED, registration.getNotificationState());
        assertEquals(3600, registration.getExpirationTime());

        StubSignalling.Completion completion = new StubSignalling.Completion();
        registration.unregisterFromServer(completion);
        completion.await();
        assertNull(completion.error);
        assertTrue(stub.server.subscriptions(ALICE).isEmpty());
        // On the way up REGISTERED comes before CONNECTED, and on the way down DISCONNECTED comes
        // before UNREGISTERED.
        assertEquals(Arrays.asList(RegistrationStates.REGISTERED, NotificationStates.CONNECTED,
                NotificationStates.DISCONNECTED, RegistrationStates.UNREGISTERED), states);
    }

    @Test
    public void theSubscriptionIsRefreshedOnceHalfItsTimeHasPassed() {
        // With an expiry of 6 s, half the time has passed after 3 s, which the one-second pings
        // soon reach.
        stub.register(ALICE, "secret", 6, listener);
        Subscription subscription = stub.server.subscriptions(ALICE).get(0);

        // The server pings every second; a ping after 3 s finds the subscription due for refresh.
        StubSignalling.await(() -> subscription.refreshes > 0);
        // The same Subscription object is still the user's only one, so the refresh renewed it
        // instead of adding a second subscription.
        assertEquals(Arrays.asList(subscription), stub.server.subscriptions(ALICE));
    }

    @Test
    public void theChannelReconnectsWhenTheNetworkComesBack() {
        RegistrationService registration = stub.register(ALICE, "secret", 3600, listener);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        NetworkInfo network = manager.getActiveNetworkInfo();

        // Clearing the active network and dropping the server side of the socket together imitate
        // lost connectivity; the check after the wait shows the socket is still down while no
        // network is active.
        connectivity.setActiveNetworkInfo(null);
        stub.server.dropConnections(ALICE);
        StubSignalling.await(() -> registration.getNotificationState() == NotificationStates.DISCONNECTED);
        assertFalse(stub.server.subscriptions(ALICE).get(0).isConnected());

        connectivity.setActiveNetworkInfo(network);
        // Calls onAvailable on every callback the SDK registered with the connectivity manager, as
        // the system does when a network comes up.
        for (ConnectivityManager.NetworkCallback callback : connectivity.getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        // Waiting for four states as well as a connected socket makes sure the second CONNECTED
        // has been reported, not only that the socket is up again.
        StubSignalling.await(() -> states.size() == 4 && stub.server.subscriptions(ALICE).get(0).isConnected());
        assertEquals(Arrays.asList(RegistrationStates.REGISTERED, NotificationStates.CONNECTED,
                NotificationStates.DISCONNECTED, NotificationStates.CONNECTED), states);
    }

    @Test
    public void aSubscriptionTheServerEndsIsMadeAgain() {
        RegistrationService registration = stub.register(ALICE, "secret", 3600, listener);
        // The first subscription's id is kept so the new subscription can be shown to be a
        // different one, not the old one reconnected.
        String first = stub.server.subscriptions(ALICE).get(0).id;

        stub.server.endSubscriptions(ALICE);
        StubSignalling.await(() -> !stub.server.subscriptions(ALICE).isEmpty()
                && stub.server.subscriptions(ALICE).get(0).isConnected());
        assertNotEquals(first, stub.server.subscriptions(ALICE).get(0).id);
        assertEquals(RegistrationStates.REGISTERED, registration.getRegistrationState());

        // The old socket's close is reported 100 ms after it closed; it must not touch the new one.
        long end = System.currentTimeMillis() + 500;
        // The only condition here is elapsed time, so the looper keeps running for half a second
        // and the late close of the old socket is handled before the state is checked.
        StubSignalling.await(() -> System.currentTimeMillis() > end);
        assertEquals(NotificationStates.CONNECTED, registration.getNotificationState());
    }

    @Test
    public void aRefusedRegistrationCanBeTriedAgain() {
        // login() only adds the user and sets the credentials, and registration is then done
        // directly, because register() would fail the test on the expected refusal.
        stub.login(ALICE, "secret");
        Configuration.getInstance().setPassword("wrong");
        RegistrationService registration = StubSignalling.provider().getRegistrationService();
        StubSignalling.Completion refused = new StubSignalling.Completion();
        registration.registerToServer(new SubscribeServices[] {SubscribeServices.IM}, 3600, refused);
        refused.await();
        assertEquals(ErrorCodes.AUTHENTICATION_FAILURE, refused.error.getErrorCode());
        // The refused registration leaves the state UNREGISTERED, and the same service object then
        // accepts a second registerToServer.
        assertEquals(RegistrationStates.UNREGISTERED, registration.getRegistrationState());

        Configuration.getInstance().setPassword("secret");
        StubSignalling.Completion accepted = new StubSignalling.Completion();
        registration.registerToServer(new SubscribeServices[] {SubscribeServices.IM}, 3600, accepted);
        accepted.await();
        assertNull(accepted.error);
        assertEquals(1, stub.server.subscriptions(ALICE).size());

        // The rule's after() only unregisters a service obtained through register(), so this
        // registration is ended here.
        StubSignalling.Completion done = new StubSignalling.Completion();
        registration.unregisterFromServer(done);
        done.await();
    }
}
