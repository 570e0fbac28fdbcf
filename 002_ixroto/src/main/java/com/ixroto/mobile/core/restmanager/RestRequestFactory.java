/*
 * Builds GET, POST, PUT and DELETE requests and HTTP parameter sets, with a one-shot override. A
 * setter stores a ready-made request, and the next matching create call returns it instead of
 * building one, then clears it. Every method is static and synchronized on the class, so a setter
 * and a create call never interleave across threads. The state is static, so one pending override
 * serves the whole process and goes to whichever caller next creates that kind of request.
 */
package com.ixroto.mobile.core.restmanager;

import org.json.JSONObject;

// -----------------------------------------------------------------------------------------------------------------------------------
public class RestRequestFactory 
// -----------------------------------------------------------------------------------------------------------------------------------
{
	/**
	 * Pending POST override from setRestPostRequest; every create call leaves it null, so each
	 * override is handed out once.
	 */
	private static RestPostRequest restPostRequest;
	/**
	 * Holds the POST request most recently returned; it is read only as the return value of
	 * createRestPostRequest.
	 */
	private static RestPostRequest tmpRestPostRequest;
	private static RestGetRequest restGetRequest;
	private static RestGetRequest tmpRestGetRequest;
	private static RestPutRequest restPutRequest;
	private static RestPutRequest tmpRestPutRequest;
	private static RestDeleteRequest restDeleteRequest;
	private static RestDeleteRequest tmpRestDeleteRequest;
	/**
	 * Only this class assigns this private field, and only with a new object that it clears at
	 * once or with null, so createRestRequestHttpParameters always returns a freshly built object.
	 */
	private static RestRequestHttpParameters restRequestHttpParameters;
	private static RestRequestHttpParameters tmpRestRequestHttpParameters;
	
	// ------------------------------------------------------------------------------------------------------------------------
	public static synchronized RestPostRequest createRestPostRequest(JSONObject messageBody, String serviceUrlSuffix)
	// ------------------------------------------------------------------------------------------------------------------------
	{
		// Example: after setRestPostRequest(r), createRestPostRequest(b, "x") returns r and
		// ignores b and "x"; a second createRestPostRequest(b, "x") finds null and returns a new
		// RestPostRequest(b, "x").
		if (restPostRequest == null)
		{
			// The new object passes through the override field only briefly; the net effect is a
			// plain new request with default headers.
			restPostRequest = new RestPostRequest(messageBody, serviceUrlSuffix);
			tmpRestPostRequest = restPostRequest;
			restPostRequest = null;
		}
		else
		{
			tmpRestPostRequest = restPostRequest;
			restPostRequest = null;
		}
		
		return tmpRestPostRequest;
	}
	
	// ------------------------------------------------------------------------------------------------------------------------
	public static synchronized void setRestPostRequest(RestPostRequest restPostRequest)
	// ------------------------------------------------------------------------------------------------------------------------
	{
		// Passing null cancels a pending override; two calls before a create keep only the second
		// request.
		RestRequestFactory.restPostRequest = restPostRequest;
	}
	
	// ------------------------------------------------------------------------------------------------------------------------
	public static synchronized RestGetRequest createRestGetRequest(RestRequestHttpParameters httpParams, String serviceUrlSuffix) 
	// ------------------------------------------------------------------------------------------------------------------------
	{
		// Follows the same one-shot rule as POST: a pending override from setRestGetRequest is
		// returned in place of a new request, and httpParams then goes unused.
		if (restGetRequest == null)
		{
			restGetRequest = new RestGetRequest(httpParams, serviceUrlSuffix);
			tmpRestGetRequest = restGetRequest;
			restGetRequest = null;
		}
		else
		{
			tmpRestGetRequest = restGetRequest;
			restGetRequest = null;
		}
		
		return tmpRestGetRequest;
	}
	
	// ------------------------------------------------------------------------------------------------------------------------
	public static synchronized void setRestGetRequest(RestGetRequest restGetRequest)
	// ------------------------------------------------------------------------------------------------------------------------
	{
		RestRequestFactory.restGetRequest = restGetRequest;
	}
	
	// ------------------------------------------------------------------------------------------------------------------------
	public static synchronized RestPutRequest createRestPutRequest(JSONObject messageBody, String serviceUrlSuffix) 
	// ------------------------------------------------------------------------------------------------------------------------
	{
		// PUT follows the same rule; while an override is pending, messageBody and
		// serviceUrlSuffix are ignored.
		if (restPutRequest == null)
		{
			restPutRequest = new RestPutRequest(messageBody, serviceUrlSuffix);
			tmpRestPutRequest = restPutRequest;
			restPutRequest = null;
		}
		else
		{
			tmpRestPutRequest = restPutRequest;
			restPutRequest = null;
		}
		
		return tmpRestPutRequest;
	}
	
	// ------------------------------------------------------------------------------------------------------------------------
	public static synchronized void setRestPutRequest(RestPutRequest restPutRequest)
	// ------------------------------------------------------------------------------------------------------------------------
	{
		RestRequestFactory.restPutRequest = restPutRequest;
	}
	
	// ------------------------------------------------------------------------------------------------------------------------
	public static synchronized RestDeleteRequest createRestDeleteRequest(String serviceUrlSuffix) 
	// ------------------------------------------------------------------------------------------------------------------------
	{
		// DELETE takes only the suffix; a pending override from setRestDeleteRequest is returned
		// once in its place.
		if (restDeleteRequest == null)
		{
			restDeleteRequest = new RestDeleteRequest(serviceUrlSuffix);
			tmpRestDeleteRequest = restDeleteRequest;
			restDeleteRequest = null;
		}
		else
		{
			tmpRestDeleteRequest = restDeleteRequest;
			restDeleteRequest = null;
		}
		
		return tmpRestDeleteRequest;
	}
	
	// ------------------------------------------------------------------------------------------------------------------------
	public static synchronized void setRestDeleteRequest(RestDeleteRequest restDeleteRequest)
	// ------------------------------------------------------------------------------------------------------------------------
	{
		RestRequestFactory.restDeleteRequest = restDeleteRequest;
	}
	
	// ------------------------------------------------------------------------------------------------------------------------
	public static synchronized RestRequestHttpParameters createRestRequestHttpParameters()
	// ------------------------------------------------------------------------------------------------------------------------
	{
		if (restRequestHttpParameters == null)
		{
			restRequestHttpParameters = new RestRequestHttpParameters();
			tmpRestRequestHttpParameters = restRequestHttpParameters;
			restRequestHttpParameters = null;
		}
		else
		{
			tmpRestRequestHttpParameters = restRequestHttpParameters;
			restRequestHttpParameters = null;
		}
		
		return tmpRestRequestHttpParameters;
	}
	
	// ------------------------------------------------------------------------------------------------------------------------

}
// -----------------------------------------------------------------------------------------------------------------------------------
