package com.ixroto.kandy.api.services.chats;

/**
 * Kandy Message item type.
 */
public enum KandyMessageMediaItemType {
    /**
     * Declaration order fixes ordinal() and values(). Appending new types at the end keeps
     * existing ordinals.
     */
    UNKNOWN,
    TEXT,
    IMAGE,
    VIDEO,
    AUDIO,
    LOCATION,
    FILE,
    CONTACT,
}
