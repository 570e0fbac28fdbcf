package com.ixroto.kandy.example;

import android.app.Application;
import android.net.Uri;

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

import org.robolectric.RuntimeEnvironment;

/**
 * One phone of the example, written as an app uses the library: Kandy.initialize, login, the call
 * service with its listener, the chat service with its listener. StubSignalling.await stands for
 * the app's main thread: it runs the main looper until the answer has come.
 */
public class PhoneApp implements Phone {

    private volatile IKandyCall call;
    private volatile String answer;
    private final StringBuilder chats = new StringBuilder();

    /** Starts the SDK as an app does, with the API server's address. */
    public PhoneApp(String apiUrl, String apiKey, String apiSecret) {
        Application app = RuntimeEnvironment.getApplication();
        // The app ships the media engine's library (here the stand-in's placeholder): see the README.
        StubSignalling.provider();
        Kandy.initialize(app, apiKey, apiSecret);
        Kandy.getGlobalSettings().setKandyHostURL(apiUrl);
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
        answer = null;
        Kandy.getAccess().login(new KandyRecord(user), password, new KandyLoginResponseListener() {
            public void onLoginSucceeded() {
                answer = "logged in as " + user;
            }

            public void onRequestFailed(int code, String error) {
                answer = "login failed: " + code + " " + error;
            }
        });
        return await();
    }

    public String call(String user) throws Exception {
        IKandyOutgoingCall outgoing = Kandy.getServices().getCallService().createVoipCall(new KandyRecord(user), false);
        call = outgoing;
        answer = null;
        outgoing.establish(callListener("calling " + user));
        return await();
    }

    public String answer() {
        StubSignalling.await(() -> call != null);
        answer = null;
        ((IKandyIncomingCall) call).accept(false, callListener("accepted a call from " + call.getCallee().getUri()));
        return await();
    }

    public void awaitCallState(String state) {
        StubSignalling.await(() -> call.getCallState().toString().equals(state));
    }

    public String hangUp() {
        answer = null;
        call.hangup(callListener("hung up"));
        return await();
    }

    public String send(String user, String text) throws Exception {
        answer = null;
        Kandy.getServices().getChatService().sendChat(new KandyChatMessage(new KandyRecord(user), text), response("sent \"" + text + "\""));
        return await();
    }

    public String receive() {
        answer = null;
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

    private String await() {
        StubSignalling.await(() -> answer != null);
        return answer;
    }
}
