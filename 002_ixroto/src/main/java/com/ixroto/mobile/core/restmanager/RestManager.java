package com.ixroto.mobile.core.RestManager;

import android.os.AsyncTask;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.NetworkUtility;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

// -----------------------------------------------------------------------------------------------------------------------------------
public class RestManager
// -----------------------------------------------------------------------------------------------------------------------------------
{
	// ------------------------------------------------------------------------------------------------------------------------
	private static final String REST_SERVICE_BASE = "/rest/version/1/user/";
	private static final String REST_SERVICE_BASE_ANONYMOUS = "/rest/version/1/anonymous/";
	
    private static final String REST_SERVICE_PROTOCOL_IDENTIFIER_SECURE = "https://";
    private static final String REST_SERVICE_PROTOCOL_IDENTIFIER_NONSECURE = "http://";
    /**
     * Single shared instance. getInstance creates it lazily, setInstance replaces it and reset
     * clears it.
     */
    private static RestManager manager;
    
    private final String TAG = "RestManager";
    
    private ThreadDispatcher threadDispatcher;
    
	// ------------------------------------------------------------------------------------------------------------------------
    private RestManager()
    // ------------------------------------------------------------------------------------------------------------------------
    {
    	threadDispatcher = new ThreadDispatcher();
    }

	// ------------------------------------------------------------------------------------------------------------------------
	public static synchronized RestManager getInstance()
    // ------------------------------------------------------------------------------------------------------------------------
    {
		// Creation happens under the class lock, so concurrent first callers all get the same
		// instance.
		if (manager == null) {
			manager = new RestManager();
		}
		
		return manager;
    }
    
	// ------------------------------------------------------------------------------------------------------------------------
	public static void setInstance(RestManager restManager)
    // ------------------------------------------------------------------------------------------------------------------------
    {
        // Replaces the shared instance. Every later getInstance call returns this object until
        // reset is called.
        manager = restManager;
    }
    
	// ------------------------------------------------------------------------------------------------------------------------
	public static void reset()
    // ------------------------------------------------------------------------------------------------------------------------
    {
		// After this, the next getInstance call builds a new manager with its own
		// ThreadDispatcher.
		manager = null;
    }
    
	// ------------------------------------------------------------------------------------------------------------------------
	public void execute(RestDeleteRequest restDeleteRequest, RestResponseHandler handler) throws Exception
    // ------------------------------------------------------------------------------------------------------------------------
    {
    	// Runs first, so without a network it throws MobileException code 12 before any request is
    	// built or task started.
    	executeCheck();

		String url = getURL(restDeleteRequest);
		HttpDelete httpDeleteRequest = getHttpDeleteRequest(url,restDeleteRequest);
		// Slot order (request, url, handler) must match the casts in
		// BackgroundRequestTask.runInBackground.
		Object params[] = new Object[3];
		params[0] = httpDeleteRequest;
		params[1] = url;
		params[2] = handler;
    	
    	LogManager.log(Constants.LogLevel.INFO, TAG, "execute(RestDeleteRequest restDeleteRequest, RestResponseHandler handler) :: Method invoked");
		
		// A new task for every call, because an AsyncTask instance can be executed only once.
		BackgroundRequestTask backgroundRequestTask = getBackgroundProcessor();
		backgroundRequestTask.execute(params);
    }
    
	// ------------------------------------------------------------------------------------------------------------------------
	public void execute(RestGetRequest restGetRequest, RestResponseHandler handler) throws Exception
    // ------------------------------------------------------------------------------------------------------------------------
    {
    	executeCheck();
    	
		String url = getURL(restGetRequest);
		HttpGet httpGetRequest = getHttpGetRequest(url,restGetRequest);
		Object params[] = new Object[3];
		params[0] = httpGetRequest;
		params[1] = url;
		params[2] = handler;
    	
    	LogManager.log(Constants.LogLevel.INFO, TAG, "execute(RestGetRequest restGetRequest, RestResponseHandler handler) :: Method invoked");
		
		BackgroundRequestTask backgroundRequestTask = getBackgroundProcessor();
		backgroundRequestTask.execute(params);
    }
    
	// ------------------------------------------------------------------------------------------------------------------------
	public void execute(RestPostRequest restPostRequest, RestResponseHandler handler) throws Exception
    // ------------------------------------------------------------------------------------------------------------------------
    {
    	executeCheck();
    	
		String url = getURL(restPostRequest);
		HttpPost httpPostRequest = getHttpPostRequest(url,restPostRequest);
		JSONObject messageBody = restPostRequest.getMessageBody();
		// A null body adds no entity and no Content-Type header here.
		if (messageBody != null) 
		{
			// addHeader appends rather than replaces. If the default headers already carry
			// Content-Type, the request holds it twice, and setRequestProperty in executeRequest
			// keeps only the last value.
			httpPostRequest.addHeader("Content-Type", "application/json");
			httpPostRequest.setEntity(new StringEntity(messageBody.toString(), "UTF-8"));
		}
		Object params[] = new Object[3];
		params[0] = httpPostRequest;
		params[1] = url;
		params[2] = handler;
    	
    	LogManager.log(Constants.LogLevel.INFO, TAG, "execute(RestPostRequest restPostRequest, RestResponseHandler handler) :: Method invoked");
		
		BackgroundRequestTask backgroundRequestTask = getBackgroundProcessor();
		backgroundRequestTask.execute(params);
    }
	
	// ------------------------------------------------------------------------------------------------------------------------
	public void execute(RestPutRequest restPutRequest, RestResponseHandler handler) throws Exception
    // ------------------------------------------------------------------------------------------------------------------------
    {
    	executeCheck();

		String url = getURL(restPutRequest);
		HttpPut httpPutRequest = getHttpPutRequest(url,restPutRequest);
		JSONObject messageBody = restPutRequest.getMessageBody();
		if (messageBody != null) 
		{
			httpPutRequest.addHeader("Content-Type", "application/json");
			httpPutRequest.setEntity(new StringEntity(messageBody.toString(), "UTF-8"));
		}
		Object params[] = new Object[3];
		params[0] = httpPutRequest;
		params[1] = url;
		params[2] = handler;
    	
    	LogManager.log(Constants.LogLevel.INFO, TAG, "execute(RestPutRequest restPutRequest, RestResponseHandler handler) :: Method invoked");
		
		BackgroundRequestTask backgroundRequestTask = getBackgroundProcessor();
		backgroundRequestTask.execute(params);
    }
    
	// ------------------------------------------------------------------------------------------------------------------------
	private HttpUriRequest addHeaderParameters(HttpUriRequest httpRequest, RestRequest restRequest) throws Exception
    // ------------------------------------------------------------------------------------------------------------------------
    {
		// Copies every header pair in list order. The same request object is returned, so callers
		// can cast it back to its concrete type.
		for (NameValuePair nvpItem : restRequest.getMessageHeader().getMessageHeader()) {
			httpRequest.addHeader(nvpItem.getName(), nvpItem.getValue());
		}
		
		LogManager.log(Constants.LogLevel.INFO, TAG, "addHeaderParameters(HttpUriRequest request, RestRequest restRequest) :: Method invoked");
		
		return httpRequest;
    }
    
	// ------------------------------------------------------------------------------------------------------------------------
	private String addGetParameters(RestGetRequest restGetRequest) throws Exception
    // ------------------------------------------------------------------------------------------------------------------------
    {
    	List<NameValuePair> paramList = restGetRequest.getHttpParameters().getParams();
		
		// With no parameters the URL gets no "?" at all.
		if (paramList.isEmpty())
		{
			return "";
		}
		else
		{
	    	StringBuffer requestURL = new StringBuffer();
	    	requestURL.append("?");
	    	for (NameValuePair nvpItem : paramList) {
	    		// Length above 1 means a pair already follows the "?". Names go in as-is and only
	    		// values are encoded, e.g. a=1 and b="x y" give "?a=1&b=x+y".
	    		requestURL.append( (requestURL.length() > 1 ? "&" : "") + nvpItem.getName() + "=" + URLEncoder.encode(nvpItem.getValue(), "UTF-8"));
	    	}
	    	
	    	LogManager.log(Constants.LogLevel.INFO, TAG, "addGetParameters(RestGetRequest restGetRequest) :: Method invoked");
	    	
	    	return requestURL.toString();
		}
    }
    
	// ------------------------------------------------------------------------------------------------------------------------
	private RestResponse executeRequest(HttpUriRequest httpRequest, String url) throws MobileException
    // ------------------------------------------------------------------------------------------------------------------------
    {   	
    	HttpURLConnection httpUrlConnection = null;
		SSLContext sslContext = null;

    	RestResponse restResponse = new RestResponse();
    	
		// Get Request URI and create URL object for HTTP Connection
		URL connectionUrl = null;
		try 
		{
			// A malformed URI is reported as code 7, the same code used for I/O failures below.
			connectionUrl = httpRequest.getURI().toURL();
		} 
		catch (MalformedURLException e) 
		{
			throw new MobileException(7, e.getMessage());
		}
		
		// Open URL connection
		try 
		{
	    	if (!Config.requestHttpProtocol)
	    	{
	    		if (Config.certificateValues != null)
	    		{
		    	    // One keystore file supplies both the client key material and the trusted
		    	    // certificates.
		    	    KeyStore keyStore = KeyStore.getInstance(Config.certificateValues.STORE_TYPE);
		    	    keyStore.load(new FileInputStream(Config.certificateValues.KEY_STORE_FILE),Config.certificateValues.STORE_PASSWORD.toCharArray());
	
		    	    KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");
		    	    keyManagerFactory.init(keyStore, Config.certificateValues.KEY_PASSWORD.toCharArray());
	
		    	    TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
		    	    tmf.init(keyStore);
	
		    	    sslContext = SSLContext.getInstance("TLS");
		  	    	sslContext.init(keyManagerFactory.getKeyManagers(), tmf.getTrustManagers(), null);
	    		}
		    	
				httpUrlConnection = (HttpsURLConnection)connectionUrl.openConnection();

		    	if (Config.certificateValues != null)
		    		((HttpsURLConnection)httpUrlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
	    	}
	    	else
	    	{
				httpUrlConnection = (HttpURLConnection)connectionUrl.openConnection();	    		
	    	}
		} 
		catch (Exception e) 
		{
			// Any setup failure, including keystore loading, is reported as code 9.
			if (httpUrlConnection != null)
				httpUrlConnection.disconnect();

			throw new MobileException(9, e.getLocalizedMessage());
		}
    	
		Header[] headerList = null;

		// extract http method and headers
		String httpMethod = httpRequest.getMethod();
		headerList = httpRequest.getAllHeaders();

		String responseBody = "";
        String requestMessageBody = null;
        
        int responseHttpCode = 0;
        
		try 
		{
			// Only POST and PUT carry a body. Their entity is read into a string so it can be
			// written to the connection.
			if (httpMethod.equals("POST")) 
			{
				httpUrlConnection.setDoOutput(true);
				HttpPost httpPost = (HttpPost) httpRequest;
				requestMessageBody = EntityUtils.toString(httpPost.getEntity());
			} 
			else if (httpMethod.equals("PUT")) 
			{
				httpUrlConnection.setDoOutput(true);
				HttpPut httpPut = (HttpPut) httpRequest;
				requestMessageBody = EntityUtils.toString(httpPut.getEntity());										
			}
			
			// Set the http method
			httpUrlConnection.setRequestMethod(httpMethod);
			// Read timeout of 30000 ms, i.e. 30 seconds.
			httpUrlConnection.setReadTimeout(30000);
			
			// Adds headers
			for (Header headerItem : headerList) 
			{
				// setRequestProperty overwrites an earlier value for the same name, so duplicate
				// headers collapse to the last one.
				httpUrlConnection.setRequestProperty(headerItem.getName(), headerItem.getValue());
			}
			
			// Adds message body
			if (requestMessageBody != null) 
			{
				// The body must be written before getInputStream, because reading the response
				// sends the request.
				writeOutputStreamAndFlush (httpUrlConnection, requestMessageBody);
			}
			
			InputStream inputStream = null;
			try
			{
				// HttpURLConnection throws IOException here for error statuses (400 and above),
				// which leads to the error branch.
				inputStream = httpUrlConnection.getInputStream();
			}
			catch (IOException e)
			{
				LogManager.log(Constants.LogLevel.WARNING, TAG, "input stream can not be accessed : " + e.getLocalizedMessage() + " Error code : " + httpUrlConnection.getResponseCode());
				
				LogManager.log(Constants.LogLevel.TRACE, TAG, "Errpr Debug : ");
				LogManager.log(Constants.LogLevel.TRACE, TAG, "  -> Headers");
				for (Header headerItem : headerList) 
				{
					// Credentials are not written to the log
					String headerValue = "Authorization".equalsIgnoreCase(headerItem.getName()) ? "***" : headerItem.getValue();
					LogManager.log(Constants.LogLevel.TRACE, TAG, "      " + headerItem.getName() + " = " + headerValue);
				}
				LogManager.log(Constants.LogLevel.TRACE, TAG, "  -> Body");
				LogManager.log(Constants.LogLevel.TRACE, TAG, "      " + requestMessageBody);
				LogManager.log(Constants.LogLevel.TRACE, TAG, "  -> Error Code : " + httpUrlConnection.getResponseCode());
				
				e.printStackTrace();
				
				httpUrlConnection.disconnect();
				
				// The error stream is null when the server sent no error body
				InputStream errorStream = httpUrlConnection.getErrorStream();
				// Uses code 12, the same code executeCheck throws for a missing network.
				throw new MobileException(12, e.getLocalizedMessage() + " - Error : " + (errorStream != null ? convertStreamToString(errorStream) : ""));
			}
			responseBody = convertStreamToString(inputStream);
			
			httpUrlConnection.disconnect();
			
			responseHttpCode = httpUrlConnection.getResponseCode();
			
			restResponse.setResponseCode(responseHttpCode);
			restResponse.setResponseBody(responseBody);
			RestHeader responseHeaders = new RestHeader();
			Map<String,List<String>> headers = httpUrlConnection.getHeaderFields();
			Iterator<String> iterator = headers.keySet().iterator();
			// The first header field holds the status line
			restResponse.setReasonPhrase(headers.get(iterator.next()).get(0));
			while (iterator.hasNext()) 
			{
				String headerName = iterator.next();
				// Only the first value of each header is kept.
				responseHeaders.addHeaderItem(headerName, headers.get(headerName).get(0));
			}
			restResponse.setResponseHeader(responseHeaders);

		} 
		catch (IOException e) 
		{
			httpUrlConnection.disconnect();
			
			// Any other I/O failure while sending or reading is reported as code 7.
			throw new MobileException(7, e.getLocalizedMessage());
		}

		return restResponse;
    }
    
	// ------------------------------------------------------------------------------------------------------------------------
	private String convertStreamToString(InputStream is) 
    // ------------------------------------------------------------------------------------------------------------------------
    {

		LogManager.log(Constants.LogLevel.INFO, TAG, "convertStreamToString(InputStream inputStream) :: Method invoked");
		
    	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try 
        {
            // Every line gets "\n" appended, so the result always ends with a newline and CRLF
            // line endings become LF.
            while ((line = reader.readLine()) != null) 
            {
                sb.append(line + "\n");
            }
        } 
        catch (Exception e) 
        {
        	LogManager.log(Constants.LogLevel.ERROR, TAG, "convertStreamToString(InputStream inputStream) :: IOException : " + e.getLocalizedMessage());
        }
        finally 
        {
            try 
            {
                // The stream is closed even after a read error. In that case the partial text read
                // so far is returned.
                is.close();
            } 
            catch (IOException e) 
            {
            	LogManager.log(Constants.LogLevel.ERROR, TAG, "convertStreamToString(InputStream inputStream) :: IOException : " + e.getLocalizedMessage());
            }
        }
        return sb.toString();
    }
    
	// ------------------------------------------------------------------------------------------------------------------------
	protected String getURL(RestRequest restRequest)
    // ------------------------------------------------------------------------------------------------------------------------
    {
		if(Constants.LoginType.ANONYMOUS == Config.loginType)
		{    		
			return getUrlPrefix() + Config.getBaseUrl() + REST_SERVICE_BASE_ANONYMOUS + Config.userName + restRequest.getServiceUrlSuffix() ;
		}
		else
		{
			return getUrlPrefix() + Config.getBaseUrl() + REST_SERVICE_BASE + Config.userName + restRequest.getServiceUrlSuffix() ;
		}
    }
	
	// ------------------------------------------------------------------------------------------------------------------------
	protected HttpDelete getHttpDeleteRequest(String url, RestDeleteRequest restDeleteRequest) throws Exception
    // ------------------------------------------------------------------------------------------------------------------------
    {
		return (HttpDelete)addHeaderParameters(new HttpDelete(url), restDeleteRequest);
    }

	// ------------------------------------------------------------------------------------------------------------------------
	protected HttpGet getHttpGetRequest(String url, RestGetRequest restGetRequest) throws Exception
    // ------------------------------------------------------------------------------------------------------------------------
    {
		// The query string is added only to the request URI. The url string handed to the task
		// does not include it.
		return (HttpGet)addHeaderParameters(new HttpGet(url+addGetParameters(restGetRequest)), restGetRequest);
    }

	// ------------------------------------------------------------------------------------------------------------------------
	protected HttpPut getHttpPutRequest(String url, RestPutRequest restPutRequest) throws Exception
    // ------------------------------------------------------------------------------------------------------------------------
    {
		return (HttpPut)addHeaderParameters(new HttpPut(url), restPutRequest);
    }

	// ------------------------------------------------------------------------------------------------------------------------
	protected HttpPost getHttpPostRequest(String url, RestPostRequest restPostRequest) throws Exception
    // ------------------------------------------------------------------------------------------------------------------------
    {
		return (HttpPost)addHeaderParameters(new HttpPost(url), restPostRequest);

    }

	// ------------------------------------------------------------------------------------------------------------------------
	protected BackgroundRequestTask getBackgroundProcessor()
    // ------------------------------------------------------------------------------------------------------------------------
    {
    	// Protected so a subclass can supply its own task.
    	return new BackgroundRequestTask();
    }
	
	// ------------------------------------------------------------------------------------------------------------------------
	private void writeOutputStreamAndFlush(HttpURLConnection httpUrlConnection, String l_strMsgBody) throws IOException 
	// ------------------------------------------------------------------------------------------------------------------------
	{
		OutputStream l_objOutputStream = httpUrlConnection.getOutputStream();
		l_objOutputStream.write(l_strMsgBody.getBytes());
		l_objOutputStream.flush();
		l_objOutputStream.close();
	}
	
	// ------------------------------------------------------------------------------------------------------------------------
	private String getUrlPrefix() 
	// ------------------------------------------------------------------------------------------------------------------------
	{
		// Must stay in step with the HttpsURLConnection cast in executeRequest, which uses the
		// same flag.
		if (Config.requestHttpProtocol)
		{
			return REST_SERVICE_PROTOCOL_IDENTIFIER_NONSECURE;
		}
		
		return REST_SERVICE_PROTOCOL_IDENTIFIER_SECURE;
	}
	
	// ------------------------------------------------------------------------------------------------------------------------
	protected void executeCheck() throws Exception
	// ------------------------------------------------------------------------------------------------------------------------
	{
		// Checked on every execute call before any work is done.
		if (!NetworkUtility.getInstance().isNetworkAvailable()) 
		{
			throw new MobileException(12, "network is not available");
		}
	}
	
	// Inner Class
	// --------------------------------------------------------------------------------------------------------------------------------
	class BackgroundRequestTask extends AsyncTask<Object, Void, TaskResult>
	// --------------------------------------------------------------------------------------------------------------------------------
	{
		/**
		 * Set in runInBackground and read later by the runnable in deliverResult.
		 */
		RestResponseHandler handler;
		
		// ------------------------------------------------------------------------------------------------------------------------
		protected TaskResult runInBackground(Object... params)
		// ------------------------------------------------------------------------------------------------------------------------
		{
			// Casts follow the slot order built in the execute methods.
			HttpUriRequest httpRequest = (HttpUriRequest)params[0];
			String url = (String)params[1];
			handler = (RestResponseHandler)params[2];
			
			TaskResult taskResult = new TaskResult();
			try
			{
				// Only MobileException is captured into the result. Any other exception leaves
				// this method.
				taskResult.setResponse(executeRequest(httpRequest, url));
			}
			catch (MobileException e)
			{
				LogManager.log(Constants.LogLevel.ERROR, TAG, "doInBackground(Object... params) :: Exception : " + e.getLocalizedMessage());
				taskResult.setException(e);
			}
			
			LogManager.log(Constants.LogLevel.INFO, TAG, "doInBackground(Object... params) :: Background process was successfull");
			
			return taskResult;
		}
		
		// ------------------------------------------------------------------------------------------------------------------------
		protected void deliverResult(final TaskResult result) 
		// ------------------------------------------------------------------------------------------------------------------------
		{
			// The handler is not called directly here but through threadDispatcher.
			threadDispatcher.dispatchTask(new Runnable() 
			{
				@Override
				public void run() 
				{
					// An exception takes priority. onFinish is called only when none was recorded.
					LogManager.log(Constants.LogLevel.INFO, TAG, "onPostExecute(RestResponse response)");

					// Notify the response handler
					if (result.getException() != null)
					{
						handler.onException(result.getException());						
					}
					else
					{
						handler.onFinish(result.getResponse());
					}
				}
			});								
		}		
		
		// ------------------------------------------------------------------------------------------------------------------------
		@Override
		protected void onPostExecute(TaskResult taskResult) 
		// ------------------------------------------------------------------------------------------------------------------------
		{
			deliverResult(taskResult);
		}
		
		// ------------------------------------------------------------------------------------------------------------------------
		@Override
		protected TaskResult doInBackground(Object... params) 
		// ------------------------------------------------------------------------------------------------------------------------
		{
			// Runs on the AsyncTask worker thread, so network work stays off the calling thread.
			return runInBackground(params);
		}
	}
	
	// ------------------------------------------------------------------------------------------------------------------------
	class TaskResult
	{
		/**
		 * Holds either a response or an exception.
		 */
		private RestResponse response;
		private Exception exception;
		
		public RestResponse getResponse() 
		{
			return response;
		}
		
		public void setResponse(RestResponse response) 
		{
			this.response = response;
		}
		
		public Exception getException() 
		{
			return exception;
		}
		
		public void setException(Exception exception) 
		{
			this.exception = exception;
		}
	}
}
// -----------------------------------------------------------------------------------------------------------------------------------
