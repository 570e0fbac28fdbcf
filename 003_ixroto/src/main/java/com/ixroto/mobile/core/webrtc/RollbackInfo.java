/*
 * Plain holder for sending flags, local SDP, video-track presence and onHoldWA.
 */
package com.ixroto.mobile.core.webrtc;

class RollbackInfo {
    boolean audioSending;
    boolean videoSending;
    String localSDP;
    boolean hasVideoTrack;
    boolean onHoldWA;


}
