/*
 * A two-valued state that tells only connected from disconnected.
 */
package com.ixroto.mobile;

/**
 * State of the notification channel, as RegistrationService reports it.
 */
public enum NotificationStates {
    CONNECTED,
    DISCONNECTED
}
