/*
 * Fetches the user's address book and searches the directory over REST, and reports the results to
 * one application listener. Each public call first checks that a listener is set, then hands the
 * work to the ABServiceThreadDispatcher task thread. That thread builds the request URL from
 * Config and runs it through RestManager. The response handler parses the body with
 * AddressBookWrapper, and each success or failure goes back to the listener through
 * dispatchCallback. setAddressBookApplicationListener has to be called before retrieve or
 * searchDirectory.
 */
package com.ixroto.mobile.impl.services.addressbook;

import com.ixroto.mobile.api.services.addressbook.AddressBookApplicationListener;
import com.ixroto.mobile.api.services.addressbook.AddressBookServiceInterface;
import com.ixroto.mobile.api.services.addressbook.ContactInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.restmanager.RestGetRequest;
import com.ixroto.mobile.core.restmanager.RestManager;
import com.ixroto.mobile.core.restmanager.RestRequestFactory;
import com.ixroto.mobile.core.restmanager.RestRequestHttpParameters;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides the implementations for the functionalities of address
 * book service.
 * 
 * 
 */
public class AddressBookService implements AddressBookServiceInterface
{
    /**
     * Single instance, created on the first getInstance call.
     */
    public static AddressBookService instance = null;

    /**
     * Shared dispatcher: dispatchTask runs the network work and dispatchCallback carries every
     * listener call.
     */
    private ABServiceThreadDispatcher threadDispatcher;
    

    private static final String TAG = "service.AddressBookService";
    
    /**
     * The listener is read when each callback runs, not captured, so replacing it while a request
     * is in flight sends that request's result to the new listener.
     */
    private AddressBookApplicationListener addressBookListener;
    
    private static final String ERRORMESSAGE_RETRIEVE = "Failed to retrieve contacts";
    private static final String ERRORMESSAGE_SEARCH = "Failed to search contacts";

    private enum REQUEST_TYPE
    {
        SEARCH,
        RETRIEVE
    }
    
    /**
     * Constructor
     */
    private AddressBookService()
    {
        threadDispatcher = ABServiceThreadDispatcher.getInstance();
    }

    /**
     * Gets the instance of the AddressBookService.
     * 
     * @return The instance of the address book service.
     */
    public static AddressBookService getInstance()
    {
        if (null == instance)
        {
            instance = new AddressBookService();
        }
        return instance;
    }
    
    /**
     * This method request an address book from the connected node
     * 
     * @throws MobileException
     */
    public void retrieve() throws MobileException
    {
        // Checked on the caller's thread, so a missing listener fails at once with MobileException
        // 4011 instead of the result being lost later.
        if(addressBookListener == null)
        {
            throw new MobileException(4011, "AddressBookApplicationListener is null");
        }
        
        threadDispatcher.dispatchTask(new Runnable()
        {
           
            public void run()
            {
                final RestResponseHandler responseHandler = new RestResponseHandler(
                        "addressBookResponse", "AddressBookResponseHandler")
                {
                    @Override
                    public void onFinish(RestResponse response)
                    {
                        AddressBookWrapper wrapper = null;
                        try
                        {
                            // A body that is not a JSON object throws JSONException and ends in
                            // the catch below with error 4007.
                            wrapper = new AddressBookWrapper(new JSONObject(response
                                    .getResponseBody()));

                            final List<ContactInterface> tempList = wrapper.getContacts();
                            // The wrapper leaves the list null when the addressBookResponse object
                            // is missing, its statusCode is not 0, the entries array is missing,
                            // or an entry is not an object, and each of these reports 4007. An
                            // empty array gives an empty list and counts as success.
                            if(tempList == null)
                            {
                                LogManager.log(
                                        Constants.LogLevel.ERROR,
                                        TAG,
                                        "retrieve() :: "
                                                + ERRORMESSAGE_RETRIEVE);
                                retrieveFailure(new MobileError(4007, ERRORMESSAGE_RETRIEVE));
                            }
                            else
                            {
                                // tempList is final so that the callback task can use it after
                                // onFinish returns.
                                threadDispatcher.dispatchCallback(new Runnable()
                                {
                                    
                                    public void run()
                                    {
                                        addressBookListener.retrieveSucceed(tempList);
                                    }
                                }); 
                                LogManager.log(
                                        Constants.LogLevel.INFO,
                                        TAG,
                                        "retrieve() :: Retrieve contacts succeeded");
                               
                            }   
                            
                        }
                        catch (JSONException e)
                        {
                            LogManager
                                    .log(Constants.LogLevel.ERROR, TAG,
                                            "retrieve() :: "+ERRORMESSAGE_RETRIEVE);
                            retrieveFailure(new MobileError(4007, ERRORMESSAGE_RETRIEVE));
                        }
                    }

                    // Errors from RestManager go to the listener unchanged.
                    @Override
                    public void onFail(MobileError error)
                    {
                        LogManager
                                .log(Constants.LogLevel.ERROR,TAG, " retrieve() :: " + error.getErrorMessage());
                        retrieveFailure(error);
                    }
                };

                // For user name u the path ends in /rest/version/1/user/u/addressbook/, with a
                // trailing slash that the directory URL does not have.
                String serviceUrl = Config.getUrlPrefix() + Config.getBaseUrl()
                        + "/rest/version/1/user/" + Config.userName + "/addressbook/";

                RestGetRequest getRequest = RestRequestFactory.createRestGetRequest(
                        RestRequestFactory.createRestRequestHttpParameters(), serviceUrl);
                try
                {
                    
                    // Any exception thrown while starting the request becomes a 4007 failure that
                    // carries the exception message.
                    RestManager.getInstance().execute(getRequest, responseHandler);
                }
                catch (Exception e)
                {
                    retrieveFailure(new MobileError(4007, e.getMessage()));
                }

            }
        });
    }
    
