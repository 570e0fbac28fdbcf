package com.ixroto.mobile.api;

import com.ixroto.mobile.EventService;
import com.ixroto.mobile.RegistrationService;
import com.ixroto.mobile.api.services.addressbook.AddressBookServiceInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.calllog.CallLogServiceInterface;
import com.ixroto.mobile.api.services.im.ImServiceInterface;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.services.push.PushServiceInterface;

/**
 *
 * Interface of Provider class to get the interface instances of services
 * provided by the framework. 
 *
 */
public interface ServiceProviderInterface {
    
    /**
     * Get the implementation of function exposed by the AddressBook Service.
     * 
     * If the Library is not yet initialized, returned instance of interface
     * will be null.
     * 
     * @return  AddressBookServiceInterface instance of interface,
     *                      null if the library is not yet initialized.
     */
    public AddressBookServiceInterface getAddressBookServiceService();
    
    /**
     * Get the implementation of function exposed by the Presence Service.
     * 
     * If the Library is not yet initialized, returned instance of interface
     * will be null.
     * 
     * @return  PresenceServiceInterface instance of interface,
     *                      null if the library is not yet initialized.
    */
    public PresenceServiceInterface getPresenceService();  
            
     /**
     * Get the implementation of function exposed by the Registration Service.
     * 
     * If the Library is not yet initialized, returned instance of interface
     * will be null.
     * 
     * @return  RegistrationService instance of interface,
     *                      null if the library is not yet initialized.
    */
    public RegistrationService getRegistrationService();
    
    /**
     * Get the implementation of function exposed by the Call Service.
     * 
     * If the Library is not yet initialized, returned instance of interface
     * will be null.
     * 
     * @return  CallServiceInterface instance of interface,
     *                      null if the library is not yet initialized.
    */
    public CallServiceInterface getCallService();


    /**
     * Get the implementation of function exposed by the Call Log Service.
     *
     * If the Library is not yet initialized, returned instance of interface
     * will be null.
     *
     * @return CallLogServiceInterface instance of interface,
     *                      null if the library is not yet initialized.
     */
    public CallLogServiceInterface getCallLogService();

    /**
     * Get the implementation of function exposed by the IM (messaging) Service.
     * <p/>
     * If the Library is not yet initialized, returned instance of interface
     * will be null.
     *
     * @return ImServiceInterface instance of interface,
     null if the library is not yet initialized.
     */
    public ImServiceInterface getIMService();

    /**
     * Get the implementation of function exposed by the Event Service.
     * <p/>
     * If the Library is not yet initialized, returned instance of interface
     * will be null.
     *
     * @return EventService instance of interface,
     *                      null if the library is not yet initialized.
     */
    public EventService getEventService();

    /**
     * Returning the push service implementation.
     * 
     * @return the push service {@link PushServiceInterface}.
     */
    public PushServiceInterface getPushService();
    
    /**
     * Get the current version of the library
     * 
     * 
     * @return version number 
     */
    public String getVersion();
}
