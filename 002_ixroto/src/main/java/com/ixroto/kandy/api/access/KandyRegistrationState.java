/*
 * Holds one of three values, with UNKNOWN for when neither registered nor unregistered is known.
 */
package com.ixroto.kandy.api.access;

/**
 * Represent the state of the registration to the communication server
 */
public enum KandyRegistrationState
{
    UNKNOWN, // State currently unknown
    REGISTERED, // client is registered
    UNREGISTERED // client is not registered
}
