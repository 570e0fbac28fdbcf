package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Registration::RegistrationMessageReceiver:: This class extends MessageReceivers and recieve message from Notification engine related to
 * Registration service.
 * @see com.ixroto.mobile.MessageReceiver
 */
class RegistrationMessageReceiver extends MessageReceiver {

    private final String TAG = "RegistrationMessageReceiver";

    /**
     * This class extends MessageReceivers and recieve message from Notification engine related to Registration service.
     *
     * @param service object will have context of Registration service and which is used broadcast event.
     */
    public RegistrationMessageReceiver(final RegistrationService service) {
        super("registration", service);
    }

    /**
     * To handle Notification data process get from NotificationEngine
     *
     * @param data Notification data get from Notification Engine
     */
    @Override
    public void handleNotification(NotificationData data) {

        String eventType = data.getDataString("eventType");
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Registration message event " + eventType);

        RegistrationService regService = (RegistrationService) service;

        // These event types match those NotificationEngine publishes for connection and network
        // changes. Any other type is ignored.
        if ("gone".equals(eventType)) {
            regService.processGoneNotification();
        } else if ("webSocketEventConnected".equals(eventType)) {
            // A new connection both records the state and rechecks the registration time.
            regService.setNotificationState(NotificationStates.CONNECTED);
            regService.checkRegistrationTime();
        } else if ("webSocketEventDisConnected".equals(eventType)) {
            regService.setNotificationState(NotificationStates.DISCONNECTED);
        } else if ("webSocketEventPing".equals(eventType)) {
            regService.checkRegistrationTime();
        } else if ("internetConnectionEvent".equals(eventType)) {
            regService.checkRegistrationTime();
        } else if ("internalError".equals(eventType)) {
            // The data must hold a MobileError under "internalErrorMobileError", otherwise the
            // cast throws ClassCastException.
            regService.internalErrorReceivedFromRequest((MobileError) data.getData("internalErrorMobileError"));
        }
    }
}
