/*
 * The categories that tag each SdkEvent, printed by its toString.
 */
package com.ixroto.kandy.internal.model;

/**
 * The part of the SDK an internal event comes from.
 */
public enum EventCategory {
    REGISTRATION,
    CALL,
    PUSH
}
