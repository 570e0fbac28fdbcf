/*
 * Holds two static helpers that the call notification handlers use to turn a remote SDP that does
 * not arrive inline into text. pollRequest fetches it with an asynchronous REST GET to the push
 * server and reports the "sdp" value, or an error, through a NotificationProcessCallback.
 * decompress decodes a Base64 gzip string synchronously. No state is kept between calls.
 */
package com.ixroto.mobile.impl.services.call.handler;

import android.util.Base64;

import com.ixroto.mobile.NotificationProcessCallback;
import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.restmanager.RestGetRequest;
import com.ixroto.mobile.core.restmanager.RestManager;
import com.ixroto.mobile.core.restmanager.RestRequestFactory;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.core.restmanager.RestUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class HandlerUtil
{

    private HandlerUtil()
    {}

    /**
     * The GET is handed to RestManager and the method returns at once; the result arrives later in
     * responseHandler, which forwards it to callback.
     */
    static void pollRequest( final String tag, final String pollURL, final NotificationProcessCallback callback )
    {
        RestResponseHandler responseHandler = new RestResponseHandler( "eventDataResponse", "PollUrlResponseHandler" )
        {
            @Override
            public void onFinish( RestResponse response )
            {
                LogManager.log( Constants.LogLevel.TRACE, tag, "sendPollUrlRequestToServer sent successfully." );

                try
                {
                    // The body must be a JSON object holding an "eventDataResponse" object with an
                    // "sdp" string. A malformed body or a missing key throws JSONException, which
                    // is reported as error 4006 with the parser message.
                    JSONObject json = new JSONObject( response.getResponseBody() );
                    json = json.getJSONObject( "eventDataResponse" );
                    String sdp = json.getString( "sdp" );

                    callback.onSuccess( sdp );
                }
                catch( JSONException e )
                {
                    final MobileError error = new MobileError( 4006, e.getMessage() );
                    callback.onFail( error );
                }
            }

            @Override
            public void onFail( MobileError error )
            {
                LogManager.log( Constants.LogLevel.TRACE, tag, "sendPollUrlRequestToServer failed." );
                callback.onFail( error );
            }
        };

        Configuration config = Configuration.getInstance();
        String baseUrl = config.getPushServerURL().getProtocol() + "://" + config.getPushServerURL().getHost() + ":" + ( config.getPushServerURL().getPort() != -1 ? config.getPushServerURL().getPort() : config.getPushServerURL().getDefaultPort() );

        // pollURL is appended as is, so it has to start with "/" for the result to be a valid
        // address.
        String serviceUrl = baseUrl + pollURL;

        try
        {
            RestGetRequest restGetRequest = new RestGetRequest( RestRequestFactory.createRestRequestHttpParameters(), RestUtils.getDefaultCPaaSHeaders(), serviceUrl );
            RestManager.getInstance().execute( restGetRequest, responseHandler );
        }
        catch( Exception e )
        {
            // Errors while building or submitting the request reach the caller through onFail with
            // code 4006 rather than being thrown.
            final MobileError error = new MobileError( 4006, e.getMessage() );
            callback.onFail( error );
        }
    }

    /**
     * Base64-decodes the text, gunzips it and returns the bytes as a string. Malformed gzip data
     * throws IOException, which the calling handlers log.
     */
    static String decompress( String compressedText ) throws IOException
    {
        final int BUFFER_SIZE = 32;
        GZIPInputStream gis = null;
        ByteArrayInputStream is = null;

        try
        {
            byte compressed[] = Base64.decode( compressedText, Base64.DEFAULT );
            is = new ByteArrayInputStream( compressed );
            gis = new GZIPInputStream( is, BUFFER_SIZE );

            StringBuilder string = new StringBuilder();
            byte[] data = new byte[BUFFER_SIZE];
            int bytesRead;
            while( ( bytesRead = gis.read( data ) ) != -1 )
            {
                string.append( new String( data, 0, bytesRead ) );
            }

            return string.toString();
        }
        finally
        {
            // Both streams are closed even when decoding throws, and the exception still
            // propagates to the caller.
            if( is != null )
            {
                is.close();
            }

            if( gis != null )
            {
                gis.close();
            }
        }
    }
}
