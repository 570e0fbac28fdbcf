/*
 * Robolectric tests that run the push service against a stub signalling server, with alice logged
 * in before each test. The first test subscribes, updates and unsubscribes, and checks each step
 * against alice's push devices held on the stub server. The other two inject raw push messages and
 * check that they reach the IM application or the subscription listener. Callbacks append to one
 * shared list, and each step waits for the list to grow by one, so the index of an outcome matches
 * the order of the calls.
 */
package com.ixroto.mobile.impl.services.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixroto.mobile.StubSignalling;
import com.ixroto.mobile.api.services.push.PushServiceInterface;
import com.ixroto.mobile.api.services.push.PushSubscriptionCallback;
import com.ixroto.mobile.api.services.push.PushUnsubscriptionCallback;
import com.ixroto.mobile.api.services.push.PushUpdateSubscriptionCallback;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.stub.SignallingServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private static final String ALICE = "alice@example.com";

    /**
     * A JUnit rule, so the stub is set up and torn down around every test.
     */
    @Rule
    public final StubSignalling stub = new StubSignalling(20);

    /**
     * Synchronized because the await lambdas read its size while callbacks add to it.
     */
    private final List<Object> results = Collections.synchronizedList(new ArrayList<Object>());

    /** Keeps each outcome: the subscription id, "done" or the error. */
    private class Results implements PushSubscriptionCallback, PushUpdateSubscriptionCallback, PushUnsubscriptionCallback {
        @Override
        public void onSuccess(String subscriptionId) {
            results.add(subscriptionId);
        }

        @Override
        public void onSuccess() {
            results.add("done");
        }

        @Override
        public void onFail(MobileError error) {
            results.add(error);
        }
    }

    @Before
    public void setUp() throws Exception {
        stub.login(ALICE, "secret");
    }

    @Test
    public void aSubscriptionIsMadeUpdatedAndEnded() throws Exception {
        PushServiceInterface push = StubSignalling.provider().getPushService();
        // The same map the stub server keeps, keyed by subscription id, so later assertions see
        // every change the service makes.
        Map<String, JSONObject> devices = stub.server.user(ALICE).pushDevices;

        push.subscribeToPushNotifications("com.example.app", "token-1", "example.com", new Results());
        StubSignalling.await(() -> results.size() == 1);
        // The cast assumes success; an error in slot 0 fails the test with a ClassCastException.
        String id = (String) results.get(0);
        assertEquals("token-1", devices.get(id).getString("deviceToken"));
        assertEquals("com.example.app", devices.get(id).getString("bundleID"));

        // The update keeps the subscription id; only the device token stored under it changes.
        push.updatePushSubscription("com.example.app", "token-2", id, new Results());
        StubSignalling.await(() -> results.size() == 2);
        assertEquals("done", results.get(1));
        assertEquals("token-2", devices.get(id).getString("deviceToken"));

        push.unsubscribeFromPushNotifications(id, new Results());
        StubSignalling.await(() -> results.size() == 3);
        assertEquals("done", results.get(2));
        // An empty map shows that the whole device entry was removed, not just its token.
        assertTrue(devices.isEmpty());

        // The same id is no longer on the server, so this update must fail with the server's error
        // code passed through unchanged.
        push.updatePushSubscription("com.example.app", "token-3", id, new Results());
        StubSignalling.await(() -> results.size() == 4);
        assertEquals(SignallingServer.RESOURCE_DOES_NOT_EXIST, ((MobileError) results.get(3)).getErrorCode());
    }

    @Test
    public void anInjectedPushMessageReachesItsReceiver() throws Exception {
        StubSignalling.ImRecorder im = new StubSignalling.ImRecorder();
        // The recorder is registered before the injection so the IM event has a receiver.
        StubSignalling.provider().getIMService().setIMApplication(im);

        // The push payload is a JSON string under "notificationMessage", here an IM from bob.
        StubSignalling.provider().getPushService().injectPushMessage(Collections.singletonMap("notificationMessage",
                "{\"eventType\":\"IM\",\"statusCode\":0,\"imnotificationParams\":{\"primaryContact\":\"bob@example.com\","
                        + "\"msgText\":\"while you were away\"}}"));
        StubSignalling.await(() -> !im.incoming.isEmpty());
        assertEquals("while you were away", im.incoming.get(0).getMessage());
    }

    @Test
    public void aGonePushTellsThatTheSubscriptionEnded() throws Exception {
        StubSignalling.provider().getPushService().setPushSubscriptionListener(results::add);

        StubSignalling.provider().getPushService().injectPushMessage(Collections.singletonMap("notificationMessage",
                "{\"eventType\":\"gone\",\"statusCode\":0,\"notificationChannelId\":\"D7\"}"));
        // There is no await, so this passes only if the listener runs within injectPushMessage
        // itself.
        assertEquals(Collections.singletonList("D7"), results);
    }
}
