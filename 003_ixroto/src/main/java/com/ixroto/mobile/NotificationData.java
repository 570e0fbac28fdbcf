package com.ixroto.mobile;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NotificationManager:: NotificationData::. This class provide interface to handle notification data received from
 * Notification Server on Notification Channel(websocket or long polling) and provide interface to get notification
 * data. The data will be in JSON format and all key value paired will be abstracted by this class.
 */
public class NotificationData implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String NOTIFICATION_MAIN_KEY = "notificationMessage";
    private static final String TAG = "NotificationData";

    private HashMap<String, Object> dataMap;

    /**
     * The JSON must contain a "notificationMessage" object, or a JSONException is thrown. Only
     * that object's content is kept. For example,
     * {"notificationMessage":{"eventType":"x","a":{"b":1}}} gives eventType -> "x" and a -> {b ->
     * 1}.
     */
    public NotificationData(JSONObject json) throws JSONException {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Notification data will be creating for JSON:" + json);
        JSONObject notificationMessage = json.getJSONObject(NOTIFICATION_MAIN_KEY);
        dataMap = new HashMap<String, Object>();
        parseJSON(notificationMessage, dataMap);
    }

    /**
     * This will update json values into dataMap
     *
     * @param sourceObject JSON object received from Notification channel
     * @param targetMap    This will be used to store key value of json into it
     * @throws JSONException
     */
    private void parseJSON(JSONObject sourceObject, HashMap<String, Object> targetMap) throws JSONException {
        // Nested objects become HashMaps and arrays become lists of HashMaps. Every array element
        // must be an object, otherwise getJSONObject throws JSONException.
        Iterator<?> iterator = sourceObject.keys();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object valueObject = sourceObject.get(key);

            if (valueObject instanceof JSONObject) {
                // Sub json object with new hash map so that we will be able to find the values of key
                HashMap<String, Object> tempMap = new HashMap<String, Object>();
                parseJSON((JSONObject) valueObject, tempMap);
                targetMap.put(key, tempMap);
            } else if (valueObject instanceof JSONArray) {
                int length = ((JSONArray) valueObject).length();
                ArrayList<HashMap<String, Object>> tempArray = new ArrayList<HashMap<String, Object>>(length);
                for (int index = 0; index < length; index++) {
                    // Sub json object with new hash map so that we will be able to find the values of key
                    HashMap<String, Object> tempMap = new HashMap<String, Object>();
                    parseJSON(((JSONArray) valueObject).getJSONObject(index), tempMap);
                    tempArray.add(tempMap);
                }
                targetMap.put(key, tempArray);
            } else {
                // Leaf values keep whatever type org.json produced, so the typed getters below
                // depend on that type.
                targetMap.put(key, valueObject);
            }
        }
    }

    /**
     * Check the value of key
     *
     * @param key Key string
     * @return true if key has value otherwise false
     */
    public boolean existsData(String key) {
        // This tests only that the key is present, not what the value is.
        if (dataMap.containsKey(key)) {
            return true;
        }

        LogManager.log(Constants.LogLevel.TRACE, TAG, "existsData false for key : " + key);
        return false;
    }

    /**
     * Get value of key
     *
     * @param key Key string
     * @return Value of key
     */
    public Object getData(String key) {
        return dataMap.get(key);
    }

    /**
     * Get value of key in string
     *
     * @param key Key string
     * @return Value of key in string
     */
    public String getDataString(String key) {
        // Returns null for a missing key. A non-String value throws ClassCastException.
        return (String) getData(key);
    }

    /**
     * Get value of key in integer
     *
     * @param key Key string
     * @return Value of key in interger
     */
    public int getDataInt(String key) {
        // Accepts an Integer or a numeric string, for example "42" -> 42. A missing key throws
        // NumberFormatException.
        if (getData(key) instanceof Integer) {
            return ((Integer) getData(key)).intValue();
        }

        return Integer.parseInt((String) getData(key));
    }

    /**
     * Get value of key in float
     *
     * @param key Key string
     * @return Value of key in float
     */
    public float getDataFloat(String key) {
        // Any stored number is accepted. A missing key throws NullPointerException.
        return ((Number) getData(key)).floatValue();
    }

    /**
     * Get value of key in boolean
     *
     * @param key Key string
     * @return Value of key in boolean
     */
    public boolean getDataBool(String key) {
        // A Boolean value is returned as is. Otherwise only "true", ignoring case, gives true. A
        // missing key gives false, and any other non-String value throws ClassCastException.
        if (getData(key) instanceof Boolean) {
            return ((Boolean) getData(key)).booleanValue();
        }

        return Boolean.parseBoolean(getDataString(key));
    }

    /**
     * Use to sub data key (value of main data key)
     *
     * @param mainKey Main key
     * @param subKey  Sub key (value of main key)
     * @return true if sub key has a value otherwise false.
     */
    public boolean existsSubData(String mainKey, String subKey) {
        if (dataMap.containsKey(mainKey)) {
            // The main key's value must be a map built from a nested object. A list or a leaf
            // value throws ClassCastException.
            HashMap<?, ?> hashMap = (HashMap<?, ?>) dataMap.get(mainKey);

            if (hashMap.containsKey(subKey)) {
                return true;
            }
        }

        LogManager.log(Constants.LogLevel.TRACE, TAG, "existsSubData false for keys : {" + mainKey + "}{" + subKey + "}");
        return false;
    }

    /**
     * Use to get value of sub data key
     *
     * @param mainKey Main key
     * @param subKey  Sub key
     * @return Value of sub key
     */
    public Object getSubData(String mainKey, String subKey) {
        HashMap<?, ?> node = (HashMap<?, ?>) dataMap.get(mainKey);
        if (node != null)
            return node.get(subKey);
        return null;
    }

    /**
     * Use to get value of sub data key in string
     *
     * @param mainKey Main key
     * @param subKey  Sub key
     * @return Value of sub key in string
     */
    public String getSubDataString(String mainKey, String subKey) {
        return (String) getSubData(mainKey, subKey);
    }

    /**
     * Use to get value of sub data key in integer
     *
     * @param mainKey Main key
     * @param subKey  Sub key
     * @return Value of sub key in integer
     */
    public int getSubDataInt(String mainKey, String subKey) {
        // A missing main key or sub key throws NullPointerException on unboxing.
        Integer value = (Integer) getSubData(mainKey, subKey);
        return value.intValue();
    }

    /**
     * Use to get value of sub data key in boolean
     *
     * @param mainKey Main key
     * @param subKey  Sub key
     * @return Value of sub key in boolean
     */
    public boolean getSubDataBool(String mainKey, String subKey) {
        if (getSubData(mainKey, subKey) instanceof Boolean) {
            return ((Boolean) getSubData(mainKey, subKey)).booleanValue();
        }

        return Boolean.parseBoolean(getSubDataString(mainKey, subKey));
    }

    /**
     * Two notification data objects are equal when their data maps are equal
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof NotificationData) {
            // Equality compares only the parsed content of "notificationMessage".
            return dataMap.equals(((NotificationData) object).dataMap);
        }

        return false;
    }
}
