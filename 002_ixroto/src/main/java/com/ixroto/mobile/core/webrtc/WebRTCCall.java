package com.ixroto.mobile.core.webrtc;

import android.content.Intent;
import android.hardware.Camera;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.ICEOptions;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.VideoViewType;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.webrtc.sdp.SDPLevel;
import com.ixroto.mobile.core.webrtc.sdp.SDPParser;
import com.ixroto.mobile.core.webrtc.utils.Utils;
import com.ixroto.mobile.core.webrtc.utils.WebRTCMediaState;
import com.ixroto.mobile.core.webrtc.utils.WebRTCThreadDispatcher;
import com.ixroto.mobile.core.webrtc.view.SMSurfaceViewRenderer;
import com.ixroto.mobile.core.webrtc.view.SMSurfaceViewRendererListener;
import com.ixroto.mobile.core.webrtc.view.VideoView;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.HashMap;

import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.CustomVideoTrackSourceObserver;
import org.webrtc.DtmfSender;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnection.SignalingState;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoTrack;

/**
 * The media of one call: its peer connection, local stream and video views. It makes and applies
 * the offers and answers of the call operations and reports media changes to its
 * WebRTCCallInterface. The operations call it on the WebRTC worker thread, where the SDP observers
 * report too; each offer or answer method reports once to its WebRTCHandler.
 */
public class WebRTCCall implements SMSurfaceViewRendererListener {
	private static final String TAG = "WebRTC.WebRTCCall";

	private PeerConnectionFactory peerConnectionFactory;
	PeerConnection peerConnection;
	private WebRTCCallInterface webRTCCallInterface;
	private EglBase localEglBase;
	private EglBase remoteEglBase;
	PCObserver observer;

	private MediaStream localMediaStream;
	MediaStream remoteMediaStream;

	VideoView remoteVideoView;
	private VideoView localVideoView;
	private SMSurfaceViewRenderer remoteVideoRenderer;
	private SMSurfaceViewRenderer localVideoRenderer;
	private VideoTrack remoteRenderedTrack;
	private VideoTrack localRenderedTrack;
	private VideoViewType videoViewOnFront;

	private String callId = "";
	private boolean willSendVideo;
	private boolean willSendAudio;
	boolean onHoldWA;
	private boolean singleMLine;
	private boolean iceRestart;
	private RollbackInfo rollbackInfo;
	private DTLSRole dtlsRole;
	private int currentCameraPosition = Config.defaultCameraMode;
	private Camera.Size currentVideoResolution = Config.videoResolution;
	private Intent mediaProjectionPermissionResultData;
	private final CustomVideoTrackSourceObserver customVideoTrackSourceObserver = new CustomVideoTrackSourceObserver();

	private boolean disposed;

	protected WebRTCCall(PeerConnectionFactory peerConnectionFactory, PeerConnection peerConnection, WebRTCCallInterface webRTCCallInterface,
						 EglBase localEglBase, EglBase remoteEglBase)
	{
		this.peerConnectionFactory = peerConnectionFactory;
		this.peerConnection = peerConnection;
		this.webRTCCallInterface = webRTCCallInterface;
		this.localEglBase = localEglBase;
		this.remoteEglBase = remoteEglBase;
		onHoldWA = false;
	}

	/**
	 * Builds the local stream, with video when asked. With singleMLine the offers of this call carry
	 * no video m-line until video is sent.
	 */
	public void initialize(boolean createVideo, boolean singleMLine, VideoView localVideoView, VideoView remoteVideoView)
	{
		this.singleMLine = singleMLine;
		setLocalVideoView(localVideoView);
		setRemoteVideoView(remoteVideoView);
		// A failure is not reported here: the offer or answer that follows asks for the same media
		// and reports it.
		updateMediaStream(true, createVideo);
	}

	public void createAndSetOutgoingOffer(boolean willSendAudio, boolean willSendVideo, boolean onHoldWA, final WebRTCHandler handler)
	{
		createOffer(true, willSendAudio, willSendVideo, onHoldWA, handler);
	}

	public void createAndSetOutgoingOffer(boolean singleMLine, boolean willSendAudio, boolean willSendVideo, boolean onHoldWA, final WebRTCHandler handler)
	{
		this.singleMLine = singleMLine;
		createOffer(true, willSendAudio, willSendVideo, onHoldWA, handler);
	}

