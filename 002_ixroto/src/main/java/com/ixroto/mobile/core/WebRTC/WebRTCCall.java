package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MediaState;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.WebRTC.sdp.SDPLevel;
import com.ixroto.mobile.core.WebRTC.sdp.SDPParser;
import com.ixroto.mobile.core.WebRTC.view.VideoCallBacks;
import com.ixroto.mobile.core.WebRTC.view.VideoView;
import com.ixroto.mobile.impl.utilities.Config;

import org.webrtc.AudioTrack;
import org.webrtc.DTMFSender;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnection.SignalingState;
import org.webrtc.SessionDescription;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

public class WebRTCCall {
	private static final String TAG = "WebRTC.WebRTCCall";

	private MediaStream localMediaStream;
	private MediaStream remoteMediaStream;

	private VideoView remoteVideoView;
	private VideoView localVideoView;

	private String callId = "";
	PeerConnection peerConnection;
	protected boolean willSendVideo;
	private boolean willSendAudio;
	protected boolean onHoldWA;
	private VideoRenderer remoteVideoRenderer;
	private VideoRenderer localVideoRenderer;
	public boolean iceGatheringCompleted;
	private MediaOptions rollbackInfo;
	private String remoteSDPStr;
	private DTMFSender dtmfSender;
	private WebRTCHandler iceCompletedSignalHandler;
	private int currentCameraPosition = Config.defaultCameraMode;

	private boolean disposed;

	protected WebRTCCall(PeerConnection peerConnection)
	{
		this.peerConnection = peerConnection;
		iceGatheringCompleted = false;
		onHoldWA = false;
	}

	public void initialize(boolean createVideo, VideoView localVideoView, VideoView remoteVideoView)
	{
		// Both flags start false, so asking for audio always differs and this first call always
		// builds the stream. The views are stored only afterwards, so no local renderer is
		// attached yet; setLocalVideoView attaches one later.
		updateMediaStream(true, createVideo);
		this.localVideoView = localVideoView;
		this.remoteVideoView = remoteVideoView;
	}

	public void createOutgoingOffer(boolean willSendAudio, boolean willSendVideo, boolean onHoldWA, final WebRTCHandler handler)
	{
		this.onHoldWA = onHoldWA;
		// Saved before the stream changes, so rollback can restore the state from before this
		// offer.
		saveRollbackInfo();

		int result = updateMediaStream(willSendAudio, willSendVideo);

		if(result != 0)
		{
			handler.onFail(new MobileError(13, result == 1 ? "Video" : "Audio Stream cannot be updated."));
			return;
		}

		SDPObserver sdpObserver = new SDPObserver() {
			@Override
			public void onCompletion(boolean isSuccess) {
				if (isSuccess) {
					if (!iceGatheringCompleted) {
						// The handler is kept and later called by onIceGatheringCompleted, so the
						// offer goes out only once candidates are gathered.
						iceCompletedSignalHandler = handler;
						LogManager.log(LogLevel.TRACE, TAG, "Offer SDP is set waiting for ICE Gathering");
					} else {
						handler.onSuccess(getLocalSDP());
					}
				} else {
					handler.onFail(new MobileError(13, "Offer SDP can not be created."));
				}
			}
		};

		sdpObserver.createOfferToWebRTCCall(this);
	}

