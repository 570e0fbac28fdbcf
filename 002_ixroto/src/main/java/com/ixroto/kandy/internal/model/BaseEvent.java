package com.ixroto.kandy.internal.model;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.util.UuidUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * abstract class represents an event.
 * 
 * @see IKandyEvent
 * 
 *
 */
@SuppressWarnings("deprecation")
public abstract class BaseEvent implements IKandyEvent {
	private static final String TAG = BaseEvent.class.getSimpleName();

	protected UUID uuid;
	protected long timestamp;
	/** When the event was made on this device, on the device's clock. */
	protected long localTimestamp = System.currentTimeMillis();

	/**
	 * Gets a new random UUID; timestamp stays 0 until it is set.
	 */
	public BaseEvent() {
		super();
		init();
		uuid = UuidUtils.randomUuid();
	}

	public BaseEvent(UUID uuid) throws KandyIllegalArgumentException {
		super();

		// Rejects null so that an event built this way always has a UUID.
		if(uuid == null){
			throw new KandyIllegalArgumentException("The uri must be in form of user@domain");
		}

		init();

		this.uuid = uuid;
	}

	private void init() {
		KandyLog.debug(TAG, "init: ");
	}

	@Override
	public UUID getUUID() {
		return uuid;
	}

	/**
	 * setUUID
	 * 
	 * @param uuid
	 */
	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}

	/**
	 * The event's UUID, as text.
	 */
	@Override
	public String getSessionId() {
		return uuid == null ? null : uuid.toString();
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @return when the event was made on this device, in milliseconds
	 */
	public long getLocalTimestamp() {
		return localTimestamp;
	}

	/**
	 * @return the event's timestamp on the device's clock
	 */
	public long getUTCCorrectionTimestemp() {
		return timestamp + Kandy.getSession().getUTCTimestampCorrection();
	}

	/**
	 * Set Timestamp
	 * 
	 * @param timestamp
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public void markAsReceived(final KandyResponseListener listener) {
		// Acknowledges this event by its UUID through the events provider; a null listener is passed
		// on as it is.
		KandyManager.getInstance().getProviders().getEventsProvider().ackEvent(this.uuid, listener);
	}

	@Override
	public void initFromJson(JSONObject json) {
		// Missing keys leave the current values as they are, and a malformed value is logged and
		// skipped, so a partial JSON gives a partly set event.
		if (json != null) {

			if (json.has("UUID")) {
				try {
					uuid = UuidUtils.parseUuid(json.getString("UUID"));
				} catch (JSONException e) {
					KandyLog.warn(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
				}
			}

			if (json.has("timestamp")) {
				try {
					timestamp = json.getLong("timestamp");
				} catch (JSONException e) {
					KandyLog.warn(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
				}
			}

		}
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		if (uuid != null) {
			try {
				json.put("UUID", uuid);
			} catch (JSONException e) {
				KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
			}
		}

		// A timestamp of 0 is left out. Reading the JSON back also gives 0, so the round trip
		// still holds.
		if (timestamp != 0) {
			try {
				json.put("timestamp", timestamp);
			} catch (JSONException e) {
				KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
			}
		}

		return json;
	}
}
