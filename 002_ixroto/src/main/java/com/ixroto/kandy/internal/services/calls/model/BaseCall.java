/*
 * A handle forwards almost every query and action to the wrapped call when it has one, and
 * otherwise answers from its own fields, so one class serves as both the plain call model and the
 * app-facing wrapper. Setters always write this object's own fields, but a handle's getters read
 * the wrapped call's. A value set on a handle therefore stays hidden while the handle holds a
 * call; only the two video view setters forward. Actions that take a response listener report a
 * failure through acts when there is nothing to act on; the others do nothing or return a default.
 * Events go to the EventBus tagged with this object's sessionId, and onCallEnded walks down the
 * wrapping chain so that the innermost call writes the log entry.
 */
package com.ixroto.kandy.internal.services.calls.model;

import android.content.Intent;
import android.hardware.Camera;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallRTPStatisticsListener;
import com.ixroto.kandy.api.services.calls.KandyCallResponseListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoViewType;
import com.ixroto.kandy.api.services.calls.KandyView;
import com.ixroto.kandy.api.services.calls.statistics.IKandyCallStatistics;
import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.core.services.calls.history.CallHistory;
import com.ixroto.kandy.core.services.calls.model.CallDirection;
import com.ixroto.kandy.internal.EventBus;
import com.ixroto.kandy.internal.model.EventCategory;
import com.ixroto.kandy.internal.model.EventType;
import com.ixroto.kandy.internal.model.SdkEvent;
import com.ixroto.kandy.services.calls.api.AnswerMode;
import com.ixroto.kandy.services.calls.api.CallType;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.util.UuidUtils;
import com.ixroto.mobile.api.services.call.Snapshot;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The model of a call: who takes part, its type, state, times and end reason, its video views
 * and mute state. The calls that act through the base layer extend it, and so do the placeholder
 * of a call not made yet and the record of each participant; those act on nothing.
 *
 * A BaseCall made for another call is the call service's handle of it, which the app holds: it
 * shows that call's data and passes each action on to it, and the call behind it may be replaced
 * (a placeholder by the call the base layer makes). The handle keeps what belongs to the session:
 * the unique id the call is known and reported under, whether it is passive (announced by a push
 * before the call itself arrives), and the events it reports.
 */
public class BaseCall implements IKandyIncomingCall, IKandyOutgoingCall {

    private static final String TAG = BaseCall.class.getSimpleName();

    protected String callId;
    /**
     * Starts as INITIAL; isMissedCall only counts a call once this has become TERMINATED.
     */
    protected KandyCallState callState = KandyCallState.INITIAL;
    /**
     * Stays UNKNOWN until setCallType or initRemoteParty sets it.
     */
    protected CallType callType = CallType.UNKNOWN;
    /** The other party: the one called, or the caller of an incoming call. */
    protected KandyRecord sourceRecord;
    /** The other party's address as the call is made to it, such as a number behind the gateway prefix. */
    protected KandyRecord remoteRecord;
    /**
     * The caller set explicitly; when it is null, getCaller derives one from incoming,
     * sourceRecord and localRecord.
     */
    protected KandyRecord caller;
    protected String callerName;
    /** The own user's record. */
    protected BaseCall localRecord;
    protected List<BaseCall> participants;
    protected boolean incoming;
    /**
     * Kept apart from incoming: isIncomingCall reads incoming, not this field.
     */
    protected CallDirection direction = CallDirection.OUTGOING;
    protected AnswerMode answerMode = AnswerMode.NONE;
    protected boolean ringing;
    /** Set when the user ignored or rejected the incoming call. */
    protected boolean incomingHandled;
    /**
     * Backs isVideoCall and isCallStartedWithVideo alike, and isAudioOnlyCall as its negation.
     */
    protected boolean videoCall;
    protected boolean audioOnlyCall;
    protected boolean mpvEnabled;
    protected boolean muted;
    /**
     * Null means the call was never answered, which isMissedCall requires.
     */
    protected Date startTime;
    protected Date endTime;
    /**
     * In milliseconds; getDurationString divides by 1000 before formatting.
     */
    protected long duration;
    protected String formattedStartTime;
    protected KandyCallTerminationReason terminationReason;
    protected KandyView localVideoView;
    protected KandyView remoteVideoView;
    protected String via;
    protected String didIn;

