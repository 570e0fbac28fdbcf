package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener for actions on the participants of a conference room.
 */
public abstract class KandyMultiPartyConferenceUpdateParticipantActionsListener extends KandyBaseResponseListener {
}
