/*
 * Publishes the logged-in user's presence and asks the server to retrieve, watch or stop watching
 * other contacts' presence, all over REST. getInstance lazily builds one service, whose
 * constructor subscribes a Presence_MessageReceiver to the "spidr_presence" topic. Each public
 * request runs on the presence task dispatcher. Retrieve and watch results go to the application
 * listener on the callback dispatcher, while presence changes only log their failures. Retrieve,
 * watch and stop share one request builder and differ only in the action string.
 * getStateByActivityAndStatusAndNote maps the server's status and activity strings back to a
 * PresenceStates value.
 */
package com.ixroto.mobile.impl.services.presence;

import com.ixroto.mobile.api.services.presence.PresenceApplicationListener;
import com.ixroto.mobile.api.services.presence.PresenceServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.restmanager.RestManager;
import com.ixroto.mobile.core.restmanager.RestPostRequest;
import com.ixroto.mobile.core.restmanager.RestResponse;
import com.ixroto.mobile.core.restmanager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class PresenceService.
 */
public class PresenceService implements PresenceServiceInterface {

    private static final String TAG = "PresenceService";
    /**
     * Set on the first getInstance call; nothing in this class clears it.
     */
    private static PresenceService instance;
    /**
     * Read when a callback runs, not when the request starts, so the listener in place at callback
     * time is the one used. While it is null, retrieve results are dropped with an error log.
     */
    private PresenceApplicationListener presenceApplicationListener;
    private Presence_MessageReceiver presenceMessageReceiver;
    private PresenceServiceThreadDispatcher threadDispatcher;

    /**
     * Server strings matched in getStateByActivityAndStatusAndNote: "open" is compared against the
     * status, and the others against the activity.
     */
    private static final String unknownActivityString = "unknown";
    private static final String awayActivityString = "away";
    private static final String lunchActivityString = "lunch";
    private static final String busyActivityString = "busy";
    private static final String onThePhoneActivityString = "on_the_phone";
    private static final String vacationActivityString = "vacation";
    private static final String openActivityString = "open";

    /**
     * The Enumeration RESPONSE_MODE.
     */
    public static enum RESPONSE_MODE {
        update, retrieve;
    }

    /**
     * Instantiates a new presence service.
     */
    private PresenceService() {
        // The topic subscription happens once, when the singleton is built.
        presenceMessageReceiver = new Presence_MessageReceiver("spidr_presence");
        presenceMessageReceiver.subscribe();
        threadDispatcher = PresenceServiceThreadDispatcher.getInstance();
    }

    /**
     * Gets the single instance of PresenceService.
     * 
     * @return single instance of PresenceService
     */
    public static PresenceService getInstance() {
        if (instance == null) {

            instance = new PresenceService();
            LogManager.log(Constants.LogLevel.INFO, TAG, "service is initialized");
        }
        return instance;
    }

    /**
     * Sets the presence application listener.
     * 
     * @param presenceApplicationListener the listener
     */
    @Override
    public void setPresenceApplicationListener(
            PresenceApplicationListener presenceApplicationListener) {
        this.presenceApplicationListener = presenceApplicationListener;
    }

