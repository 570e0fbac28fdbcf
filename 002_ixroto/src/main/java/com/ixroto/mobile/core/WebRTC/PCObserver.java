/*
 * Receives peer connection events and re-posts each one as a task on the shared
 * WebRTCThreadDispatcher, so the handling runs through that dispatcher instead of inside the
 * callback itself. Most events are only logged. ICE gathering completion, added streams and
 * removed streams are forwarded to the WebRTCCall given by setWebRTCCall. That call must be set
 * before those tasks run; otherwise each of those events is logged as an error and dropped.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCThreadDispatcher;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

public class PCObserver implements PeerConnection.Observer {
	private String TAG = "WebRTC.PCObserver :: ";
	/**
	 * Target for forwarded events, null until setWebRTCCall is called. Each dispatched task reads
	 * this field when it runs, not when the event fired.
	 */
	private WebRTCCall webRTCCall;
	private WebRTCThreadDispatcher threadDispatcher;

	public PCObserver() {
		// Uses the same singleton dispatcher instance as SDPObserver's callbacks.
		threadDispatcher = WebRTCThreadDispatcher.getInstance();
	}

	@Override
	public void onIceCandidate(final IceCandidate candidate) {
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.INFO, TAG,
						"New ICE Candidate: " + candidate);
			}
		});
	}

	@Override
	public void onSignalingChange(
			final PeerConnection.SignalingState newState) {
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.WARNING, TAG,
						"Signaling State Changed to " + newState);
			}
		});
	}

	@Override
	public void onIceConnectionChange(
			final PeerConnection.IceConnectionState newState) {
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.WARNING, TAG,
						"Ice Connection State Changed to " + newState);
			}
		});
	}

	@Override
	public void onIceGatheringChange(
			final PeerConnection.IceGatheringState newState) {
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.INFO, TAG,
						"Ice Gathering State Changed to " + newState);
				// Only the COMPLETE state reaches the call; every other gathering state is just
				// logged.
				if (newState == PeerConnection.IceGatheringState.COMPLETE) {
					if (null != webRTCCall) {
						LogManager.log(Constants.LogLevel.INFO, TAG,
								"Ice Gathering completed");
						webRTCCall.onIceGatheringCompleted();
					} else {
						LogManager.log(Constants.LogLevel.ERROR, TAG,
								"onIceGatheringChange WebRTCCall Object is null");
					}
				}
			}
		});
	}

	@Override
	public void onAddStream(final MediaStream stream) {
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				// Track counts are logged only when a call is set; with no call the stream is
				// neither described nor forwarded.
				if (null != webRTCCall) {
					LogManager.log(Constants.LogLevel.INFO, TAG,
							"New stream added with v:"
									+ stream.videoTracks.size() + " a:"
									+ stream.audioTracks.size());
					webRTCCall.onAddStream(stream);
				} else {
					LogManager.log(Constants.LogLevel.ERROR, TAG,
							"onAddStream WebRTCCall Object is null");
				}
			}
		});
	}

	@Override
	public void onRemoveStream(final MediaStream stream) {
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				if (null != webRTCCall) {
					webRTCCall.onRemoveStream(stream);
				} else {
					LogManager.log(Constants.LogLevel.ERROR, TAG,
							"onRemoveStream WebRTCCall Object is null");
				}
			}
		});
	}

	@Override
    public void onDataChannel(final DataChannel dc) {
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				// No data channel is opened or kept here; the channel's label only appears in a
				// warning.
				String s = "Program doesn't use data channels, but got: "
						+ dc.label() + " anyway!";
				LogManager.log(Constants.LogLevel.WARNING, TAG, s);
			}
		});
	}

	@Override
    public void onRenegotiationNeeded() {
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				LogManager.log(Constants.LogLevel.WARNING, TAG,
						"Renogatiation is needed");
			}
		});
	}

	/**
	 * May be called after events were queued: a queued task uses whichever call is set at the
	 * moment it runs.
	 */
	public void setWebRTCCall(WebRTCCall webRTCCall) {
		this.webRTCCall = webRTCCall;
	}
}
