package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallState;

import java.util.Arrays;

/**
 *
 * Base operation for call accept operations
 *
 */
public class CallAcceptOperationBase extends RemoteOfferOperation {
    
    /**
     * <b>remoteSdpContainsVideoMLine</b> indicates whether the remote offer contains video mline.
     * It is checked against the video setting of the accept operation.
     */
    boolean remoteSdpContainsVideoMLine;
    boolean videoEnabled;

    /**
     * Constructor.
     * 
     * @param call
     *                  the call whose operation started
     * @param remoteOfferSdp
     *                  the offer SDP that will be used to set to webrtc call
     * @param isVideoEnabled
     *                  whether the call is accepted with video
     */
    CallAcceptOperationBase(Call call, String remoteOfferSdp, boolean isVideoEnabled) {
        super(call, remoteOfferSdp, null);
        allowedCallStates.addAll(Arrays.asList(CallState.Type.INITIAL, CallState.Type.RINGING));
        // Plain substring test: any "m=video" line in the offer counts; a null offer counts as no
        // video.
        remoteSdpContainsVideoMLine = remoteOfferSdp != null && remoteOfferSdp.contains("m=video");
        videoEnabled = isVideoEnabled;
    }
    
    @Override
    protected boolean isValidOperation() {
        // Accepting with video needs a video m-line in the remote offer. For example, a video
        // accept of an audio-only offer is invalid, while an audio accept is valid in INITIAL or
        // RINGING.
        return allowedCallStates.contains(call.getCallState().getType()) 
                && (!videoEnabled || remoteSdpContainsVideoMLine);
    }

    /**
     * Only logs, so no reject is sent for an accept operation.
     */
    @Override
    public void sendRejectRequestToServer() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Ignored to send reject request to server " +
            "for incoming call accept operation");
    }
}
