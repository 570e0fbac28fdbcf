/*
 * Picks one of three channels: an SMS text, an email or a voice call.
 */
package com.ixroto.kandy.api.provisioning;

/**
 * How the validation code reaches the user.
 */
public enum KandyValidationMethoud {
    SMS,
    EMAIL,
    VOICE
}
