package com.ixroto.mobile.impl.utilities;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonParser {
	
	/**
	 * Created once when the class loads and shared by both methods and all callers.
	 */
	private static Gson gson = new GsonBuilder().create();
	
	/**
	 * Deserializes a JSON string into an object of the given type
	 * 
	 * @param <T> 
	 * @param json - this is JSON structure as a String
	 * @param classType - a type of returned object 
	 * @return  the deserialized object
	 */
    public static final <T> T getFromJSON(final String json, final Class<T> classType) {
    	return gson.fromJson(json, classType);
    }
    /**
     * Serializes an object to a JSON string
     * 
     * @param <T>
     * @param object
     * @return the JSON representation of the object
     */
    public static final <T> String toJSON(final T object){
    	return gson.toJson(object);
    }

 
}
