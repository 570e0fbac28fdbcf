/*
 * Opens a websocket client built by Connector, optionally over a TLS socket configured from
 * Config, and reports its lifecycle to the NotificationEngine. connect posts an 8000 ms timeout
 * that raises an error and closes the socket unless onConnected or onErrorReceived removes it
 * first. Once connected, a timer sends "keep-alive" every 10 seconds until onDisconnected cancels
 * it. Received messages and failures reach the engine through the ThreadDispatcher, while the
 * connecting, connected and disconnected callbacks call the engine directly on the calling thread.
 */
package com.ixroto.mobile.core.NotificationEngine.websocket;

import android.os.Handler;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.Connector;
import com.ixroto.mobile.core.NotificationEngine.NotificationComponentInterface;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.a.a.WebSocketClient;
import org.a.WebSocket;
import org.json.JSONException;
import org.json.JSONObject;

public class WebsocketComponent implements NotificationComponentInterface {

	private static final String TAG = "NotificationManager.WebsocketComponent";

	// Components that wraps this listener
	private NotificationEngine engine;

	/**
	 * Hands engine callbacks for messages and failures to dispatchTask instead of running them on
	 * the calling thread.
	 */
	private ThreadDispatcher threadDispatcher;
	private Handler socketHandler;
	/**
	 * Set in connect and removed from socketHandler by onConnected and onErrorReceived.
	 */
	private Runnable timeoutRunnable;
	private WebSocketClient socket;
	private Timer keepAliveTimer;

	/**
	 * Milliseconds, as passed to postDelayed.
	 */
	private static final int CONNECTION_TIMEOUT = 8000;

	public WebsocketComponent(NotificationEngine engine) {
		this.engine = engine;
		threadDispatcher = new ThreadDispatcher();
	}

	@Override
	public void connect() {
		LogManager.log(Constants.LogLevel.INFO, TAG,
				"connect() :: Socket is trying to connect to "
						+ Config.getNotificationUrl());
		socket = createWebsocket();
		// The TLS setup runs only when Config.securedWSProtocol is set; otherwise the client keeps
		// the socket Connector gave it.
		if (Config.securedWSProtocol) {
			SSLSocketFactory factory;
			try {
				SSLContext sslContext = SSLContext.getInstance("TLS");
				// With certificate values, one keystore file supplies both the client keys and the
				// trusted certificates; without them, init with nulls uses the platform's default
				// key and trust managers.
				if (null != Config.certificateValues) {					
					KeyStore ks = KeyStore.getInstance(Config.certificateValues.STORE_TYPE);
					
					//Loading keystore
					ks.load(new FileInputStream(Config.certificateValues.KEY_STORE_FILE),
						Config.certificateValues.STORE_PASSWORD.toCharArray());
	
					// Create keymanager factory for X509 certificates.
					KeyManagerFactory kmf = KeyManagerFactory
							.getInstance("X509");
					
					//Keystore is assigned to keymanager so that that keys can be fetched using keymanager.
					kmf.init(ks, Config.certificateValues.KEY_PASSWORD
							.toCharArray());
	
					//Creation of trasustore from the same source.
					TrustManagerFactory tmf = TrustManagerFactory
							.getInstance("X509");
					// The same keystore serves as trust store, so the server's certificate must
					// chain to an entry in that file.
					tmf.init(ks);
	
					sslContext.init(kmf.getKeyManagers(),
							tmf.getTrustManagers(), null);
				}else{
					sslContext.init(null, null, null);
				}				
				factory = sslContext.getSocketFactory();
				// The TLS socket must be set before socket.connect below.
				socket.setSocket(factory.createSocket());
			} catch (Exception e) {
				LogManager.log(Constants.LogLevel.ERROR, TAG,
						"connect() :: Secure socket could not be created", e);
				// Returning here skips connect and the timeout, so the failure is reported once,
				// through the dispatcher.
				onFailedWithError(e);
				return;
			}
		}
		// The engine is told it is connecting before the connection attempt starts.
		onConnecting();
		socket.connect();
		// A no-argument Handler binds to the current thread's Looper, so connect must run on a
		// thread that has one.
		socketHandler = new Handler();
		timeoutRunnable = new Runnable() {

			@Override
			public void run() {
				// The timeout goes through the client's own error path, then closes the socket.
				socket.onError(new Exception("Socket connection timeout"));
				socket.close();
			}
		};
		// Runs 8000 ms after connect unless onConnected or onErrorReceived removes it first.
		socketHandler.postDelayed(timeoutRunnable, CONNECTION_TIMEOUT);
	}

