package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener for the details of a conference room.
 */
public abstract class KandyMultiPartyConferenceRoomDetailsListener extends KandyBaseResponseListener {
}
