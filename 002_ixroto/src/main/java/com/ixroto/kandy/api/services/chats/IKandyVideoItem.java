package com.ixroto.kandy.api.services.chats;

/**
 * A video file item.
 */
public interface IKandyVideoItem extends IKandyFileItem {
}
