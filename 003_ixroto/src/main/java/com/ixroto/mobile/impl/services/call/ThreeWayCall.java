package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.webrtc.WebRTCCallManager;
import com.ixroto.mobile.impl.services.call.operations.CallStartOperationBase;
import com.ixroto.mobile.impl.services.call.operations.JoinCallOperation;

import java.util.Map;

/**
 * Apply join between two calls.
 * */
public class ThreeWayCall extends Call implements OutgoingCallInterface {
    private String firstCallId;
    private String secondCallId;

    private String referUrl;
    private String fromAddress;

    @SuppressWarnings("unused")
    private static final String TAG = "ThreeWayCall";

    /**
     * Constructor for creating three way call.
     *
     * @param callId1       Id of the first call.
     * @param callId2       Id of the second call.
     * @param callApplicationInterface   CallApplicationInterface implementation.
     */
    public ThreeWayCall(String callId1, String callId2,
                        CallApplicationListener callApplicationInterface) {
        // There is no explicit super call, so Call's no-argument constructor runs and no call id
        // is set here.
        setFirstCallId(callId1);
        setSecondCallId(callId2);
        this.callApplicationInterface = callApplicationInterface;

        // The WebRTC call is always created, whatever the login type or TURN setting.
        webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall(this);
    }

    /**
     * Get Id of the first call, on which join feature is applied.
     *
     * @return  Id of the first call is returned.
     */
    public String getFirstCallId() {
        return firstCallId;
    }

    /**
     * Set Id of the first call.
     *
     * @param callId    string of the Id.
     */
    public void setFirstCallId(String callId) {
        this.firstCallId = callId;
    }

    /**
     * Get Id of the second call, on which join feature is applied.
     *
     * @return  Id of the second call is returned.
     */
    public String getSecondCallId() {
        return secondCallId;
    }

    /**
     * Set Id of the second call.
     *
     * @param callId    string of the Id.
     */
    public void setSecondCallId(String callId) {
        this.secondCallId = callId;
    }

    /**
     * Returns referral Url of the joined call.
     *
     * @return  String of the referral Url.
     */
    public String getReferUrl() {
        return referUrl;
    }

    /**
     * Sets the referral Url for the joined call.
     *
     * @param referUrl  String of the referral Url.
     */
    public void setReferUrl(String referUrl) {
        this.referUrl = referUrl;
    }

    /**
     * Returns From address for the joined call.
     *
     * @return string of the from address.
     */
    public String getFromAddress() {
        return fromAddress;
    }

    /**
     * Sets the From address for the joined call.
     *
     * @param fromAddress    string of the from address.
     */
    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    //region OutgoingCallInterface

    /* Implementation of Call Interface */

    @Override
    public void establishCall(boolean withVideo) {
        //Overloaded method will be called
        establishCall(withVideo, null);
    }

    @Override
    public void establishAudioCall() {
        //Overloaded method will be called
        establishAudioCall(null);
    }

    @Override
    public void establishCall(boolean withVideo, Map<String, String> customParameters) {
        // withVideo chooses between CST_VIDEO and CST_AUDIO. Only establishAudioCall uses
        // CST_AUDIO_ONLY.
        this.startJoinCallOperation(withVideo? CallStartOperationBase.CallStartTypes.CST_VIDEO :
                CallStartOperationBase.CallStartTypes.CST_AUDIO, customParameters);
    }

    @Override
    public void establishAudioCall(Map<String, String> customParameters) {
        this.startJoinCallOperation(CallStartOperationBase.CallStartTypes.CST_AUDIO_ONLY,
                customParameters);
    }

    /**
     * Transfer only logs. No callback fires and the call state does not change.
     */
    @Override
    public void transferCall(String newTarget) {
        LogManager.log(Constants.LogLevel.ERROR, TAG, "Transfer is not supported on ThreeWay call");
    }

    /**
     * Like transferCall, this only logs. The passed call is not touched.
     */
    @Override
    public void consultativeTransfer(CallInterface callInterface) {
        LogManager.log(Constants.LogLevel.ERROR, TAG,
                "Consultative Transfer is not supported on ThreeWay call");
    }

    //endregion

    private void startJoinCallOperation(final CallStartOperationBase.CallStartTypes callType,
                                        final Map<String, String> customParameters) {
        // The call state is not checked before the join is queued, so each establish call adds
        // another JoinCallOperation. The call ids are read when the task runs, so setter changes
        // made before then show up in the log.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG,
                        "Join has been triggered, following calls will be combined. " +
                                "First call : " + firstCallId + " Second call : " + secondCallId);
                JoinCallOperation joinCallOperation =
                        new JoinCallOperation(ThreeWayCall.this, callType, customParameters);

                operationExecutor.addOperationToQueue(joinCallOperation);
            }
        });
    }
}
