package com.ixroto.kandy.internal.json;

import org.json.JSONObject;

/**
 * An object that reads itself from and writes itself to JSON.
 */
public interface JsonConvertible {

    /**
     * Sets this object's fields from the given JSON.
     *
     * @param json the JSON to read
     */
    void initFromJson(JSONObject json);

    /**
     * @return this object as JSON
     */
    JSONObject toJson();
}