    /** The call this handle stands for; null for a call itself. */
    private BaseCall call;
    /**
     * False by default, so every object counts as active until setPassive(true).
     */
    private boolean passive;
    /**
     * A fresh random UUID for each object, so a handle and its wrapped call carry different ids
     * unless setSessionId aligns them; addEvent always uses this object's own id.
     */
    private String sessionId = UuidUtils.randomUuid().toString();
    /**
     * Guards updateCallLog so that CallHistory.record runs at most once for this object.
     */
    private boolean logged;

    protected BaseCall() {
    }

    protected BaseCall(KandyRecord callee) {
        this.sourceRecord = callee;
    }

    /**
     * The call service's handle of the call.
     */
    public BaseCall(BaseCall call) {
        // The call may be null here and filled in or replaced later through setCall; every
        // forwarding method reads the field at the moment it runs.
        this.call = call;
    }

    public BaseCall getCall() {
        return call;
    }

    public void setCall(BaseCall call) {
        // Nothing is copied across: after a swap, every getter and action reaches the new call,
        // and the old call's values are no longer visible through the handle.
        this.call = call;
    }

    public boolean isPassive() {
        return passive;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public boolean isActive() {
        // Always the opposite of passive; there is no separate flag.
        return !passive;
    }

    /**
     * @return the unique id the call is known under in the base layer and reported under
     */
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        // Only events posted after the change carry the new id; earlier ones keep the old one.
        this.sessionId = sessionId;
    }

    public void addEvent(EventType eventType) {
        // A fresh empty object, so the event carries only the uniqueId.
        addEvent(eventType, new JSONObject());
    }

    /**
     * Reports what happened to the call, with the data given, under the call's unique id.
     */
    public void addEvent(EventType eventType, JSONObject data) {
        try {
            // This writes into the caller's own object and overwrites any "uniqueId" key it
            // already held. Data must not be null: a null throws NullPointerException, which this
            // catch does not handle.
            data.put("uniqueId", sessionId);
        } catch (JSONException e) {
            // The event is still posted after this, only without the id.
            KandyLog.error(TAG, "addEvent: " + e.getLocalizedMessage(), e);
        }
        EventBus.getInstance().post(new SdkEvent(EventCategory.CALL, eventType, data));
    }

    /**
     * The call has ended: it goes into the call log (once).
     */
    public void onCallEnded() {
        // A handle passes the end down the chain, so the call with no inner call writes the log;
        // the handle's own logged flag stays false.
        if (call != null) {
            call.onCallEnded();
        } else {
            updateCallLog();
        }
    }

    /**
     * Writes the call into the call log, unless it is there already.
     */
    public void updateCallLog() {
        if (!logged) {
            // The flag is set before recording, so a second call returns at once even if record
            // throws.
            logged = true;
            // Receives this object, which is the innermost call when reached through onCallEnded.
            CallHistory.record(Kandy.getApplicationContext(), this);
        }
    }

    /**
     * The other party, and the type its address gives the call: a phone number calls in from the
     * phone network.
     */
    protected void initRemoteParty(KandyRecord remote, boolean isPstn) {
        remoteRecord = remote;
        // True gives CallType.IN and false gives VOIP. sourceRecord is left alone, so getCallee
        // keeps returning the party given earlier, while getDestination returns this address.
        callType = isPstn ? CallType.IN : CallType.VOIP;
    }

