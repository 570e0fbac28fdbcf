package com.ixroto.kandy.api.services.chats;

/**
 * An audio file item.
 */
public interface IKandyAudioItem extends IKandyFileItem {
}
