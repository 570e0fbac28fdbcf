package com.ixroto.mobile.api.services.push;

import com.ixroto.mobile.api.utilities.exception.MobileException;

import java.util.Map;

/**
 * Interface for push service
 *
 */
public interface PushServiceInterface {
    /**
     * Sets Push Subscription listener to receive notifications on changes in subscription state.
     * @param listener Push subscription listener {@link PushSubscriptionListener}
     */
    void setPushSubscriptionListener(PushSubscriptionListener listener);

    /**
     * Pushes the push subscription request.
     *
     * @param gcmId      GCM ID for the device.
     * @param deviceId   the device ID to use in push subscription.
     * @param pushTag    local identification of push message.
     * @param callback   the call back to get response to this operation {@link PushSubscriptionCallback}.
     */
    void subscribeToPushNotifications(String gcmId, String deviceId, String pushTag,
                                      PushSubscriptionCallback callback);

    /**
     * Cancels the push subscription request.
     *
     * @param subscriptionTags the tags of the subscription to unsubscribe from.
     * @param callback      the callback to get response to this operation {@link PushUnsubscriptionCallback}.
     */
    void unsubscribeFromPushNotifications(String subscriptionTags, PushUnsubscriptionCallback callback);

    /**
     * Updates push subscription request with FCM push id.
     *
     * @param subscriptionTags  the tags of the subscription to update.
     * @param gcmId             GCM ID for the device.
     * @param pushTag           local identification of push message.
     * @param callback          the callback to get response to this operation {@link PushUpdateSubscriptionCallback}.
     */
    void updatePushSubscription(String subscriptionTags, String gcmId, String pushTag, PushUpdateSubscriptionCallback callback);

    /**
     * Inject push message.
     *
     * @param userInfo   the payload data to inject.
     * @throws MobileException in case if push message is invalid.
     */
    void injectPushMessage(Map<String, String> userInfo) throws MobileException;
}
