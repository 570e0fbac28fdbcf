/*
 * Runs a scripted two-user exchange against stub servers and prints the result of each step. Every
 * PhoneApp action clears answer, starts an asynchronous SDK request whose listener fills answer,
 * and then polls through StubSignalling.await until answer is set. Incoming calls and chats arrive
 * through the notification listeners, which store the call and append the chats. The steps must
 * run in the order shown, because answer, awaitCallState and hangUp use the call object that
 * earlier steps stored.
 */
package com.ixroto.kandy.example;

import android.app.Application;
import android.net.Uri;

import com.ixroto.kandy.StubKandy;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.access.KandyLoginResponseListener;
import com.ixroto.kandy.api.access.KandyLogoutResponseListener;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.mobile.StubSignalling;
import com.ixroto.mobile.impl.services.call.CallUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's example, run under Robolectric (the Android host here) against the stub servers:
 * two phones log in, Alice calls Bob, Bob answers, Alice hangs up, and each sends the other a chat
 * message. Bob's phone runs its own copy of the SDK, as a second device would, and the example
 * talks to it through Phone alone. Run it with `mvn -B test -Pexample`.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoPhonesExample {

    /** Starts the stub API and signalling servers on 127.0.0.1 and the first phone's SDK. */
    @Rule
    public final StubKandy servers = new StubKandy();

    /**
     * Each print runs only after that step's wait has returned, so the output follows the order of
     * the script.
     */
    @Test
    public void run() throws Exception {
        // addUser registers a user and password on the stub API server; getUri gives the address
        // used for logging in, calling and chatting.
        String alice = servers.addUser("alice", "alice-password").getUri();
        String bob = servers.addUser("bob", "bob-password").getUri();
        // Alice's phone is constructed directly, so it uses the SDK classes loaded with this test
        // class.
        Phone alicePhone = new PhoneApp(servers.api.getUrl(), StubKandy.API_KEY, StubKandy.API_SECRET);
        // Bob's PhoneApp is loaded through CallUser.IsolatingLoader and built by reflection with
        // the same three strings. His class is a different class from Alice's, so he can only be
        // reached through Phone; the cast succeeds only when the loaded class implements the same
        // Phone interface this class sees.
        Phone bobPhone = (Phone) new CallUser.IsolatingLoader(Phone.class).loadClass(PhoneApp.class.getName())
                .getConstructor(String.class, String.class, String.class)
                .newInstance(servers.api.getUrl(), StubKandy.API_KEY, StubKandy.API_SECRET);

        // Each print shows the text that the phone's listener stored, for example "logged in as "
        // followed by the user's URI, or "login failed: " with the code and message.
        print("Alice", alicePhone.login(alice, "alice-password"));
        print("Bob", bobPhone.login(bob, "bob-password"));

        // call returns once establish reports success or failure. Bob's answer then waits until
        // the incoming call has reached his listener.
        print("Alice", alicePhone.call(bob));
        print("Bob", bobPhone.answer());
        // Each side waits for TALKING on its own call object, because each phone tracks its own
        // call state.
        alicePhone.awaitCallState("TALKING");
        bobPhone.awaitCallState("TALKING");
        print("Alice and Bob", "talking");
        // Only Alice hangs up. Bob sees the end only through his call's state, so his side waits
        // for TERMINATED instead of calling hangUp.
        print("Alice", alicePhone.hangUp());
        bobPhone.awaitCallState("TERMINATED");
        print("Bob", "the call has ended");

        // receive pulls events and then returns what onChatReceived has appended so far. Bob's
        // line therefore depends on Alice's chat having arrived by the time the pull's response
        // comes.
        print("Alice", alicePhone.send(bob, "Hello Bob"));
        print("Bob", "received " + bobPhone.receive());
        print("Bob", bobPhone.send(alice, "Hello Alice"));
        print("Alice", "received " + alicePhone.receive());

        print("Bob", bobPhone.logout());
    }

    /**
     * Prints to standard output with the speaker first, for example "Alice: talking".
     */
    private static void print(String who, String what) {
        System.out.println(who + ": " + what);
    }

    /**
     * What the example asks of a phone. The second phone runs its own copy of the SDK, so the example
     * talks to it through this interface alone.
     */
    public interface Phone {

        /** Logs the user in and says how it went. */
        String login(String user, String password) throws Exception;

        /** Calls the user and says how the call went out. */
        String call(String user) throws Exception;

        /** Waits for the incoming call, accepts it and says who calls. */
        String answer();

        /** Waits until the call is in the state, e.g. TALKING or TERMINATED. */
        void awaitCallState(String state);

        /** Hangs up the call. */
        String hangUp();

        /** Sends a chat message to the user. */
        String send(String user, String text) throws Exception;

        /** Pulls the waiting events and returns the chat messages among them, one line each. */
        String receive();

        /** Logs out. */
        String logout();
    }

    /**
     * One phone of the example, written as an app uses the library: Kandy.initialize, login, the call
     * service with its listener, the chat service with its listener. StubSignalling.await stands for
     * the app's main thread: it runs the main looper until the answer has come.
     */
    public static class PhoneApp implements Phone {

        /**
         * Written both by the action methods and by onIncomingCall; volatile so a write from a
         * listener thread is seen by the polling lambdas.
         */
        private volatile IKandyCall call;
        /**
         * The result text of the latest request. null means it is still pending, so every action
         * sets it to null before starting, and await polls until a listener fills it.
         */
        private volatile String answer;
        /**
         * Appended by onChatReceived and never cleared, so each receive returns all chats received
         * so far, not just the new ones.
         */
        private final StringBuilder chats = new StringBuilder();

        /** Starts the SDK as an app does, with the API server's address. */
        public PhoneApp(String apiUrl, String apiKey, String apiSecret) {
            Application app = RuntimeEnvironment.getApplication();
            // The app ships the media engine's library (here the stand-in's placeholder): see the README.
            StubSignalling.provider();
            // The host URL is set right after initialize, before any login or service request, so
            // every request goes to the stub API server.
            Kandy.initialize(app, apiKey, apiSecret);
            Kandy.getGlobalSettings().setKandyHostURL(apiUrl);
            // Only onIncomingCall does anything: it keeps the incoming call so that answer can
            // accept it. The other callbacks are empty because the example polls the call state
            // instead.
            Kandy.getServices().getCallService().registerNotificationListener(new KandyCallServiceNotificationListener() {
                public void onIncomingCall(IKandyIncomingCall incoming) {
                    call = incoming;
                }

                public void onMissedCall(KandyMissedCallMessage missed) {
                }

                public void onCallStateChanged(KandyCallState state, IKandyCall changed) {
                }

                public void onVideoStateChanged(IKandyCall changed, boolean receiving, boolean sending) {
                }

                public void onAudioStateChanged(IKandyCall changed, boolean muted) {
                }

                public void onGSMCallIncoming(IKandyCall gsmCall) {
                }

                public void onGSMCallConnected(IKandyCall gsmCall) {
                }

                public void onGSMCallDisconnected(IKandyCall gsmCall) {
                }
            });
            Kandy.getServices().getChatService().registerNotificationListener(new KandyChatServiceNotificationListener() {
                public void onChatReceived(IKandyMessage message, KandyRecordType type) {
                    // Formats each chat as the sender's URI, then ": ", then the text, for example
                    // the URI followed by ": Hello Bob".
                    chats.append(message.getSender().getUri()).append(": ").append(message.getMediaItem().getMessage());
                }

                public void onChatDelivered(KandyDeliveryAck ack) {
                }

                public void onChatMediaAutoDownloadProgress(IKandyMessage message, IKandyTransferProgress progress) {
                }

                public void onChatMediaAutoDownloadFailed(IKandyMessage message, int code, String error) {
                }

                public void onChatMediaAutoDownloadSucceded(IKandyMessage message, Uri uri) {
                }
            });
        }

        public String login(String user, String password) throws Exception {
            // Cleared before the request, so await cannot return the answer of a previous action.
            answer = null;
            Kandy.getAccess().login(new KandyRecord(user), password, new KandyLoginResponseListener() {
                public void onLoginSucceeded() {
                    // The listener can capture user because the parameter is effectively final.
                    answer = "logged in as " + user;
                }

                public void onRequestFailed(int code, String error) {
                    answer = "login failed: " + code + " " + error;
                }
            });
            // Blocks until one of the two listener methods has run.
            return await();
        }

        public String call(String user) throws Exception {
            IKandyOutgoingCall outgoing = Kandy.getServices().getCallService().createVoipCall(new KandyRecord(user), false);
            // Stored before establish, so awaitCallState can read this call as soon as establish
            // is under way.
            call = outgoing;
            answer = null;
            outgoing.establish(callListener("calling " + user));
            return await();
        }

        public String answer() {
            // Waits for onIncomingCall to store the call. If the field already held a call on this
            // phone, the wait returns at once with that call.
            StubSignalling.await(() -> call != null);
            // The cast to IKandyIncomingCall holds only while call came from onIncomingCall; on a
            // phone that placed the call it would throw ClassCastException.
            answer = null;
            ((IKandyIncomingCall) call).accept(false, callListener("accepted a call from " + call.getCallee().getUri()));
            return await();
        }

        public void awaitCallState(String state) {
            // call must already be set by call or answer, or the poll throws NullPointerException.
            // States are matched by their toString text, for example "TALKING".
            StubSignalling.await(() -> call.getCallState().toString().equals(state));
        }

        public String hangUp() {
            answer = null;
            // Hangs up the call stored by call or answer; the other phone learns of the end only
            // through its own call's state.
            call.hangup(callListener("hung up"));
            return await();
        }

        public String send(String user, String text) throws Exception {
            answer = null;
            // On success, the response listener stores text such as sent "Hello Bob"; on failure,
            // it stores the code and message.
            Kandy.getServices().getChatService().sendChat(new KandyChatMessage(new KandyRecord(user), text), response("sent \"" + text + "\""));
            return await();
        }

        public String receive() {
            answer = null;
            // The pull's answer text is thrown away. It serves only to end the wait, after which
            // chats holds whatever onChatReceived has appended.
            Kandy.getServices().getChatService().pullEvents(response("pulled"));
            await();
            return chats.toString();
        }

        public String logout() {
            answer = null;
            Kandy.getAccess().logout(new KandyLogoutResponseListener() {
                public void onLogoutSucceeded() {
                    answer = "logged out";
                }

                public void onRequestFailed(int code, String error) {
                    answer = "logout failed: " + code + " " + error;
                }
            });
            return await();
        }

        /**
         * Shared by call, answer and hangUp. Success stores the given text and failure stores the
         * code and message, so the caller's await ends either way; for example, code 404 with "Not
         * found" gives "failed: 404 Not found".
         */
        private KandyCallResponseListener callListener(String done) {
            return new KandyCallResponseListener() {
                public void onRequestSucceeded(IKandyCall answered) {
                    answer = done;
                }

                public void onRequestFailed(IKandyCall failed, int code, String error) {
                    answer = "failed: " + code + " " + error;
                }
            };
        }

        /**
         * The same pattern for requests that involve no call object, used by send and receive.
         */
        private KandyResponseListener response(String done) {
            return new KandyResponseListener() {
                public void onRequestSucceded() {
                    answer = done;
                }

                public void onRequestFailed(int code, String error) {
                    answer = "failed: " + code + " " + error;
                }
            };
        }

        /**
         * Polls through StubSignalling.await until a listener sets answer, then returns it; this
         * method sets no time limit of its own.
         */
        private String await() {
            StubSignalling.await(() -> answer != null);
            return answer;
        }
    }
}
