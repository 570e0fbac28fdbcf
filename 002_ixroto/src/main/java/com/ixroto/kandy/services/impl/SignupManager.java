/*
 * Runs the sign-up lifecycle against the Kandy host over asynchronous HTTP. A customer-level token
 * is fetched with the key and secret and stored as the session's domain token. sendSignupRequest
 * asks the server to send a verification code, and validateSignupCode posts that code with device
 * details to the registration endpoint; both need a domain-level token from AccessTokens.
 * sendSignoffRequest needs a user-level token; it deletes the device and then clears the session's
 * user and domain state. Bad input or a missing token is never thrown: the method calls
 * listener.onRequestFailed with 511 or 510 and returns before any request is sent.
 */
package com.ixroto.kandy.services.impl;

import android.text.TextUtils;

import com.ixroto.kandy.api.provisioning.IKandyValidationResponse;
import com.ixroto.kandy.api.provisioning.KandyValidationResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.internal.settings.KandySettings;
import com.ixroto.kandy.services.access.AccessTokens;
import com.ixroto.kandy.services.access.BaseResponseHandler;
import com.ixroto.kandy.internal.services.provisioning.AbstractProvisioningService;
import com.ixroto.kandy.internal.services.provisioning.callbacks.CustomerTokenListener;
import com.ixroto.kandy.internal.services.provisioning.callbacks.CustomerTokenResponseWrapper;
import com.ixroto.kandy.internal.services.provisioning.callbacks.ValidationResponseWrapper;
import com.ixroto.kandy.internal.services.provisioning.model.CustomerTokenResponse;
import com.ixroto.kandy.internal.services.provisioning.model.ValidationMethod;
import com.ixroto.kandy.internal.services.provisioning.model.ValidationRequestBody;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.device.DeviceInfo;
import com.ixroto.kandy.device.info.DeviceInfoManager;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.internal.model.UserInfo;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.http.HttpRequestExecutor;
import com.ixroto.kandy.util.KandyLog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class allows you to sign up, sign off, request validation code, send
 * validation code and also has utility to get Kandy server url.
 * 
 */
public class SignupManager extends AbstractProvisioningService {

    private static final String TAG = SignupManager.class.getSimpleName();

    /**
     * Each path is prefixed with KandyConfig.version and passed to HttpRequestExecutor apart from
     * the host, which getKandyHostUrl supplies on every call.
     */
    private static final String ACCESS_TOKEN_URL     = KandyConfig.version + "/domains/accesstokens";
    private static final String USER_ACCESS_TOKEN_URL = KandyConfig.version + "/domains/users/accesstokens";
    private static final String SMS_VERIFICATION_URL = KandyConfig.version + "/domains/verifications/smss";
    private static final String CHAT_CODE_URL        = KandyConfig.version + "/authentication/sendCode/chat";
    private static final String EMAIL_CODE_URL       = KandyConfig.version + "/authentication/sendCode/email";
    private static final String DEVICES_URL          = KandyConfig.version + "/users/devices";
    private static final String REGISTRATION_URL     = KandyConfig.version + "/api_wrappers/registrations";

    private static SignupManager instance = null;

    private SignupManager() {
        super();
        KandyLog.debug(TAG, "initialize " + TAG);
    }

    /**
     * The instance is created lazily on first use, and the method is synchronized, so concurrent
     * first calls still share one instance.
     */
    public static synchronized SignupManager getInstance() {
        if (instance == null) {
            instance = new SignupManager();
        }

        return instance;
    }

