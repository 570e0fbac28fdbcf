package com.ixroto.kandy.api.provisioning;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.KandyOTPRequestResponseListener;
import com.ixroto.kandy.api.services.common.KandyProvisionDataResponseListener;
import com.ixroto.kandy.api.services.common.KandyProvisionInfoResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

/**
 * The interface that defines the Kandy provisioning interface.<br>
 * This API is used for security and authentication purposes. It allows
 * developers to generate an OTP, to fetch the details of the phone number to
 * which the OTP will be sent, validate the OTP, and eventually provision the
 * user using the provided password.<br>
 * Note that each one of the methods has its own sequence logic, and that the
 * methods should be used in order in which they are presented.<br>
 */
public interface IKandyProvisioning {

    /**
     * <b>Request an authorization code to be sent to access phone number using
     * an automatic method.</b>
     * <p>
     * After this method is called (with success result), a authentication code
     * is sent to app end user by selected validation method, which is fetched
     * automatically (for instance, via SMS receive detection if
     * KandyValidationMethoud#SMS was selected).<br>
     * <b>Note: app may use the method only for {@link KandyValidationMethoud#EMAIL}, {@link KandyValidationMethoud#VOICE} or {@link KandyValidationMethoud#SMS}</b>
     * <p>
     * Please note that use of the "apiKey" during libraries initialization, or
     * the "OAuth Token" provided is MANDATORY.<br> The parameters to be used
     * differ, depending on which API interface was used for initialization of
     * the service instance. If "apiKey" was passed, the "phoneNumberOrEmail"
     * and "countryCode" are MANDATORY. If an OAuth Token was presented, the
     * "phoneNumberOrEmail" should be omitted (as the OTP will be sent to the
     * phone number associated with that OAuth Token registration).
     * 
     * @param validationMethod The type of the communication channel that will be
     *                         used for receiving the OTP
     * @param phoneNumberOrEmail The phone number or email address to which the OTP
     *                         will be sent in case KandyValidationMethoud#VOICE
     *                         or KandyValidationMethoud#SMS method was selected.
     *                         Must be in international format if a phone number. <b>may be set to "null"</b>
     * @param countryCode The country code, to be used as part of the phone
     *                         number.
     * @param listener The call back mechanism.
     */
    public void requestCode(KandyValidationMethoud validationMethod,
            final String phoneNumberOrEmail, final String countryCode,
            KandyOTPRequestResponseListener listener);

    /**
     * <b>Request an authorization code to be sent to access phone number using
     * an automatic method.</b>
     * <p>
     * After this method is called (with success result), a authentication code
     * is sent to app end user by selected validation method, which is fetched
     * automatically (for instance, via SMS receive detection if
     * KandyValidationMethoud#SMS was selected).<br>
     * <b>Note: app may use the method only for {@link KandyValidationMethoud#EMAIL}, {@link KandyValidationMethoud#VOICE} or {@link KandyValidationMethoud#SMS}</b>
     * <p>
     * Please note that use of the "apiKey" during libraries initialization, or
     * the "OAuth Token" provided is MANDATORY.<br> The parameters to be used
     * differ, depending on which API interface was used for initialization of
     * the service instance. If "apiKey" was passed, the "phoneNumberOrEmail"
     * and "countryCode" are MANDATORY. If an OAuth Token was presented, the
     * "phoneNumberOrEmail" should be omitted (as the OTP will be sent to the
     * phone number associated with that OAuth Token registration).
     * 
     * @param validationMethod The type of the communication channel that will be
     *                         used for receiving the OTP
     * @param phoneNumberOrEmail The phone number or email address to which the OTP
     *                         will be sent in case KandyValidationMethoud#VOICE
     *                         or KandyValidationMethoud#SMS method was selected.
     *                         Must be in international format if a phone number. <b>may be set to "null"</b>
     * @param countryCode The country code, to be used as part of the phone
     *                         number.
     * @param deviceId Unique Device ID
     * @param listener The call back mechanism.
     */
    public void requestCode(KandyValidationMethoud validationMethod,
            String phoneNumberOrEmail, String countryCode, String deviceId,
            KandyOTPRequestResponseListener listener);

    /**
     * <b>Validate and provision the user with the code and password acquired
     * during previous steps of the provisioning process.</b>
     * <p>
     * 
     * @param code The code
     *            (received by any of the provisioning and authentication
     *            process's steps) to be used for the user's validation and
     *            provisioning.
     * @param userName this parameter is used in below three cases<br>
     * 1 The code is validated as an OTP, and plays the role of user name <br>
     * 2 The code is validated a OAuth token. In this case -Do not enter the user name<br>
     * 3 The code is validated as an application ID and an application secret. Both
     * values are to be passed separated by a comma (e.g. "ID,secret")<br>
     * 
     * @param password The password which was set by the user to secure his
     *            account. Clients are responsible for the complexity of that
     *            password
     * @param listener The call back mechanism.
     */
    public void validateAndProvision(String code, String userName,
            String password, KandyValidationResponseListener listener);

    /**
     * <b>Deactivates and deprovisions the current logged-in user.</b>
     * <p>
     * 
     * @param listener The call back mechanism.
     */
    public void deactivate(KandyResponseListener listener);

    /**
     * <b>Get info needed for opening a push connection</b> to the current
     * logged-in user.
     * <p>
     * 
     * @param apiKey The app's unique API key.
     * @param listener The call back mechanism.
     */
    public void getUserDetails(String apiKey,
            KandyProvsionResponseListener listener);

    /**
     * <b>Get user provision info</b> to the current logged-in user.
     * <p>
     * 
     * @param userName user name
     * @param domain user domain
     * @param listener The callback mechanism.
     */
    public void getUserProvisionInfo(String userName, String domain,
            KandyProvisionInfoResponseListener listener);
    
    /**
     * <b>Get user provision data</b> to the current logged-in user.
     * <p>
     * 
     * @param record user kandy record
     * @param listener The callback mechanism.
     */
    public void getUserProvisionData(KandyRecord record,
            KandyProvisionDataResponseListener listener);

    /**
     * <b>Get header enhancement provision info</b> to the user domain of the
     * current logged-in user.
     * <p>
     * 
     * @param listener The call back mechanism.
     */
    public void getHeaderEnhancementProvisionInfo(
            KandyHeaderEnhancementProvisionInfoResponceListener listener);

    /**
     * <b>Check if user already exists.</b>
     * <p>
     * 
     * @param userName user name
     * @param domain user domain
     * @param listener The call back mechanism.
     */
    public void checkUserExists(String userName, String domain, KandyUserExistenceResponseListener listener);
}
