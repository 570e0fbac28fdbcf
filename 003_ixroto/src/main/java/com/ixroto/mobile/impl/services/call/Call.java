package com.ixroto.mobile.impl.services.call;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.ixroto.mobile.NotificationEngine;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.ProcessListener;
import com.ixroto.mobile.api.services.call.RTPStatisticsHandler;
import com.ixroto.mobile.api.services.call.Snapshot;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.VideoViewType;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.core.webrtc.WebRTCCall;
import com.ixroto.mobile.core.webrtc.WebRTCCallInterface;
import com.ixroto.mobile.core.webrtc.WebRTCCallManager;
import com.ixroto.mobile.core.webrtc.WebRTCStatisticsHandler;
import com.ixroto.mobile.core.webrtc.WebRTCVideoSnaphot;
import com.ixroto.mobile.core.webrtc.sdp.SDPLevel;
import com.ixroto.mobile.core.webrtc.sdp.SDPParser;
import com.ixroto.mobile.core.webrtc.utils.WebRTCMediaState;
import com.ixroto.mobile.core.webrtc.view.VideoView;
import com.ixroto.mobile.impl.services.call.adapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.services.call.operations.CallUpdateOperation;
import com.ixroto.mobile.impl.services.call.operations.ConsultativeTransferOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.DisposeCallOperation;
import com.ixroto.mobile.impl.services.call.operations.EndCallOperation;
import com.ixroto.mobile.impl.services.call.operations.HoldLocalOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.OperationExecutor;
import com.ixroto.mobile.impl.services.call.operations.SendCustomParametersOperation;
import com.ixroto.mobile.impl.services.call.operations.TransferOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.UnholdLocalOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.VideoStartLocalOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.VideoStopLocalOfferOperation;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.StatsReport;

public abstract class Call implements CallInterface, WebRTCCallInterface {
    private static final String TAG = "Call";
    protected String id = UUID.randomUUID().toString();
    private String callId = null; // unique ID with server
    private String calleeAddress;
    private String callerAddress;
    private long callCreateTime;
    
    //string variable for SDP to check whether remote can send or receive video
    protected String remoteSDP = null;
    
    /**
     * Instance of WebRTCCall
     */
    protected WebRTCCall webRTCCall;

    /**
     * instance of application interface to trigger call events.
     */
    protected CallApplicationListener callApplicationInterface;

    /**
     * The VideoView that displays local video
     */
    protected VideoView localVideoView;
    /**
     * The VideoView that displays remote video
     */
    protected VideoView remoteVideoView;
    private boolean isVoiceEnabled;
    private boolean isVideoEnabled;

    /**
     * Whether the local audio of the call is muted
     */
    private boolean muted;

    /**
     * Sends periodic audit requests to the server while the call is ongoing
     */
    private Timer auditTimer = null;

    private CallServiceBase callService;
    private String callerName = "";

    /**
     * State of the call
     */
    // here we set INITIAL as default value, so app will get the INITIAL event first
    private CallState callState = new CallState(CallState.Type.INITIAL, "Reason not provided", 9900);

    /**
     * prefered media attributes are the media attributes of local side which application has set.
     */
    public MediaAttributes preferedMediaAttributes = new MediaAttributes();

    /**
     * media attributes that are in webrtc
     */
    private MediaAttributes mediaAttributes = new MediaAttributes();


    protected CallServiceThreadDispatcher threadDispatcher = CallServiceThreadDispatcher.getInstance();

    /**
     * Executes the queued call operations.
     */
    protected OperationExecutor operationExecutor = new OperationExecutor();

    /**
     * ice sender object that stores and sends ice messages to server at specific intervals.
     */
    protected ICESender iceSender = new ICESender(callId);

    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    // They map custom parameters received from app server's incoming call event or
    // received in call state notifications from app server.
    private Map<String, String> customParameters;
    
	// Should be used for determining if ice needs to be restarted or not. For e.g if connection state fails, user network has changed
    private boolean shouldICERestart = false;

    /**
     * default constructor for call
     */
    Call() {
    }

    /**
     * constructor that uses the given value as the SDK generated id when it is not null
     *
     * @param callId id to use
     */
    Call(String callId) {
        // A null id keeps the random UUID assigned at field initialization.
        if (callId != null) {
            this.id = callId;
        }
    }

