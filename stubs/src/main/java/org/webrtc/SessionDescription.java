/*
 * Stand-in for the WebRTC media engine's org.webrtc.SessionDescription (the engine can't run
 * here): an SDP text with its type.
 */
package org.webrtc;

public class SessionDescription {

    public enum Type {
        /**
         * Lacks WebRTC's canonicalForm and fromCanonicalForm.
         */
        OFFER, PRANSWER, ANSWER
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
