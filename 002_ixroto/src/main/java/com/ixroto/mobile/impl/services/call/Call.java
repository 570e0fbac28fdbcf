/*
 * Provides the shared behaviour of one call: the public operations of CallInterface, the end-call
 * request to the server, state and media notifications, and a periodic audit request. Each public
 * action is queued with threadDispatcher.dispatchTask, so the caller's thread never does the work.
 * Results go back to callApplicationInterface through dispatchCallback, while state and media
 * changes go out through dispatchNotification. Hold, unhold and video changes are handed to
 * operationExecutor as operation objects. Mute, unmute, camera and DTMF act on webRTCCall
 * directly, and ending a call sends a REST DELETE and then dispose tears the call down.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.utilities.CallStates;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.RestManager.RestDeleteRequest;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPutRequest;
import com.ixroto.mobile.core.RestManager.RestRequestFactory;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.core.WebRTC.WebRTCCall;
import com.ixroto.mobile.core.WebRTC.WebRTCCallManager;
import com.ixroto.mobile.core.WebRTC.WebRTCHandler;
import com.ixroto.mobile.core.WebRTC.sdp.SDPParser;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.utilities.JsonParser;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply sendCallRequestToServer and must assign webRTCCall before any method here that
 * touches it runs, including setCallId and the video view setters.
 */
public abstract class Call implements CallInterface {
	private static final String TAG = "Call";
    /**
     * Media engine for this call; mute, DTMF, camera and SDP queries read from it, and
     * getMediaState returns its state rather than the cached mediaState field.
     */
    protected WebRTCCall webRTCCall;
    /**
     * Only assigned inside dispose, from CallServiceProvider, just before it is used there.
     */
    private CallServiceBase callService;
    protected CallApplicationListener callApplicationInterface;

    private String callerAddress;
    private String calleeAddress;
    private String callerName = "";
    private String callId = null;

    /**
     * Starts as null and only changes through setCallState, which notifies the listener only on a
     * real change.
     */
    private CallStates callState;
    protected MediaState previousMediaState = new MediaState();
    /**
     * Last media state reported to the listener; mediaStateChanged compares new states against it
     * to suppress notifications that change nothing.
     */
    private MediaState mediaState = new MediaState();
    protected String remoteSDP = null;
	
    /**
     * Background thread started by sendAudit and interrupted by stopAudit, which dispose calls.
     */
    private Thread audit;
    protected VideoView localVideoView;
    protected VideoView remoteVideoView;
    
    protected boolean isVoiceEnabled;
    protected boolean isVideoEnabled;
    protected boolean isSpeakerEnabled;

    /**
     * One shared dispatcher: tasks run the work, callbacks carry operation results, and
     * notifications carry state and media changes.
     */
    protected CallServiceThreadDispatcher threadDispatcher = CallServiceThreadDispatcher.getInstance();
    /**
     * Per-call executor for the operations queued by hold, unhold, videoStart and videoStop;
     * endCall checks its state before sending the DELETE.
     */
    protected OperationExecutor operationExecutor = new OperationExecutor(this);

    public abstract void sendCallRequestToServer(String sdpBody) throws MobileException;

    /**
     * Runs on every completion path of sendEndCallRequest. It removes the call from the service,
     * disposes the media engine, stops shared video sources only when no calls remain, stops the
     * audit thread and marks the call ENDED. When reached through endCall the state is already
     * ENDED, so setCallState sends no second notification.
     */
    protected void dispose(){
        callService = CallServiceProvider.createCallService();
    	callService.removeCall(this);
        webRTCCall.dispose();
        // Video sources are shared across calls, so they are only stopped once the service's call
        // list is empty after this call's removal.
        if(callService.calls.size()==0)
        	WebRTCCallManager.getInstance().stopVideoSources();
    	stopAudit();
        setCallState(CallStates.ENDED);
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Call is disposed!");
    }

