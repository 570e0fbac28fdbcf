package com.ixroto.kandy.http;

import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.internal.services.chats.utils.MediaItemTypeResolver;
import com.ixroto.kandy.internal.services.media.constants.MediaUrlConstants;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.network.rest.http.HttpMethod;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Base class for HTTP requests executed with the Apache HttpClient.
 *
 */
public abstract class BaseHttpRequest {
    /**
     * Subclasses supply the network state checks. An instance serves one request, and the response
     * fields are filled by send.
     */
    private static final String TAG = BaseHttpRequest.class.getSimpleName();
	
	private String method = null;
    private HashMap<String, String> headers;
    /**
     * Socket read timeout. The connect timeout is fixed separately in send.
     */
    private int timeoutMillis = 30000;
    private boolean wifiOnly = true;

    private boolean streamed = false;

    /**
     * This value is set in the {@link #send(boolean)} method
     */
    protected int responseCode;
    private String responseReason;
    private String responseBody;
    private String requestBody;
    private InputStream responseStream;
    private Header[] responseHeaders;
    private long contentLength;
    protected URL url = null;
    private HttpEntity entity = null;
	
    /**
     * Creates an instance with a given host and router path
     *
     * @param baseUrl the host
     * @param path the router path
     */
	public BaseHttpRequest(String baseUrl, String path) {
        try {
            url = new URL(baseUrl + File.separator + path);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("you must set url before calling execute " + e.getLocalizedMessage());
        }
	}

    /**
     * Leaves url null, so send throws IllegalArgumentException until a subclass sets it.
     */
    public BaseHttpRequest() {
	}

    /**
     * Returns the body of the response. This value is set after a call to {@link #execute()}
     *
     * @return The response body
     */
	public String getResponseBody() {
		return responseBody;
	}

    /**
     * Returns the stream of the response. This value is set after a call to {@link #execute()}
     *
     * @return The response stream
     */
    public InputStream getResponseStream() {
        return responseStream;
    }

    /**
     * Returns the headers of the response. This value is set after a call to {@link #execute()}
     *
     * @return The response headers
     */
    public Header[] getResponseHeaders() {
        return responseHeaders;
    }

    /**
     * Returns the size of the response. This value is set after a call to {@link #execute()}
     *
     * @return The response size
     */
    public long getContentLength() {
        return contentLength;
    }

    /**
     * Returns the response code for the request. This value is set after a call to {@link #execute()}
     *
     * @return an HTTP response code.
     */
	public int getResponseCode() {
		return responseCode;
	}

    /**
     * Returns the description of the execution result. This value is set after a call to {@link #execute()}
     *
     * @return a response reason message.
     */
	public String getReasonPhrase2() {
		return responseReason;
	}

    /**
     * Sets the request body. Used only in POST and PUT methods.
     *
     * @param value - The content of the request body
     */
	public void setBody(String value) {
		requestBody = value;
	}


    /**
     * Sends the request with the default client (see {@link #send(boolean)}).
     * @throws IllegalArgumentException
     * @throws IOException
     */
    public void execute() throws IllegalArgumentException, IOException {
        // Passes false, so a plain DefaultHttpClient is used.
        send(false);
    }

    public void setEntity2(HttpEntity entity) {
        this.entity = entity;
    }

	/**
	 * Executes the HTTP request and blocks the thread until it is completed.<br>
	 * Creates the request with the timeouts, headers, content body (POST and PUT requests)
	 * and method (POST, GET, PUT, DELETE), executes it and stores the status code,
	 * the reason phrase and either the response body or, for media downloads, the response stream.
	 * 
	 * @param trustServerCertificate whether a client with its own TLS socket factory is used
     */
    public void send(boolean trustServerCertificate) throws IllegalArgumentException, IOException {

        boolean networkValid = isNetworkAvailable() ? isWifiConnected() : isMobileConnected();
        networkValid = isNetworkValid() && networkValid;
        // On this early return no request is made. The response fields keep their prior values,
        // which on a new instance are code 0 and null body and stream.
        if(wifiOnly && !networkValid) {
            KandyLog.debug(TAG, "excecute:  wifi is not activated and valid ! returning");
            return;
        }

        // The query, which carries the credentials, is left out of the log.
        KandyLog.debug(TAG, "excecute:  url:" + (url != null ? url.getPath() : null));
        if (url == null) {
            throw new IllegalArgumentException("you must set url before calling execute");
        }
        DefaultHttpClient client;
        if (trustServerCertificate) {
            client = createTrustAllClient();
        } else {
            client = new DefaultHttpClient();
        }
        BasicHttpParams params = new BasicHttpParams();
        // Three seconds to connect. The read timeout comes from timeoutMillis.
        int timeoutConnection = 3000;
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);

