/*
 * A bare value holder with public mutable fields that SDPParser fills, starting from the defaults
 * set here.
 */
package com.ixroto.mobile.core.webrtc.sdp;

/**
 * One media level of an SDP, that is an m= line with the lines under it: the address (c= line),
 * the port (m= line, "" when the line has none) and the direction (sendrecv when no line says
 * otherwise). The address and direction of the session level apply where the media level has none.
 */
public class SDPLevel {

    /**
     * The parts of an SDP: the session level before the first m= line, and the audio and video
     * media levels.
     */
    public enum SDPLevels {
        SESSION, AUDIO, VIDEO
    }

    /**
     * Stays empty until a c= line is read, and then holds the last field of that line.
     */
    public String ip = "";
    public String port = "";
    public String direction = "sendrecv";
}