    /**
     * This method request a directory for the connected node according to the
     * provided search type and criteria.
     * 
     * @param criteria
     *            search criteria string
     * @param searchType
     *            search type
     * @throws MobileException 
     */
    public void searchDirectory(final String criteria,
            final Constants.AddressBookSearchType searchType) throws MobileException
    {
        // Only the listener is checked here. A bad criteria or search type is checked later on the
        // task thread and reported through the listener, not thrown.
        if(addressBookListener == null)
        {
            throw new MobileException(4011, "AddressBookApplicationListener is null");
        }
        
        threadDispatcher.dispatchTask(new Runnable()
        {
            
            public void run()
            {
                // Null or empty criteria and a null search type each give error 4006, and no
                // request is sent.
                if (criteria == null || criteria.length() == 0)
                {
                    searchDirectoryFailure(new MobileError(
                            4006,
                            "Invalid criteria !!"));
                    return;
                }
                if (searchType == null)
                {
                    searchDirectoryFailure(new MobileError(
                            4006,
                            "Invalid search type !!"));
                    return;
                }

                final RestResponseHandler responseHandler = new RestResponseHandler(
                        "directory", "AddressBookResponseHandler")
                {
                    @Override
                    public void onFinish(RestResponse response)
                    {
                        AddressBookWrapper wrapper = null;
                        try
                        {
                            wrapper = new AddressBookWrapper(new JSONObject(response
                                    .getResponseBody()));
                            
                            final List<ContactInterface> tempList = wrapper.getContacts();
                            // The count comes from returnedDirectoryCount and is 0 when absent. It
                            // is read even when the list turns out null, but it is only passed on
                            // with a non-null list.
                            final int directoryCount = wrapper.getDirectoryCount(); 
                            // A null list here means the directory object is missing, its
                            // statusCode is not 0, directoryItems is missing, or an item is not an
                            // object. An empty result still succeeds with an empty list.
                            if(tempList == null)
                            {   
                                LogManager
                                        .log(Constants.LogLevel.ERROR,TAG, "searchDirectory(String criteria, AddressBookSearchType searchType) :: "
                                                + ERRORMESSAGE_SEARCH);
                                searchDirectoryFailure(new MobileError(4007, ERRORMESSAGE_SEARCH));
                            }
                            else
                            {
                                LogManager
                                .log(Constants.LogLevel.INFO,TAG, "searchDirectory(String criteria, AddressBookSearchType searchType) :: "
                                        + "Search contacts succeeded");
                                
                                // directoryCount and tempList are final locals, so the callback
                                // can read them after the handler returns.
                                threadDispatcher.dispatchCallback(new Runnable()
                                {
                                    
                                    public void run()
                                    {
                                        addressBookListener.searchDirectorySucceed(directoryCount, tempList);
                                        
                                    }
                                });
                                
                            }   

                        }
                        catch (JSONException e)
                        {
                            // Malformed JSON in the search reply maps to 4007, the same as a null
                            // list.
                            LogManager
                                    .log(Constants.LogLevel.ERROR, TAG, "searchDirectory(String criteria, AddressBookSearchType searchType) :: "
                                            + ERRORMESSAGE_SEARCH);
                            searchDirectoryFailure(new MobileError(4007, ERRORMESSAGE_SEARCH));
                        }
                    }

                    @Override
                    public void onFail(MobileError error)
                    {
                        LogManager
                        .log(Constants.LogLevel.ERROR, TAG, " searchDirectory(String criteria, AddressBookSearchType searchType) :: " + error.getErrorMessage());
                        searchDirectoryFailure(error);
                    }
                };

                // The parameters go on the GET request. searchType is known to be non-null here
                // because null was rejected above, so getValue is called on a real value.
                RestRequestHttpParameters params = RestRequestFactory
                        .createRestRequestHttpParameters();
                params.addHttpParameter("criteria", criteria);
                params.addHttpParameter("criteriaType", searchType.getValue());

                // This URL has no trailing slash, unlike the addressbook URL.
                String serviceUrl = Config.getUrlPrefix() + Config.getBaseUrl()
                        + "/rest/version/1/user/" + Config.userName + "/directory";

                RestGetRequest getRequest = RestRequestFactory.createRestGetRequest(params,
                        serviceUrl);
                try
                {
                    RestManager.getInstance().execute(getRequest, responseHandler);
                }
                catch (Exception e)
                {
                    searchDirectoryFailure(new MobileError(4007, e.getMessage()));
                }

            }
        });
    }
    
    /**
     * This method sets listener that can notify the application with events
     * from the service.
     * 
     * @param addressbookApplicationListener
     *            the addressbookApplicationListener to set
     */
    public void setAddressBookApplicationListener(AddressBookApplicationListener addressbookApplicationListener)
    {
        // The listener may be set to null, and the next retrieve or searchDirectory then throws
        // 4011.
        this.addressBookListener = addressbookApplicationListener;
    }
    
    /**
     * Both failure helpers send errors through dispatchCallback, so the listener receives failures
     * on the same path as successes, whichever thread found the error.
     */
    private void retrieveFailure(final MobileError error)
    {
        threadDispatcher.dispatchCallback(new Runnable()
        {

            public void run()
            {
                addressBookListener.retrieveFailure(error);
            }
        });
    }

    private void searchDirectoryFailure(final MobileError error)
    {
        threadDispatcher.dispatchCallback(new Runnable()
        {

            public void run()
            {
                addressBookListener.searchDirectoryFailure(error);
            }
        });
    }
}