	public void incomingOffer(final String remoteSDP, final WebRTCHandler handler)
	{
		// Once ICE gathering has completed, as with a re-offer mid-call, the answer is returned at
		// once instead of waiting for the ICE callback.
		if (iceGatheringCompleted) {
			SDPObserver sdpObserver = new SDPObserver() {
				@Override
				public void onCompletion(boolean isSuccess) {
					if (isSuccess) {
						LogManager.log(LogLevel.TRACE, TAG, "Answer created and set to offer");
						remoteSDPStr = remoteSDP;
						handler.onSuccess(getLocalSDP());
					} else {
						handler.onFail(new MobileError(13, "Answer can not be created or set to offer"));
					}
				}
			};
			SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.OFFER, remoteSDP);
			sdpObserver.createAnswerWithWorkaround(this, sessionDescription);

		} else {

			// Audio is always requested for an incoming offer, while video keeps its current
			// setting.
			int result = updateMediaStream(true, willSendVideo);

			if (result != 0) {
				handler.onFail(new MobileError(13, result == 1 ? "Video" : "Audio Stream cannot be updated."));
				return;
			}
			SDPObserver sdpObserver = new SDPObserver() {

				@Override
				public void onCompletion(boolean isSuccess) {
					// The same observer gets two completions. Step 0 is the result of setting the
					// remote offer, and on success it starts the answer. Step 1 is the answer
					// result, and its handler is kept until ICE gathering completes.
					if (step == 0) {
						step++;
						if (isSuccess) {
							remoteSDPStr = remoteSDP;
							LogManager.log(LogLevel.TRACE, TAG, "Incoming offer is set");

							this.createAnswerToWebRTCCall(WebRTCCall.this);
						} else {
							handler.onFail(new MobileError(13, "Incoming offer can not be set."));
						}
					} else if (step == 1) {
						step++;
						if (isSuccess) {
							LogManager.log(LogLevel.TRACE, TAG, "Answer created and set, waiting for ICE Gathering");
							iceCompletedSignalHandler = handler;
						} else {
							handler.onFail(new MobileError(13, "Error while creating or setting answer"));
						}
					}
				}

			};
			SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.OFFER, remoteSDP);
			sdpObserver.setRemoteSDP(this, sessionDescription);
		}
	}


	public void incomingAnswer(final String remoteSDP, final WebRTCHandler handler)
	{
		LogManager.log(LogLevel.TRACE, TAG, "Answer came. Setting Remote Description! callId is " + callId);

		// Saved state is dropped before the answer is applied, whether or not setting it succeeds.
		clearRollbackInfo();

		SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, remoteSDP);

		SDPObserver sdpObserver = new SDPObserver() {
			@Override
			public void onCompletion(boolean isSuccess) {
				LogManager.log(LogLevel.TRACE, TAG, "Answer is set successfully");
				if (isSuccess) {
					// remoteSDPStr is updated after the handler runs, so inside onSuccess
					// getRemoteDescription still reports the previous remote text.
					handler.onSuccess(getLocalSDP());
					remoteSDPStr = remoteSDP;
				} else {
					handler.onFail(new MobileError(13, "Answer can not be set"));
				}
			}

		};
		sdpObserver.setRemoteSDPOfWebRTCCallWithWorkaround(this, answer);
	}

	// 0 success 1 video 2 audio
	private  int updateMediaStream(boolean willSendAudio, boolean willSendVideo)
	{
		// A rebuild happens only when the requested audio or video differs from the current state.
		// createMediaStreams then resets both flags from the real first-track states, so the two
		// checks below verify the result rather than the request. Audio is checked first, so when
		// both mismatch the result is 2.
		if(willSendAudio != this.willSendAudio || willSendVideo != this.willSendVideo)
			localMediaStream = createMediaStreams(willSendAudio, willSendVideo);

		if (willSendAudio != this.willSendAudio)
			return 2;
		if(willSendVideo != this.willSendVideo)
			return 1;

		for (AudioTrack track : localMediaStream.audioTracks) {
			track.setEnabled(!onHoldWA && this.willSendAudio);
		}

		for (VideoTrack track : localMediaStream.videoTracks) {
			track.setEnabled(!onHoldWA && this.willSendVideo);
		}

		return 0;
	}


	private MediaStream createMediaStreams(boolean audioEnable, boolean videoEnable)
	{
		// The DTMF sender is bound to an audio track of the stream being rebuilt, so it is dropped
		// here. sendDTMF creates a new one on its next call.
		if(dtmfSender != null)
		{
			dtmfSender.dispose();
			dtmfSender = null;
		}

		if(localMediaStream == null)
		{
			localMediaStream = WebRTCCallManager.getInstance().createMediaStream(audioEnable);
			peerConnection.addStream(localMediaStream);
		}

		setAudioEnabled(audioEnable);

		// The stream is taken off the peer connection while its video tracks are swapped and added
		// back at the end, so the connection picks up the new track set.
		peerConnection.removeStream(localMediaStream);

		//Removing video tracks
		while (!localMediaStream.videoTracks.isEmpty())
		{
			VideoTrack track = localMediaStream.videoTracks.getFirst();
			localMediaStream.removeTrack(track);
			track.dispose();
		}

		if (videoEnable)
		{
			localMediaStream.addTrack(WebRTCCallManager.getInstance().createVideoTrack(currentCameraPosition));
		}
		else
		{
			localVideoRenderer = null;
			//Stopping video sources since video is disabled
			WebRTCCallManager.getInstance().stopVideoSources();
		}

		peerConnection.addStream(localMediaStream);

		// These flags come from the first tracks' enabled state, not from the arguments. With no
		// audio track, willSendAudio ends up false even if audioEnable was true.
		willSendAudio = ((localMediaStream.audioTracks.size() > 0) && (localMediaStream.audioTracks.getFirst().enabled()));
		willSendVideo = ((localMediaStream.videoTracks.size() > 0) && (localMediaStream.videoTracks.getFirst().enabled()));

		if(willSendVideo && localVideoView != null)
		{
			VideoTrack track = localMediaStream.videoTracks.getFirst();
			localVideoRenderer = new VideoRenderer(new VideoCallBacks(localVideoView, VideoView.Endpoint.VIEW));
			track.addRenderer(localVideoRenderer);
		}

		return localMediaStream;
	}


	public void setCurrentCaptureDevicePosition(int position) throws MobileException
	{
		LogManager.log(LogLevel.INFO, TAG, "Setting current camera to specified position " + position);
		// The position is kept even while video is off, and the next created video track uses it.
		// While video is sending, the stream is rebuilt with the same flags to open the new
		// camera.
		currentCameraPosition = position;
		if(! willSendVideo)
			return;
		createMediaStreams(willSendAudio, willSendVideo);
	}

	protected void onIceGatheringCompleted()
	{
		// Completion after dispose is ignored, so no handler fires for a released call.
		if(disposed)
		{
			LogManager.log(LogLevel.TRACE, TAG, "WebRTC disposed no need to ICEs");
			return;
		}

		// The stored handler gets the SDP only on the first completion. It must already be set by
		// an offer or answer before this runs.
		if(!iceGatheringCompleted)
		{
			LogManager.log(LogLevel.TRACE, TAG, "ICE Gathering Completed for call");
			iceGatheringCompleted = true;
			iceCompletedSignalHandler.onSuccess(getLocalSDP());
		}
		else
		{
			LogManager.log(LogLevel.WARNING, TAG, "ICE Gathering Completed after initial call");
		}
	}

	protected void onAddStream(MediaStream stream)
	{
		LogManager.log(LogLevel.TRACE, TAG, "Adding Stream a:" + stream.audioTracks.size() +" v:" + stream.videoTracks.size() +" VideoView : " + remoteVideoView);
		remoteMediaStream = stream;

		// The stream is stored even when it has no tracks, but no renderer is attached then.
		if (stream.audioTracks.size() < 1 && stream.videoTracks.size() < 1) 
		{
			LogManager.log(LogLevel.ERROR, TAG, "Weird-looking stream: " + stream);
			return;
		}

		if (stream.videoTracks.size() > 0)
			setRemoteVideoView(remoteVideoView);
	}

	public void onRemoveStream(MediaStream stream)
	{
		LogManager.log(LogLevel.WARNING, TAG, "Remote peer removed its media stream");
		remoteMediaStream = null;
		remoteVideoRenderer = null;
	}

	public void dispose(){

		// A second dispose is a no-op. Afterwards peerConnection is null and getLocalSDP returns
		// "".
		if(disposed)
		{
			LogManager.log(LogLevel.WARNING, TAG, "WebRTC Call already disposed.");
			return;
		}
		disposed = true;
		LogManager.log(LogLevel.TRACE, TAG, "Releasing allocated resources");

		if(dtmfSender != null)
		{
			dtmfSender.dispose();
			dtmfSender = null;
			LogManager.log(LogLevel.TRACE, TAG, "DTMF sender is disposed");
		}

		localMediaStream = null;
		localVideoView = null;
		remoteVideoView = null;
		remoteMediaStream = null;

		peerConnection.dispose();
		peerConnection = null;

		LogManager.log(LogLevel.INFO, TAG, "Allocated resources for WebRTC Call are disposed ");
	}

	public void rollback(final WebRTCHandler handler)
	{
		LogManager.log(LogLevel.WARNING, TAG, "Starting to rollback WebRTCCall");
		// In any other signaling state nothing is done and the handler is never called.
		if(peerConnection.signalingState() == SignalingState.HAVE_LOCAL_OFFER)
		{
			// Set media options and track states
			if(rollbackInfo.enabled != localMediaStream.audioTracks.getFirst().enabled()
					&& ! setAudioEnabled(rollbackInfo.enabled)) {
				handler.onFail(new MobileError(13, "Audio rollback failure"));
				clearRollbackInfo();
				return;
			}

			// rollbackInfo.muted records whether a video track existed, and it is passed here as
			// the video flag to rebuild that track set.
			if(rollbackInfo.muted != localMediaStream.videoTracks.size() > 0
					&& updateMediaStream(rollbackInfo.enabled, rollbackInfo.muted) != 0) {
				handler.onFail(new MobileError(13, "Media Stream rollback failure"));
				clearRollbackInfo();
				return;
			}

			if(rollbackInfo.active != willSendVideo
					&& ! setVideoEnabled(rollbackInfo.active)) {
				handler.onFail(new MobileError(13, "Video rollback failure"));
				clearRollbackInfo();
				return;
			}

			// Set local sdp to previous
			SDPObserver sdpObserver = new SDPObserver() {

				@Override
				public void onCompletion(boolean isSuccess) {
					if (step == 0) {
						step++;
						if (!isSuccess) {
							LogManager.log(LogLevel.ERROR, TAG, "Rollback cannot be done, because previous local SDP can not be set");
							handler.onFail(new MobileError(13, "Previous local SDP can not be set"));
							clearRollbackInfo();
							return;
						}
						// Set remote answer of rolled back call
						this.setRemoteSDPOfWebRTCCallWithWorkaround
						(WebRTCCall.this, new SessionDescription(SessionDescription.Type.ANSWER,
								peerConnection.getRemoteDescription().description));
					}
					if (step == 1) {
						if (!isSuccess) { // remote answer cannot be set
							LogManager.log(LogLevel.ERROR, TAG, "Rollback cannot be done, because remote answer cannot be set");
							handler.onFail(new MobileError(13, "Remote answer cannot be set"));
						} else { // successful rollback
							handler.onSuccess(getLocalSDP());
						}
						clearRollbackInfo();
					}
				}
			};
			// The offer that was in place before the last createOutgoingOffer is reapplied as the
			// local description. rollbackInfo.label is "" if there was none.
			sdpObserver.setLocalSDP(this, new SessionDescription(SessionDescription.Type.OFFER, rollbackInfo.label));
		}
		else if (peerConnection.signalingState() == SignalingState.HAVE_REMOTE_OFFER)
		{
			SDPObserver sdpObserver = new SDPObserver() {
				@Override
				public void onCompletion(boolean isSuccess) {
					if (!isSuccess) { // local answer cannot be set
						LogManager.log(LogLevel.ERROR, TAG, "Rollback cannot be done, because local answer cannot be set");
						handler.onFail(new MobileError(13, "Local answer cannot be set"));
					} else { // successful rollback
						handler.onSuccess(getLocalSDP());
					}
					clearRollbackInfo();
				}
			};
			// Set local sdp to the current local description as answer
			sdpObserver.setLocalSDP(this, new SessionDescription(SessionDescription.Type.ANSWER, peerConnection.getLocalDescription().description));
		}
	}

	/**
	 * Enables/Disables the first audio track on stream
	 * @param enabled
	 */
	public boolean setAudioEnabled(boolean enabled)
	{
		// Only the first audio track is changed. willSendAudio is updated only when the track
		// accepts the change, and the result is false if there is no audio track.
		boolean isSet = ((localMediaStream.audioTracks.size() > 0) &&
				localMediaStream.audioTracks.getFirst().setEnabled(enabled));
		if(isSet)
		{
			willSendAudio = enabled;
		}
		return isSet;
	}

	/**
	 * Enables/Disables video track
	 * @param enabled
	 */
	public boolean setVideoEnabled(boolean enabled)
	{
		boolean isSet =  ((localMediaStream.videoTracks.size() > 0) &&
				localMediaStream.videoTracks.getFirst().setEnabled(enabled));
		if(isSet)
		{
			willSendVideo = enabled;
		}
		return isSet;
	}



	public void setRemoteVideoView(VideoView rView)
	{
		LogManager.log(LogLevel.TRACE, TAG, "Changing remote video view");

		remoteVideoView = rView;

		// The old renderer is detached from the first remote video track before the view changes.
		// A null view only detaches.
		if (remoteVideoRenderer != null && remoteMediaStream != null)
		{
			remoteMediaStream.videoTracks.getFirst().removeRenderer(remoteVideoRenderer);
		}

		if (rView == null)
		{
			// We just unset remoteVideoView so we don't aspire to have remoteVideoRenderer
			LogManager.log(LogLevel.WARNING, TAG, "Since null remote view supplied renderer removed");
			return;
		}

		if (remoteMediaStream != null && remoteMediaStream.videoTracks.size() > 0)
		{
			remoteVideoRenderer = new VideoRenderer(new VideoCallBacks(remoteVideoView, VideoView.Endpoint.VIEW));
			remoteMediaStream.videoTracks.getFirst().addRenderer(remoteVideoRenderer);
		}
		remoteVideoView.TAG =  "RemoteVideoView";
	}

	public void setLocalVideoView(VideoView lView)
	{
		LogManager.log(LogLevel.TRACE, TAG, "Changing local video view");

		localVideoView=lView;
		if (localVideoRenderer != null && localMediaStream != null)
		{
			localMediaStream.videoTracks.getFirst().removeRenderer(localVideoRenderer);
		}

		if (lView == null)
		{
			// We just unset localVideoView so we don't aspire to have localVideoRenderer
			LogManager.log(LogLevel.WARNING, TAG, "Since null local view supplied renderer removed");
			return;
		}

		if (localMediaStream != null && localMediaStream.videoTracks.size() > 0)
		{
			localVideoRenderer = new VideoRenderer(new VideoCallBacks(localVideoView, VideoView.Endpoint.VIEW));
			localMediaStream.videoTracks.getFirst().addRenderer(localVideoRenderer);
		}
		localVideoView.TAG =  "LocalVideoView";
	}

	public void setCallId(String callId){
		this.callId = callId;
	}

	/**
	 * @return localSDP
	 */
	private String  getLocalSDP()
	{
		// Returns "" when there is no peer connection or no local description yet.
		return (peerConnection != null && peerConnection.getLocalDescription() != null ?
				peerConnection.getLocalDescription().description : "");
	}

	/**
	 * @return whether local stream has an enabled video track
	 */
	protected boolean  hasActiveVideoTrack()
	{
		return localMediaStream.videoTracks.size() > 0 && localMediaStream.videoTracks.getFirst().enabled();
	}

	/**
	 * Insert DTMF tones to current WebRTC call
	 */
	public boolean sendDTMF(char toneChar)
	{
		boolean result = false;
		int toneDuration = 0;
		if (dtmfSender == null){
			if(localMediaStream == null || localMediaStream.audioTracks == null
					|| localMediaStream.audioTracks.size() <= 0)
			{
				LogManager.log(LogLevel.ERROR, TAG, "Tone " +toneChar +" can not be inserted. Local audio track is not available");
				return result;
			}
			// Created lazily on the first audio track and reused until the stream is rebuilt or
			// the call is disposed.
			dtmfSender = peerConnection.createDTMFSender(localMediaStream.audioTracks.get(0));
		}

		if (dtmfSender.canInsertDTMF()) {
			toneDuration = Configuration.getInstance().getDtmfToneDuration();
			// The tone duration comes from configuration, and the gap between tones is fixed at 50
			// ms.
			if((dtmfSender.insertDTMF(Character.toString(toneChar), toneDuration,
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
	 * 
	 * @return remoteSessionDescription
	 */
	public SessionDescription getRemoteDescription()
	{
		// The type comes from the peer connection, but the text is the string this class last
		// applied successfully.
		return (peerConnection != null && peerConnection.getRemoteDescription() != null
				&& remoteSDPStr != null) ? new SessionDescription(peerConnection.getRemoteDescription().type , remoteSDPStr): null;
	}

	/**
	 * 
	 * @return Gets media state of call and fills and returns mediaState object
	 */
	public MediaState getMediaState()
	{
		MediaState mediaState = new MediaState();
		mediaState.mute = !willSendAudio;
		SDPLevel videoMediaLevelLocal = SDPParser.getVideoMediaLevel(this.getLocalSDP());
		// Local video counts only if the SDP video direction is sendrecv or sendonly and the first
		// local video track is enabled.
		mediaState.localVideo = ( videoMediaLevelLocal != null && localMediaStream!=null && localMediaStream.videoTracks.size() > 0 &&
				localMediaStream.videoTracks.getFirst().enabled() &&
				( videoMediaLevelLocal.direction.equals("sendrecv") || videoMediaLevelLocal.direction.equals("sendonly")));
		mediaState.remoteVideo= false;
		if(getRemoteDescription() != null)
		{
			SDPLevel videoMediaLevelRemote = SDPParser.getVideoMediaLevel(getRemoteDescription().description);
			mediaState.remoteVideo = (videoMediaLevelRemote != null && remoteMediaStream!=null && remoteMediaStream.videoTracks.size() > 0 &&
					(videoMediaLevelRemote.direction.equals("sendrecv") || videoMediaLevelRemote.direction.equals("sendonly")));
		}
		if(getRemoteDescription() == null)
		{
			mediaState.remoteMute = false;
		}
		else
		{
			SDPLevel audioMediaLevelRemote = SDPParser.getAudioMediaLevel(getRemoteDescription().description);
			// Remote audio counts as muted unless the audio line has a non-zero port, a direction
			// other than inactive or sendonly, and an address other than 0.0.0.0. For example,
			// "m=audio 0" stays muted.
			mediaState.remoteMute =   (getRemoteDescription().description != null);
			if(audioMediaLevelRemote.port!="" )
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

		mediaState.captureDevicePosition = currentCameraPosition;
		return mediaState;
	}

	/**
	 * Field mapping: label is the local SDP text, enabled is audio sending, muted is whether a
	 * video track exists, and active is whether video is enabled.
	 */
	private void saveRollbackInfo()
	{
		rollbackInfo = new MediaOptions();
		rollbackInfo.label = getLocalSDP();
		rollbackInfo.enabled = willSendAudio;
		rollbackInfo.muted = localMediaStream.videoTracks.size() > 0;
		rollbackInfo.active = willSendVideo;
	}
	private void clearRollbackInfo()
	{
		rollbackInfo = null;
	}
}
