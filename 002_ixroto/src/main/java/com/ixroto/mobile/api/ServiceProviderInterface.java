package com.ixroto.mobile.api;

import com.ixroto.mobile.api.services.addressbook.AddressBookServiceInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.calllog.CallLogServiceInterface;
import com.ixroto.mobile.api.services.im.ImServiceInterface;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;

/**
 * This interface provides access to the service layer abstractions:
 *   RegistrationServiceInterface
 *   Call Service
 *   etc.
 * 
 *
 */
public interface ServiceProviderInterface {
    /**
     * To get the registration service. 
     * @return RegistrationServiceInterface
     */
    public RegistrationServiceInterface getRegistrationService();

    /**
     * 
     * To get the call service.
     * @return CallServiceInterface
     */
    public CallServiceInterface getCallService();
    
    /**
     * To get the IM service.
     * 
     * @return ImServiceInterface
     */
    public ImServiceInterface getIMService();
    
    /**
     * To get the presence service.
     * 
     * @return PresenceServiceInterface
     */
    public PresenceServiceInterface getPresenceService();

    /**
     * To get the call log service.
     * 
     * @return CallLogServiceInterface 
     */
    public CallLogServiceInterface getCallLogService();
    
    

    /**
     * To get the address book service.
     * 
     * @return AddressBookServiceInterface
     */
    public AddressBookServiceInterface getAddressBookServiceService();
    

    /**
     * To get the SDK version.
     * 
     * @return SDK version
     */
    public String getVersion();
}
