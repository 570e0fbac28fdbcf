package com.ixroto.kandy.spidr;

import android.content.Intent;
import android.hardware.Camera;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.KandyCallRTPStatisticsListener;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyOutgingVoipCallOptions;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoViewType;
import com.ixroto.kandy.api.services.calls.KandyView;
import com.ixroto.kandy.api.services.calls.statistics.IKandyCallStatistics;
import com.ixroto.kandy.api.services.calls.statistics.KandyCallStatistics;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.services.common.KandyDidInInfo;
import com.ixroto.kandy.api.services.common.KandyIncomingCallMessage;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.util.DateUtils;
import com.ixroto.kandy.internal.model.EventCategory;
import com.ixroto.kandy.internal.model.EventType;
import com.ixroto.kandy.internal.model.SdkEvent;
import com.ixroto.kandy.internal.EventBus;
import com.ixroto.kandy.core.KandySession;
import com.ixroto.kandy.internal.services.calls.model.BaseCall;
import com.ixroto.kandy.core.services.calls.model.CallDirection;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallInterface;
import com.ixroto.mobile.api.services.call.IncomingCallInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.services.call.RTPStatisticsHandler;
import com.ixroto.mobile.api.services.call.Snapshot;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.VideoViewType;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.CallStatistic;
import com.ixroto.mobile.impl.services.call.MediaAttributes;

import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for calls that handled by the provider SPIDR.
 * Implements CallApplicationListener - that waits for operation results for sdk's CallInterface
 *
 */
public class SpidrCall extends BaseCall implements CallApplicationListener {

    /**
     * callInterface is set for every call built from an sdk interface. Only the one of
     * incomingCallInterface and outgoingCallInterface that matches the direction is set; the other
     * stays null. A call built from KandyIncomingCallMessage has all three null.
     */
    private CallInterface callInterface;
    private IncomingCallInterface incomingCallInterface;
    private OutgoingCallInterface outgoingCallInterface;
    /**
     * Each asynchronous request keeps its listener in one of these fields. The matching success or
     * failure callback fires it once and then clears it. A second request of the same kind before
     * the first completes replaces the stored listener, so only the latest caller hears the
     * result.
     */
    private KandyCallResponseListener holdListener;
    private KandyCallResponseListener unholdListener;
    private KandyCallResponseListener videoStartListener;
    private KandyCallResponseListener videoStopListener;
    private KandyCallResponseListener muteListener;
    private KandyCallResponseListener unmuteListener;
    private KandyCallResponseListener acceptListener;
    private KandyCallResponseListener ringingFeedbackListener;
    private KandyCallResponseListener establishListener;
    private KandyCallResponseListener transferListener;
    /**
     * Null until the first RTP report is collected; every constructor starts it at null.
     */
    private KandyCallStatistics qualityStatistics;
    /**
     * Constructor.
     *
     * @param fromRecord      the record this call is made from
     * @param callInterface   the sdk's CallInterface
     * @param outgoingOptions start call mode options: with video, without video or audio only
     */
    public SpidrCall(KandyRecord fromRecord, OutgoingCallInterface callInterface,
                     KandyOutgingVoipCallOptions outgoingOptions) {
        setSourceRecord(fromRecord);
        this.callInterface = callInterface;
        this.outgoingCallInterface = callInterface;
        // equals with a null or different option yields false. Any option other than these two
        // constants therefore gives a call that is neither video nor audio-only, and it
        // establishes with establishCall(false).
        this.videoCall = KandyOutgingVoipCallOptions.START_CALL_WITH_VIDEO.equals(outgoingOptions);
        this.audioOnlyCall = KandyOutgingVoipCallOptions.AUDIO_ONLY_CALL.equals(outgoingOptions);
        this.qualityStatistics = null;
        // Without a destination, the record called is the remote party; the video results look
        // the call up by it.
        this.remoteRecord = fromRecord;
    }

    /**
     * Constructor.
     *
     * @param fromRecord      the record this call is made from
     * @param toRecord        target destination for this call
     * @param callInterface   the sdk's CallInterface
     * @param outgoingOptions start call mode options: with video, without video or audio only
     */
    public SpidrCall(KandyRecord fromRecord, KandyRecord toRecord, OutgoingCallInterface callInterface,
                     KandyOutgingVoipCallOptions outgoingOptions) {
        // Runs the shared outgoing setup first, then the destination replaces its remote record.
        this(fromRecord, callInterface, outgoingOptions);
        this.remoteRecord = toRecord;
    }


