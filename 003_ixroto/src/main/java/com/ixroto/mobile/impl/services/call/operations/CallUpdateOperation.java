/*
 * Renegotiates an established call by creating a new local offer. It is allowed while in call, on
 * hold, on double hold or remotely held. It either asks the WebRTC layer for an ICE-restart offer
 * or builds an offer from the call's preferred audio and video settings. The resulting SDP goes
 * into localOfferSDP for the LocalOfferOperation base, and the completion callbacks only log.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.webrtc.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

/**
 *
 * Operation for call update.
 *
 */
public class CallUpdateOperation extends LocalOfferOperation {

    /**
     * Whether the new offer should be created with an ICE restart
     */
    private boolean shouldRestartIce = false;

    /**
     * restartIce picks the offer path in executeWithHandler; false builds the offer from
     * preferedMediaAttributes.
     */
    public CallUpdateOperation(Call call, boolean restartIce) {
        super(call);
        operationDescription = "Call Update Local Offer Operation";
        operationID = "CallUpdate";
        TAG = "CallUpdateOperation";

        allowedCallStates.add(CallState.Type.IN_CALL);
        allowedCallStates.add(CallState.Type.ON_DOUBLE_HOLD);
        allowedCallStates.add(CallState.Type.ON_HOLD);
        allowedCallStates.add(CallState.Type.REMOTELY_HELD);
        shouldRestartIce = restartIce;
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface) {
        WebRTCHandler handler = new WebRTCHandler() {
            @Override
            public void onSuccess(String sdp) {
                // Saved in the inherited field before onFinish so the new offer is available when
                // the operation continues.
                localOfferSDP = sdp;
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Setting modified sdp succeed, sdp : " + sdp);
                operationInterface.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                LogManager.log(Constants.LogLevel.INFO, TAG,
                        "Setting modified SDP failed because : " + error.getErrorMessage());
                operationInterface.onFail(error);
            }
        };

        // The ICE-restart path does not read preferedMediaAttributes, so any media change must go
        // through the other branch.
        if(shouldRestartIce) {
            call.getWebRTCCall().createOfferForIceRestart(handler);
        } else {
            // Audio and video flags come from the preferences set when the call started or last
            // changed, not from the current session.
            call.getWebRTCCall().createAndSetOutgoingOffer(
                    call.preferedMediaAttributes.getLocalAudio(),
                    call.preferedMediaAttributes.getLocalVideo(), 
                    false, 
                    handler);
        }
    }

    @Override
    protected void callSuccessOperationCallBack() {
        // Logs whether ICE was restarted, so the two offer paths can be told apart in logs.
        LogManager.log(Constants.LogLevel.INFO, TAG, "Setting modified outgoing offer succeed" +
                " for call update operation. Ice restarted:"+shouldRestartIce);
    }

    @Override
    protected void callFailOperationCallBack(MobileError error) {
        LogManager.log(Constants.LogLevel.ERROR, TAG,
                "Setting modified outgoing offer for call update operation failed because of "
                        + error);
    }
}
