/*
 * IN_PROGRESS until the transfer ends as COMLETED, FAILED or CANCELED.
 */
package com.ixroto.kandy.api.services.chats;

/**
 * States of a media transfer.
 */
public enum KandyTransferState {
    IN_PROGRESS,
    COMLETED,
    FAILED,
    CANCELED
}
