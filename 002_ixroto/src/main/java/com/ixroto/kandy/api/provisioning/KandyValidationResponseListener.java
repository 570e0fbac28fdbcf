package com.ixroto.kandy.api.provisioning;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener for the validation of an activation code.
 */
public abstract class KandyValidationResponseListener extends KandyBaseResponseListener {

    /**
     * Callback when the code was accepted and the user provisioned.
     *
     * @param response the provisioned user's credentials
     */
    public abstract void onRequestSuccess(IKandyValidationResponse response);
}
