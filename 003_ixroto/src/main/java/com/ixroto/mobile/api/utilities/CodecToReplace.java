/*
 * Checks and holds a codec replacement: a codec definition string, a payload number kept as text,
 * and a map of extra properties. The constructor is private, so instances come only from the
 * create factories, and every instance has a payload number that parses to 96–127.
 */
package com.ixroto.mobile.api.utilities;

import com.ixroto.mobile.api.utilities.exception.MobileException;

import java.util.Collections;
import java.util.Map;

/**
 * CodecToReplace defines valid payload number with custom attributes that are associated
 * with specific codec.
 *
 */
public class CodecToReplace {
    private String codecDefinition;
    private String payloadNumber;
    private Map<String, String> customProperties;

    private static final String TAG = "CodecToReplace";

    public static CodecToReplace create(String codecDefinition, String payloadNumber, Map<String, String> customProperties) throws MobileException {
        int checkPayloadNumber = 0;
        try {
            // Parsing comes before the range check, so text like "abc", " 96" or null throws
            // MobileException 4006 instead of reaching it.
            checkPayloadNumber = Integer.parseInt(payloadNumber);
        } catch (NumberFormatException nfe) {
            throw new MobileException(4006, "Payload Number is invalid: " + payloadNumber);
        }
        // The range is inclusive: "96" and "127" pass, while "95" or "128" log an error and throw
        // code 4006.
        if (checkPayloadNumber<=127 && checkPayloadNumber>=96) {
            return new CodecToReplace(codecDefinition,payloadNumber,customProperties);   // PayloadNumber between 96 and 127 are valid
        }
        else {
            LogManager.log(Constants.LogLevel.ERROR, TAG, "Payload Number is out of range (96-127): " + payloadNumber);
            throw new MobileException(4006, "Payload Number is out of range (96-127): " + payloadNumber);
        }
    }

    public static CodecToReplace create(String codecDefinition, String payloadNumber) throws MobileException {
        // Passes an immutable empty map, so getCustomProperties on such an instance returns a map
        // that rejects changes.
        return CodecToReplace.create(codecDefinition, payloadNumber, Collections.<String,String>emptyMap());
    }

    private CodecToReplace(String codecDefinition,String payloadNumber,Map<String,String> customProperties){
        this.codecDefinition = codecDefinition;
        this.payloadNumber = payloadNumber;
        this.customProperties = customProperties;
    }

    
    /**
     * Returns Codec Definition String
     */
    public String getCodecDefinition(){
        return this .codecDefinition;
    }
    
    /**
     * Returns Codec Payload Number
     */
    public String getPayloadNumber(){
        return this .payloadNumber;
    }
    
    /**
     * Returns Custom Properties Map
     */
    public Map<String,String> getCustomProperties(){
        return this .customProperties;
    }
}
