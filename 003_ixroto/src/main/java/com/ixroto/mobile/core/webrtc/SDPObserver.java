/*
 * Drives SDP offer/answer exchange for a WebRTCCall. Callers start an offer, an answer or a local
 * or remote set, and the WebRTC library reports back through the SdpObserver callbacks. Each
 * callback is re-dispatched through WebRTCThreadDispatcher before the stored completion handler
 * receives the resulting SDP text. Created SDP is rewritten before being set locally, and remote
 * SDP is adjusted before being set. The fields webRTCCall, completionInterface and sdpString are
 * overwritten by every request, so a new request on the same instance replaces the handler of one
 * still in flight.
 */
package com.ixroto.mobile.core.webrtc;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEOptions;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.webrtc.sdp.SDPAdaptor;
import com.ixroto.mobile.core.webrtc.sdp.SDPLevel;
import com.ixroto.mobile.core.webrtc.sdp.SDPParser;
import com.ixroto.mobile.core.webrtc.utils.Utils;
import com.ixroto.mobile.core.webrtc.utils.WebRTCThreadDispatcher;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.List;

import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

class SDPObserver implements SdpObserver {

    private WebRTCThreadDispatcher threadDispatcher;
    private SDPObserverInterface completionInterface;
    /**
     * When true, which is the default, onCreateSuccess always sets the created description as
     * local. When false, it sets it only if its m-line count differs from the call's current local
     * SDP; otherwise it hands the text to the handler unapplied.
     */
    private boolean setLocalOfferAutomatically = true;
    private WebRTCCall webRTCCall;
    /**
     * setLocalSDP turns this on only under vanilla ICE, and setRemoteSDP clears it. onSetSuccess
     * reads it to decide whether to wait for ICE gathering before reporting.
     */
    private boolean shouldWaitIceCollection;
    /**
     * Latest SDP text produced or applied. Handlers get it on failure as well, so a failed step
     * reports whatever the previous step left here.
     */
    String sdpString;
    /**
     * Counts completions seen by createAnswer's chained handler: 0 is the remote offer being set,
     * 1 is the answer reaching its handler. This class never resets it.
     */
    protected int step = 0;
    String TAG = "WebRTC.SDPObserver :: ";

    /**
     * All four SdpObserver callbacks hop through this dispatcher before touching the shared
     * fields.
     */
    protected SDPObserver() {
        threadDispatcher = WebRTCThreadDispatcher.getInstance();
    }

    /**
     * Mode and handler must be stored before createOffer, because onCreateSuccess reads them when
     * the library calls back.
     */
    protected void createOfferToWebRTCCall(WebRTCCall call, boolean setAuto, SDPObserverInterface handler) {
        setLocalOfferAutomatically = setAuto;
        webRTCCall = call;
        completionInterface = handler;
        call.createOffer(this);
    }

    /**
     * Crypto, profile-level-id and inactive-media SSRC adjustments run in that order on the remote
     * text. The adjusted text, not the caller's, is what gets set and kept in sdpString.
     */
    public void setRemoteSDP(WebRTCCall call, SessionDescription sdp, SDPObserverInterface handler) {
        LogManager.log(Constants.LogLevel.INFO,TAG,"Setting remote SDP");

        completionInterface = handler;
        webRTCCall = call;
        // Cleared so that onSetSuccess reports straight away after a remote set instead of waiting
        // for ICE gathering.
        shouldWaitIceCollection = false;

        SDPAdaptor sdpAdaptor = new SDPAdaptor();
        String sdpStr = sdpAdaptor.checkCyrptoForVideoLevel(sdp.description);

        sdpStr = Utils.modifyProfileLevelIdIfNeeded(sdpStr);
        sdpStr = Utils.removeSSRCOfInactiveMedia(sdpStr);
        SessionDescription newSDP = new SessionDescription(sdp.type, sdpStr);
        sdpString = sdpStr;

        LogManager.log(Constants.LogLevel.TRACE,TAG,"Setting remote SDP: "+sdpStr);
        webRTCCall.setRemoteDescription(this, newSDP);
    }

    public void setLocalSDP(WebRTCCall call, SessionDescription sdp, SDPObserverInterface handler) {

        completionInterface = handler;
        webRTCCall = call;
        // With vanilla ICE, onSetSuccess defers the handler until gathering completes, then
        // reports the local description re-read from the call.
        shouldWaitIceCollection = (Config.iceOption == ICEOptions.ICE_VANILLA);

        // Only logs a warning; the SDP text passes through unchanged.
        if(Utils.checkDefaultProfileLevelIdOfWebRTCIsUpdated(sdp.description)){
            LogManager.log(Constants.LogLevel.WARNING, TAG, "Default profile-level-id for H.264 updated, we may need to update PROFILE_LEVEL_ID_DEFAULT_FOR_WEBRTC value.");
        }

        LogManager.log(Constants.LogLevel.INFO,TAG,"Setting local SDP: "+ sdp.description);

        SessionDescription newSDP = new SessionDescription(sdp.type, sdp.description);
        sdpString = newSDP.description;
        call.setLocalDescription(this, newSDP);
    }

