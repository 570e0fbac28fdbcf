/*
 * Drives phone-number signup. requestCode checks the session's API key and secret plus its own
 * arguments, obtains a customer-level token from the provisioning provider, and only then asks the
 * provider to send an SMS validation code. validate and deactivate forward straight to the
 * provider with no local checks. Each local rejection in requestCode uses code 511 and returns
 * before any provider call, while failures from the token step are passed on with a "Signup
 * failed: " prefix. The class is a lazily created singleton.
 */
package com.ixroto.kandy.provisioning;

import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.provisioning.IKandyProvisioning;
import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.internal.services.provisioning.callbacks.CustomerTokenListener;
import com.ixroto.kandy.internal.services.provisioning.model.SignupInfo;
import com.ixroto.kandy.internal.services.provisioning.model.ValidationMethod;
import com.ixroto.kandy.util.KandyLog;

/**
 * {@inheritDoc}
 */
public class ProvisioningService implements IKandyProvisioning {

    /**
     * Local instance of provisioning service;
     */
    private static ProvisioningService instance = null;
    /** Debug Tag for current class. */
    private static final String TAG = ProvisioningService.class.getSimpleName();


    /**
     * Default constructor.
     */
    private ProvisioningService() {
        KandyLog.debug(TAG, "initialize " + TAG);
    }

    /**
     * Method which provides an instance of the Provisioning service
     * @return {@link ProvisioningService}
     */
    public synchronized static ProvisioningService getInstance() {
        // Synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new ProvisioningService();
        }

        return instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void requestCode(final String phoneNumber,
                            final String twoLetterISOCountryCode,
                            final KandyResponseListener listener) {

        // Only the phone number and country code are logged; the key and secret are not.
        KandyLog.debug(TAG, "signup: phoneNumber: " + phoneNumber + " twoLetterISOCountryCode: "+ twoLetterISOCountryCode);

        // The key and secret are read from the current session's domain on every request, not
        // cached.
        String apiKey = Kandy.getSession().getKandyDomain().getApiKey();
        // Checks run in order (key, secret, phone, country) and only the first failure is
        // reported; for example, a missing key yields "invalid apiKey: null" and the secret is
        // never read.
        if (apiKey == null || TextUtils.isEmpty(apiKey)) {
            // handle err
            if (listener != null) {
                listener.onRequestFailed(511, "invalid apiKey: "+apiKey);
            }
            // With no listener a failure is silent: the method just returns, here and in the
            // checks below.
            return;
        }

        String apiSecret = Kandy.getSession().getKandyDomain().getApiSecret();
        if (apiSecret == null || TextUtils.isEmpty(apiSecret)) {
            // handle err
            if (listener != null) {
                listener.onRequestFailed(511, "invalid apiSecret: "+apiSecret);
            }
            return;
        }

        // The phone number and country code are only checked for null or empty; their format is
        // not validated here.
        if (phoneNumber == null || TextUtils.isEmpty(phoneNumber)) {
            // handle err
            if (listener != null) {
                listener.onRequestFailed(511, "invalid phone number: "+phoneNumber);
            }
            return;
        }

        if (twoLetterISOCountryCode == null || TextUtils.isEmpty(twoLetterISOCountryCode)) {
            // handle err
            if (listener != null) {
                listener.onRequestFailed(511, "invalid two letter ISO country code: "
                        +twoLetterISOCountryCode);
            }
            return;
        }

        // Obtain a customer token first, then request the SMS validation code
        KandyManager.getInstance().getProviders().getProvisioningProvider().requestCustomerLevelAccessToken(apiKey, apiSecret,
                new CustomerTokenListener() {
                    @Override
                    public void onRequestFailed(int responseCode, String err) {
                        // A token failure keeps the provider's response code and prefixes its
                        // message, so an error "x" arrives as "Signup failed: x".
                        if (listener != null) {
                            listener.onRequestFailed(responseCode, "Signup failed: "+err);
                        }
                    }

                    @Override
                    public void onRequestSucceeded(SignupInfo signupInfo) {
                        // signupInfo is not read here. A successful token step only triggers the
                        // SMS signup request, which reports to the caller's listener directly.
                        KandyManager.getInstance().getProviders().getProvisioningProvider().sendSignupRequest(ValidationMethod.SMS, phoneNumber,
                                twoLetterISOCountryCode, listener);
                    }
                });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate(final String phoneNumber,
                         final String validationCode,
                         final String twoLetterISOCountryCode,
                         final KandyValidationResponseListener listener) {

        KandyLog.debug(TAG, "validation: phoneNumber: " + phoneNumber
                +" twoLetterISOCountryCode: "+ twoLetterISOCountryCode);

        // No local checks: all arguments and the listener go straight to validateSignupCode.
        KandyManager.getInstance().getProviders().getProvisioningProvider().validateSignupCode(phoneNumber, validationCode, twoLetterISOCountryCode,
                listener);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void deactivate(KandyResponseListener listener) {
        // deactivate maps to the provider's sendSignoffRequest.
        KandyManager.getInstance().getProviders().getProvisioningProvider().sendSignoffRequest(listener);
    }
}
