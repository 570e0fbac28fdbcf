/*
 * Handles anonymous registration requests that arrive as notification messages. A "registerAnonym"
 * event makes the RegistrationService register for the CallMe service, and an "unregisterAnonym"
 * event makes it unregister. Each result comes back through an OnCompletionListener and is
 * republished as a success or failure event message. Callers therefore learn the outcome by
 * listening for those event types, not from a return value.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;

import org.json.JSONException;
import org.json.JSONObject;

class AnonymousRegMessageReceiver extends MessageReceiver {

    private final String TAG = "AnonymousRegMessageReceiver";

    public AnonymousRegMessageReceiver(RegistrationService service) {
        // The "registration" topic is joined only once subscribe is called on this receiver.
        super("registration", service);
    }


    @Override
    public void handleNotification(NotificationData message) {
        String eventType = message.getDataString("eventType");

        RegistrationService regService = (RegistrationService) service;

        LogManager.log(Constants.LogLevel.TRACE,
                TAG, "Anonymous Registration message event " + eventType);

        // Any other eventType is only logged above and otherwise ignored.
        if ("registerAnonym".equals(eventType)) {

            Constants.SubscribeServices types[] = {Constants.SubscribeServices.CallMe};

            regService.registerToServer(types, 3600, new OnCompletionListener() {

                @Override
                public void onSuccess() {

                    publishMessageWithType("registerSuccess");
                }

                @Override
                public void onFail(MobileError e) {

                    publishMessageWithType("registerFailure");
                }
            });
        }
        else if ("unregisterAnonym"
                .equals(eventType)) {
            regService.unregisterFromServer(new OnCompletionListener() {

                @Override
                public void onSuccess() {

                    publishMessageWithType("unregisterSuccess");

                }

                @Override
                public void onFail(MobileError err) {

                    publishMessageWithType("unregisterFailure");
                }
            });
        }
    }

    private void publishMessageWithType(String messageType) {
        // Builds {"notificationMessage":{"eventType": messageType}} and publishes it on the topic
        // that TopicMapper returns for that type. On a JSONException the stack trace is printed
        // and nothing is published.
        JSONObject jsonMessage = new JSONObject();
        JSONObject notificationMessage = new JSONObject();
        try {
            notificationMessage.put("eventType",
                    messageType);

            jsonMessage.put("notificationMessage", notificationMessage);

            NotificationEngine.getInstance().publishMessage(
                    TopicMapper.getInstance().getTopicNameForEventType(
                            messageType), new NotificationData(jsonMessage));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
