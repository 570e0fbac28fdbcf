/*
 * Wraps a NotificationChannel picked by Config.notificationType, a WebSocketChannel or a polling
 * channel, and relays its messages and connection-state changes to its own listener through
 * ThreadManager. Only a change to a new state is forwarded. A repeated DISCONNECTED report
 * schedules a reconnect one second later, provided connect has created a timer that disconnect has
 * not cleared. connect must run before disconnect, because disconnect cancels the timer that
 * connect creates.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.Constants.NotificationType;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.util.Timer;
import java.util.TimerTask;

final class NotificationComponent implements NotificationListener {
	
	private NotificationChannel channel;
	private NotificationListener listener;
	/**
	 * Also serves as the active marker: connect sets it, disconnect cancels and nulls it, and the
	 * reconnect branch schedules only while it is non-null.
	 */
	private Timer timer = null;
	/**
	 * Last state forwarded to the listener. It starts at DISCONNECTED, so a DISCONNECTED report
	 * right after start counts as a repeat and schedules a reconnect.
	 */
	@SuppressWarnings("all")
	private ConnectionState state = ConnectionState.DISCONNECTED;
	
	NotificationComponent(final NotificationListener listener) {
		this.listener = listener;
		if(Config.notificationType == NotificationType.WebSocket) {
			// The WebSocket channel gets this object as its listener, so socket events come back
			// through onNotificationStatusChanged and onMessageReceived; the polling channel is
			// built without one here.
			this.channel = new WebSocketChannel(this);
		} else {
			this.channel = new PollingNotificationChannel();
		}
	}
	
	final void connect() {
		LogManager.log(LogLevel.TRACE, "NotificationManager.NotificationComponent", "NotificationComponent is connecting");
		// Each connect, including the one a reconnect task makes, replaces the timer with a fresh
		// one.
		timer = new Timer();
		channel.connect();
	}
	
	final void disconnect() {
		LogManager.log(LogLevel.TRACE, "NotificationManager.NotificationComponent", "NotificationComponent is disconnecting");
		timer.cancel();
		timer = null;
		channel.disconnect();
	}
	
	final boolean isConnected() {
		return channel.isConnected();
	}
	
	@Override
	public final void onMessageReceived(final String message) {
		ThreadManager.getInstance().dispatch(new Runnable() {
			@Override
			public void run() {
				if(listener != null) {
					listener.onMessageReceived(message);
				}
			}
		});
	}

	/**
	 * Only a WebSocket channel is pinged; for the polling channel this does nothing.
	 */
	final void pingChannel() {
		if(channel instanceof WebSocketChannel){
			((WebSocketChannel)channel).sendPing();
		}
	}
	
	@Override
	public final void onNotificationStatusChanged(final NotificationComponent component, final ConnectionState newState) {
		// Example: after CONNECTED, a DISCONNECTED report differs and is forwarded without a
		// reconnect. A second DISCONNECTED report then matches and schedules one. A FAILED state
		// is forwarded but never schedules a reconnect here.
		if(state == newState) {
			if (newState == ConnectionState.DISCONNECTED) {
                // A null timer means disconnect() was called, so no reconnect is scheduled
                if (timer != null) {
                    LogManager.log(LogLevel.INFO, "NotificationManager.NotificationComponent", "Will reconnect after 1 sec");
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            NotificationComponent.this.connect();
                        }
                    }, 1000);
                }
			}
		} else {
			// Written on the caller's thread before the dispatch, so the next report compares
			// against the new state at once.
			state = newState;
			ThreadManager.getInstance().dispatch(new Runnable() {
				@Override
				public void run() {
					LogManager.log(LogLevel.INFO, "NotificationManager.NotificationComponent", "NotificationComponent new state " + newState);
					if(listener != null) {
						listener.onNotificationStatusChanged(NotificationComponent.this, newState);
					}
				}
			});
		}
	}

}
