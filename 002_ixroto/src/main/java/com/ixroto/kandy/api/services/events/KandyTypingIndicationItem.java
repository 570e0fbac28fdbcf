/*
 * A typing indication carries STARTED, then STOPPED when the user stops typing.
 */
package com.ixroto.kandy.api.services.events;

/**
 * A typing indication sent to another user: typing started or stopped.
 */
public enum KandyTypingIndicationItem {
    STARTED,
    STOPPED
}
