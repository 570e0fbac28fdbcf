package com.ixroto.kandy.api.services.chats;

/**
 * A contact card (vCard) file item.
 */
public interface IKandyContactItem extends IKandyFileItem {
}
