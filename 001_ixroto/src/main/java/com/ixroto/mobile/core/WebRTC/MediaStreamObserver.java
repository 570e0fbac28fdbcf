/*
 * Logs remote track changes and keeps the call's remote stream holding at most the newest video
 * track. After each video change it re-applies the remote video view so the view follows the
 * current track list. Audio tracks are only logged.
 */
package com.ixroto.mobile.core.WebRTC;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.WebRTC.view.VideoView;

import org.webrtc.AudioTrack;
import org.webrtc.VideoTrack;

public class MediaStreamObserver {

    private String TAG = "MediaStreamObserver";
    private WebRTCCall webRTCCall;

    MediaStreamObserver(WebRTCCall webRTCCall){
        this.webRTCCall = webRTCCall;
        updateVideoTrack();
    }

    public void onRemoveAudioTrack(AudioTrack track) {
        LogManager.log(Constants.LogLevel.INFO,TAG,"Remote peer removed audio track: " + track.id());
    }

    public void onAddAudioTrack(AudioTrack track) {
        LogManager.log(Constants.LogLevel.INFO,TAG,"Remote peer added audio track: "+ track.id());
    }

    public void onRemoveVideoTrack(VideoTrack track) {
        LogManager.log(Constants.LogLevel.INFO,TAG,"Remote peer removed video track: " + track.id());

        if(webRTCCall.remoteMediaStream != null) {
            webRTCCall.remoteMediaStream.videoTracks.remove(track);
            updateVideoTrack();
        }
    }

    /**
     * Clearing before adding leaves only the newest track; this path expects remoteMediaStream to
     * be set already.
     */
    public void onAddVideoTrack(VideoTrack track) {
        LogManager.log(Constants.LogLevel.INFO,TAG,"Remote peer added video track: "+ track.id());
        webRTCCall.remoteMediaStream.videoTracks.clear();
        webRTCCall.remoteMediaStream.videoTracks.add(track);
        updateVideoTrack();
    }

    /**
     * Clears and then re-sets the call's remote view with the same view object, so whatever
     * setRemoteVideoView does on a view change runs again after the track list changed.
     */
    private void updateVideoTrack(){
        VideoView videoView = webRTCCall.remoteVideoView;
        webRTCCall.setRemoteVideoView(null);
        webRTCCall.setRemoteVideoView(videoView);
    }
}
