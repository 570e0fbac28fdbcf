/*
 * Both fields are fixed in the constructor and have no setters, and a null name or value is stored
 * as given.
 */
package com.ixroto.mobile.core.restmanager;

/**
 * One name and value pair, used for request headers and for the HTTP parameters of a GET.
 */
public class RestParameter {

	private String name;
	private String value;

	public RestParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
