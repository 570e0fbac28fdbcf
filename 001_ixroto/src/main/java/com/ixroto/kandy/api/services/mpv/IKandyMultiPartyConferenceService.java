/*
 * Declares the multi-party conference operations: creating a room (optionally inviting and joining
 * at once), inviting into a room, joining, leaving, destroying, querying details, and changing
 * participant names or actions. Every method returns void and reports its outcome through the
 * listener passed in, so callers get results only through those callbacks. Calls that follow
 * creation identify the room by a conferenceId string.
 */
package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.common.KandyResponseListener;

import java.util.List;

public interface IKandyMultiPartyConferenceService {

    /**
     * Does createRoom and invite in one call, taking the same join flag, annotation and
     * orientation plus the invitees.
     */
    void createRoomAndInvite(Boolean join, KandyMultiPartyConferenceAnnotation annotation,
                             KandyMultiPartyConferenceInvitees invitees,
                             KandyMultiPartyConferenceOrientation orientation,
                             KandyMultiPartyConferenceCreateAndInviteListener listener);

    void invite(String conferenceId, KandyMultiPartyConferenceInvitees invitees,
                KandyMultiPartyConferenceInviteListener listener);

    void createRoom(Boolean join, KandyMultiPartyConferenceAnnotation annotation,
                    KandyMultiPartyConferenceOrientation orientation,
                    KandyMultiPartyConferenceCreateListener listener);

    void destroyRoom(String conferenceId, KandyResponseListener listener);

    void join(String conferenceId, String portName, KandyResponseListener listener);

    void leave(String conferenceId, KandyResponseListener listener);

    void getRoomDetails(String conferenceId, KandyMultiPartyConferenceRoomDetailsListener listener);

    void updateParticipantName(String conferenceId, String accessToken, String newParticipantName,
                               KandyResponseListener listener);

    void updateParticipantActions(String conferenceId,
                                  List<KandyMultiPartyConferenceParticipantActionParmas> actions,
                                  KandyMultiPartyConferenceUpdateParticipantActionsListener listener);

    /**
     * Pass the same listener instance to unregisterNotificationListener that was registered here.
     */
    void registerNotificationListener(
            IKandyMultiPartyConferenceNotificationListener iKandyMultiPartyConferenceNotificationListener);

    void unregisterNotificationListener(
            IKandyMultiPartyConferenceNotificationListener iKandyMultiPartyConferenceNotificationListener);
}
