/*
 * Starts an outgoing call. executeWithHandler puts the call in DIALING, initializes WebRTC for the
 * chosen call type and creates a local offer, and sendRestToServer posts that offer to the server
 * through a request adapter. Which request is sent depends on the configured login type. On
 * success the application is told the call was established, unless the call has ended in the
 * meantime. On failure the call is disposed of as ENDED and the application is told that setup
 * failed.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.AnonymousCall;
import com.ixroto.mobile.impl.services.call.CallService;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.OutgoingCall;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.Map;

public class CallStartOperation extends CallStartOperationBase<OutgoingCall> {
    
    /**
     * Extra key-value pairs forwarded with the normal outgoing call request; the anonymous request
     * does not use them.
     */
    private Map<String,String> customParameters;

    public CallStartOperation(final OutgoingCall call, final CallStartTypes callType,Map<String,String> customParameters) {
        super(call, callType);
        
        operationDescription = "Call Start Operation";
        operationID = "CallStart";
        TAG = "CallStartOperation";
        
        this.customParameters = customParameters;
    }

    @Override
    protected void executeWithHandler(final OperationInterface oi) {
        call.setCallState(CallState.Type.DIALING);
        // The video flag is true only for CST_VIDEO and the audio-only flag only for
        // CST_AUDIO_ONLY, so CST_AUDIO passes false for both.
        call.getWebRTCCall().initialize(callType == CallStartTypes.CST_VIDEO, callType == CallStartTypes.CST_AUDIO_ONLY,
                call.getLocalVideoView(), call.getRemoteVideoView());
        
        WebRTCHandler webRTCHandler = createWebRTCHandler(oi);

        // The handler stores the created SDP in localOfferSDP, which sendRestToServer later sends.
        call.getWebRTCCall().createAndSetOutgoingOfferForCallStart(true, callType == CallStartTypes.CST_VIDEO, false, webRTCHandler);
    }

    @Override
    protected void sendRestToServer(final OperationInterface oi) {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Sending call start request to server");
        
        // anonymous call request
        if (Config.loginType == Constants.LoginType.ANONYMOUS) {
            RestResponseHandler restHandler = createRestResponseHandler("callMeResponse", "CallStartResponse", oi);
            
            // The cast requires the call to be an AnonymousCall whenever the login type is
            // anonymous; the response is read under the callMeResponse key.
            RequestAdapterFactory.createRequestAdapter().sendAnonymCallRequest((AnonymousCall) call, localOfferSDP, restHandler);
        }
        // normal call request
        else {
            RestResponseHandler restHandler = createRestResponseHandler("callControlResponse", "CallStartResponse", oi);
            
            RequestAdapterFactory.createRequestAdapter().sendOutGoingCallRequest(call, localOfferSDP,customParameters, restHandler);
        }        
    }

    @Override
    public void callSuccessOperationCallBack() {
        // If the call has already ended, only remove it from the blacklist
        if (call.getCallState().getType() == CallState.Type.ENDED) {
            // The method returns before dispatching, so establishCallSucceeded is never called for
            // a call that has already ended.
            CallService.getInstance().removeFromBlacklist(call.getCallId());
            return;
        }
        // notify application on complete call set-up
        call.getThreadDispatcher().dispatchCallback(new Runnable() {  
            @Override
            public final void run() {
                call.getCallApplicationListener().establishCallSucceeded(call);
            }
        });
    }

    @Override
    public void callFailOperationCallBack(final MobileError e) {
        LogManager.log(Constants.LogLevel.ERROR, TAG, 
                new StringBuilder().append("establish call failed: ")
                .append(e.getErrorCode())
                .append(" desc:")
                .append(e.getErrorMessage()).toString());
        
        final CallState callState = new CallState(CallState.Type.ENDED,
                                                  e.getErrorMessage(),
                                                  9906);
        // The call is disposed of before the failure callback is queued to the application.
        call.dispose(callState);

        call.getThreadDispatcher().dispatchCallback(new Runnable() {  
            @Override
            public final void run() {
                call.getCallApplicationListener().establishCallFailed(call, e);
            }
        });
    }
}