    /**
     * Constructor create new spider incoming call.
     *
     * @param target        the record of this call
     * @param callInterface an incoming call interface
     */
    public SpidrCall(KandyRecord target, IncomingCallInterface callInterface) {

        this.setSourceRecord(target);
        this.callInterface = callInterface;
        this.incomingCallInterface = callInterface;
        this.setCallId(callInterface.getCallId());

        this.incoming = true;
        this.direction = CallDirection.INCOMING;
        // Incoming calls built from an sdk interface start in RINGING.
        this.callState = KandyCallState.RINGING;
        this.qualityStatistics = null;
        // This path always passes false where the message constructor passes message.isPSTN().
        initRemoteParty(target, false);


        // Log the custom SIP headers and read the DID-in data or the MPV flag from them
        final Map<String, String> m = callInterface.getCustomSIPHeaders();
        if (m != null) {
            for (Map.Entry<String, String> o : m.entrySet()) {
                KandyLog.d("SpidrCall", "incomingCall: custom SIP Header: " + o.getKey() + ", " + o.getValue());
            }

            String conversation = m.get("x-nt-service");
            if (conversation != null) {
                KandyLog.d("SpidrCall", "incomingCall: conversation: " + conversation);
                // DID-in data takes precedence: the mpv flag is read only when the header carries
                // no "didindata".
                if (conversation.contains("didindata")) {
                    // The lazy group stops at the first '}', so only a JSON body without nested
                    // braces is captured whole. The full match still begins with the "didindata="
                    // prefix, which the substring below strips.
                    final Pattern CODE_PATTERN = Pattern.compile("didindata+\\=\\{(.*?)\\}");
                    final Matcher matcher = CODE_PATTERN.matcher(conversation);
                    boolean found = matcher.find();
                    if (!found) {
                        // Leaving the constructor here is harmless because every field is already
                        // set. didIn stays unset and the mpv check is skipped.
                        return;
                    }

                    try {
                        final String didIn = matcher.group();
                        // Skips the 10 characters of "didindata=" and keeps the braces. For
                        // example, "didindata={\"did\":\"42\"}" becomes "{\"did\":\"42\"}" for the
                        // JSONObject.
                        final String didInSubStr = didIn.substring(10);
                        KandyLog.d("SpidrCall", "parseResponse:  " + didInSubStr);
                        KandyDidInInfo data = new KandyDidInInfo();
                        data.initFromJson(new JSONObject(didInSubStr));
                        this.didIn = data.getDid();
                        KandyLog.d("SpidrCall", "incomingCall: didIn: " + data.getDid());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (conversation.contains("mpv")) {
                    this.mpvEnabled = true;
                }
            }
        }
    }

    /**
     * Constructor. Create new spider incoming call.
     *
     * @param message incoming call message that contains all call's data.
     */
    public SpidrCall(KandyIncomingCallMessage message) {
        KandyRecord toRecord = message.getSource();
        this.setSourceRecord(toRecord);
        this.setCallId(message.getCallId());
        this.videoCall = message.isVideo();
        this.incoming = true;
        this.qualityStatistics = null;
        // No sdk interface is attached here, so methods that check callInterface report an error
        // or do nothing for this call.
        initRemoteParty(sourceRecord, message.isPSTN());
    }

    /**
     * Hangs up the call.
     *
     * @param listener optional request complete callback
     */
    @Override
    public void hangup(final KandyCallResponseListener listener) {
        KandyLog.d("SpidrCall", "hangup: callId: " + (callInterface != null ? callInterface.getCallId() : null));
        // Calls built from KandyIncomingCallMessage have no callInterface and always end here with
        // code 2003.
        if (callInterface == null) {
            KandyLog.e("SpidrCall", "establish:  invalid CallInterface");
            if (listener != null) {
                listener.onRequestFailed(this, 2003, " invalid CallInterface");
            }
            return;
        }

        try {
            // End time, duration and the ended notice are recorded only once. A second hangup, or
            // a hangup on a call that never started, skips this block. The end time must be set
            // before the duration is read from it; for example, a start of 10000 ms and an end of
            // 70000 ms give a duration of 60000 ms.
            if (this.startTime != null && this.endTime == null) {
                this.setEndTime(new Date(System.currentTimeMillis()));
                this.setDuration(this.endTime.getTime() - this.startTime.getTime());
                this.setFormattedStartTime(DateUtils.format(this.startTime.getTime()));
                this.onCallEnded();
            }
            // Local bookkeeping is done before the sdk is asked to end the call, so it stays
            // recorded even if endCall throws.
            callInterface.endCall();
            if (listener != null) {
                listener.onRequestSucceeded(this);
            }
        } catch (MobileException e) {
            KandyLog.e("SpidrCall", "hangup:  " + e.getLocalizedMessage(), e);
            if (listener != null) {
                // This failure path hands the listener a null call rather than this instance.
                listener.onRequestFailed(null, 10501, e.getLocalizedMessage());
            }
        }
    }

    /**
     * transfer the call to the specified destination.
     *
     * @param transferTo target destination
     * @param listener   optional request complete callback
     */
    @Override
    public void transfer(String transferTo, KandyCallResponseListener listener) {
        KandyLog.d("SpidrCall", "transefer: callId: " + callInterface.getCallId());
        this.transferListener = listener;
        callInterface.transferCall(transferTo);
    }


    /**
     * Puts the call on hold.
     *
     * @param listener optional request complete callback
     */
    @Override
    public void hold(final KandyCallResponseListener listener) {
        KandyLog.d("SpidrCall", "hold: callId: " + callInterface.getCallId());
        this.holdListener = listener;
        callInterface.holdCall();
    }

    /**
     * Un-holds the call.
     *
     * @param listener optional request complete callback
     */
    @Override
    public void unhold(final KandyCallResponseListener listener) {
        KandyLog.d("SpidrCall", "unHold: callId: " + callInterface.getCallId());
        this.unholdListener = listener;
        callInterface.unHoldCall();
    }

    /**
     * Start video sending.
     *
     * @param listener optional request complete callback
     */
    @Override
    public void startVideoSharing(final KandyCallResponseListener listener) {
        KandyLog.d("SpidrCall", "startVideoSharing: callId: " + callInterface.getCallId());
        this.videoStartListener = listener;
        callInterface.videoStart();
    }

    /**
     * Stop video sending.
     *
     * @param listener optional request complete callback
     */
    @Override
    public void stopVideoSharing(final KandyCallResponseListener listener) {
        KandyLog.d("SpidrCall", "stopVideoSharing: callId: " + callInterface.getCallId());
        this.videoStopListener = listener;
        callInterface.videoStop();
    }

    /**
     * Mutes the call.
     *
     * @param listener optional request complete callback
     */
    @Override
    public void mute(final KandyCallResponseListener listener) {
        KandyLog.d("SpidrCall", "mute: callId: " + callInterface.getCallId());
        this.muteListener = listener;
        callInterface.mute();
    }

    /**
     * Un-mutes the call.
     *
     * @param listener optional request complete callback
     */
    @Override
    public void unmute(final KandyCallResponseListener listener) {
        KandyLog.d("SpidrCall", "unmute: callId: " + callInterface.getCallId());
        this.unmuteListener = listener;
        callInterface.unMute();
    }

    /**
     * An outgoing call has no incoming call to answer: the listener is told so with code 2003.
     */
    private boolean hasIncomingCall(String method, KandyCallResponseListener listener) {
        if (incomingCallInterface != null) {
            return true;
        }
        KandyLog.e("SpidrCall", method + ":  invalid IncomingCallInterface");
        if (listener != null) {
            listener.onRequestFailed(this, 2003, " invalid IncomingCallInterface");
        }
        return false;
    }

    /**
     * Accepts this call.
     *
     * @param isVideoSharing asking user is video sharing desired
     * @param listener       optional request complete callback
     */
    @Override
    public void accept(boolean isVideoSharing, final KandyCallResponseListener listener) {
        if (!hasIncomingCall("accept", listener)) {
            return;
        }
        KandyLog.d("SpidrCall", "accept: isVideoEnabled: " + isVideoSharing + " callId: " + incomingCallInterface.getCallId());
        this.acceptListener = listener;
        // Views are attached before acceptCall so the media has somewhere to render as soon as the
        // call is accepted. Null views are passed on as they are.
        callInterface.setLocalVideoView(localVideoView);
        callInterface.setRemoteVideoView(remoteVideoView);
        incomingCallInterface.acceptCall(isVideoSharing);
    }


    /**
     * Ignores the call.
     *
     * @param listener optional request complete callback
     */
    @Override
    public void ignore(final KandyCallResponseListener listener) {
        if (!hasIncomingCall("ignore", listener)) {
            return;
        }
        // The listener is told of success as soon as the request is sent. The sdk's own result
        // arrives later in ignoreSucceed or ignoreFailed, which only log it.
        KandyLog.d("SpidrCall", "ignore: callId: " + incomingCallInterface.getCallId());
        incomingCallInterface.ignoreCall();
        if (listener != null) {
            listener.onRequestSucceeded(this);
        }
    }

    /**
     * Rejects the call.
     *
     * @param listener optional request complete callback
     */
    @Override
    public void reject(final KandyCallResponseListener listener) {
        if (!hasIncomingCall("reject", listener)) {
            return;
        }
        KandyLog.d("SpidrCall", "reject: callId: " + incomingCallInterface.getCallId());
        // The listener is told of success as soon as the request is sent. The sdk's result arrives
        // later in rejectCallSuccedded or rejectCallFailed.
        incomingCallInterface.rejectCall();
        if (listener != null) {
            listener.onRequestSucceeded(this);
        }
    }

    /**
     * Send Ringing Feedback for the call.
     *
     * @param listener optional request complete callback
     */
    @Override
    public void sendRingingFeedback(final KandyCallResponseListener listener) {
        // Calls without an incoming interface (outgoing calls, or calls built from a message) fail
        // at once with code 0 and never store the listener.
        if (incomingCallInterface == null) {
            KandyLog.d("SpidrCall", "No need to Send Ringing Feedback for Spidr Passive Call");
            if (listener != null) {
                listener.onRequestFailed(this, 0, " no need to Send Ringing Feedback");
            }
        } else {
            KandyLog.d("SpidrCall", "Sending Ringing Feedback for call : callId: " + incomingCallInterface.getCallId());
            ringingFeedbackListener = listener;
            incomingCallInterface.sendRingingFeedback();
        }
    }

    /**
     * Establishing the call.
     *
     * @param listener optional request complete callback
     */
    @Override
    public void establish(final KandyCallResponseListener listener) {
        KandyLog.d("SpidrCall", "establish:  callId: " + (outgoingCallInterface != null ? outgoingCallInterface.getCallId() : null));

        if (outgoingCallInterface == null) {
            KandyLog.e("SpidrCall", "establish:  invalid OutgoingCallInterface");
            if (listener != null) {
                listener.onRequestFailed(this, 2003, " invalid OutgoingCallInterface");
            }
            return;
        }

        // Each return sits inside the listener check. With no listener, a missing view is only
        // logged and establishing continues.
        if (videoCall) {
            if (localVideoView == null) {
                KandyLog.e("SpidrCall", "establish:  invalid localVideoView");
                if (listener != null) {
                    listener.onRequestFailed(this, 2003, " invalid localVideoView");
                    return;
                }
            }
            if (remoteVideoView == null) {
                KandyLog.e("SpidrCall", "establish:  invalid remoteVideoView");
                if (listener != null) {
                    listener.onRequestFailed(this, 2003, " invalid remoteVideoView");
                    return;
                }
            }
        }

        // Stored before the call starts so that establishCallSucceeded or establishCallFailed can
        // find it.
        this.establishListener = listener;

        // Null views are skipped, so an audio call can be set up without any view.
        if (localVideoView != null) {
            outgoingCallInterface.setLocalVideoView(localVideoView);
        }

        if (remoteVideoView != null) {
            outgoingCallInterface.setRemoteVideoView(remoteVideoView);
        }

        // Audio-only takes precedence over the video flag.
        if (audioOnlyCall) {
            outgoingCallInterface.establishAudioCall();
        } else {
            outgoingCallInterface.establishCall(videoCall);
        }
    }

    /**
     * Get list of custom SIP headers entries in one place for this call
     *
     * @return SIP custom headers data
     */

    @Override
    public Map<String, String> getCustomSIPHeaders() {
        return incomingCallInterface != null ? incomingCallInterface.getCustomSIPHeaders() : null;
    }


    /**
     * Get the camera currently used for video on this device.
     *
     * @return the KandyCameraInfo representing the active camera
     */
    @Override
    public KandyCameraInfo getCameraForVideo() {
        KandyLog.d("SpidrCall", "getCameraForVideo: ");
        int cameraFacing = callInterface.getActiveCamera();
        // 0 is the back camera, 1 the front camera
        if (cameraFacing == 0) {
            return KandyCameraInfo.FACING_BACK;
        } else if (cameraFacing == 1) {
            return KandyCameraInfo.FACING_FRONT;
        }
        // Any facing value other than 0 or 1 is reported as the front camera.
        return KandyCameraInfo.FACING_FRONT;
    }

    /**
     * Switches the video to the camera; a failed switch is only logged.
     */
    @Override
    public void switchCamera(KandyCameraInfo cameraInfo) {
        if (callInterface != null) {
            try {
                callInterface.switchCameraToPosition(cameraInfo.toValue());
            } catch (MobileException e) {
                KandyLog.e("SpidrCall", "switchCamera:  " + e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Select camera to use by facing value.(Front, Back)
     *
     * @param cameraFacing facing camera to pick
     * @param size         the size for sending the resolution requested
     * @param listener     return success or fail.
     */
    @Override
    public void switchCamera(KandyCameraInfo cameraFacing, Camera.Size size, final KandyResponseListener listener) {
        KandyLog.d("SpidrCall", "switchCamera: camera: " + cameraFacing + " size: " + size);
        // Without a callInterface nothing is sent and the listener is never called.
        if (callInterface != null) {
            callInterface.setCaptureDevice(cameraFacing.toValue(), size, new com.ixroto.mobile.api.services.call.ProcessListener() {
                @Override
                public void onSuccess() {
                    KandyLog.d("SpidrCall", "onSuccess: ");
                    if (listener != null) {
                        listener.onRequestSucceded();
                    }
                }

                @Override
                public void onFailed(MobileError mobileError) {
                    KandyLog.e("SpidrCall", "onFailed: error: " + mobileError);
                    if (listener != null) {
                        listener.onRequestFailed(mobileError.getErrorCode(), mobileError.getErrorMessage());
                    }
                }
            });
        }
    }

    /**
     * Select media projection to use (screen share).
     *
     * @param mediaProjectionPermissionResultData the return data from MediaProjection permission request
     * @param listener   return success or fail.
     */
    @Override
    public void switchCamera(Intent mediaProjectionPermissionResultData, final KandyResponseListener listener) {
        KandyLog.d("SpidrCall", "switchCamera: mediaProjectionPermissionResultData: " + mediaProjectionPermissionResultData);
        // Without a callInterface nothing is sent and the listener is never called.
        if (callInterface != null) {
            callInterface.setCaptureDevice(mediaProjectionPermissionResultData, new com.ixroto.mobile.api.services.call.ProcessListener() {
                @Override
                public void onSuccess() {
                    KandyLog.d("SpidrCall", "onSuccess: ");
                    if (listener != null) {
                        listener.onRequestSucceded();
                    }
                }

                @Override
                public void onFailed(MobileError mobileError) {
                    KandyLog.e("SpidrCall", "onFailed: error: " + mobileError);
                    if (listener != null) {
                        listener.onRequestFailed(mobileError.getErrorCode(), mobileError.getErrorMessage());
                    }
                }
            });
        }


    }

    /**
     * Change the resolution on the fly.
     *
     * @param resolutionWidth  the width requested
     * @param resolutionHeight the heigth requested
     */
    @Override
    public void changeVideoResolution(final int resolutionWidth, final int resolutionHeight) {
        KandyLog.d("SpidrCall", "changeVideoResolution: changing current resolution to: " + resolutionWidth + "x" + resolutionHeight);
        // The request is dropped silently when no callInterface is attached.
        if (callInterface != null) {
            callInterface.changeVideoResolution(resolutionWidth, resolutionHeight);
        }
    }

    /**
     * Check if the audio/video is muted.
     *
     * @return true/false is mute
     */
    @Override
    public boolean isMute() {
        return callInterface.isMute();
    }

    /**
     * Request the RTP statistics of the call; each report is collected into the call's quality statistics.
     *
     * @param listener receives the collected statistics
     */
    @Override
    public void getRTPStatistics(final KandyCallRTPStatisticsListener listener) {
        // Without a callInterface the listener is never called.
        if (callInterface != null) {
            KandyLog.d("SpidrCall", "getRTPStatistics: on thread: " + Thread.currentThread().getName() + " thread id: " + Thread.currentThread().getId());
            RTPStatisticsHandler handler = new RTPStatisticsHandler() {

                @Override
                public void onReportReceived(CallStatistic[] callStatistics) {
                    KandyLog.d("SpidrCall", "getRTPStatistics:onReportReceived: on thread: " + Thread.currentThread().getName() + " thread id: " + Thread.currentThread().getId());
                    // A null report is skipped and leaves the collected statistics as they were.
                    if (callStatistics == null) {
                        KandyLog.w("SpidrCall", "onReportReceived:  callStatistics is null");
                        return;
                    }

                    // Reports that arrive with no listener are not collected, so qualityStatistics
                    // changes only while a listener is registered.
                    if (listener != null) {

                        // The first report creates the statistics object and later reports update
                        // that same instance, so the listener receives the same reference each
                        // time.
                        if (SpidrCall.this.qualityStatistics == null) {
                            SpidrCall.this.qualityStatistics = KandyCallStatistics.init(callStatistics);
                        } else {
                            SpidrCall.this.qualityStatistics.update(callStatistics);
                        }

                        listener.onKandyCallRTPStatisticsReceived(SpidrCall.this.qualityStatistics);
                    }
                }
            };
            callInterface.getRTPStatistics(handler);
        } else {
            KandyLog.d("SpidrCall", "getRTPStatistics: mSpidrCall is null");
        }
    }

    /**
     * Get the latest collected call quality statistics.
     *
     * @return the call's statistics, or null if none were collected
     */
    @Override
    public IKandyCallStatistics getQualityCallStatistics() {
        // Null until the first report reaches getRTPStatistics with a listener.
        return this.qualityStatistics;
    }

    //***** Spidr events implementation *****

    /**
     * Signal that the application received an error that was unrelated with an outstanding call
     *
     * @param mobileError
     */
    @Override
    public void errorReceived(MobileError mobileError) {
        KandyLog.d("SpidrCall", "errorReceived: error: " + mobileError);
    }

    @Override
    public void joinSucceeded(CallInterface outgoingCallInterface) {
        /* Not implemented */
    }

    @Override
    public void joinFailed(CallInterface outgoingCallInterface, MobileError mobileError) {
        /* Not implemented */
    }


    /**
     * Informs the application that a new incoming call has been received.
     *
     * @param incomingCallInterface
     */
    @Override
    public void incomingCall(IncomingCallInterface incomingCallInterface) {
        /* Not implemented */
    }

    /**
     * Reports that an incoming call instance has been rejected.
     *
     * @param incomingCallInterface - the incoming call
     */
    @Override
    public void rejectCallSuccedded(IncomingCallInterface incomingCallInterface) {
        // Reject results go out as SDK events on the dispatcher, since the reject listener was
        // already notified when the request was sent.
        SdkEvent eventSDK = new SdkEvent(EventCategory.CALL, EventType.REJECT_CALL_SUCCESS);
        KandySession.getInstance();
        EventBus.getInstance().post(eventSDK);
        KandyLog.d("SpidrCall", "rejectCallSuccedded:  ");
    }

    /**
     * This signal that an incoming call instance rejection has failed.
     *
     * @param incomingCallInterface - the incoming call
     * @param mobileError           - the error associated with the rejection
     */
    @Override
    public void rejectCallFailed(IncomingCallInterface incomingCallInterface, MobileError mobileError) {
        SdkEvent eventSDK = new SdkEvent(EventCategory.CALL, EventType.REJECT_CALL_FAIL);
        KandySession.getInstance();
        EventBus.getInstance().post(eventSDK);
        KandyLog.d("SpidrCall", "rejectCallFailed:  " + mobileError.getErrorMessage());
    }

    /**
     * Reports that an incoming call instance has been ignored.
     *
     * @param incomingCallInterface - the incoming call
     */
    @Override
    public void ignoreSucceed(IncomingCallInterface incomingCallInterface) {
        KandyLog.d("SpidrCall", "ignoreSucceed:  ");
    }

    /**
     * This signal that an incoming call instance ignore has failed.
     *
     * @param incomingCallInterface - the incoming call
     * @param mobileError           - the error associated with the ignoring
     */
    @Override
    public void ignoreFailed(IncomingCallInterface incomingCallInterface, MobileError mobileError) {
        KandyLog.d("SpidrCall", "ignoreFailed:  " + mobileError.getErrorMessage());
    }


    /**
     * This signal that an incoming call instance acceptance has succeeded.
     *
     * @param incomingCallInterface - the incoming call
     */
    @Override
    public void acceptCallSucceed(IncomingCallInterface incomingCallInterface) {
        KandyLog.d("SpidrCall", "acceptCallSucceed:  ");
        if (acceptListener != null) {
            acceptListener.onRequestSucceeded(this);
            // Cleared after use so a repeated sdk callback cannot notify the caller twice.
            acceptListener = null;
        }
    }

    /**
     * This signal that an incoming call instance acceptance has failed.
     *
     * @param incomingCallInterface - theincoming call
     * @param mobileError           - the error associated with the acceptance
     */
    @Override
    public void acceptCallFailed(IncomingCallInterface incomingCallInterface, MobileError mobileError) {
        KandyLog.d("SpidrCall", "acceptCallFailed:  ");
        if (acceptListener != null) {
            acceptListener.onRequestFailed(this, mobileError.getErrorCode(), mobileError.getErrorMessage());
            acceptListener = null;
        }
    }

    /**
     * This signal that an incoming call ringing feedback has succeeded.
     *
     * @param incomingCallInterface - the incoming call
     */
    @Override
    public void ringingFeedbackSucceeded(IncomingCallInterface incomingCallInterface) {
        KandyLog.d("SpidrCall", "ringingFeedbackSucceeded");
        if (ringingFeedbackListener != null) {
            ringingFeedbackListener.onRequestSucceeded(this);
            ringingFeedbackListener = null;
        }
    }

    /**
     * This signal that an incoming call ringing feedback has failed.
     *
     * @param incomingCallInterface - the incoming call
     * @param mobileError           - the error associated with the ringing feedback
     */
    @Override
    public void ringingFeedbackFailed(IncomingCallInterface incomingCallInterface, MobileError mobileError) {
        KandyLog.e("SpidrCall", "ringingFeedbackFailed: " + mobileError.getErrorMessage());
        if (ringingFeedbackListener != null) {
            ringingFeedbackListener.onRequestFailed(this, mobileError.getErrorCode(), mobileError.getErrorMessage());
            ringingFeedbackListener = null;
        }
    }

    /**
     * This signal the current cal status such as 'holding, early media' etc.
     *
     * @param outgoingCallInterface
     */
    @Override
    public void notifyCallProgressChange(CallInterface outgoingCallInterface) {
        /* Not implemented */
    }

    /**
     * This signal that the outgoing call has been established.
     *
     * @param outgoingCallInterface
     */
    @Override
    public void establishCallSucceeded(OutgoingCallInterface outgoingCallInterface) {
        if (establishListener != null) {
            establishListener.onRequestSucceeded(this);
            establishListener = null;
        }
    }

    /**
     * This signal when call failed to establish due to an error.
     *
     * @param outgoingCallInterface
     */
    @Override
    public void establishCallFailed(OutgoingCallInterface outgoingCallInterface, MobileError mobileError) {
        if (establishListener != null) {
            establishListener.onRequestFailed(this, mobileError.getErrorCode(), mobileError.getErrorMessage());
            establishListener = null;
        }
    }

    /**
     * Signals when attributes of a call changed.
     */
    @Override
    public void callAdditionalInfoChanged(CallInterface callInterface, Map<String, String> map) {
        /* Not implemented */
    }

    /**
     * Reports that the call has been ended.
     *
     * @param callInterface - the corresponding call interface
     */
    @Override
    public void endCallSucceeded(CallInterface callInterface) {
        KandyLog.d("SpidrCall", "endCallSucceeded:  ");
    }


    /**
     * This signals that ending the call has failed.
     *
     * @param callInterface - the corresponding call interface
     * @param mobileError   - the error associated with the end call
     */
    @Override
    public void endCallFailed(CallInterface callInterface, MobileError mobileError) {
        KandyLog.e("SpidrCall", "endCallFailed:  " + mobileError.getErrorMessage());
    }

    /**
     * This signal that an state changed regarding the call.
     *
     * @param callInterface - The corresponding call interface
     * @param callState     - Indicating the current call state. See CallState description for all types.
     */
    @Override
    public void callStatusChanged(CallInterface callInterface, CallState callState) {
        /* Not Implemented*/
    }

    /**
     * This method is called when an error occurred with the call specified.
     *
     * @param callInterface - - For which the error was sent
     * @param mobileError   - See Error for all possible errors.
     */
    @Override
    public void errorReceived(CallInterface callInterface, MobileError mobileError) {
        KandyLog.d("SpidrCall", "errorReceived: callInterface: " + callInterface + " error: " + mobileError);
    }

    /**
     * This signal that an outgoing call instance transfer has succeeded.
     *
     * @param callInterface - the outgoing call
     */
    @Override
    public void transferCallSucceed(CallInterface callInterface) {
        if (transferListener != null) {
            transferListener.onRequestSucceeded(this);
            transferListener = null;
        }
    }

    @Override
    public void sendCustomParametersSuccess(CallInterface callInterface) {

    }

    @Override
    public void sendCustomParametersFail(CallInterface callInterface, MobileError mobileError) {

    }

    /**
     * This signal that an outgoing call instance transfer has failed.
     *
     * @param callInterface - the outgoing call
     * @param mobileError   - the error associated with the call transfer
     */
    @Override
    public void transferCallFailed(CallInterface callInterface, MobileError mobileError) {
        if (transferListener != null) {
            transferListener.onRequestFailed(this, mobileError.getErrorCode(), mobileError.getErrorMessage());
            transferListener = null;
        }
    }

    /**
     * This signal indicates that the call media configuration has changed.
     *
     * @param callInterface   - the corresponding call interface
     * @param mediaAttributes - object describing the new configuration
     */
    @Override
    public void mediaAttributesChanged(CallInterface callInterface, MediaAttributes mediaAttributes) {
        /* Not Implemented */
    }

    /**
     * This signal that an outgoing call instance hold has succeeded.
     *
     * @param callInterface - the corresponding call interface
     */
    @Override
    public void holdCallSucceed(CallInterface callInterface) {
        if (holdListener != null) {
            holdListener.onRequestSucceeded(this);
            holdListener = null;
        }
    }

    /**
     * This signal that an outgoing call instance hold has failed.
     *
     * @param callInterface - the corresponding call interface
     * @param mobileError   - the error associated with the call hold
     */
    @Override
    public void holdCallFailed(CallInterface callInterface, MobileError mobileError) {
        if (holdListener != null) {
            holdListener.onRequestFailed(this, mobileError.getErrorCode(), mobileError.getErrorMessage());
            holdListener = null;
        }
    }

    /**
     * This signal that an outgoing call instance un-hold has succeeded.
     *
     * @param callInterface - the corresponding call interface
     */
    @Override
    public void unHoldCallSucceed(CallInterface callInterface) {
        if (unholdListener != null) {
            unholdListener.onRequestSucceeded(this);
            unholdListener = null;
        }
    }

    /**
     * This signal that an outgoing call instance un-hold has failed.
     *
     * @param callInterface - the corresponding call interface
     * @param mobileError   - the error associated with the call un-hold
     */
    @Override
    public void unHoldCallFailed(CallInterface callInterface, MobileError mobileError) {
        if (unholdListener != null) {
            unholdListener.onRequestFailed(this, mobileError.getErrorCode(), mobileError.getErrorMessage());
            unholdListener = null;
        }
    }

    /**
     * This signal that an outgoing call instance mute has succeeded.
     *
     * @param callInterface - the outgoing call
     */
    @Override
    public void muteCallSucceed(CallInterface callInterface) {
        if (muteListener != null) {
            muteListener.onRequestSucceeded(this);
            muteListener = null;
        }
    }

    /**
     * This signal that an outgoing call instance mute has failed.
     *
     * @param callInterface - the outgoing call
     * @param mobileError   - the error associated with the call mute
     */
    @Override
    public void muteCallFailed(CallInterface callInterface, MobileError mobileError) {
        if (muteListener != null) {
            muteListener.onRequestFailed(this, mobileError.getErrorCode(), mobileError.getErrorMessage());
            muteListener = null;
        }
    }

    /**
     * This signal that an outgoing call instance un-mute has succeeded.
     *
     * @param callInterface - the outgoing call
     */
    @Override
    public void unMuteCallSucceed(CallInterface callInterface) {
        if (unmuteListener != null) {
            unmuteListener.onRequestSucceeded(this);
            unmuteListener = null;
        }
    }

    /**
     * This signal that an outgoing call instance un-mute has failed.
     *
     * @param callInterface - the outgoing call
     * @param mobileError   - the error associated with the call un-mute
     */
    @Override
    public void unMuteCallFailed(CallInterface callInterface, MobileError mobileError) {
        if (unmuteListener != null) {
            unmuteListener.onRequestFailed(this, mobileError.getErrorCode(), mobileError.getErrorMessage());
            unmuteListener = null;
        }
    }

    /**
     * This signal that an outgoing call instance start video has succeeded.
     *
     * @param callInterface - the outgoing call
     */
    @Override
    public void videoStartSucceed(CallInterface callInterface) {
        // The URI is read before the listener check, so remoteRecord must be set even when no
        // listener is waiting.
        String toPeerUri = this.remoteRecord.getUri();
        if (videoStartListener != null) {
            // The listener receives the call that the call service finds for the remote URI, which
            // is not necessarily this instance.
            IKandyCall notifyCall = SpidrCallCoreService.getInstance().getActiveCall(toPeerUri);
            videoStartListener.onRequestSucceeded(notifyCall);
            videoStartListener = null;
        }
    }

    /**
     * This signal that an outgoing call instance start video has Failed.
     *
     * @param callInterface - the outgoing call
     * @param mobileError   - the error associated with the call video start
     */
    @Override
    public void videoStartFailed(CallInterface callInterface, MobileError mobileError) {
        String toPeerUri = this.remoteRecord.getUri();
        if (videoStartListener != null) {
            IKandyCall notifyCall = SpidrCallCoreService.getInstance().getActiveCall(toPeerUri);
            videoStartListener.onRequestFailed(notifyCall, mobileError.getErrorCode(), mobileError.getErrorMessage());
            videoStartListener = null;
        }
    }

    /**
     * This signal that an outgoing call instance stop video has succeeded.
     *
     * @param callInterface - the outgoing call
     */
    @Override
    public void videoStopSucceed(CallInterface callInterface) {
        String toPeerUri = this.remoteRecord.getUri();
        if (videoStopListener != null) {
            IKandyCall notifyCall = SpidrCallCoreService.getInstance().getActiveCall(toPeerUri);
            videoStopListener.onRequestSucceeded(notifyCall);
            videoStopListener = null;
        }
    }

    /**
     * This signal that an outgoing call instance stop video has Failed.
     *
     * @param callInterface - the outgoing call
     * @param mobileError   - the error associated with the call video stop
     */
    @Override
    public void videoStopFailed(CallInterface callInterface, MobileError mobileError) {
        String toPeerUri = this.remoteRecord.getUri();
        if (videoStopListener != null) {
            IKandyCall notifyCall = SpidrCallCoreService.getInstance().getActiveCall(toPeerUri);
            videoStopListener.onRequestFailed(notifyCall, mobileError.getErrorCode(), mobileError.getErrorMessage());
            videoStopListener = null;
        }
    }

    //***** Call state and media *****

    @Override
    public boolean isReceivingVideo() {
        Boolean result = false;
        // Defaults to false when no interface or media attributes are available.
        if (callInterface != null && callInterface.getMediaAttributes() != null) {
            result = callInterface.getMediaAttributes().getRemoteVideo();
        } else {
            KandyLog.w("SpidrCall", "isReceivingVideo:  mSpidrCall == null OR mSpidrCall.getMediaState() == null");
        }
        return result;
    }

    @Override
    public boolean isSendingVideo() {
        Boolean result = false;
        if (callInterface != null && callInterface.getMediaAttributes() != null) {
            result = callInterface.getMediaAttributes().getLocalVideo();
        } else {
            KandyLog.w("SpidrCall", "isSendingVideo:  mSpidrCall == null OR mSpidrCall.getMediaState() == null");
        }
        return result;
    }

    /**
     * Check if local video capability provided.
     *
     * @return true if local video capability provided, false otherwise
     */
    @Override
    public boolean canReceiveVideo() {
        return callInterface.canReceiveVideo();
    }

    @Override
    public boolean isOtherParticipantOnHold() {
        boolean result = false;
        // ON_DOUBLE_HOLD counts for both sides, so this method and isOnHold can both be true at
        // once.
        if (CallState.Type.REMOTELY_HELD.equals(callInterface.getCallState().getType()) ||
                CallState.Type.ON_DOUBLE_HOLD.equals(callInterface.getCallState().getType())) {
            result = true;
        }
        return result;
    }

    @Override
    public boolean isOnHold() {
        boolean result = false;
        // ON_HOLD counts only the local side; REMOTELY_HELD is reported by
        // isOtherParticipantOnHold instead.
        if (CallState.Type.ON_HOLD.equals(callInterface.getCallState().getType()) ||
                CallState.Type.ON_DOUBLE_HOLD.equals(callInterface.getCallState().getType())) {
            result = true;
        }
        return result;
    }

    /**
     * Send a DTMF tone.
     *
     * @param tone single character to send DMTF.
     */
    @Override
    public void sendDTMF(char tone) {
        KandyLog.d("SpidrCall", "sendDTMF: tone: " + tone);
        callInterface.sendDTMF(tone);
    }

    //***** Video related *****

    /**
     * Set the view on front
     */
    @Override
    public void bringVideoViewToFront(KandyVideoViewType viewType) {
        KandyLog.d("SpidrCall", "bringVideoViewToFront: viewType: " + viewType);

        // Any value other than LOCAL, including null, maps to REMOTE.
        VideoViewType spidrViewType = (viewType == KandyVideoViewType.LOCAL) ?
                VideoViewType.LOCAL : VideoViewType.REMOTE;

        if (callInterface != null) {
            callInterface.bringVideoViewToFront(spidrViewType);
        }
    }

    /**
     * Get the view that appears in front (local / remote)
     *
     * @return KandyVideoViewType.LOCAL / KandyVideoViewType.REMOTE
     */
    @Override
    public KandyVideoViewType getVideoViewOnFront() {
        KandyLog.d("SpidrCall", "getVideoViewOnFront");

        // LOCAL is returned when no callInterface is attached.
        KandyVideoViewType kandyLayer = KandyVideoViewType.LOCAL;

        if (callInterface != null) {

            VideoViewType videoViewType = callInterface.getVideoViewOnFront();

            // Any sdk value other than LOCAL, including null, is reported as REMOTE.
            if (videoViewType == VideoViewType.LOCAL) {
                kandyLayer = KandyVideoViewType.LOCAL;
            } else {
                kandyLayer = KandyVideoViewType.REMOTE;
            }
        }

        return kandyLayer;
    }

    /**
     * When call established we need to pass the corresponding layout to the sdk.
     * This is the view presenting the user video.
     *
     * @param localVideoView the view presenting the caller video
     */
    @Override
    public void setLocalVideoView(KandyView localVideoView) {
        // The base class keeps the view as well; establish and accept read it back as
        // localVideoView.
        super.setLocalVideoView(localVideoView);
        KandyLog.d("SpidrCall", "setLocalVideoView: localVideoView: " + localVideoView);
        if (callInterface != null) {
            callInterface.setLocalVideoView(localVideoView);
        }
    }

    /**
     * Set the remote video view of the call.
     *
     * @param remoteVideoView the view presenting the video of the other party.
     */
    @Override
    public void setRemoteVideoView(KandyView remoteVideoView) {
        // The base class keeps the view as well; establish and accept read it back as
        // remoteVideoView.
        super.setRemoteVideoView(remoteVideoView);
        KandyLog.d("SpidrCall", "setRemoteVideoView: remoteVideoView: " + remoteVideoView);
        if (callInterface != null) {
            callInterface.setRemoteVideoView(remoteVideoView);
        }
    }

    /**
     * Take a snapshot of the local video.
     *
     * @param snapshotCallback receives the taken snapshot.
     */
    @Override
    public void takeLocalVideoSnapshot(Snapshot.TakeSnapshotCallback snapshotCallback) {
        KandyLog.d("SpidrCall", "takeLocalVideoSnapshot: ");
        if (callInterface != null) {
            callInterface.takeLocalVideoSnapshot(snapshotCallback);
        }
    }

    /**
     * Check the mapping for a particular URI
     *
     * @param remoteUri the URI which should be checked
     * @return True if the URI equals the remote record's URI, False otherwise
     */
    @Override
    public boolean hasSameRemoteRecord(String remoteUri) {
        // Exact, case-sensitive comparison; a null remoteUri gives false.
        return remoteRecord != null && remoteRecord.getUri().equals(remoteUri);
    }

    /**
     * Get the DID-in number used.
     *
     * @return the DidIn number associated with the call, it will return null for non DID in calls.
     */
    @Override
    public String getDidIn() {
        return this.didIn;
    }

    /**
     * Check if the incoming call was missed or not.
     * A call is considered missed when it is an incoming call with no duration,
     * its call state is TERMINATED and its termination status code is neither 9904 nor 9902.
     *
     * @return true if the call was missed, false otherwise.
     */
    @Override
    public boolean isMissedCall() {
        boolean isMissedCall = false;
        // Duration is in milliseconds as hangup sets it, so a value below 1 means no time was
        // measured. The checks short-circuit, so the termination reason is read only for
        // terminated incoming calls.
        if (this.isIncomingCall() && (this.getDuration() < 1) &&
                (this.getCallState() == KandyCallState.TERMINATED) &&
                (this.getTerminationReason().getStatusCode() != 9904) &&
                (this.getTerminationReason().getStatusCode() != 9902)) {
            isMissedCall = true;
        }
        return isMissedCall;
    }

}
