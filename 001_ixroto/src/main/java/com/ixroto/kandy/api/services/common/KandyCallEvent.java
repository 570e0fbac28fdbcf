package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.internal.model.BaseEvent;
import com.ixroto.kandy.core.services.calls.utils.PstnHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is base class for all {@link
 * com.ixroto.kandy.core.events.BaseEvent Call Events}.
 *
 */
public abstract class KandyCallEvent extends BaseEvent {

    private static final String TAG = KandyCallEvent.class.getSimpleName();

	/**
	 * Set true by initFromJson for a PSTN source; parsing a non-PSTN source never resets it to
	 * false.
	 */
	private boolean mIsPSTN = false;
	private boolean mIsVideo = false;
	private KandyRecord mSource;
	private KandyRecord mDestination;
    private String mVia;
	private String mCallId;
	private String mSessionData;
	private ReceiveMethod mReceiveMethod = ReceiveMethod.PULL;

	/**
	 * How an event reaches the SDK: pulled from the server's events, or pushed to the device.
	 */
	public enum ReceiveMethod {
		PULL, PUSH
	}

	public ReceiveMethod getRecevieMethod() {
		return mReceiveMethod;
	}
	

	/**
	 * This method give indication if this is PSTN call 
	 * 
	 * @return true - if this call is PSTN call; false - otherwise.
	 */
	public boolean isPSTN() {
		return mIsPSTN;
	}
	
	/**
	 * Set if this is PSTN call or not 
	 * 
	 * @param isPSTN - true / false
	 */
	public void setIsPSTN(boolean isPSTN) {
		this.mIsPSTN = isPSTN;
	}

	/**
	 * This method give indication if this call contains video 
	 * 
	 * @return true - if this call is video call; false - otherwise.
	 */
	public boolean isVideo() {
		return mIsVideo;
	}
	
	/**
	 * Set if this call contains video or not  
	 * 
	 * @param isVideo - true / false
	 */
	public void setIsVideo(boolean isVideo) {
		this.mIsVideo = isVideo;
	}
	

	/**
	 * Returns the source of this call.
	 * 
	 * @return KandyRecord of the party who originated this event
	 */
	public KandyRecord getSource() {
		return mSource;
	}

	/**
	 * Set the source of the call (the person that originated it) 
	 * @param source
	 */
	public void setSource(KandyRecord source) {
		this.mSource = source;
	}

    /** Returns the "via" value of this event.
     * @return the "via" value, or null if it was not received.
     */
    public String getVia()
    {
        return mVia;
    }
    
    /**
     * Set the "via" value of this event.
     * @param via the "via" value.
     */
    public void setVia(String via) {
		this.mVia = via;
	}

	public String getSessionData()
	{
		return mSessionData;
	}

	public void setSessionData (String sessionData)
	{
		this.mSessionData = sessionData;
	}

	@Override
	public void initFromJson(JSONObject jsonObj) {
		// Base fields are read first. Each field below has its own try, so a missing or malformed
		// key leaves only that field at its prior value.
		super.initFromJson(jsonObj);
		
		String tmp = "";
		try
		{
			// jsonObj must be non-null, because only JSONException is caught here and below.
			mIsVideo = jsonObj.getBoolean("is_video");
		}
		catch(JSONException e) 
		{
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());

		}
		
		try
		{ 
			tmp = jsonObj.getString("source");
            tmp = KandyRecord.normalize(tmp);
			// A KandyIllegalArgumentException from normalizing or building the record is logged,
			// and mSource keeps its prior value.
			mSource = new KandyRecord(tmp);

			// For a PSTN URI the record is rebuilt from the bare number, so getSource() then holds
			// the number, not the URI. If the rebuild throws, mSource keeps the URI record and
			// mIsPSTN is not set.
			if (PstnHelper.isPstnUri(mSource.getUri())) {
				tmp = PstnHelper.extractNumber(mSource.getUserName());
                tmp = KandyRecord.normalize(tmp);
				mSource = new KandyRecord(tmp);
				mIsPSTN = true;
			}
		}
		catch (JSONException e)
		{
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
		}
		catch (KandyIllegalArgumentException e) {
			KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }
		
		try
		{ 
			// Stays null when the key is absent.
			mVia = jsonObj.getString("via");
		}
		catch(JSONException e) 
		{
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
		}
		
		try
		{ 
			tmp = jsonObj.getString("destination");
            tmp = KandyRecord.normalize(tmp);
			// Normalized like the source but never rewritten for PSTN, so the destination always
			// keeps its URI form.
			mDestination= new KandyRecord(tmp);
		}
		catch (JSONException e)
		{
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
		}
		catch (KandyIllegalArgumentException e) {
			KandyLog.e(TAG, "initFromJson:  " + e.getLocalizedMessage(), e);
        }

		try
		{ 
			mCallId = jsonObj.getString("call_id");
		}
		catch(JSONException e) 
		{
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
		}

		try
		{
			// Subclasses may overwrite this after this method returns (the incoming call reads a
			// nested value).
			mSessionData = jsonObj.getString("session_data");
			KandyLog.d(TAG, "initFromJson: Session data  " + mSessionData);
		}
		catch(JSONException e)
		{
			KandyLog.w(TAG, "initFromJson:  " + e.getLocalizedMessage());
		}
	}

	/**
	 * Returns the destination of this call.
	 * 
	 * @return KandyRecord of the party this event was sent to
	 */
	public KandyRecord getDestination()
	{
		return mDestination;
	}
	public void setDestination(KandyRecord destination) {
		this.mDestination = destination;
	}

	/**
	 * Return the ID of the call associated with this event.
	 * @return call ID.
	 */
	public String getCallId() {
		return mCallId;
	}

	public void setCallId(String callId) {
		this.mCallId = callId;
	}

	@Override
	public String toString() {
		return "KandyCallEvent{" +
				"mIsPSTN=" + mIsPSTN +
				", mIsVideo=" + mIsVideo +
				", mSource=" + mSource +
				", mDestination=" + mDestination +
				", mVia='" + mVia + '\'' +
				", mCallId='" + mCallId + '\'' +
				", mSessionData='" + mSessionData + '\'' +
				'}';
	}
}
