/*
 * Base for receivers that register themselves with the NotificationEngine singleton under one or
 * more topic names. The topics come from a single name, a supplied list, or both. subscribe adds
 * the receiver for each topic and unsubscribe removes it from each. A flag makes each call take
 * effect only when the state actually changes. Subclasses can use the optional service object
 * while handling notifications.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.util.ArrayList;

/**
 * Abstract implementation of {@link NotificationEngineInterface}
 *
 * This class can be extended to provide a receiver functionality for
 * notification engine.
 *
 */
public abstract class MessageReceiver implements NotificationEngineInterface {
    private static final String TAG = "MessageReceiver";

    /**
     * Repeated subscribe or unsubscribe calls only log an error instead of adding or removing the
     * receiver twice.
     */
    private boolean subscribed = false;

    private String topicName;

    protected Object service;

    /**
     * Kept across unsubscribe, which is why subscribe checks contains before adding topicName
     * again.
     */
    private ArrayList<String> topics = new ArrayList<String>();

    public MessageReceiver(String topicName) {
        this.topicName = topicName;
    }

    public MessageReceiver(ArrayList<String> stringArray) {
        // Only the reference is stored, so later changes to the caller's list affect the topics
        // used. With this constructor topicName stays null, so the log lines print null.
        this.topics = stringArray;
    }

    public MessageReceiver(String topicName, Object service) {
        this.topicName = topicName;
        this.service = service;
    }

    /**
     * Subscribe for a notification
     */
    public void subscribe() {

        if (!this.subscribed) {

            this.subscribed = true;

            if (topicName != null && !topics.contains(topicName)) {
                topics.add(topicName);
            }

            NotificationEngine notificationEngine = NotificationEngine
                    .getInstance();

            for (int i = 0; i < topics.size(); i++) {
                notificationEngine.addReceiverToMessageList(topics.get(i), this);
            }
        } else {

            LogManager.log(Constants.LogLevel.ERROR, TAG,
                    "Already subscribed to topic :  " + this.topicName);
        }
    }

    /**
     * Un subscribe for a notification
     */
    public void unsubscribe() {
        if (subscribed) {
            subscribed = false;

            for (int i = 0; i < topics.size(); i++) {
                NotificationEngine.getInstance()
                        .removeReceiverFromMessageList(topics.get(i), this);
            }
        } else {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Not subscribed to topic :  "
                    + this.topicName);
        }
    }
}
