package com.ixroto.kandy.api.access;

/**
 * Represent the state of Kandy connection from SDK
 */
public enum KandyConnectionState
{
    UNKNOWN, // State currently unknown
    DISCONNECTED, // client is disconnected
    CONNECTED, // client is connected
    DISCONNECTING, // client is disconnecting
    CONNECTING, // client is connecting
    /**
     * Append new states after this one so existing ordinals stay unchanged.
     */
    FAILED
}
