/*
 * Makes an outgoing call that first registers an anonymous user. createOutgoingCall stores the
 * media options and starts registration instead of the call. When registration ends,
 * registrationSucceeded or registrationFailed queues work on threadDispatcher. On success it
 * creates the WebRTC call if there is none yet and then runs the inherited call setup with the
 * stored options; on failure it ends establishment with an error. The stored options hold real
 * values only after createOutgoingCall has run.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.ServiceProvider;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.utilities.Globals;

import java.util.Map;

/**
 * Anonymous (Call-Me) call. Establishing it first subscribes the anonymous user; the call starts
 * once that subscription succeeds.
 */
public class AnonymousCall extends OutgoingCall {
    private static final String TAG = "AnonymousCall";

    /**
     * Remembered from createOutgoingCall so that registrationSucceeded, which runs later, can
     * start the call with the same choices.
     */
    private boolean withVideo;
    private boolean singleMLine;
    private Map<String, String> customParameters;

    /**
     * Anonymous call from the originator address, shown to the callee as callerName.
     */
    public AnonymousCall(String callerName, String originatorAddress, String terminatorAddress,
                         CallApplicationListener callApplicationListener) {
        super(null, originatorAddress, terminatorAddress, callApplicationListener);
        // The caller name is set after the superclass constructor runs, not passed through it.
        setCallerName(callerName);
    }

    /**
     * Token based anonymous call between the originator and terminator tokens.
     */
    public AnonymousCall(String originatorToken, String terminatorToken,
                         CallApplicationListener callApplicationListener) {
        super(originatorToken, terminatorToken, callApplicationListener);
    }

    /**
     * Keeps the media choice and starts the anonymous registration; the call itself starts in
     * registrationSucceeded.
     */
    @Override
    protected void createOutgoingCall(boolean withVideo, boolean singleMLine,
                                      Map<String, String> customParameters) {
        this.withVideo = withVideo;
        this.singleMLine = singleMLine;
        this.customParameters = customParameters;
        LogManager.log(Constants.LogLevel.INFO, TAG, "Registering the anonymous user before the call starts");
        // The registration service subscribes the anonymous user once the login type is
        // anonymous, which creating this call has set; it listens from when it is made.
        ServiceProvider.getInstance(Globals.applicationContext).getRegistrationService();
        CallMeService.getInstance().startRegistrationProcess();
    }

    public void registrationSucceeded() {
        // The work is queued through threadDispatcher rather than run on the thread that reports
        // the registration result.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // With TURN credentials requested the WebRTC call waits for the subscription,
                // which brings them.
                if (webRTCCall == null) {
                    createWebRTCCall();
                }
                // Calls the superclass method explicitly. A plain createOutgoingCall here would
                // reach this override and start registration again instead of the call.
                AnonymousCall.super.createOutgoingCall(withVideo, singleMLine, customParameters);
            }
        });
    }

    public void registrationFailed() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                // Goes through establishCallFailed, so the application hears of the failed
                // registration as a failed call.
                establishCallFailed(new MobileError(4008, "Anonymous registration failed"));
            }
        });
    }
}
