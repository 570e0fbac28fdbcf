/*
 * Mutable holder for a domain's name, access token, API key and secret, and endpoint, filled
 * through setters. Fields start null, and no setter checks its input.
 */
package com.ixroto.kandy.internal.model;

import com.ixroto.kandy.api.services.common.IKandyDomain;

/**
 * Data class to store the information about Domain. 
 */
public class DomainInfo implements IKandyDomain {

	private String token;
	private String name;
	private String apiKey;
	private String apiSecret;
	private String endpoint;

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}
	
	public String getApiSecret() {
		return apiSecret;
	}

	public void setApiSecret(String apiSecret) {
		this.apiSecret = apiSecret;
	}
	

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * @return the domain's access token, as getToken (001's name)
	 */
	public String getAccessToken() {
		// Delegates instead of reading the field, so both accessors agree, even in a subclass that
		// overrides getToken.
		return getToken();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}
}
