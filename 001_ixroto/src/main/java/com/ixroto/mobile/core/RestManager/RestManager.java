/*
 * Sends REST requests with the Apache HTTP client on the AsyncTask thread pool and hands each
 * outcome to a RestResponseHandler. Each execute overload first checks the network. It then builds
 * the HTTP request from a RestRequest subclass, copies its headers, adds a query string or JSON
 * body, and starts a fresh RequestTask with the request, the handler and the body text. The task
 * calls RestConnector in the background. In onPostExecute it dispatches a Runnable through the
 * shared ThreadDispatcher, which routes the result to onResponseReady or to failure.
 */
package com.ixroto.mobile.core.RestManager;

import android.os.AsyncTask;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.utilities.NetworkUtility;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestManager {

	private final String TAG = "RestManager";
	/**
	 * Time of the most recent send, written by every task and read in later log lines; concurrent
	 * requests share it, so a log line may show another request's time.
	 */
	long requestTime;	

	private static RestManager manager;
	
	private ThreadDispatcher threadDispatcher = new ThreadDispatcher(); 
	
	private RestManager() {
	}

	/**
	 * Lazily creates the shared instance on first call; synchronized so two threads cannot build
	 * two instances, while setInstance and reset replace or clear it without locking.
	 */
	public static synchronized RestManager getInstance() {
		if (null == manager) {
			manager = new RestManager();
		}
		
		return manager;
	}
	
	public static  void setInstance(RestManager manager)
	{
		RestManager.manager = manager;
	}
	
	public static void reset() {						
		manager = null;
	}

	public void execute(final RestDeleteRequest restDeleteRequest,
			final RestResponseHandler restResponseHandler) throws Exception {

		// Runs before any request object is built, so with no network the call throws and no task
		// starts.
		executeCheck();
		HttpDelete httpDelete = (HttpDelete) addHeaderParameters(
				new HttpDelete(restDeleteRequest.getServiceUrl()),
				restDeleteRequest);

		RequestTask backgroundProcessor = getBackgroundProcessor();
		
		// The Object array is positional: request, handler, body text, read by sendRequest at
		// index 0, 1 and 2; a DELETE passes no body.
		backgroundProcessor.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Object[] {
						httpDelete, restResponseHandler, null });
			
	}
		
	public void execute(final RestGetRequest restGetRequest, final RestResponseHandler restResponseHandler) throws Exception {
		
		executeCheck();		
		// The query string from addGetParameters is appended to the service URL as is; with no
		// parameters nothing is appended.
		HttpGet httpGet = (HttpGet) addHeaderParameters(new HttpGet(restGetRequest.getServiceUrl() + addGetParameters(restGetRequest)), restGetRequest);
		RequestTask backgroundProcessor = getBackgroundProcessor();

		backgroundProcessor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[] { httpGet, restResponseHandler,null });
	}

	public void execute(final RestPostRequest restPostRequest,
			final RestResponseHandler restResponseHandler) throws Exception {
		executeCheck();
		HttpPost httpPost = (HttpPost) addHeaderParameters(new HttpPost(
				restPostRequest.getServiceUrl()), restPostRequest);
		JSONObject messageBody = restPostRequest.getMessageBody();
		// Without a body no entity is set, and the task logs a null body.
		if (messageBody != null) {
			StringEntity entity = new StringEntity(messageBody.toString(),
					"UTF-8");
			httpPost.setEntity(entity);
		}

		RequestTask backgroundProcessor = getBackgroundProcessor();

		backgroundProcessor.executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new Object[] { httpPost,
						restResponseHandler, messageBody != null ? messageBody.toString(): null });

	}

	public void execute(final RestPutRequest restPutRequest, final RestResponseHandler restResponseHandler) throws Exception {

		executeCheck();

		HttpPut httpPut = (HttpPut) addHeaderParameters(new HttpPut(restPutRequest.getServiceUrl()), restPutRequest);
		JSONObject messageBody = restPutRequest.getMessageBody();
		if (messageBody != null) {
			StringEntity entity = new StringEntity(messageBody.toString(), "UTF-8");

			httpPut.setEntity(entity);
			// Also stores the body text on the handler's requestBody field.
			restResponseHandler.requestBody = messageBody.toString();
		}

		RequestTask backgroundProcessor = getBackgroundProcessor();

		backgroundProcessor.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[] { httpPut, restResponseHandler, messageBody != null ? messageBody.toString() : null });

	}

	/**
	 * addHeader appends rather than replaces, so a name listed twice is sent twice; the same
	 * object is returned, which is why callers can cast back to their concrete request type.
	 */
	private HttpUriRequest addHeaderParameters(HttpUriRequest request,
			RestRequest restRequest) throws Exception {
		for (NameValuePair nameValuePair : restRequest.getMessageHeader()
				.getMessageHeader()) {
			request.addHeader(nameValuePair.getName(), nameValuePair.getValue());
		}

		return (HttpUriRequest) request;
	}

	/**
	 * Builds the query string, URL-encoding values in UTF-8 but leaving names as given; pairs a=1
	 * and b="x y" give "?a=1&b=x+y", and an empty list returns "" so no '?' is added.
	 */
	private String addGetParameters(RestGetRequest restGetRequest)
			throws Exception {
		List<NameValuePair> params = restGetRequest.getHttpParameters()
				.getParams();
		if (params.isEmpty()) {
			return "";
		}
		StringBuffer post = new StringBuffer();
		post.append("?");
		for (NameValuePair nameValuePair : params) {
			// post.length() > 1 is false only right after the leading '?', so the first pair gets
			// no '&'.
			post.append((post.length() > 1 ? "&" : "")
					+ nameValuePair.getName() + "="
					+ (URLEncoder.encode((nameValuePair.getValue()), "UTF-8")));
		}

		LogManager.log(Constants.LogLevel.INFO, TAG, "addGetParameters(RestGetRequest restGetRequest) :: Method invoked");
		return post.toString();
	}

	/**
	 * Holds the outcome of one request: the response when RestConnector returns, or the
	 * MobileException it threw.
	 */
	protected class ServiceAsyncTaskResult {
		RestResponse response;
		private Exception exception;

		public RestResponse getResponse() {
			return response;
		}

		public void setResponse(RestResponse response) {
			this.response = response;
		}

		public Exception getException() {
			return exception;
		}

		public void setException(Exception exception) {
			this.exception = exception;
		}			
	}

	/**
	 * A new task is built per request because an AsyncTask instance can run only once;
	 * responseHandler is set in the background step and read later in onPostExecute.
	 */
	final class RequestTask extends
			AsyncTask<Object, Void, ServiceAsyncTaskResult> {
		RestResponseHandler responseHandler;

		private ServiceAsyncTaskResult sendRequest(Object... params) {
			final HttpUriRequest httpRequest = (HttpUriRequest) params[0];

			final String urlStr = httpRequest.getURI().toString();

			final String body = (String) params[2];

			responseHandler = (RestResponseHandler) params[1];

			long time = System.currentTimeMillis();

			requestTime = time;

			LogManager.log(
					Constants.LogLevel.TRACE,
					TAG,
					"Request: Request sent: " + time + " "
							+ httpRequest.getMethod() + " " + urlStr
							+ "\r\nBody: " + body + "\r\nHeaders"
							+ Arrays.toString(httpRequest.getAllHeaders()));

			ServiceAsyncTaskResult taskResult = new ServiceAsyncTaskResult();
			try {
				new RestConnector();
				
				// Only MobileException is caught and stored, so the result holds either a response
				// or an exception.
				taskResult.setResponse(RestConnector.execute(httpRequest));
			}
			catch (MobileException e) {
				LogManager.log(
						Constants.LogLevel.ERROR,
						TAG,
						"Request: Request sent error:" + time
								+ ", doInBackground(Object... params) :: Exception : "
								+ e.getLocalizedMessage());
				taskResult.setException(e);
			}

			return taskResult;
		}

		@Override
		protected final ServiceAsyncTaskResult doInBackground(
				final Object[] params) {
			return sendRequest(params);
		}

		@Override
		protected final void onPostExecute(final ServiceAsyncTaskResult taskResult) {
			
			// onPostExecute runs on the main thread; result handling is handed to
			// threadDispatcher, so handler callbacks run wherever it dispatches them.
			threadDispatcher.dispatchTask(new Runnable() {
				
				@Override
				public void run() {
					
					RestResponse response = taskResult.response;
					
		 		    // A transport exception is mapped to the handler's error code and message
		 		    // first.
		 		    if (taskResult.getException() != null)
					 {
					 		responseHandler.setErrorCode(NetworkUtility.convertToErrorCode(taskResult.getException()));
							responseHandler.setErrorMessage(NetworkUtility.convertToMessage(taskResult.getException()));
					 }
					
					// A 500 reply overrides that with the server error code and appends the
					// response entity text to the message.
					if (taskResult.getResponse() != null && taskResult.getResponse().getCode() == 500)
					{						
							LogManager.log(Constants.LogLevel.TRACE, TAG,"Request: Request sent: " + requestTime);
							
							responseHandler.setErrorCode(Constants.MOBILE_ERROR_SERVER_ERROR);
							responseHandler.setErrorMessage(
												MobileException.getExceptionDescription(Constants.MOBILE_ERROR_SERVER_ERROR)
												+ ": " + taskResult.getResponse().getEntity());
					}
								
										
					// Any error code other than MOBILE_ERROR_UNEXPECTED, whether set above or
					// already on the handler, ends here in failure; only a handler still holding
					// MOBILE_ERROR_UNEXPECTED goes on to read the response.
					if (responseHandler.getErrorCode() != Constants.MOBILE_ERROR_UNEXPECTED)
					{
						if(responseHandler != null )
						{
							responseHandler.failure(response);
							return;
						}
					}					
					
					LogManager.log(Constants.LogLevel.TRACE, TAG, "Response: Response received: "+ requestTime);
					
					String contentType = responseHandler.getContentType(taskResult.getResponse().getHeader());
					
					int statusCode = taskResult.getResponse().getCode();
						
					// For 2xx responses, only JSON content is parsed. A 2xx response with any
					// other content type is passed to failure.
					if ((statusCode >= 200) && (statusCode < 300))						
					{						
						if (contentType != null && contentType.equalsIgnoreCase(RestResponseHandler.CONTENT_TYPE_JSON))
						{									
							String entityString = taskResult.getResponse().getEntity();
						
							try 
							{							 											
								// An empty or null body sets the error fields and is passed
								// to failure.
								if ((entityString != null) && (entityString.length() > 0))
								{
									// A body starting with '[' is parsed as an array, anything
									// else as an object; "[1,2]" yields a JSONArray, while " [1]"
									// with a leading space goes to JSONObject, throws
									// JSONException and ends in failure.
									if (entityString.charAt(0)== '['){
										responseHandler.onResponseReady(new JSONArray(entityString));
									} 
									else
									{
										responseHandler.onResponseReady(new JSONObject(entityString));
									}
								} 
								else 
								{
									String message = MobileException
											.getExceptionDescription(Constants.MOBILE_ERROR_UNEXPECTED);
									message += ": Response entity not valid JSON";
									responseHandler.setErrorCode(Constants.MOBILE_ERROR_UNEXPECTED);
									responseHandler.setErrorMessage(message);
									responseHandler.failure(response);
									}
							} 
							catch (JSONException jsonException) 
								{
									responseHandler.setErrorCode(Constants.MOBILE_ERROR_UNEXPECTED);
									responseHandler.setErrorMessage(jsonException.getLocalizedMessage());	
									LogManager.log( Constants.LogLevel.ERROR,TAG,"Response: Request: time: "+ requestTime + " response ready : failure: there was a problem on receiving response");
									responseHandler.failure(response);
								}
							// Every path through run ends in exactly one callback, onResponseReady
							// or failure, so each branch returns after making it.
							return;
						}
						// A 2xx reply that is not JSON, or has no content type, goes to failure.
						responseHandler.failure(response);
						return;
					} //for other codes ex: 404					
					else 
					{
					// Status codes outside 200 to 299 are logged and passed to failure with the
					// raw response.
					LogManager.log(Constants.LogLevel.ERROR,TAG,"Response: Response is empty, response code is: "
										+ response.getCode());
					}
					
					if (responseHandler != null)
						responseHandler.failure(response);

				}
			});
			
		}
	}

	/**
	 * Returns a new task on each call; protected so a subclass can supply its own task.
	 */
	protected RequestTask getBackgroundProcessor() {
		return new RequestTask();
	}

	/**
	 * Throws MobileException when NetworkUtility reports no network, before any request is built.
	 */
	protected void executeCheck() throws Exception {		
		if (!NetworkUtility.getInstance().isNetworkAvailable())
			throw new MobileException(4012, "network is not available");
	}
	
}
