package com.ixroto.mobile.impl.services.call;

import android.os.Looper;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.OutgoingCallCreateInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.Iterator;

/**
 * Service for regular, non-anonymous calls. It creates outgoing and three-way calls and ends every
 * call when unregistration finishes.
 */
public class CallService extends CallServiceBase
{

    /** CallService instance */

    private static CallService instance;


    /**
     * Constant string for this class name
     */
    private static final String TAG = "CallService";

    /** Outgoing call interface */
    private OutgoingCallInterface tmpOutgoingCall;

    /**
     * constructor
     */
    private CallService()
    {
        super();
    }

    /**
     *
     * used to get the Call Service instance
     *
     * @return instance of call service
     */
    public static CallService getInstance()
    {
        if(instance == null){
            instance = new CallService();
            LogManager.log(Constants.LogLevel.TRACE, TAG,"initialized call service instance");
        }
        return instance;
    }

    /**
     * reset the call service instance
     */
    public static void reset(){
        instance = null;
    }

    /**
     * method to get the service url
     * @return String url
     */
    public static String getServiceTypeName()
    {
        // Either anonymous login type selects "/callMe". Every other login type selects
        // "/callControl".
        if((Constants.LoginType.REGULAR_ANONYMOUS != Config.loginType)
                &&(Constants.LoginType.TOKEN_BASED_ANONYMOUS != Config.loginType))
        {
            return "/callControl";
        }
        else
        {
            return "/callMe";
        }
    }

    @Override
    public void notificationAndroidServiceBinded() {
        // ignore event, the regular call service does not wait for the notification service
    }

    /**
     * used to create the outgoing call
     *
     * @param terminatorAddress termination address
     * @param callApplication  callApplication interface
     * @param callInterface callInterface for call create callBack results.
     */
    public void createOutgoingCall(String terminatorAddress,
                                   CallApplicationListener callApplication,
                                   OutgoingCallCreateInterface callInterface)
    {
        // A null originator is later replaced with Config.userName.
        createOutgoingCall(null, terminatorAddress, callApplication, callInterface);
    }

    /**
     * used to create the Outgoing call for given terminatorAddress and originatorAddress
     *
     * @param originatorAddress  originator address
     * @param terminatorAddress  termination address
     * @param callApplication  callApplication interface
     * @param callInterface callInterface for call create callBack results.
     */
    public void createOutgoingCall(String originatorAddress, String terminatorAddress, CallApplicationListener callApplication,OutgoingCallCreateInterface callInterface)
    {

        // A null call id is passed through to the OutgoingCall constructor.
        createOutgoingCall(null, originatorAddress, terminatorAddress, callApplication , callInterface);
    }

    /**
     * used to create the Outgoing call for given terminatorAddress and originatorAddress
     * @param callId outgoing call session ID
     * @param originatorAddress originator address
     * @param terminatorAddress termination address
     * @param callApplication callApplication interface
     * @param callInterface callInterface for call create callBack results.
     */
    public void createOutgoingCall(String callId, String originatorAddress,final String terminatorAddress, final CallApplicationListener callApplication, final OutgoingCallCreateInterface callInterface){

        // With no callInterface there is nowhere to report the outcome, so the request is dropped.
        if(callInterface == null){
            return;
        }

        // The default is applied before validation. Only the terminator and the listener are
        // checked, so the originator can still be null if Config.userName is null.
        final String origAddress = (originatorAddress == null) ? Config.userName : originatorAddress;

        if (terminatorAddress == null || callApplication == null) {
            callInterface.callCreationFailed(new MobileError(4011,"Orginator, terminator and callApplicationListener parameters can not be null"));
            return;
        }

        final String callIdFinal = callId;
        LogManager.log(Constants.LogLevel.INFO, TAG, "Creating outgoing call from : " + origAddress + " to :" + terminatorAddress);

        // Lets callCreated run back on the caller's looper once the call has been built on the
        // dispatcher thread.
        final Looper currentLooper = Looper.myLooper();
        threadDispatcher.dispatchTask(new Runnable()
        {
            @Override
            public void run(){
                final OutgoingCall outgoingCall = new OutgoingCall(callIdFinal, origAddress, terminatorAddress, callApplication);
                outgoingCall.setCallApplicationInterface(callApplication);
                outgoingCall.setCallerAddress(origAddress);
                outgoingCall.setCalleeAddress(terminatorAddress);
                outgoingCall.setVoiceEnabled(true);
                addCall(outgoingCall);
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Outgoing call successfully created for : {" + origAddress + "}{" + terminatorAddress+"}");
                threadDispatcher.dispatchToThisLooper(currentLooper, new Runnable(){

                    @Override
                    public void run() {
                        callInterface.callCreated(outgoingCall);
                    }
                });

            }
        });
    }

    /**
     * creates a three-way call from the session ids of
     * two existing calls.
     *
     * @param firstSessionID outgoing call's session id
     * @param secondSessionID active call's session id
     * @param callApplication call status callback interface
     * @param callInterface call creation callback interface
     */
    public void createThreeWayCall(final String firstSessionID, final String secondSessionID, final CallApplicationListener callApplication, final OutgoingCallCreateInterface callInterface){
        // Either id being null fails with 4005 before any work is dispatched.
        if((firstSessionID == null) || (secondSessionID == null)){
            MobileError mobileError = new MobileError(4005, "ThreeWay Call could not be created since at least two valid call ids are not provided properly");
            callInterface.callCreationFailed(mobileError);
            return;
        }

        LogManager.log(Constants.LogLevel.INFO, TAG, "Creating three-way call. First session Id: "+firstSessionID+", Second session Id: "+secondSessionID);
        final Looper currentLooper = Looper.myLooper();

        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                final ThreeWayCall threeWayCall = new ThreeWayCall(firstSessionID, secondSessionID, callApplication);
                addCall(threeWayCall);
                LogManager.log(Constants.LogLevel.TRACE, TAG, "Three-way call successfully created.");
                threadDispatcher.dispatchToThisLooper(currentLooper, new Runnable() {
                    @Override
                    public void run() {
                        callInterface.callCreated(threeWayCall);
                    }
                });
            }
        });
    }

    @Override
    public void unregisterSucceeded() {
        // Success and failure both end every call, because after either outcome the calls are
        // treated as gone.
        endAllCalls();
    }

    @Override
    public void unregisterFailed() {
        endAllCalls();
    }

    /**
     * Each call is ended with state ENDED and code 9907. A call that throws is logged and the loop
     * moves on to the next one.
     */
    private void endAllCalls() {
        Iterator i = this.getActiveCalls().listIterator();
        while (i.hasNext()) {
            Call call = (Call) i.next();
            try {
                CallState endCallState = new CallState(CallState.Type.ENDED, "Unregister cause call end",
                        9907);
                call.endCall(endCallState, false);
            } catch (MobileException e) {
                // can not end call .. (remove it from the list...)
                LogManager
                        .log(Constants.LogLevel.ERROR, TAG,
                                "End call failure: ", e);
            }
        }
        // The list is cleared after the loop, so calls whose end failed are dropped as well.
        this.getActiveCalls().clear();
    }

}
