/*
 * Models a call this client places to another party, built either from originator/terminator
 * addresses or from originator/terminator tokens. A constructor may also create the WebRTC call.
 * establishCall and establishAudioCall hand the state check to the dispatcher thread; if the call
 * is still INITIAL, createOutgoingCall queues a CallStartOperation on the shared operation
 * executor. If the call is not INITIAL, establishCallFailed notifies the listener and disposes the
 * call as ENDED.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.webrtc.WebRTCCallManager;
import com.ixroto.mobile.impl.services.call.operations.CallStartOperation;
import com.ixroto.mobile.impl.services.call.operations.CallStartOperationBase;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.Map;

/**
 * Outgoing Call is used to establish a call between two clients.
 */
public class OutgoingCall extends Call implements OutgoingCallInterface {
    private static final String TAG = "OutgoingCall";

    /**
     * Only one pair is filled per instance: the address constructor sets the addresses, the token
     * constructor sets the tokens, and the other pair stays null.
     */
    private String originatorAddress;
    private String terminatorAddress;

    private String originatorToken;
    private String terminatorToken;

    protected OutgoingCall(String callId, String originatorAddress, String terminatorAddress,
                           CallApplicationListener callApplicationListener) {
        super(callId);
        this.originatorAddress = originatorAddress;
        this.terminatorAddress = terminatorAddress;
        callApplicationInterface = callApplicationListener;
        // The WebRTC call is created here unless the login is anonymous and TURN credentials are
        // requested; in that case webRTCCall is not assigned, and createWebRTCCall is the public
        // method that assigns it.
        if (false == isAnonymousCall() || false == Config.requestTurnCredential()) {
            createWebRTCCall();
        }
    }

    protected OutgoingCall(String originatorToken, String terminatorToken,
                           CallApplicationListener callApplicationListener) {
        // Token-based calls start with a null call id.
        super(null);
        this.originatorToken = originatorToken;
        this.terminatorToken = terminatorToken;
        callApplicationInterface = callApplicationListener;
        if (false == isAnonymousCall() || false == Config.requestTurnCredential()) {
            createWebRTCCall();
        }
    }

    private boolean isAnonymousCall() {
        return Config.loginType == Constants.LoginType.TOKEN_BASED_ANONYMOUS
                || Config.loginType == Constants.LoginType.REGULAR_ANONYMOUS;
    }

    public void createWebRTCCall () {
        webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall(this);
    }

    @Override
    public void establishCall(final boolean withVideo) {
        this.establishCall(withVideo, null);
    }

    @Override
    public void establishCall(final boolean withVideo, final Map<String, String> customParameters) {
        // These preferences are set on the caller's thread before dispatch, and only this path
        // sets them; establishAudioCall leaves them as they were.
        preferedMediaAttributes.setLocalAudio(true);
        preferedMediaAttributes.setLocalVideo(withVideo);

        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // The state check runs inside the dispatched task, so it sees the state at the
                // moment the task runs. Any state other than INITIAL ends the call with error
                // 4005.
                if (getCallState().getType() != CallState.Type.INITIAL) {
                    MobileError error = new MobileError(4005,
                            "establish call is not allowed when the current call state is " +
                                    getCallState().getType());
                    establishCallFailed(error);
                    return;
                }

                createOutgoingCall(withVideo, false, customParameters);
            }
        });
    }

    @Override
    public void establishAudioCall() {
        this.establishAudioCall(null);
    }

    @Override
    public void establishAudioCall(final Map<String, String> customParameters) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                if (getCallState().getType() != CallState.Type.INITIAL) {
                    MobileError error = new MobileError(4005,
                            "establish call is not allowed when the current call state is " +
                                    getCallState().getType());
                    establishCallFailed(error);
                    return;
                }

                createOutgoingCall(false, true, customParameters);
            }
        });
    }

    protected void createOutgoingCall(boolean withVideo, boolean singleMLine,
                                      Map<String, String> customParameters) {
        // For token-built calls both addresses are null, so this logs "{null:null}".
        LogManager.log(Constants.LogLevel.INFO, TAG,
                "Establishing call between {" + originatorAddress + ":" +
                        terminatorAddress + "}");
        additionalInfo("callMetric", "callCreate", System.currentTimeMillis());

        // singleMLine takes precedence over withVideo: (withVideo=false, singleMLine=true) gives
        // CST_AUDIO_ONLY, (true, false) gives CST_VIDEO, and (false, false) gives CST_AUDIO.
        CallStartOperation callStartOperation =
                new CallStartOperation(this, singleMLine ?
                        CallStartOperationBase.CallStartTypes.CST_AUDIO_ONLY : withVideo ?
                        CallStartOperationBase.CallStartTypes.CST_VIDEO
                        : CallStartOperationBase.CallStartTypes.CST_AUDIO, customParameters);

        // The start is only queued here; the operation executor runs it, so this method returns
        // before any signalling happens.
        operationExecutor.addOperationToQueue(callStartOperation);
    }

    protected void establishCallFailed(final MobileError error) {
        // The listener callback is dispatched first, then the call is disposed as ENDED with
        // reason code 9906 and the error's message as its text.
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.establishCallFailed(OutgoingCall.this, error);
            }
        }, this);

        CallState callState = new CallState(CallState.Type.ENDED, error.getErrorMessage(),
                9906);

        dispose(callState);
    }

    public String getOriginatorAddress() {
        return originatorAddress;
    }

    public String getTerminatorAddress() {
        return terminatorAddress;
    }

    public String getOriginatorToken() {
        return originatorToken;
    }

    public String getTerminatorToken() {
        return terminatorToken;
    }
}
