package com.ixroto.kandy.api.services.chats;

import android.location.Location;

/**
 * A location item.
 */
public interface IKandyLocationItem extends IKandyMediaItem {

    /**
     * @return the location sent
     */
    Location getLocation();
}