    /**
     * A call that stands for none can't act: the listener hears so.
     */
    private boolean acts(KandyCallResponseListener listener) {
        // Shared guard of every action below that takes a response listener; it returns true
        // whenever a call is wrapped.
        if (call != null) {
            return true;
        }
        KandyLog.error(TAG, "no call to act on");
        if (listener != null) {
            // The failure names this object. When a handle wraps a placeholder, the handle passes
            // the action on, and the placeholder's own guard fails, so the listener receives the
            // placeholder rather than the handle. With a null listener the failure is only logged.
            listener.onRequestFailed(this, 2003, " invalid CallInterface");
        }
        return false;
    }

    @Override
    public void hangup(KandyCallResponseListener listener) {
        // Every listener-taking action follows this shape: it checks through acts, then passes the
        // same arguments on to the wrapped call.
        if (acts(listener)) {
            call.hangup(listener);
        }
    }

    @Override
    public void transfer(String destinationUserId, KandyCallResponseListener listener) {
        if (acts(listener)) {
            call.transfer(destinationUserId, listener);
        }
    }

    @Override
    public void hold(KandyCallResponseListener listener) {
        if (acts(listener)) {
            call.hold(listener);
        }
    }

    @Override
    public void unhold(KandyCallResponseListener listener) {
        if (acts(listener)) {
            call.unhold(listener);
        }
    }

    @Override
    public void startVideoSharing(KandyCallResponseListener listener) {
        if (acts(listener)) {
            call.startVideoSharing(listener);
        }
    }

    @Override
    public void stopVideoSharing(KandyCallResponseListener listener) {
        if (acts(listener)) {
            call.stopVideoSharing(listener);
        }
    }

    @Override
    public void mute(KandyCallResponseListener listener) {
        if (acts(listener)) {
            call.mute(listener);
        }
    }

    @Override
    public void unmute(KandyCallResponseListener listener) {
        if (acts(listener)) {
            call.unmute(listener);
        }
    }

    @Override
    public void accept(boolean isVideoEnabled, KandyCallResponseListener listener) {
        if (acts(listener)) {
            call.accept(isVideoEnabled, listener);
        }
    }

    @Override
    public void ignore(KandyCallResponseListener listener) {
        if (acts(listener)) {
            call.ignore(listener);
        }
    }

    @Override
    public void reject(KandyCallResponseListener listener) {
        if (acts(listener)) {
            call.reject(listener);
        }
    }

    public void sendRingingFeedback(KandyCallResponseListener listener) {
        if (acts(listener)) {
            call.sendRingingFeedback(listener);
        }
    }

    @Override
    public void establish(KandyCallResponseListener listener) {
        if (acts(listener)) {
            call.establish(listener);
        }
    }

    @Override
    public void sendDTMF(char c) {
        // There is no listener here, so without a call the digit is dropped and nothing is
        // reported.
        if (call != null) {
            call.sendDTMF(c);
        }
    }

    @Override
    public void bringVideoViewToFront(KandyVideoViewType type) {
        if (call != null) {
            call.bringVideoViewToFront(type);
        }
    }

    @Override
    public KandyVideoViewType getVideoViewOnFront() {
        // Falls back to LOCAL when there is no call to ask.
        return call != null ? call.getVideoViewOnFront() : KandyVideoViewType.LOCAL;
    }

    @Override
    public void takeLocalVideoSnapshot(Snapshot.TakeSnapshotCallback callback) {
        if (call != null) {
            call.takeLocalVideoSnapshot(callback);
        }
    }

    @Override
    public boolean isReceivingVideo() {
        // This and the flags below read false when there is no call.
        return call != null && call.isReceivingVideo();
    }

    @Override
    public boolean isSendingVideo() {
        return call != null && call.isSendingVideo();
    }

    @Override
    public boolean canReceiveVideo() {
        return call != null && call.canReceiveVideo();
    }

    @Override
    public boolean isOnHold() {
        return call != null && call.isOnHold();
    }

    @Override
    public boolean isOtherParticipantOnHold() {
        return call != null && call.isOtherParticipantOnHold();
    }

    @Override
    public Map<String, String> getCustomSIPHeaders() {
        // Null without a call, so callers must check before using the map.
        return call != null ? call.getCustomSIPHeaders() : null;
    }

