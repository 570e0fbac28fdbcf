package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.List;

/**
 * Group message that carries the participants removed from the group; the dispatcher routes it to
 * onParticipantKicked.
 */
public interface IKandyGroupParticipantKicked extends IKandyGroupMessage {

    /**
     * @return the participants removed
     */
    List<KandyRecord> getBooted();
}