	/**
	 * Method called when message is received.
	 * 
	 * @param response
	 *            Raw response received.
	 */
	@Override
	public void onMessageReceived(final String response) {
		LogManager
				.log(Constants.LogLevel.TRACE, TAG,
						"onMessageReceived(String response) :: Method invoked");
		// The engine handles the message on the dispatcher, not on the socket's thread.
		threadDispatcher.dispatchTask(new Runnable() {

			public void run() {
				engine.onMessageReceived(response);
			}
		});
	}

	@Override
	public void onErrorReceived(MobileException exception) {
		LogManager.log(Constants.LogLevel.ERROR, TAG,
				"WebSocketComponent error occured : " + exception.getMessage());
		// Removing the pending timeout keeps it from raising a second error after this one.
		socketHandler.removeCallbacks(timeoutRunnable);
		timeoutRunnable = null;
		onFailedWithError(exception);
	}

	@Override
	public void disconnect() {
		LogManager.log(Constants.LogLevel.INFO, TAG,
				"disconnect() :: Socket is trying to disconnect");
		// close is called only when the ready state is OPEN; in any other state, including a null
		// socket, only a log line is written.
		if (isConnected()) {
			socket.close();
		} else {
			LogManager.log(Constants.LogLevel.INFO, TAG,
					"socket is not disconnected because it is not connected");
		}
	}

	@Override
	public boolean isConnected() {
		// False before the first connect, since socket is still null.
		return socket != null && socket.getReadyState() == WebSocket.ReadyState.OPEN;
	}

	public WebSocketClient createWebsocket() {
		// connect calls this for a fresh client on every attempt.
		return Connector.createWebsocket(this);
	}

	public WebSocketClient getSocket() {
		return socket;
	}

	public void setSocket(WebSocketClient socket) {
		this.socket = socket;
	}

	private void sendKeepAlive(final int period) {
		// Cancelling the previous timer keeps a single keep-alive schedule running.
		if (keepAliveTimer != null)
			keepAliveTimer.cancel();
		keepAliveTimer = new Timer();
		// The first send has zero delay, then one follows every period * 1000 ms; with period 10
		// that is every 10000 ms.
		keepAliveTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				// Ticks while the socket is not open send nothing.
				if (socket.isOpen())
					socket.send("keep-alive");
			}
		}, 0, period * 1000);
	}

	@Override
	public void onConnected() {
		socketHandler.removeCallbacks(timeoutRunnable);
		// Builds {"notificationMessage":{"eventType":"connectorResult","result":true}} to announce
		// a successful connection.
		JSONObject jsonObject=new JSONObject();
		JSONObject notificatioinMesssage=new JSONObject();
		try {
			notificatioinMesssage.put("eventType", "connectorResult");
			notificatioinMesssage.put("result", true);
			jsonObject.put("notificationMessage", notificatioinMesssage);
			// Goes through NotificationEngine.getInstance() rather than the engine field,
			// synchronously and before engine.onConnected below.
			NotificationEngine.getInstance().onMessageReceived(jsonObject.toString());
		} catch (JSONException e) {
			// A JSON failure is only printed; the keep-alive and engine.onConnected still run.
			e.printStackTrace();
		}
		sendKeepAlive(10);
		LogManager.log(Constants.LogLevel.INFO, TAG,
				"onConnect() :: Socket is connected successfully");
		engine.onConnected();
	}

	@Override
	public void onDisconnected() {
		// Stops the keep-alive so no sends are attempted after disconnection.
		if (keepAliveTimer != null) {
			keepAliveTimer.cancel();
			keepAliveTimer = null;
		}
		engine.onDisconnected();
	}

	@Override
	public void onConnecting() {
		engine.onConnecting();
	}

	@Override
	public void onFailedWithError(final Exception error) {
		// Unlike onConnecting, failures reach the engine on the dispatcher thread.
		threadDispatcher.dispatchTask(new Runnable() {

			public void run() {
				engine.onFailedWithError(error);
			}
		});
	}
}
