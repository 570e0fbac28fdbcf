/*
 * Implements KandyCallParty on top of the upper layer's call service. The constructor starts the
 * app, logs in and registers a listener that records every notification as a string in events; the
 * waiting methods then poll that list, or a Result, until the expected event or answer comes. The
 * field call is written by the listener and read by the test, so it is volatile, and events is
 * synchronized. Construction comes before every other method, and close comes last: it hangs up,
 * waits until no call is active, unregisters the listener and logs out.
 */
package com.ixroto.kandy.calls;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixroto.kandy.StubKandy;
import com.ixroto.kandy.StubKandy.Answer;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.mobile.ServiceProvider;
import com.ixroto.mobile.StubSignalling;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallUser;
import com.ixroto.mobile.impl.services.call.operations.ExecutorStates;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * A logged-in user of the upper layer's call service, as an app drives it: Kandy.initialize, the
 * host URL, login, and one call listener that keeps what it is told. The SDK keeps its state in
 * statics, so a second user in the same test runs in a class loader of its own (isolated), as on a
 * second device; a test drives it through KandyCallParty.
 */
public class KandyCallUser implements KandyCallParty {

    /**
     * Every user made by local or isolated is added to the stub with this password and logs in
     * with it.
     */
    public static final String PASSWORD = "secret";

    /** What the listener was told, in order (see KandyCallParty.await). */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** The call last made or received. */
    public volatile IKandyCall call;

    /**
     * Every callback appends its own string, so await can match exact text such as
     * onVideoStateChanged:true:false or onAudioStateChanged:false; of the callbacks, only
     * onIncomingCall updates call.
     */
    public final KandyCallServiceNotificationListener listener = new KandyCallServiceNotificationListener() {
        @Override
        public void onIncomingCall(IKandyIncomingCall incoming) {
            // Set before the event is added, so a test that finds onIncomingCall in events also
            // finds this call stored.
            call = incoming;
            events.add("onIncomingCall");
        }

        @Override
        public void onMissedCall(KandyMissedCallMessage missedCallMessage) {
            events.add("onMissedCall");
        }

        @Override
        public void onCallStateChanged(KandyCallState newState, IKandyCall changed) {
            // The state's toString is appended, so TALKING gives onCallStateChanged:TALKING, the
            // string callers pass to await.
            events.add("onCallStateChanged:" + newState);
        }

        @Override
        public void onVideoStateChanged(IKandyCall changed, boolean isReceivingVideo, boolean isSendingVideo) {
            events.add("onVideoStateChanged:" + isReceivingVideo + ":" + isSendingVideo);
        }

        @Override
        public void onAudioStateChanged(IKandyCall changed, boolean isAudioMuted) {
            events.add("onAudioStateChanged:" + isAudioMuted);
        }

        @Override
        public void onGSMCallIncoming(IKandyCall gsmCall) {
            events.add("onGSMCallIncoming");
        }

        @Override
        public void onGSMCallConnected(IKandyCall gsmCall) {
            events.add("onGSMCallConnected");
        }

        @Override
        public void onGSMCallDisconnected(IKandyCall gsmCall) {
            events.add("onGSMCallDisconnected");
        }
    };

