/*
 * Wraps a call offered by the server and carries out the local user's answer to it. The
 * constructor copies the remote SDP, caller and callee display data, call id and custom SIP
 * headers from the incoming notification and creates the WebRTC call. Accept and reject are moved
 * onto the dispatcher thread and turned into operations on the shared operation queue, while
 * ignore is settled locally by disposing the call. Results reach the application listener through
 * dispatched callbacks.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.services.call.operations.ICallAcceptOperation;
import com.ixroto.mobile.impl.services.call.operations.ICallRejectOperation;
import com.ixroto.mobile.impl.services.call.operations.SlowStartAcceptOperation;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.Map;

public class IncomingCall extends Call implements IncomingCallInterface {

    private static final String TAG = "IncomingCall";

    private String callerName;
    
    private Map<String, String> customSIPHeaders;
    
    public Boolean canBeReject;

    /**
     * Creates an instance of an IncomingCall
     */
    public IncomingCall(CallApplicationListener callApplicationInterface,
                        IncomingCallNotification incomingCallNotification) {
        super();
        webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall(this);
        setCallApplicationInterface(callApplicationInterface);
        // The SDP offer is kept here because acceptCall picks its accept path from whether it is
        // present.
        remoteSDP = incomingCallNotification.getSessionParams().getSdp();
        setCallerName(incomingCallNotification.getCallNotificationParams().getCallerName());
        setCallerAddress(incomingCallNotification.getCallNotificationParams().getCallerDisplayNumber());
        setCalleeAddress(incomingCallNotification.getCallNotificationParams().getCalleeDisplayNumber());
        // The session data string from the notification becomes this call's id, the one logged by
        // accept, ignore and reject.
        setCallId(incomingCallNotification.getSessionParams().getSessionData());
        setCustomSIPHeaders(incomingCallNotification.getSessionParams().getCustomSIPHeaders());
    }
    
    @Override
    public void acceptCall(boolean receiveVideo) {
        acceptCall(receiveVideo, null);
    }
    
    @Override
    public void acceptCall(final boolean receiveVideo, final Map<String, String> headers) {
        // The choice of operation and the queueing happen on the dispatcher thread, so this method
        // returns before the call is accepted; the headers map is passed through unchanged and may
        // be null, as the one-argument overload passes.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Accepting call " + getCallId());
                // Records the accept time as a call metric before any operation is queued.
                additionalInfo("callMetric", "callCreate", System.currentTimeMillis());
                // A non-empty offer is answered directly with it; a null or empty SDP falls
                // through to the slow start path.
                if (remoteSDP != null && !remoteSDP.equals("")) {
                    ICallAcceptOperation operation = new ICallAcceptOperation(IncomingCall.this, remoteSDP,
                            receiveVideo, headers);
                    operationExecutor.addOperationToQueue(operation);
                    return;
                }
                // no remote SDP yet: accept with a slow start
                SlowStartAcceptOperation operation = new SlowStartAcceptOperation(IncomingCall.this, headers);
                operationExecutor.addOperationToQueue(operation);
            }
        });

    }

    @Override
    public void ignoreCall() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Ignoring call " + getCallId());
                CallState.Type callStateForIgnore = getCallState().getType();
                // Ignoring is allowed only in INITIAL or RINGING state; any other state reports
                // error 4005 to ignoreFailed and leaves the call as it is.
                if (callStateForIgnore != CallState.Type.INITIAL && callStateForIgnore != CallState.Type.RINGING) {
                    final MobileError error = new MobileError(4005,
                            "ignoreCall is not available in call state: " + callStateForIgnore);
                    threadDispatcher.dispatchCallback(new Runnable() {
                        @Override
                        public void run() {
                            callApplicationInterface.ignoreFailed(IncomingCall.this, error);
                        }
                    });
                    return;
                }

                // Ending the call with code 9903 is done locally through dispose, with no request
                // sent here, and success is dispatched only after dispose has been called.
                final CallState callState = new CallState(CallState.Type.ENDED, "Ignored by local user", 9903);
                dispose(callState);
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        callApplicationInterface.ignoreSucceed(IncomingCall.this);
                    }
                });

            }
        });
    }

    @Override
    public void rejectCall() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Rejecting call " + getCallId());
                // Unlike ignoreCall, no state check is made here; the queued reject operation
                // receives the call as it is.
                ICallRejectOperation operation = new ICallRejectOperation(IncomingCall.this);
                operationExecutor.addOperationToQueue(operation);
            }
        });
    }
    
    @Override
    public void sendRingingFeedback() {
        // Runs on the calling thread, not the dispatcher. The request is sent only if the
        // registration reported ringing feedback among its supported features; otherwise error
        // 4005 goes to ringingFeedbackFailed and nothing is sent.
        if (!Config.supportedFeatures.getRegisterFeatures().
                contains(Constants.SupportedCallFeatures.RINGING_FEEDBACK.toString())) {
            threadDispatcher.dispatchCallback(new Runnable() {
                @Override
                public void run() {
                    MobileError error = new MobileError(4005,
                            "Ringing Feedback request could not be sent to SPiDR since it is not supported");
                    callApplicationInterface.ringingFeedbackFailed(IncomingCall.this, error);
                }
            });
            return;
        }

        // Both outcomes of the request are logged and forwarded to the listener through the
        // dispatcher; only a successful send records the ringingFeedBackSent metric.
        final RestResponseHandler restResponseHandler = new RestResponseHandler("callControlResponse",
                "Ringing Feedback") {
            @Override
            public void onFinish(RestResponse response) {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Ringing Feedback request sent successfully");
                additionalInfo("callMetric", "ringingFeedBackSent", System.currentTimeMillis());
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        callApplicationInterface.ringingFeedbackSucceeded(IncomingCall.this);
                    }
                });
            }

            @Override
            public void onFail(final MobileError error) {
                LogManager.log(Constants.LogLevel.ERROR, TAG,
                        "Ringing Feedback request failed. Reason: " + error.getErrorMessage());
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        callApplicationInterface.ringingFeedbackFailed(IncomingCall.this, error);
                    }
                });
            }
        };
        RequestAdapterFactory.createRequestAdapter().sendRingingFeedbackRequest(this, restResponseHandler);
    }

    @Override
    public String getCallerName() {
        return callerName;
    }

    @Override
    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

	@Override
	public Map<String, String> getCustomSIPHeaders() {
		return customSIPHeaders;
	}

	/**
	 * Private, so the headers can only come from the incoming notification in the constructor.
	 */
	private void setCustomSIPHeaders(Map<String, String> customSIPHeaders) {
		this.customSIPHeaders = customSIPHeaders;
	}  
		
}
