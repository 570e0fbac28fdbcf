package com.ixroto.kandy.internal.services.chats;

/**
 * Base of the chat services the providers hand out.
 */
public abstract class AbstractChatService {
}
