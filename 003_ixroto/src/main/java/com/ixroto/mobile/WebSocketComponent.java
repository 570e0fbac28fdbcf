/*
 * Keeps one notification WebSocket in the socket field and reports its state to the listener.
 * connect and disconnect are queued on ThreadManager, where the socket is created, opened or
 * closed; isConnected, isConnecting and sendTestPing read the field on the caller's thread. The
 * socket's open and message callbacks reset a traffic timer and forward the event to the listener
 * through ThreadManager. A close is reported 100 ms later as DISCONNECTED or FAILED.
 */
package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.concurency.ThreadManager;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.handshake.ServerHandshake;

class WebSocketComponent extends ConnectionComponent{

	/**
	 * Log tag shared by this class and the anonymous socket subclass, which reaches it as
	 * WebSocketComponent.this.TAG.
	 */
	private String TAG = "NotificationEngine.WebSocket";
	private NotificationStatusInterface listener;
	private NCWebSocket socket = null;
	
	WebSocketComponent(NotificationStatusInterface listener) {
		this.listener = listener;
	}
	
	@Override
	void connect() {
		ThreadManager.getInstance().dispatch(new Runnable() {
			
			@Override
			public void run() {
				// A new socket is built only when none exists or the previous one has fully
				// closed; a socket that is open or still connecting is kept, and a warning is
				// logged.
				if(socket == null || socket.isClosed()) {
					socket = createSocket();
					LogManager.log(Constants.LogLevel.TRACE, TAG, "Websocket(" + socket.WSID + ") is opening: " + socket.getURI().toString());
					socket.connect();
				}
				else {
					LogManager.log(Constants.LogLevel.WARNING, TAG, "Already has a websocket in state: " + socket.getReadyState());
				}
			}
		});
		
	}
	
	/**
	 * Sends the literal text "ping" only while a socket is open or connecting; otherwise nothing
	 * is sent and nothing is logged.
	 */
	void sendTestPing() {
		if(isConnected() || isConnecting()) {
			LogManager.log(Constants.LogLevel.TRACE, TAG, "Test ping sent for is alive check.");
			socket.send("ping");
		}
	}
	
	@Override
	void disconnect() {
		LogManager.log(Constants.LogLevel.INFO, TAG, "Websocket is disconnecting");
		// Runs on the ThreadManager thread after any earlier connect. The field is cleared
		// afterwards, so the next connect always builds a new socket.
		ThreadManager.getInstance().dispatch(new Runnable() {

			@Override
			public void run() {
				if(socket != null) {
					// Close code 1000 is the WebSocket normal-closure code, so the later onClose
					// reports this local close as DISCONNECTED, not FAILED.
					socket.close(1000, "WebSocket is locally closed");
					socket = null;
				}
			}
		});
	}
	
	@Override
	boolean isConnected() {
		return socket != null && socket.isOpen();
	}
	
	@Override
	boolean isConnecting() {
		return socket != null && socket.isConnecting();
	}
	
	private NCWebSocket createSocket() {
		LogManager.log(Constants.LogLevel.INFO, TAG, "Creating WebSocket");
		NCWebSocket ws = new NCWebSocket(URI.create(Config.getNotificationUrl())) {

			@Override
			public void onOpen(ServerHandshake serverHandshake) {
				//Listener reset traffic timer.
				resetTrafficTimer();
				ThreadManager.getInstance().dispatch(new Runnable() {

					@Override
					public void run() {
						WebSocketComponent.this.listener.onNotificationStatusChanged(null, NotificationComponentStates.CONNECTED);
					}
				});
			}

			@Override
			public void onMessage(final String message) {
				//Listener reset traffic timer.
				resetTrafficTimer();
				ThreadManager.getInstance().dispatch(new Runnable() {

					@Override
					public void run() {
						WebSocketComponent.this.listener.onMessageReceived(message);
					}
				});
				
			}

			@Override
			public void onClose(final int code, final String reason, boolean remote) {
				LogManager.log(Constants.LogLevel.INFO, WebSocketComponent.this.TAG, "WebSocket("+WSID+") is closed with code " + code + " reason " + reason + " remote " + remote);
				// The close report goes out from this Timer's own thread 100 ms after onClose, not
				// through ThreadManager like the open and message events.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						LogManager.log(Constants.LogLevel.TRACE, WebSocketComponent.this.TAG, "WebSocket on close with code:"+code);
						//Codes 1000 and 1006 are reported as a plain disconnection, others as a failure.
						informDisconnection(code != 1000 && code != 1006);
					}
				}, 100L);
			}	
			

			@Override
			public void onError(Exception e) {
				//Exception type is not checked.
				LogManager.log(Constants.LogLevel.ERROR, WebSocketComponent.this.TAG, "WebSocket("+WSID+") connection error: " + e.getMessage());
			}
			
			// Clears the traffic timer with 0 and then picks the state, for example code 1002
			// gives FAILED while 1000 or 1006 gives DISCONNECTED.
			private void informDisconnection(boolean isFailed) {
				resetTrafficTimer(0L);
				NotificationComponentStates state = NotificationComponentStates.DISCONNECTED;
				if(isFailed) {
					state = NotificationComponentStates.FAILED;
				}
				WebSocketComponent.this.listener.onNotificationStatusChanged(null, state);
			}
		};
		return ws;
	}

}
