/*
 * Turns an incoming-call push notification into a registered IncomingCall. handleNotification
 * parses the data, drops it when its session id is already known, and resolves the remote SDP by
 * its format: polled for "url", Base64-gunzipped for "compressed", or taken inline otherwise.
 * processIncomingCall then adds the call to the service, hands it to the application listener
 * through the thread dispatcher and, in trickle ICE mode, queues a pre-accept operation on the
 * call's executor.
 */
package com.ixroto.mobile.impl.services.call.handler;

import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.NotificationProcessCallback;
import com.ixroto.mobile.api.services.call.CallApplicationListener;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEOptions;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.services.call.CallServiceBase;
import com.ixroto.mobile.impl.services.call.CallServiceThreadDispatcher;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.IncomingCall;
import com.ixroto.mobile.impl.services.call.IncomingCallNotification;
import com.ixroto.mobile.impl.services.call.operations.CallAcceptOperationBase;
import com.ixroto.mobile.impl.services.call.operations.ICallPreAcceptOperation;
import com.ixroto.mobile.impl.utilities.Config;

import java.io.IOException;

public class IncomingCallHandler
{

    private static final String TAG = "IncomingCallHandler";

    /**
     * Processing finishes synchronously for inline and compressed SDP, but for the "url" format it
     * finishes only inside the poll callback, so the call may not exist yet when this method
     * returns.
     */
    public static void handleNotification( final NotificationData data, final CallServiceBase service, final CallApplicationListener callApplicationListener, final CallServiceThreadDispatcher threadDispatcher )
    {
        final IncomingCallNotification notif = new IncomingCallNotification( data );

        // This early check means a repeated notification for a known session costs no poll or
        // decompression; the check is repeated under the lock later.
        if( isRegistered( notif.getSessionParams().getSessionData(), service ) )
        {
            return;
        }

        String remoteSDPStr = notif.getSessionParams().getSdp();

        if( "url".equals( notif.getSessionParams().getSdpFormat() ) )
        {
            // Here the sdp field holds a path on the push server rather than the SDP itself. If
            // the poll fails, the failure is only logged and no call is created.
            HandlerUtil.pollRequest( TAG, remoteSDPStr, new NotificationProcessCallback()
            {
                @Override
                public void onSuccess( String sdp )
                {
                    LogManager.log( Constants.LogLevel.INFO, TAG, "Poll request is successful." );
                    notif.getSessionParams().setSdp( sdp );
                    processIncomingCall( notif, service, callApplicationListener, sdp, threadDispatcher );
                }

                @Override
                public void onFail( MobileError error )
                {
                    LogManager.log( Constants.LogLevel.WARNING, TAG, "Poll request failed, code: " + error.getErrorCode() + ", message: " + error.getErrorMessage() );
                }
            } );
        }
        else if( "compressed".equals( notif.getSessionParams().getSdpFormat() ) )
        {
            try
            {
                // A decompression failure is only logged, so the notification is dropped without
                // creating a call.
                remoteSDPStr = HandlerUtil.decompress( remoteSDPStr );
                notif.getSessionParams().setSdp( remoteSDPStr );
                processIncomingCall( notif, service, callApplicationListener, remoteSDPStr, threadDispatcher );
            }
            catch( IOException e )
            {
                LogManager.log( Constants.LogLevel.WARNING, TAG, "Decompress SDP failed, message: " + e.getMessage() );
            }
        }
        else
        {
            // Any other format, including a missing one, is treated as inline SDP and used as
            // received.
            processIncomingCall( notif, service, callApplicationListener, remoteSDPStr, threadDispatcher );
        }
    }

    /**
     * Whether a call with this id is already registered; a notification for it is then ignored.
     */
    private static boolean isRegistered( final String sessionData, final CallServiceBase service )
    {
        // The session data string serves as the call id for the lookup; null from getCall means
        // the call is not known.
        if( service.getCall( sessionData ) == null )
        {
            return false;
        }
        LogManager.log( Constants.LogLevel.INFO, TAG, "Ignored iterated incoming call notification with callId : " + sessionData );
        return true;
    }

    private static void processIncomingCall( final IncomingCallNotification notif, final CallServiceBase service, final CallApplicationListener callApplicationListener, final String remoteSDPStr, final CallServiceThreadDispatcher threadDispatcher )
    {
        LogManager.log( Constants.LogLevel.TRACE, TAG, "Incoming call caller name is " + notif.getCallNotificationParams().getCallerName() );
        LogManager.log( Constants.LogLevel.TRACE, TAG, "Incoming call caller address is " + notif.getCallNotificationParams().getCallerDisplayNumber() );
        LogManager.log( Constants.LogLevel.TRACE, TAG, "Incoming call callee address is " + notif.getCallNotificationParams().getCalleeDisplayNumber() );
        LogManager.log( Constants.LogLevel.TRACE, TAG, "Incoming Call remote sdp is " + remoteSDPStr );

        final IncomingCall incomingCall = new IncomingCall( callApplicationListener, notif );
        // canBeReject is true only when the disposition actions contain "reject".
        incomingCall.canBeReject = notif.getCallDispositionParams().getActions().contains( "reject" ); // TODO:
                                                                                                      // Stop
                                                                                                      // hard
                                                                                                      // coding.

        synchronized( IncomingCallHandler.class )
        {
            // This is checked again under the class lock because a poll callback can run on
            // another thread. Two copies of one notification may both pass the first check, and
            // only the first to get here is added.
            if( isRegistered( notif.getSessionParams().getSessionData(), service ) )
            {
                return;
            }
            service.addCall( incomingCall );
        }
        threadDispatcher.dispatchNotification( new Runnable()
        {
            @Override
            public void run()
            {
                // The listener runs on the dispatcher's thread, after the call has already been
                // added to the service.
                callApplicationListener.incomingCall( incomingCall );

                // RINGING is set only if the call is still INITIAL after the listener returns, so
                // a state the listener has already moved it to is kept.
                if( incomingCall.getCallState().getType() == CallState.Type.INITIAL )
                {
                    incomingCall.setCallState( CallState.Type.RINGING );
                }
            }
        } );

        if( Config.iceOption == ICEOptions.ICE_TRICKLE )
        {
            // With trickle ICE, a pre-accept operation is queued with the remote SDP as soon as
            // the call is registered.
            CallAcceptOperationBase iCallPreAcceptOperation = new ICallPreAcceptOperation( incomingCall, remoteSDPStr );
            incomingCall.getOperationExecutor().addOperationToQueue( iCallPreAcceptOperation );
        }
    }
}
