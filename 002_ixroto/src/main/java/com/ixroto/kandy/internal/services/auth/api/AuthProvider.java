/*
 * Contract for the provisioning steps, each reporting its outcome through the listener passed in.
 * A code asked for with sendSignupRequest is later checked by validateSignupCode, which returns
 * the credentials through KandyValidationResponseListener.
 */
package com.ixroto.kandy.internal.services.auth.api;

import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.internal.services.provisioning.callbacks.CustomerTokenListener;
import com.ixroto.kandy.internal.services.provisioning.model.ValidationMethod;

/**
 * Provisioning: the domain (customer) access token, activation codes, validation of a code and
 * deactivation of this device.
 */
public interface AuthProvider {

    /**
     * The key and secret obtain a domain-level token, which the listener receives.
     */
    void requestCustomerLevelAccessToken(String key, String secret, CustomerTokenListener listener);

    /**
     * The ValidationMethod chooses how the code is sent to the user.
     */
    void sendSignupRequest(ValidationMethod method, String userId, String twoLetterISOCountryCode,
                           KandyResponseListener listener);

    void validateSignupCode(String phoneNumber, String validationCode, String twoLetterISOCountryCode,
                            KandyValidationResponseListener listener);

    /**
     * Takes no user or device argument, so the implementation must already know which device to
     * deactivate.
     */
    void sendSignoffRequest(KandyResponseListener listener);
}
