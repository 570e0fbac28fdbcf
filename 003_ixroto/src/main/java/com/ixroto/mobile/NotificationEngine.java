/*
 * Singleton that routes notification events to topic subscribers. It owns the notification channel
 * (a NotificationComponent), a NetworkWatcher and a map from topic name to receivers. Raw channel
 * messages are parsed into NotificationData, their eventType is mapped to a topic through
 * TopicMapper, and each receiver of that topic is called. Channel state changes and network
 * reachability changes become generated "notificationMessage" events, published the same way, and
 * also decide when to reconnect. start and stop check started on the caller's thread but do their
 * work on the ThreadManager worker thread, where the callbacks assert they run.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NotificationManager:: NotificationEngine::. This class follows singletone design pattern. This class provide
 * interface for all classes of NotificationManager together. This class also provides interface for external operation
 * on Notification Channel.
 */
public class NotificationEngine implements NotificationStatusInterface, NetworkWatcherInterface {
    private static final String TAG = "NotificationManager.NotificationEngine";

    /* **This Class follows singleton design pattern.** */

    private NotificationComponent notificationComponent;
    /**
     * Created and subscribed once for each instance built by getInstance, under the topic
     * "spidr_push_notification".
     */
    private PushMessageReceiver pushMessageReceiver;
    private NetworkWatcher networkWatcher;

    private static NotificationEngine instance;
    /**
     * Topic name to subscribers in the order they were added. The same receiver can be added
     * twice; a list emptied by removals stays in the map.
     */
    private HashMap<String, ArrayList<NotificationEngineInterface>> receivers = new HashMap<String, ArrayList<NotificationEngineInterface>>();
    private boolean started = false;
    /**
     * Last IP address seen on a CONNECTED report. It stays null until the first one.
     */
    private String currentIP;

    private NotificationEngine() {
    }

    /**
     * Synchronized so that concurrent first calls build only one engine and run subscribeReceivers
     * only once.
     */
    public static synchronized NotificationEngine getInstance() {
        if (instance == null) {
            instance = new NotificationEngine();
            instance.subscribeReceivers();

        }
        return instance;
    }

    /**
     * Replaces the singleton instance and clears its receivers
     *
     * @param engine new instance
     */
    public static void setInstance(NotificationEngine engine) {
        // Not synchronized. Any receivers already held by the given engine are discarded. Passing
        // null lets the next getInstance build a fresh engine.
        instance = engine;
        if (engine != null) {
            instance.receivers = new HashMap<>();
        }
    }

    /**
     * Clears the receivers and drops the singleton instance
     */
    static void reset() {
        // Needs an existing instance; with none, the receivers assignment throws
        // NullPointerException.
        instance.receivers = new HashMap<>();
        instance = null;
    }

    public static long getDisconnectedTime() {
        return NetworkWatcher.getDisconnectedTime();
    }

