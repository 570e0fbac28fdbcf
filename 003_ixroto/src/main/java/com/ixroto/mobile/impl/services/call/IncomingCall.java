package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.core.webrtc.WebRTCCallManager;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.services.call.operations.ICallAcceptOperation;
import com.ixroto.mobile.impl.services.call.operations.ICallRejectOperation;
import com.ixroto.mobile.impl.services.call.operations.SlowStartAcceptOperation;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.Map;

/**
 * This class represents a single Incoming call. Instances of this class are not to be created by
 * developers. They are instantiated by the SDK.
 * 
 */
public class IncomingCall extends Call implements IncomingCallInterface {

    private static final String TAG = "IncomingCall";
    private String callerName;
    private Map<String, String> customSIPHeaders;
    public Boolean canBeReject;

    /**
     * Constructor for IncomingCall object given the SDK's call application and the incoming call notification parameters.
     * 
     * @param applicationListener     the application's listener to which callbacks need to be given.
     * @param incomingCallNotification    the call notification event parameters received from SPiDR
     */
    public IncomingCall(CallApplicationListener applicationListener, IncomingCallNotification incomingCallNotification) {

        super();
        webRTCCall = WebRTCCallManager.getInstance().createWebRTCCall(this);
        setCallApplicationInterface(applicationListener);
        // The SDP may be absent from the notification. acceptCall then switches to slow start.
        remoteSDP = incomingCallNotification.getSessionParams().getSdp();
        setCallerName(incomingCallNotification.getCallNotificationParams().getCallerName());
        setCallerAddress(incomingCallNotification.getCallNotificationParams().getCallerDisplayNumber());
        setCalleeAddress(incomingCallNotification.getCallNotificationParams().getCalleeDisplayNumber());
        // The call id comes from the notification's session data.
        setCallId(incomingCallNotification.getSessionParams().getSessionData());
        setCustomSIPHeaders(incomingCallNotification.getSessionParams().getCustomSIPHeaders());

    }

    /**
     * For accepting an incoming call. The accept is queued as an operation.
     * If the incoming notification does not contain any SDP, then, slow start acceptance will be followed.
     *
     * @param videoEnabled : Boolean, specifies if video needs to be enabled for the call.
     */
    @Override
    public void acceptCall(final boolean videoEnabled) {
    	
    	// The custom parameters are passed on as null.
    	acceptCall(videoEnabled, null);
    }
    
