/*
 * Looks up last-seen presence for a list of user records. fetchPresence turns the records' URIs
 * into a JSON array string, adds the user token and a client timestamp, and sends a GET to the
 * last_seen path. PresenceResponseHandler parses the reply and reports it to the caller's
 * listener.
 */
package com.ixroto.kandy.services.impl;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.presence.KandyPresenceResponseListener;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.http.HttpRequestExecutor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.services.access.AccessTokens;
import com.ixroto.kandy.internal.services.presence.AbstractPresenceService;
import com.ixroto.kandy.internal.services.presence.response.PresenceResponseHandler;
import com.ixroto.kandy.internal.settings.KandySettings;
import com.ixroto.kandy.util.KandyLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PresenceService extends AbstractPresenceService {

	private static final String TAG = PresenceService.class.getSimpleName();

    private static PresenceService instance;

    /**
     * Created lazily on the first call.
     */
    public static PresenceService getInstance() {
    	if (instance == null) {
    		instance = new PresenceService();
    	}
        return instance;
    }

	public void fetchPresence(ArrayList<KandyRecord> userRecArray, KandyPresenceResponseListener presenceResponseListener) {
		// A null list fails with 50000 and sends nothing. An empty list is not rejected and sends
		// "users" as "[]".
		if(userRecArray == null) {
			if(presenceResponseListener != null)
				presenceResponseListener.onRequestFailed(50000, "Parameter - records is null");
		} else{
			String accessToken = AccessTokens.getAccessToken(AccessTokens.TokenType.USER);
			if (accessToken == null) {
				KandyLog.error(TAG, "retrievePresence:  invalid accessToken");
				if(presenceResponseListener != null)
					presenceResponseListener.onRequestFailed(510, "Invalid access token");
				return;
			}
			QueryParams params = AccessTokens.buildKeyParams(accessToken);
			params.add("client_timestamp", Long.toString(System.currentTimeMillis()));
			JSONArray array = new JSONArray();
			// Records are sent by URI, e.g. two records with URIs a and b give users=["a","b"].
			for (int i = 0; i < userRecArray.size(); i++) {
				array.put(userRecArray.get(i).getUri());
			}
			params.add("users", array.toString());
			sendRequest(getHostUrl(), getLastSeenUrl(), params, null, presenceResponseListener);
		}
	}

	/**
	 * fetchPresence passes a null JSON object, so the GET carries only query parameters.
	 */
	private void sendRequest(String url, String lastSeenUrl, QueryParams params,
			JSONObject object, KandyPresenceResponseListener presenceResponseListener) {
		HttpRequestExecutor.getAsync(url, lastSeenUrl, params, object, new PresenceResponseHandler(presenceResponseListener));
	}

	public String getHostUrl() {
		return KandySettings.getInstance().getKandyHostURL();
	}

	public String getLastSeenUrl() {
		return KandyConfig.version+ "/users/presence/last_seen";
	}

}
