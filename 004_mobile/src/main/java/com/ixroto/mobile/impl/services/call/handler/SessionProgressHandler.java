/*
 * Handles session progress notifications for an existing call. handleNotification ignores the
 * notification when the call is unknown or already ENDED, and otherwise resolves the remote SDP by
 * its format as the other call handlers do. processResponseCallUpdate then queues a
 * SessionProgressOperation on the call's executor, carrying a SESSION_PROGRESS state built from
 * the notification's reason and status code.
 */
package com.ixroto.mobile.impl.services.call.handler;

import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.NotificationProcessCallback;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallServiceBase;
import com.ixroto.mobile.impl.services.call.CallState;
import com.ixroto.mobile.impl.services.call.models.CallSessionNotification;
import com.ixroto.mobile.impl.services.call.operations.SessionProgressOperation;

import java.io.IOException;

public class SessionProgressHandler
{

    private static final String TAG = "SessionProgressHandler";

    public static void handleNotification( final NotificationData data, final CallServiceBase service )
    {
        final CallSessionNotification notif = new CallSessionNotification( data );

        String sessionData = notif.getSessionParams().getSessionData();
        String remoteSDPStr = notif.getSessionParams().getSdp();
        final Call call = service.getCall( sessionData );

        // Unknown or ended calls are dropped without logging. The check happens before any poll,
        // so a call that ends during a poll still gets the operation.
        if( call != null && call.getCallState().getType() != CallState.Type.ENDED )
        {
            if( "url".equals( notif.getSessionParams().getSdpFormat() ) )
            {
                // A failed poll or decompression is only logged, and no operation is queued.
                HandlerUtil.pollRequest( TAG, remoteSDPStr, new NotificationProcessCallback()
                {
                    @Override
                    public void onSuccess( String sdp )
                    {
                        LogManager.log( Constants.LogLevel.INFO, TAG, "Poll request is successful." );
                        notif.getSessionParams().setSdp( sdp );
                        processResponseCallUpdate( notif, call, sdp );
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
                    remoteSDPStr = HandlerUtil.decompress( remoteSDPStr );
                    notif.getSessionParams().setSdp( remoteSDPStr );
                    processResponseCallUpdate( notif, call, remoteSDPStr );
                }
                catch( IOException e )
                {
                    LogManager.log( Constants.LogLevel.WARNING, TAG, "Decompress SDP failed, message: " + e.getMessage() );
                }
            }
            else
            {
                processResponseCallUpdate( notif, call, remoteSDPStr );
            }
        }
    }

    /**
     * An empty reason text and an empty status code fall back to "Reason not provided" and 9900.
     * For example, reason "" with status "183" gives CallState(SESSION_PROGRESS, "Reason not
     * provided", 183).
     */
    private static void processResponseCallUpdate( CallSessionNotification sessionProgressNotification, Call call, String remoteSDPStr )
    {
        String reason = "Reason not provided";
        int statusCode = 9900;

        if( !sessionProgressNotification.getSessionParams().getReasonText().equals( "" ) )
        {
            reason = sessionProgressNotification.getSessionParams().getReasonText();
        }
        // Only the empty string triggers the fallback; any other text is parsed as a decimal
        // integer.
        if( !sessionProgressNotification.getSessionParams().getStatusCode().equals( "" ) )
        {
            statusCode = Integer.parseInt( sessionProgressNotification.getSessionParams().getStatusCode() );
        }
        CallState state = new CallState( CallState.Type.SESSION_PROGRESS, reason, statusCode );

        SessionProgressOperation sessionProgressOperation = new SessionProgressOperation( call, remoteSDPStr );
        // The state is attached to the operation before it is queued, so the executor receives
        // both together.
        sessionProgressOperation.setSuccessState( state );
        call.getOperationExecutor().addOperationToQueue( sessionProgressOperation );
    }
}
