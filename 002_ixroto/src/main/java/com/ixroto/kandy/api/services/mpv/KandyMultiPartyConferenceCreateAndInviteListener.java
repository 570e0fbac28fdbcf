package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener for creating a conference room and inviting to it.
 */
public abstract class KandyMultiPartyConferenceCreateAndInviteListener extends KandyBaseResponseListener {
}
