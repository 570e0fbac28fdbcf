package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.core.webrtc.utils.WebRTCMediaState;

/**
 * POJO class that contains the different attributes of media. <br/>
 * It can be created from WebRTCMediaState to reflect the state of media in webRTC module.
 * It contains the aspect ratio of local and remote views along with whether each media type is enabled or not.
 */
public class MediaAttributes {

	/**
	 * The default constructor leaves all flags false and both aspect ratios at 0.
	 */
	private boolean localVideo, remoteVideo, localAudio;
	private float remoteVideoAspectRatio, localVideoAspectRatio;
    
    protected MediaAttributes(){}
    
    /**
     * All five fields are copied. A new field must be added here, in the WebRTCMediaState
     * constructor, and in isEqualToCurrentMediaAttributes.
     */
    protected MediaAttributes(MediaAttributes mediaAttributes){
    	localAudio = mediaAttributes.localAudio;
    	localVideo = mediaAttributes.localVideo;
    	remoteVideo = mediaAttributes.remoteVideo;
    	remoteVideoAspectRatio = mediaAttributes.remoteVideoAspectRatio;
    	localVideoAspectRatio = mediaAttributes.localVideoAspectRatio;
    }

    /**
     * Copy constructor that will copy all necessary properties from WebRTCMediaState.
     *
     * @param mediaAttributes from WebRTCMediaState
     */
    protected MediaAttributes(WebRTCMediaState mediaAttributes){
        localAudio = mediaAttributes.localAudio;
        localVideo = mediaAttributes.localVideo;
        remoteVideo = mediaAttributes.remoteVideo;
        remoteVideoAspectRatio = mediaAttributes.remoteVideoAspectRatio;
        localVideoAspectRatio = mediaAttributes.localVideoAspectRatio;
    }

    /**
     * Method used to get the status of local video.
     * 
     * @return whether local video is enabled.
     */
	public boolean getLocalVideo() {
		return localVideo;
	}

    /**
     * Method used to get the aspect ratio of the local video view. 0 by default.
     * 
     * @return aspect ratio of the local video view
     */
	public float getLocalVideoAspectRatio() {
		return localVideoAspectRatio;
	}
	
	/**
     * Method used to get the aspect ratio of the remote video view. 0 by default
     * 
     * @return aspect ratio of the remote video view
     */
	public float getRemoteVideoAspectRatio() {
		return remoteVideoAspectRatio;
	}

    /**
     * Method used to get the status of local audio.
     * 
     * @return whether local audio is enabled.
     */
	public boolean getLocalAudio() {
		return localAudio;
	}
	
	/**
     * Method used to get the status of remote video.
     * 
     * @return whether remote video is enabled.
     */
	public boolean getRemoteVideo() {
		return remoteVideo;
	}

	/**
	 * The setters are public even though the constructors are not, so holders of an instance can
	 * change it.
	 */
	public void setLocalVideo(boolean localVideo) {
		this.localVideo = localVideo;
	}

	public void setRemoteVideo(boolean remoteVideo) {
		this.remoteVideo = remoteVideo;
	}

	public void setLocalAudio(boolean localAudio) {
		this.localAudio = localAudio;
	}

	public void setRemoteVideoAspectRatio(float remoteVideoAspectRatio) {
		this.remoteVideoAspectRatio = remoteVideoAspectRatio;
	}

	public void setLocalVideoAspectRatio(float localVideoAspectRatio) {
		this.localVideoAspectRatio = localVideoAspectRatio;
	}

    /**
     * Method to check if current MediaAttributes are equal to values coming from webRTCMediaState.
     *
     * @param webRTCMediaState to be checked against current object
     * @return <code>true</code> if values are equal otherwise <code>false</code>
     */
    boolean isEqualToCurrentMediaAttributes(WebRTCMediaState webRTCMediaState) {
        // Floats are compared exactly, so a ratio of 1.7777778 against 1.7777777 counts as a
        // change. A NaN ratio never compares equal, so the result is false whenever one is
        // present.
        if(localAudio != webRTCMediaState.localAudio
                || localVideo != webRTCMediaState.localVideo
                || remoteVideo != webRTCMediaState.remoteVideo
                || remoteVideoAspectRatio != webRTCMediaState.remoteVideoAspectRatio
                || localVideoAspectRatio != webRTCMediaState.localVideoAspectRatio) {
            return false;
        }

        return true;
    }
}
