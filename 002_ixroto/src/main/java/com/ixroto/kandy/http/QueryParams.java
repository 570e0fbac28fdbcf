package com.ixroto.kandy.http;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Simple class for GET request query parameters.
 *
 */
public class QueryParams {
    /**
     * Null until the first add, so an instance with no parameters still holds null here when
     * encode runs.
     */
    private ArrayList<NameValuePair> params;

    /**
     * Adds a query parameter (key-value pair).
     */
    public void add(String name, String value) {
        if (params == null) {
            params = new ArrayList<NameValuePair>();
        }
        // Repeated names are kept as separate pairs, in the order they were added.
        params.add(new BasicNameValuePair(name, value));
    }

    /**
     * Url encode the query parameters as UTF-8, returns a string like:
     * name=query&amp;foo=bar
     */
    public String encode() {
        String query = URLEncodedUtils.format(params != null ? params : new ArrayList<NameValuePair>(), "UTF-8");
        return query;
    }
}