    /**
     * Publish the presence state of currently logged user.
     * 
     * @param presenceState the new presence state
     * @param note the note
     * @throws MobileException the mobility exception
     */
    @Override
    public void changePresenceStatus(final Constants.PresenceStates presenceState, final String note)
            throws MobileException {
        // The note is applied and the body is built inside the task, on the worker thread.
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                String serviceUrl = Config.getUrlPrefix() + Config.getBaseUrl()
                        + "/rest/version/1/user/" + Config.userName + "/presence/";

                RestResponseHandler handler = new RestResponseHandler("presenceResponse",
                        "PresenceResponseHandler") {
                    @Override
                    public void onFinish(RestResponse restResponse) {
                        // Nothing to do on success.
                    }

                    @Override
                    public void onFail(MobileError error) {
                        // Failures are only logged; the application listener is never told whether
                        // the change took effect.
                        LogManager.log(Constants.LogLevel.ERROR, TAG,
                                "changePresenceStatus() :: Failed to change presence ::"
                                        + error.getErrorCode() + " - " + error.getErrorMessage());
                    }

                };

                // A null or empty note leaves the state's existing note as it is.
                if (note != null && note.length() != 0) {
                    presenceState.setNote(note);
                }
                try {
                    // A JSONException from createJsonObject and any error while starting the
                    // request both land in this catch and are only logged.
                    RestPostRequest postRequest = new RestPostRequest(
                            createJsonObject(presenceState), serviceUrl);
                    getRestManager().execute(postRequest, handler);
                } catch (Exception e) {
                    LogManager.log(Constants.LogLevel.ERROR, TAG,
                            "Failed to change presence. " + e.getMessage());
                }
            }
        });
    }

    /**
     * Asks the server to watch the given contacts and reports its answer to the listener.
     *
     * @param contactList the contact list
     */
    @Override
    public void startWatch(final List<String> contactList) {
        // The outcome reaches the listener as startWatchSucceeded or startWatchFailed.
        watch(contactList, "watch", true);
    }

    /**
     * Asks the server to stop watching the given contacts and reports its answer to the listener.
     *
     * @param contactList Name of the contact
     */
    @Override
    public void stopWatch(final List<String> contactList) {
        // The outcome reaches the listener as stopWatchSucceeded or stopWatchFailed.
        watch(contactList, "stop", false);
    }

    /**
     * Sends the presenceWatcher request with the action, as retrievePresence does, and reports the
     * answer as a start watch result when start is true and as a stop watch result otherwise.
     */
    private void watch(final List<String> contactList, final String action, final boolean start) {
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                RestResponseHandler handler = new RestResponseHandler("presenceWatcherResponse",
                        "PresenceWatcherResponseHandler") {
                    public void onFinish(RestResponse restResponse) {
                        try {
                            JSONObject json = new JSONObject(restResponse.getResponseBody())
                                    .getJSONObject("presenceWatcherResponse");
                            // Status 0 passes a null error, which means success; any other status
                            // becomes a 4004 error. For example,
                            // {"presenceWatcherResponse":{"statusCode":0}} gives success.
                            watchAnswered(contactList, start, json.getInt("statusCode") == 0 ? null
                                    : new MobileError(4004, "Watch presence failed"));
                        } catch (JSONException e) {
                            // A body that cannot be parsed, or one with missing fields, also
                            // reports 4004 with the parser's message.
                            watchAnswered(contactList, start, new MobileError(4004,
                                    "Watch presence failed :: " + e.getMessage()));
                        }
                    }

                    public void onFail(MobileError error) {
                        watchAnswered(contactList, start, error);
                    };
                };

                RestPostRequest postRequest = getRestPostRequestForPresence(contactList, action);
                // When the request body could not be built, nothing is sent and no callback is
                // made.
                if (postRequest != null) {
                    try {
                        getRestManager().execute(postRequest, handler);
                    } catch (Exception e) {
                        watchAnswered(contactList, start, new MobileError(4004,
                                "Watch presence failed :: " + e.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * A null error is a success. The listener is called on the callback dispatcher.
     */
    private void watchAnswered(final List<String> contactList, final boolean start,
            final MobileError error) {
        threadDispatcher.dispatchCallback(new Runnable() {

            @Override
            public void run() {
                // Two flags pick one of four callbacks. A null error with start false calls
                // stopWatchSucceeded; a non-null error with start true calls startWatchFailed. The
                // list instance the caller passed is handed back.
                if (error == null && start) {
                    presenceApplicationListener.startWatchSucceeded(contactList);
                } else if (error == null) {
                    presenceApplicationListener.stopWatchSucceeded(contactList);
                } else if (start) {
                    presenceApplicationListener.startWatchFailed(error, contactList);
                } else {
                    presenceApplicationListener.stopWatchFailed(error, contactList);
                }
            }
        });
    }

    /**
     * Gets presence for a given contact.
     * 
     * @param contact the contact
     */
    @Override
    public void retrievePresence(String contact) {

        // Wrapping the contact in a one-element list lets both overloads take the same path.
        List<String> tempList = new ArrayList<String>();
        tempList.add(contact);
        this.retrievePresence(tempList);
    }

    /**
     * Gets presence for a list of given contacts.
     */
    @Override
    public void retrievePresence(final List<String> contactList) {

        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                RestResponseHandler handler = new RestResponseHandler("presenceWatcherResponse",
                        "PresenceWatcherResponseHandler") {
                    public void onFinish(RestResponse restResponse) {

                        // With no listener the result cannot be delivered, so it is dropped after
                        // an error log.
                        if (presenceApplicationListener == null) {
                            LogManager.log(Constants.LogLevel.ERROR, TAG,
                                    "Presence application Listener is null",
                                    new NullPointerException());
                            return;
                        }

                        JSONObject responseJson;

                        try {
                            responseJson = new JSONObject(restResponse.getResponseBody());
                            JSONObject json = responseJson
                                    .getJSONObject("presenceWatcherResponse");

                            // This success callback carries no presence data, since
                            // retrieveSucceeded takes no arguments.
                            if (json.getInt("statusCode") == 0) {
                                threadDispatcher.dispatchCallback(new Runnable() {

                                    @Override
                                    public void run() {
                                        presenceApplicationListener.retrieveSucceeded();
                                    }
                                });

                            } else {
                                // A non-zero status is reported as 4004 through retrieveFailed.
                                retrieveFailed(new MobileError(
                                        4004,
                                        "Retrieve presence failed"));
                            }

                        } catch (JSONException e) {
                            retrieveFailed(new MobileError(4004,
                                    "Retrieve presence failed :: " + e.getMessage()));
                        }
                    }

                    public void onFail(MobileError error) {
                        retrieveFailed(error);
                    };
                };

                // Uses the same builder and endpoint as watching, with action "get".
                RestPostRequest postRequest = getRestPostRequestForPresence(contactList, "get");

                if (postRequest != null) {
                    try {
                        getRestManager().execute(postRequest, handler);
                    } catch (Exception e) {
                        // An exception while starting the request is reported as 4004, unless
                        // there is no listener, in which case it is only logged.
                        if (presenceApplicationListener == null) {
                            LogManager.log(Constants.LogLevel.ERROR, TAG,
                                    "Presence application Listener is null",
                                    new NullPointerException());
                            return;
                        }
                        retrieveFailed(new MobileError(4004,
                                "Retrieve presence failed :: " + e.getMessage()));
                    }
                }

            }
        });
    }

    /**
     * Status "open" chooses the online states, and any other status, including null, the offline
     * ones. For example, "open"/"lunch" gives OUT_TO_LUNCH, while "closed"/"lunch" gives
     * OUT_TO_LUNCH_OFFLINE. An unrecognized or null activity gives CONNECTED when open and
     * UNAVAILABLE otherwise.
     */
    protected Constants.PresenceStates getStateByActivityAndStatusAndNote(String activity, String status,
            String note) {

        Constants.PresenceStates state = null;

        // Calling equals on the constant keeps a null status or activity from throwing and sends
        // it to the fallback branches.
        if (openActivityString.equals(status)) {
            if (unknownActivityString.equals(activity)) {
                state = Constants.PresenceStates.CONNECTED;
            } else if (awayActivityString.equals(activity)) {
                state = Constants.PresenceStates.AWAY;
            } else if (lunchActivityString.equals(activity)) {
                state = Constants.PresenceStates.OUT_TO_LUNCH;
            } else if (onThePhoneActivityString.equals(activity)) {
                state = Constants.PresenceStates.ON_THE_PHONE;
            } else if (vacationActivityString.equals(activity)) {
                state = Constants.PresenceStates.ON_VACATION_ONLINE;
            } else if (busyActivityString.equals(activity)) {
                state = Constants.PresenceStates.BUSY_ONLINE;
            } else {
                state = Constants.PresenceStates.CONNECTED;
            }
        } else {
            if (unknownActivityString.equals(activity)) {
                state = Constants.PresenceStates.UNAVAILABLE;
            } else if (awayActivityString.equals(activity)) {
                state = Constants.PresenceStates.AWAY_OFFLINE;
            } else if (lunchActivityString.equals(activity)) {
                state = Constants.PresenceStates.OUT_TO_LUNCH_OFFLINE;
            } else if (onThePhoneActivityString.equals(activity)) {
                state = Constants.PresenceStates.ON_THE_PHONE_OFFLINE;
            } else if (vacationActivityString.equals(activity)) {
                state = Constants.PresenceStates.ON_VACATION;
            } else if (busyActivityString.equals(activity)) {
                state = Constants.PresenceStates.BUSY;
            } else {
                state = Constants.PresenceStates.UNAVAILABLE;
            }
        }
        // A null note leaves the returned state's note unchanged.
        if (note != null) {
            state.setNote(note);
        }
        return state;
    }

    /**
     * Body {"presenceWatcherRequest":{"action":action,"userList":[contacts]}}. The action is
     * passed through unchanged: retrievePresence uses "get", startWatch "watch" and stopWatch
     * "stop". Returns null on JSONException.
     */
    protected RestPostRequest getRestPostRequestForPresence(List<String> contactList, String action) {
        JSONObject presenceWatchRequest = new JSONObject();
        JSONObject tempObject = new JSONObject();
        JSONArray contacts = new JSONArray();
        // An empty list gives an empty userList array, and the request is still built.
        for (String s : contactList) {
            contacts.put(s);
        }
        try {
            tempObject.put("action", action);
            tempObject.put("userList", contacts);
            presenceWatchRequest.put("presenceWatcherRequest", tempObject);
        } catch (JSONException e) {
        	return null;
        }
        
        // Uses the same user-scoped prefix as the other requests, ending in /presenceWatcher.
        String serviceUrl = Config.getUrlPrefix() + Config.getBaseUrl() + "/rest/version/1/user/"
                + Config.userName + "/presenceWatcher";
        RestPostRequest postRequest = new RestPostRequest(presenceWatchRequest, serviceUrl);
        return postRequest;
    }

    /**
     * Builds {"presenceRequest":{"status":…,"activity":…,"note":…}}, leaving out "note" when the
     * state has none. A JSONException propagates to changePresenceStatus, which logs it.
     */
    private JSONObject createJsonObject(Constants.PresenceStates state) throws JSONException {

        JSONObject presenceRequest = new JSONObject();

        JSONObject requestParameters = new JSONObject();
        requestParameters.put("status", state.getStatus());
        requestParameters.put("activity", state.getActivity());

        if (state.getNote() != null) {
            requestParameters.put("note", state.getNote());
        }
        presenceRequest.put("presenceRequest", requestParameters);
        return presenceRequest;
    }

    /**
     * Public and non-final, so a subclass can supply a different RestManager.
     */
    public RestManager getRestManager() {
        return RestManager.getInstance();
    }

    protected PresenceApplicationListener getPresenceApplicationListener() {
        return this.presenceApplicationListener;
    }

    /**
     * Every retrieve failure path uses this: non-zero status, parse error, REST failure and an
     * exception while starting the request.
     */
    private void retrieveFailed(final MobileError error) {
        threadDispatcher.dispatchCallback(new Runnable() {

            @Override
            public void run() {
                presenceApplicationListener.retrieveFailed(error);
            }
        });
    }

}
