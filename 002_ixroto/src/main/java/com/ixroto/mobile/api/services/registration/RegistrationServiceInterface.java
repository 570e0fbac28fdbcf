package com.ixroto.mobile.api.services.registration;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.api.utilities.exception.MobileException;

import java.util.List;

/**
 * Registration service provider layer service independent interface.
 * Defines all required methods to support Registration
 *   <br>-Registration to server
 *   <br>-Deregistration from server
 *   <br>List of service supported and available
 * 
 *
 */
public interface RegistrationServiceInterface {
    /**
     * Returns the registration state:
     *     DEREGISTERED,
     *     REGISTER_REQUEST_SENT,
     *     REGISTERED,
     *     DEREGISTER_REQUEST_SENT
     * 
     * @return RegistrationStates
     */
    Constants.RegistrationStates getRegistrationState();
    
    /**
     * Returns list of service types 
     * 
     * @return list of service types
     */
    List<String> getServiceTypes();

     /**
     * 
     * Register the user with the server using the parameters supplied.
     *   <br>All methods in the RegistrationApplicationListener listener are triggered as part of register/deregister/future updates
     *   
     * @param registrationData : Registration parameters to be passed to the server.
     * @param registrationApplicationListener registrationApplicationListener contains 
     * the call back functions that should be triggered for register result.
     * @throws MobileException - NULLPOINTER - If left empty. 
     */
    void registerToServer(SubscriptionParametersInterface registrationData, RegistrationApplicationListener registrationApplicationListener) throws MobileException;
  
    /**
     * 
     * Unregister the user with the server.
     *   <br>The method deregisterSucceeded or deregisterFailed would be triggered.
     * @param registrationApplicationListener - contains the call back functions that should be triggered for deregister result.
     * @throws MobileException - Mobile exception NULLPOINTER - If left empty.
     */
    void unRegisterFromServer(RegistrationApplicationListener registrationApplicationListener) throws MobileException;
    
    /**
     * Creates a default subscription parameter
     * @return SubscriptionParametersInterface - defines subscription parameters
     */
    public SubscriptionParametersInterface createSubscriptionParameters();
    
    /**
	 * 
	 * Returns current subscription id
	 * @return String - current subscriptionId.
	 */
	public String getSubscriptionId();
	
	/**
	 * 
	 * Unregister the user from Server.
	 * <br>The method deregisterSucceeded or deregisterFailed would be triggered.
	 *  
	 * @param subscriptionId - unregistering subscription id. SubscriptionId is identifier which identifies registration.
	 * @param registrationApplicationListener - contains the call back functions that should be triggered for deregister result.
	 * @throws MobileException 
	 */
	public void unRegisterFromServer(
			String subscriptionId,
			RegistrationApplicationListener registrationApplicationListener) throws MobileException;
}