    /**
     * A user in this class loader's SDK, started as an app starts it (see StubKandy): its part for
     * the engine's library, Kandy.initialize with the domain's key and secret, and the host URL.
     */
    public KandyCallUser(String apiUrl, String user, String password) throws Exception {
        StubKandy.startApp(apiUrl);
        Answer login = StubKandy.login(new KandyRecord(user), password);
        // A failed login stops the test here, with the stub's error text as the assertion message.
        assertTrue(login.error, login.succeeded);
        // Registered only after login has succeeded, so events holds nothing from before login.
        Kandy.getServices().getCallService().registerNotificationListener(listener);
        // What the call service has its main thread do comes first, as in an app.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user of the domain, logged in to the test's SDK, which StubKandy has started. */
    public static KandyCallUser local(StubKandy stub, String name) throws Exception {
        KandyRecord user = stub.addUser(name, PASSWORD);
        // Built in the test's own class loader, so it shares the SDK's statics with the test and
        // can be used as a KandyCallUser.
        return new KandyCallUser(stub.api.getUrl(), user.getUri(), PASSWORD);
    }

    /** A user of the domain, logged in to an SDK of its own. */
    public static KandyCallParty isolated(StubKandy stub, String name) throws Exception {
        KandyRecord user = stub.addUser(name, PASSWORD);
        // Loads this same class again through an IsolatingLoader given KandyCallParty, then runs
        // the three-String constructor by reflection, because a plain new would build it in the
        // test's loader. The instance can be cast only to the interface, which both loaders share;
        // it is not the test's KandyCallUser class.
        return (KandyCallParty) new CallUser.IsolatingLoader(KandyCallParty.class).loadClass(KandyCallUser.class.getName())
                .getConstructor(String.class, String.class, String.class)
                .newInstance(stub.api.getUrl(), user.getUri(), PASSWORD);
    }

    @Override
    public void await(String event) {
        // Polls through StubSignalling.await until the string is in events. Events are never
        // removed, so a second await of the same string returns at once.
        StubSignalling.await(() -> events.contains(event));
    }

    @Override
    public boolean told(String event) {
        return events.contains(event);
    }

    @Override
    public void accept(boolean withVideo) {
        // Waits for onIncomingCall first, since only then has the listener stored the incoming
        // call that is cast below.
        await("onIncomingCall");
        Result accepted = new Result();
        ((IKandyIncomingCall) call).accept(withVideo, accepted);
        // Blocks until the response listener answers, then fails the test with the answer's error
        // text if the accept did not succeed.
        assertTrue(accepted.await().error, accepted.succeeded);
    }

    @Override
    public void reject() {
        await("onIncomingCall");
        // Same steps as accept: wait for the call, send the request with a new Result, and assert
        // on its answer.
        Result rejected = new Result();
        ((IKandyIncomingCall) call).reject(rejected);
        assertTrue(rejected.await().error, rejected.succeeded);
    }

    @Override
    public void ignore() {
        await("onIncomingCall");
        Result ignored = new Result();
        ((IKandyIncomingCall) call).ignore(ignored);
        assertTrue(ignored.await().error, ignored.succeeded);
    }

    @Override
    public void hangup() {
        Result ended = new Result();
        // Unlike accept, nothing is awaited first, so call must already be set or this throws a
        // NullPointerException.
        call.hangup(ended);
        assertTrue(ended.await().error, ended.succeeded);
    }

    @Override
    public String state() {
        // With no call stored yet, this gives an empty string rather than throwing; the queries
        // below have no such guard.
        return call == null ? "" : call.getCallState().toString();
    }

    @Override
    public boolean isMissedCall() {
        return call.isMissedCall();
    }

    @Override
    public String remoteParty() {
        return call.getCallee().getUri();
    }

    @Override
    public boolean isReceivingVideo() {
        return call.isReceivingVideo();
    }

    @Override
    public void settle() {
        // Reaches below the upper layer to the base layer's call service for this loader's
        // application. It polls until every active call's operation executor reports IDLE; with no
        // active calls the condition holds at once.
        StubSignalling.await(() -> {
            Iterator<?> calls = ServiceProvider.getInstance(RuntimeEnvironment.getApplication()).getCallService()
                    .getActiveCalls().listIterator();
            while (calls.hasNext()) {
                // The iterator is untyped, so each element is cast to Call to reach its executor.
                if (((Call) calls.next()).getOperationExecutor().getExecuterState() != ExecutorStates.IDLE) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Ends the calls still going on, as the app's user does, then logs out. */
    @Override
    public void close() {
        // A call that has already terminated is not hung up again. The null listener means the
        // hangup's answer is not waited for, so the next step polls until the calls are gone.
        if (call != null && call.getCallState() != KandyCallState.TERMINATED) {
            call.hangup(null);
        }
        // Logout comes only once the base layer has no active call left.
        StubSignalling.await(() -> ServiceProvider.getInstance(RuntimeEnvironment.getApplication()).getCallService()
                .getActiveCalls().count() == 0);
        Kandy.getServices().getCallService().unregisterNotificationListener(listener);
        StubKandy.logout();
    }

    /** The answer to a call's request. */
    public static class Result extends Answer implements KandyCallResponseListener {
        /**
         * Adapts the call response listener to Answer: success and failure go to succeed and fail,
         * which a waiting await then sees. The IKandyCall argument is not used.
         */
        @Override
        public void onRequestSucceeded(IKandyCall answered) {
            succeed();
        }

        @Override
        public void onRequestFailed(IKandyCall failed, int responseCode, String err) {
            fail(responseCode, err);
        }

        @Override
        public Result await() {
            // Overridden to return Result rather than Answer, so callers can write
            // accepted.await().error.
            super.await();
            return this;
        }
    }
}
