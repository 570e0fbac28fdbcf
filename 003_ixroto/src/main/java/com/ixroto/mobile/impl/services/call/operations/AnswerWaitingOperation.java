package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.core.webrtc.WebRTCHandler;

/**
 *
 * Operation that can set an incoming answer when it is received
 *
 */
public interface AnswerWaitingOperation {

    /**
     * Applies the remote answer SDP and reports the result through webRTCHandler.
     */
    void setIncomingAnswer(String sdp, WebRTCHandler webRTCHandler);
}
