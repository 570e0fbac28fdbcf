package com.ixroto.mobile.core.webrtc.utils;

/**
 * Class maintain the local and remote media state
 * 
 */
public class WebRTCMediaState
{
    // variable to hold the state of local video
    public boolean localVideo;

    // variable to hold the state of local audio
    public boolean localAudio;

    // variable to hold state of remote video
    public boolean remoteVideo;

    // variable to hold the mute state of remote media
    public boolean remoteMute;

    // variable to hold remote video aspect ratio
    public float remoteVideoAspectRatio;

    // variable to hold local video aspect ratio
    public float localVideoAspectRatio;

    // variable to hold the current camera in use
    public int captureDevicePosition = -1;
}
