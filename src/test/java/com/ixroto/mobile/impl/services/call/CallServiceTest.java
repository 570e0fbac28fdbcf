/*
 * Drives calls between users on the stub server. Alice runs in the test's own SDK, made by
 * CallUser.local; Bob, Carol and an anonymous visitor each run in a separate SDK made by
 * CallUser.isolated. Each side is checked by passing an event name such as
 * callStatusChanged:IN_CALL to await, or by reading its state. The first tests cover normal calls:
 * audio and video, hold, mute, video start and stop, DTMF, cameras, snapshots, statistics, custom
 * parameters, transfers, joins, CallMe and ICE restart. Those after the marker cover refusals and
 * error paths, and every party is closed after each test.
 */
package com.ixroto.mobile.impl.services.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.ixroto.mobile.NotificationEngine;
import com.ixroto.mobile.StubSignalling;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallCreateInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.services.call.ProcessListener;
import com.ixroto.mobile.api.services.call.Snapshot;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.ICEOptions;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.stub.SignallingServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Calls between users registered on the stub server: Alice in the test's SDK, the others
 * each in an SDK of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {

    private static final String ALICE = "alice@example.com";
    private static final String BOB = "bob@example.com";
    private static final String CAROL = "carol@example.com";

    @Rule
    public final StubSignalling stub = new StubSignalling(20);
    /**
     * Every party made through user() is kept here so close() reaches it after the test; a party
     * made another way must be added by hand.
     */
    private final List<Party> parties = new ArrayList<Party>();
    /**
     * Alice is kept as a CallUser, not just a Party, because tests reach her current call,
     * listener, events and call service directly.
     */
    private CallUser alice;

    @After
    public void close() {
        for (Party party : parties) {
            party.close();
        }
    }

    private Party user(String name) throws Exception {
        // Only ALICE gets the test's own SDK; any other name gets an isolated SDK, with false as
        // its last argument, which is true only for the anonymous visitor.
        Party party = name.equals(ALICE) ? (alice = CallUser.local(stub, name)) : CallUser.isolated(stub, name, false);
        parties.add(party);
        return party;
    }

    /** Alice calls the party, who accepts; returns Alice's call once both sides are in it. */
    private CallInterface established(Party callee, String address, boolean withVideo) {
        alice.call(address, withVideo);
        // Alice places the call before the callee accepts it.
        callee.accept(withVideo);
        callee.await("callStatusChanged:IN_CALL");
        // The callee's IN_CALL event and Alice's own call state together show that both sides are
        // in the call before either one settles.
        StubSignalling.await(() -> alice.call.getCallState().getType() == CallState.Type.IN_CALL);
        alice.settle();
        callee.settle();
        return alice.call;
    }

    @Test
    public void anAudioCallIsAcceptedAndEndedByTheCallee() throws Exception {
        user(ALICE);
        Party bob = user(BOB);

        alice.call(BOB, false);
        bob.await("incomingCall");
        assertEquals(ALICE, bob.remoteParty());
        bob.accept(false);
        bob.await("acceptCallSucceed");
        alice.await("establishCallSucceeded");
        alice.await("callStatusChanged:IN_CALL");
        bob.await("callStatusChanged:IN_CALL");
        // An audio-only accept leaves Bob with no incoming video.
        assertFalse(bob.isReceivingVideo());

        bob.end();
        alice.await("callStatusChanged:ENDED");
        // Bob ended the call himself, so his state is read directly instead of waiting for an
        // event.
        assertEquals("ENDED", bob.state());
    }

    @Test
    public void aVideoCallIsEndedByTheCaller() throws Exception {
        user(ALICE);
        Party bob = user(BOB);

        CallInterface call = established(bob, BOB, true);
        // On a video call Bob receives video, and Alice both sends and receives it.
        assertTrue(bob.isReceivingVideo());
        assertTrue(call.isReceivingVideo());
        assertTrue(call.isSendingVideo());

        call.endCall();
        bob.await("callStatusChanged:ENDED");
        alice.await("callStatusChanged:ENDED");
    }

    @Test
    public void theCalleeRejects() throws Exception {
        user(ALICE);
        Party bob = user(BOB);

        alice.call(BOB, false);
        bob.reject();
        bob.await("rejectCallSuccedded");
        alice.await("callStatusChanged:ENDED");
        // The rejection reaches Alice as status code 603 in her ENDED state.
        assertEquals(603, alice.call.getCallState().getStatusCode());
        assertEquals("ENDED", bob.state());
    }

    @Test
    public void theCallerCancelsBeforeTheCalleeAnswers() throws Exception {
        user(ALICE);
        Party bob = user(BOB);

        alice.call(BOB, false);
        // Waiting for RINGING on Bob's side makes the cancel come after Bob is alerted but before
        // he answers.
        bob.await("callStatusChanged:RINGING");
        alice.call.endCall();
        bob.await("callStatusChanged:ENDED");
        alice.await("callStatusChanged:ENDED");
    }

    @Test
    public void holdAndUnholdAreSeenOnBothSides() throws Exception {
        user(ALICE);
        Party bob = user(BOB);
        CallInterface call = established(bob, BOB, false);

        call.holdCall();
        alice.await("holdCallSucceed");
        bob.await("callStatusChanged:REMOTELY_HELD");
        bob.settle();
        // Alice's own call shows ON_HOLD, while Bob's side reports REMOTELY_HELD.
        assertEquals(CallState.Type.ON_HOLD, call.getCallState().getType());

        call.unHoldCall();
        alice.await("unHoldCallSucceed");
        StubSignalling.await(() -> bob.state().equals("IN_CALL"));
        assertEquals(CallState.Type.IN_CALL, call.getCallState().getType());
    }

    @Test
    public void muteAndUnmuteTheLocalAudio() throws Exception {
        user(ALICE);
        Party bob = user(BOB);
        CallInterface call = established(bob, BOB, false);

        call.mute();
        alice.await("muteCallSucceed");
        assertTrue(call.isMute());
        // A mute shows in three places: isMute, the media state's mute flag, and local audio in
        // the media attributes.
        assertTrue(call.getMediaState().mute);
        assertFalse(call.getMediaAttributes().getLocalAudio());

        call.unMute();
        alice.await("unMuteCallSucceed");
        assertFalse(call.isMute());
        // Unmute turns local audio back on in the media attributes.
        assertTrue(call.getMediaAttributes().getLocalAudio());
    }

    @Test
    public void videoStartsAndStopsOnAnAudioCall() throws Exception {
        user(ALICE);
        Party bob = user(BOB);
        CallInterface call = established(bob, BOB, false);

        // Video is added to a call that began as audio only; Bob's incoming video is polled for,
        // since only Alice's side reports through events.
        call.videoStart();
        alice.await("videoStartSucceed");
        assertTrue(call.isSendingVideo());
        StubSignalling.await(bob::isReceivingVideo);
        bob.settle();

        call.videoStop();
        alice.await("videoStopSucceed");
        assertFalse(call.isSendingVideo());
        // After videoStop Bob must stop receiving video as well.
        StubSignalling.await(() -> !bob.isReceivingVideo());
    }
    @Test
    public void dtmfTonesGoInBandOnAnEstablishedCall() throws Exception {
        user(ALICE);
        CallInterface call = established(user(BOB), BOB, false);

        // sendDTMF answers at once with a boolean instead of reporting through the listener; both
        // a digit and # are accepted.
        assertTrue(call.sendDTMF('5'));
        assertTrue(call.sendDTMF('#'));
    }

    @Test
    public void theCameraIsSwitched() throws Exception {
        user(ALICE);
        CallInterface call = established(user(BOB), BOB, true);
        // Picks whichever of positions 0 and 1 is not active; an active camera of 1 gives other 0.
        int other = call.getActiveCamera() == 1 ? 0 : 1;
        List<Object> results = new ArrayList<Object>();

        // The switch is reported through the ProcessListener; the active camera and the media
        // state's capture position must both follow it.
        call.setCaptureDevice(other, null, new ProcessListener() {
            @Override
            public void onSuccess() {
                results.add("switched");
            }

            @Override
            public void onFailed(MobileError error) {
                results.add(error);
            }
        });
        StubSignalling.await(() -> !results.isEmpty());
        assertEquals("switched", results.get(0));
        assertEquals(other, call.getActiveCamera());
        assertEquals(other, call.getMediaState().captureDevicePosition);

        // switchCameraToPosition takes no listener, so the camera is polled, and results keeps its
        // single entry because the earlier listener is not called again.
        call.switchCameraToPosition(1 - other);
        StubSignalling.await(() -> call.getActiveCamera() == 1 - other);
        assertEquals(1, results.size());
    }

    @Test
    public void aSnapshotOfTheLocalVideoIsTaken() throws Exception {
        user(ALICE);
        CallInterface call = established(user(BOB), BOB, true);
        List<Object> results = new ArrayList<Object>();

        call.takeLocalVideoSnapshot(new Snapshot.TakeSnapshotCallback() {
            @Override
            public void onSuccess(Snapshot snapshot) {
                results.add(snapshot);
            }

            @Override
            public void onError(MobileError error) {
                results.add(error);
            }
        });
        StubSignalling.await(() -> !results.isEmpty());
        Snapshot snapshot = (Snapshot) results.get(0);
        assertTrue(snapshot.getWidth() > 0 && snapshot.getHeight() > 0);
        // The reported width must match the width of the bitmap the snapshot holds.
        assertEquals(snapshot.getWidth(), snapshot.getSnapshot().getWidth());
    }

    @Test
    public void rtpStatisticsAreReportedForEachTrack() throws Exception {
        user(ALICE);
        CallInterface call = established(user(BOB), BOB, true);
        List<CallStatistic> statistics = new ArrayList<CallStatistic>();

        // The reports arrive as an array, passed to the lambda.
        call.getRTPStatistics(reports -> statistics.addAll(Arrays.asList(reports)));
        StubSignalling.await(() -> !statistics.isEmpty());
        List<String> media = new ArrayList<String>();
        for (CallStatistic statistic : statistics) {
            // Only ssrc reports with bytesSent count, which are the sending side; exactly one
            // audio and then one video stream are expected, in that order.
            if (statistic.getValues().containsKey("bytesSent") && "ssrc".equals(statistic.getType())) {
                media.add(statistic.getValues().get("mediaType"));
            }
        }
        assertEquals(Arrays.asList("audio", "video"), media);
    }

    @Test
    public void customParametersAreSentToTheServer() throws Exception {
        user(ALICE);
        CallInterface call = established(user(BOB), BOB, false);
        // A LinkedHashMap keeps the order the parameters were put in; the map must equal what the
        // server recorded for this call id.
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("x-order", "42");

        call.sendCustomParameters(parameters);
        alice.await("sendCustomParametersSuccess");
        assertEquals(parameters, stub.server.callControl().customParameters(call.getCallId()));
    }

    @Test
    public void aBlindTransferConnectsTheOtherPartyToTheNewOne() throws Exception {
        user(ALICE);
        Party bob = user(BOB);
        Party carol = user(CAROL);
        CallInterface call = established(bob, BOB, false);

        // Alice hands Bob over to Carol; Carol accepts, Alice's own call ends, and Bob and Carol
        // end up as each other's remote party.
        call.transferCall(CAROL);
        carol.accept(false);
        alice.await("transferCallSucceed");
        alice.await("callStatusChanged:ENDED");
        carol.await("callStatusChanged:IN_CALL");
        assertEquals(BOB, carol.remoteParty());
        bob.settle();
        assertEquals(CAROL, bob.remoteParty());
        assertEquals("IN_CALL", bob.state());
    }

    @Test
    public void aConsultativeTransferConnectsTheTwoHeldParties() throws Exception {
        user(ALICE);
        Party bob = user(BOB);
        Party carol = user(CAROL);
        CallInterface toBob = established(bob, BOB, false);
        // For a consultative transfer both calls are held first, and each hold waits until the far
        // side reports REMOTELY_HELD.
        toBob.holdCall();
        bob.await("callStatusChanged:REMOTELY_HELD");
        bob.settle();
        CallInterface toCarol = established(carol, CAROL, false);
        toCarol.holdCall();
        carol.await("callStatusChanged:REMOTELY_HELD");
        carol.settle();

        // After the transfer both of Alice's calls end, and Bob and Carol are connected to each
        // other.
        toBob.consultativeTransfer(toCarol);
        alice.await("transferCallSucceed");
        StubSignalling.await(() -> toBob.getCallState().getType() == CallState.Type.ENDED
                && toCarol.getCallState().getType() == CallState.Type.ENDED);
        bob.await("callStatusChanged:IN_CALL");
        StubSignalling.await(() -> carol.state().equals("IN_CALL"));
        assertEquals(CAROL, bob.remoteParty());
    }

    @Test
    public void twoCallsAreJoinedIntoAThreeWayCall() throws Exception {
        user(ALICE);
        Party bob = user(BOB);
        Party carol = user(CAROL);
        CallInterface toBob = established(bob, BOB, false);
        CallInterface toCarol = established(carol, CAROL, false);

        // create takes a function given the creation listener, so this call comes from
        // createThreeWayCall on two existing call ids instead of from an address; establishCall
        // then performs the join.
        OutgoingCallInterface threeWay = alice.create(creation -> alice.callService()
                .createThreeWayCall(toBob.getCallId(), toCarol.getCallId(), alice.listener, creation));
        threeWay.establishCall(false);
        alice.await("joinSucceeded");
        assertEquals(CallState.Type.IN_CALL, threeWay.getCallState().getType());
        // The join ends Alice's two original calls, while Bob and Carol stay IN_CALL in the joined
        // call until it ends.
        StubSignalling.await(() -> toBob.getCallState().getType() == CallState.Type.ENDED
                && toCarol.getCallState().getType() == CallState.Type.ENDED);
        bob.settle();
        carol.settle();
        assertEquals("IN_CALL", bob.state());
        assertEquals("IN_CALL", carol.state());

        threeWay.endCall();
        bob.await("callStatusChanged:ENDED");
        carol.await("callStatusChanged:ENDED");
    }

    @Test
    public void anAnonymousUserCallsThroughCallMe() throws Exception {
        user(ALICE);
        // The visitor is made with true and not through user(), so it is added to parties by hand
        // to be closed.
        Party visitor = CallUser.isolated(stub, "visitor", true);
        parties.add(visitor);

        visitor.call(ALICE, false);
        alice.await("incomingCall");
        // Alice sees the bare name the visitor was given as the caller address.
        assertEquals("visitor", alice.call.getCallerAddress());
        ((IncomingCallInterface) alice.call).acceptCall(false);
        visitor.await("callStatusChanged:IN_CALL");
        alice.await("callStatusChanged:IN_CALL");

        visitor.end();
        alice.await("callStatusChanged:ENDED");
        visitor.await("endCallSucceeded");
        // Once the call ends, the visitor's subscription disappears from the server.
        StubSignalling.await(() -> stub.server.subscriptions("visitor").isEmpty());
    }

    @Test
    public void aNewAddressRestartsIceOnTheActiveCall() throws Exception {
        user(ALICE);
        Party bob = user(BOB);
        CallInterface call = established(bob, BOB, false);
        // The ice-ufrag line of the local SDP is taken before the reconnect; a different line
        // afterwards shows ICE was restarted.
        String before = iceUfrag(call);

        // The device had another address when the channel came up; the channel is cut and
        // comes up again from this address.
        Field address = NotificationEngine.class.getDeclaredField("currentIP");
        address.setAccessible(true);
        // Reflection sets the stored address to another value, so the reconnect after the drop
        // finds the device's address changed.
        address.set(NotificationEngine.getInstance(), "192.0.2.1");
        stub.server.dropConnections(ALICE);
        StubSignalling.await(() -> !before.equals(iceUfrag(call)));
        alice.settle();
        bob.settle();
        // The restart keeps the call up on both sides.
        assertEquals(CallState.Type.IN_CALL, call.getCallState().getType());
        assertEquals("IN_CALL", bob.state());
    }

    // The rules and error paths that calls rest on.

    @Test
    public void aCallToAUserWhoIsNotRegisteredFails() throws Exception {
        user(ALICE);
        // Bob exists on the server but never registers, so the call fails with USER_NOT_FOUND and
        // then ends with ENDED_BY_ERROR.
        stub.server.addUser(BOB, CallUser.PASSWORD);

        alice.create(BOB).establishCall(false);
        alice.await("establishCallFailed:" + SignallingServer.USER_NOT_FOUND);
        alice.await("callStatusChanged:ENDED");
        assertEquals(CallState.ENDED_BY_ERROR, alice.call.getCallState().getStatusCode());
    }

    @Test
    public void callOperationsWaitForAnEstablishedCallAndAMuteIsNotRepeated() throws Exception {
        user(ALICE);
        Party bob = user(BOB);
        alice.call(BOB, false);
        CallInterface call = alice.call;

        // While the call is still DIALING, hold, mute and transfer each fail with 4005 and leave
        // the state unchanged.
        call.holdCall();
        alice.await("holdCallFailed:4005");
        call.mute();
        alice.await("muteCallFailed:4005");
        call.transferCall(CAROL);
        alice.await("transferCallFailed:4005");
        assertEquals(CallState.Type.DIALING, call.getCallState().getType());

        bob.accept(false);
        StubSignalling.await(() -> call.getCallState().getType() == CallState.Type.IN_CALL);
        call.mute();
        alice.await("muteCallSucceed");
        // The events are cleared because the earlier muteCallFailed:4005 from the dialing phase
        // would otherwise satisfy the await below at once.
        alice.events.clear();
        call.mute();
        alice.await("muteCallFailed:4005");
    }

    @Test
    public void aTransferTheServerRefusesLeavesTheCallAsItWas() throws Exception {
        user(ALICE);
        Party bob = user(BOB);
        CallInterface call = established(bob, BOB, false);

        // The server refuses the transfer, yet the call stays IN_CALL and can still be held.
        call.transferCall("nobody@example.com");
        alice.await("transferCallFailed:" + SignallingServer.USER_NOT_FOUND);
        assertEquals(CallState.Type.IN_CALL, call.getCallState().getType());
        call.holdCall();
        alice.await("holdCallSucceed");
    }

    @Test
    public void aJoinNeedsTwoCallsInProgress() throws Exception {
        user(ALICE);
        CallInterface toBob = established(user(BOB), BOB, false);

        // A null first call id is refused through callCreationFailed, before any call object
        // exists.
        alice.callService().createThreeWayCall(null, toBob.getCallId(), alice.listener, new OutgoingCallCreateInterface() {
            @Override
            public void callCreated(OutgoingCallInterface call) {
            }

            @Override
            public void callCreationFailed(MobileError error) {
                alice.events.add("callCreationFailed:" + error.getErrorCode());
            }
        });
        alice.await("callCreationFailed:4005");

        // Creation succeeds, but with the second id not a call in progress, establishCall fails
        // with joinFailed 4005; the three-way call ends and the call to Bob is untouched.
        OutgoingCallInterface threeWay = alice.create(creation -> alice.callService()
                .createThreeWayCall(toBob.getCallId(), "C0", alice.listener, creation));
        threeWay.establishCall(false);
        alice.await("joinFailed:4005");
        assertEquals(CallState.Type.ENDED, threeWay.getCallState().getType());
        assertEquals(CallState.Type.IN_CALL, toBob.getCallState().getType());
    }

    @Test
    public void videoCannotBeAcceptedOnACallOfferedWithoutIt() throws Exception {
        user(ALICE);
        Party bob = user(BOB);
        // establishAudioCall offers no video; waiting for a call id makes sure the offer exists
        // before Bob answers it with video, which is refused with 4005 and ends his side.
        alice.create(BOB).establishAudioCall();
        StubSignalling.await(() -> alice.call.getCallId() != null);

        bob.accept(true);
        bob.await("acceptCallFailed:4005");
        assertEquals("ENDED", bob.state());
    }

    @Test
    public void withTrickleIceTheAnswerIsReadyWhileRingingOnceTheMicrophoneIsAllowed() throws Exception {
        user(ALICE);
        Party bob = user(BOB);
        // The ICE option is a shared setting, so the finally block puts vanilla back for later
        // tests.
        Configuration.getInstance().setIceOption(ICEOptions.ICE_TRICKLE);
        try {
            bob.call(ALICE, false);
            alice.await("callStatusChanged:RINGING");
            alice.settle();
            // Without the RECORD_AUDIO permission no local SDP exists yet while the call rings.
            assertNull(((Call) alice.call).getWebRTCCall().getLocalSDP());
            bob.end();
            alice.await("callStatusChanged:ENDED");

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            // Cleared so RINGING from the first call cannot satisfy the await for the second.
            alice.events.clear();
            bob.call(ALICE, false);
            alice.await("callStatusChanged:RINGING");
            alice.settle();
            // With the permission granted, the answer's local SDP is ready while the call is still
            // ringing.
            assertNotNull(((Call) alice.call).getWebRTCCall().getLocalSDP());
            ((IncomingCallInterface) alice.call).acceptCall(false);
            alice.await("callStatusChanged:IN_CALL");
            bob.await("callStatusChanged:IN_CALL");
        } finally {
            Configuration.getInstance().setIceOption(ICEOptions.ICE_VANILLA);
        }
    }

    private static String iceUfrag(CallInterface call) {
        String sdp = ((Call) call).getWebRTCCall().getLocalSDP();
        // Returns the text from a=ice-ufrag: to the end of its line, prefix included; an SDP with
        // a=ice-ufrag:abcd followed by CRLF gives a=ice-ufrag:abcd.
        return sdp.substring(sdp.indexOf("a=ice-ufrag:"), sdp.indexOf("\r\n", sdp.indexOf("a=ice-ufrag:")));
    }
}
