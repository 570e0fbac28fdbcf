package com.ixroto.kandy.api.services.calls;

/**
 * Creates outgoing calls and reports call events to the registered listeners.
 */
public interface IKandyCallService {

	void registerNotificationListener(KandyCallServiceNotificationListener listener);
	void unregisterNotificationListener(KandyCallServiceNotificationListener listener);

	IKandyOutgoingCall createVoipCall(KandyRecord callee, boolean shouldStartWithVideo);

    IKandyOutgoingCall createPSTNCall(String calleeNumber);

    /**
     * Rotate camera to certain position based on device orientation.
     * @param cameraOrientation should be taken from KandyVideoCallImageOrientation depending if the
     *                          position of the device is landscape or portrait.
     */
    void rotateCameraOrientationToPosition(KandyVideoCallImageOrientation cameraOrientation);

    boolean isInCall();
	/**
	 * Concerns cellular calls, as distinct from the VoIP and PSTN calls created here.
	 */
	boolean isInGSMCall();
}
