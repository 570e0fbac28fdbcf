/*
 * Sends REST requests off the calling thread and reports each outcome to a response handler. A
 * caller gets the shared manager from getInstance and calls execute, which checks the network and
 * packs the request, its URL and the handler into a three-slot array. It then starts a fresh
 * BackgroundRequestTask. The task runs the request through RestConnection in the background and
 * wraps the response, or the caught MobileException, in a TaskResult. On completion it hands a
 * runnable to the manager's single ThreadDispatcher, and that runnable calls the handler's
 * parseException or parseRestResponse.
 */
package com.ixroto.mobile.core.restmanager;

import android.os.AsyncTask;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.impl.utilities.NetworkUtility;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

// -----------------------------------------------------------------------------------------------------------------------------------
public class RestManager
// -----------------------------------------------------------------------------------------------------------------------------------
{
	// ------------------------------------------------------------------------------------------------------------------------
    private static RestManager manager;
    
    /**
     * This is an instance field, but both inner classes read it, so the log lines of the manager
     * and its tasks all carry this tag.
     */
    private final String TAG = "RestManager";
    
    /**
     * Created once in the private constructor and shared by every task this manager starts;
     * deliverResult routes each handler call through it.
     */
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
		// Built lazily on the first call; because the method is synchronized, two threads calling
		// it first at the same moment cannot build two managers.
		if (manager == null) {
			manager = new RestManager();
		}
		
		return manager;
    }
    
	// ------------------------------------------------------------------------------------------------------------------------
	public static void setInstance(RestManager restManager)
    // ------------------------------------------------------------------------------------------------------------------------
    {
        // Replaces the shared manager, for example with a subclass that overrides
        // getBackgroundProcessor or executeCheck; later getInstance calls return it until reset or
        // another setInstance.
        manager = restManager;
    }
    
	// ------------------------------------------------------------------------------------------------------------------------
	public static void reset()
    // ------------------------------------------------------------------------------------------------------------------------
    {
		// The next getInstance then builds a new manager with its own ThreadDispatcher; tasks
		// already started keep the old one, since each inner task reaches the dispatcher through
		// its enclosing manager.
		manager = null;
    }
    
	// ------------------------------------------------------------------------------------------------------------------------
	public void execute(RestRequest restRequest, RestResponseHandler handler) throws Exception
    // ------------------------------------------------------------------------------------------------------------------------
    {
    	// Runs first, so without a network it throws MobileException code 12 before any task is
    	// started.
    	executeCheck();

		// Read once and carried in slot 1, so the background task can name the URL in its error
		// log.
		String url = restRequest.getURL();
		// Slot order is a contract with runInBackground, which casts slot 0 to RestRequest, slot 1
		// to String and slot 2 to RestResponseHandler; reordering here fails there with a
		// ClassCastException on the worker thread.
		Object params[] = new Object[3];
		params[0] = restRequest;
		params[1] = url;
		params[2] = handler;
    	
    	LogManager.log(Constants.LogLevel.INFO, TAG, "execute(" + restRequest.getMethod() + " " + url + ") :: Method invoked");
		
		// A new task is needed for each call because an AsyncTask instance can be executed only
		// once; a second execute on the same instance throws IllegalStateException.
		BackgroundRequestTask backgroundRequestTask = getBackgroundProcessor();
		// Returns at once; the outcome reaches the handler later through deliverResult, so execute
		// itself throws only for the network check or a failure before this line.
		backgroundRequestTask.execute(params);
    }
    
	// ------------------------------------------------------------------------------------------------------------------------
	protected BackgroundRequestTask getBackgroundProcessor()
    // ------------------------------------------------------------------------------------------------------------------------
    {
    	// Protected so a subclass can supply its own task; whatever it returns must be a task that
    	// has not run yet.
    	return new BackgroundRequestTask();
    }
	
	// ------------------------------------------------------------------------------------------------------------------------
	protected void executeCheck() throws Exception
	// ------------------------------------------------------------------------------------------------------------------------
	{
		// The shared NetworkUtility instance answers the check; overriding this method changes the
		// gate for every execute call.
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
		 * Filled from slot 2 in runInBackground and read later in deliverResult, so it stays null
		 * until the background step has run.
		 */
		RestResponseHandler handler;
		
		// ------------------------------------------------------------------------------------------------------------------------
		protected TaskResult runInBackground(Object... params)
		// ------------------------------------------------------------------------------------------------------------------------
		{
			RestRequest restRequest = (RestRequest)params[0];
			String url = (String)params[1];
			handler = (RestResponseHandler)params[2];
			
			TaskResult taskResult = new TaskResult();
			try
			{
				// Uses a new RestConnection for each request; only MobileException is caught and
				// stored, and in that case the response field stays null.
				taskResult.setResponse(new RestConnection().executeRequest(restRequest));
			}
			catch (MobileException e)
			{
				LogManager.log(Constants.LogLevel.ERROR, TAG, "doInBackground(Object... params) :: Exception : " + e.getLocalizedMessage() + " URL : " + url);
				taskResult.setException(e);
			}
			
			LogManager.log(Constants.LogLevel.INFO, TAG, "doInBackground(Object... params) :: Background process was successfull");
			
			return taskResult;
		}
		
		// ------------------------------------------------------------------------------------------------------------------------
		protected void deliverResult(final TaskResult result) 
		// ------------------------------------------------------------------------------------------------------------------------
		{
			// The handler call is handed to the manager's dispatcher rather than made here, so
			// ThreadDispatcher decides which thread runs it.
			threadDispatcher.dispatchTask(new Runnable() 
			{
				@Override
				public void run() 
				{
					LogManager.log(Constants.LogLevel.INFO, TAG, "onPostExecute(RestResponse response)");

					// Notify the response handler, which judges the response and calls onFinish or onFail
					if (result.getException() != null)
					{
						// The exception takes priority: when one was stored the response is never
						// passed on; otherwise the response goes to parseRestResponse even if
						// RestConnection returned null.
						handler.parseException(result.getException());
					}
					else
					{
						handler.parseRestResponse(result.getResponse());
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
			// Framework entry point on the worker thread; it only forwards to runInBackground, and
			// AsyncTask passes the result on to onPostExecute.
			return runInBackground(params);
		}
	}
	
	// ------------------------------------------------------------------------------------------------------------------------
	class TaskResult
	{
		/**
		 * runInBackground sets at most one of these two fields: the response on success, or the
		 * exception when it catches a MobileException.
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
