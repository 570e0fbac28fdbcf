/*
 * Splits state reports into registration changes and notification changes, and sends errors that
 * no request asked for to onInternalError.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Receives the registration and notification state changes of RegistrationService, and the errors
 * that no request is waiting for, on the application thread.
 */
public interface RegistrationApplicationListener {

    void registrationStateChanged(RegistrationStates state);

    void notificationStateChanged(NotificationStates state);

    void onInternalError(MobileError error);
}
