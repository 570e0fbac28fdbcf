/*
 * Handles a call update started by the remote side. handleNotification looks up the call by
 * session id and resolves the remote SDP by its format ("url" polled, "compressed" decoded,
 * otherwise inline). processStartCallUpdate then queues an operation on the call's executor: a
 * RemoteOfferOperation with the SDP and event id when the SDP is present, or a
 * SlowStartRemoteOfferOperation with no SDP when it is null or empty. A notification for an
 * unknown call is only logged.
 */
package com.ixroto.mobile.impl.services.call.handler;

import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.NotificationProcessCallback;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallServiceBase;
import com.ixroto.mobile.impl.services.call.models.CallUpdateNotification;
import com.ixroto.mobile.impl.services.call.operations.RemoteOfferOperation;
import com.ixroto.mobile.impl.services.call.operations.SlowStartRemoteOfferOperation;

import java.io.IOException;

public class StartCallUpdateHandler
{

    private static final String TAG = "StartCallUpdateHandler";

    public static void handleNotification( final NotificationData data, final CallServiceBase service )
    {
        final CallUpdateNotification notif = new CallUpdateNotification( data );

        String remoteSDPStr = notif.getSessionParams().getSdp();
        final String sessionData = notif.getSessionParams().getSessionData();
        // The call is looked up before any polling, and the poll callback reuses this reference.
        final Call call = service.getCall( sessionData );

        if( "url".equals( notif.getSessionParams().getSdpFormat() ) )
        {
            // A failed poll is only logged, so the update is not applied.
            HandlerUtil.pollRequest( TAG, remoteSDPStr, new NotificationProcessCallback()
            {
                @Override
                public void onSuccess( String remoteSDPStr )
                {
                    LogManager.log( Constants.LogLevel.INFO, TAG, "Poll request is successful." );
                    notif.getSessionParams().setSdp( remoteSDPStr );
                    processStartCallUpdate( notif, call, remoteSDPStr, sessionData );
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
                // If decoding throws, the update is dropped after a warning.
                remoteSDPStr = HandlerUtil.decompress( remoteSDPStr );
                notif.getSessionParams().setSdp( remoteSDPStr );
                processStartCallUpdate( notif, call, remoteSDPStr, sessionData );
            }
            catch( IOException e )
            {
                LogManager.log( Constants.LogLevel.WARNING, TAG, "Decompress SDP failed, message: " + e.getMessage() );
            }
        }
        else
        {
            processStartCallUpdate( notif, call, remoteSDPStr, sessionData );
        }
    }

    private static void processStartCallUpdate( CallUpdateNotification callUpdateNotification, Call call, String remoteSDPStr, String sessionData )
    {
        LogManager.log( Constants.LogLevel.TRACE, TAG, "Start call update remote sdp is " + remoteSDPStr );

        if( call != null )
        {
            // A null or empty SDP, for example an inline notification with an empty sdp field,
            // selects the branch that queues the offer operation without SDP.
            if( ( remoteSDPStr != null ) && ( remoteSDPStr.length() != 0 ) )
            {
                // The event id from the notification travels with the offer.
                RemoteOfferOperation remoteOfferOperation = new RemoteOfferOperation( call, remoteSDPStr, callUpdateNotification.getEventId() );
                call.getOperationExecutor().addOperationToQueue( remoteOfferOperation );
            }
            else
            {
                SlowStartRemoteOfferOperation remoteOfferOperation = new SlowStartRemoteOfferOperation( call );
                call.getOperationExecutor().addOperationToQueue( remoteOfferOperation );
            }
        }
        else
        {
            // No operation is queued when the call is unknown.
            LogManager.log( Constants.LogLevel.WARNING, TAG, "Call is not found for start call update ID " + sessionData );
        }
    }
}
