package com.ixroto.mobile;

/**
 * NotificationManager:: PushMessageReceiver. This class will be registered in between NotificationEngine and PushNotification
 *  to reroute all pushed Notification messages into NotificationEngine.
 */
class PushMessageReceiver extends MessageReceiver {

    private static final String TAG = "PushMessageReceiver";

    PushMessageReceiver(final String topicName, Object service) {
        super(topicName, service);
    }

    /**
     * It will pass the push notification data to NotificationEngine through publish message.
     *
     * @param data will encapsulate all the data from Push Notification channel
     * @see NotificationEngine#publishMessage(String, NotificationData)
     */
    @Override
    public void handleNotification(NotificationData data) {
        // The service must be the NotificationEngine given in its constructor.
        NotificationEngine notificationEngine = (NotificationEngine) service;
        // An eventType with no mapped topic ends in publishMessage's "not found" log, and the data
        // is dropped.
        notificationEngine.publishMessage(TopicMapper.getInstance().getTopicNameForEventType(data.getDataString("eventType")), data);

    }


}
