/*
 * Accepts an incoming call by treating its initial offer as a remote offer, and is allowed only in
 * the INITIAL or RINGING state. It refuses a video accept when the offer has no video media line,
 * and it never sends a reject request to the server.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

import java.util.Collections;

public class CallAcceptOperationBase extends RemoteOfferOperation {
    boolean videoEnabled;

    boolean remoteSdpContainsVideoMLine;

    CallAcceptOperationBase(Call call, String initialOffer, boolean videoEnabled) {
        super(call, initialOffer, null);

        Collections.addAll(allowedCallStates, CallState.Type.INITIAL, CallState.Type.RINGING);

        // This is a plain substring test, so a null offer, or one with only an m=audio line,
        // yields false.
        remoteSdpContainsVideoMLine = initialOffer != null && initialOffer.contains("m=video");
        this.videoEnabled = videoEnabled;
    }

    @Override
    protected boolean isValidOperation() {
        if (!allowedCallStates.contains(call.getCallState().getType())
                || (videoEnabled && !remoteSdpContainsVideoMLine)) {
            return false;
        }
        return true;
    }

    @Override
    public void sendRejectRequestToServer() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Ignored to send reject request to server for incoming call accept operation");
    }
}
