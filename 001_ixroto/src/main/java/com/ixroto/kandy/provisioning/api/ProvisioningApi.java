/*
 * Declares the provisioning operations: validating a user, refreshing the session, checking
 * whether a user exists, fetching and submitting provision data, provisioning a user, requesting a
 * one-time validation code and fetching header enhancement info. Every method returns void and
 * takes a listener or callback, so results and errors come back through that object rather than as
 * return values. The listener types match the handlers: checkUserExists takes the listener that
 * UserExistenceResponseHandler notifies, and provisionUser takes the one that
 * ProvisionResponseHandler notifies.
 */
package com.ixroto.kandy.provisioning.api;

import com.ixroto.kandy.api.provisioning.KandyHeaderEnhancementProvisionInfoResponceListener;
import com.ixroto.kandy.api.provisioning.KandyProvsionResponseListener;
import com.ixroto.kandy.api.provisioning.KandyUserExistenceResponseListener;
import com.ixroto.kandy.api.provisioning.KandyValidationMethoud;
import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyOTPRequestResponseListener;
import com.ixroto.kandy.api.services.common.KandyProvisionDataResponseListener;
import com.ixroto.kandy.api.services.common.KandyProvisionInfoResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.core.services.provisioning.handlers.ProvisionCallback;

/**
 * Specification of Provisioning interface which must be used for all the Provisioning requests
 * 
 */
public interface ProvisioningApi {

	public void validateUser(String user, String password, String sessionId,
			final KandyValidationResponseListener provisioningServicesListener);

	public void refreshSession(final KandyResponseListener provisioningServicesListener);

	public void checkUserExists(String user, String sessionId,
			final KandyUserExistenceResponseListener kandyProvisionDataResponseListener);

	public void fetchProvisionInfo(String requestType, String deviceType, final KandyProvisionInfoResponseListener provisionInfoResponseListener);
	
	public void submitProvisionData(KandyRecord record,
			final KandyProvisionDataResponseListener provisionDataResponseListener);

	void provisionUserWithCallback(String userName, String userDeviceId, ProvisionCallback provisionCallback);

	/**
	 * This listener is the type ProvisionResponseHandler casts to, so its success callback
	 * receives the session user after that user has been filled from the response.
	 */
	void provisionUser(String userId, KandyProvsionResponseListener kandyProvsionResponseListener);

	void requestValidationOtp(final KandyValidationMethoud validationMethoud, final String to, final String customData, final String method, KandyOTPRequestResponseListener listener);

	void fetchHeaderEnhancementInfo(KandyHeaderEnhancementProvisionInfoResponceListener provisionInfoResponseListener);
}
