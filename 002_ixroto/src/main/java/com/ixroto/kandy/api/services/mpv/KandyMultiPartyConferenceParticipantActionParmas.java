package com.ixroto.kandy.api.services.mpv;

/**
 * An action on a participant of a conference room.
 */
public class KandyMultiPartyConferenceParticipantActionParmas {
}
