/*
 * Prepares an audio answer for an incoming call before the app accepts it. It needs a non-empty
 * remote offer and, on Android M and later, the RECORD_AUDIO permission. It then initializes
 * WebRTC without video and creates an audio-only answer in localAnswerSDP. Nothing is sent to the
 * server, and both callbacks only log, so the application listener is never notified by this
 * operation.
 */
package com.ixroto.mobile.impl.services.call.operations;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.webrtc.WebRTCHandler;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.utilities.Globals;

public class ICallPreAcceptOperation extends CallAcceptOperationBase {

    public ICallPreAcceptOperation(Call session, String remoteOfferSDP) {
        super(session, remoteOfferSDP, false);
        operationDescription = "Incoming Call Pre-Accept Remote Offer Operation";
        operationID = "ICallPreAcceptOperation";
        TAG = "ICallPreAcceptOperation";
    }

    @Override
    protected void executeWithHandler(final OperationInterface operationHandler) {

        // A null or empty offer fails with code 4008 before WebRTC is touched.
        if (this.remoteOfferSDP == null || this.remoteOfferSDP.isEmpty()) {
            operationHandler.onFail(
                    new MobileError(4008, "RemoteSDP is null, SlowStart not supported for enhanced TrickleICE"));
            return;
        }

        // Runtime permissions exist only from API 23 (M). On older versions they are granted at
        // install, so the check is skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            Globals.applicationContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) !=
                                                                        PackageManager.PERMISSION_GRANTED)
        {
            operationHandler.onFail(new MobileError(-1,
                                                    "Microphone and Camera is not accessible. Permissions required."));
            return;
        }

        // A single media line is requested when the remote offer carries no video m-line.
        boolean isSingleMline = !remoteSdpContainsVideoMLine;

        call.getWebRTCCall().initialize(false, isSingleMline, call.getLocalVideoView(), call.getRemoteVideoView());
        // Audio is enabled and video is disabled for the answer, and the resulting SDP is kept in
        // localAnswerSDP.
        call.getWebRTCCall().incomingOffer(remoteOfferSDP, true, false, new WebRTCHandler() {
            @Override
            public void onSuccess(String localSDP) {
                localAnswerSDP = localSDP;
                operationHandler.onFinish();
            }

            @Override
            public void onFail(MobileError error) {
                operationHandler.onFail(error);
            }
        });
    }

    @Override
    protected void sendRestToServer(final OperationInterface operationHandler) {
        // The pre-accept makes no server request, so this step completes immediately.
        operationHandler.onFinish();
    }


    @Override
    public void callFailOperationCallBack(final MobileError error) {

        // Failure is only logged. The call state is not changed and the call is not disposed.
        LogManager.log(Constants.LogLevel.ERROR, TAG, "Incoming call pre-accept operation failed, legacy call accept operation can be use after app accepts the call. Reason: " + error.getErrorMessage());
    }

    @Override
    public void callSuccessOperationCallBack() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Incoming call pre-accept operation succeed.");
    }

}
