/*
 * Keeps the ids of the two calls to be merged and starts the merge as a join operation. The
 * establish methods map the video or audio-only choice to a start type and queue a
 * JoinCallOperation, carrying that type and the headers, on the dispatcher thread. Transfer
 * requests are not carried out on such a call and only produce an error log.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.impl.services.call.operations.CallStartOperationBase;
import com.ixroto.mobile.impl.services.call.operations.JoinCallOperation;

import java.util.Map;

/**
 * ThreeWayCall represents a call that combines two existing calls of the user.
 */
public class ThreeWayCall extends Call implements OutgoingCallInterface {

    private static final String TAG = "ThreeWayCall";
    /**
     * Ids of the calls being merged; both are logged when the join starts and stay on this object,
     * which is handed to JoinCallOperation.
     */
    private String firstCallId;
    private String secondCallId;
    private String referUrl;
    private String fromAddress;


    /**
     * The no-argument Call constructor runs implicitly, so no call id is given here, unlike
     * OutgoingCall which passes one to Call.
     */
    public ThreeWayCall(String firstCallId, String secondCallId, CallApplicationListener callApplicationInterface) {
        this.setFirstCallId(firstCallId);
        this.setSecondCallId(secondCallId);
        this.callApplicationInterface = callApplicationInterface;
        webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall(this);
    }

    public String getFirstCallId() {
        return firstCallId;
    }

    public void setFirstCallId(String firstCallId) {
        this.firstCallId = firstCallId;
    }

    public String getSecondCallId() {
        return secondCallId;
    }

    public void setSecondCallId(String secondCallId) {
        this.secondCallId = secondCallId;
    }

    public String getReferUrl() {
        return referUrl;
    }

    public void setReferUrl(String referUrl) {
        this.referUrl = referUrl;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    @Override
    public void establishCall(boolean sendVideo) {
        establishCall(sendVideo, null);
    }

    @Override
    public void establishAudioCall() {
        establishAudioCall(null);
    }

    @Override
    public void establishCall(final boolean sendVideo, final Map<String, String> headers) {
        // sendVideo=true gives CST_VIDEO and false gives CST_AUDIO; establishAudioCall instead
        // uses CST_AUDIO_ONLY.
        CallStartOperationBase.CallStartTypes callStartType = sendVideo
                ? CallStartOperationBase.CallStartTypes.CST_VIDEO : CallStartOperationBase.CallStartTypes.CST_AUDIO;
        startJoinCallOperation(callStartType, headers);
    }

    @Override
    public void establishAudioCall(final Map<String, String> headers) {
        startJoinCallOperation(CallStartOperationBase.CallStartTypes.CST_AUDIO_ONLY, headers);
    }

    @Override
    public void transferCall(String transferAddress) {
        // Only logs; the listener receives no callback for either transfer variant on a joined
        // call.
        LogManager.log(Constants.LogLevel.ERROR, TAG, "Transfer is not supported on ThreeWay call");
    }

    @Override
    public void consultativeTransfer(CallInterface otherCall) {
        LogManager.log(Constants.LogLevel.ERROR, TAG, "Consultative Transfer is not supported on ThreeWay call");
    }

    private void startJoinCallOperation(final CallStartOperationBase.CallStartTypes callType,
            final Map<String, String> headers) {
        // Both establish paths end here: logging and queueing run on the dispatcher thread, with
        // no call-state check and no change to preferred media attributes beforehand.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                String logText = "Join has been triggered, following calls will be combined. " + "First call : "
                        + getFirstCallId() + " Second call : " + getSecondCallId();
                LogManager.log(Constants.LogLevel.TRACE, TAG, logText);
                JoinCallOperation joinCallOperation = new JoinCallOperation(ThreeWayCall.this, callType, headers);
                operationExecutor.addOperationToQueue(joinCallOperation);
            }
        });

    }
}
