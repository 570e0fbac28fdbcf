package com.ixroto.kandy.api.services.chats;

/**
 * Decides where the media of received chat messages is stored; set through
 * KandyChatSettings.setDownloadMediaPath.
 */
public interface IKandyChatDownloadPathBuilder {
}
