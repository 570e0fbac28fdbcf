package com.ixroto.kandy.api.provisioning;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.api.services.common.KandyUser;

/**
 * Listener for provisioning a user.
 */
public abstract class KandyProvsionResponseListener extends KandyBaseResponseListener {

    /**
     * Callback when the user was provisioned.
     *
     * @param user the provisioned user, the session's
     */
    public abstract void onRequestSuccess(KandyUser user);
}
