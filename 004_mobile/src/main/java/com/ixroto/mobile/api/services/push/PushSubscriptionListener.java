package com.ixroto.mobile.api.services.push;

/**
 * This interface is used to handle events related with the notification service
 *
 */
public interface PushSubscriptionListener {
    /**
     * This method is called in case the push subscription has been invalidated.
     * @param subscriptionTags push subscription tags {@link PushServiceInterface}
     */
    void pushSubscriptionInvalidated(String subscriptionTags);
}
