package com.ixroto.kandy.api.services.mpv;

/**
 * The annotation of a conference room made by the multi-party conference service.
 */
public class KandyMultiPartyConferenceAnnotation {
}
