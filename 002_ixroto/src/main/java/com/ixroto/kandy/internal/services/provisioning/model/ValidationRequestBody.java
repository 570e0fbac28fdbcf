/*
 * Holds the activation code together with this device's and user's data, and turns them into the
 * JSON object of the registration request. The values are fixed at construction. toJson builds a
 * new object with snake_case keys on every call.
 */
package com.ixroto.kandy.internal.services.provisioning.model;

import com.ixroto.kandy.util.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the registration request that validates an activation code and registers this device.
 */
public class ValidationRequestBody {

    private static final String TAG = ValidationRequestBody.class.getSimpleName();

    private final String validationCode;
    private final String deviceId;
    private final String osName;
    private final String osVersion;
    /**
     * Sent as a JSON number, unlike the other fields, which go as strings.
     */
    private final int deviceClass;
    private final String appVersion;
    private final String countryCode;
    private final String phoneNumber;

    public ValidationRequestBody(String validationCode, String deviceId, String osName, String osVersion,
                                 int deviceClass, String appVersion, String countryCode, String phoneNumber) {
        this.validationCode = validationCode;
        this.deviceId = deviceId;
        this.osName = osName;
        this.osVersion = osVersion;
        this.deviceClass = deviceClass;
        this.appVersion = appVersion;
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
    }

    /**
     * With Android's org.json, put with a null value removes the key, so a null field is left out
     * of the JSON rather than sent as null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("validation_code", validationCode);
            json.put("device_native_id", deviceId);
            json.put("device_os", osName);
            json.put("device_os_version", osVersion);
            json.put("device_class", deviceClass);
            json.put("application_version", appVersion);
            json.put("user_country_code", countryCode);
            json.put("user_phone_number", phoneNumber);
        } catch (JSONException e) {
            KandyLog.error(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }
        return json;
    }
}
