/*
 * Three start modes; START_CALL_WITHOUT_VIDEO differs from AUDIO_ONLY_CALL in that video can be
 * added later.
 */
package com.ixroto.kandy.api.services.calls;

/**
 * How an outgoing call starts: sending video, without video but able to add it, or audio only.
 */
public enum KandyOutgingVoipCallOptions {
    START_CALL_WITH_VIDEO, START_CALL_WITHOUT_VIDEO, AUDIO_ONLY_CALL
}
