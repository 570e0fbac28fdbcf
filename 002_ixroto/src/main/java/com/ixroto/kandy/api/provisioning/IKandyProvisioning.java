package com.ixroto.kandy.api.provisioning;

import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 * Provisioning flow. requestCode asks for an activation code for dialCode plus phoneNumber,
 * validate checks credentials, and deactivate deprovisions this client.
 */
public interface IKandyProvisioning {

    /**
     * Request for activation code.
     */
    void requestCode(String dialCode, String phoneNumber,
                     KandyResponseListener responseHandler);

    /**
     * Validate is used to validate access credentials.
     */
    void validate(String username, String password, String deviceToken,
                  KandyValidationResponseListener responseHandler);

    /**
     * To be invoked to deprovision client
     */
    void deactivate(KandyResponseListener responseHandler);
}
