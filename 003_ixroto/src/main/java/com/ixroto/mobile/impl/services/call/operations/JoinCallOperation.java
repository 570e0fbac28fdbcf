/*
 * Merges two existing calls into a three-way call. It first checks that both member calls still
 * exist and are in call or on hold. It then builds a local WebRTC offer, posts it in a join
 * request and stores the session id the server returns as the call id. The remote answer arrives
 * later through setIncomingAnswer, which OperationExecutor calls once this operation is waiting
 * for an answer. Success marks the call IN_CALL and notifies joinSucceeded; failure disposes the
 * call as ENDED and notifies joinFailed, both through the call's thread dispatcher.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.core.webrtc.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallService;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.ThreeWayCall;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinCallOperation extends CallStartOperationBase<ThreeWayCall> implements AnswerWaitingOperation
{
    /**
     * Application data from the constructor, forwarded unchanged as the custom parameters of the
     * join request.
     */
    private Map<String, String> customParameters;
    /**
     * States that each of the two member calls must be in for the join to be valid; filled once in
     * the constructor with IN_CALL and ON_HOLD.
     */
    private ArrayList<CallState.Type> allowedPreviousSessionStates;

    public JoinCallOperation(ThreeWayCall call, CallStartTypes callStartType, Map<String, String> applicationData)
    {
        super(call, callStartType);
        operationDescription = "JoinCallOperation";
        operationID = "ThreeWayCall";
        TAG = "JoinCallOperation";

        allowedPreviousSessionStates = new ArrayList<CallState.Type>();
        allowedPreviousSessionStates.add(CallState.Type.IN_CALL);
        allowedPreviousSessionStates.add(CallState.Type.ON_HOLD);
        customParameters = applicationData;
    }

    @Override
    protected boolean isValidOperation()
    {
        // Both member calls are looked up by id in the call service. If either is missing or in
        // another state, the executor fails this operation with code 4005 before any WebRTC work
        // starts.
        Call firstCall = CallService.getInstance().getCall(call.getFirstCallId());
        Call secondCall = CallService.getInstance().getCall(call.getSecondCallId());
        return super.isValidOperation()
                && firstCall != null
                && secondCall != null
                && allowedPreviousSessionStates.contains(firstCall.getCallState().getType())
                && allowedPreviousSessionStates.contains(secondCall.getCallState().getType());
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationInterface)
    {
        // The three-way call shows JOINING for as long as the offer is built and the server is
        // contacted.
        call.setCallState(CallState.Type.JOINING);
        // Video is requested only for CST_VIDEO and audio-only only for CST_AUDIO_ONLY; any other
        // start type passes false for both.
        call.getWebRTCCall().initialize(callType == CallStartTypes.CST_VIDEO,
                callType == CallStartTypes.CST_AUDIO_ONLY,
                call.getLocalVideoView(),
                call.getRemoteVideoView());
        // The offer result is reported through a handler built around operationInterface; the
        // executor sends the REST request only after that interface's onFinish.
        WebRTCHandler handler = createWebRTCHandler(operationInterface);
        call.getWebRTCCall().createAndSetOutgoingOffer(true, callType == CallStartTypes.CST_VIDEO, false, handler);
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationInterface)
    {
        RequestAdapterFactory.createRequestAdapter().sendJoinCallRequest(call, localOfferSDP, customParameters, new RestResponseHandler("callControlResponse", "JoinCallStartResponse")
        {
            @Override
            public void onFinish(RestResponse response)
            {
                try
                {
                    JSONObject obj = new JSONObject(response.getResponseBody());
                    // The server's sessionData becomes the call id: a body
                    // {"callControlResponse":{"sessionData":"s1"}} sets the id to "s1". A missing
                    // key throws JSONException, and the operation fails with 4006.
                    call.setCallId(obj.getJSONObject("callControlResponse").getString("sessionData"));
                    // Because this is an answer-waiting operation, finishing here makes the
                    // executor start the timed wait for the remote answer rather than complete the
                    // join.
                    operationInterface.onFinish();
                }
                catch (JSONException e)
                {
                    MobileError error = new MobileError(4006, "Response body cannot be parsed");
                    operationInterface.onFail(error);
                }
            }

            @Override
            public void onFail(MobileError error)
            {
                // The executor calls the fail callback only when retryAfter is 0; with a positive
                // retryAfter it requeues the join after that many seconds.
                operationInterface.onFail(error);
                LogManager.log(Constants.LogLevel.ERROR, JoinCallOperation.this.TAG, "SendingCallUpdate to server fail");
            }
        });
    }

    @Override
    public void setIncomingAnswer(String remoteSDPStr, WebRTCHandler webRTCHandler)
    {
        // Applies the server's answer to the offer created in executeWithHandler; the executor's
        // handler finishes the operation on success or failure.
        call.getWebRTCCall().incomingAnswer(remoteSDPStr, false, webRTCHandler);
    }

    @Override
    protected void callSuccessOperationCallBack()
    {
        // The state changes on the current thread; only the listener notification goes through the
        // dispatcher.
        call.setCallState(CallState.Type.IN_CALL);
        call.getThreadDispatcher().dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
                call.getCallApplicationListener().joinSucceeded(call);
            }
        });
    }

    @Override
    protected void callFailOperationCallBack(final MobileError error)
    {
        // A failed join disposes the call as ENDED instead of rolling back. The executor skips
        // WebRTC rollback for this class and reports the failure at once.
        CallState endCallState = new CallState(CallState.Type.ENDED, error.getErrorMessage(), 9906);
        call.dispose(endCallState);
        call.getThreadDispatcher().dispatchCallback(new Runnable()
        {
            @Override
            public void run()
            {
                call.getCallApplicationListener().joinFailed(call, error);
            }
        });
    }
}
