package com.ixroto.mobile;

/**
 * Enum for different Notification states
 */
enum NotificationComponentStates {
    /**
     * This is the starting state of NotificationComponent.
     */
    DISCONNECTED,
    CONNECTED,
    FAILED
}
