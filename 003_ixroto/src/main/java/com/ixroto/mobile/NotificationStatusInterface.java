package com.ixroto.mobile;

/**
 * Notification status interface
 */
interface NotificationStatusInterface {

    /**
     * Receiver for message from Notification Channel
     *
     * @param data
     */
    void onMessageReceived(String data);

    /**
     * Notification status changed and information will be publish to all instances
     *
     * @param component managing the Notification
     * @param notificationStatus State of the Notification
     */
    void onNotificationStatusChanged(NotificationComponent component, NotificationComponentStates notificationStatus);
}
