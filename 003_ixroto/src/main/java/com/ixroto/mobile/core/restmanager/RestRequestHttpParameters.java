/*
 * Parameters are kept in an ArrayList, duplicates included, and getParams hands out that same
 * list, so any change made through it shows in the request.
 */
package com.ixroto.mobile.core.restmanager;

import java.util.ArrayList;
import java.util.List;

/**
 * The HTTP parameters of a GET request, in the order they are added. RestUtils appends them to the
 * request URL as its query.
 */
public class RestRequestHttpParameters {

	private List<RestParameter> params = new ArrayList<RestParameter>();

	public void addHttpParameter(String name, String value) {
		params.add(new RestParameter(name, value));
	}

	public List<RestParameter> getParams() {
		return params;
	}
}
