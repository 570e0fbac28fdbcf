/*
 * Exposes call operations by delegating each one to the call provider fetched from KandyManager on
 * every call. These cover adding and removing listeners, starting VoIP or PSTN calls, setting
 * video orientation, and asking whether a call or a GSM call is active. No state is kept apart
 * from the lazily created singleton, so every result is whatever the provider returns.
 */
package com.ixroto.kandy.calls;

import com.ixroto.kandy.api.services.calls.IKandyCallService;
import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.util.KandyLog;

/**
 * {@inheritDoc}
 */
public class CallService implements IKandyCallService {


    /**
     * Local instance of call service;
     */
    private static CallService instance = null;
    /** Debug Tag for current class. */
    private static final String TAG = CallService.class.getSimpleName();

    /**
     * Default constructor.
     */
    private CallService() {
        KandyLog.debug(TAG, "initialize " + TAG);
    }

    /**
     * Method which provides an instance of the Call service
     * @return {@link CallService}
     */
    public synchronized static CallService getInstance() {
        // Synchronized lazy creation: the first caller builds the instance and later callers get
        // the same one.
        if (instance == null) {
            instance = new CallService();
        }
        return instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerNotificationListener(
            KandyCallServiceNotificationListener listener) {
        // Registration maps to the provider's addListener, and unregistration below maps to
        // removeListener.
        KandyManager.getInstance().getProviders().getCallProvider().addListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unregisterNotificationListener(
            KandyCallServiceNotificationListener listener) {
        KandyManager.getInstance().getProviders().getCallProvider().removeListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IKandyOutgoingCall createVoipCall(KandyRecord callee,
                                             boolean startWithVideo) {
        // The returned outgoing call comes straight from the provider's startCall, with
        // startWithVideo passed unchanged.
        return KandyManager.getInstance().getProviders().getCallProvider().startCall(callee, startWithVideo);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IKandyOutgoingCall createPSTNCall(String callee) {
        // The callee here is a plain string given to dialNumber, unlike the VoIP path, which takes
        // a KandyRecord.
        return KandyManager.getInstance().getProviders().getCallProvider().dialNumber(callee);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rotateCameraOrientationToPosition(KandyVideoCallImageOrientation orientation) {
        // The orientation is forwarded as given to the provider's setVideoOrientation.
        KandyManager.getInstance().getProviders().getCallProvider().setVideoOrientation(orientation);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInCall() {
        // isInCall and isInGSMCall are separate provider queries; this class does not combine
        // them.
        return KandyManager.getInstance().getProviders().getCallProvider().isInCall();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isInGSMCall() {
        return KandyManager.getInstance().getProviders().getCallProvider().isInGSMCall();
    }
}