        HttpConnectionParams.setSoTimeout(params, timeoutMillis);
        client.setParams(params);

        HttpUriRequest request;
        // A null method is treated as GET. GET and DELETE send no body.
        if (method == null || method.equalsIgnoreCase("GET")) {

            request = new HttpGet(url.toString());

        } else if (method.equalsIgnoreCase("POST")) {
            request = new HttpPost(url.toString());
            if (entity != null) {
                ((HttpPost) request).setEntity(entity);
            }

            // Replaces any entity set just above when both are present.
            if (requestBody != null && requestBody.length() > 0) {
                try {
                    ((HttpPost)request).setEntity(new StringEntity(requestBody, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    KandyLog.error(TAG, "excecute:  " + e.getLocalizedMessage(), e);
                }
                KandyLog.debug(TAG, "excecute:  body:" + requestBody);
            }
        } else if (method.equalsIgnoreCase("PUT")) {
            request = new HttpPut(url.toString());
            if (requestBody != null && requestBody.length() > 0) {
                try {
                    ((HttpPut)request).setEntity(new StringEntity(requestBody, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    KandyLog.error(TAG, "excecute:  " + e.getLocalizedMessage(), e);
                }
                KandyLog.debug(TAG, "excecute:  body:" + requestBody);
            }
        } else if (method.equalsIgnoreCase("DELETE")) {
            request = new HttpDelete(url.toString());
        } else {
            // Any other method name ends up as a 501 through the caller.
            throw new IllegalArgumentException("HttpClientWrapper - currntly only support for GET and POST");
        }
        
  
        // Headers are held in a HashMap, so send order is unspecified and a repeated name keeps
        // only its last value.
        if (headers != null) {
            for (String headerName : headers.keySet()) {
                request.addHeader(headerName, headers.get(headerName));
            }
        }
        // send the http request
        try  {
            // Other IOExceptions from execute propagate to the caller. The three caught below
            // store a numeric code in responseCode in place of an HTTP status.
            HttpResponse response = client.execute(request);

            // This local shadows the entity field, which holds the request entity.
            HttpEntity entity = response.getEntity();

            responseCode = response.getStatusLine().getStatusCode();
            responseReason = response.getStatusLine().getReasonPhrase();
            responseHeaders = response.getAllHeaders();
            KandyLog.debug(TAG, "excecute:  ResponseCode:" + responseCode + " mResponseReason:" + responseReason);
            if (entity != null) {
                InputStream instream = entity.getContent();

                // A media response keeps its stream open for the caller. contentLength is negative
                // when the server did not send it.
                if (isMediaEntity(entity)) {
                    streamed = true;
                    responseStream = instream;
                    contentLength = entity.getContentLength();
                } else {
                    // The non-media body is read completely and its stream is closed.
                    responseBody = readBody(instream);
                    KandyLog.debug(TAG, "excecute:  ResponseBody:" + responseBody);
                }
            }

        } catch (SSLPeerUnverifiedException e) {
            KandyLog.error(TAG, "excecute:  " + e.getLocalizedMessage(), e);
            responseCode = 1410;
            responseReason = e.getLocalizedMessage();
        } catch (ClientProtocolException e) {
            KandyLog.error(TAG, "excecute:  " + e.getLocalizedMessage(), e);
            responseCode = 1409;
            responseReason = e.getLocalizedMessage();
            e.printStackTrace();
        } catch (IllegalStateException e) {
            KandyLog.error(TAG, "excecute:  " + e.getLocalizedMessage(), e);
            responseCode = 1408;
            responseReason = e.getLocalizedMessage();
            e.printStackTrace();
        }

    }

    /**
     * Used only by send(true). If building the https scheme fails, the failure is logged and the
     * client is built from whatever the registry holds.
     */
    private DefaultHttpClient createTrustAllClient() {
        X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
        DefaultHttpClient httpclient = new DefaultHttpClient();
        SchemeRegistry registry = new SchemeRegistry();
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            SSLSocketFactory socketFactory = new TrustAllSocketFactory(trustStore);
            socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
            registry.register(new Scheme("https", socketFactory, url.getPort() != -1 ? url.getPort() : url.getDefaultPort()));
        } catch (Exception e) {
            KandyLog.error(TAG, "getDefaultHttpClientIgnoreCertificate: " + e.getLocalizedMessage(), e);
        }

        SingleClientConnManager mgr = new SingleClientConnManager(httpclient.getParams(), registry);
        final DefaultHttpClient ignoreCertificateClient = new DefaultHttpClient(mgr, httpclient.getParams());
        return ignoreCertificateClient;
    }

    public class TrustAllSocketFactory extends SSLSocketFactory {

        SSLContext sslContext = SSLContext.getInstance("TLS");

        public TrustAllSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // Null arguments make the context use the platform's default key managers, trust
            // managers and random source.
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            // The hostname check throws an IOException on mismatch, so no socket is returned for a
            // wrong host.
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // This returns an unconnected socket. No hostname check is made here.
            return sslContext.getSocketFactory().createSocket();
        }
    }

    /**
     * Sets the http method of the request
     *
     * @param value the http method
     */
    public void setMethod(HttpMethod value) {
		method = value.toString();
	}

    /**
     * Adds the http header property for the request
     *
     * @param name the property name 
     * @param value the property value
     */
	public void addHeader2(String name, String value) {
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		headers.put(name, value);
	}

    /**
     * @return true when used stream in the response or false when not
     */
    public boolean isStreamed() {
        return streamed;
    }

    /**
     * Checks whether the entity is received from media origin
     *
     * @param entity the http entity
     * @return true when yes or false when not
     */
    private boolean isMediaEntity(HttpEntity entity) {

        // Only GET requests to URLs containing MEDIA_URL can be streamed.
        if (isMediaUrl() && isGetMethod()) {
            Header contentType = entity.getContentType();
            if(contentType != null){
                String content = contentType.getValue();
                if(content == null){
                    return false;
                }
                KandyMessageMediaItemType mediaItemType;
                try{
                    // A bare name such as "image" matches IMAGE directly. A full MIME type such as
                    // "image/png" fails valueOf and is passed to the resolver. Locale.ENGLISH
                    // keeps the upper-casing stable in every default locale.
                    mediaItemType = KandyMessageMediaItemType.valueOf(content.toUpperCase(Locale.ENGLISH));
                }catch(IllegalArgumentException e){
                    mediaItemType = MediaItemTypeResolver.resolve(content);
                }

                if(content!= null && (mediaItemType == KandyMessageMediaItemType.IMAGE
      					|| mediaItemType == KandyMessageMediaItemType.VIDEO
      					|| mediaItemType == KandyMessageMediaItemType.AUDIO
      					|| mediaItemType == KandyMessageMediaItemType.CONTACT
      					|| mediaItemType == KandyMessageMediaItemType.FILE)){
  					return true;
      			}
            }
        }
        return false;
    }

    private boolean isMediaUrl() {
        return (url != null && url.toString().contains(MediaUrlConstants.MEDIA_URL));

    }

    private boolean isGetMethod() {
        return method != null && method.equalsIgnoreCase("GET");
    }

    /**
     * Reads the body of the response as String.
     *
     * @return The response body or an empty string if the body was empty.
     */
    private String readBody(InputStream inputStream) {

        // Decodes with the platform default charset.
        BufferedReader in = new BufferedReader(
                new InputStreamReader(inputStream));

        StringBuilder sb = new StringBuilder();

        String line;
        try {
            // readLine drops line terminators and each line gets "\n" back, so "a\r\nb" becomes
            // "a\nb\n" and an empty body gives "". A read error is thrown as an IllegalStateException.
            while ((line = in.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e.getLocalizedMessage(), e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    public abstract boolean isNetworkAvailable();
    public abstract boolean isWifiConnected();
    public abstract boolean isMobileConnected();
    public abstract boolean isNetworkValid();
}