    @Override
    public void holdCall() {
        // The hold checks and signalling are done by HoldLocalOfferOperation inside the executor;
        // nothing here validates the call state.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG,"holdCall is called");
                HoldLocalOfferOperation holdOperation = new HoldLocalOfferOperation(Call.this);
                operationExecutor.execute(holdOperation);
            }
        });
    }

    @Override
    public void unHoldCall() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG,"unHoldCall is called");
                UnholdLocalOfferOperation unholdOpeRation = new UnholdLocalOfferOperation(Call.this);
                operationExecutor.execute(unholdOpeRation);
            }
        });
    }

    @Override
    public void mute() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
            	LogManager.log(Constants.LogLevel.TRACE, TAG,"mute is called");
                // Reads the engine's live mute flag, so a second mute fails with code 5 instead of
                // calling setAudioEnabled again.
                if (webRTCCall.getMediaState().mute){
                    muteFailed(new MobileError(5, "current state is already mute"));
                    return;
                }
                // Mute is allowed only while media flows: IN_CALL or REMOTELY_HELD. Any other
                // state fails with code 5, and a false return from setAudioEnabled fails with code
                // 13.
                if(getCallState() == CallStates.IN_CALL || getCallState() == CallStates.REMOTELY_HELD){
                    if(webRTCCall.setAudioEnabled(false)){
                        muteSucceeded();
                    } else {
                        muteFailed(new MobileError(13, "mute failed from webRTC"));
                    }
                } else {
                    muteFailed(new MobileError(5, "mute is not suitable operation for current call state :" + getCallState()));
                    return;
                }
            }
        });
    }

    /**
     * Passes the engine's new media state to mediaStateChanged first, so the media notification is
     * queued before the muteCallSucceed callback.
     */
    private void muteSucceeded() {
    	LogManager.log(Constants.LogLevel.TRACE, TAG, "Mute call succeeded media state :" + webRTCCall.getMediaState().mute);
        mediaStateChanged(webRTCCall.getMediaState());
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.muteCallSucceed(Call.this);
            }
        });
    }

    private void muteFailed(final MobileError error) {
    	LogManager.log(Constants.LogLevel.ERROR, TAG, "Mute call can not be done. Error : "+error.getErrorMessage());
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.muteCallFailed(Call.this, error);
            }
        });
    }

    @Override
    public void unMute() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
            	LogManager.log(Constants.LogLevel.TRACE, TAG,"unMute is called");
                // Mirror of the mute check: unmuting when the engine is not muted fails with code
                // 5.
                if (!webRTCCall.getMediaState().mute){
                    unMuteFailed(new MobileError(5, "current state is already unmute"));
                    return;
                }
                if(getCallState() == CallStates.IN_CALL || getCallState() == CallStates.REMOTELY_HELD){
                    if(webRTCCall.setAudioEnabled(true)){
                        unMuteSucceeded();
                    } else {
                        unMuteFailed(new MobileError(13, "unMute failed from webRTC"));
                    }
                } else {
                    unMuteFailed(new MobileError(5, "unMute is not suitable operation for current call state :" + getCallState()));
                    return;
                }
            }
        });
    }

    private void unMuteSucceeded() {
    	LogManager.log(Constants.LogLevel.TRACE, TAG,"unMute call succeeded media state :" + webRTCCall.getMediaState().mute);
        mediaStateChanged(webRTCCall.getMediaState());
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.unMuteCallSucceed(Call.this);
            }
        });
    }

    private void unMuteFailed(final MobileError error) {
    	LogManager.log(Constants.LogLevel.ERROR, TAG, "unMute call can not be done. Error : "+error.getErrorMessage());
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.unMuteCallFailed(Call.this, error);
            }
        });
    }

    @Override
    public void videoStart() {
        // Local video start is carried out by VideoStartLocalOfferOperation in the executor; the
        // result reaches the listener from that operation.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG,"videoStart is called");
                VideoStartLocalOfferOperation videoStartOperation = new VideoStartLocalOfferOperation(Call.this);
                operationExecutor.execute(videoStartOperation);
            }
        });
    }

    @Override
    public void videoStop() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
            	LogManager.log(Constants.LogLevel.TRACE, TAG,"VideoStop is called");
                VideoStopLocalOfferOperation videoStopOperation = new VideoStopLocalOfferOperation(Call.this);
                operationExecutor.execute(videoStopOperation);
            }
        });
    }

	@Override
    public void endCall() throws MobileException {
    	
    	Runnable endCallTask=new Runnable() {			
			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.TRACE, TAG,"endCall is called");
				// ENDED means the call is already over and INITIAL means it has not started, so
				// neither has a server session to delete.
				if(getCallState()==CallStates.ENDED || getCallState()==CallStates.INITIAL){
				    endCallFailed(new MobileError(5, "Current state is not suitable for end call"));
				    return;
				}
				
				// The state is set before the DELETE is sent, so a second endCall queued behind
				// this one fails the state check.
				setCallState(CallStates.ENDED);            

	            // A running operation is interrupted first and the DELETE is sent from its
	            // onFinish; an IDLE executor sends immediately.
	            if (operationExecutor.getExecuterState() != ExecutorStates.IDLE) {
	                operationExecutor.interruptExecutor(false, new ExecutorInterruptionHandler() {
	                    @Override
	                    public void onFinish() {
	                        sendEndCallRequest();
	                    }
	                });
	            } else {
	                sendEndCallRequest();
	            }
			}
		};
		
		threadDispatcher.dispatchTask(endCallTask);
    }

    /**
     * Deletes the server session at /callControl/callSessions/{callId}. Every outcome calls
     * dispose: success, an error mapped by callControlErrorCheck, a null response, onException, or
     * an exception from execute. Only success reports endCallSucceeded and only a null response or
     * body reports endCallFailed (code 4); the other paths log only.
     */
    private void sendEndCallRequest() {
    	LogManager.log(Constants.LogLevel.INFO, TAG,"sending end call request to server");
        RestDeleteRequest endCallRequest = RestRequestFactory.createRestDeleteRequest("/callControl/callSessions/" + getCallId());
        try {
            RestManager.getInstance().execute(endCallRequest, new RestResponseHandler() {
                @Override
                public void onFinish(RestResponse response) {
                    if (response != null && response.getResponseBody() != null) {
                    	LogManager.log(Constants.LogLevel.TRACE, TAG,"result code for send end call is " + response.getResponseCode());
                        // The body's call-control statusCode is needed together with the HTTP
                        // code, because callControlErrorCheck picks the error by both for 400 and
                        // 404.
                        CallControlWrapper callControlResult = JsonParser.getFromJSON(response.getResponseBody(), CallControlWrapper.class);
                        int statusCode = callControlResult.getCallControlResponse().getStatusCode();
                    	LogManager.log(Constants.LogLevel.TRACE, TAG,"status code for send end call is " + statusCode);
                        try {
                            callControlErrorCheck(response.getResponseCode(), statusCode);
                            LogManager.log(Constants.LogLevel.TRACE, TAG,"endCall request sent successfully. response : " + response);
                            // Disposing before the callback means the listener sees the call
                            // already removed and in state ENDED.
                            dispose();
                            endCallSucceeded();
                        } catch (MobileException e) {
                        	LogManager.log(Constants.LogLevel.ERROR, TAG, "endCall request failed."+"Exception description : "+ e.getMessage());
                            dispose();
                        }
                    } else {
                        dispose();
                        endCallFailed(new MobileError(4, "RestResponse for end call is null"));
                    }
                }

                @Override
                public void onException(Exception exception) {
                	LogManager.log(Constants.LogLevel.ERROR, TAG, "endCall request failed."+"Exception description : "+ exception.getMessage());
                    dispose();
                }
            });
        } catch (Exception exception) {
        	LogManager.log(Constants.LogLevel.ERROR, TAG, "endCall request failed."+"Exception description : "+ exception.getMessage());
            dispose();
        }
    }

    private void endCallSucceeded() {
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.endCallSucceeded(Call.this);
            }
        });
    }

    private void endCallFailed(final MobileError error) {
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.endCallFailed(Call.this, error);
            }
        });
    }

    @Override
    public void switchCameraToPosition(final int position) throws MobileException {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
            	// Camera switching is allowed only in IN_CALL or REMOTELY_HELD and only with local
            	// video on; rejected requests and engine exceptions are only logged, and no
            	// listener callback follows.
            	if(getCallState() != CallStates.IN_CALL && getCallState() != CallStates.REMOTELY_HELD){
            		LogManager.log(Constants.LogLevel.ERROR, TAG, "switchCaptureDeviceToPosition is not available in call state: "+getCallState());
            		return;
            	}
            	if(!getMediaState().localVideo){
            		LogManager.log(Constants.LogLevel.ERROR, TAG, "switchCaptureDeviceToPosition is not available in when local video is off");
            		return;
            	}
            	try {
            		webRTCCall.setCurrentCaptureDevicePosition(position);
				} catch (MobileException e) {
					LogManager.log(Constants.LogLevel.ERROR, TAG, "Exception occurred while setCurrentCaptureDevicePosition", e);
				}
            }
        });
    }

    @Override
    public void join(final CallInterface anotherCall, final VideoView localVideoView, final VideoView remoteVideoView) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // Joining is allowed in IN_CALL, ON_HOLD or ON_DOUBLE_HOLD. On failure joinFailed
                // runs directly on the task thread, not through dispatchCallback like the other
                // results.
                if(getCallState() != CallStates.IN_CALL && getCallState() != CallStates.ON_HOLD && getCallState() != CallStates.ON_DOUBLE_HOLD){            		
                	MobileError error = new MobileError(5, "join is not available in call state: "+getCallState());
                    callApplicationInterface.joinFailed(Call.this, error);
                	return;
                }
                
                // createJoinCall is called on CallService, so the provider's result is cast to
                // that concrete type.
                CallService callService = (CallService) CallServiceProvider.createCallService();
                callService.createJoinCall(Call.this, anotherCall, localVideoView, remoteVideoView);
            }
        });
    }

    @Override
    public void transferCall(String remoteAddress) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getCallerAddress() {
        return callerAddress;
    }

    @Override
    public String getCalleeAddress() {
        return calleeAddress;
    }

    public void setCalleeAddress(String calleeAddress) {
        this.calleeAddress = calleeAddress;
    }

    public void setCallerAddress(String callerAddress) {
        this.callerAddress = callerAddress;
    }

    /**
     * Maps an HTTP code, and for 400 and 404 the body status code, to a MobileException. Only 200
     * and 201 return normally. For example, HTTP 400 with body 27 throws code 2, 400 with body 99
     * falls to the default and throws code 3, and 404 with any body throws code 7.
     */
    protected void callControlErrorCheck(int httpStatusCode, int jsonBodyStatusCode) throws MobileException {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "callControlErrorCheck {" + httpStatusCode +"}{"+ jsonBodyStatusCode+"}");
        switch (httpStatusCode) {
            case 200:
            	LogManager.log(Constants.LogLevel.TRACE, TAG, "callControlErrorCheck done, result is successfull, http : " + httpStatusCode);
                break;
            case 201:
            	LogManager.log(Constants.LogLevel.TRACE, TAG, "callControlErrorCheck done, result is successfull, http : " + httpStatusCode);
                break;
            case 400:
                // Every inner branch throws, so the outer case never falls through to 401.
                switch (jsonBodyStatusCode) {
                    case 27:
                        // Authorization Exception  27
                        throw new MobileException(2,
                                "callControlErrorCheck failed by authorization exception, http : " + httpStatusCode);
                    case 35:
                        // ServiceNotFoundException  35
                        throw new MobileException(3,
                                "callControlErrorCheck failed by service not authorized, http : " + httpStatusCode);
                    case 37:
                        // InvalidParameterTypeException  37
                        throw new MobileException(3,
                                "callControlErrorCheck failed by invalid parameter value, http : " + httpStatusCode);
                    case 38:
                        // MalformedMessageBodyException  38
                        throw new MobileException(3,
                                "callControlErrorCheck failed by malformed message in responseBody, http : " + httpStatusCode);
                    default:
                        throw new MobileException(3, "callControlErrorCheck failed, http : " + httpStatusCode);
                }
            case 401:
                // Credentials Exception
                throw new MobileException(2,
                        "callControlErrorCheck failed by credentials exception, http : " + httpStatusCode);
            case 403:
                // Forbidden
                throw new MobileException(2,
                        "callControlErrorCheck failed by forbidden exception, http : " + httpStatusCode);
            case 404:
                switch (jsonBodyStatusCode) {
                    case 42:
                        // Sip Session Exception
                        throw new MobileException(7,
                                "callControlErrorCheck failed by sip session exception, http : " + httpStatusCode);
                    default:
                        throw new MobileException(7, "callControlErrorCheck failed by non valid api request exception, http : " + httpStatusCode);
                }
            case 405:
                // Not Supported HTTP Method
                throw new MobileException(5,
                        "callControlErrorCheck failed by not supported http method exception, http : " + httpStatusCode);
            case 500:
                // Internal Server Exception
                throw new MobileException(4,
                        "callControlErrorCheck failed by internal server exception, http : " + httpStatusCode);
            case 503:
                // Service Unavailable Exception
                throw new MobileException(4,
                        "callControlErrorCheck failed by service unavailable exception, http : " + httpStatusCode);
            // HTTP codes not listed, such as 202 or 502, are treated as failures with code 7.
            default:
                throw new MobileException(7,
                        "callControlErrorCheck failed, http : " + httpStatusCode);
        }
    }

    @Override
    public String getCallId() {
        return this.callId;
    }

    /**
     * The id is pushed to webRTCCall as well, so webRTCCall must already be set.
     */
    public void setCallId(String callId) {
    	webRTCCall.setCallId(callId);
        this.callId = callId;
    }

    @Override
    public void setLocalVideoView(VideoView localVideoView) {
        this.localVideoView = localVideoView;
        webRTCCall.setLocalVideoView(this.localVideoView);
    }

    @Override
    public void setRemoteVideoView(VideoView remoteVideoView) {
        this.remoteVideoView = remoteVideoView;
        webRTCCall.setRemoteVideoView(this.remoteVideoView);
    }

    protected CallApplicationListener getCallApplicationInterface(){
        return callApplicationInterface;
    }

    protected void setCallApplicationInterface(CallApplicationListener callApplicationInterface){
        this.callApplicationInterface = callApplicationInterface;
    }

    

    /**
     * Compares only mute, remoteVideo, localVideo and captureDevicePosition; a state that differs
     * in no other fields is ignored and produces no notification.
     */
    public void mediaStateChanged(MediaState newMediaState){

		if (newMediaState.mute != mediaState.mute
				|| newMediaState.remoteVideo != mediaState.remoteVideo
				|| newMediaState.localVideo != mediaState.localVideo
				|| newMediaState.captureDevicePosition != mediaState.captureDevicePosition) {
			setMediaState(newMediaState);
		}
		

    }
    
    /**
     * Stores the new state reference and queues mediaStatusChanged. The queued task reads the
     * field when it runs, so it reports the latest stored state.
     */
    private void setMediaState(MediaState newMediaState){
    	LogManager.log(Constants.LogLevel.TRACE, TAG, "Current Media State : mute : "+ newMediaState.mute + 
    			"localVideo : "+ newMediaState.localVideo + "remoteVideo : " + newMediaState.remoteVideo);
    	mediaState = newMediaState;
		threadDispatcher.dispatchNotification(new Runnable() {
			@Override
			public void run() {
				getCallApplicationInterface().mediaStatusChanged(mediaState, callId);
			}
		});
    }

    @Override
    public CallStates getCallState(){
        return callState;
    }
    
    @Override
    public MediaState getMediaState(){
    	return webRTCCall.getMediaState();
    }
    
    public void setCallState(CallStates callState) {
        // Setting the same state twice is a no-op. The queued task reads callState when it runs,
        // so two quick changes can both report the second value.
        if (this.callState != callState) {
        	LogManager.log(Constants.LogLevel.INFO, TAG, "Current State : " + callState);
            this.callState = callState;
            threadDispatcher.dispatchNotification(new Runnable() {
                @Override
                public void run() {
                    callApplicationInterface.callStatusChanged(Call.this.callState, callId);
                }
            });
        }
    }

    /**
     * Default hooks return false; subclasses may override them.
     */
    protected boolean paused() {
        return false;
    }

    protected boolean resumed() {
        return false;
    }

	/**
	 * Starts a thread that builds one PUT request to the session path, then repeats it every
	 * getAuditFrequence seconds until interrupted. The path is built from callId when the thread
	 * starts, so callId must be set before sendAudit.
	 */
	public void sendAudit() {
		audit = new Thread(new Runnable() {
			@Override
			public void run() {
				String suffix = "/callControl/callSessions/"
						+ Call.this.callId;
				LogManager.log(Constants.LogLevel.INFO, TAG,
						"Audit suffix : " + suffix);
				try {
					RestPutRequest putRequest = new RestPutRequest(
							createAuditJsonBody(), suffix);
					// The loop has no exit condition of its own. stopAudit's interrupt makes the
					// sleep throw InterruptedException, even when the interrupt arrives during
					// execute, because the thread's interrupted flag is still set when sleep is
					// entered.
					while (true) {
						RestManager.getInstance().execute(putRequest,
								new RestResponseHandler() {

									@Override
									public void onFinish(RestResponse response) {
										LogManager
												.log(Constants.LogLevel.TRACE,
														TAG,
														"Audit sent! Response Code : "
																+ response.getResponseCode());
									}

									@Override
									public void onException(Exception exception) {
										LogManager
												.log(Constants.LogLevel.ERROR,
														TAG,
														"Audit send failure! : "
																+ exception
																		.getMessage());
									}
								});
						TimeUnit.SECONDS.sleep(Configuration.getInstance()
								.getAuditFrequence());
					}
				} catch (InterruptedException e) {
					LogManager.log(Constants.LogLevel.WARNING, TAG,
							"Audit thread is interrupted!");
				} catch (Exception e) {
					LogManager.log(Constants.LogLevel.ERROR, TAG,
							"Error Occured during Audit sending!");
				}
			}
		});
		audit.start();
	}

	public void stopAudit() {
		// Interrupts only a live thread that is not already interrupted, so repeated calls from
		// dispose are harmless.
		if (audit != null && audit.isAlive() && !audit.isInterrupted()) {
			audit.interrupt();
			LogManager.log(Constants.LogLevel.TRACE, TAG,
					"Sending audit thread interrupted!");
		}
	}

    /**
     * Builds {"callControlRequest":{"type":"audit"}}, the body sent by each audit PUT.
     */
    public JSONObject createAuditJsonBody() throws JSONException {
        JSONObject jSONObject = new JSONObject();

        JSONObject callControlObj = new JSONObject();
        callControlObj.put("type", "audit");
        jSONObject.put("callControlRequest", callControlObj);

        return jSONObject;
    }
	
    @Override
    public void setSpeakerEnabled(boolean state){
    	this.isSpeakerEnabled=state;
    }
    
    @Override
    public boolean isSpeakerEnabled(){
    	return isSpeakerEnabled;
    }
    
    @Override
    public boolean isVoiceEnabled(){
    	return isVoiceEnabled;
    }
    
    @Override
    public void setVoiceEnabled(boolean state){
    	this.isVoiceEnabled=state;
    }
    
    @Override
    public boolean isVideoEnabled(){
    	return isVideoEnabled;
    }
	
    @Override
	public void setVideoEnabled(boolean state){
		this.isVideoEnabled=state;
	}
    
    @Override
    public void setCallerName(String callerName){
    	this.callerName = callerName;
    }
    
    protected String getCallerName(){
    	return callerName;
    }
    
    @Override
	public boolean canReceiveVideo(){
    	// Without a remote description there is nothing to parse, so video is reported as
    	// unavailable.
    	if(webRTCCall.getRemoteDescription() != null){
    		return SDPParser.getVideoMediaLevel(webRTCCall.getRemoteDescription().description) != null ? true : false; 
    	}
    	return false;
	} 
	
    @Override
	public boolean isReceivingVideo(){
    	// True only when the remote SDP has a video media level whose direction contains "send".
    	// For example, "sendrecv" or "sendonly" means the remote sends video, while "recvonly" or
    	// "inactive" gives false.
    	if(webRTCCall.getRemoteDescription() != null){
    		// An audio-only remote description has no video media level
    		return (SDPParser.getVideoMediaLevel(webRTCCall.getRemoteDescription().description) != null
    				&& SDPParser.getVideoMediaLevel(webRTCCall.getRemoteDescription().description).direction.contains("send")) ? true : false;
    	}
    	return false;
	}
	
    @Override
	public boolean isSendingVideo(){
		// Reflects the engine's localVideo flag, which the video start and stop operations change.
		return webRTCCall.getMediaState().localVideo;
	}
	
    @Override
	public boolean canSendVideo(){
		return true;
	}
	
	@Override
	public boolean sendDTMF(char digit) {
        // The state check only logs; in every state the digit is passed to webRTCCall, and its
        // result is returned.
        if(getCallState() != CallStates.IN_CALL && getCallState() != CallStates.REMOTELY_HELD){
    		LogManager.log(Constants.LogLevel.ERROR, TAG, "sendDTMF is not available in call state: "+getCallState());
    	}
        return webRTCCall.sendDTMF(digit);
    }
    
    /**
     * Applies a remote answer to a call update. The state is set to IN_CALL before the answer is
     * applied. If incomingAnswer fails, the engine is rolled back and the outcome is only logged,
     * and success needs no further step.
     */
    public void repondCallUpdateEvent(String remoteDescriptionString){
    	WebRTCHandler handler = new WebRTCHandler() {			
			@Override
			public void onSuccess(String message) {}
			
			@Override
			public void onFail(MobileError error) {
            	webRTCCall.rollback(new WebRTCHandler() {					
					@Override
					public void onSuccess(String message) {
						LogManager.log(Constants.LogLevel.TRACE, TAG, "Rollback is succeded");
					}
					
					@Override
					public void onFail(MobileError error) {
						LogManager.log(Constants.LogLevel.ERROR, TAG, "Rollback is failed");
					}
				});
			}
		};
		
		setCallState(CallStates.IN_CALL);
		webRTCCall.incomingAnswer(remoteDescriptionString, handler);
	}
}
