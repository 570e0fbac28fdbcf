/*
 * A two-valued state with no in-between registering step.
 */
package com.ixroto.mobile;

/**
 * Registration state of the client against the notification server, as RegistrationService
 * reports it.
 */
public enum RegistrationStates {
    REGISTERED,
    UNREGISTERED
}
