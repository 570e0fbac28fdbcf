/*
 * Starts a call placed by the local user from an originator to a terminator address. Both
 * establish variants hop onto the dispatcher thread, allow the start only while the call is still
 * in INITIAL state, and then queue a CallStartOperation whose start type encodes the video and
 * audio-only choices. When the state check fails, the listener gets establishCallFailed and the
 * call is disposed as ended.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.impl.services.call.operations.CallStartOperation;
import com.ixroto.mobile.impl.services.call.operations.CallStartOperationBase;

import java.util.Map;

public class OutgoingCall extends Call implements OutgoingCallInterface {

    private static final String TAG = "OutgoingCall";

    private String originatorAddress;
    private String terminatorAddress;

    protected OutgoingCall(String callId, String originatorAddress, String terminatorAddress,
            CallApplicationListener callApplicationInterface) {
        // The caller supplies the call id, which goes to the Call superclass.
        super(callId);
        this.originatorAddress = originatorAddress;
        this.terminatorAddress = terminatorAddress;
        this.callApplicationInterface = callApplicationInterface;
        webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall(this);
    }

    @Override
    public void establishCall(boolean sendVideo) {
        establishCall(sendVideo, null);
    }

    @Override
    public void establishCall(final boolean sendVideo, final Map<String, String> headers) {
        // These media preferences are set on the caller's thread before the state check, so they
        // change even when establishing is then refused; establishAudioCall does not touch them.
        preferedMediaAttributes.setLocalAudio(true);
        preferedMediaAttributes.setLocalVideo(sendVideo);
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                CallState.Type callState = getCallState().getType();
                // Only a call in INITIAL state can be started; any other state fails with error
                // 4005 and disposes the call.
                if (callState == CallState.Type.INITIAL) {
                    createOutgoingCall(sendVideo, false, headers);
                } else {
                    MobileError mobileError = new MobileError(4005,
                            "establish call is not allowed when the current call state is " + callState);
                    establishCallFailed(mobileError);
                }
            }
        });
    }

    @Override
    public void establishAudioCall() {
        establishAudioCall(null);
    }

    @Override
    public void establishAudioCall(final Map<String, String> headers) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                CallState.Type callState = getCallState().getType();
                if (callState == CallState.Type.INITIAL) {
                    // Passing true for isAudioOnly makes the start type CST_AUDIO_ONLY whatever
                    // the video flag says.
                    createOutgoingCall(false, true, headers);
                } else {
                    MobileError mobileError = new MobileError(4005,
                            "establish call is not allowed when the current call state is " + callState);
                    establishCallFailed(mobileError);
                }
            }
        });
    }

    protected void createOutgoingCall(boolean withVideo, boolean isAudioOnly, Map<String, String> headers) {
        String log = "Establishing call between {" + originatorAddress + ":" + terminatorAddress + "}";
        LogManager.log(Constants.LogLevel.INFO, TAG, log);

        additionalInfo("callMetric", "callCreate", System.currentTimeMillis());
        // Audio-only wins over video: (withVideo=true, isAudioOnly=false) gives CST_VIDEO, (false,
        // false) gives CST_AUDIO, and isAudioOnly=true gives CST_AUDIO_ONLY.
        CallStartOperation callStartOperation = new CallStartOperation(this,
                isAudioOnly ? CallStartOperationBase.CallStartTypes.CST_AUDIO_ONLY
                : withVideo ? CallStartOperationBase.CallStartTypes.CST_VIDEO
                : CallStartOperationBase.CallStartTypes.CST_AUDIO, headers);
        operationExecutor.addOperationToQueue(callStartOperation);
    }

    /**
     * Reports the failure to the listener through the dispatcher and then ends the call locally
     * with code 9906 and the error message as the state reason.
     */
    private void establishCallFailed(final MobileError error) {
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.establishCallFailed(OutgoingCall.this, error);
            }
        }, this);
        CallState callState = new CallState(CallState.Type.ENDED, error.getErrorMessage(), 9906);
        dispose(callState);
    }

    public String getOriginatorAddress() {
        return originatorAddress;
    }

    public String getTerminatorAddress() {
        return terminatorAddress;
    }
}
