/*
 * Runs one HTTP or HTTPS request described by a RestRequest and packs the status code, body,
 * reason phrase and headers into a RestResponse. executeRequest opens the connection, using HTTPS
 * unless Config.requestHttpProtocol is set and a client key store when Config.certificateValues is
 * present. It then applies the method, timeouts and headers, sends any body through
 * writeOutputStreamAndFlush, and reads the reply through convertStreamToString. Failures surface
 * as MobileException codes: 4007 for a bad URL or any error during the exchange, 4009 for
 * connection setup, and 4012 when no response stream exists. Every setting is read from static
 * Config fields at call time.
 */
package com.ixroto.mobile.core.restmanager;

import static android.content.ContentValues.TAG;

import com.ixroto.mobile.api.utilities.Constants.LogLevel;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.TLSSocketFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

class RestConnection {

    /**
     * Executes the given request and returns its response
     *
     * @param request Rest request object to be executed
     * @return RestResponse
     * @throws MobileException
     */
    RestResponse executeRequest(RestRequest request) throws MobileException {

        HttpURLConnection urlConnection = null;
        URL restUrl = null;
        SSLContext context = null;

        RestResponse restResponse = new RestResponse();

        try {
            restUrl = new URL(request.getURL());
        } catch (MalformedURLException exception) {
            throw new MobileException(4007, exception.getMessage());
        }

        try {

            if (!Config.requestHttpProtocol) { // i.e. - https


                // The same key store supplies the client key, unlocked with KEY_PASSWORD, and the
                // trust material for the server, so server certificates are checked against this
                // store alone; it is loaded from KEY_STORE_FILE with STORE_PASSWORD.
                if (Config.certificateValues != null) {
                    KeyStore ks = null;
                    ks = KeyStore.getInstance(Config.certificateValues.STORE_TYPE);

                    ks.load(new FileInputStream(Config.certificateValues.KEY_STORE_FILE), Config.certificateValues.STORE_PASSWORD.toCharArray());

                    KeyManagerFactory kmf = null;

                    kmf = KeyManagerFactory.getInstance("X509");

                    kmf.init(ks, Config.certificateValues.KEY_PASSWORD.toCharArray());

                    TrustManagerFactory tmf = TrustManagerFactory
                            .getInstance("X509");
                    tmf.init(ks);

                    context = SSLContext.getInstance("TLS");
                    // A null SecureRandom makes the context use its default source of randomness.
                    context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                }


                // The cast expects an https URL; a plain http URL here throws ClassCastException,
                // which the catch below turns into code 4009.
                HttpsURLConnection httpsConnection = (HttpsURLConnection) restUrl.openConnection();

                // Every HTTPS connection gets its default factory wrapped in TLSSocketFactory;
                // when a key store was loaded, the wrap is redone around the custom context's
                // factory and replaces the first one.
                SSLSocketFactory newFactory = new TLSSocketFactory(httpsConnection.getSSLSocketFactory());
                httpsConnection.setSSLSocketFactory(newFactory);
                urlConnection = httpsConnection;

                if (Config.certificateValues != null) {
                    // context is non-null here only because the identical certificateValues check
                    // above built it.
                    newFactory = new TLSSocketFactory(context.getSocketFactory());
                    ((HttpsURLConnection) urlConnection).setSSLSocketFactory(newFactory);
                }

            } else {// i.e. - http
                urlConnection = (HttpURLConnection) restUrl.openConnection();
            }

        } catch (Exception exception) {
            // A setup failure after the connection object exists disconnects it before the error
            // is rethrown as 4009.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            throw new MobileException(4009, exception.getLocalizedMessage());
        }

        String requestMethod = request.getMethod();

        List<RestParameter> headers = request.getHeader().getMessageHeader();

        // Request body
        String input = null;

        // Response string
        String output = "";

        try {
            // set request method and post data
            if (requestMethod.equals("POST") || requestMethod.equals("PUT")) {

                // Only an exact, case-sensitive POST or PUT sends a body; for any other method
                // input stays null and nothing is written.
                urlConnection.setDoOutput(true);

                input = request.getBody().toString();
            }

            // If we are not connecting with Kandy.io then set the application/json content type
            if (Config.kandyVersion == null || Config.kandyVersion.equals("none")) {
                // setRequestProperty replaces earlier values, so a Content-Type from the request's
                // own header list, applied later in the loop below, overrides this one.
                urlConnection.setRequestProperty("Content-Type", "application/json");
            }


            urlConnection.setRequestMethod(requestMethod);

            // 30 * 1000 gives a 30000 ms read timeout and the next line a 20000 ms connect
            // timeout; an expiry throws and ends as code 4007.
            urlConnection.setReadTimeout(30 * 1000);

            urlConnection.setConnectTimeout(20 * 1000);


            // write token and other headers
            for (RestParameter header : headers) {
                urlConnection.setRequestProperty(header.getName(), header.getValue());
            }

            // write data to stream
            if (input != null) {
                // Writing the body opens the exchange; a write failure reaches the generic catch
                // and becomes 4007.
                writeOutputStreamAndFlush(urlConnection, input);
            }

            // get response
            InputStream inputStream;
            try {
                // HttpURLConnection throws here for error statuses such as 404 or 500, so the
                // error stream is read instead and the error body is still returned together with
                // its code.
                inputStream = urlConnection.getInputStream();
            } catch (IOException exception) {
                inputStream = urlConnection.getErrorStream();
            }

            // The error stream is null when the server sent no body, which ends the request with
            // 4012 after the headers, with credentials masked, and the body are traced.
            if (inputStream == null) {
                LogManager.log(LogLevel.WARNING, TAG, "input stream can not be accessed. Error code : " + urlConnection.getResponseCode());
                LogManager.log(LogLevel.TRACE, TAG, "Error Debug : ");
                LogManager.log(LogLevel.TRACE, TAG, "  -> Headers");

                {
                    for (RestParameter header : headers) {
                        // credentials are not written to the log
                        String headerValue = "Authorization".equalsIgnoreCase(header.getName())
                                || "KANDY-KEY".equalsIgnoreCase(header.getName()) ? "***" : header.getValue();
                        LogManager.log(LogLevel.TRACE, TAG, "      " + header.getName() + " = " + headerValue);
                    }
                }

                LogManager.log(LogLevel.TRACE, TAG, "  -> Body");

                {
                    LogManager.log(LogLevel.TRACE, TAG, "      " + input);
                }

                LogManager.log(LogLevel.TRACE, TAG, "  -> Error Code : " + +urlConnection.getResponseCode());

                MobileException ex = new MobileException(4012,
                        "Input stream is NULL.");

                urlConnection.disconnect();

                throw ex;
            }

            // A read failure surfaces as IllegalStateException and is caught below as 4007.
            output = convertStreamToString(inputStream);

            urlConnection.disconnect();
            restResponse.setResponseCode(urlConnection.getResponseCode());
            restResponse.setResponseBody(output);

            RestHeader restHeader = new RestHeader();
            // The first key's first value becomes the reason phrase; every other header keeps only
            // its first value, so additional values of a repeated header are dropped.
            Map<String, List<String>> headerMap = urlConnection.getHeaderFields();
            Iterator<String> iterator = headerMap.keySet().iterator();
            //First header is the phrase not the name.
            restResponse.setReasonPhrase(headerMap.get(iterator.next()).get(0));
            while (iterator.hasNext()) {
                String key = iterator.next();
                restHeader.addHeaderItem(key, headerMap.get(key).get(0));
            }
            restResponse.setResponseHeader(restHeader);
        } catch (MobileException exception) {
            throw exception;
        } catch (Exception exception) {
            urlConnection.disconnect();
            exception.printStackTrace();
            throw new MobileException(4007, exception.getLocalizedMessage());
        }

        return restResponse;
    }