	/**
	 * The offer is made but not set as the local description, unless it changes the number of
	 * m-lines; setLocalOfferRemoteAnswer sets it once the answer comes.
	 */
	public void createOutgoingOffer(boolean willSendAudio, boolean willSendVideo, boolean onHoldWA, final WebRTCHandler handler)
	{
		createOffer(false, willSendAudio, willSendVideo, onHoldWA, handler);
	}

	/**
	 * Sets an offer with new ICE credentials, so that ICE starts again (after a network change),
	 * keeping the media as it is.
	 */
	public void createOfferForIceRestart(final WebRTCHandler handler)
	{
		LogManager.log(LogLevel.TRACE, TAG, "Creating offer with ICE restart. callId is " + callId);
		iceRestart = true;
		createOffer(true, willSendAudio, willSendVideo, onHoldWA, handler);
	}

	private void createOffer(boolean setAutomatically, boolean willSendAudio, boolean willSendVideo, boolean onHoldWA, final WebRTCHandler handler)
	{
		// Saved before the stream changes, so rollback can restore the state from before this
		// offer.
		saveRollbackInfo();
		this.onHoldWA = onHoldWA;

		int result = updateMediaStream(willSendAudio, willSendVideo);

		if(result != 0)
		{
			iceRestart = false;
			handler.onFail(new MobileError(4013, (result == 1 ? "Video" : "Audio") + " Stream cannot be updated."));
			return;
		}

		new SDPObserver().createOfferToWebRTCCall(this, setAutomatically, completion(handler, "Offer SDP can not be created."));
	}

