package com.ixroto.kandy.internal.services.push;

/**
 * Base of the push services the providers hand out.
 */
public abstract class AbstractPushService {
}