    @Override
    public KandyCameraInfo getCameraForVideo() {
        return call != null ? call.getCameraForVideo() : null;
    }

    @Override
    public void switchCamera(KandyCameraInfo cameraInfo) {
        if (call != null) {
            call.switchCamera(cameraInfo);
        }
    }

    @Override
    public void switchCamera(KandyCameraInfo cameraInfo, Camera.Size resolution, KandyResponseListener listener) {
        if (call != null) {
            call.switchCamera(cameraInfo, resolution, listener);
        }
    }

    @Override
    public void switchCamera(Intent data, KandyResponseListener listener) {
        if (call != null) {
            call.switchCamera(data, listener);
        }
    }

    @Override
    public void changeVideoResolution(int width, int height) {
        if (call != null) {
            call.changeVideoResolution(width, height);
        }
    }

    @Override
    public void getRTPStatistics(KandyCallRTPStatisticsListener listener) {
        if (call != null) {
            call.getRTPStatistics(listener);
        }
    }

    @Override
    public IKandyCallStatistics getQualityCallStatistics() {
        return call != null ? call.getQualityCallStatistics() : null;
    }

    @Override
    public String getCallId() {
        // The getters from here on share one rule: the wrapped call's value if there is one,
        // otherwise this object's field.
        return call != null ? call.getCallId() : callId;
    }

    public void setCallId(String callId) {
        // Writes only this object's field; through a handle that holds a call, getCallId keeps
        // returning the call's id.
        this.callId = callId;
    }

    @Override
    public KandyCallState getCallState() {
        return call != null ? call.getCallState() : callState;
    }

    public void setCallState(KandyCallState callState) {
        this.callState = callState;
    }

    @Override
    public CallType getCallType() {
        return call != null ? call.getCallType() : callType;
    }

    public void setCallType(CallType callType) {
        this.callType = callType;
    }

    @Override
    public KandyRecord getCallee() {
        // Reads sourceRecord, the other party, not remoteRecord, the address set by
        // initRemoteParty.
        return call != null ? call.getCallee() : sourceRecord;
    }

    public void setCallee(KandyRecord callee) {
        this.sourceRecord = callee;
    }

    public void setSourceRecord(KandyRecord sourceRecord) {
        this.sourceRecord = sourceRecord;
    }

    /**
     * @return the address the call is made to
     */
    public KandyRecord getDestination() {
        return call != null ? call.getDestination() : remoteRecord;
    }

    /**
     * @return the caller as it was set; else the other party of an incoming call, the own user of
     * an outgoing one
     */
    @Override
    public KandyRecord getCaller() {
        if (call != null) {
            return call.getCaller();
        }
        // An explicit caller wins over the derived ones below.
        if (caller != null) {
            return caller;
        }
        if (incoming) {
            return sourceRecord;
        }
        // Example: an outgoing call with no caller set returns localRecord.getCallee(), the own
        // user; with localRecord null it returns null.
        return localRecord == null ? null : localRecord.getCallee();
    }