    /**
     * This method initiate request to create the new user to Kandy
     *  @param method                - Value from ValidationMethod enum -
     *                                 SMS, CHAT or EMAIL {@link ValidationMethod}.
     * @param userId                - Phone Number of the new user.
     * @param twoLetterISOCountryCode     - Country iso code of the new user
     *                                 (e.g. "us" for United States).
     * @param listener              - KandyResponseListener for handling the result.
     */
    public void sendSignupRequest(final ValidationMethod method, final String userId,
                                  final String twoLetterISOCountryCode, final KandyResponseListener listener) {

        KandyLog.debug(TAG, "sendSignupRequest: methoud: " + method + " userID: " + userId + " countryNameShort: "
                + twoLetterISOCountryCode);

        // The checks run in order (method, user ID, country code), and the first failure ends the
        // call, so a null method together with an empty user ID reports only the method error with
        // code 511.
        if (method == null || ValidationMethod.UNKNOWN.equals(method)) {
            KandyLog.error(TAG, "sendValidationCodeWrapper:  Invalid validation methoud: " + method);
            if (listener != null)
                listener.onRequestFailed(511, "invalid validation methoud: " + method);
            return;
        }

        // An empty string fails here just as null does, with code 511.
        if (userId == null || TextUtils.isEmpty(userId)) {
            KandyLog.error(TAG, "sendValidationCodeWrapper:  Invalid user ID");
            if (listener != null)
                listener.onRequestFailed(511, "invalid user ID: " + userId);
            return;
        }

        if (twoLetterISOCountryCode == null || TextUtils.isEmpty(twoLetterISOCountryCode)) {
            KandyLog.error(TAG, "sendValidationCodeWrapper:  Invalid country code");
            if (listener != null)
                listener.onRequestFailed(511, "invalid country code: " + twoLetterISOCountryCode);
            return;
        }

        // The token check comes after the argument checks, so bad arguments report 511 even when
        // no domain token is held; a missing token alone reports 510.
        final String accessToken = AccessTokens.getAccessToken(AccessTokens.TokenType.DOMAIN);
        if (accessToken == null) {
            KandyLog.error(TAG, "sendSignupRequest:  invalid accessToken");
            if (listener != null)
                listener.onRequestFailed(510,
                        "invalid access token");
            return;
        }

        // The body carries the user ID under the phone-number field together with the country code
        // exactly as given.
        JSONObject params = new JSONObject();
        try {
            params.put("user_country_code", twoLetterISOCountryCode);
            params.put("user_phone_number", userId);
        } catch (JSONException e) {
            KandyLog.error(TAG, "sendValidationCodeViaSMS:  " + e.getLocalizedMessage());
            if (listener != null) {
                listener.onRequestFailed(501, e.getLocalizedMessage());
                return;
            }
        }

        // The method selects the endpoint: SMS goes to the SMS verification path, CHAT and EMAIL
        // go to the matching send-code paths, and any other constant fails with 501.
        String urlString = null;
        switch (method) {
            case SMS:
                urlString = SignupManager.SMS_VERIFICATION_URL;
                break;
            case CHAT:
                urlString = CHAT_CODE_URL;
                break;
            case EMAIL:
                urlString = EMAIL_CODE_URL;
                break;
            default:
                if (listener != null)
                    listener.onRequestFailed(501, "unknown validation methoud: " + method);
                return;
        }

        // The domain token travels as query parameters built by AccessTokens, while the JSON body
        // is posted asynchronously; the outcome arrives later through the BaseResponseHandler
        // rather than from this method.
        QueryParams keyQueryParam = AccessTokens.buildKeyParams(accessToken);
        HttpRequestExecutor.postAsync(getKandyHostUrl(), urlString, keyQueryParam, params, new BaseResponseHandler(listener) {
            @Override
            public void parseResponse(JSONObject result) {
                // The response content is only logged, and the caller gets onRequestSucceded with
                // no data.
                KandyLog.debug(TAG, "parseResponse: result: " + result);
                if (null != listener) {
                    ((KandyResponseListener) listener).onRequestSucceded();
                }
            }
        });
    }

