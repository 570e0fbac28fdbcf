package com.ixroto.kandy.api.services.mpv;

/**
 * Receives the notifications of the multi-party conference service.
 */
public interface IKandyMultiPartyConferenceNotificationListener {
}
