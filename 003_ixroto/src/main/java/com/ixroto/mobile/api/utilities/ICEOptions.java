/*
 * Two plain constants, with no data or behaviour, that select how local candidates are signalled.
 */
package com.ixroto.mobile.api.utilities;

/**
 * How ICE candidates reach the other party: all in the SDP once gathering ends (vanilla), or
 * sent one by one as they are found (trickle).
 */
public enum ICEOptions {
    ICE_VANILLA, ICE_TRICKLE
}