    /**
     * This method initiate request to validate verification code on Kandy
     * @param phoneNumber           - The new user's phone number
     * @param validationCode        - Received verification code
     * @param twoLetterISOCountryCode     - Country iso code of the new user
     *                                 (e.g. "us" for United States).
     * @param listener              - KandyValidationResponseListener for handling the result.
     */
    public void validateSignupCode(final String phoneNumber, final String validationCode,
                                   final String twoLetterISOCountryCode, final KandyValidationResponseListener listener) {
        KandyLog.debug(TAG, "validation: phoneNumber: " + phoneNumber + " validationCode: "
                + validationCode + " twoLetterISOCountryCode: " + twoLetterISOCountryCode);

        // The order differs from sendSignupRequest (phone number, then country code, then
        // validation code), and each failure reports 511 before any token lookup.
        if (phoneNumber == null || TextUtils.isEmpty(phoneNumber)) {
            if (listener != null)
                listener.onRequestFailed(511, "invalid phone number: " + phoneNumber);
            return;
        }
        if (twoLetterISOCountryCode == null || TextUtils.isEmpty(twoLetterISOCountryCode)) {
            if (listener != null)
                listener.onRequestFailed(511,
                        "invalid two letter ISO country code: " + twoLetterISOCountryCode);
            return;
        }
        if (validationCode == null || TextUtils.isEmpty(validationCode)) {
            if (listener != null)
                listener.onRequestFailed(511, "invalid validation code: " + validationCode);
            return;
        }

        final String accessToken = AccessTokens.getAccessToken(AccessTokens.TokenType.DOMAIN);
        if (accessToken == null) {
            if (listener != null)
                listener.onRequestFailed(510,
                        "invalid access token: " + accessToken);
            return;
        }

        // The native device ID is passed as the number argument of ValidationRequestBody,
        // alongside platform, OS version and app version, while the phone number goes last.
        DeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo();
        String number = deviceInfo.getNativeDeviceId();
        String osName = deviceInfo.getPlatform();
        String osVersion = deviceInfo.getOsVersion();

        int deviceClass = 154; // fixed device class value sent with the registration
        String appVersion = deviceInfo.getAppVersion();
        String reallyCountryCode = twoLetterISOCountryCode;
        ValidationRequestBody body = new ValidationRequestBody(validationCode, number, osName, osVersion, deviceClass, appVersion,
                reallyCountryCode, phoneNumber);

        // The platform is lowercased with Locale.US, so a value such as "Android" becomes
        // "android" whatever the device locale is, avoiding locale-specific case rules.
        QueryParams params = AccessTokens.buildKeyParams(accessToken);
        // client software version and type are sent as query parameters
        params.add("client_sw_version", "1.4.107");
        params.add("client_sw_type",
                DeviceInfoManager.getInstance().getDeviceInfo().getPlatform().toLowerCase(Locale.US));

        // ValidationResponseWrapper reports back through the inner listener, which passes failures
        // and successes on to the caller only when the caller's listener is non-null and logs each
        // success.
        HttpRequestExecutor.postAsync(getKandyHostUrl(), REGISTRATION_URL, params, body.toJson(),
                new ValidationResponseWrapper(new KandyValidationResponseListener() {
            @Override
            public void onRequestFailed(int responseCode, String err) {
                if (null != listener) {
                    listener.onRequestFailed(responseCode, err);
                }
            }

            @Override
            public void onRequestSuccess(IKandyValidationResponse response) {
                KandyLog.debug(TAG, "onRequestSuccess:  number: " + phoneNumber + " successfully signup");
                if (null != listener) {
                    listener.onRequestSuccess(response);
                }
            }
        }));
    }

