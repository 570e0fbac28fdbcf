/*
 * Sets a remote description in two passes. The first pass sets a copy with the video track
 * stripped, typed PRANSWER when the original is an ANSWER. Only if that succeeds is the unmodified
 * original set through the base class, which reports to the caller's handler. If the first pass
 * fails, the caller's handler gets the failure and the second pass never runs.
 */
package com.ixroto.mobile.core.webrtc;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.webrtc.utils.Utils;

import org.webrtc.SessionDescription;

class WASDPObserver extends SDPObserver {

    @Override
    public void setRemoteSDP(final WebRTCCall call, final SessionDescription sdp, final SDPObserverInterface handler) {
        String tmpSDPStr = Utils.modifySDPToRemoveVideoTrack(sdp.description);
        SessionDescription tmpSDP = new SessionDescription(sdp.type == SessionDescription.Type.ANSWER ? SessionDescription.Type.PRANSWER : sdp.type, tmpSDPStr);

        super.setRemoteSDP(call, tmpSDP, new SDPObserverInterface() {
            @Override
            public void onCompletion(SDPObserver observer, boolean success, String generatedLocalSDP) {
                if(success) {
                    LogManager.log(Constants.LogLevel.TRACE, TAG, "Remote media stream is dropped");
                    superSetRemoteSDP(call, sdp, handler);
                }
                else{
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "Error occurred while trying to drop Remote media stream");
                    handler.onCompletion(WASDPObserver.this,success,sdpString);
                }
            }
        });
    }

    /**
     * Reaches the base implementation; a plain setRemoteSDP call from the anonymous handler would
     * re-enter this override and strip video again.
     */
    private void superSetRemoteSDP(final WebRTCCall call, SessionDescription sdp, final SDPObserverInterface handler) {
        super.setRemoteSDP(call, sdp, handler);
    }
}
