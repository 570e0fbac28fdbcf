package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener for inviting to a conference room.
 */
public abstract class KandyMultiPartyConferenceInviteListener extends KandyBaseResponseListener {
}
