/*
 * Fetches the device's pending chat events from the host and acknowledges them by id. Fetch and
 * acknowledge both use the same devices/messages path: a GET with the user token, device id and a
 * client timestamp, and a DELETE with a JSON array of event UUIDs. Fetched events go first through
 * the inherited dispatcher, whose handler is set in the constructor, and only then to the caller's
 * listeners. Both operations need a user access token and a device id from a prior login; either
 * one missing fails the call before any request is made.
 */
package com.ixroto.kandy.services.impl;

import android.text.TextUtils;

import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.http.HttpRequestExecutor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.services.access.AccessTokens;
import com.ixroto.kandy.services.access.ResponseHandler;
import com.ixroto.kandy.chat.events.AbstractEventDispatcher;
import com.ixroto.kandy.chat.events.handler.EventResponseListener;
import com.ixroto.kandy.chat.events.handler.ResponseParser;
import com.ixroto.kandy.internal.settings.KandySettings;
import com.ixroto.kandy.util.KandyLog;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;

/**
 * This service fetches pending messages and acknowledges them.
 *
 */
public class MessageAckService extends AbstractEventDispatcher {

    private static final String TAG = MessageAckService.class.getSimpleName();
    private static MessageAckService instance = null;

    private MessageAckService() {
    	KandyLog.debug(TAG,"initialize " + TAG);
    	// The dispatcher's onEvents needs this handler, so it is set at construction, before any
    	// fetch can run.
    	setHandler(KandyManager.getInstance().getEventHandler());
    }

    public static synchronized MessageAckService getInstance() {
		if (instance == null) {
			instance = new MessageAckService();
		}
        return instance;
    }

    /**
     * Both listeners are optional and get the same failure codes. Checks run token first, then
     * device id, so a missing token reports 510 even when the device id is also missing.
     */
    private void getPendingMessages(final KandyResponseListener listener, final EventResponseListener eventListener) {
		String accessToken = AccessTokens.getAccessToken(AccessTokens.TokenType.USER);
		if (accessToken == null) {
			KandyLog.error(TAG, "getPendingMessages:  invalid accessToken");
			if(eventListener != null)
				eventListener.onRequestFailed(510, "invalid access token");
			if (listener != null)
				listener.onRequestFailed(510, "invalid access token");
			return;
		}        
		String deviceId = KandyManager.getInstance().getConnectionManager().getUserInfo().getDeviceId();
        if (deviceId == null) {
        	KandyLog.error(TAG, "getPendingMessages:  invalid device ID");
    		if(eventListener != null)
    			eventListener.onRequestFailed(501, "invalid device ID");
    		if (listener != null)
    			listener.onRequestFailed(501, "invalid device ID");
    		return;
        }
        // The millisecond timestamp is never empty, so the isEmpty check below always passes and
        // client_timestamp is always sent.
        String timestamp = Long.toString(System.currentTimeMillis());
        QueryParams params = AccessTokens.buildKeyParams(accessToken);
        params.add("device_id", deviceId);
        if(!TextUtils.isEmpty(timestamp))
        	params.add("client_timestamp", timestamp);
		HttpRequestExecutor.getAsync(getHostUrl(), getAckUrl(), params, null,
				new ResponseParser(new EventResponseListener() {

					@Override
					public void onRequestFailed(int responseCode, String err) {
						if (listener != null)
							listener.onRequestFailed(responseCode, err);
						if(eventListener != null)
							eventListener.onRequestFailed(responseCode, err);
					}

					@Override
					public void onEvents(ArrayList<IKandyEvent> events) {
						// Events are dispatched through the handler before either listener is
						// told, so listener callbacks see already-dispatched events.
						MessageAckService.this.onEvents(events);
						if (listener != null)
							listener.onRequestSucceded();
						if(eventListener != null)
							eventListener.onEvents(events);
					}
				}));
	}

	/**
	 * Passes no event listener, so only the plain success or failure callback reaches the caller.
	 */
	public void fetchAllEvents(KandyResponseListener listener) {
		getPendingMessages(listener, null);
	}

	public void ackEvents(ArrayList<UUID> uuids, KandyResponseListener listener) {
		String accessToken = AccessTokens.getAccessToken(AccessTokens.TokenType.USER);
		if (accessToken == null) {
			KandyLog.error(TAG, "sendAckMessages:  invalid accessToken");
			if (listener != null)
				listener.onRequestFailed(510, "invalid access token");
			return;
		}
		String deviceId = KandyManager.getInstance().getConnectionManager().getUserInfo().getDeviceId();
		if (deviceId == null) {
			KandyLog.error(TAG, "sendAckMessages:  invalid device ID");
			if (listener != null)
				listener.onRequestFailed(501, "invalid device ID");
			return;
		}
		// Null or empty lists are rejected before any JSON is built, so a DELETE is never sent
		// with an empty array.
		if (uuids == null || uuids.size() < 1) {
			KandyLog.error(TAG, "sendAckMessages:  invalid messages ID");
			if (listener != null)
				listener.onRequestFailed(501, "invalid messages ID");
			return;
		}
		// Builds a JSON array string, e.g. two UUIDs become ["<uuid1>","<uuid2>"], which is sent
		// as the single query parameter "messages".
		JSONArray messages = new JSONArray();
		for (UUID uuid : uuids) {
			messages.put(uuid.toString());
		}
		String arrayMessages = messages.toString();
		QueryParams params = AccessTokens.buildKeyParams(accessToken);
		params.add("device_id", deviceId);
		params.add("messages", arrayMessages);
		// DELETE on the same path that fetchAllEvents reads. ResponseHandler reports only success
		// or failure to the listener.
		HttpRequestExecutor.deleteAsync(getHostUrl(), getAckUrl(), params, null, new ResponseHandler(listener));
	}

	/**
	 * Wraps one UUID in a list and reuses ackEvents, so it gets the same token, device and request
	 * handling.
	 */
	public void ackEvent(UUID uuid, KandyResponseListener listener) {
		if (uuid == null) {
			KandyLog.error(TAG, "ackEvent:  invalid event uuid");
			listener.onRequestFailed(400,
					"invalid event uuid (null)");
			return;
		}
		ArrayList<UUID> uuids = new ArrayList<UUID>(1);
		uuids.add(uuid);
		ackEvents(uuids, listener);
	}

	private String getHostUrl() {
		return KandySettings.getInstance().getKandyHostURL();
	}

    /**
     * One path serves both the fetch (GET) and the acknowledgement (DELETE).
     */
    private String getAckUrl() {
    	return KandyConfig.version + "/devices/messages";
    }
}
