package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.List;

/**
 * Group message that carries the participants added to the group; the dispatcher routes it to
 * onParticipantJoined.
 */
public interface IKandyGroupParticipantJoined extends IKandyGroupMessage {

    /**
     * @return the participants added
     */
    List<KandyRecord> getInvitees();
}
