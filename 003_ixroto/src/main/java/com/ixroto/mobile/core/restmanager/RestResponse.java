/*
 * A mutable holder filled through its setters one field at a time; a field that is never set reads
 * as 0 or null.
 */
package com.ixroto.mobile.core.restmanager;

/**
 * What RestConnection read back for one request: the HTTP status code and reason phrase, the
 * headers and the body text.
 */
public class RestResponse {

	/**
	 * Stays 0 until setResponseCode runs, so a 0 means no status was stored.
	 */
	private int responseCode;
	private String reasonPhrase;
	private String responseBody;
	private RestHeader responseHeader;

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getReasonPhrase() {
		return reasonPhrase;
	}

	public void setReasonPhrase(String reasonPhrase) {
		this.reasonPhrase = reasonPhrase;
	}

	public String getResponseBody() {
		return responseBody;
	}

	public void setResponseBody(String responseBody) {
		this.responseBody = responseBody;
	}

	public void setResponseHeader(RestHeader responseHeader) {
		this.responseHeader = responseHeader;
	}
}