    public void setCaller(KandyRecord caller) {
        this.caller = caller;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    @Override
    public String getCalleeDisplayName() {
        KandyRecord callee = getCallee();
        // A missing callee gives null rather than an exception.
        return callee == null ? null : callee.getUserName();
    }

    @Override
    public boolean isIncomingCall() {
        return call != null ? call.isIncomingCall() : incoming;
    }

    public void setIncomingHandled(boolean incomingHandled) {
        this.incomingHandled = incomingHandled;
    }

    @Override
    public boolean isConferenceCall() {
        // With null participants, or a list of zero or one, this is false; two or more entries
        // make it a conference.
        return call != null ? call.isConferenceCall() : participants != null && participants.size() > 1;
    }

    @Override
    public boolean isCallStartedWithVideo() {
        return call != null ? call.isCallStartedWithVideo() : videoCall;
    }

    @Override
    public boolean isVideoCall() {
        return call != null ? call.isVideoCall() : videoCall;
    }

    public void setVideoCall(boolean videoCall) {
        this.videoCall = videoCall;
    }

    @Override
    public boolean isAudioOnlyCall() {
        // Derived from videoCall alone, so a plain call is always exactly one of video or
        // audio-only.
        return call != null ? call.isAudioOnlyCall() : !videoCall;
    }

    @Override
    public boolean isMute() {
        return call != null ? call.isMute() : muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public Date getStartTime() {
        return call != null ? call.getStartTime() : startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public Date getEndTime() {
        return call != null ? call.getEndTime() : endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * @return the time from answer to end, in milliseconds
     */
    @Override
    public long getDuration() {
        return call != null ? call.getDuration() : duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * @return the duration as hours, minutes and seconds, e.g. 00:01:05
     */
    @Override
    public String getDurationString() {
        // Integer division drops the milliseconds: 65999 becomes 65 seconds.
        long seconds = getDuration() / 1000;
        // 65 seconds gives 00:01:05, and 3725 seconds gives 01:02:05; hours are not capped, so
        // 360000 seconds prints as 100:00:00.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    public String getFormattedStartTime() {
        return call != null ? call.getFormattedStartTime() : formattedStartTime;
    }

    public void setFormattedStartTime(String formattedStartTime) {
        this.formattedStartTime = formattedStartTime;
    }

    @Override
    public KandyCallTerminationReason getTerminationReason() {
        return call != null ? call.getTerminationReason() : terminationReason;
    }

    public void setTerminationReason(KandyCallTerminationReason terminationReason) {
        this.terminationReason = terminationReason;
    }

    @Override
    public KandyView getLocalVideoView() {
        return call != null ? call.getLocalVideoView() : localVideoView;
    }

    @Override
    public void setLocalVideoView(KandyView localVideoView) {
        // Unlike the other setters, this forwards, so a view set on a handle reaches the call that
        // uses it.
        if (call != null) {
            call.setLocalVideoView(localVideoView);
        } else {
            this.localVideoView = localVideoView;
        }
    }

    @Override
    public KandyView getRemoteVideoView() {
        return call != null ? call.getRemoteVideoView() : remoteVideoView;
    }

    @Override
    public void setRemoteVideoView(KandyView remoteVideoView) {
        if (call != null) {
            call.setRemoteVideoView(remoteVideoView);
        } else {
            this.remoteVideoView = remoteVideoView;
        }
    }

    @Override
    public String getVia() {
        return call != null ? call.getVia() : via;
    }

    @Override
    public String getDidIn() {
        return call != null ? call.getDidIn() : didIn;
    }

    /**
     * An incoming call that ended before it was answered, and that the user did not ignore or
     * reject, was missed.
     */
    @Override
    public boolean isMissedCall() {
        if (call != null) {
            return call.isMissedCall();
        }
        // Example: an incoming call that ends in TERMINATED with no startTime is missed; if
        // setIncomingHandled(true) ran after an ignore or reject, it is not; once answered,
        // startTime is set and it is not.
        return incoming && startTime == null && !incomingHandled
                && callState == KandyCallState.TERMINATED;
    }

    /**
     * @return whether the uri, given the session's domain when it has none, is the other party's
     */
    @Override
    public boolean hasSameRemoteRecord(String remoteUri) {
        if (call != null) {
            return call.hasSameRemoteRecord(remoteUri);
        }
        // Any missing piece makes the answer false instead of throwing.
        if (remoteUri == null || sourceRecord == null || sourceRecord.getUri() == null) {
            return false;
        }
        // Only the given uri is passed through KandyRecord.normalize; the stored uri is used as it
        // is, and case is ignored.
        return sourceRecord.getUri().equalsIgnoreCase(KandyRecord.normalize(remoteUri));
    }

    @Override
    public CallActivityRecord getCallActivityRecord() {
        // A plain call builds a new snapshot on every request, so each record holds the values of
        // that moment.
        return call != null ? call.getCallActivityRecord() : new CallActivityRecord(this);
    }
}