    /**
     * For accepting an incoming call. The accept is queued as an operation.
     * If the incoming notification does not contain any SDP, then, slow start acceptance will be followed.
     * @param videoEnabled : Boolean, specifies if video needs to be enabled for the call
     * @param customParameters : {@literal Map<String, String>} ,custom sip header parameters.
     */
    @Override
    public void acceptCall(final boolean videoEnabled, final Map<String, String> customParameters) {

        // The work is dispatched, so this returns before any operation is queued. The outcome
        // reaches the application only through its callbacks.
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {

                LogManager.log(Constants.LogLevel.TRACE, TAG, "Accepting call " + getCallId());


                // The "callCreate" metric is stamped when the accept is processed, not when this
                // object was built.
                additionalInfo("callMetric", "callCreate", System.currentTimeMillis());

                // A non-null, non-empty SDP answers the received offer. Otherwise slow start is
                // used. A whitespace-only SDP counts as present.
                if (remoteSDP != null && !remoteSDP.equals("")){
                    // Argument order differs between the two operations: videoEnabled comes before
                    // customParameters here and after it in SlowStartAcceptOperation.
                    ICallAcceptOperation operation = new ICallAcceptOperation(IncomingCall.this, remoteSDP, videoEnabled, customParameters);
                    operationExecutor.addOperationToQueue(operation);
                } else {
                    SlowStartAcceptOperation operation = new SlowStartAcceptOperation(IncomingCall.this, customParameters, videoEnabled);
                    operationExecutor.addOperationToQueue(operation);
                }
            }
        });

    }

    /**
     * For ignoring an incoming call. This will just dispose the call object.
     * ignoreSucceed() is called in call application when the ignore process has been completed
     * successfully, or ignoreFailed() if the call is not in INITIAL or RINGING state.
     */
    @Override
    public void ignoreCall() {

        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {

                LogManager.log(Constants.LogLevel.TRACE, TAG, "Ignoring call " + getCallId());

                // Only INITIAL or RINGING calls can be ignored. Ignoring queues no operation and
                // disposes the call straight away.
                if (getCallState().getType() == CallState.Type.INITIAL || getCallState().getType() == CallState.Type.RINGING) {
                    CallState ignoredCallState = new CallState(CallState.Type.ENDED, CallState.REASON_IGNORED_BY_LOCAL,
                            CallState.IGNORED_BY_LOCAL);

                    // Dispose the call directly with the ended state
                    dispose(ignoredCallState);

                    // ignoreSucceed is dispatched after dispose, so the application sees the call
                    // already ended.
                    threadDispatcher.dispatchCallback(new Runnable() {

                        @Override
                        public void run() {

                            callApplicationInterface.ignoreSucceed(IncomingCall.this);
                        }
                    });
                }
                else {
                    final CallState.Type currentState = getCallState().getType();
                    // Code 4005 is also used when ringing feedback is unsupported.
                    final MobileError error = new MobileError(4005
                            , "ignoreCall is not available in call state: " + currentState);

                    threadDispatcher.dispatchCallback(new Runnable() {

                        @Override
                        public void run() {

                            callApplicationInterface.ignoreFailed(IncomingCall.this, error);
                        }
                    });
                }
            }
        });
    }
    
    /**
     * For Rejecting an incoming call. That is, whenever CallApplication needs to reject an incoming call,
     * this method is called. A reject operation is queued for the call.
     */
    @Override
    public void rejectCall() {

        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {

                LogManager.log(Constants.LogLevel.TRACE, TAG, "Rejecting call " + getCallId());

                // Reject goes through the same queue as accept, so it runs after any operation
                // already queued on this call.
                ICallRejectOperation operation = new ICallRejectOperation(IncomingCall.this);
                operationExecutor.addOperationToQueue(operation);
            }
        });
    }

    /**
     * Use this method to send ringing feedback to spidr when the incoming call is ringing.
     * Fails if ringing feedback is not among the supported register features.
     */

    @Override
	public void sendRingingFeedback() {

    	// The check runs on the caller's thread, not through the dispatcher. An unsupported
    	// feature is reported by callback and no request is sent.
    	if (!Config.supportedFeatures.getRegisterFeatures().contains(Constants.SupportedCallFeatures.RINGING_FEEDBACK.toString())) {

    		threadDispatcher.dispatchCallback(new Runnable() {

    			@Override
    			public void run() {

    				callApplicationInterface.ringingFeedbackFailed(IncomingCall.this, new MobileError (4005,
    						"Ringing Feedback request could not be sent to SPiDR since it is not supported"));
    			}
    		});

    		return;
    	}

    	// The response type is always "callControlResponse" here, whatever the login type.
    	RestResponseHandler restCallback = new RestResponseHandler("callControlResponse", "Ringing Feedback") {

    		@Override
    		public void onFinish(RestResponse response) {

    			LogManager.log(Constants.LogLevel.INFO, TAG, "Ringing Feedback request sent successfully");

    			// The metric is recorded only when the request succeeds.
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

    			LogManager.log(Constants.LogLevel.ERROR, TAG, "Ringing Feedback request failed. Reason: " + error.getErrorMessage());

    			threadDispatcher.dispatchCallback(new Runnable() {

    				@Override
    				public void run() {

    					callApplicationInterface.ringingFeedbackFailed(IncomingCall.this, error);
    				}
    			});
    		}
    	};

    	RequestAdapterFactory.createRequestAdapter().sendRingingFeedbackRequest(this, restCallback);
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
	public Map<String, String> getCustomSIPHeaders() {

		return customSIPHeaders;
	}
	
	/**
     * Method used to set custom SIP headers.
     * 
     * @param customSIPHeaders  {@literal Map<String, String>} containing the custom SIP headers.
     */
    private void setCustomSIPHeaders(Map<String, String> customSIPHeaders) {
        // The map is kept by reference and getCustomSIPHeaders returns that same reference.
        this.customSIPHeaders = customSIPHeaders;
    }

    /*
     * Method to set call id of incoming call
     */
    @Override
    public void setId(String id) {

        this.id = id;
    }

}
