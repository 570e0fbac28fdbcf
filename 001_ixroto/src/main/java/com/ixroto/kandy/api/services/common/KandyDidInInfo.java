/*
 * Parses a DID and its purpose from a JSON object; KandyMissedCallMessage passes it the didindata
 * text from a missed-call conversation and keeps only getDid().
 */
package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.internal.json.JsonConvertible;

import org.json.JSONException;
import org.json.JSONObject;

public class KandyDidInInfo implements JsonConvertible{

	private static final String TAG = KandyDidInInfo.class.getSimpleName();

	private String did;
	private String purpose;



	@Override
	public void initFromJson(JSONObject jsonObject) {
		
		// A null object returns at once and leaves both fields as they were.
		if(jsonObject == null){
			KandyLog.e(TAG, "initFromJson: jsonObject: " + jsonObject);
			return;
		}
		// Each key is read in its own try, so a missing "did" still lets "purpose" load; a missing
		// key leaves that field null on a fresh object.
		try{
			did = jsonObject.getString("did");
		}catch (JSONException e) {
			KandyLog.d(TAG, "initFromJson: " + e.getLocalizedMessage());
		}
		
		try{
			purpose = jsonObject.getString("purpose");
		}catch (JSONException e) {
			KandyLog.w(TAG, "initFromJson: " + e.getLocalizedMessage());
		}
		

	}

	@Override
	public JSONObject toJson() {
		return null;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}
}
