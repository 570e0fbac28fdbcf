/*
 * Carries a geographic point as chat content: an Android Location plus a map zoom level, with a
 * fixed MIME type and no file behind it. Outgoing items are built around a given Location;
 * incoming ones start with an empty Location that initFromJson fills from "location_latitude",
 * "location_longitude", "media_accuracy" and "media_map_zoom", the same keys toJson writes.
 */
package com.ixroto.kandy.chat.media;

import android.location.Location;

import com.ixroto.kandy.api.services.chats.IKandyLocationItem;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.registry.ServiceLocator;
import com.ixroto.kandy.util.KandyLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for location media
 */
public class LocationMediaItem extends BaseMediaItem implements IKandyLocationItem {

    private static final String TAG = LocationMediaItem.class.getSimpleName();

    private Location location;
    private int zoom;

    public LocationMediaItem(String message, Location location) {
        super(message);
        initMimeType();
        this.location = location;
        // The zoom starts at 7 and changes only when initFromJson finds a "media_map_zoom" value.
        this.zoom = 7;
    }

    public LocationMediaItem() {
        // The empty Location gives initFromJson an object to write coordinates into.
        this(null, new Location(ServiceLocator.class.getSimpleName()));
    }

    private void initMimeType() {
        // Set in the constructor after the superclass constructor has run, giving each location
        // item the same MIME type.
        mimeType = "location/utm";
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public KandyMessageMediaItemType getMediaItemType() {
        return KandyMessageMediaItemType.LOCATION;
    }

    @Override
    public boolean isFileBacked() {
        return false;
    }

    @Override
    public boolean isPreviewable() {
        return false;
    }

    @Override
    public long getMediaSize() {
        // Reports 0 because no file stands behind a location.
        return 0;
    }

    @Override
    public void initFromJson(JSONObject message) {
        super.initFromJson(message);
        try {
            // Writes into the existing Location, so location must be non-null here; a missing key
            // leaves that value unchanged.
            location.setLatitude(message.getDouble("location_latitude"));
        } catch (JSONException e) {
            KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            location.setLongitude(message.getDouble("location_longitude"));
        } catch (JSONException e) {
            KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            // Accuracy is held as a float, so the double from JSON is narrowed.
            location.setAccuracy((float) message.getDouble("media_accuracy"));
        } catch (JSONException e) {
            KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
        }

        try {
            zoom = message.getInt("media_map_zoom");
        } catch (JSONException e) {
            KandyLog.warn(TAG, "initFromJson: " + e.getLocalizedMessage());
        }
    }


    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        // Coordinates and accuracy are written only when a Location is present, while the zoom is
        // written in every case.
        if (location != null) {
            try {
                json.put("location_latitude", location.getLatitude());
            } catch (JSONException e) {
                KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }

            try {
                json.put("location_longitude", location.getLongitude());
            } catch (JSONException e) {
                KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }

            try {
                json.put("media_accuracy", location.getAccuracy());
            } catch (JSONException e) {
                KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
            }
        }

        try {
            json.put("media_map_zoom", zoom);
        } catch (JSONException e) {
            KandyLog.warn(TAG, "toJson:  " + e.getLocalizedMessage(), e);
        }

        return json;
    }

}
