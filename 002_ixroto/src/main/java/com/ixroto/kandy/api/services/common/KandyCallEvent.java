/*
 * Abstract base for call events. It holds PSTN and video flags, the caller's record and a via
 * string. initFromJson lets BaseEvent parse the common fields, then reads "is_PSTN", "is_video",
 * "source" and "via". Each key is read in its own try block, so a missing or malformed key is
 * logged and leaves only that field unchanged (false or null on a new object) while the rest still
 * parse. The setters let a caller fill the same fields without JSON.
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.internal.model.BaseEvent;
import com.ixroto.kandy.util.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class KandyCallEvent extends BaseEvent {

	private static final String TAG = KandyCallEvent.class.getSimpleName();

	private boolean mIsPSTN;
	private boolean mIsVideo;
	private KandyRecord mSource;
	private String mVia;

	/**
	 * Is call to PSTN
	 *
	 * @return boolean
	 */
	public boolean isPSTN() {
		return mIsPSTN;
	}

	public void setIsPSTN(boolean isPSTN) {
		mIsPSTN = isPSTN;
	}

	/**
	 * Is video call
	 *
	 * @return boolean
	 */
	public boolean isVideo() {
		return mIsVideo;
	}

	public void setIsVideo(boolean isVideo) {
		mIsVideo = isVideo;
	}

	/**
	 * Get source
	 *
	 * @return custom object KandyRecord
	 */
	public KandyRecord getSource() {
		return mSource;
	}

	public void setSource(KandyRecord source) {
		mSource = source;
	}

	/**
	 * Get via
	 *
	 * @return String
	 */
	public String getVia() {
		return mVia;
	}

	public void setVia(String via) {
		mVia = via;
	}

	@Override
	public void initFromJson(JSONObject data) {
		// The base fields are parsed first, so a subclass that calls this gets both the common
		// fields and the call fields.
		super.initFromJson(data);

		try {
			mIsPSTN = data.getBoolean("is_PSTN");
		} catch (JSONException e) {
			KandyLog.error(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		}
		try {
			mIsVideo = data.getBoolean("is_video");
		} catch (JSONException e) {
			KandyLog.error(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		}
		try {
			// The raw source string is normalized before the record is built. If KandyRecord
			// rejects it, only a warning is logged and mSource keeps its previous value.
			String normalizedSourceUser = KandyRecord.normalize(data.getString("source"));
			mSource = new KandyRecord(normalizedSourceUser);
		} catch (JSONException e) {
			KandyLog.error(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		} catch (KandyIllegalArgumentException e) {
			KandyLog.warn(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		}
		try {
			mVia = data.getString("via");
		} catch (JSONException e) {
			KandyLog.error(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
		}
	}

}
