/*
 * Drives SDP offer and answer steps on a WebRTCCall's peer connection, registering this object as
 * the SdpObserver for each step. Every native result is re-posted through the shared
 * WebRTCThreadDispatcher and ends in onCompletion(true) or onCompletion(false). A created offer or
 * answer is first rewritten in onCreateSuccess and then set as the local description, so a create
 * step reports only after that local set finishes. The rewrites change hold and media directions,
 * copy the audio crypto key onto video and strip certain lines. The workaround methods chain
 * several set or create steps through an inner anonymous observer that counts its own results in
 * step and reports the final outcome to the outer observer.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.WebRTC.sdp.SDPAdaptor;
import com.ixroto.mobile.core.WebRTC.sdp.SDPLevel;
import com.ixroto.mobile.core.WebRTC.sdp.SDPParser;
import com.ixroto.mobile.core.WebRTC.utils.Utils;
import com.ixroto.mobile.core.WebRTC.utils.WebRTCThreadDispatcher;

import java.util.List;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public abstract class SDPObserver implements SdpObserver {
	private String TAG = "WebRTC.SDPObserver :: ";
	/**
	 * Call whose peer connection every operation works on. Each public entry point sets it, and
	 * the callbacks read it when their task runs.
	 */
	private WebRTCCall webRTCCall;
	private WebRTCThreadDispatcher threadDispatcher;
	/**
	 * Last SDP text handed to setRemoteSDP or setLocalSDP. It is kept only so that a set failure
	 * can log the text that was rejected.
	 */
	private String sdpString;
	/**
	 * Counts onCompletion calls in the chained workaround observers. Each anonymous observer has
	 * its own copy starting at 0 and uses it to choose the next step.
	 */
	public int step = 0;

	protected SDPObserver() {
		threadDispatcher = WebRTCThreadDispatcher.getInstance();
	}

	/**
	 * Receives the outcome of the operation: true after a description is set, false on any create
	 * or set failure.
	 */
	public abstract void onCompletion(boolean result);

	public void createOfferToWebRTCCall(final WebRTCCall call) {
		webRTCCall = call;
		// The offer arrives in onCreateSuccess, which rewrites it and sets it locally, so
		// onCompletion fires only after that local set.
		call.peerConnection.createOffer(this,
				Utils.createConnectionConstraints(call.willSendVideo));
	}

	public void setRemoteSDP(final WebRTCCall call, SessionDescription origSDP) {
		webRTCCall = call;
		String tmpSdp;
		tmpSdp = Utils.preferSpecificAudioCodec(origSDP.description, TAG);
		SDPAdaptor sdpAdaptor = new SDPAdaptor();
		tmpSdp = sdpAdaptor.checkCyrptoForVideoLevel(tmpSdp);
		origSDP = new SessionDescription(origSDP.type, tmpSdp);
		// Stores the rewritten text, not the caller's original, for the failure log.
		sdpString = origSDP.description;
		call.peerConnection.setRemoteDescription(this, origSDP);
	}

	public void setLocalSDP(final WebRTCCall call, SessionDescription origSDP) {
		webRTCCall = call;
		origSDP = new SessionDescription(origSDP.type,
				Utils.preferSpecificAudioCodec(origSDP.description, TAG));
		sdpString = origSDP.description;
		call.peerConnection.setLocalDescription(this, origSDP);
	}

	public void createAnswerToWebRTCCall(final WebRTCCall call) {
		webRTCCall = call;
		call.peerConnection.createAnswer(this,
				Utils.createConnectionConstraints(call.willSendVideo));
	}

	public void setRemoteSDPOfWebRTCCallWithWorkaround(final WebRTCCall call,
			SessionDescription sdp) {
		webRTCCall = call;

		// Two-step chain. First a PRANSWER with the video track removed is set; only if that
		// succeeds is the unmodified text set as the final ANSWER. The inner observer calls its
		// own inherited setRemoteSDP, so both results come back to its onCompletion. Only a
		// first-step failure or the second result is passed on to this outer observer.
		final String originalSDP = sdp.description;
		final String modifiedSDP = Utils.modifySDPToRemoveVideoTrack(
				sdp.description, true);
		new SDPObserver() {

			@Override
			public void onCompletion(boolean result) {

				if (step == 0) {
					if (result) {
						LogManager.log(Constants.LogLevel.TRACE, TAG,
								"Remote media stream is dropped");
						setRemoteSDP(call, new SessionDescription(
								SessionDescription.Type.ANSWER, originalSDP));
					} else {
						LogManager
								.log(Constants.LogLevel.ERROR,
										TAG,
										"Error occurred while trying to drop Remote media stream");
						SDPObserver.this.onCompletion(result);
					}
				} else if (step == 1) {
					SDPObserver.this.onCompletion(result);
				}
				step++;
			}
		}.setRemoteSDP(call, new SessionDescription(
				SessionDescription.Type.PRANSWER, modifiedSDP));
	}

	public void createAnswerWithWorkaround(final WebRTCCall call,
			final SessionDescription offerSDP) {
		webRTCCall = call;

		final SessionDescription modifiedOfferSDP = new SessionDescription(
				SessionDescription.Type.OFFER,
				Utils.modifySDPToRemoveVideoTrack(offerSDP.description, true));
		// Three-step chain on the inner observer. Step 0 follows setting the video-stripped offer,
		// step 1 follows setting the original offer, and step 2 follows the answer being created
		// and set locally through onCreateSuccess. A failure at step 0 or 1 stops the chain and
		// reports false to the outer observer.
		new SDPObserver() {

			@Override
			public void onCompletion(boolean result) {
				if (step == 0) {
					if (result) {
						LogManager.log(Constants.LogLevel.TRACE, TAG,
								"Remote media stream is dropped");
						setRemoteSDP(call, offerSDP);
					} else {
						LogManager
								.log(Constants.LogLevel.ERROR,
										TAG,
										"Error occurred while trying to drop Remote media stream");
						SDPObserver.this.onCompletion(result);
					}
				} else if (step == 1) {
					if (result) {
						LogManager.log(Constants.LogLevel.TRACE, TAG,
								"Remote SDP is set");
						createAnswerToWebRTCCall(call);
					} else {
						LogManager.log(Constants.LogLevel.ERROR, TAG,
								"Error occurred while setting remote offer");
						SDPObserver.this.onCompletion(result);
					}
				} else if (step == 2) {
					SDPObserver.this.onCompletion(result);
				}
				step++;
			}
		}.setRemoteSDP(call, modifiedOfferSDP);
	}

	/**
	 * True when the remote SDP text exists and every media section is muted: port 0 or empty,
	 * direction inactive or sendonly, or address 0.0.0.0. Any other section makes it false. A
	 * remote SDP with no media sections counts as held.
	 */
	private boolean isRemotelyHeld() {
		if (webRTCCall.getRemoteDescription() == null)
			return false;

		List<SDPLevel> remoteMediaLevels = SDPParser
				.getAllMediaLevels(webRTCCall.getRemoteDescription().description);
		boolean isHeld = (webRTCCall.getRemoteDescription().description != null);
		for (SDPLevel level : remoteMediaLevels) {
			if (level.port == ""
					|| Integer.parseInt(level.port) == 0
					|| level.direction.equals("inactive")
					|| level.direction.equals("sendonly")
					|| level.ip.equals("0.0.0.0")) {
			} else {
				isHeld = false;
				break;
			}
		}
		return isHeld;
	}

	@Override
	public void onCreateSuccess(final SessionDescription origSdp) {
		threadDispatcher.dispatchTask(new Runnable() {
			// Held in a field so that each rewrite below can replace it with a new
			// SessionDescription.
			SessionDescription sdp = origSdp;

			@Override
			public void run() {

				LogManager.log(Constants.LogLevel.INFO, TAG,
						"SDP Created Successfully");
				if (webRTCCall != null) {

					boolean hasActiveVideoTrack = webRTCCall
							.hasActiveVideoTrack();

					// Hold: sendrecv becomes sendonly and recvonly becomes inactive. If the remote
					// side is also held, every sendonly then becomes inactive, so a=sendrecv ends
					// as a=inactive.
					if (webRTCCall.onHoldWA) {
						String holdSdpString = sdp.description;
						holdSdpString = holdSdpString.replaceAll("sendrecv",
								"sendonly");
						holdSdpString = holdSdpString.replaceAll("recvonly",
								"inactive");

						if (isRemotelyHeld()) {
							holdSdpString = holdSdpString.replaceAll(
									"sendonly", "inactive");
						}
						sdp = new SessionDescription(sdp.type, holdSdpString);
					} else if (webRTCCall.peerConnection.getLocalDescription() == null
							&& sdp.type == SessionDescription.Type.ANSWER
							&& !hasActiveVideoTrack) {
						// Reached for a first answer, when no local description is set yet and no
						// video track is active. Every sendonly in all sections becomes inactive.
						String audioCallAsVideoFix = sdp.description.replaceAll(
								"sendonly", "inactive");
						sdp = new SessionDescription(sdp.type,
								audioCallAsVideoFix);
					} else if (webRTCCall.getRemoteDescription() != null
							&& webRTCCall.getRemoteDescription().description
									.contains("m=video")
							&& SDPParser
									.getVideoMediaLevel(
											webRTCCall.getRemoteDescription().description).direction
									.equals("recvonly") && !hasActiveVideoTrack) {

						// The remote video section is recvonly and no video track is active.
						// Splitting at m=video leaves the text before it untouched, so sendonly
						// changes to inactive only after the first m=video.
						String[] sdpStringSplit = sdp.description
								.split("m=video");
						sdpStringSplit[1] = sdpStringSplit[1].replaceAll(
								"sendonly", "inactive");
						String newSdpString = sdpStringSplit[0] + "m=video"
								+ sdpStringSplit[1];
						sdp = new SessionDescription(sdp.type, newSdpString);
					}

					// When a video section exists and its crypto key differs from the audio key,
					// every occurrence of the video key in the SDP is replaced with the audio key.
					if (Utils.sdpContainsVideoMline(sdp.description)) {
						String audioCryptoKey = SDPParser.getAudioMediaLevel(
								sdp.description).cryptoKey;
						String videoCryptoKey = SDPParser.getVideoMediaLevel(
								sdp.description).cryptoKey;

						if (!videoCryptoKey.equals(audioCryptoKey)) {
							// The lookahead puts a backslash before each listed regex
							// metacharacter so that replaceAll matches the key literally; for
							// example, a+b becomes a\+b.
							String videoCryptoKeyRegex = videoCryptoKey
									.replaceAll(
											"(?=[]\\[+&|!(){}^\"~*?:\\\\-])",
											"\\\\");
							String requiredSdpString = sdp.description
									.replaceAll(videoCryptoKeyRegex,
											audioCryptoKey);
							sdp = new SessionDescription(sdp.type,
									requiredSdpString);
						}
					}

					// Applied to every created SDP, after whichever branch above ran.
					String requiredSdpString = Utils
							.removeCryptoZeroLines(sdp.description);
					sdp = new SessionDescription(sdp.type, requiredSdpString);

					// Removes exactly these two attribute lines together with their CRLF endings;
					// a line ending in a bare LF does not match.
					requiredSdpString = sdp.description.replaceAll(
							"a=rtpmap:125 rtx/90000\r\n", "");
					requiredSdpString = requiredSdpString.replaceAll(
							"a=fmtp:125 apt=100\r\n", "");
					sdp = new SessionDescription(sdp.type, requiredSdpString);

					// Set on this same observer, so the result goes to onSetSuccess or
					// onSetFailure and then to onCompletion. If no call is set, nothing is set and
					// onCompletion is never called.
					setLocalSDP(webRTCCall, sdp);
				}
			}
		});
	}

	@Override
	public void onSetSuccess() {
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {

				LogManager
						.log(Constants.LogLevel.INFO,
								TAG,
								"SDP is set succesfully, Local SDP : \n"
										+ (webRTCCall.peerConnection
												.getLocalDescription() != null ? webRTCCall.peerConnection
												.getLocalDescription().description
												: "")
										+ "\n--------------\nRemote SDP : \n"
										+ (webRTCCall.getRemoteDescription() != null ? webRTCCall
												.getRemoteDescription().description
												: ""));
				// Each successful set, remote or local, reports true here; an offer or answer
				// reaches this point only after its local set.
				onCompletion(true);
			}
		});
	}

	@Override
	public void onCreateFailure(final String error) {

		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				String s = "SDP Creation Failure: " + error;
				LogManager.log(Constants.LogLevel.ERROR, TAG, s);
				// A creation failure ends the operation with false, and nothing is set locally.
				onCompletion(false);
			}
		});
	}

	@Override
	public void onSetFailure(final String error) {
		threadDispatcher.dispatchTask(new Runnable() {

			@Override
			public void run() {
				String s = "SDP Set Failure: " + error;
				// Logs the SDP stored by the last setRemoteSDP or setLocalSDP made on this
				// observer.
				LogManager.log(Constants.LogLevel.ERROR, TAG, s + " SDP : \n"
						+ sdpString);
				onCompletion(false);
			}
		});
	}
}
