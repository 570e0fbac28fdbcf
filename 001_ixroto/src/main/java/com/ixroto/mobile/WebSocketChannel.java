/*
 * Notification channel over a WebSocket to Config.getNotificationUrl(). connect dispatches socket
 * creation to ThreadManager under the channel's monitor and skips it if disconnect has cancelled
 * it or a socket that is not closed exists. An anonymous NotificationWebSocket subclass turns
 * open, message and close events into listener calls. disconnect, synchronized on the same
 * monitor, sets the cancel flag and closes with code 1000, so a connect still queued does nothing.
 * Closes are reported 100 ms later as DISCONNECTED or FAILED.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.handshake.ServerHandshake;

final class WebSocketChannel extends NotificationChannel {
	
	String logTag = "NotificationEngine.WebSocket";
	
	private NotificationWebSocket socket = null;
	/**
	 * Volatile because connect writes it on the caller's thread and the dispatched task reads it.
	 * Each connect resets it, so a disconnect cancels only connects issued before it.
	 */
	private volatile boolean connectCancelled = false;
	NotificationListener listener;
	
	WebSocketChannel(final NotificationListener listener) {
		super();
		this.listener = listener;
	}
	
	@Override
	final void connect() {

		connectCancelled = false;
		ThreadManager.getInstance().dispatch(new Runnable() {
			@Override
			public void run() {
				// Holds the same monitor as the synchronized disconnect, so creating a socket and
				// closing it never interleave.
				synchronized (WebSocketChannel.this) {
				if(connectCancelled) {
					return;
				}
				
				if(socket != null && !socket.isClosed()) {
					LogManager.log(LogLevel.WARNING, logTag, "Already has a websocket in state: " + socket.getReadyState());
					return;
				}
				
				LogManager.log(LogLevel.INFO, logTag, "Creating WebSocket");
				socket = new NotificationWebSocket(URI.create(Config.getNotificationUrl())) {
					
					@Override
					public final void onOpen(ServerHandshake handshakedata) {
						this.resetRetry();
						ThreadManager.getInstance().dispatch(new Runnable() {
							@Override
							public void run() {
								// Passes null as the component; NotificationComponent's handler
								// does not use that argument.
								listener.onNotificationStatusChanged(null, ConnectionState.CONNECTED);	
							}
						});
					}
					
					@Override
					public void onMessage(final String message) {
						this.resetRetry();
						ThreadManager.getInstance().dispatch(new Runnable() {
							@Override
							public void run() {
								listener.onMessageReceived(message);
							}
						});
					}
					
					@Override
					public void onClose(final int code, final String reason, final boolean remote) {
						LogManager.log(LogLevel.INFO, logTag, "WebSocket(" + this.label + ") is closed with code " + code + " reason " + reason + " remote " + remote);
						// A new Timer delays the report by 100 ms, off the socket's callback
						// thread.
						new Timer().schedule(new TimerTask() {
							@Override
							public void run() {
								LogManager.log(LogLevel.TRACE, logTag, "WebSocket on close with code:".concat(String.valueOf(code)));
								setRetryDelay(0);
								ConnectionState state = ConnectionState.DISCONNECTED;
								// Closes other than normal (1000) or abnormal (1006) are reported as failures
								if (code != 1000 && code != 1006) {
									state = ConnectionState.FAILED;
								}
								listener.onNotificationStatusChanged(null, state);
							}
						}, 100);
					}
					
					@Override
					public void onError(Exception ex) {
						LogManager.log(LogLevel.ERROR, logTag, "WebSocket(" + this.label + ") connection error: " + ex.getMessage());
					}
				};
				LogManager.log(LogLevel.TRACE, logTag, "Websocket(" + socket.label + ") is opening: " + socket.getURI().toString());
				socket.connect();
				}
			}
		});
	}

	final void sendPing() {
		// Sends the text "ping" only while the socket is open or connecting; in any other state
		// nothing is sent.
		if(socket.isOpen() || socket.isConnecting()){
			LogManager.log(LogLevel.TRACE, logTag, "Test ping sent for is alive check.");
			socket.send("ping");
		}
	}
	
	@Override
	final synchronized void disconnect() {
		LogManager.log(LogLevel.INFO, logTag, "Websocket is disconnecting");
		connectCancelled = true;
		if(socket != null) {
			socket.close(1000, "WebSocket is locally closed");
			// Dropping the reference makes isConnected false and lets the next connect create a
			// new socket.
			socket = null;
		}
	}
	
	@Override
	final boolean isConnected() {
		// Reads the field once into a local, so a concurrent disconnect that nulls it cannot land
		// between the null check and isOpen.
		NotificationWebSocket current = socket;
		return current != null && current.isOpen();
	}
}
