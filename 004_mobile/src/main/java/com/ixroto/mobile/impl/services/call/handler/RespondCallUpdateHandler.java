/*
 * Handles the remote response to an offer or call update sent from this side. handleNotification
 * looks up the call by session id, resolves the remote SDP by its format ("url" polled,
 * "compressed" decoded, otherwise inline) and passes it on to processResponseCallUpdate. That
 * method records the caller and callee addresses. Depending on the executor state, it then
 * completes or fails the operation waiting for this response, or queues an AnswerOperation when
 * none is waiting.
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
import com.ixroto.mobile.impl.services.call.operations.AnswerOperation;
import com.ixroto.mobile.impl.services.call.operations.ExecutorStates;

import java.io.IOException;

public class RespondCallUpdateHandler
{

    private static final String TAG = "RespondCallUpdateHandler";

    public static void handleNotification( final NotificationData data, final CallServiceBase service )
    {
        final CallUpdateNotification notif = new CallUpdateNotification( data );

        String remoteSDPStr = notif.getSessionParams().getSdp();
        final String sessionData = notif.getSessionParams().getSessionData();

        LogManager.log( Constants.LogLevel.TRACE, TAG, "Respond call update remote sdp is " + remoteSDPStr );
        // The call is looked up before any polling, and this reference is the one the poll
        // callback uses later; a null result is handled in processResponseCallUpdate.
        final Call call = service.getCall( sessionData );

        if( "url".equals( notif.getSessionParams().getSdpFormat() ) )
        {
            // The sdp field carries the poll path; a failed poll is only logged and the response
            // is not applied.
            String pollURL = remoteSDPStr;
            HandlerUtil.pollRequest( TAG, pollURL, new NotificationProcessCallback()
            {
                @Override
                public void onSuccess( String remoteSDPStr )
                {
                    LogManager.log( Constants.LogLevel.INFO, TAG, "Poll request is successful." );
                    notif.getSessionParams().setSdp( remoteSDPStr );
                    processResponseCallUpdate( data, notif, call, remoteSDPStr, sessionData );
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
                // A decoding failure is only logged, and the response is dropped.
                remoteSDPStr = HandlerUtil.decompress( remoteSDPStr );
                notif.getSessionParams().setSdp( remoteSDPStr );
                processResponseCallUpdate( data, notif, call, remoteSDPStr, sessionData );
            }
            catch( IOException e )
            {
                LogManager.log( Constants.LogLevel.WARNING, TAG, "Decompress SDP failed, message: " + e.getMessage() );
            }
        }
        else
        {
            processResponseCallUpdate( data, notif, call, remoteSDPStr, sessionData );
        }
    }

    private static void processResponseCallUpdate( NotificationData data, CallUpdateNotification callUpdateNotification, Call call, String remoteSDPStr, String sessionData )
    {
        // Read from the raw data only to label the log lines.
        final String eventType = data.getDataString( "eventType" );

        if( call != null )
        {
            // The addresses come from the raw notification data, not from the parsed
            // CallUpdateNotification, and overwrite whatever the call held.
            String callerAddress = data.getSubDataString( "callNotificationParams", "callerDisplayNumber" );
            String calleeAddress = data.getSubDataString( "callNotificationParams", "calleeDisplayNumber");

            LogManager.log( Constants.LogLevel.TRACE, TAG, eventType + " , RespondCalUpdate caller address is: " + callerAddress );
            LogManager.log( Constants.LogLevel.TRACE, TAG, eventType + " , Incoming call callee address is: " + calleeAddress );

            call.setCallerAddress( callerAddress );
            call.setCalleeAddress( calleeAddress );

            ExecutorStates executerState = call.getOperationExecutor().getExecuterState();
            // SENDING_REST is included alongside WAITING_RESPOND_CALL_UPDATE so that a response
            // arriving while the executor is still in that state also reaches the pending
            // operation.
            if( ExecutorStates.WAITING_RESPOND_CALL_UPDATE.equals( executerState ) || ExecutorStates.SENDING_REST.equals( executerState ) )
            {
                // Status codes "200" and "0" both count as success.
                if( callUpdateNotification.getSessionParams().getStatusCode().equals( "200" ) || callUpdateNotification.getSessionParams().getStatusCode().equals( "0" ) )
                {
                    // successful response to a pending update: hand the remote answer to the executor
                    call.getOperationExecutor().setRemoteAnswer( remoteSDPStr );
                }
                else
                {
                    // Any other status is parsed as an integer error code. For example, "488" with
                    // its reason text becomes MobileError 488, with retryAfter copied, and ends
                    // the pending operation.
                    MobileError error = new MobileError( Integer.parseInt( callUpdateNotification.getSessionParams().getStatusCode() ), callUpdateNotification.getSessionParams().getReasonText() );
                    error.retryAfter = callUpdateNotification.getSessionParams().getRetryAfter();
                    call.getOperationExecutor().finishOperationWithError( error );
                }
            }
            else
            {
                // With no operation waiting, the notification is taken as the answer to this call.
                // The receive time in milliseconds is stored under
                // "callMetric"/"callAnswerReceived", and an AnswerOperation with the remote SDP is
                // queued.
                call.additionalInfo( "callMetric", "callAnswerReceived", System.currentTimeMillis() );
                AnswerOperation answerOperation = new AnswerOperation( call, remoteSDPStr );
                call.getOperationExecutor().addOperationToQueue( answerOperation );
            }
        }
        else
        {
            // An unknown session id is logged and otherwise ignored.
            LogManager.log( Constants.LogLevel.WARNING, TAG, "Call is not found for respond call update ID " + sessionData );
        }
    }
}