    /**
     * Converts the given InputStream to its character representation and
     * returns the generated character string.
     *
     * @param inputStream The input stream to be converted to its character representation.
     * @return The Stream content as a string.
     */
    private String convertStreamToString(InputStream inputStream) {
        // readLine strips line terminators and each line is re-appended with "\n". For example,
        // "a\r\nb" becomes "a\nb\n". A read failure is logged and thrown as an
        // IllegalStateException, so a cut body is not taken as whole.
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader;
        String line = null;

        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));

            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }

        } catch (Exception e) {
            LogManager.log(LogLevel.ERROR, TAG, "convertStreamToString(InputStream inputStream) :: IOException : " + e.getLocalizedMessage());
            throw new IllegalStateException(e.getLocalizedMessage(), e);
        } finally {
            try {
                // The stream is closed after both a full read and a failed one; a close error is
                // only logged, so a fully read body is still returned.
                inputStream.close();
            } catch (Exception e) {
                LogManager.log(LogLevel.ERROR, TAG, "convertStreamToString(InputStream inputStream) :: " + e.getClass() + " : " + e.getLocalizedMessage());
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Write a string line to output stream and flush the stream
     *
     * @param httpUrlConnection <code>HttpURLConnection</code>
     * @param json              This is the <code>String</code> object will be written to output stream
     * @throws IOException
     */
    private void writeOutputStreamAndFlush(HttpURLConnection httpUrlConnection, String json) throws IOException {
        OutputStream outputStream = null;

        try {
            // getBytes uses the platform default charset; the stream is closed in finally even
            // when write or flush throws, and that exception still reaches executeRequest.
            outputStream = httpUrlConnection.getOutputStream();
            outputStream.write(json.getBytes());
            outputStream.flush();
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }
}
