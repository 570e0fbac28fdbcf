/*
 * Callbacks the groups service calls when another participant changes one of the user's groups,
 * one method per kind of change, each given an event object that describes it.
 */
package com.ixroto.kandy.api.services.groups;

/**
 * Receives the changes to the groups of the user made by other participants.
 */
public interface KandyGroupServiceNotificationListener {

    void onGroupDestroyed(IKandyGroupDestroyed groupDestroyed);

    void onGroupUpdated(IKandyGroupUpdated groupUpdated);

    void onParticipantJoined(IKandyGroupParticipantJoined participantJoined);

    void onParticipantKicked(IKandyGroupParticipantKicked participantKicked);

    void onParticipantLeft(IKandyGroupParticipantLeft participantLeft);
}
