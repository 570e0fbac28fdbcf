/*
 * A Gson-filled model. Only the @Expose fields take part when exposure filtering is on, and fields
 * missing from the JSON stay 0 and null.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.google.gson.annotations.Expose;

/**
 * The "callControlResponse" member of a call control REST response: the server's status code and
 * the session it names.
 */
public class CallControlResponse {

	@Expose
	private int statusCode;

	@Expose
	private String sessionData;

	public int getStatusCode() {
		return statusCode;
	}

	public String getSessionData() {
		return sessionData;
	}

	@Override
	public String toString() {
		return "CallControlResponse [statusCode=" + statusCode + ", sessionData=" + sessionData + "]";
	}
}
