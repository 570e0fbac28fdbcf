/*
 * Tests of push handling. After login, alice enables push with a token and sends a chat to
 * herself; the stub server records the push messages for that token. pushed(i) turns the i-th of
 * those messages into the GCM receive intent an app would get, and handle passes it to
 * handlePushNotification and waits for the answer. The chat listener keeps only the received
 * message and is removed after every test.
 */
package com.ixroto.kandy.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.ixroto.kandy.StubKandy;
import com.ixroto.kandy.StubKandy.Answer;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.mobile.StubSignalling;

import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushServiceImplTest {

    /**
     * The push token registered with the server and then used to look up what the server pushed.
     */
    private static final String TOKEN = "gcm-registration-alice";

    @Rule
    public final StubKandy stub = new StubKandy();

    /**
     * Volatile because the listener thread sets it and the test thread polls it.
     */
    private volatile IKandyMessage received;

    private final KandyChatServiceNotificationListener chatListener = new KandyChatServiceNotificationListener() {
        @Override
        public void onChatReceived(IKandyMessage message, KandyRecordType recipientType) {
            received = message;
        }

        @Override
        public void onChatDelivered(KandyDeliveryAck ack) {
        }

        @Override
        public void onChatMediaAutoDownloadProgress(IKandyMessage message, IKandyTransferProgress progress) {
        }

        @Override
        public void onChatMediaAutoDownloadFailed(IKandyMessage message, int errorCode, String error) {
        }

        @Override
        public void onChatMediaAutoDownloadSucceded(IKandyMessage message, Uri uri) {
        }
    };

    @After
    public void removeListener() {
        // Runs after every test, including the one that never registered the listener.
        Kandy.getServices().getChatService().unregisterNotificationListener(chatListener);
    }

    /** The push message the server sent to the device with the push token, as GCM hands it to the app. */
    private Intent pushed(int index) {
        List<String> pushed = stub.api.pushedTo(TOKEN);
        // Fails the test if the server has pushed no more than index messages.
        assertTrue(pushed.size() > index);
        // The server's text goes into the "message" extra of a RECEIVE intent.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", pushed.get(index));
    }

    @Test
    public void enablesPushHandsAPushedChatToTheChatListenerAndDisablesPush() throws Exception {
        KandyRecord alice = stub.addUser("alice", "secret");
        StubKandy.login(alice, "secret");
        Kandy.getServices().getChatService().registerNotificationListener(chatListener);

        Answer enabled = new Answer();
        Kandy.getServices().getPushService().enablePushNotification(TOKEN, enabled.response());
        assertTrue(enabled.await().succeeded);

        Answer sent = new Answer();
        Kandy.getServices().getChatService().sendChat(new KandyChatMessage(alice, "note to self"), sent.response());
        assertTrue(sent.await().succeeded);

        // Handling answers first; the chat then arrives at the listener, which is awaited
        // separately.
        assertTrue(handle(pushed(0)).succeeded);
        StubSignalling.await(() -> received != null);
        // An event of a type the SDK does not know is acknowledged, and the answer still comes.
        assertTrue(handle(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message",
                "{\"messageType\":\"someFutureType\",\"UUID\":\"" + UUID.randomUUID() + "\"}")).succeeded);
        // The message delivered is the one sent, with alice as its sender.
        assertEquals("note to self", received.getMediaItem().getMessage());
        assertEquals(alice.getUri(), received.getSender().getUri());

        Answer disabled = new Answer();
        Kandy.getServices().getPushService().disablePushNotification(disabled.response());
        assertTrue(disabled.await().succeeded);
    }

    private Answer handle(Intent intent) {
        Answer answer = new Answer();
        Kandy.getServices().getPushService().handlePushNotification(RuntimeEnvironment.getApplication(), intent,
                answer.response());
        return answer.await();
    }

    @Test
    public void pushNeedsALoginAndAPushMessageNotFromTheServerIsRefused() throws Exception {
        Answer enabled = new Answer();
        Kandy.getServices().getPushService().enablePushNotification(TOKEN, enabled.response());
        // Without a login, enabling push gets code 510.
        assertEquals(510, enabled.await().code);

        // The same intent gains extras across the three calls: "text" stays, while each putExtra
        // of "message" replaces the last value.
        Intent other = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // With no "message" extra the answer is 511, and with a non-JSON "hello" it is 511 too.
        assertEquals(511, handle(other.putExtra("text", "hello")).code);
        assertEquals(511, handle(other.putExtra("message", "hello")).code);
        // JSON without the fields a push message carries gets code 1005.
        assertEquals(1005, handle(other.putExtra("message", "{\"text\":\"hello\"}")).code);
        // None of the three intents reached the chat listener.
        assertNull(received);
    }
}
