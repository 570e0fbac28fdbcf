/*
 * Renegotiates an established call by creating a new local offer. The offer is either a plain
 * re-offer built from the call's preferred audio and video settings or an offer that restarts ICE.
 * The operation is allowed while the call is in call, on hold, on double hold or remotely held.
 * The WebRTC handler stores the resulting SDP in localOfferSDP and finishes the operation, while
 * the success and failure callbacks only log.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

public class CallUpdateOperation extends LocalOfferOperation {

    /**
     * Fixed at construction; when true, the offer comes from createOfferForIceRestart and the
     * preferred media settings are ignored.
     */
    private boolean shouldRestartIce;

    public CallUpdateOperation(final Call call, final boolean shouldRestartIce) {
        super(call);

        operationDescription = "Call Update Local Offer Operation";
        operationID = "CallUpdate";
        TAG = "CallUpdateOperation";

        allowedCallStates.add(CallState.Type.IN_CALL);
        allowedCallStates.add(CallState.Type.ON_DOUBLE_HOLD);
        allowedCallStates.add(CallState.Type.ON_HOLD);
        allowedCallStates.add(CallState.Type.REMOTELY_HELD);
        this.shouldRestartIce = shouldRestartIce;

    }

    @Override
    protected void executeWithHandler(final OperationInterface oi) {
      
        WebRTCHandler webRTCHandler = new WebRTCHandler() {
              @Override
              public final void onSuccess(final String sdp) {
                  // The SDP is saved in the inherited localOfferSDP field before the operation is
                  // finished.
                  localOfferSDP = sdp;
                  LogManager.log(Constants.LogLevel.TRACE, TAG, 
                          new StringBuilder().append("Setting modified sdp succeed, sdp : ").append(sdp).toString());
                  oi.onFinish();
              }

              @Override
              public final void onFail(MobileError error) {
                  LogManager.log(Constants.LogLevel.INFO, TAG, 
                          new StringBuilder().append("Setting modified SDP failed because : ").append(error.getErrorMessage()).toString());
                  oi.onFail(error);
              }
          };
        
        if (shouldRestartIce) {
            call.getWebRTCCall().createOfferForIceRestart(webRTCHandler);
        } else {
        
            // The media flags are read from preferedMediaAttributes at this moment, so whatever
            // audio and video preferences are stored there when this step runs decide the new
            // offer.
            call.getWebRTCCall().createAndSetOutgoingOffer(call.preferedMediaAttributes.getLocalAudio(),
                    call.preferedMediaAttributes.getLocalVideo(),
                    false,
                    webRTCHandler);
        }
    }

    @Override
    protected void callSuccessOperationCallBack() {
        LogManager.log(Constants.LogLevel.INFO, TAG, 
                new StringBuilder().append("Setting modified outgoing offer succeed for call update operation. Ice restarted:")
                .append(shouldRestartIce).toString());
    }

    @Override
    protected void callFailOperationCallBack(final MobileError error) {
        LogManager.log(Constants.LogLevel.ERROR, TAG, 
                new StringBuilder().append("Setting modified outgoing offer for call update operation failed because of ").append(error).toString());
    }
}
