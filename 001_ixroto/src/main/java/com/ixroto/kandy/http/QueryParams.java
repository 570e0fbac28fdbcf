/*
 * Keeps an ordered list of name-value pairs, created on the first add, where a name may occur more
 * than once; lookups and removals act on the first match, and encode renders every pair as a UTF-8
 * form-encoded query string.
 */
package com.ixroto.kandy.http;

import android.text.TextUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public final class QueryParams {
    private ArrayList<NameValuePair> pairs;
    
    public final void add(String key, String value) {
        if (pairs == null) {
            pairs = new ArrayList<NameValuePair>();
        }
        
        // Duplicates are kept: adding "key" twice stores two pairs, and get returns the first.
        pairs.add(new BasicNameValuePair(key, value));
    }
    
    public final void addInt(String key, int value) {
        add(key, Integer.toString(value));
    }
    
    public final void addAll(QueryParams queryParams) {
        if (queryParams != null) {
            // Shares the other object's pair references rather than copying them; the other object
            // must already hold pairs, since its list is read without a null check.
            ArrayList<NameValuePair> anotherPairs = queryParams.pairs;
            
            if (pairs == null) {
                pairs = new ArrayList<NameValuePair>(anotherPairs.size());
            }
            
            for (NameValuePair d : anotherPairs) {
                pairs.add(d);
            }
        }
    }
    
    public final void remove(String key) {
        if(pairs != null) {
            // Removes only the first pair with that name; with no match, findPair yields null and
            // the list stays unchanged.
            pairs.remove(findPair(key));
        }
    }
    
    public final String encode() {
        return URLEncodedUtils.format(pairs, "UTF-8");
    }
    
    public final String get(String key) {
        NameValuePair pair = findPair(key);
        return pair != null ? pair.getValue() : null;
    }
    
    private final NameValuePair findPair(String key) {
        // A null or empty key never matches, so get returns null for it.
        if (pairs != null && !TextUtils.isEmpty(key)) {
            for (NameValuePair pair : pairs) {
                if (key.equals(pair.getName())) {
                    return pair;
                }
            }
        }
        
        return null;
    }
}
