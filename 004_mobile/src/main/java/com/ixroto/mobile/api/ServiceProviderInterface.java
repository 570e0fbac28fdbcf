package com.ixroto.mobile.api;

import com.ixroto.mobile.RegistrationService;
import com.ixroto.mobile.api.services.addressbook.AddressBookServiceInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.calllog.CallLogServiceInterface;
import com.ixroto.mobile.api.services.im.ImServiceInterface;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.services.push.PushServiceInterface;

/**
 * The Interface of the provider of all application public services such as : registration
 * service, address book service, etc.
 *
 */
public interface ServiceProviderInterface {
    /**
     * Returning the address book service.
     * 
     * @return the address book service interface {@link AddressBookServiceInterface}.
     */
    public AddressBookServiceInterface getAddressBookServiceService();

    /**
     * Returning the presence service implementation.
     * 
     * @return the presence service {@link PresenceServiceInterface}.
     */
    public PresenceServiceInterface getPresenceService();

    /**
     * Returning the registration service implementation.
     * 
     * @return the registration service {@link RegistrationService}.
     */
    public RegistrationService getRegistrationService();

    /**
     * Returning the call service implementation.
     * 
     * @return the call service {@link CallServiceInterface}.
     */
    public CallServiceInterface getCallService();

    /**
     * Returning the call log service implementation.
     * 
     * @return the call log service {@link CallLogServiceInterface}.
     */
    public CallLogServiceInterface getCallLogService();

    /**
     * Returning the IM service implementation.
     * 
     * @return the IM service {@link ImServiceInterface}.
     */
    public ImServiceInterface getIMService();

    /**
     * Returning the push service implementation.
     * 
     * @return the push service {@link PushServiceInterface}.
     */
    public PushServiceInterface getPushService();

    /**
     * Returns the version of the SDK.
     * 
     * @return the version.
     */
    public String getVersion();
}
