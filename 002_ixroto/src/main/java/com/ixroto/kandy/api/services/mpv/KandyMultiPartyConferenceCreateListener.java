package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener for creating a conference room.
 */
public abstract class KandyMultiPartyConferenceCreateListener extends KandyBaseResponseListener {
}
