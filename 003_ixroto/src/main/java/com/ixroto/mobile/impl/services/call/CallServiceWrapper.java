package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.services.call.CallServiceInterface;
import com.ixroto.mobile.api.services.call.OutgoingCallCreateInterface;
import com.ixroto.mobile.api.utilities.ImmutableList;
import com.ixroto.mobile.api.utilities.ScreenOrientation;
import com.ixroto.mobile.api.utilities.exception.MobileException;

/**
 * CallService wrapper is a decorator class for internal classes of framework.
 * It delegates all CallServiceInterface method calls to delegate object and prevents level of access set to be extended.
 */

public class CallServiceWrapper implements CallServiceInterface {


    /**
     * This is the only state the wrapper keeps, so every wrapper forwards to the same CallService
     * it was given.
     */
    private CallService delegate;


    /**
     * The constructor is private so instances come only through wrap().
     */
    private CallServiceWrapper(CallService delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns the interface type so callers reach only CallServiceInterface methods and not the
     * wider CallService API. Each call makes a new wrapper. A null argument is not checked and
     * fails only when a method is first forwarded.
     */
    public static CallServiceInterface wrap(CallService callService) {

        return new CallServiceWrapper(callService);
    }

    /**
     * Set CallApplication to Call Service object. It is used for notification of all events regarding
     * call handling like situations like incoming call, call state change etc which is implemented in application which uses
     * the SDK.
     *
     * @param  callApplication to be set to Call Service
     * @throws MobileException when the delegate rejects the Call Application.
     */
    @Override
    public void setCallApplication(final CallApplicationListener callApplication) throws MobileException {

        // A MobileException from the delegate passes through unchanged.
        delegate.setCallApplication(callApplication);
    }

    /**
     * Creates outgoing call object by delegating to the call service.
     *
     * @param terminatorAddress      is a number that will be dialed
     * @param callApplication        is a listener reference for listening to call state changes and media updates.
     * @param callInterface          is an interface for handling results of call creation.
     */
    @Override
    public void createOutgoingCall(final String terminatorAddress, final CallApplicationListener callApplication, final OutgoingCallCreateInterface callInterface) {

        delegate.createOutgoingCall( terminatorAddress,  callApplication,  callInterface);
    }

    /**
     * Creates outgoing call object by delegating to the call service.
     *
     * @param originatorAddress      is a address of originator of outgoing call.
     * @param terminatorAddress      is a number that will be dialed
     * @param callApplication        is a listener reference for listening to call state changes and media updates.
     * @param callInterface          is an interface for handling results of call creation.
     */
    @Override
    public void createOutgoingCall(final String originatorAddress, final String terminatorAddress, final CallApplicationListener callApplication, final OutgoingCallCreateInterface callInterface) {

        // All of these arguments are Strings, so the compiler picks the overload by count alone
        // and would not catch a swapped originator and terminator.
        delegate.createOutgoingCall( originatorAddress,  terminatorAddress,  callApplication,  callInterface);
    }

    /**
     * Creates outgoing call object with a given call id by delegating to the call service.
     *
     * @param callId                 is the identifier to be used for the call
     * @param originatorAddress      is a address of originator of outgoing call.
     * @param terminatorAddress      is a number that will be dialed
     * @param callApplication        is a listener reference for listening to call state changes and media updates.
     * @param callInterface          is an interface for handling results of call creation.
     */
    @Override
    public void createOutgoingCall(final String callId, final String originatorAddress, final String terminatorAddress, final CallApplicationListener callApplication, final OutgoingCallCreateInterface callInterface) {

        // This overload is the only one that passes a caller-chosen callId. Keep the argument
        // order matching the delegate's five-String overload.
        delegate.createOutgoingCall( callId,  originatorAddress,  terminatorAddress,  callApplication,  callInterface);
    }

    /**
     * Creates a call object that will make consulting call to endpoint selected in secondCallId's call object.
     *
     * @param firstCallId       is a CallID of call that has endpoint on that consultation needs to be made
     * @param secondCallId      is a CallId of call that has endpoint that we want to consult
     * @param callApplication   is a call application reference used in created call.
     * @param callInterface     is an interface for handling results of call creation.
     */
    @Override
    public void createThreeWayCall(final String firstCallId, final String secondCallId, final CallApplicationListener callApplication, final OutgoingCallCreateInterface callInterface) {

        delegate.createThreeWayCall( firstCallId,  secondCallId,  callApplication,  callInterface);
    }

    /**
     * Call service wrapper decorator for rotating local rendering view of camera as specified by the application.
     * Method is forwarding the call to the delegate.
     *
     * @param orientation the orientation to rotate the camera view to
     */
    @Override
    public void rotateCameraOrientationToPosition(final ScreenOrientation orientation) {

        delegate.rotateCameraOrientationToPosition(orientation);
    }

    /**
     * The result is forwarded as returned by the delegate. The wrapper adds nothing to it.
     */
    @Override
    public ImmutableList getActiveCalls() {
        return delegate.getActiveCalls();
    }


}
