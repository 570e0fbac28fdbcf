package com.ixroto.kandy.api.services.groups;

/**
 * Group message telling that the group was destroyed; the dispatcher routes it to onGroupDestroyed.
 */
public interface IKandyGroupDestroyed extends IKandyGroupMessage {
}
