package com.ixroto.kandy.api.services.common;

/**
 * Listener for the sending of an SMS: success or failure.
 */
public abstract class KandySMSResponseListener extends KandyResponseListener {
}