	/**
	 * Sets the remote offer and then the local answer, which the handler gets.
	 */
	public void incomingOffer(final String remoteSDP, boolean willSendAudio, boolean willSendVideo, final WebRTCHandler handler)
	{
		saveRollbackInfo();
		int result = updateMediaStream(willSendAudio, willSendVideo);

		if (result != 0) {
			handler.onFail(new MobileError(4013, (result == 1 ? "Video" : "Audio") + " Stream cannot be updated."));
			return;
		}

		// An offer during the call may change the remote video: it is set without and then with the
		// remote video track, so that the remote view is set again.
		SDPObserver sdpObserver = getRemoteSDP() != null ? new WASDPObserver() : new SDPObserver();
		SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.OFFER, remoteSDP);
		sdpObserver.createAnswer(this, sessionDescription, completion(handler, "Answer can not be created or set to offer"));
	}

	/**
	 * Sets the remote answer (or provisional answer) to the local offer; the handler gets the local
	 * SDP.
	 */
	public void incomingAnswer(final String remoteSDP, final boolean isPRAnswer, final WebRTCHandler handler)
	{
		LogManager.log(LogLevel.TRACE, TAG, "Answer came. Setting Remote Description! callId is " + callId);

		SessionDescription answer = new SessionDescription(isPRAnswer ? SessionDescription.Type.PRANSWER : SessionDescription.Type.ANSWER, remoteSDP);

		new WASDPObserver().setRemoteSDP(this, answer, new SDPObserver.SDPObserverInterface() {
			@Override
			public void onCompletion(SDPObserver sdpObserver, boolean isSuccess, String localSDP) {
				if (!isSuccess) {
					handler.onFail(new MobileError(4013, "Answer can not be set"));
					return;
				}
				LogManager.log(LogLevel.TRACE, TAG, "Answer is set successfully");
				if (!isPRAnswer) {
					// The offer is answered, so there is nothing left to roll back. The answer
					// fixes this side's DTLS role for the rest of the call.
					clearRollbackInfo();
					DTLSRole role = Utils.inferRoleFromSDP(remoteSDP, false);
					if (Config.DTLS && role != null) {
						dtlsRole = role;
					}
				}
				handler.onSuccess(localSDP);
			}
		});
	}

	/**
	 * Sets the local offer made by createOutgoingOffer (again, if it was set already), then the
	 * remote answer to it.
	 */
	public void setLocalOfferRemoteAnswer(final String remoteSDP, String localOfferSDP, final boolean isPRAnswer, final WebRTCHandler handler)
	{
		new SDPObserver().setLocalSDP(this, new SessionDescription(SessionDescription.Type.OFFER, localOfferSDP), new SDPObserver.SDPObserverInterface() {
			@Override
			public void onCompletion(SDPObserver sdpObserver, boolean isSuccess, String localSDP) {
				if (isSuccess) {
					incomingAnswer(remoteSDP, isPRAnswer, handler);
				} else {
					handler.onFail(new MobileError(4013, "Offer SDP can not be set"));
				}
			}
		});
	}

	// 0 success 1 video 2 audio
	private  int updateMediaStream(boolean willSendAudio, boolean willSendVideo)
	{
		// The stream and its audio track are made once. The video track is made or dropped to
		// match the request, and every track is enabled only when asked for and not on hold.
		if(localMediaStream == null)
		{
			try
			{
				AudioTrack audioTrack = WebRTCCallManager.getInstance().createAudioTrack(peerConnectionFactory);
				localMediaStream = WebRTCCallManager.getInstance().createMediaStream(peerConnectionFactory);
				localMediaStream.addTrack(audioTrack);
				peerConnection.addStream(localMediaStream);
			}
			catch (MobileException e)
			{
				LogManager.log(LogLevel.ERROR, TAG, "Audio stream can not be created: " + e.getMessage());
				return 2;
			}
		}

		try
		{
			if (willSendVideo && localMediaStream.videoTracks.isEmpty())
				addVideoTrack();
			else if (!willSendVideo && !localMediaStream.videoTracks.isEmpty())
				removeVideoTrack();
		}
		catch (MobileException e)
		{
			LogManager.log(LogLevel.ERROR, TAG, "Video track can not be created: " + e.getMessage());
			return 1;
		}

		for (AudioTrack track : localMediaStream.audioTracks) {
			track.setEnabled(!onHoldWA && willSendAudio);
		}

		for (VideoTrack track : localMediaStream.videoTracks) {
			track.setEnabled(!onHoldWA && willSendVideo);
		}

		this.willSendAudio = willSendAudio;
		this.willSendVideo = willSendVideo;
		return 0;
	}

	/**
	 * Adds a video track from the camera at currentCameraPosition, or from the screen when the
	 * position is -1 and screen capture was chosen.
	 */
	private void addVideoTrack() throws MobileException
	{
		VideoTrack track;
		if (currentCameraPosition == -1 && mediaProjectionPermissionResultData != null)
		{
			track = WebRTCCallManager.getInstance().createVideoTrack(peerConnectionFactory, mediaProjectionPermissionResultData, localEglBase);
		}
		else
		{
			track = WebRTCCallManager.getInstance().createVideoTrack(peerConnectionFactory, currentCameraPosition, currentVideoResolution,
					customVideoTrackSourceObserver, localEglBase);
		}
		localMediaStream.addTrack(track);
		if (localVideoView != null)
			setLocalVideoView(localVideoView);
	}

	private void removeVideoTrack()
	{
		detachLocalVideoView();

		//Removing video tracks
		while (!localMediaStream.videoTracks.isEmpty())
		{
			VideoTrack track = localMediaStream.videoTracks.getFirst();
			localMediaStream.removeTrack(track);
			track.dispose();
		}

		//Stopping video sources since video is disabled
		WebRTCCallManager.getInstance().stopVideoSources();
	}

	/**
	 * The video track is made again from the chosen camera or screen. When that fails the call
	 * sends no video.
	 */
	private void replaceVideoTrack() throws MobileException
	{
		removeVideoTrack();
		try
		{
			addVideoTrack();
		}
		catch (MobileException e)
		{
			willSendVideo = false;
			getMediaState();
			throw e;
		}
		localMediaStream.videoTracks.getFirst().setEnabled(!onHoldWA && willSendVideo);
	}

	/**
	 * Chooses the camera and, optionally, the capture size. While video is sent, the running camera
	 * moves to the other camera (the handler hears when it is done), or with a new size or after
	 * screen capture the video track is made again; otherwise the choice waits for video to start.
	 * Returns true when the handler is to hear the result of a camera switch.
	 */
	public boolean setCaptureDevice(boolean videoEnabled, int position, Camera.Size videoResolution,
								 CameraVideoCapturer.CameraSwitchHandler cameraSwitchHandler) throws MobileException
	{
		LogManager.log(LogLevel.INFO, TAG, "Setting current camera to specified position " + position);
		boolean switchCamera = position != currentCameraPosition && videoResolution == null;
		currentCameraPosition = position;
		mediaProjectionPermissionResultData = null;
		if (videoResolution != null)
			currentVideoResolution = videoResolution;

		if (!videoEnabled || localMediaStream == null || localMediaStream.videoTracks.isEmpty())
			return false;

		VideoCapturer videoCapturer = WebRTCCallManager.getInstance().videoCapturer;
		if (switchCamera && videoCapturer instanceof CameraVideoCapturer)
		{
			((CameraVideoCapturer) videoCapturer).switchCamera(cameraSwitchHandler);
			if (localVideoView != null)
				localVideoView.setMirror(position == 1);
			return true;
		}
		else if (switchCamera || videoResolution != null)
		{
			replaceVideoTrack();
		}
		return false;
	}

	/**
	 * Chooses screen capture; while video is sent the video track is made again from the screen.
	 */
	public void setCaptureDevice(Intent mediaProjectionPermissionResultData) throws MobileException
	{
		LogManager.log(LogLevel.INFO, TAG, "Setting screen capture as the capture device");
		this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
		currentCameraPosition = -1;
		if (localMediaStream != null && !localMediaStream.videoTracks.isEmpty())
			replaceVideoTrack();
	}

	/**
	 * Changes the size the running capturer delivers. getCurrentVideoResolution keeps the size
	 * chosen through setCaptureDevice or the configuration.
	 */
	public void changeVideoResolution(int width, int height)
	{
		LogManager.log(LogLevel.TRACE, TAG, "Changing video resolution to " + width + "x" + height);
		VideoCapturer videoCapturer = WebRTCCallManager.getInstance().videoCapturer;
		if (videoCapturer != null && willSendVideo)
			videoCapturer.changeCaptureFormat(width, height, Configuration.getInstance().getFps());
	}

	/**
	 * @return the camera position in use, or -1 for screen capture
	 */
	public int getCurrentCameraPosition()
	{
		return currentCameraPosition;
	}

	/**
	 * @return the chosen capture size, or null for the default 640x480
	 */
	public Camera.Size getCurrentVideoResolution()
	{
		return currentVideoResolution;
	}

	/**
	 * The callback gets the next camera frame, on the capturer's thread.
	 */
	public void takeSnapshot(final WebRTCVideoSnaphot.WebRTCVideoSnaphotCreationCallback callback)
	{
		customVideoTrackSourceObserver.takeSnapshot(new CustomVideoTrackSourceObserver.SnapshotCallback() {
			@Override
			public void onSnapshot(byte[] data, int width, int height, int rotation, long timestampNs) {
				callback.onCreation(new WebRTCVideoSnaphot(data, width, height, rotation, timestampNs));
			}
		});
	}

	/**
	 * The handler gets the engine's reports on the signaling thread, or at once no report when the
	 * connection is closed.
	 */
	public void getRTPStatistics(final WebRTCStatisticsHandler handler)
	{
		boolean requested = peerConnection.getStats(new StatsObserver() {
			@Override
			public void onComplete(StatsReport[] statsReports) {
				handler.onReportReceived(statsReports);
			}
		}, null);
		if (!requested)
		{
			LogManager.log(LogLevel.ERROR, TAG, "Statistics can not be requested, the peer connection is closed");
			handler.onReportReceived(new StatsReport[0]);
		}
	}

	/**
	 * Adds remote candidates given as maps with "candidate", "sdpMid" and "sdpMLineIndex".
	 */
	public void addIceCandidate(ArrayList<HashMap<String, Object>> iceCandidates)
	{
		if (iceCandidates == null)
			return;

		for (HashMap<String, Object> iceCandidate : iceCandidates)
		{
			Object index = iceCandidate.get("sdpMLineIndex");
			int sdpMLineIndex = index instanceof Number ? ((Number) index).intValue() : index != null ? Integer.parseInt(index.toString()) : 0;
			IceCandidate candidate = new IceCandidate((String) iceCandidate.get("sdpMid"), sdpMLineIndex, (String) iceCandidate.get("candidate"));
			if (!peerConnection.addIceCandidate(candidate))
				LogManager.log(LogLevel.WARNING, TAG, "Remote ICE candidate can not be added: " + candidate);
		}
	}

	/**
	 * Starts the call over on a new peer connection, as for a slow start offer: the old connection
	 * is closed, and the local stream goes to the new one with video as asked.
	 */
	public void resetPeerConnection(boolean videoEnabled)
	{
		LogManager.log(LogLevel.TRACE, TAG, "Resetting peer connection. callId is " + callId);
		PeerConnection oldPeerConnection = peerConnection;
		final WebRTCCallInterface callInterface = webRTCCallInterface;

		observer = (Config.iceOption == ICEOptions.ICE_TRICKLE) ? new PCObserverTrickle() : new PCObserver();
		observer.setWebRTCCall(this);
		peerConnection = WebRTCCallManager.getInstance().createPeerConnection(observer, peerConnectionFactory);

		// Disposing a connection disposes the local streams it holds, so the stream is taken off
		// first and goes on to the new connection.
		if (localMediaStream != null)
			oldPeerConnection.removeStream(localMediaStream);
		// The old connection's observer hears it close and then detaches this call from its
		// interface. It does so on the WebRTC thread, queued before the task below, which puts the
		// interface back.
		oldPeerConnection.dispose();
		WebRTCThreadDispatcher.getInstance().dispatchTask(new Runnable() {
			@Override
			public void run() {
				webRTCCallInterface = callInterface;
			}
		});

		detachRemoteVideoView();
		remoteMediaStream = null;
		dtlsRole = null;
		clearRollbackInfo();
		if (localMediaStream != null)
			peerConnection.addStream(localMediaStream);
		updateMediaStream(willSendAudio, videoEnabled);
	}

	public void dispose(){

		// A second dispose is a no-op.
		if(disposed)
		{
			LogManager.log(LogLevel.WARNING, TAG, "WebRTC Call already disposed.");
			return;
		}
		disposed = true;
		LogManager.log(LogLevel.TRACE, TAG, "Releasing allocated resources");

		detachLocalVideoView();
		detachRemoteVideoView();
		peerConnection.dispose();

		if (localMediaStream != null)
		{
			for (VideoTrack track : localMediaStream.videoTracks)
				track.dispose();
			for (AudioTrack track : localMediaStream.audioTracks)
				track.dispose();
		}

		localMediaStream = null;
		localVideoView = null;
		remoteVideoView = null;
		remoteMediaStream = null;

		localEglBase.release();
		remoteEglBase.release();

		LogManager.log(LogLevel.INFO, TAG, "Allocated resources for WebRTC Call are disposed ");
	}

	/**
	 * Rolls back the last offer or answer, restoring the media from before it.
	 */
	public void rollback(final WebRTCHandler handler)
	{
		RollbackInfo info = rollbackInfo;
		if (info == null)
			rollback(willSendAudio, willSendVideo, handler);
		else
			rollback(info.audioSending, info.videoSending, handler);
	}

	/**
	 * Rolls back the last offer or answer with the media given. A local offer that is set is
	 * replaced by the local SDP from before it, followed by the remote answer again; a remote offer
	 * that is set is closed with the current local SDP as the answer. Otherwise only the media
	 * changes.
	 */
	public void rollback(boolean willSendAudio, boolean willSendVideo, final WebRTCHandler handler)
	{
		LogManager.log(LogLevel.WARNING, TAG, "Starting to rollback WebRTCCall");
		final RollbackInfo info = rollbackInfo;
		if (info != null)
			onHoldWA = info.onHoldWA;

		// Set media options and track states
		if (updateMediaStream(willSendAudio, willSendVideo) != 0) {
			handler.onFail(new MobileError(4013, "Media Stream rollback failure"));
			clearRollbackInfo();
			return;
		}

		if(peerConnection.signalingState() == SignalingState.HAVE_LOCAL_OFFER && info != null && info.localSDP != null)
		{
			final String remoteSDP = getRemoteSDP();
			// Set local sdp to previous
			new SDPObserver().setLocalSDP(this, new SessionDescription(SessionDescription.Type.OFFER, info.localSDP), new SDPObserver.SDPObserverInterface() {
				@Override
				public void onCompletion(SDPObserver sdpObserver, boolean isSuccess, String localSDP) {
					if (!isSuccess) {
						LogManager.log(LogLevel.ERROR, TAG, "Rollback cannot be done, because previous local SDP can not be set");
						handler.onFail(new MobileError(4013, "Previous local SDP can not be set"));
						clearRollbackInfo();
						return;
					}
					if (remoteSDP == null) {
						clearRollbackInfo();
						handler.onSuccess(localSDP);
						return;
					}
					// Set remote answer of rolled back call
					new SDPObserver().setRemoteSDP(WebRTCCall.this, new SessionDescription(SessionDescription.Type.ANSWER, remoteSDP),
							rollbackCompletion(handler, "Remote answer cannot be set"));
				}
			});
		}
		else if (peerConnection.signalingState() == SignalingState.HAVE_REMOTE_OFFER && getLocalSDP() != null)
		{
			// Set local sdp to the current local description as answer
			new SDPObserver().setLocalSDP(this, new SessionDescription(SessionDescription.Type.ANSWER, getLocalSDP()),
					rollbackCompletion(handler, "Local answer cannot be set"));
		}
		else
		{
			clearRollbackInfo();
			handler.onSuccess(getLocalSDP());
			getMediaState();
		}
	}

	private SDPObserver.SDPObserverInterface rollbackCompletion(final WebRTCHandler handler, final String failure)
	{
		return new SDPObserver.SDPObserverInterface() {
			@Override
			public void onCompletion(SDPObserver sdpObserver, boolean isSuccess, String localSDP) {
				clearRollbackInfo();
				if (isSuccess) { // successful rollback
					handler.onSuccess(localSDP);
				} else {
					LogManager.log(LogLevel.ERROR, TAG, "Rollback cannot be done: " + failure);
					handler.onFail(new MobileError(4013, failure));
				}
			}
		};
	}

	private SDPObserver.SDPObserverInterface completion(final WebRTCHandler handler, final String failure)
	{
		return new SDPObserver.SDPObserverInterface() {
			@Override
			public void onCompletion(SDPObserver sdpObserver, boolean isSuccess, String sdp) {
				if (isSuccess) {
					handler.onSuccess(sdp);
				} else {
					handler.onFail(new MobileError(4013, failure));
				}
			}
		};
	}

	/**
	 * Enables/Disables the first audio track on stream
	 * @param enabled
	 */
	public boolean setAudioEnabled(boolean enabled)
	{
		// Only the first audio track is changed. willSendAudio is updated only when the track
		// accepts the change, and the result is false if there is no audio track.
		boolean isSet = localMediaStream != null && (localMediaStream.audioTracks.size() > 0) &&
				localMediaStream.audioTracks.getFirst().setEnabled(enabled);
		if(isSet)
		{
			willSendAudio = enabled;
			getMediaState();
		}
		return isSet;
	}

	public void setRemoteVideoView(VideoView rView)
	{
		LogManager.log(LogLevel.TRACE, TAG, "Changing remote video view");

		// The old view is detached from the remote video track before the view changes. A null
		// view only detaches.
		detachRemoteVideoView();
		remoteVideoView = rView;

		if (rView == null)
		{
			// We just unset remoteVideoView so we don't aspire to have remoteVideoRenderer
			LogManager.log(LogLevel.WARNING, TAG, "Since null remote view supplied renderer removed");
			return;
		}

		if (remoteMediaStream != null && remoteMediaStream.videoTracks.size() > 0)
		{
			remoteRenderedTrack = remoteMediaStream.videoTracks.getFirst();
			remoteVideoRenderer = attachVideoView(rView, remoteRenderedTrack, remoteEglBase, VideoViewType.REMOTE);
		}
	}

	public void setLocalVideoView(VideoView lView)
	{
		LogManager.log(LogLevel.TRACE, TAG, "Changing local video view");

		detachLocalVideoView();
		localVideoView = lView;

		if (lView == null)
		{
			// We just unset localVideoView so we don't aspire to have localVideoRenderer
			LogManager.log(LogLevel.WARNING, TAG, "Since null local view supplied renderer removed");
			return;
		}

		if (localMediaStream != null && localMediaStream.videoTracks.size() > 0)
		{
			localRenderedTrack = localMediaStream.videoTracks.getFirst();
			localVideoRenderer = attachVideoView(lView, localRenderedTrack, localEglBase, VideoViewType.LOCAL);
			// The front camera's picture is mirrored, as a mirror shows the user.
			lView.setMirror(currentCameraPosition == 1);
		}
	}

	/**
	 * The view's renderer reports its frame size to this call and shows the track.
	 */
	private SMSurfaceViewRenderer attachVideoView(VideoView view, VideoTrack track, EglBase eglBase, VideoViewType type)
	{
		SMSurfaceViewRenderer renderer = view.getRenderer();
		renderer.init(eglBase.getEglBaseContext(), this);
		renderer.setZOrderMediaOverlay(videoViewOnFront == type);
		track.addSink(renderer);
		return renderer;
	}

	/**
	 * The renderer leaves the track and the view releases it; the view makes a new one when it is
	 * attached again.
	 */
	private static void detachVideoView(VideoView view, VideoTrack track, SMSurfaceViewRenderer renderer)
	{
		if (renderer == null)
			return;
		track.removeSink(renderer);
		view.release();
	}

	private void detachLocalVideoView()
	{
		detachVideoView(localVideoView, localRenderedTrack, localVideoRenderer);
		localVideoRenderer = null;
		localRenderedTrack = null;
	}

	private void detachRemoteVideoView()
	{
		detachVideoView(remoteVideoView, remoteRenderedTrack, remoteVideoRenderer);
		remoteVideoRenderer = null;
		remoteRenderedTrack = null;
	}

	/**
	 * The view of this type is drawn over the other one.
	 */
	public void bringVideoViewToFront(VideoViewType videoViewType)
	{
		videoViewOnFront = videoViewType;
		if (localVideoRenderer != null)
			localVideoRenderer.setZOrderMediaOverlay(videoViewType == VideoViewType.LOCAL);
		if (remoteVideoRenderer != null)
			remoteVideoRenderer.setZOrderMediaOverlay(videoViewType == VideoViewType.REMOTE);
	}

	/**
	 * @return the view type brought to front, or null when none was
	 */
	public VideoViewType getVideoViewOnFront()
	{
		return videoViewOnFront;
	}

	/**
	 * A renderer's frame size changed, so the aspect ratios of the media state did.
	 */
	@Override
	public void videoViewResolutionChanged()
	{
		if (!disposed)
			getMediaState();
	}

	public void setCallId(String callId){
		this.callId = callId;
	}

	public PeerConnectionFactory getPeerConnectionFactory()
	{
		return peerConnectionFactory;
	}

	WebRTCCallInterface getWebRTCCallInterface()
	{
		return webRTCCallInterface;
	}

	void setWebRTCCallInterface(WebRTCCallInterface webRTCCallInterface)
	{
		this.webRTCCallInterface = webRTCCallInterface;
	}

	DTLSRole getDtlsRole()
	{
		return dtlsRole;
	}

	void setDtlsRole(DTLSRole dtlsRole)
	{
		this.dtlsRole = dtlsRole;
	}

	/**
	 * Offers ask for audio, and for video unless the call keeps a single m-line.
	 */
	void createOffer(SdpObserver sdpObserver)
	{
		MediaConstraints constraints = new MediaConstraints();
		constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
		constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", singleMLine ? "false" : "true"));
		if (iceRestart)
		{
			constraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
			iceRestart = false;
		}
		peerConnection.createOffer(sdpObserver, constraints);
	}

	void createAnswer(SdpObserver sdpObserver)
	{
		peerConnection.createAnswer(sdpObserver, new MediaConstraints());
	}

	void setLocalDescription(SdpObserver sdpObserver, SessionDescription sessionDescription)
	{
		peerConnection.setLocalDescription(sdpObserver, sessionDescription);
	}

	void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sessionDescription)
	{
		peerConnection.setRemoteDescription(sdpObserver, sessionDescription);
	}

	/**
	 * @return the local description, or null before one is set
	 */
	public SessionDescription getLocalDescription()
	{
		return peerConnection.getLocalDescription();
	}

	/**
	 * @return localSDP, or null before a local description is set
	 */
	public String getLocalSDP()
	{
		SessionDescription localDescription = peerConnection.getLocalDescription();
		return localDescription != null ? localDescription.description : null;
	}

	/**
	 * @return remoteSDP, or null before a remote description is set
	 */
	public String getRemoteSDP()
	{
		SessionDescription remoteDescription = peerConnection.getRemoteDescription();
		return remoteDescription != null ? remoteDescription.description : null;
	}

	/**
	 * Insert DTMF tones to current WebRTC call
	 */
	public boolean sendDTMF(char toneChar)
	{
		boolean result = false;
		int toneDuration = 0;
		DtmfSender dtmfSender = null;
		for (RtpSender sender : peerConnection.getSenders())
		{
			if (dtmfSender == null && sender.track() instanceof AudioTrack)
				dtmfSender = sender.dtmf();
		}
		if (dtmfSender == null)
		{
			LogManager.log(LogLevel.ERROR, TAG, "Tone " +toneChar +" can not be inserted. Local audio track is not available");
			return result;
		}

		if (dtmfSender.canInsertDtmf()) {
			toneDuration = Configuration.getInstance().getDtmfToneDuration();
			// The tone duration comes from configuration, and the gap between tones is fixed at 50
			// ms.
			if((dtmfSender.insertDtmf(Character.toString(toneChar), toneDuration,
					50)))
			{
				LogManager.log(LogLevel.TRACE, TAG, "Tone " +toneChar +" is successfully inserted");
				result = true;
			}
			else
			{
				LogManager.log(LogLevel.ERROR, TAG, "Tone " +toneChar +" can not be inserted");
			}
		} else
		{
			LogManager.log(LogLevel.ERROR, TAG, "Tone " +toneChar +" can not be inserted. DTMFSender is not able to send");
		}

		return result;
	}

	/**
	 * Works out the media state from the tracks, the descriptions and the views, tells the
	 * WebRTCCallInterface, and returns it.
	 */
	public WebRTCMediaState getMediaState()
	{
		WebRTCMediaState mediaState = new WebRTCMediaState();
		mediaState.localAudio = localMediaStream != null && localMediaStream.audioTracks.size() > 0
				&& localMediaStream.audioTracks.getFirst().enabled();
		SDPLevel videoMediaLevelLocal = SDPParser.getVideoMediaLevel(this.getLocalSDP());
		// Local video counts only if the SDP video direction is sendrecv or sendonly and the first
		// local video track is enabled.
		mediaState.localVideo = ( videoMediaLevelLocal != null && localMediaStream!=null && localMediaStream.videoTracks.size() > 0 &&
				localMediaStream.videoTracks.getFirst().enabled() &&
				( videoMediaLevelLocal.direction.equals("sendrecv") || videoMediaLevelLocal.direction.equals("sendonly")));
		mediaState.remoteVideo= false;
		String remoteSDP = getRemoteSDP();
		if(remoteSDP != null)
		{
			SDPLevel videoMediaLevelRemote = SDPParser.getVideoMediaLevel(remoteSDP);
			mediaState.remoteVideo = (videoMediaLevelRemote != null && remoteMediaStream!=null && remoteMediaStream.videoTracks.size() > 0 &&
					(videoMediaLevelRemote.direction.equals("sendrecv") || videoMediaLevelRemote.direction.equals("sendonly")));
		}
		if(remoteSDP == null)
		{
			mediaState.remoteMute = false;
		}
		else
		{
			SDPLevel audioMediaLevelRemote = SDPParser.getAudioMediaLevel(remoteSDP);
			// Remote audio counts as muted unless the audio line has a non-zero port, a direction
			// other than inactive or sendonly, and an address other than 0.0.0.0. For example,
			// "m=audio 0" stays muted.
			mediaState.remoteMute = true;
			if(audioMediaLevelRemote != null && !audioMediaLevelRemote.port.equals("") )
			{
				if(Integer.parseInt(audioMediaLevelRemote.port) != 0)
				{
					if(!(audioMediaLevelRemote.direction.equals("inactive")||audioMediaLevelRemote.direction.equals("sendonly")))
					{
						if( !audioMediaLevelRemote.ip.equals("0.0.0.0"))
							mediaState.remoteMute = false ;
					}

				}
			}
		}

		mediaState.localVideoAspectRatio = localVideoView != null ? localVideoView.getVideoAspectRatio() : 0;
		mediaState.remoteVideoAspectRatio = remoteVideoView != null ? remoteVideoView.getVideoAspectRatio() : 0;
		mediaState.captureDevicePosition = currentCameraPosition;
		if (webRTCCallInterface != null)
			webRTCCallInterface.webRTCMediaStateChanged(mediaState);
		return mediaState;
	}

	/**
	 * The local SDP and the media from before an offer or answer, with the hold state.
	 */
	private void saveRollbackInfo()
	{
		rollbackInfo = new RollbackInfo();
		rollbackInfo.localSDP = getLocalSDP();
		rollbackInfo.audioSending = willSendAudio;
		rollbackInfo.videoSending = willSendVideo;
		rollbackInfo.onHoldWA = onHoldWA;
	}
	private void clearRollbackInfo()
	{
		rollbackInfo = null;
	}
}
