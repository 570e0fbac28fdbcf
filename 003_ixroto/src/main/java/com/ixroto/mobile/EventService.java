/*
 * Parses raw notification strings into NotificationData, validates them and republishes valid ones
 * on a fixed topic through NotificationEngine. One lazily created instance, obtained through
 * getInstance, holds the EventServiceThreadDispatcher that runs the publishing.
 * receiveNotification throws MobileException with code 4006 in three cases: unparsable text, a
 * missing eventType, or a statusCode that is absent or not 0.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;

import org.json.JSONObject;

public class EventService {
    private String TAG = "EventService";

    private EventServiceThreadDispatcher threadDispatcher;
    private static EventService instance = null;

    EventService() {
        LogManager.log(Constants.LogLevel.INFO, TAG,"Event Service initialized");

        this.threadDispatcher = EventServiceThreadDispatcher.getInstance();
    }

    public static EventService getInstance() {
        if (instance == null) {
            instance = new EventService();
        }

        return instance;
    }


    public void receiveNotification(final String notificationString) throws MobileException {

        NotificationData data;
        try {
            // Any failure while building the JSONObject or the NotificationData becomes code 4006.
            data = new NotificationData(new JSONObject(notificationString));
        } catch (Exception e) {
            throw new MobileException(4006,
                    "Message can not be parsed.");
        }

        if (!data.existsData("eventType")) {
            throw new MobileException(4006,
                    "Event type cannot be found in notification message.");
        }
        // A message that has an eventType but no statusCode also reaches the exception below.
        if (data.existsData("statusCode")
                && data.getDataInt("statusCode") == 0) {

            // Only validation happens on the caller's thread; the publish step is handed to the
            // dispatcher.
            threadDispatcher.dispatchTask(new Runnable() {

                @Override
                public void run() {

                    String topicName = "spidr_push_notification";

                    NotificationEngine.getInstance().publishMessage(topicName, data);
                }
            });
        } else {
            throw new MobileException(4006,
                    "Notification message status code is not valid.");

        }
    }
}