    /**
     * This method initiate request to delete a user from Kandy
     * This method needs to have user level access token.
     * @param listener              - KandyResponseListener for handling the result.
     */
    public void sendSignoffRequest(final KandyResponseListener listener) {
        KandyLog.debug(TAG, "sendSignoffRequest: listener: " + listener);

        // Sign-off needs a user-level token rather than the domain token that the sign-up calls
        // use; a missing one reports 510.
        final String accessToken = AccessTokens.getAccessToken(AccessTokens.TokenType.USER);
        if (accessToken == null) {
            KandyLog.error(TAG, "sendSignoffRequest:  invalid accessToken");
            if (listener != null)
                listener.onRequestFailed(510, "invalid access token: " + accessToken);
            return;
        }

        // The device ID comes from the current session's user info, and a null ID reports 511
        // without sending anything.
        final String deviceId = KandyManager.getInstance().getConnectionManager().getUserInfo().getDeviceId();
        if (deviceId == null) {
            KandyLog.error(TAG, "sendSignoffRequest:  invalid device ID");
            if (listener != null)
                listener.onRequestFailed(511, "invalid device ID: " + deviceId);
            return;
        }

        QueryParams keyQueryParam = AccessTokens.buildKeyParams(accessToken);
        // The device_id query parameter names the device to delete; the DELETE request is sent
        // with a null body.
        keyQueryParam.add("device_id", deviceId);
        HttpRequestExecutor.deleteAsync(getKandyHostUrl(), DEVICES_URL, keyQueryParam, null, new BaseResponseHandler(listener) {
            @Override
            public void parseResponse(JSONObject result) {
                KandyLog.debug(TAG, "parseResponse: result: " + result);
                // The session is cleared before the success callback, so the caller's listener
                // already sees a cleared state when it runs.
                clearUserInfo();
                if (listener != null) {
                    ((KandyResponseListener) listener).onRequestSucceded();
                }
            }

            // Nulls the domain token, user ID and user, and replaces the user info with a fresh
            // UserInfo instead of null.
            private void clearUserInfo() {
                KandyManager.getInstance().getConnectionManager().getDomainInfo().setToken(null);
                KandyManager.getInstance().getConnectionManager().getUserInfo().setUserId(null);
                KandyManager.getInstance().getConnectionManager().getUserInfo().setUser(null);
                // Because the old object's fields are nulled first, any code still holding the
                // earlier UserInfo reference sees a null user ID and user, not stale values.
                KandyManager.getInstance().getConnectionManager().setUserInfo(new UserInfo());
            }
        });
    }

    /**
     *Request customer level to get the customer access token.
     *@param key The Application key.
     *@param secret The company's API secret.
     *@param listener {@link CustomerTokenListener} for handling request results.
     **/
    public void requestCustomerLevelAccessToken(String key, String secret, final CustomerTokenListener listener) {
        KandyLog.debug(TAG, "getCustomerLevelAccessToken: apiKey: " + key + " listener: " + listener);

        // Key and secret go as query parameters on a GET and no access token is attached, because
        // this call is how the domain token is obtained.
        QueryParams queryParams = new QueryParams();
        queryParams.add("key", key);
        queryParams.add("domain_api_secret", secret);

        // CustomerTokenResponseWrapper hands a CustomerTokenResponse to the inner listener, which
        // stores the token and then forwards the result if the caller's listener is non-null.
        HttpRequestExecutor.getAsync(getKandyHostUrl(), ACCESS_TOKEN_URL, queryParams, null,
                new CustomerTokenResponseWrapper(new CustomerTokenListener() {
                    @Override
                    public void onRequestFailed(int responseCode, String err) {
                        if (null != listener) {
                            listener.onRequestFailed(responseCode, err);
                        }
                    }

                    @Override
                    public void onTokenReceived(CustomerTokenResponse response) {
                        // The received token is stored as the session's domain token before the
                        // caller is notified; sign-off clears the same field.
                        String token = response.getToken();
                        KandyManager.getInstance().getConnectionManager().getDomainInfo().setToken(token);
                        if (null != listener) {
                            listener.onTokenReceived(response);
                        }
                    }
                })
        );
    }

    /**
     * Gets the URL of Kandy Server.
     * @return Kandy url as a string
     */
    public String getKandyHostUrl() {
        // The host is read from KandySettings on each call, so a changed setting applies to the
        // next request, while requests already started keep the host they were given.
        return KandySettings.getInstance().getKandyHostURL();
    }
}
