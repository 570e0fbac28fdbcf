package com.ixroto.kandy.api.services.calls;

/**
 * Distinguishes one-to-one contacts from group chats. KandyRecord constructors without a type use
 * CONTACT.
 */
public enum KandyRecordType {
    /** Record of type 1 to 1 communication */
    CONTACT,
    /** Record of type Group chat */
    GROUP
}