    /**
     * Called from createAnswer's handler with that handler itself, so the answer's callbacks come
     * back into the same step counter.
     */
    private void createAnswerToWebRTCCall(WebRTCCall call, SDPObserverInterface handler) {
        LogManager.log(Constants.LogLevel.INFO,TAG,"Creating answer for WebRTC call");
        completionInterface = handler;
        webRTCCall = call;
        webRTCCall.createAnswer(this);
    }

    /**
     * Chains two asynchronous steps through one handler: set the remote offer, then create an
     * answer. onCreateSuccess either sets the answer locally or hands it over directly, and that
     * second completion forwards sdpString to the caller and logs both SDPs. A failed remote set
     * is reported to the caller at once with no answer attempted.
     */
    public void createAnswer(final WebRTCCall call, SessionDescription offerSDP, final SDPObserverInterface handler) {
        webRTCCall = call;

        setRemoteSDP(call,offerSDP,new SDPObserverInterface() {
            @Override
            public void onCompletion(SDPObserver observer, boolean success, String generatedLocalSDP) {
                // step tells which stage completed, since both stages share this handler.
                if(step == 0) {
                    if (success) {
                        LogManager.log(Constants.LogLevel.TRACE, TAG, "Remote SDP is set");
                        createAnswerToWebRTCCall(call, this);
                    } else {
                        LogManager.log(Constants.LogLevel.ERROR, TAG, "Error occurred while setting remote offer");
                        handler.onCompletion(observer,success,sdpString);
                    }
                }
                else if(step == 1) {
                    handler.onCompletion(observer,success,sdpString);
                    logSDPs();
                }
                step++;
            }
        });
    }


    /**
     * True only for old-style hold, where no media level keeps both a nonzero port and a
     * connection address other than 0.0.0.0.
     */
    protected boolean isRemotelyHeldByRFC2543() {
        return getRemoteHoldType() == RemotelyHoldType.REMOTELY_HOLD_OLD;
    }

    private enum RemotelyHoldType {
        REMOTELY_HOLD_OLD,
        REMOTELY_HOLD_NOT,
        REMOTELY_HOLD_NEW,
    }

    /**
     * No remote SDP yields REMOTELY_HOLD_NOT, while an SDP with no media levels yields
     * REMOTELY_HOLD_OLD. A non-numeric port throws NumberFormatException out of this method.
     */
    private RemotelyHoldType getRemoteHoldType() {

        String remoteSessionDesc = webRTCCall.getRemoteSDP();
        if (remoteSessionDesc == null) {
            return RemotelyHoldType.REMOTELY_HOLD_NOT;
        }

        List<SDPLevel> mediaLines = SDPParser.getAllMediaLevels(remoteSessionDesc);
        // Any level with a live port, a non-zero address and a direction other than inactive or
        // sendonly means the call is not held. Example: an audio level with port 5000 and sendrecv
        // returns here.
        for(SDPLevel sdpLevel: mediaLines) {
            if (!sdpLevel.port.equals("") &&
                    Integer.parseInt(sdpLevel.port) != 0 &&
                    !sdpLevel.direction.equals("inactive") &&
                    !sdpLevel.direction.equals("sendonly") &&
                    !sdpLevel.ip.equals("0.0.0.0")) {
                return RemotelyHoldType.REMOTELY_HOLD_NOT;
            }
        }

        for(SDPLevel sdpLevel: mediaLines) {
            if (!sdpLevel.port.equals("") &&
                    Integer.parseInt(sdpLevel.port) != 0 &&
                    !sdpLevel.ip.equals("0.0.0.0")) {
                return RemotelyHoldType.REMOTELY_HOLD_NEW;
            }
        }

        return RemotelyHoldType.REMOTELY_HOLD_OLD;
    }