    /**
     * Method to start video of the local user during the call.
     */
    @Override
    public void videoStart() {
        // Requests like this one go through the call-service thread and then into the operation
        // queue. The operations run in queue order, not as soon as the method returns.
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "videoStart is called for call " + getCallId());
                VideoStartLocalOfferOperation videoStartOperation = new VideoStartLocalOfferOperation(Call.this);
                operationExecutor.addOperationToQueue(videoStartOperation);
            }
        });
    }

    /**
     * Method to stop video of the local user during the call.
     */
    @Override
    public void videoStop() {

        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "VideoStop is called for call " + getCallId());
                VideoStopLocalOfferOperation videoStopOperation = new VideoStopLocalOfferOperation(Call.this);
                operationExecutor.addOperationToQueue(videoStopOperation);

            }
        });
    }

    /**
     * Method to hold a call.
     * This operation can be cancelled by  calling {@link #unHoldCall()}.
     */
    @Override
    public void holdCall() {

        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "holdCall is called for call " + getCallId());
                HoldLocalOfferOperation holdOperation = new HoldLocalOfferOperation(Call.this);
                operationExecutor.addOperationToQueue(holdOperation);
            }
        });
    }

    /**
     * Method to un-hold an incall.
     */
    @Override
    public void unHoldCall() {

        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "unHoldCall is called for call " + getCallId());
                // Unhold asks for the local audio and video the application last chose, not the
                // values WebRTC reports now. That is how mute (preferred audio false) survives a
                // hold and unhold cycle.
                UnholdLocalOfferOperation unholdOperation =
                        new UnholdLocalOfferOperation(Call.this, preferedMediaAttributes.getLocalAudio(), preferedMediaAttributes.getLocalVideo());
                operationExecutor.addOperationToQueue(unholdOperation);
            }
        });
    }

    /**
     * Method to mute audio during in-call.
     * This operation can be cancelled by  calling {@link #unMute()}.
     */
    @Override
    public void mute() {

        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "mute is called for call " + getCallId());
                // The checks run in a fixed order, and each failure reports once and stops. First
                // "already muted" (4005), then a state other than IN_CALL or REMOTELY_HELD (4005),
                // and only then WebRTC itself (4013). A WebRTC failure leaves muted and the
                // preferred audio unchanged.
                if (getMediaAttributes().getLocalAudio() == false) {
                    muteFailed(new MobileError(4005, "current state is already mute"));
                    return;
                }

                if (getCallState().getType() != CallState.Type.IN_CALL && getCallState().getType() != CallState.Type.REMOTELY_HELD) {
                    muteFailed(new MobileError(4005, "mute is not suitable operation for current call state :" + getCallState().getType()));
                    return;
                }
                if (webRTCCall.setAudioEnabled(false) == false) {
                    muteFailed(new MobileError(4013, "mute failed from webRTC"));
                    return;
                }

                muteSucceeded();

            }
        });
    }


    private void muteSucceeded() {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Mute call succeeded local audio state :" + getMediaAttributes().getLocalAudio());
        // The preferred local audio is cleared together with the muted flag. unHoldCall passes the
        // preferred audio to its operation, so a call muted before hold stays muted after unhold.
        muted = true;
        preferedMediaAttributes.setLocalAudio(false);
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.muteCallSucceed(Call.this);
            }
        }, Call.this);
    }

    private void muteFailed(final MobileError error) {
        LogManager.log(Constants.LogLevel.ERROR, TAG, "Mute call can not be done. Error : " + error.getErrorMessage());
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.muteCallFailed(Call.this, error);
            }
        }, Call.this);
    }

    /**
     * Method to un-mute the call after performing mute operation.
     */
    @Override
    public void unMute() {

        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "unMute is called for call " + getCallId());

                // This mirrors mute(). An already unmuted call or a wrong state fails with 4005
                // before WebRTC is touched, and a WebRTC refusal fails with 4013.
                if (getMediaAttributes().getLocalAudio()) {
                    unMuteFailed(new MobileError(4005, "current state is already unmute"));
                    return;
                }

                if (getCallState().getType() != CallState.Type.IN_CALL && getCallState().getType() != CallState.Type.REMOTELY_HELD) {
                    unMuteFailed(new MobileError(4005, "unMute is not suitable operation for current call state :" + getCallState().getType()));
                    return;
                }

                if (webRTCCall.setAudioEnabled(true) == false) {
                    unMuteFailed(new MobileError(4013, "unMute failed from webRTC"));
                    return;
                }

                unMuteSucceeded();
            }
        });
    }

    private void unMuteSucceeded() {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "unMute call succeeded local audio state :" + getMediaAttributes().getLocalAudio());
        muted = false;
        preferedMediaAttributes.setLocalAudio(true);
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.unMuteCallSucceed(Call.this);
            }
        }, Call.this);
    }

    private void unMuteFailed(final MobileError error) {
        LogManager.log(Constants.LogLevel.ERROR, TAG, "unMute call can not be done. Error : " + error.getErrorMessage());
        threadDispatcher.dispatchCallback(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.unMuteCallFailed(Call.this, error);
            }
        }, Call.this);
    }

    /**
     * Send custom parameters to server in call update request.
     * These parameters will be sent with real time call state notifications to other party.
     *
     * @param customParameters is custom parameters that will be sent.
     */
    @Override
    public void sendCustomParameters(final Map<String, String> customParameters) {

        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "sendCustomParameters is called for call " + getCallId());
                SendCustomParametersOperation sendCustomParametersOperation =
                        new SendCustomParametersOperation(Call.this, customParameters);
                operationExecutor.addOperationToQueue(sendCustomParametersOperation);
            }
        });
    }

    /**
     * Method to end call by local party to other party.
     */
    @Override
    public void endCall() throws MobileException {
        final CallState endCallState = new CallState(CallState.Type.ENDED, "Reason not provided", 9901);
        endCall(endCallState, false);
    }

    /**
     * Method to end call by local party to other party.
     */
    @Override
    public void endCall(String callEndReason) throws MobileException {
        // A null reason takes the plain endCall() path, so no end reason is sent to the server.
        if (callEndReason == null) {
            endCall();
            return;
        }
        final CallState endCallState = new CallState(CallState.Type.ENDED, callEndReason, 9901);
        endCall(endCallState, true);
    }

    protected void endCall(final CallState endCallState, final boolean sendEndCallReason) throws MobileException {

        LogManager.log(Constants.LogLevel.TRACE, TAG, "endCall api triggered with callId:" + callId + " and call state: " + callState.getType());
        // Only the log above runs on the caller's thread. The end operation is created and queued
        // later on the ThreadManager thread.
        ThreadManager.getInstance().dispatch(new Runnable() {

            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "endCall is called for call " + getCallId());
                EndCallOperation endCallOperation = new EndCallOperation(Call.this, endCallState, true, sendEndCallReason);
                operationExecutor.addOperationToQueue(endCallOperation);
            }
        });
    }

    public void dispose(final CallState endCallState) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Disposing call " + getCallId());
        // get instance of callservice
        if ((callService = CallServiceProvider.createCallService()) != null) {
            // remove the call object from call service.
            callService.removeCall(this);
        }
        // The WebRTC call is disposed first, but its peer connection factory is still read
        // afterwards to release the sources.
        webRTCCall.dispose();
        if (callService.getActiveCalls().count() == 0)
            WebRTCCallManager.getInstance().releaseSources(webRTCCall.getPeerConnectionFactory());

        localVideoView = null;
        remoteVideoView = null;
        iceSender.dispose();
        // Auditing is stopped before the ENDED state is set. That way a pending audit tick cannot
        // run against a call that is already reported as ended.
        stopAudit();
        // ENDED is set last, so the application hears of the end only after the views, ICE sender
        // and audit are torn down. If the state is already ENDED, setCallState drops this one and
        // no second end event is sent.
        setCallState(endCallState);
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Call is disposed!");
    }

    /**
     * Change camera position that will be used, optionally with a camera resolution.<br>
     * Application can also set a listener to know the success/failure status of this
     * operation. The listener will be triggered on the same thread as this method is called.
     *
     * @param position         the front or back camera position
     * @param videoResolution  The video resolution to use.
     * @param processListener the listener that will be triggered after the operation gets finished.
     */
    @Override
    public void setCaptureDevice(int position, Camera.Size videoResolution,
                                 final ProcessListener processListener) {
        setCaptureDevice(position, null, videoResolution, processListener);
    }

    /**
     * Change the capture device to screen capture.<br>
     * Application can also set a listener to know the success/failure status of this
     * operation. The listener will be triggered on the same thread as this method is called.
     *
     * @param mediaProjectionPermissionResultData the screen capture resultData
     * @param processListener							   the listener that will be triggered after the operation gets finished.
     */
    @Override
    public void setCaptureDevice(Intent mediaProjectionPermissionResultData,
                                 final ProcessListener processListener) {

        setCaptureDevice(-1, mediaProjectionPermissionResultData, null, processListener);
    }

    /**
     * Change the video resolution to the specified width and height.
     *
     * @param width  The video width.
     * @param height The video height.
     */
    @Override
    public void changeVideoResolution(final int width, final int height) {
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                webRTCCall.changeVideoResolution(width, height);
            }
        });
    }

    private void setCaptureDevice(final int position, final Intent mediaProjectionPermissionResultData, final Camera.Size
            videoResolution, final ProcessListener processListener) {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "setCaptureDevice for call " + getCallId());
        // The calling thread's Looper is captured here, before dispatch, so that the listener runs
        // back on the thread that called setCaptureDevice.
        final Looper myLoopper = Looper.myLooper();
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {

                // Only -1, 0 and 1 are accepted. -1 selects the screen-capture path below, and
                // every other value fails with 4006 before WebRTC is touched.
                if (position != -1 && position != 0 && position != 1) {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Invalid camera position, mobilesdk supports only front and back camera");
                    triggerSetCaptureDeviceCallback(processListener, myLoopper, new MobileError(4006, "Invalid camera position."));
                    return;
                }

                try {
                    // The camera path needs a camera position and no projection intent. An intent
                    // combined with a camera position is rejected with 4006 in the else branch.
                    if (position > -1 && mediaProjectionPermissionResultData == null) {
                        if (webRTCCall.setCaptureDevice(preferedMediaAttributes.getLocalVideo(), position,
                                videoResolution, new CameraVideoCapturer.CameraSwitchHandler() {
                                    @Override
                                    public void onCameraSwitchDone(boolean isFrontCamera) {
                                        triggerSetCaptureDeviceCallback(processListener, myLoopper, null);
                                    }

                                    @Override
                                    public void onCameraSwitchError(String errorDescription) {
                                        LogManager.log(Constants.LogLevel.ERROR, TAG, errorDescription);
                                        triggerSetCaptureDeviceCallback(processListener, myLoopper, new
                                                MobileError(4006, errorDescription));
                                        return;
                                    }
                                })) {
                            return;
                        }
                    } else {
                        if (position != -1) {
                            triggerSetCaptureDeviceCallback(processListener, myLoopper, new
                                    MobileError(4006, "Invalid setCaptureDevice parameter"));
                            return;
                        }
                        webRTCCall.setCaptureDevice(mediaProjectionPermissionResultData);
                    }
                } catch (MobileException mobileException) {
                    triggerSetCaptureDeviceCallback(processListener, myLoopper, new MobileError(mobileException));
                    return;
                }

                // If it reaches here, it means that the capture device is set successfully
                triggerSetCaptureDeviceCallback(processListener, myLoopper, null);
            }
        });
    }

    private void triggerSetCaptureDeviceCallback(final ProcessListener processListener,
                                                 Looper myLoopper,
                                                 final MobileError error) {
        // A null listener means the result is not reported at all.
        if (processListener != null) {
            threadDispatcher.dispatchToThisLooper(myLoopper, new Runnable() {

                @Override
                public void run() {
                    if (error != null)
                        processListener.onFailed(error);
                    else
                        processListener.onSuccess();
                }
            });
        }
    }

    /**
     * Transfer call to a new address. This is a blind transfer.
     *
     * @param newAddress to which call should be blind transfered.
     */
    @Override
    public void transferCall(final String newAddress) {
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Transfer is triggered from call " + getCallId());
                TransferOfferOperation transferOfferOperation = new TransferOfferOperation(Call.this, newAddress);
                operationExecutor.addOperationToQueue(transferOfferOperation);
            }
        });
    }

    /**
     * Consultative transfer between two calls (ongoing target call and current call)
     *
     * @param targetSession to which current call should be transfered
     */
    @Override
    public void consultativeTransfer(final CallInterface targetSession) {
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Consultative Transfer is triggered from call " + getCallId());
                ConsultativeTransferOfferOperation consultativeTransferOfferOperation =
                        new ConsultativeTransferOfferOperation(Call.this, targetSession);
                operationExecutor.addOperationToQueue(consultativeTransferOfferOperation);
            }
        });
    }


    /**
     * Gives the address of the caller.
     *
     * @return caller address
     */
    @Override
    public String getCallerAddress() {
        return callerAddress;
    }

    /**
     * Gives the address of the callee.
     *
     * @return callee's address
     */
    @Override
    public String getCalleeAddress() {
        return calleeAddress;
    }

    /**
     * set current call calleeAddress
     * <p>
     * null or unchanged values are ignored; otherwise listeners are notified of the change.
     *
     * @param calleeAddress new callee address
     */
    public void setCalleeAddress(String calleeAddress) {
        if (calleeAddress == null || calleeAddress.equals(this.calleeAddress)) {
            return;
        }
        // PropertyChangeSupport calls listeners synchronously, before the field is assigned.
        // Listeners that read getCalleeAddress() during the event still see the old value. Only
        // listeners registered with a key whose toString() is "calleeAddress" receive it.
        this.propertyChangeSupport.firePropertyChange("calleeAddress", this.calleeAddress, calleeAddress);
        this.calleeAddress = calleeAddress;
    }

    /**
     * set caller address
     *
     * @param callerAddress new caller address
     */
    public void setCallerAddress(String callerAddress) {
        if (callerAddress == null || callerAddress.equals(this.callerAddress)) {
            return;
        }
        // The same ordering applies here: listeners run before the new caller address is stored,
        // and only those under the "callerAddress" key are told.
        this.propertyChangeSupport.firePropertyChange("callerAddress", this.callerAddress, callerAddress);
        this.callerAddress = callerAddress;
    }

    /**
     * get the call ID given by the server
     */
    @Override
    public String getCallId() {
        return callId;
    }

    /**
     * get the mobile sdk generated ID
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * set call id
     *
     * @param callId call ID given by the server
     * @return false if the call is black listed and will be disposed, otherwise true
     */
    public boolean setCallId(String callId) {
        // The ICE sender is given the server id before its delayed send, so candidates gathered
        // earlier go out under that id. The blacklist check comes after the id is stored
        // everywhere, so the queued dispose works on a fully identified call.
        this.webRTCCall.setCallId(callId);
        this.iceSender.setCallId(callId);
        iceSender.sendICECandidatesWithDelay();
        this.callId = callId;
        if (CallService.getInstance().isBlackListed(callId)) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Call is in the black list it will be dispose, callId: " + callId);
            DisposeCallOperation disposeCallOperation = new DisposeCallOperation(this,
                    new CallState(CallState.Type.ENDED, "Ended by local user", 9901), true);
            getOperationExecutor().addOperationToQueue(disposeCallOperation);
            // false tells the caller that this call is already queued for disposal and should not
            // be used further.
            return false;
        }
        return true;
    }

    /**
     * <p>if application gets a call invitation or should send call invitation,
     * video will be rendered to this view.</p>
     */
    @Override
    public void setLocalVideoView(final VideoView localView) {
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Setting local view for call " + getCallId());
                Call.this.localVideoView = localView;
                webRTCCall.setLocalVideoView(localView);
            }
        });
    }

    /**
     * The view that is used to render Local track.
     */
    public VideoView getLocalVideoView() {
        return localVideoView;
    }

    /**
     * <p>if application gets a call invitation or should send call invitation,
     * video will be rendered to this view.</p>
     */
    @Override
    public void setRemoteVideoView(final VideoView remoteView) {
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Setting remote view for call " + getCallId());
                Call.this.remoteVideoView = remoteView;
                webRTCCall.setRemoteVideoView(remoteView);
            }
        });
    }

    /**
     * The view that is used to render remote track.
     */
    public VideoView getRemoteVideoView() {
        return remoteVideoView;
    }

    /**
     * Toggle local and remote views to bring views to front.
     * @param videoViewType The video view type. It can be either remoteView or localView
     */
    @Override
    public void bringVideoViewToFront(final VideoViewType videoViewType) {
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Bringing the " + videoViewType + "view to front");
                webRTCCall.bringVideoViewToFront(videoViewType);
            }
        });
    }

    /**
     * Gives the video view that is in front.
     * @return The videoViewType. It can be localView, remoteView or none.
     */
    @Override
    public VideoViewType getVideoViewOnFront() {
        return webRTCCall.getVideoViewOnFront();
    }

    /**
     * get the instance of calling application interface.
     */
    protected CallApplicationListener getCallApplicationInterface() {
        return callApplicationInterface;
    }

    /**
     * Method to set application interface to the call service.
     *
     * @param callApplicationInterface listener for call events
     */
    protected void setCallApplicationInterface(CallApplicationListener callApplicationInterface) {
        this.callApplicationInterface = callApplicationInterface;
    }

    /**
     * Method to get the current call state of the session/call.
     * For details about the call states refer to CallState.Type
     *
     * @return CallState
     */
    @Override
    public CallState getCallState() {
        return callState;
    }

    /**
     * Gives media attributes of the call which include audio/video local and remote sent/receive details.
     *
     * @return MediaAttributes
     */
    @Override
    public MediaAttributes getMediaAttributes() {
        // Once the call has ENDED, callers get a new default MediaAttributes, never the stored
        // one. Mute and unmute checks after the end therefore see those defaults.
        if (this.getCallState().getType() == CallState.Type.ENDED) {
            return new MediaAttributes();
        } else {
            return mediaAttributes;
        }
    }

    /**
     * Method to know if current call is mute.
     *
     * @return true if call is mute otherwise false.
     */
    @Override
    public boolean isMute() {
        return muted;
    }


    /**
     * Set current call state.
     *
     * @param newState as to be set
     */
    public void setCallState(CallState newState) {
        setCallState(newState.getType(), newState.getReason(), newState.getStatusCode());
    }

    /**
     * sub method for setting the call state, <br>
     * here we provide default reason as not provided.
     *
     * @param newState as to be set
     */
    public void setCallState(CallState.Type newState) {
        setCallState(newState, "Reason not provided", 9900);
    }

    /**
     * Method to set call state including reason.
     * A status code that is not a number is replaced by the default one.
     *
     * @param newState new call state
     * @param reason reason of the state change
     * @param statusCodeString status code as text
     */
    public void setCallState(CallState.Type newState, String reason, String statusCodeString) {
        int statusCodeInt;
        // The status code must be an optional minus sign and 1 to 10 digits. For example, "486"
        // gives 486, while "abc", "" or null fall back to 9900.
        if (statusCodeString != null && statusCodeString.matches("^-?\\d{1,10}$")) {
            statusCodeInt = Integer.parseInt(statusCodeString);
        } else {
            statusCodeInt = 9900;
        }
        setCallState(newState, reason, statusCodeInt);
    }

    /**
     * Method to set call state including reason.
     * The new state is discarded if it equals the current state or the call has ended,
     * unless the current state is INITIAL.
     *
     * @param newState new call state
     * @param reason reason of the state change
     * @param statusCodeInt status code
     */
    public void setCallState(CallState.Type newState, String reason, int statusCodeInt) {
        // This runs before the discard check, so any IN_CALL request tries to start auditing.
        // initializeSendingAudit returns early when a timer already exists, so a repeated IN_CALL
        // never starts a second timer.
        if (newState == CallState.Type.IN_CALL) {
            initializeSendingAudit();
        }
        // A new state is dropped when it equals the current one or the call has already ENDED,
        // except while the current state is INITIAL. For example, IN_CALL then IN_CALL again
        // notifies once, and nothing after ENDED is reported. Leaving INITIAL is always accepted,
        // even to INITIAL itself.
        if ((callState.getType() == newState || callState.getType() == CallState.Type.ENDED)
                && callState.getType() != CallState.Type.INITIAL) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Discarding to set call state to " + newState + " because of current state is " + callState.getType() + " for call " + getCallId());
            return;
        }
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Setting call state " + newState + " for call " + getCallId());
        // The notification gets its own CallState built from the arguments, because callState
        // below is changed in place. A later state change that happens before the dispatched
        // runnable runs therefore cannot alter what this notification reports.
        final CallState state = new CallState(newState, reason, statusCodeInt);
        callState.setType(newState);
        // set call reason to new state
        callState.setReason(reason);
        callState.setStatusCode(statusCodeInt);

        threadDispatcher.dispatchNotification(new Runnable() {
            @Override
            public void run() {
                callApplicationInterface.callStatusChanged(Call.this, state);
            }
        });
    }

    /**
     * @return always false
     */
    public boolean paused() {
        // This always returns false.
        boolean retValue = false;
        return retValue;
    }

    /**
     * @return always false
     */
    public boolean resumed() {
        // This always returns false.
        boolean retValue = false;
        return retValue;
    }

    /**
     * initializeSendingAudit method
     * <p>
     * This method starts submitting call audit requests to the server.
     */
    public void initializeSendingAudit() {
        // There is at most one audit timer per call. It is created again only after stopAudit has
        // set it back to null.
        if (auditTimer != null) {
            return;
        }
        // With auditing off, or a frequency below 1, no timer is created and the call is never
        // audited. Only a warning is logged.
        if (Config.isAudit && Config.auditFrequence >= 1) {
            // auditFrequence is in seconds and the timer wants milliseconds. For example, 30 gives
            // a 30000 ms period. Because the delay is 0, the first audit is sent right away, not
            // after one period.
            int auditInterval = Config.auditFrequence * 1000;
            // The failure counter lives across timer runs and is reset by every successful audit.
            // So only consecutive failures count.
            final AtomicInteger auditFailCount = new AtomicInteger(0);
            auditTimer = new Timer();
            TimerTask auditTimerTask = new TimerTask() {
                @Override
                public void run() {
                    String callType;
                    // The response type is chosen on every tick from the current login type, not
                    // fixed when the timer is created.
                    if (Config.loginType == Constants.LoginType.REGULAR_ANONYMOUS || Config.loginType == Constants.LoginType.TOKEN_BASED_ANONYMOUS) {
                        callType = "callMeResponse";
                    } else {
                        callType = "callControlResponse";
                    }
                    RequestAdapterFactory.createRequestAdapter().sendAuditCallRequest(Call.this, new RestResponseHandler(callType, "CallService.CallAuditResponse"){
                        @Override
                        public void onFinish(RestResponse response) {
                            auditFailCount.set(0);
                            LogManager.log(Constants.LogLevel.TRACE, TAG, "Audit sent successfully  callId: " + getCallId());
                        }

                        @Override
                        public void onFail(MobileError error) {
                            LogManager.log(Constants.LogLevel.ERROR, TAG, "Audit send failed!: " + error.getErrorMessage() + " Code:" + error.getErrorCode() + " callId: " + getCallId());
                            // 42: REST resource identifier does not exist
                            if (error.getErrorCode() == 42) {
                                LogManager.log(Constants.LogLevel.WARNING, TAG, "Ending call since audit returns REST_RESOURCE_IDENTIFIER_DOES_NOT_EXIST. Error: " + error.getErrorMessage() + " Error Code:" + error.getErrorCode());
                                Call.this.dispose(new CallState(CallState.Type.ENDED, "Call does not exist on server", 9906));
                            } else {
                                // Any other error ends the call only on the second consecutive
                                // failure. Fail then fail ends the call, while fail, success, fail
                                // leaves the count at 1.
                                if (auditFailCount.incrementAndGet() > 1) {
                                    LogManager.log(Constants.LogLevel.WARNING, TAG, "Ending call because of audit error, FailCount:" + auditFailCount.get() );
                                    Call.this.dispose(new CallState(CallState.Type.ENDED, "Audit could not be sent within interval", 9906));
                                }
                            }
                        }
                    });
                }
            };
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Initializing send call audit ");
            auditTimer.schedule(auditTimerTask, 0, auditInterval);
            return;
        }
        LogManager.log(Constants.LogLevel.WARNING,TAG, "Call audit can not be initialized. because of audit configuration " );
    }

    /**
     * Stop audit timer and set null to it.
     */
    public void stopAudit()
    {
        if(auditTimer != null) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Stopping send call audit ");
            // Timer.cancel stops future runs but does not interrupt a tick that is already
            // running. Setting the field to null lets a later IN_CALL start a fresh timer.
            auditTimer.cancel();
            auditTimer = null;
        }
    }

    /**
     * Gives a boolean that decides if a call has voice enabled or not
     *
     * @return true if voice enabled for the call, else false.
     */
    @Override
    public boolean isVoiceEnabled() {
        return isVoiceEnabled;
    }

    /**
     * Set if the call is voice enabled or not.
     *
     * @param isVoiceEnabled whether voice is enabled
     */
    @Override
    public void setVoiceEnabled(boolean isVoiceEnabled) {
        this.isVoiceEnabled = isVoiceEnabled;
    }

    /**
     * Gives a boolean that decides if a call has video enabled or not
     *
     * @return true if video enabled for the call, else false.
     */
    @Override
    public boolean isVideoEnabled() {
        return isVideoEnabled;
    }

    /**
     * Set if the call is video enabled or not.
     *
     * @param isVideoEnabled whether video is enabled
     */
    @Override
    public void setVideoEnabled(boolean isVideoEnabled) {
        this.isVideoEnabled = isVideoEnabled;
    }

    /**
     * Sets caller name
     */
    @Override
    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    /**
     * Gives caller name
     */
    public String getCallerName() {
        return callerName;
    }

    @Override
    public boolean canReceiveVideo() {
    	// With no remote SDP, receiving video is reported as not possible. canSendVideo treats the
    	// same case the opposite way.
    	if(remoteSDP == null) {
    		return false;
    	}
    	// This looks inside the video media section only; the negative lookahead stops the match
    	// at the next "m=" line, and DOTALL lets it span lines. The remote side sends video when
    	// its direction is sendrecv or sendonly. For example, "m=video ...\r\na=sendonly\r\n"
    	// gives true, while a=recvonly or a null SDP gives false.
    	Pattern videopatt=Pattern.compile("m=video(?:(?!m=).)*a=(sendrecv|sendonly)(?:\\r|\\n)", Pattern.DOTALL);
        Matcher videomatch = videopatt.matcher(remoteSDP);
        if (videomatch.find() == true) {
            return true;
        }
        return false;
    }
    
    @Override
    public boolean canSendVideo() {
    	if(remoteSDP == null || remoteSDP.equals(""))
    	{
    		// Without a remote SDP nothing restricts sending video
    		return true;
    	}
    	// Remote side accepts video when its video media is sendrecv or recvonly
    	Pattern videopatt=Pattern.compile("m=video(?:(?!m=).)*a=(sendrecv|recvonly)(?:\\r|\\n)", Pattern.DOTALL);
        Matcher videomatch = videopatt.matcher(remoteSDP);
        if(videomatch.find() == true)
        {
        	return true; 
        }
        return false;
    }
    
    @Override
    public MediaState getMediaState() {
        WebRTCMediaState webRTCMediaState = webRTCCall.getMediaState();
        MediaState mediaState = new MediaState();
        mediaState.localVideo = webRTCMediaState.localVideo;
        mediaState.remoteVideo = webRTCMediaState.remoteVideo;
        mediaState.mute = muted;
        mediaState.remoteMute = webRTCMediaState.remoteMute;
        mediaState.captureDevicePosition = webRTCMediaState.captureDevicePosition;
        return mediaState;
    }

    @Override
    public boolean isReceivingVideo() {
        String remoteDescription = webRTCCall.getRemoteSDP();
        if (remoteDescription != null) {
            // An audio-only remote description has no video media level
            SDPLevel videoMediaLevel = SDPParser.getVideoMediaLevel(remoteDescription);
            return videoMediaLevel != null && videoMediaLevel.direction.contains("send");
        }
        return false;
    }

    @Override
    public boolean isSendingVideo() {
        return webRTCCall.getMediaState().localVideo;
    }

    @Override
    public void switchCameraToPosition(final int position) throws MobileException {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // Camera switching needs IN_CALL or REMOTELY_HELD and local video on. Refusals and
                // failures are only logged, and the app gets no callback.
                if (getCallState().getType() != CallState.Type.IN_CALL && getCallState().getType() != CallState.Type.REMOTELY_HELD) {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "switchCameraToPosition is not available in call state: " + getCallState().getType());
                    return;
                }
                if (!getMediaState().localVideo) {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "switchCameraToPosition is not available when local video is off");
                    return;
                }
                try {
                    webRTCCall.setCaptureDevice(true, position, null, new CameraVideoCapturer.CameraSwitchHandler() {
                        @Override
                        public void onCameraSwitchDone(boolean isFrontCamera) {
                            LogManager.log(Constants.LogLevel.TRACE, TAG, "Camera switched, front camera: " + isFrontCamera);
                        }

                        @Override
                        public void onCameraSwitchError(String errorDescription) {
                            LogManager.log(Constants.LogLevel.ERROR, TAG, errorDescription);
                        }
                    });
                } catch (MobileException e) {
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Exception occurred while switching the camera", e);
                }
            }
        });
    }

    /**
     * Get current video capture device
     *
     * @return int current capture device. It can be the front or back camera position, or -1 if
     *              the capture device is MediaProjectionManager.
     */
    @Override
    public int getActiveCamera() {
        // -1 means the capture device is screen capture, not a camera.
        return webRTCCall.getCurrentCameraPosition();
    }

    /**
     * Get active camera resolution
     *
     * @return the active resolution
     */
    @Override
    public Camera.Size getCameraResolution() {
        return webRTCCall.getCurrentVideoResolution();
    }

    /**
     * Method to send DTMF
     *
     * @param dtmf tone to send
     */
    @Override
    public boolean sendDTMF(char dtmf) {
        return webRTCCall.sendDTMF(dtmf);
    }

    @Override
    public void webRTCMediaStateChanged(final WebRTCMediaState newMediaState) {

        /**
         * This is work around. At present it is assumed that once remote
         * party is ringing at that time even if one have calling the
         * disableVideo on incoming call then even though video is
         * disabled from webRTC it is not disabled from remote side what
         * so ever.
         */
        if (mediaAttributes.isEqualToCurrentMediaAttributes(newMediaState) ||
                (this instanceof IncomingCall && (callState.getType() == CallState.Type.RINGING
                        || callState.getType() == CallState.Type.INITIAL))) {
            // media attributes have not changed, so discard this notification.
            // or here audio / video disable is disabled. discard the notification.
            return;
        }
        // The application listener reads the field when the runnable runs, not when it is queued.
        // A newer state that is stored in between is the one that gets reported.
        mediaAttributes = new MediaAttributes(newMediaState);
        threadDispatcher.dispatchNotification(new Runnable() {
            @Override
            public void run() {
                getCallApplicationInterface().mediaAttributesChanged(Call.this, new MediaAttributes(mediaAttributes));
            }
        });

    }

    /**
     * The "callId" entry holds the SDK-generated id from getId(), not the server call id.
     */
    @Override
    public void additionalInfo(final String action, final String type, final long time) {
        final Map<String, String> infoMap = new HashMap<>();
        infoMap.put("action", action);
        infoMap.put("type", type);
        infoMap.put("callId", getId());
        infoMap.put("time", Long.toString(time));
        dumpDetailedInfo(infoMap);
        threadDispatcher.dispatchNotification(new Runnable() {
            @Override
            public void run() {
                getCallApplicationInterface().callAdditionalInfoChanged(Call.this, infoMap);
            }
        });
    }

    private void dumpDetailedInfo(Map<String, String> infoMap) {
        // This always parses, because additionalInfo stores the time with Long.toString.
        long time = Long.parseLong(infoMap.get("time"));
        String action = infoMap.get("action");
        String type = infoMap.get("type");
        String callId = infoMap.get("callId");
        // A "callCreate" or "incomingCall" event resets the base time, so its own delay is 0. For
        // example, a create at 1000 and a later event at 1500 log 500. Before any create event the
        // base is 0, so the delay equals the raw time.
        if (type.equals("callCreate") || type.equals("incomingCall")) {
            callCreateTime = time;
        }

        long delay = time - callCreateTime;
        LogManager.log(Constants.LogLevel.INFO,TAG, "Time from creating call till " + type + " is " + delay + "for callId" + callId);
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> entry : infoMap.entrySet()) {
            // Each entry is written as "key:value," followed by a newline, so the last entry also
            // ends in a comma before "}".
            sb.append(entry.getKey()).append(":").append(entry.getValue()).append(",\n");
        }
        sb.append("}");
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Detailed info is " + sb.toString());
    }

    /**
     * Method to add Remote ICE Candidate(s) to the call.
     *
     * @param ices remote ICE candidates
     */
    public void addIceCandidate(ArrayList<HashMap<String, Object>> ices) {
        webRTCCall.addIceCandidate(ices);
    }

    /**
     * Method to pass Local ICE Candidate to the sender
     *
     * @param ice local ICE candidate
     */
    @Override
    public void onIceCandidate(JSONObject ice) {
        LogManager.log(Constants.LogLevel.TRACE, TAG,"Ice candidate received from PCObserverTrickle");
        // While an incoming call is still INITIAL or RINGING, local candidates are dropped, not
        // queued. This uses the same state condition under which webRTCMediaStateChanged ignores
        // media changes.
        if ((this instanceof IncomingCall) && ((callState.getType() == CallState.Type.INITIAL) || (callState.getType() == CallState.Type.RINGING))) {
            return;
        }
        iceSender.addICECandidate(ice);
        LogManager.log(Constants.LogLevel.TRACE, TAG,"Ice candidate received added to ICESender");
    }

    @Override
    public void getRTPStatistics(final RTPStatisticsHandler handler) {
        final Looper currentLooper = Looper.myLooper();

        final WebRTCStatisticsHandler webRTCStatisticsHandler = new WebRTCStatisticsHandler() {
            @Override
            public void onReportReceived(StatsReport[] reports) {

                final CallStatistic[] statistics = new CallStatistic[reports.length];
                for (int i = 0; i < reports.length; i++) {
                    StatsReport report = reports[i];
                    statistics[i] = new CallStatistic(report.id, report.type, report.timestamp, report.values);
                }

                threadDispatcher.dispatchToThisLooper(currentLooper, new Runnable() {
                    @Override
                    public void run() {
                        handler.onReportReceived(statistics);
                    }
                });
            }
        };

        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                webRTCCall.getRTPStatistics(webRTCStatisticsHandler);
            }
        });
    }

    public WebRTCCall getWebRTCCall() {
        return webRTCCall;
    }

    public CallServiceThreadDispatcher getThreadDispatcher() {
        return threadDispatcher;
    }

    public OperationExecutor getOperationExecutor() {
        return operationExecutor;
    }

    public CallApplicationListener getCallApplicationListener() {
        return callApplicationInterface;
    }

    @Override
    public void addPropertyChangeListener(Constants.ChangeListenerKey propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName.toString(), listener);
    }

    public void restartICE() {
        // A restart is only queued when the last ICE connection state was FAILED. Otherwise the
        // request is just logged.
        if (shouldICERestart) {
            CallUpdateOperation callUpdateOperation = new CallUpdateOperation(this, true);
            operationExecutor.addOperationToQueue(callUpdateOperation);
        } else {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Restart has been triggered but condition is not valid for ICE restart" + getCallId());
        }
    }

    @Override
    public void didChangeIceConnectionState(WRTCConnectionState newState) {
        // should ice be restarted
        shouldICERestart = (newState == WRTCConnectionState.FAILED);
        // If ice condition is true and noticationEngine is connected
        if (shouldICERestart && NotificationEngine.getInstance().isConnected()) {
            // When the notification engine is not connected, no restart happens now.
            // shouldICERestart stays true, so a later restartICE() call can still act until
            // another state change clears it.
            restartICE();
        }
    }

    @Override
    public void setCustomParameters(Map<String, String> customParameters) {
        // The map is stored as given.
        this.customParameters = customParameters;
    }

    @Override
    public Map<String, String> getCustomParameters() {
        return customParameters;
    }

    @Override
    public void takeLocalVideoSnapshot(final Snapshot.TakeSnapshotCallback callback) {
        // The snapshot is only taken while local video is on, and otherwise fails with 4013.
        // Success is reported on whatever thread WebRTC uses for its callback, not through the
        // dispatcher.
        if(getMediaAttributes().getLocalVideo()) {
            webRTCCall.takeSnapshot(new WebRTCVideoSnaphot.WebRTCVideoSnaphotCreationCallback() {
                @Override
                public void onCreation(WebRTCVideoSnaphot snaphot) {
                    callback.onSuccess(VideoSnaphot.convert(snaphot));
                }
            });
        } else {
            callback.onError(new MobileError(4013, "Local video is not available. Cannot capture a snapshot."));
        }
    }
}
