package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.List;

/**
 * Listener for the list of the user's groups.
 */
public abstract class KandyGroupsResponseListener extends KandyBaseResponseListener {

    /**
     * Callback when the request succeeded.
     *
     * @param groups the groups the user is a participant of
     */
    public abstract void onRequestSucceded(List<KandyGroup> groups);
}
