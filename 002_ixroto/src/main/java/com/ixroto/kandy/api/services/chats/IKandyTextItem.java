package com.ixroto.kandy.api.services.chats;

/**
 * A text message item; its text is {@link #getMessage()}.
 */
public interface IKandyTextItem extends IKandyMediaItem {
}