    @Override
    public void onCreateSuccess(final SessionDescription origSdp) {

        threadDispatcher.dispatchTask(new Runnable() {
            SessionDescription newSDP = origSdp;
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.INFO, TAG, "SDP Created Successfully original: " + origSdp.description);

                // Rewrites apply in this fixed order, each feeding the next: crypto keys, crypto
                // line numbering, zero IPs, audio codec parameters and the setup line.
                sdpString = Utils.checkCryptoKeys(newSDP.description);
                sdpString = Utils.replaceCryptoZeroLinesWithCryptoOne(sdpString);
                sdpString = Utils.changeZeroIPValues(sdpString);
                sdpString = Utils.modifyAudioCodecParameters(sdpString);
                sdpString = Utils.modifySetupLineIfNeeded(sdpString);

                // Codec preference and replacement apply only to offers, using the call's current
                // local SDP as reference.
                if(newSDP.type == SessionDescription.Type.OFFER) {
                    sdpString = new SDPAdaptor().setPreferredCodecs(sdpString, webRTCCall.getLocalSDP());
                    sdpString = Utils.modifyCodecToReplace(sdpString, Configuration.getInstance().getReplaceCodecSet());
                }

                // For answers under DTLS, a fixed role other than ACTPASS is forced into the setup
                // line. Otherwise the role is inferred from this munged local SDP and stored on
                // the call for later use.
                if (Config.DTLS && !SessionDescription.Type.OFFER.equals(newSDP.type)) {
                    if (webRTCCall.getDtlsRole() != null && !DTLSRole.ACTPASS.equals(webRTCCall.getDtlsRole())) {
                        sdpString = Utils.modifySetupLineWithRole(sdpString, webRTCCall.getDtlsRole());
                    } else {
                        webRTCCall.setDtlsRole(Utils.inferRoleFromSDP(sdpString, true));
                        LogManager.log(Constants.LogLevel.TRACE, TAG, "DTLS role is inferred from Local SDP. Role : " + webRTCCall.getDtlsRole());
                    }
                }

                // Plain text replacement over the whole SDP: every recvonly becomes inactive and
                // every sendrecv becomes sendonly.
                if(webRTCCall.onHoldWA) {
                    sdpString = sdpString.replaceAll("recvonly", "inactive").replaceAll("sendrecv", "sendonly");
                }


                newSDP = new SessionDescription(newSDP.type,sdpString);
                // Example: the current local SDP has 1 m-line and the new one has 2, so it is set
                // even when setLocalOfferAutomatically is false.
                boolean forceToSet = SDPParser.getNumberOfMLines(webRTCCall.getLocalSDP()) != SDPParser.getNumberOfMLines(sdpString);
                if(forceToSet || setLocalOfferAutomatically) {
                    setLocalSDP(webRTCCall,newSDP,completionInterface);
                }
                else {
                    completionInterface.onCompletion(SDPObserver.this, true, sdpString);
                }
                LogManager.log(Constants.LogLevel.INFO, TAG, "SDP Created Successfully Modified" + sdpString);
            }
        });
    }

    /**
     * Runs after both local and remote sets, since the same observer is passed to each.
     */
    @Override
    public void onSetSuccess() {

        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // Waits only when gathering is still running, a local description exists and a
                // vanilla-ICE local set enabled the wait.
                if (webRTCCall.observer.getICeGatheringState() != PeerConnection.IceGatheringState.COMPLETE && webRTCCall.getLocalDescription() != null && shouldWaitIceCollection) {
                    ICEGatheringCompletionInterface handler = new ICEGatheringCompletionInterface() {
                        @Override
                        public void onFinished() {
                            // Re-reads the local description after gathering, so the handler gets
                            // its final text rather than the one captured before.
                            if(webRTCCall.getLocalDescription() != null) {
                                sdpString = webRTCCall.getLocalDescription().description;
                                completionInterface.onCompletion(SDPObserver.this, true, sdpString);
                            }
                            else {
                                completionInterface.onCompletion(SDPObserver.this, false, sdpString);
                            }
                        }
                    };
                    webRTCCall.observer.waitUntilICEGatheringComplete(handler);
                } else {
                    // Whenever the call already has a local description, the handler receives that
                    // text, including after a remote set.
                    if(webRTCCall.getLocalDescription()!=null){
                        sdpString = webRTCCall.getLocalDescription().description;
                    }
                    sdpString = Utils.changeZeroIPValues(sdpString);
                    completionInterface.onCompletion(SDPObserver.this, true, sdpString);
                }

                // In the waiting branch this runs before the deferred report, since the wait only
                // queues the handler.
                webRTCCall.getMediaState();

            }
        });

    }



    @Override
    public void onCreateFailure(final String error) {

        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                String errorMsg = "SDP Creation Failure: " + error;
                LogManager.log(Constants.LogLevel.ERROR, TAG, errorMsg);
                // Reports failure with the last sdpString, which may come from an earlier step.
                completionInterface.onCompletion(SDPObserver.this, false, sdpString);
            }
        });

    }

    @Override
    public void onSetFailure(final String error) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override

            public void run() {
                String errorMsg = "SDP Set Failure: " + error;
                LogManager.log(Constants.LogLevel.ERROR, TAG, errorMsg + " SDP : \n" + sdpString);
                // The failed text is logged along with the error before the handler is told of
                // failure.
                completionInterface.onCompletion(SDPObserver.this, false, sdpString);
            }
        });

    }


    /**
     * generatedLocalSDP carries sdpString as it stood at completion, on success and on failure
     * alike.
     */
    interface SDPObserverInterface {
        void onCompletion(SDPObserver observer, boolean success, String generatedLocalSDP);
    }

    protected void logSDPs() {
        // A missing SDP is logged as empty text.
        LogManager.log(Constants.LogLevel.TRACE, TAG, "SDPs are negotiated, Local SDP : \n" + (webRTCCall.getLocalSDP() != null ? webRTCCall.getLocalSDP() : ""));
        String remoteSessionDesc = webRTCCall.getRemoteSDP();
        LogManager.log(Constants.LogLevel.TRACE, TAG, "\n--------------\nRemote SDP : \n" + (remoteSessionDesc != null ? remoteSessionDesc : ""));
    }

}
