/*
 * An SMS message sent to a phone destination with a sender title. It reuses ChatMessage's text
 * handling and JSON, then reshapes the JSON so that the title becomes "source" and the destination
 * is added. The text comes back through the media item.
 */
package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.chat.media.ChatMessage;
import com.ixroto.kandy.chat.media.TextItem;
import com.ixroto.kandy.util.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message item of type SMS.
 */
public class KandySMSMessage extends ChatMessage {

	private static final String TAG = KandySMSMessage.class.getSimpleName();

	/**
	 * Sender's title
	 */
	private String mTitle;
	private String mDestination;

	public KandySMSMessage(String destination, String title, String text) throws KandyIllegalArgumentException {
		// The base class needs a recipient record, so one is built from the destination; the
		// KandyIllegalArgumentException this constructor declares reaches the caller.
		super(new KandyRecord(destination, " "), text);
		mTitle = title;
		mDestination = destination;
	}

	public String getDestination() {
		return mDestination;
	}

	/**
	 * Get KandyMessageType type.
	 *
	 * @return KandyMessageType
	 */
	@Override
	public KandyMessageType getMessageType() {
		return KandyMessageType.SMS;
	}

	/**
     * Get message text.
     *
     * @return message text.
     */
    public String getMessage() {
		// Relies on the media item being a TextItem; any other item type would throw
		// ClassCastException here.
		return ((TextItem)getMediaItem()).getMessage();
	}

	/**
	 * Get Sender's title
	 *
	 * @return title
	 */
	public String getTitle() {
		return mTitle;
	}

	@Override
	public JSONObject toJson() {
		// Takes the inner "message" object of the base JSON, adds "source" and "destination", and
		// sets its own "message" key to the media item's JSON. The result is {"message": {...,
		// "source": title, "destination": destination, "message": content}}.
		JSONObject root = super.toJson().optJSONObject("message");

		if(null != mTitle) {
			try {
				root.put("source", mTitle);
			} catch (JSONException e) {
				KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
			}
		}

		if(null != mDestination) {
			try {
				root.put("destination", mDestination);
			} catch (JSONException e) {
				KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
			}
		}

		JSONObject content = null;
		if(null != mediaItem) {
			content = mediaItem.toJson();
		}

		JSONObject json = new JSONObject();

		try {
			// When there is no media item, content is null, and org.json removes the key instead
			// of storing a null.
			root.put("message", content);
		} catch (JSONException e) {
			KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
		}

		try {
			json.put("message", root);
		} catch (JSONException e) {
			KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
		}

		return json;
	}

}
