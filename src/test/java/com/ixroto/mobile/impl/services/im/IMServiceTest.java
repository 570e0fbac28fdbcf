/*
 * Checks the SDK's IM service under Robolectric against the stub signalling server: Alice,
 * registered through the SDK, sends a message that Bob receives, gets one back from him, and sees
 * a message to an unknown address fail with the server's code. Bob is a peer who reads events and
 * sends raw REST requests directly, not through the SDK. Alice's side is observed through a
 * recorder that setUp installs as the IM application, before any test registers.
 */
package com.ixroto.mobile.impl.services.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixroto.mobile.StubSignalling;
import com.ixroto.mobile.api.services.im.OutgoingImInterface;
import com.ixroto.stub.SignallingServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IMServiceTest {

    @Rule
    public final StubSignalling stub = new StubSignalling(20);

    private final StubSignalling.ImRecorder recorder = new StubSignalling.ImRecorder();

    @Before
    public void setUp() throws Exception {
        StubSignalling.provider().getIMService().setIMApplication(recorder);
    }

    @Test
    public void messagesGoBothWaysBetweenTwoRegisteredUsers() throws Exception {
        // Bob sends raw REST requests by method and path, so his side needs no second SDK.
        StubSignalling.Peer bob = stub.peer("bob@example.com", "bobpw");
        stub.register("alice@example.com", "secret", 3600, null);

        OutgoingImInterface message = StubSignalling.provider().getIMService().createOutGoingIM("hello bob", "bob@example.com");
        message.send();
        JSONObject received = bob.awaitEvent("IM").getJSONObject("imnotificationParams");
        assertEquals("hello bob", received.getString("msgText"));
        assertEquals("alice@example.com", received.getString("primaryContact"));
        // The sent callback is awaited apart from Bob's receipt, and it must hand back the very
        // object that was created (assertSame), not an equal one.
        StubSignalling.await(() -> !recorder.sent.isEmpty());
        assertSame(message, recorder.sent.get(0));
        // The service names each outgoing message "M" followed by digits, for example M1.
        assertTrue(message.getId().matches("M\\d+"));

        // The body names no sender, so the from address checked below can only come from Bob's own
        // identity at the server.
        bob.request("POST", "instantmessage/", new JSONObject("{\"imRequest\":{\"toUrl\":\"alice@example.com\","
                + "\"type\":\"chat\",\"message\":\"hello alice\",\"charset\":\"UTF-8\"}}"));
        StubSignalling.await(() -> !recorder.incoming.isEmpty());
        assertEquals("bob@example.com", recorder.incoming.get(0).getFromAddress());
        assertEquals("hello alice", recorder.incoming.get(0).getMessage());
    }

    @Test
    public void aMessageTheServerRefusesFailsWithItsCode() throws Exception {
        stub.register("alice@example.com", "secret", 3600, null);

        StubSignalling.provider().getIMService().createOutGoingIM("hello", "nobody@example.com").send();
        StubSignalling.await(() -> !recorder.failed.isEmpty());
        assertEquals(SignallingServer.USER_NOT_FOUND, recorder.failed.get(0).getErrorCode());
        // A refused message must not also be reported as sent.
        assertEquals(0, recorder.sent.size());
    }
}