    /**
     * Publishes message to all subscribed Topics
     *
     * @param topicName
     * @param data
     */
    public void publishMessage(String topicName, NotificationData data) {
        // Also catches a null topic from TopicMapper, because containsKey(null) is false unless a
        // null key was added.
        if (!receivers.containsKey(topicName)) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "TopicName : " + topicName + " :: Not Found!!");
            return;
        }
        ArrayList<NotificationEngineInterface> tempTopicSubscriberList = receivers.get(topicName);
        // Delivery is synchronous, on the caller's thread, in subscription order.
        for (NotificationEngineInterface nei : tempTopicSubscriberList) {
            nei.handleNotification(data);
        }
    }

    void subscribeReceivers() {
        pushMessageReceiver = new PushMessageReceiver("spidr_push_notification", this);
        pushMessageReceiver.subscribe();
    }


    /**
     * Method to Starts Notification Engine
     *
     * @return false if the engine was already started
     */
    boolean start() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Starting Notification Engine");

        // Because started is set later on the worker thread, two quick start calls can both get
        // past this check and both dispatch.
        if (started) {
            LogManager.log(Constants.LogLevel.WARNING, TAG, "Notification Engine already started");
            notificationComponent.connect(); // Reconnect without constructing the whole core again.
            return false;
        }

        ThreadManager.getInstance().dispatch(new Runnable() {
            @Override
            public void run() {
                // Set before the component exists, so later callbacks see the engine as running.
                started = true;

                // This null check keeps a second queued start from building a second component.
                if (notificationComponent == null) {
                    notificationComponent = new NotificationComponent(NotificationEngine.this);
                    notificationComponent.connect();
                }

                if (networkWatcher == null) {
                    networkWatcher = new NetworkWatcher(NotificationEngine.this);
                }

                LogManager.log(Constants.LogLevel.INFO, TAG, "Notification Engine started");
            }
        });
        return true;
    }

    private void sendTestPing() {
        notificationComponent.sendTestPing();
    }

    /**
     * Method to Stops Notification Engine
     *
     * @return false if the engine was already stopped
     */
    boolean stop() {
        LogManager.log(Constants.LogLevel.INFO, TAG, "Stopping Notification Engine");


        if (!started) {
            LogManager.log(Constants.LogLevel.WARNING, TAG, "Notification Engine already stopped");
            return false;
        }

        ThreadManager.getInstance().dispatch(new Runnable() {
            @Override
            public void run() {
                // Cleared first, so the DISCONNECTED report caused by disconnect publishes its
                // event but skips the reconnect branch.
                started = false;

                if (notificationComponent != null) {
                    notificationComponent.disconnect();
                    notificationComponent = null;
                }

                if (networkWatcher != null) {
                    networkWatcher.dispose();
                    networkWatcher = null;
                }

                LogManager.log(Constants.LogLevel.INFO, TAG, "Notification Engine stopped");
            }
        });
        return true;
    }

    /**
     * Throws NullPointerException before start's task has run or after stop's task has run,
     * because the component is null then.
     */
    public boolean isConnected() {
        return notificationComponent.isConnected();
    }

    /**
     * Add MessageReceiver to the receivers map
     *
     * @param messageTopic
     * @param newReceiver
     */
    void addReceiverToMessageList(String messageTopic, NotificationEngineInterface newReceiver) {
        if (receivers.containsKey(messageTopic)) {
            receivers.get(messageTopic).add(newReceiver);
        } else {
            ArrayList<NotificationEngineInterface> tempList = new ArrayList<>();
            tempList.add(newReceiver);
            receivers.put(messageTopic, tempList);
        }
    }

    /**
     * Remove MessageReceiver from the receivers map
     *
     * @param messageTopic
     * @param newReceiver
     */
    void removeReceiverFromMessageList(String messageTopic, NotificationEngineInterface newReceiver) {
        if (receivers.containsKey(messageTopic)) {
            receivers.get(messageTopic).remove(newReceiver);
        } else {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Topic Not Found..\nCould not be removed!!");
        }
    }

    @Override
    public void onMessageReceived(String response) {
        // The assert is checked only when assertions are enabled.
        assert ThreadManager.getInstance().isCurrentWorkerThread();
        LogManager.log(Constants.LogLevel.INFO, TAG, "Received Message: " + response);
        NotificationData data;
        String eventType, topicName;
        try {
            // The message must hold a "notificationMessage" object, and eventType is read from
            // inside it. For example, {"notificationMessage":{"eventType":"gone"}} gives eventType
            // "gone". A missing eventType gives null, which is passed on to TopicMapper.
            data = new NotificationData(new JSONObject(response));
            eventType = data.getDataString("eventType");
            topicName = TopicMapper.getInstance().getTopicNameForEventType(eventType);
        } catch (JSONException e) {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "error in parsing received notification message : " + e.getMessage());
            return;
        }

        if (topicName != null) {
            publishMessage(topicName, data);
            LogManager.log(Constants.LogLevel.INFO, TAG, "broadcast sent with Topic name : " + topicName);
        } else {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "TopicName not found for given EventType");
        }
    }

    @Override
    public void onNotificationStatusChanged(final NotificationComponent component, final NotificationComponentStates notificationState) {
        assert ThreadManager.getInstance().isCurrentWorkerThread();
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Notification Engine status changed to " + notificationState);

        // A component that a stop and a new start have replaced reports its socket's close late;
        // that report is not about the current channel.
        if (notificationComponent != null && component != notificationComponent) {
            return;
        }

        if (notificationState == NotificationComponentStates.CONNECTED) {
            String ipAddress = NetworkWatcher.getCurrentIPAddress();

            // The first CONNECTED report only records the address and publishes no change.
            if (currentIP == null) {
                currentIP = ipAddress;
            }

            if (! currentIP.equals(ipAddress)) {
                LogManager.log(Constants.LogLevel.INFO, TAG, "Sending ip change notification " + currentIP + " -> " + ipAddress);
                currentIP = ipAddress;

                JSONObject jsonMessage = new JSONObject();
                JSONObject jsonEvent = new JSONObject();

                try {
                    jsonEvent.put("eventType", "activeNetworkChanged");
                    jsonMessage.put("notificationMessage", jsonEvent);

                    this.publishMessage(TopicMapper.getInstance().getTopicNameForEventType("activeNetworkChanged"), new NotificationData(jsonMessage));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        // FAILED publishes "gone" and returns. It publishes no connected or disconnected event and
        // never reaches the reconnect logic.
        if (notificationState == NotificationComponentStates.FAILED) {
            JSONObject jsonMessage = new JSONObject();
            JSONObject jsonEvent = new JSONObject();

            String type = "gone";
            try {
                jsonEvent.put("eventType", type);
                jsonMessage.put("notificationMessage", jsonEvent);

                this.publishMessage(TopicMapper.getInstance().getTopicNameForEventType("gone"), new NotificationData(jsonMessage));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }

        JSONObject jsonMessage = new JSONObject();
        JSONObject jsonEvent = new JSONObject();
        try {
            // Only DISCONNECTED or CONNECTED get this far. The connected event is what leads
            // RegistrationMessageReceiver to mark the state CONNECTED and check the registration
            // time.
            String type = notificationState == NotificationComponentStates.DISCONNECTED ? "webSocketEventDisConnected" : "webSocketEventConnected";

            jsonEvent.put("eventType", type);
            jsonMessage.put("notificationMessage", jsonEvent);

            this.publishMessage(TopicMapper.getInstance().getTopicNameForEventType(type), new NotificationData(jsonMessage));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The event above is published even after stop; only the reconnect is skipped.
        if (!started) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Notification engine is stopped, not reconnecting ws");
            return;
        }

        // With no watcher, which is the state before start's task finishes or after stop's,
        // nothing is reconnected.
        if (networkWatcher == null || networkWatcher.getCurrentReachabilityStatus() == NetworkStatus.NotReachable) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Network is not reachable, not reconnecting ws");
            return;
        }

        if (notificationState == NotificationComponentStates.DISCONNECTED) {
            // Reconnects at once. NotificationComponent also schedules its own reconnect one
            // second later when DISCONNECTED is reported twice in a row; this connect cancels that
            // timer and starts a new one.
            notificationComponent.connect();
        }
    }


    @Override
    public void networkStatusChanged(NetworkStatus status) {
        assert ThreadManager.getInstance().isCurrentWorkerThread();
        LogManager.log(Constants.LogLevel.INFO, TAG, "Network status changed to: " + status);

        // If network is lost send ping in order to check notification channel is alive and reconnect if needed
        if (status == NetworkStatus.NotReachable) {
            // sendTestPing reaches the channel only for a WebSocket component; with long polling
            // it does nothing.
            sendTestPing();
        }

        JSONObject jsonMessage = new JSONObject();
        JSONObject jsonEvent = new JSONObject();

        try {
            // Published whether or not the engine is started. The connection event leads
            // RegistrationMessageReceiver to check the registration time.
            String type = status == NetworkStatus.NotReachable ? "internetDisConnectionEvent" : "internetConnectionEvent";

            jsonEvent.put("eventType", type);
            jsonMessage.put("notificationMessage", jsonEvent);

            this.publishMessage(TopicMapper.getInstance().getTopicNameForEventType(type), new NotificationData(jsonMessage));

        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (!started) {
            return;
        }


        // A NotReachable status causes no reconnect here. Reconnection waits for Reachable, and
        // only while started.
        if (status == NetworkStatus.Reachable) {
            notificationComponent.connect();
        }
    }
}
