/*
 * Shared base for call-start operations on any Call subtype. It permits only the INITIAL state,
 * records the preferred local media from the call type, and supplies the two callbacks that
 * subclasses wire up. The WebRTC handler saves the created offer in localOfferSDP for the later
 * server request. The REST handler takes the session data from the server's reply and uses it as
 * the call id.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CallStartOperationBase<T extends Call> extends CallOperation<T> {
    protected String localOfferSDP;

    protected CallStartTypes callType;

    protected CallStartOperationBase(final T call, CallStartTypes callType) {
        super(call);

        this.callType = callType;

        allowedCallStates.add(CallState.Type.INITIAL);

        // Local audio is always preferred, while local video is preferred only for CST_VIDEO, so
        // CST_AUDIO and CST_AUDIO_ONLY both turn it off.
        call.preferedMediaAttributes.setLocalAudio(true);
        call.preferedMediaAttributes.setLocalVideo(callType == CallStartTypes.CST_VIDEO);
    }

    @Override
    protected boolean isValidOperation() {
        return allowedCallStates.contains(call.getCallState().getType());
    }

    protected WebRTCHandler createWebRTCHandler(final OperationInterface oi) {
        return new WebRTCHandler() {
            @Override
            public final void onSuccess(final String sdp) {
                localOfferSDP = sdp;

                LogManager.log(Constants.LogLevel.INFO, TAG, 
                        new StringBuilder().append("Creating outgoing offer succeed with sdp : ")
                        .append(sdp).toString());
                
                oi.onFinish();
            }

            @Override
            public final void onFail(MobileError error) {
                oi.onFail(error);

                LogManager.log(Constants.LogLevel.ERROR, TAG, "Creating outgoing offer failed");
            }
        };
    }

    protected RestResponseHandler createRestResponseHandler(final String responseResourceKey, final String responseLogName, final OperationInterface oi) {
        return new RestResponseHandler(responseResourceKey, responseLogName) {
            @Override
            public final void onFinish(final RestResponse response) {
                JSONObject JSONtree;
                try {
                    JSONtree = new JSONObject(response.getResponseBody());

                    // set call id to response's sessionData
                    if (call.setCallId(JSONtree.getJSONObject(responseResourceKey).getString("sessionData"))) {
                        call.additionalInfo("callMetric", "callRestSent", System.currentTimeMillis());
                        oi.onFinish();
                    }
                } catch (JSONException e) {
                    // Any parsing failure is reported with error code 4006, and the server's body
                    // is discarded.
                    MobileError error = new MobileError(4006, "Response body cannot be parsed");
                    oi.onFail(error);
                }
            }

            @Override
            public final void onFail(final MobileError error) {
                oi.onFail(error);
            }
        };
    }

    /**
     * CST_AUDIO_ONLY and CST_VIDEO change how WebRTC is initialized and which local media is
     * preferred; CST_AUDIO is the case with neither flag set.
     */
    public enum CallStartTypes {
        CST_AUDIO_ONLY,
        CST_AUDIO,
        CST_VIDEO /* video call */
    }
}
