package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyEvent;

/**
 * An event about a change to a group.
 */
public interface IKandyGroupMessage extends IKandyEvent {

    /**
     * @return the group that changed
     */
    KandyRecord getGroupId();
}
