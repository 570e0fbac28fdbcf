package com.ixroto.kandy.api.services.presence;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.ArrayList;

/**
 * Listener for the presence of users.
 */
public abstract class KandyPresenceResponseListener extends KandyBaseResponseListener {

    /**
     * Callback when the presence was retrieved.
     *
     * @param presences one presence per user asked for
     */
    public abstract void onRequestSucceded(ArrayList<IKandyPresence> presences);
}
