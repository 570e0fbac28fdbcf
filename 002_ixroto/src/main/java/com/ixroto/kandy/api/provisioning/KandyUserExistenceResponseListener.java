/*
 * Adds a success callback carrying a UserExistenceResult to the base failure callback, so a
 * subclass implements both outcomes.
 */
package com.ixroto.kandy.api.provisioning;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.core.services.provisioning.results.UserExistenceResult;

/**
 * Listener for the check whether a user exists.
 */
public abstract class KandyUserExistenceResponseListener extends KandyBaseResponseListener {

    public abstract void onRequestSuccess(UserExistenceResult result);
}
