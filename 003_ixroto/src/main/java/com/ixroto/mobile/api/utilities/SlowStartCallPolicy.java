package com.ixroto.mobile.api.utilities;

/**
 * Determines the type of calls to be sent during slow start.
 */
public enum SlowStartCallPolicy {
    /**
     * Set through Configuration, which stores the chosen value without checks.
     */
    AUDIO_ONLY, AUDIO_VIDEO
}
