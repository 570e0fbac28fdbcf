package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener for a group request whose answer is the group.
 */
public abstract class KandyGroupResponseListener extends KandyBaseResponseListener {

    /**
     * Callback when the request succeeded.
     *
     * @param group the group as the server holds it after the request
     */
    public abstract void onRequestSucceded(KandyGroup group);
}
