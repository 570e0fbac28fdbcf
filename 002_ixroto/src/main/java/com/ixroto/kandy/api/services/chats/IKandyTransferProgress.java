package com.ixroto.kandy.api.services.chats;

/**
 * Progress of a media transfer.
 */
public interface IKandyTransferProgress {

    /**
     * @return the transferred part in percent
     */
    int getProgress();

    /**
     * @return the state of the transfer
     */
    KandyTransferState getState();
}
