/*
 * Holds the server's call control reply so Gson can fill it from a JSON object with a
 * callControlResponse member. @Expose keeps the field when Gson is built to require that
 * annotation, and toString embeds the nested response for logging.
 */
package com.ixroto.mobile.impl.services.call.models;

import com.google.gson.annotations.Expose;

/**
 * Wrapper around response coming from server with call control declaration
 * 
 */
public class CallControlWrapper  {

	@Expose
	private CallControlResponse callControlResponse;
	

	public CallControlResponse getCallControlResponse() {
		return callControlResponse;
	}

	public void setCallControlResponse(CallControlResponse callControlResponse) {
		this.callControlResponse = callControlResponse;
	}

	@Override
	public String toString() {
		return "CallControlWrapper [callControlResponse=" + callControlResponse
				+ "]";
	}

}
