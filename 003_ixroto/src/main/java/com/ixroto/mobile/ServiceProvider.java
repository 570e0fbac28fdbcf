package com.ixroto.mobile;

import android.content.Context;

import com.ixroto.mobile.api.ServiceProviderInterface;
import com.ixroto.mobile.api.services.addressbook.AddressBookServiceInterface;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.calllog.CallLogServiceInterface;
import com.ixroto.mobile.api.services.im.ImServiceInterface;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.services.push.PushServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.services.addressbook.AddressBookService;
import com.ixroto.mobile.impl.services.call.CallService;
import com.ixroto.mobile.impl.services.call.CallServiceWrapper;
import com.ixroto.mobile.impl.services.calllog.CallLogService;
import com.ixroto.mobile.impl.services.im.IMService;
import com.ixroto.mobile.impl.services.presence.PresenceService;
import com.ixroto.mobile.impl.services.push.PushService;
import com.ixroto.mobile.impl.services.sdkmanager.SdkManager;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.Helpers;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * ServiceProvider is entry point of Mobile SDK.
 */
public class ServiceProvider implements ServiceProviderInterface{
    
    private static final String TAG = "ServiceProvider";
    
    /**
     * Stored by getInstance once the library check passes. Later calls return it and ignore the context they pass.
     */
    private static ServiceProvider instance;
    /** RegistrationService Object */
    private RegistrationService registrationService;
    
    
    private SdkManager sdkManager;
    /**
     * This function is to get the singleton instance of the ServiceProvider.
     * 
     * @param context for use internal purpose.
     * @return the singleton ServiceProvider instance
     */
    public static ServiceProvider getInstance(Context context) {
        // Runs until a call passes the check: it sets the login type, then checks the native library. The
        // login type must be set before getRegistrationService builds a RegistrationService, which
        // reads it.
        if (instance == null) {
            ServiceProvider provider = new ServiceProvider(context);
            // A version set to anything other than "none" selects the non-NORMAL login type. A
            // null version or "none" selects NORMAL.
            if (Config.kandyVersion != null && (!Config.kandyVersion.equals("none"))) {
                Config.loginType = Constants.LoginType.KANDY;   
            }
            else
            {
                Config.loginType = Constants.LoginType.NORMAL;
            }
            
            LogManager.log(Constants.LogLevel.INFO, TAG, "initialized service provider ver:" + provider.getVersion() );
            
            
            
            // Verify the native library file against the known hashes
            LogManager.log(Constants.LogLevel.TRACE, TAG, "NativeLibraryDir : "+ context.getApplicationInfo().nativeLibraryDir);
            String nativeLibraryHash;
            // An unreadable library or missing MD5 support stops initialisation with a
            // RuntimeException.
            try {
                nativeLibraryHash = Helpers.calculateMD5Hash(context.getApplicationInfo().nativeLibraryDir + "/libjingle_peerconnection_so.so");
            } catch (IOException e) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "Can't locate or read native library file!", e);
                throw new RuntimeException("Can't locate or read native library file!");
            } catch (NoSuchAlgorithmException e) {
                LogManager.log(Constants.LogLevel.ERROR, TAG, "MD5 digest calculation failed!", e);
                throw new RuntimeException("MD5 digest calculation failed!");
            }
            
            LogManager.log(Constants.LogLevel.TRACE, TAG, "MD5 value for \"" + context.getApplicationInfo().nativeLibraryDir + "/libjingle_peerconnection_so.so" + " file : " + nativeLibraryHash );
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Must match one of these : " + Arrays.toString(Config.nativeLibraryHashes.toArray(new String[3])));
            // The computed hash is lowercased before the lookup, so stored hashes only match if
            // they are lowercase hex. Any mismatch throws.
            if (true == Config.nativeLibraryHashes.contains(nativeLibraryHash.toLowerCase())) {
                // valid so file
                instance = provider;
            } else {
                throw new RuntimeException( "so file is not matched. Please be sure that you are using the correct and unmodified file." );
            }
        }
        return instance;
    }
    
    /**
     * Constructor
     * @param context
     */
    private ServiceProvider(Context context) {
        // Stored first, so services created later can reach the application context.
        Globals.applicationContext = context;
        sdkManager = SdkManager.getInstance();

    }
    
    /**
     * This API provides Entry point for Address Book service.
     * 
     * @return AddressBookServiceInterface - object of AddressBookService.
     */
    @Override
    public AddressBookServiceInterface getAddressBookServiceService() {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "getAddressBookServiceService");
        return AddressBookService.getInstance();
    }
    
    /**
     * This API provides Entry point for Presence service.
     * 
     * @return PresenceServiceInterface - object of PresenceService.
     */
    @Override
    public PresenceServiceInterface getPresenceService(){
        LogManager.log(Constants.LogLevel.TRACE, TAG, "getPresenceService");
        return PresenceService.getInstance();
    }
    
    /**
     * This API provides Entry point for registration service.
     * 
     * @return RegistrationService - object of RegistrationService.
     */
    @Override
    public RegistrationService getRegistrationService() {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "getRegistrationService");
        // One RegistrationService per provider, created on the first request.
        if (registrationService == null) {
            registrationService = new RegistrationService();
        }

        return registrationService;
    }

    
    /**
     * This API provides Entry point for Call service.
     * 
     * @return CallServiceInterface - object of CallService.
     */
    @Override
    public CallServiceInterface getCallService(){
        LogManager.log(Constants.LogLevel.TRACE, TAG, "getCallService");
        // Callers receive the wrapper, not the CallService instance itself.
        return CallServiceWrapper.wrap(CallService.getInstance());
    }
    
    /**
     * This API provides Entry point for Call Log service.
     * 
     * @return CallLogServiceInterface - object of CallLogService.
     */
    @Override
    public CallLogServiceInterface getCallLogService() {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "getCallLogService");
        return CallLogService.getInstance();
        
    }
    
    /**
     * This API provides Entry point for Instant Messaging service.
     * 
     * @return ImServiceInterface - object of IMService.
     */
    @Override
    public ImServiceInterface getIMService() {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "getIMService");
        return IMService.getInstance();
    }
    
    /**
     * This API provides Entry point for Event service.
     * 
     * @return EventService - object of EventService.
     */
    @Override
    public EventService getEventService(){
        LogManager.log(Constants.LogLevel.TRACE, TAG, "getEventService");
        return EventService.getInstance(); 
    }
    
    /**
     * This API provides Entry point for Push service.
     * 
     * @return PushServiceInterface - object of PushService.
     */
    @Override
    public PushServiceInterface getPushService() {
        LogManager.log(Constants.LogLevel.TRACE, TAG, "getPushService");
        return PushService.getInstance();
    }
    
    /**
     * This API provides version of the SDK.
     * 
     * @return version - SDK version.
     */
    @Override
    public String getVersion() {
        return "4.5.9.1";
    }
    
}
