package com.ixroto.mobile;

/**
 * NotificationManager:: NotificationEngineInterface. This interface will provide the a method to handle the Notification
 * data for Notification Channel.
 */
interface NotificationEngineInterface {
    /**
     * Callback to handleNotification method
     *
     * @param data Notification data
     */
    void handleNotification(NotificationData data);
}
