/*
 * Callbacks for reporting a WebRTC call's ICE candidates, extra metrics, media state and ICE
 * connection state, with the connection states given as an enum.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.core.WebRTC.utils.WebRTCMediaState;

import org.json.JSONObject;

public interface WebRTCCallInterface {

	public enum WRTCConnectionState {
		NEW,
		CHECKING,
		CONNECTED,
		COMPLETED,
		FAILED,
		DISCONNECTED,
		CLOSED
	}
	
	void onIceCandidate(JSONObject iceCandidates);
	
	void additionalInfo(String category, String action, long value);
	
	void webRTCMediaStateChanged(WebRTCMediaState mediaState);
		
	void didChangeIceConnectionState(WRTCConnectionState state);
}
