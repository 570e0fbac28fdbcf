package com.ixroto.kandy.internal.services.calls.model;

import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.calls.KandyCallTerminationReason;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyView;
import com.ixroto.kandy.services.calls.api.AnswerMode;
import com.ixroto.kandy.services.calls.api.CallType;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The model of a call: who takes part, its type, state, times and end reason, its video views
 * and mute state. The calls that act through the base layer extend it, and so does the record of
 * each participant.
 */
public abstract class BaseCall {

    protected String callId;
    protected KandyCallState callState = KandyCallState.INITIAL;
    protected CallType callType = CallType.UNKNOWN;
    /** The other party: the one called, or the caller of an incoming call. */
    protected KandyRecord callee;
    /** The own user's record. */
    protected BaseCall localRecord;
    protected List<BaseCall> participants;
    protected boolean isIncomingCall;
    protected AnswerMode answerMode = AnswerMode.NONE;
    protected boolean ringing;
    /** Set when the user ignored or rejected the incoming call. */
    protected boolean incomingHandled;
    protected boolean videoEnabled;
    protected boolean muted;
    protected Date startTime;
    protected Date endTime;
    protected long duration;
    protected String formattedStartTime;
    protected KandyCallTerminationReason terminationReason;
    protected KandyView localVideoView;
    protected KandyView remoteVideoView;
    protected String via;
    protected String didIn;

    protected BaseCall() {
    }

    protected BaseCall(KandyRecord callee) {
        this.callee = callee;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public KandyCallState getCallState() {
        return callState;
    }

    public void setCallState(KandyCallState callState) {
        this.callState = callState;
    }

    public CallType getCallType() {
        return callType;
    }

    public void setCallType(CallType callType) {
        this.callType = callType;
    }

    public KandyRecord getCallee() {
        return callee;
    }

    public void setCallee(KandyRecord callee) {
        this.callee = callee;
    }

    /**
     * @return the other party of an incoming call, the own user of an outgoing one
     */
    public KandyRecord getCaller() {
        if (isIncomingCall) {
            return callee;
        }
        return localRecord == null ? null : localRecord.getCallee();
    }

    public String getCalleeDisplayName() {
        return callee == null ? null : callee.getUserName();
    }

    public boolean isIncomingCall() {
        return isIncomingCall;
    }

    public void setIncomingHandled(boolean incomingHandled) {
        this.incomingHandled = incomingHandled;
    }

    public boolean isConferenceCall() {
        return participants != null && participants.size() > 1;
    }

    public boolean isCallStartedWithVideo() {
        return videoEnabled;
    }

    public boolean isVideoCall() {
        return videoEnabled;
    }

    public boolean isAudioOnlyCall() {
        return !videoEnabled;
    }

    public boolean isMute() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    /**
     * @return the time from answer to end, in milliseconds
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * @return the duration as hours, minutes and seconds, e.g. 00:01:05
     */
    public String getDurationString() {
        long seconds = duration / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    public String getFormattedStartTime() {
        return formattedStartTime;
    }

    public void setFormattedStartTime(String formattedStartTime) {
        this.formattedStartTime = formattedStartTime;
    }

    public KandyCallTerminationReason getTerminationReason() {
        return terminationReason;
    }

    public void setTerminationReason(KandyCallTerminationReason terminationReason) {
        this.terminationReason = terminationReason;
    }

    public KandyView getLocalVideoView() {
        return localVideoView;
    }

    public void setLocalVideoView(KandyView localVideoView) {
        this.localVideoView = localVideoView;
    }

    public KandyView getRemoteVideoView() {
        return remoteVideoView;
    }

    public void setRemoteVideoView(KandyView remoteVideoView) {
        this.remoteVideoView = remoteVideoView;
    }

    public String getVia() {
        return via;
    }

    public String getDidIn() {
        return didIn;
    }

    /**
     * An incoming call that ended before it was answered, and that the user did not ignore or
     * reject, was missed.
     */
    public boolean isMissedCall() {
        return isIncomingCall && startTime == null && !incomingHandled
                && callState == KandyCallState.TERMINATED;
    }

    /**
     * @return whether the uri, given the session's domain when it has none, is the other party's
     */
    public boolean hasSameRemoteRecord(String remoteUri) {
        if (remoteUri == null || callee == null || callee.getUri() == null) {
            return false;
        }
        return callee.getUri().equalsIgnoreCase(KandyRecord.normalize(remoteUri));
    }

    public CallActivityRecord getCallActivityRecord() {
        return new CallActivityRecord(this);
    }
}
