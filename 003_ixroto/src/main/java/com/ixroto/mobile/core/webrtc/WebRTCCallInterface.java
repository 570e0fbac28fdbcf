/*
 * Callbacks through which a WebRTC call reports media state, ICE candidates as JSON, extra status
 * events and ICE connection state, with seven connection states named like WebRTC's own.
 */
package com.ixroto.mobile.core.webrtc;

import com.ixroto.mobile.core.webrtc.utils.WebRTCMediaState;

import org.json.JSONObject;

public interface WebRTCCallInterface {

    enum WRTCConnectionState{
        NEW,
        CHECKING,
        CONNECTED,
        COMPLETED,
        FAILED,
        DISCONNECTED,
        CLOSED,
    }

    void webRTCMediaStateChanged(WebRTCMediaState mediaState);

    void additionalInfo(String executorId, String event, long status);

    void onIceCandidate(JSONObject iceCandidate);

    void didChangeIceConnectionState(WRTCConnectionState state);

}
