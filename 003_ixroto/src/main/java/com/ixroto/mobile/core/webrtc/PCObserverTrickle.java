/*
 * Trickle-ICE variant of PCObserver. It reports gathering as finished at once and forwards each
 * candidate to the call interface as it arrives. Since no listener is stored, the parent's timers
 * are never armed, and a later gathering COMPLETE finds nothing to notify.
 */
package com.ixroto.mobile.core.webrtc;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.webrtc.utils.WebRTCThreadDispatcher;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;

class PCObserverTrickle extends PCObserver{

    protected PCObserverTrickle() {
        TAG = "WebRTC.PCObserverTrickle";
        threadDispatcher = WebRTCThreadDispatcher.getInstance();
    }

    @Override
    protected void waitUntilICEGatheringComplete(final ICEGatheringCompletionInterface iceListener) {
        // The listener is called synchronously on the caller's thread and is never stored.
        iceListener.onFinished();
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.INFO, TAG, "New ICE Candidate: " + candidate);
                try {
                    JSONObject candidateJSON = new JSONObject();
                    // Keys follow the standard ICE candidate init fields: candidate, sdpMid and
                    // sdpMLineIndex.
                    candidateJSON.put("candidate", candidate.sdp);
                    candidateJSON.put("sdpMid", candidate.sdpMid);
                    candidateJSON.put("sdpMLineIndex", candidate.sdpMLineIndex);
                    webRTCCall.getWebRTCCallInterface().onIceCandidate(candidateJSON);

                } catch (JSONException e) {
                    // On failure the candidate is logged and dropped, not sent.
                    LogManager.log(Constants.LogLevel.ERROR, TAG, "JSON parse exception", e);
                }
            }
        });
    }

}
