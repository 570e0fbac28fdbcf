package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ImmutableList;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.ScreenOrientation;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.webrtc.utils.Utils;
import com.ixroto.mobile.impl.services.call.receivers.ApplicationMessageReceiver;
import com.ixroto.mobile.impl.services.call.receivers.ApplicationMessageReceiverFactory;
import com.ixroto.mobile.impl.services.call.receivers.CallMessageReceiver;
import com.ixroto.mobile.impl.services.call.receivers.CallMessageReceiverFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state for the call services: the active call list, the blacklist of call ids, the message
 * receivers and the dispatcher. Every construction subscribes the receivers again.
 */
public abstract class CallServiceBase
{

    /**
     * Constant string for this class name
     */
    private static final String TAG = "CallServiceBase";

    /**
     * Callback listener for the call application
     */
    private CallApplicationListener callApplicationInterface;

    /**
     * variable for holding call list
     */
    private List<Call> activeCallList = new ArrayList<>();

    /**
     * Holds call ids. addBlacklist keeps each id at most once.
     */
    private List<String> blackListCalls = new ArrayList<>();

    /**
     * CallMessageReceiver implementation
     */
    protected CallMessageReceiver callMessageReceiver;
    protected ApplicationMessageReceiver appMessageReceiver;

    /**
     * variable for thread dispatcher
     */
    protected CallServiceThreadDispatcher threadDispatcher;

    public CallServiceBase()
    {
        // Subscribes to the "registration" and "spidr_call" topics for call messages.
        callMessageReceiver = CallMessageReceiverFactory.createCallMessageReceiver(new ArrayList<String>()
        {{
                add("registration");
                add("spidr_call");
            }});

        callMessageReceiver.subscribe();

        appMessageReceiver = ApplicationMessageReceiverFactory.createApplicationMessageReceiver("application");
        appMessageReceiver.subscribe();

        threadDispatcher = CallServiceThreadDispatcher.getInstance();
    }

    /**
     * variable method to set the applications callbacks
     *
     * @param callApplicationListener application implementation of callApplicationListener
     *
     * @throws MobileException if the listener is null
     */
    public void setCallApplication(CallApplicationListener callApplicationListener) throws MobileException
    {
        if(callApplicationListener == null){
            throw new MobileException(4011,"Call Application Listener can not be null");
        }
        this.callApplicationInterface = callApplicationListener;

        LogManager.log(Constants.LogLevel.TRACE, TAG, "setCallApplicationInterface done");
    }

    /**
     *used to rotate the camera orientation
     */
    public void rotateCameraOrientationToPosition(final ScreenOrientation orientation){
        CallServiceThreadDispatcher.getInstance().dispatchTask(new Runnable() {
            @Override
            public void run() {
                // The angle depends on the enum's declared order. Ordinals 0, 1, 2 and 3 give 90,
                // 180, 270 and 360, so reordering the constants changes the angle.
                int degree = (orientation.ordinal() + 1) * 90;
                Utils.setManualCameraOrientation(degree);
            }
        });
    }

    /**
     * variable method to get the applications callbacks
     *
     * @return CallApplicationListener
     */
    public CallApplicationListener getCallApplicationInterface(){
        return callApplicationInterface;
    }

    /**
     * get the matching call for the respective call id
     * @param callId unique call id
     * @return call session
     */
    public Call getCall(String callId){
        for(Call call : activeCallList){

            // Calls with no id never match. A null callId returns null.
            if(call.getCallId()!= null && call.getCallId().equals(callId)){
                return call;
            }
        }
        return null;
    }

    /**
     * Adds a new call to the call service
     *
     * @param call Call object to add
     * @return boolean true if the call object successfully added to the list
     * 	 false if the call is already added
     */
    public boolean addCall(Call call){
        // Duplicates are judged with Call.equals. A repeated add returns false and leaves the list
        // unchanged.
        if (activeCallList.contains(call)) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Call already added to the list");
            return false;
        }
        activeCallList.add(call);
        return true;
    }

    /**
     * remove call from the service list
     * 
     * @param call CallInterface to remove
     * @return boolean true if successfully removed from the call list
     */
    protected boolean removeCall(Call call){
        if (this.activeCallList.remove(call)) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Call removed from the call list : " + call.getCallId());
            return true;
        } else {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "Can not remove call from the call list as there is no call related : " + call.getCallId());
            return false;
        }
    }

    /**
     * Returns an immutable list of all active calls of the 
     * call service
     *
     * @return ImmutableList
     */
    public ImmutableList getActiveCalls(){
        // Callers get a wrapper rather than the backing list, so they cannot change it directly.
        return new ImmutableList(activeCallList);
    }

    /**
     * Add call ID to blacklist if it is not already there
     * @param callID created callback ID
     */
    public void addBlacklist(String callID){
        if(! isBlackListed(callID)){
            blackListCalls.add(callID);
        }
    }

    /**
     * Check whether created call id blacklisted
     * @param callID created Callback ID
     * @return true if callbackID blacklisted*/
    public boolean isBlackListed(String callID){
        if(blackListCalls.contains(callID)){
            return true;
        }
        return false;
    }

    /**
     * Remove call ID from blacklist
     * @param callID created callback ID
     */
    public void removeFromBlacklist(String callID){
        // Removes one occurrence. An id that is not in the list is ignored.
        blackListCalls.remove(callID);
    }

    /**
     * Subclasses decide what unregistration and the notification service binding mean for their
     * calls.
     */
    public abstract void unregisterSucceeded();
    public abstract void unregisterFailed();
    public abstract void notificationAndroidServiceBinded();

}
