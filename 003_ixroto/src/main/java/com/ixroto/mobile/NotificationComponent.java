package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Private Notification Class contains long polling and Websocket objects and controls its newwork flow
 */
class NotificationComponent implements NotificationStatusInterface {

    private static final String TAG = "NotificationManager.NotificationComponent";

    private NotificationStatusInterface listener;
    private ConnectionComponent connectionComponent;
    private Timer reconnectTimer = null;

    /**
     * The initial state is DISCONNECTED, so a first DISCONNECTED report counts as a repeat: it is
     * not forwarded to the listener and only schedules a reconnect.
     */
    private NotificationComponentStates currentNotificationComponentState = NotificationComponentStates.DISCONNECTED;

    /**
     * Constructor to initialize NotificationComponent
     *
     * @param listener listener to NotificationComponent
     */
    NotificationComponent(NotificationStatusInterface listener) {
        this.listener = listener;
        // The transport is fixed when the component is built, so a later change to
        // Config.notificationType does not affect it. Only the WebSocket variant is given this
        // object as its listener.
        if (Config.notificationType == Constants.NotificationType.WebSocket) {
            connectionComponent = new WebSocketComponent(this);
        } else {
            connectionComponent = new LongPollingComponent();
        }
    }

    /**
     * Connect method initialize ConnectionComponent ie LongPollingComponent or WebSocketComponent
     */
    void connect() {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "NotificationComponent is connecting");
        // Every connect creates a new Timer. A non-null timer is what lets a repeated DISCONNECTED
        // report schedule a reconnect.
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
        }
        reconnectTimer = new Timer();
        connectionComponent.connect();
    }

    /**
     * Disconnect method disconnects ConnectionComponent ie LongPollingComponent or WebSocketComponent
     */
    void disconnect() {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "NotificationComponent is disconnecting");
        reconnectTimer.cancel();
        // While the timer is null, a repeated DISCONNECTED report returns without scheduling a
        // reconnect, so an explicit disconnect stays disconnected.
        reconnectTimer = null;
        connectionComponent.disconnect();
    }

    /**
     * To check Connection ie ConnectionComponent(LongPollingComponent or WebSocketComponent) is connected
     *
     * @return NotificationComponent is connected or not.
     */
    boolean isConnected() {
        return connectionComponent.isConnected();
    }

    /**
     * to receive Notification message
     *
     * @param data receive notification message.
     */
    @Override
    public void onMessageReceived(final String data) {
        // Messages are forwarded on the ThreadManager worker thread, which NotificationEngine
        // asserts it runs on.
        ThreadManager.getInstance().dispatch(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMessageReceived(data);
                }
            }
        });
    }

    /**
     * To Send Test Ping
     */
    void sendTestPing() {
        // Long polling has no test ping, so this does nothing for that transport.
        if (connectionComponent instanceof WebSocketComponent) {
            ((WebSocketComponent) connectionComponent).sendTestPing();
        }
    }

    /**
     * To Receive Status of Notification
     *
     * @param component           Internal Notification Component
     * @param notificationStatuss like Connected , Disconnected and failed
     */
    @Override
    public void onNotificationStatusChanged(final NotificationComponent component, final NotificationComponentStates notificationStatuss) {
        /*
            The same state is not reported twice; a repeated DISCONNECTED state schedules a reconnect instead.
        */
        int reconnectInterval = 1;
        // Repeated CONNECTED or FAILED reports are dropped. Only a repeated DISCONNECTED report
        // has an effect.
        if(currentNotificationComponentState == notificationStatuss) {
            if (notificationStatuss == NotificationComponentStates.DISCONNECTED) {
                if (reconnectTimer == null) {
                    return;
                }

                LogManager.log(Constants.LogLevel.INFO, TAG, "Will reconnect after " + reconnectInterval + " sec");

                // This runs connect once after reconnectInterval * 1000 = 1000 ms. That connect
                // creates a fresh timer again, so reconnects keep retrying while DISCONNECTED
                // repeats.
                reconnectTimer.cancel();
                reconnectTimer = new Timer();
                reconnectTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        connect();
                    }
                }, reconnectInterval * 1000);
            }
            return;
        }

        // The state is stored before dispatching, so a repeat that arrives before the listener
        // runs is already filtered.
        currentNotificationComponentState = notificationStatuss;

        // The listener always runs on the worker thread, never on the reporting thread.
        ThreadManager.getInstance().dispatch(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.INFO, TAG, "NotificationComponent new state " + notificationStatuss);
                if (listener != null) {
                    listener.onNotificationStatusChanged(NotificationComponent.this, notificationStatuss);
                }
            }
        });
    }
}
