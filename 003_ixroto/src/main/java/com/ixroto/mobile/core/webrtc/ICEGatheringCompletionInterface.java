package com.ixroto.mobile.core.webrtc;

/**
 * This interface is notified when ICE candidate collection is completed.
 */
interface ICEGatheringCompletionInterface {

    /**
     * Called when the ICE collection is completed.
     */
    void onFinished();

}
