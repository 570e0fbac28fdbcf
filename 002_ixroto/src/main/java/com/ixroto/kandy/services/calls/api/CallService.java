package com.ixroto.kandy.services.calls.api;

import com.ixroto.kandy.api.services.calls.IKandyOutgoingCall;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyVideoCallImageOrientation;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.connection.model.ConfigurationManager;

/**
 * This service provides call support.
 *
 */
public interface CallService {

    /**
     * This method is used to add call notification channel listener.
     *
     * @param listener a listener that will receive the call events.
     */
    void addListener(KandyCallServiceNotificationListener listener);

    /**
     * This method is used to remove existing call notification channel listener.
     *
     * @param listener an existing listener that should stop receiving the call events.
     */
    void removeListener(KandyCallServiceNotificationListener listener);

    /**
     * Starts the call to a given KandyRecord
     *
     * @param to the callee
     * @param makeVideoCallDefault whether the call starts as a video call
     * @return a call object
     */
    IKandyOutgoingCall startCall(KandyRecord to, boolean makeVideoCallDefault);

    /**
     * Starts a call to a phone number.
     *
     * @param phone a string of digits
     * @return a call object
     */
    IKandyOutgoingCall dialNumber(String phone);

    /**
     * Sets the orientation applied to video call images.
     */
    void setVideoOrientation(KandyVideoCallImageOrientation orientation);

    /**
     * Requests information for the call with the given id. The result arrives through the
     * listener, not as a return value.
     */
    void requestCallInfo(String callId, KandyResponseListener listener);

    /**
     * Returns current state at the moment of the call; these two methods do not notify anyone.
     */
    boolean isMuted();

    boolean isVideoActive();

    /**
     * @return whether a call of this service is going on
     */
    boolean isInCall();

    /**
     * @return whether the phone is in a cellular call
     */
    boolean isInGSMCall();

    /**
     * @return the base layer's configuration and version
     */
    ConfigurationManager getSpidrService();
}
