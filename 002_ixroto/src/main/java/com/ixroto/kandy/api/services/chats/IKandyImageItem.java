package com.ixroto.kandy.api.services.chats;

/**
 * An image file item.
 */
public interface IKandyImageItem extends IKandyFileItem {
}
