/*
 * Exercises the call service end to end: Alice logs in through the test's own SDK and every other
 * party logs in through an SDK of its own. Each test drives Alice's calls through the public
 * service API, then waits on the callback names that each party records. The helpers call and
 * established cover the usual setup: place a VoIP call, wait for the server to take it through a
 * Result, then have the callee accept until both sides reach TALKING. Parties made through user
 * are collected in parties so close can shut them after each test. user("alice") must run before
 * call, established or any use of the alice field, which stays null until then.
 */
package com.ixroto.kandy.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixroto.kandy.StubKandy;
import com.ixroto.kandy.StubKandy.Answer;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.IKandyCallService;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyView;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.call.impl.CallImpl;
import com.ixroto.kandy.calls.KandyCallUser.Result;
import com.ixroto.kandy.services.calls.api.CallType;
import com.ixroto.kandy.spidr.SpidrCall;
import com.ixroto.mobile.StubSignalling;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LoggingInterface;
import com.ixroto.mobile.impl.services.call.CallUser;
import com.ixroto.mobile.impl.services.call.Party;
import com.ixroto.mobile.impl.utilities.DefaultLogUtility;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The calls of the upper layer between users logged in through the stub servers: Alice in the
 * test's SDK, the others each in an SDK of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {

    private static final String BOB = "bob@" + StubKandy.DOMAIN;
    private static final String CAROL = "carol@" + StubKandy.DOMAIN;
    /**
     * The PSTN test registers this address as the server's gateway, so numbers passed to
     * createPSTNCall arrive at the base-layer party logged in under it.
     */
    private static final String GATEWAY = "gateway@" + StubKandy.DOMAIN;

    /**
     * As a JUnit rule it wraps each test method; the tests reach its server and api fields to
     * configure and inspect the stub side.
     */
    @Rule
    public final StubKandy stub = new StubKandy();
    private final List<KandyCallParty> parties = new ArrayList<KandyCallParty>();
    /**
     * Set only by user("alice"); call and the PSTN test store Alice's outgoing call in its call
     * field before the test hangs up through it.
     */
    private KandyCallUser alice;

    @After
    public void close() {
        for (KandyCallParty party : parties) {
            party.close();
        }
    }

    /**
     * Only the name alice goes through local, into the SDK that Kandy.getServices() reaches; any
     * other name gets an isolated SDK, so calls() only ever acts as Alice.
     */
    private KandyCallParty user(String name) throws Exception {
        KandyCallParty party = name.equals("alice") ? (alice = KandyCallUser.local(stub, name))
                : KandyCallUser.isolated(stub, name);
        parties.add(party);
        return party;
    }

    /**
     * Looked up anew at each use through the static Kandy entry point.
     */
    private static IKandyCallService calls() {
        return Kandy.getServices().getCallService();
    }

    /** Alice places a call to the user, as an app does, and waits until the server has taken it. */
    private IKandyOutgoingCall call(String user, boolean withVideo) throws Exception {
        // The call object comes first; the request goes out through establish below, after the
        // views are set.
        IKandyOutgoingCall call = calls().createVoipCall(new KandyRecord(user), withVideo);
        alice.call = call;
        // A video call gets local and remote views before establish, as an app sets them; an audio
        // call leaves both unset.
        if (withVideo) {
            call.setLocalVideoView(new KandyView(RuntimeEnvironment.getApplication(), null));
            call.setRemoteVideoView(new KandyView(RuntimeEnvironment.getApplication(), null));
        }
        Result established = new Result();
        call.establish(established);
        // The result's error text is the assertion message, so a failed establish shows why; await
        // blocks until the outcome arrives.
        assertTrue(established.await().error, established.succeeded);
        return call;
    }

    /** Alice calls the user, who accepts; returns Alice's call once both sides talk and are idle. */
    private IKandyOutgoingCall established(KandyCallParty callee, String user, boolean withVideo) throws Exception {
        IKandyOutgoingCall call = call(user, withVideo);
        callee.accept(withVideo);
        // Both sides must reach TALKING, then settle until idle, so later awaits in the test see
        // the events of its own steps rather than leftovers from the setup.
        callee.await("onCallStateChanged:TALKING");
        alice.await("onCallStateChanged:TALKING");
        alice.settle();
        callee.settle();
        return call;
    }

    @Test
    public void aVoipCallIsAcceptedAndHungUpByTheCallerAndIsInCallWhileItLasts() throws Exception {
        user("alice");
        KandyCallParty bob = user("bob");

        IKandyOutgoingCall call = call(BOB, false);
        bob.accept(false);
        bob.await("onCallStateChanged:TALKING");
        alice.await("onCallStateChanged:TALKING");
        assertEquals(KandyCallState.TALKING, call.getCallState());
        // Bob sees Alice's full address, with the stub domain, as his remote party.
        assertEquals("alice@" + StubKandy.DOMAIN, bob.remoteParty());
        assertTrue(calls().isInCall());

        // Alice ends the call; Bob must see TERMINATED, and because he had answered, the call is
        // not missed for him.
        alice.hangup();
        bob.await("onCallStateChanged:TERMINATED");
        assertEquals(KandyCallState.TERMINATED, call.getCallState());
        assertFalse(bob.isMissedCall());
        assertFalse(calls().isInCall());
    }

    @Test
    public void theCalleeRejectsACall() throws Exception {
        user("alice");
        KandyCallParty bob = user("bob");

        IKandyOutgoingCall call = call(BOB, false);
        bob.reject();
        bob.await("onCallStateChanged:TERMINATED");
        alice.await("onCallStateChanged:TERMINATED");
        // The server's status for a refusal: SIP's Decline.
        assertEquals(603, call.getTerminationReason().getStatusCode());
        // A refusal counts as neither missed nor told as onMissedCall; compare the unanswered and
        // ignored calls below, which are both.
        assertFalse(bob.isMissedCall());
        assertFalse(bob.told("onMissedCall"));
        assertFalse(calls().isInCall());
    }

    @Test
    public void aPstnCallGoesThroughTheServersGatewayToTheNumber() throws Exception {
        user("alice");
        // The gateway is a base-layer party, not a KandyCallParty, so it is not in parties and is
        // closed by the finally below.
        Party gateway = CallUser.isolated(stub, GATEWAY, false);
        // Set after the gateway has logged in; from then on the server sends PSTN calls to this
        // address.
        stub.server.callControl().setPstnGateway(GATEWAY);
        try {
            IKandyOutgoingCall call = calls().createPSTNCall("+12125550100");
            alice.call = call;
            Result established = new Result();
            call.establish(established);
            assertTrue(established.await().error, established.succeeded);
            gateway.accept(false);
            alice.await("onCallStateChanged:TALKING");
            assertEquals(CallType.PSTN, call.getCallType());
            // The gateway is called at an address built from the dialled number within the stub
            // domain, and sees Alice as the caller.
            assertEquals("71+12125550100@" + StubKandy.DOMAIN, gateway.calledAddress());
            assertEquals("alice@" + StubKandy.DOMAIN, gateway.remoteParty());
            alice.settle();
            gateway.settle();
            alice.hangup();
            // The base-layer gateway reports the end as callStatusChanged:ENDED, not as the upper
            // layer's onCallStateChanged.
            gateway.await("callStatusChanged:ENDED");
        } finally {
            gateway.close();
        }
    }

    @Test
    public void anEstablishedCallIsHeldAndUnheld() throws Exception {
        user("alice");
        KandyCallParty bob = user("bob");
        IKandyOutgoingCall call = established(bob, BOB, false);

        Result held = new Result();
        call.hold(held);
        assertTrue(held.await().error, held.succeeded);
        assertTrue(call.isOnHold());
        // hold's result arrives on Alice's side; Bob's REMOTELY_HELD is awaited separately before
        // both settle for unhold.
        bob.await("onCallStateChanged:REMOTELY_HELD");
        alice.settle();
        bob.settle();

        Result unheld = new Result();
        call.unhold(unheld);
        assertTrue(unheld.await().error, unheld.succeeded);
        assertFalse(call.isOnHold());
        assertEquals(KandyCallState.TALKING, call.getCallState());
        // Bob's state after unhold is polled until it reads TALKING rather than awaited as a
        // callback.
        StubSignalling.await(() -> bob.state().equals("TALKING"));
    }

    @Test
    public void anEstablishedCallIsMutedAndUnmuted() throws Exception {
        user("alice");
        IKandyOutgoingCall call = established(user("bob"), BOB, false);

        Result muted = new Result();
        call.mute(muted);
        assertTrue(muted.await().error, muted.succeeded);
        assertTrue(call.isMute());
        // Muting is told to Alice's own listener as onAudioStateChanged with true, unmuting with
        // false.
        alice.await("onAudioStateChanged:true");

        Result unmuted = new Result();
        call.unmute(unmuted);
        assertTrue(unmuted.await().error, unmuted.succeeded);
        assertFalse(call.isMute());
        alice.await("onAudioStateChanged:false");
    }

    @Test
    public void videoStartsAndStopsOnAnAudioCall() throws Exception {
        user("alice");
        KandyCallParty bob = user("bob");
        IKandyOutgoingCall call = established(bob, BOB, false);

        Result started = new Result();
        // The call was established audio-only, so video starts mid-call; Bob's receiving side is
        // polled since it may lag Alice's result.
        call.startVideoSharing(started);
        assertTrue(started.await().error, started.succeeded);
        assertTrue(call.isSendingVideo());
        StubSignalling.await(bob::isReceivingVideo);
        alice.settle();
        bob.settle();

        Result stopped = new Result();
        call.stopVideoSharing(stopped);
        assertTrue(stopped.await().error, stopped.succeeded);
        assertFalse(call.isSendingVideo());
        StubSignalling.await(() -> !bob.isReceivingVideo());
    }

    @Test
    public void theCameraIsSwitchedOnAVideoCall() throws Exception {
        user("alice");
        IKandyOutgoingCall call = established(user("bob"), BOB, true);
        // From the front camera the back one is chosen, from any other the front, so starting from
        // front or back the switch always changes the camera.
        KandyCameraInfo other = call.getCameraForVideo() == KandyCameraInfo.FACING_FRONT
                ? KandyCameraInfo.FACING_BACK : KandyCameraInfo.FACING_FRONT;

        Answer switched = new Answer();
        // Unlike the other operations it reports through an Answer's response rather than a
        // Result.
        call.switchCamera(other, null, switched.response());
        assertTrue(switched.await().error, switched.succeeded);
        assertEquals(other, call.getCameraForVideo());
    }

    @Test
    public void dtmfTonesGoInBandOnAnEstablishedCall() throws Exception {
        user("alice");
        IKandyOutgoingCall call = established(user("bob"), BOB, false);
        // The engine's log, where the tones it sends show, as an app can have it.
        List<String> tones = new ArrayList<String>();
        // Raised to TRACE_WEBRTC so the engine's trace lines, where the tones show, are passed to
        // the logger installed next.
        Configuration.getInstance().setLogLevel(Constants.LogLevel.TRACE_WEBRTC);
        Configuration.getInstance().setLogger(new LoggingInterface() {
            @Override
            public void log(Constants.LogLevel logLevel, String tag, String message) {
                if (message.contains("Tones")) {
                    tones.add(message);
                }
            }

            @Override
            public void log(Constants.LogLevel logLevel, String tag, String message, Exception exception) {
            }
        });

        try {
            call.sendDTMF('5');
            call.sendDTMF('#');
        } finally {
            // The default logger goes back even if sendDTMF throws, since Configuration is the
            // shared instance other tests use too.
            Configuration.getInstance().setLogger(new DefaultLogUtility());
        }
        // Two tones were sent, so exactly two Tones lines are expected, in the order sent.
        assertEquals(2, tones.size());
        assertTrue(tones.get(0), tones.get(0).contains("Tones 5 inserted"));
        assertTrue(tones.get(1), tones.get(1).contains("Tones # inserted"));
    }

    @Test
    public void anEstablishedCallIsTransferredToAThirdUser() throws Exception {
        user("alice");
        KandyCallParty bob = user("bob");
        KandyCallParty carol = user("carol");
        IKandyOutgoingCall call = established(bob, BOB, false);

        Result transferred = new Result();
        call.transfer(CAROL, transferred);
        // Carol must accept before the transfer's result is awaited; Alice's call then ends while
        // Bob goes on talking with Carol.
        carol.accept(false);
        carol.await("onCallStateChanged:TALKING");
        assertTrue(transferred.await().error, transferred.succeeded);
        alice.await("onCallStateChanged:TERMINATED");
        assertEquals(BOB, carol.remoteParty());
        assertEquals("TALKING", bob.state());
    }

    @Test
    public void aTransferToAUserTheServerCannotReachFailsAndTheCallGoesOn() throws Exception {
        user("alice");
        KandyCallParty bob = user("bob");
        IKandyOutgoingCall call = established(bob, BOB, false);

        Result transferred = new Result();
        // No party logs in under this address, so the transfer fails while both sides stay in
        // TALKING.
        call.transfer("nobody@" + StubKandy.DOMAIN, transferred);
        assertFalse(transferred.await().succeeded);
        assertEquals(KandyCallState.TALKING, call.getCallState());
        assertEquals("TALKING", bob.state());
    }

    @Test
    public void aCallTheCalleeNeverAnswersEndsAsMissedForIt() throws Exception {
        user("alice");
        KandyCallParty bob = user("bob");

        call(BOB, false);
        bob.await("onIncomingCall");
        // Alice hangs up after Bob has been told of the call but before he answers, which makes it
        // missed for him.
        alice.hangup();
        bob.await("onCallStateChanged:TERMINATED");
        assertTrue(bob.isMissedCall());
        bob.await("onMissedCall");
    }

    /** Ignoring a call only silences it: it is still missed; a rejected call is not (see above). */
    @Test
    public void anIgnoredCallIsMissed() throws Exception {
        user("alice");
        KandyCallParty bob = user("bob");

        call(BOB, false);
        bob.ignore();
        bob.await("onCallStateChanged:TERMINATED");
        assertTrue(bob.isMissedCall());
        bob.await("onMissedCall");
    }

    @Test
    public void aCallToAUserTheServerCannotReachFailsAndIsReportedToTheApp() throws Exception {
        user("alice");

        // No party is logged in under this address, so establish fails, the call ends TERMINATED
        // and Alice is not left in a call.
        IKandyOutgoingCall call = calls().createVoipCall(new KandyRecord("nobody@" + StubKandy.DOMAIN), false);
        Result established = new Result();
        call.establish(established);
        assertFalse(established.await().succeeded);
        assertEquals(KandyCallState.TERMINATED, call.getCallState());
        assertFalse(calls().isInCall());
    }

    @Test
    public void aCallWithoutACalleeOrNumberIsNotMade() throws Exception {
        user("alice");

        // A null record and an empty number each yield null instead of a call, so nothing is
        // placed and isInCall stays false.
        assertNull(calls().createVoipCall(null, false));
        assertNull(calls().createPSTNCall(""));
        assertFalse(calls().isInCall());
    }

    /**
     * A hangup before the base layer hands its call over, and a video result on a call made without
     * a destination.
     */
    @Test
    public void aCallNotYetJoinedToTheBaseLayerTakesAHangupAndAVideoResult() throws Exception {
        // Both calls go straight to the implementation classes with null listeners; the test
        // passes if neither throws.
        new CallImpl(new KandyRecord(BOB), null, false).hangup(null);
        new SpidrCall(new KandyRecord(BOB), null, KandyOutgingVoipCallOptions.START_CALL_WITH_VIDEO).videoStartSucceed(null);
    }
}
