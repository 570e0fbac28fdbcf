package com.ixroto.kandy.api.services.push;

import android.content.Context;
import android.content.Intent;

import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 * Push notifications: the server pushes the user's events to the device, and the application
 * hands each push message it receives to {@link #handlePushNotification}.
 */
public interface IKandyPushService {

    /**
     * Registers the device's push registration id with the server.
     */
    void enablePushNotification(String gcmRegistrationId, KandyResponseListener responseListener);

    /**
     * Handles a received push message: the event it carries goes to the listeners of its service.
     *
     * @param context       the context of the receiver
     * @param messageExtras the intent of the push message
     */
    void handlePushNotification(Context context, Intent messageExtras, KandyResponseListener responseListener);

    /**
     * Stops push notifications to this device.
     */
    void disablePushNotification(KandyResponseListener responseListener);
}
