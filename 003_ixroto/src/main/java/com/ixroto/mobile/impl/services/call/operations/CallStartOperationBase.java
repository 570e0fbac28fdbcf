/*
 * Shared base for starting a call of a given Call subtype. The constructor allows only the INITIAL
 * state and records preferred local media: audio always on, video only for CST_VIDEO. Two factory
 * methods build the callbacks subclasses use. The WebRTC handler stores the created offer in
 * localOfferSDP, and the REST handler reads the server's sessionData as the call ID and finishes
 * only if the call accepts it.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.core.webrtc.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Base operation for call start operations
 *
 */
public abstract class CallStartOperationBase<T extends Call> extends Operation<T> {

    /**
     * Local Offer SDP which is created first and passed to the server
     */
    protected String localOfferSDP;
    /**
     * Media type of the call to start
     */
    protected CallStartTypes callType;

    /**
     * CST_AUDIO and CST_AUDIO_ONLY differ only in the audio-only flag CallStartOperation passes to
     * WebRTC initialization.
     */
    public enum CallStartTypes {
        /** No video*/
        CST_AUDIO_ONLY,
        /** audio and send receive*/
        CST_AUDIO,
        /** audio and video send receive*/
        CST_VIDEO
    }

    protected CallStartOperationBase(T call, CallStartTypes callType) {
        super(call);

        this.callType = callType;
        allowedCallStates.add(CallState.Type.INITIAL);
        // These preferences are set at construction, before any state check, and later operations
        // such as call update read them back.
        call.preferedMediaAttributes.setLocalAudio(true);
        call.preferedMediaAttributes.setLocalVideo(callType == CallStartTypes.CST_VIDEO);
    }

    @Override
    protected boolean isValidOperation() {
        return allowedCallStates.contains(call.getCallState().getType());
    }

    protected WebRTCHandler createWebRTCHandler(final OperationInterface operationInterface) {
        return new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp) {

                // Stored before onFinish so the offer is in place when the operation goes on to
                // the REST step.
                localOfferSDP = sdp;

                LogManager.log(Constants.LogLevel.INFO, TAG,
                        "Creating outgoing offer succeed with " + "sdp : " + sdp);
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                operationInterface.onFail(error);
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Creating outgoing offer failed");
            }
        };
    }

    /**
     * responseBodyName must name the top-level JSON member holding sessionData. For example,
     * {"callControlResponse":{"sessionData":"abc"}} with "callControlResponse" sets the call ID to
     * "abc".
     */
    protected RestResponseHandler createRestResponseHandler(final String responseBodyName, String handlerTag,
            final OperationInterface operationInterface) {
        RestResponseHandler responseHandler =
                new RestResponseHandler(responseBodyName, handlerTag) {
            @Override
            public void onFinish(RestResponse response) {
                try {
                    JSONObject obj = new JSONObject(response.getResponseBody());
                    // When setCallId returns false, this handler reports neither finish nor fail
                    // and records no metric.
                    if (call.setCallId(obj.getJSONObject(responseBodyName).getString("sessionData"))) {
                        // The send time in milliseconds is recorded under callMetric/callRestSent
                        // only when the ID was accepted.
                        call.additionalInfo("callMetric", "callRestSent", System.currentTimeMillis());
                        operationInterface.onFinish();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or lacks the named member or its sessionData
                    // string, makes org.json throw and maps to error 4006.
                    MobileError error =
                    		new MobileError(4006,
                                    "Response body cannot be parsed");
                    operationInterface.onFail(error);
                }

            }

            @Override
            public void onFail(MobileError error) {
                operationInterface.onFail(error);

            }
        };
        return responseHandler;
    }
}
