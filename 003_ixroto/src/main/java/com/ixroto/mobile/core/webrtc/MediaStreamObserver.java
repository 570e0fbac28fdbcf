package com.ixroto.mobile.core.webrtc;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.webrtc.view.VideoView;

import org.webrtc.AudioTrack;
import org.webrtc.VideoTrack;

/**
 * Listener for the remote stream.
 */
public class MediaStreamObserver {

    private String TAG = "MediaStreamObserver";
    private WebRTCCall webRTCCall;


    MediaStreamObserver(WebRTCCall webRTCCall) {
        this.webRTCCall = webRTCCall;

        // The remote view is re-set once at creation, so it reflects the stream this observer was
        // attached to.
        updateVideoTrack();

    }

    /**
     * Called when an audio track is removed from the stream of the remote peer.
     *
     * @param audioTrack The audio track.
     */
    public void onRemoveAudioTrack(final AudioTrack audioTrack) {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Remote peer removed audio track: " + audioTrack.id());
    }

    /**
     * Called when an audio track is added to the stream of the remote peer.
     *
     * @param audioTrack The audio track.
     */
    public void onAddAudioTrack(final AudioTrack audioTrack) {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Remote peer added audio track: " + audioTrack.id());
    }

    /**
     * Called when a video track is removed from the stream of the remote peer.
     *
     * @param videoTrack The video track.
     */
    public void onRemoveVideoTrack(final VideoTrack videoTrack) {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Remote peer removed video track: " + videoTrack.id());

        // Only the removed track goes; a track added before it stays.
        if (webRTCCall.remoteMediaStream != null) {
            webRTCCall.remoteMediaStream.videoTracks.remove(videoTrack);
            updateVideoTrack();
        }
    }

    /**
     * Called when a video track is added to the stream of the remote peer.
     *
     * @param videoTrack The video track.
     */
    public void onAddVideoTrack(final VideoTrack videoTrack) {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Remote peer added video track: " + videoTrack.id());
        // Only one remote video track is kept. The list is emptied before the new track is added.
        webRTCCall.remoteMediaStream.videoTracks.clear();
        webRTCCall.remoteMediaStream.videoTracks.add(videoTrack);
        updateVideoTrack();
    }

    /**
     * Detaches the same remote view and then re-attaches it, so the view is set again after the
     * remote video track list changes. The null call has to come first.
     */
    private void updateVideoTrack() {
        VideoView remoteView = webRTCCall.remoteVideoView;
        webRTCCall.setRemoteVideoView(null);
        webRTCCall.setRemoteVideoView(remoteView);

    }

}
