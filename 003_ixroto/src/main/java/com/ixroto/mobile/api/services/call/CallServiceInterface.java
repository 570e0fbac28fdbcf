package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.ImmutableList;
import com.ixroto.mobile.api.utilities.ScreenOrientation;
import com.ixroto.mobile.api.utilities.exception.MobileException;

/**
 * The interface Call interface.
 *
 */
public interface CallServiceInterface {
	
	 /**
	 * Sets the on call application.
	 *
	 * @param listener
	 * @throws MobileException 
     * see {@link CallApplicationListener}
	 */
    public void setCallApplication(CallApplicationListener listener) throws MobileException;

    /**
	 * Create a Outgoing Call in the Managed data.<p>
	 * The call is created to target with the details <p>
	 * 
	 * @param target,URI of the Destination party i.e. nubmer to be called
	 * @param listener,Call related event notifications
	 * @see {@link CallApplicationListener}
	 * @param outgoingCallCreate, Callback executed on Call Creation
	 * @see {@link OutgoingCallCreateInterface}
	 */
    public void createOutgoingCall(String target,
    													CallApplicationListener listener,
    													OutgoingCallCreateInterface outgoingCallCreate);

    /**
     * Create a Outgoing Call in the Managed data.<p>
     * The call is created to target with the details <p>
     * @param to,URI of the Destination party i.e. number to be called
     * @param from,URI of the Source party i.e. number dialed from
	 * @param listener,Call related event notifications
	 * @see {@link CallApplicationListener}
     * @param outgoingCallCreate, Callback executed on Call Creation
     * @see {@link OutgoingCallCreateInterface}
     */
    public void createOutgoingCall(String from,
    		                            String to,
									CallApplicationListener listener,
									OutgoingCallCreateInterface outgoingCallCreate);

	/**
	 * Create an Outgoing Call in the Managed data.<p>
	 * The call is created to target with the details <b> SIP URI specification</b> <p>
	 * @param to,URI of the Destination party i.e. nubmer to be called
	 * @param from,URI of the Source party i.e. nubmer dialed from
     * @param displayName, Display name of the Source party
	 * @param listener,Call related event notifications
	 * @see {@link CallApplicationListener}
	 * @param outgoingCallCreate, Callback executed on Call Creation
	 * @see {@link OutgoingCallCreateInterface}
     */
    public void createOutgoingCall(String from,
									String to,
									String displayName,
									CallApplicationListener listener,
									OutgoingCallCreateInterface outgoingCallCreate);

	/**
     * Create Three way call.
	 * Note : New call is a Outgoing call and Two established call is
     * combined to single Three way call.
	 *
	 * @param firstCallId - established call One.
	 * @param secondCallId - established call Two.
     * @param callApplicationlistener call event notifications
     * @param outgoingCallCreate - call back executed on call creation completion
     */
    public void createThreeWayCall(String firstCallId, String secondCallId,
    		CallApplicationListener callApplicationlistener,
    		OutgoingCallCreateInterface outgoingCallCreate);

    /**
     * This Method sets the location of the device in terms of its rotation to the Provided Callback.
	 *       
	 * @param position - 
     * see @{@link ScreenOrientation}
	 * 
	 */
    public void rotateCameraOrientationToPosition(ScreenOrientation position);
    /**
     * This Method returns the collection of Active calls based on Call State.
     * <p>
     * <b> Precondition: NIL </b>
     */
    public ImmutableList getActiveCalls();
}
