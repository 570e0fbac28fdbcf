/*
 * Copies one WebRTC StatsReport into a plain object. The id, type and timestamp are kept as given,
 * and the report's name/value pairs go into a HashMap.
 */
package com.ixroto.mobile.impl.services.call;

import org.webrtc.StatsReport;

import java.util.HashMap;
import java.util.Map;

/**
 * One RTP statistics report of a call, as the media engine gave it: its id, type, time and named
 * values.
 */
public class CallStatistic {

    private String id;
    private String type;
    private double timestamp;
    private Map<String, String> values = new HashMap<>();

    public CallStatistic(String id, String type, double timestamp, StatsReport.Value[] values) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        // If a name appears twice in the array, the last value wins because put replaces. A null
        // array throws NullPointerException.
        for (StatsReport.Value value : values) {
            this.values.put(value.name, value.value);
        }
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * @return the time of the report, in milliseconds
     */
    public double getTimestamp() {
        return timestamp;
    }

    /**
     * @return the report's values by name, such as "bytesSent"
     */
    public Map<String, String> getValues() {
        // Returns the internal map itself, so changes made by a caller change this statistic.
        return values;
    }
}
