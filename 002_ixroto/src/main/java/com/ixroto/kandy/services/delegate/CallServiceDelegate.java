package com.ixroto.kandy.services.delegate;

import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.providers.ProviderType;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.services.calls.CallNotifier;
import com.ixroto.kandy.util.KandyLog;

/**
 * Holds no call state. Each method looks up a provider through KandyManager at call time and
 * forwards to it. Most go to SPIDER, but requestCallInfo and isVideoActive go to KANDY.
 */
public class CallServiceDelegate extends CallNotifier {
    private static final String TAG = CallServiceDelegate.class.getSimpleName();

    private static CallServiceDelegate instance = null;

    private CallServiceDelegate() {
        super();
        KandyLog.debug(TAG, "initialize " + TAG);
    }

    /**
     * Get singleton instance
     * @return instance of CallServiceDelegate
     */
    public static synchronized CallServiceDelegate getInstance() {
        // Lazily created singleton; synchronized so concurrent first calls share one instance.
        if (instance == null) {
            instance = new CallServiceDelegate();
        }

        return instance;
    }

    /**
     * Adds a listener for Notifications from Kandy
     * @param listener
     */
    @Override
    public void addListener(KandyCallServiceNotificationListener listener) {
        // Adding and removing both target the SPIDER call service, so a listener is removed from
        // the same service it was added to.
        KandyManager.getInstance().getProvider(ProviderType.SPIDER).getCallProvider().addListener(listener);
    }

    /**
     * Removes a listener for Notifications from Kandy
     * @param listener KandyCallServiceNotificationListener
     */
    @Override
    public void removeListener(KandyCallServiceNotificationListener listener) {
        KandyManager.getInstance().getProvider(ProviderType.SPIDER).getCallProvider().removeListener(listener);
    }

    /**
     * Starts audio or video call to destination
     *
     * @param destination     record of the callee
     * @param isVideoCall     whether the call starts with video
     * @return IKandyOutgoingCall instance
     */
    public IKandyOutgoingCall startCall(KandyRecord destination, boolean isVideoCall) {
        return KandyManager.getInstance().getProvider(ProviderType.SPIDER).getCallProvider().startCall(destination, isVideoCall);
    }

    /**
     * Starts an audio call to the specified number
     * @param number String
     * @return IKandyOutgoingCall instance
     */
    public IKandyOutgoingCall dialNumber(String number) {
        return KandyManager.getInstance().getProvider(ProviderType.SPIDER).getCallProvider().dialNumber(number);
    }

    /**
     * Set orientation of camera during video call
     * @param orientation image orientation to apply
     */
    public void setVideoOrientation(KandyVideoCallImageOrientation orientation) {
        KandyManager.getInstance().getProvider(ProviderType.SPIDER).getCallProvider().setVideoOrientation(orientation);
    }

    /**
     * Request call info of a specified call
     * @param callId identifier of call
     * @param listener KandyResponseListener
     */
    public void requestCallInfo(String callId, KandyResponseListener listener) {
        // Goes to the KANDY provider, unlike call setup, which goes to SPIDER.
        KandyManager.getInstance().getProvider(ProviderType.KANDY).getCallProvider().requestCallInfo(callId, listener);
    }

    /**
     * Check is speaker muted
     * @return current mute state
     */
    public boolean isMuted() {
        return KandyManager.getInstance().getProvider(ProviderType.SPIDER).getCallProvider().isMuted();
    }

    /**
     * Checks if video is active
     * @return true if video active, false otherwise
     */
    public boolean isVideoActive() {
        // Read from the KANDY provider, while isMuted reads from SPIDER.
        return KandyManager.getInstance().getProvider(ProviderType.KANDY).getCallProvider().isVideoActive();
    }
}
