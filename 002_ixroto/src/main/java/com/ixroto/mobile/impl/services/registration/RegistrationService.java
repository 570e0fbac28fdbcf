package com.ixroto.mobile.impl.services.registration;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NetworkWatcher;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.core.RestManager.RestDeleteRequest;
import com.ixroto.mobile.core.RestManager.RestManager;
import com.ixroto.mobile.core.RestManager.RestPostRequest;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * This class is implementation class for RegistrationServiceInterface.
 */
public class RegistrationService implements RegistrationServiceInterface {

    /** The registration listener. */
    private RegistrationApplicationListener registrationListener;

    /** The registration state. */
    Constants.RegistrationStates registrationState;

    /** Instance of this class. */
    private static RegistrationService instance;

    /** The class name. */
    private static final String className = "RegistrationService";

    /** General renewal service binder. */
    public static GeneralRenewalAndroidService.ServiceBinder generalRenewalServiceBinder;

    /** The general renewal services connection. */
    public static ServiceConnection generalRenewalServiceConnection;

    /** The general renewal service intent. */
    public static Intent generalRenewalServiceIntent;

    /** Watches events about NetwortkChanges. */
    private NetworkWatcher networkWatcher;


    /** This field is to make sure that initialization of renewal service is done once */
    private boolean renewealServiceInitialized = false;

    /** Instance of registration Message Broad Cast Reciver */
    private Registration_MessageReceiver registrationMessageReceiver;

    /** The instance of threadDispatcher. */
    private RegistrationThreadDispatcher threadDispatcher;

    /***
     * Private Constructor. The registration message receiver is subscribed here from the start so
     * that registration events (anonymous events) are received, and the thread dispatcher instance
     * is kept.
     */
    private RegistrationService() {
        // Starting in DEREGISTERED is what lets the first registerToServer call reach
        // registerClient; every other state is answered with an error.
        registrationState = Constants.RegistrationStates.DEREGISTERED;
        // subscribe to message receiver
        registrationMessageReceiver = new Registration_MessageReceiver("registeration");
        // The receiver is subscribed as soon as the singleton exists, so anonymous register and
        // unregister events and connector results arrive even before any application call.
        registrationMessageReceiver.subscribe();
        LogManager.log(Constants.LogLevel.INFO, className, "RegistrationMessageReceiver subscribed");
        threadDispatcher = RegistrationThreadDispatcher.getInstance();

    }

    /***
     * Returns registered instance of this class.
     *
     * @return Registered instance or new instance of this class.
     */
    public static synchronized RegistrationService getInstance() {
        // Synchronized lazy creation keeps one instance, so the message receiver is subscribed
        // only once.
        if (instance == null) {
            instance = new RegistrationService();
        }
        return instance;
    }

    /***
     * This method is used to register to the server. The subscription parameters are validated and,
     * if the client is deregistered, a subscription request is sent to the server.
     *
     * @param parameters
     *            Instance of SubscriptionParametersInterface.
     * @param listener
     *            Instance of listener RegistrationApplicationListener.
     */
    @Override
    public void registerToServer(final SubscriptionParametersInterface parameters,
            final RegistrationApplicationListener listener) {
        // All state reads and writes for a request run as a task on the registration dispatcher,
        // and listener calls go through dispatchCallback.
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                // The watcher must exist before onFinishRegistration calls registerNetworkWatcher.
                // It is created on the first call and then reused.
                if (null == networkWatcher) {
                    initializeNetworkWatcher();
                }
                // initialize the renewal service intent only once
                if (!renewealServiceInitialized) {
                    // The flag is set before the intent is built, so later calls never rebuild the
                    // intent. bindRenewealService depends on this intent being present.
                    renewealServiceInitialized = true;
                    initialRenewealService();
                }
                // The listener is stored before validation. A rejected call therefore still
                // replaces the listener that registerOperationResult, the renewal binder and
                // socket events report to.
                registrationListener = listener;
                try {
                    validateSubscriptionParameters(parameters);
                } catch (final MobileException exception) {
                    LogManager.log(Constants.LogLevel.ERROR, className, exception.getMessage());
                    threadDispatcher.dispatchCallback(new Runnable() {

                        @Override
                        public void run() {
                            listener.registerFailed(new MobileError(exception.getErrorCode(),
                                    exception.getLocalizedMessage()));
                        }
                    });
                    // A validation failure leaves the registration state unchanged.
                    return;
                }
                // Only DEREGISTERED sends a request. The other states answer with error code 5 and
                // keep their state. The default branch covers DEREGISTER_REQUEST_SENT.
                switch (registrationState) {

                case DEREGISTERED:
                    registerClient(parameters, listener);
                    break;

                case REGISTERED:
                    threadDispatcher.dispatchCallback(new Runnable() {

                        @Override
                        public void run() {
                            listener.registerFailed(new MobileError(5,
                                    "Already registered"));
                        }
                    });
                    break;

                case REGISTER_REQUEST_SENT:
                    threadDispatcher.dispatchCallback(new Runnable() {

                        @Override
                        public void run() {
                            listener.registerFailed(new MobileError(5,
                                    "Registration in progress"));
                        }
                    });
                    break;

                default:
                    threadDispatcher.dispatchCallback(new Runnable() {

                        @Override
                        public void run() {
                            listener.registerFailed(new MobileError(5,
                                    "Deregistration in progress"));
                        }
                    });
                    break;
                }
            }
        });

    }

    /***
     * This method is used to unregister from the server.
     *
     *
     * @param listener
     *            Instance of RegistrationApplicationListener.
     */
    @Override
    public void unRegisterFromServer(final RegistrationApplicationListener listener) {
        threadDispatcher.dispatchTask(new Runnable() {

            @Override
            public void run() {
                // Only REGISTERED sends the delete request. The default branch covers
                // REGISTER_REQUEST_SENT. The error answers leave the state unchanged.
                switch (registrationState) {

                case DEREGISTERED:
                    threadDispatcher.dispatchCallback(new Runnable() {

                        @Override
                        public void run() {
                            listener.unregisterFailed(new MobileError(5,
                                    "Already unregistered"));
                        }
                    });
                    break;

                case REGISTERED:
                    deregisterClient(listener);
                    break;

                case DEREGISTER_REQUEST_SENT:
                    threadDispatcher.dispatchCallback(new Runnable() {

                        @Override
                        public void run() {
                            listener.unregisterFailed(new MobileError(5,
                                    "Deregistration in progress"));
                        }
                    });
                    break;

                default:
                    threadDispatcher.dispatchCallback(new Runnable() {

                        @Override
                        public void run() {
                            listener.unregisterFailed(new MobileError(5,
                                    "Registration in progress"));
                        }
                    });
                    break;
                }
            }
        });
    }

    /**
     * This method will return state of registration. return state of registration as a
     * RegistrationState object.
     *
     * @return the registration state
     */
    @Override
    public Constants.RegistrationStates getRegistrationState() {
        return registrationState;
    }

    /**
     * This method will return the list of services.
     *
     * @return The services list.
     */
    @Override
    public List<String> getServiceTypes() {
        // Reads the parameters stored by the most recent registerClient call, not the ones last
        // passed to registerToServer.
        return Config.subscriptionParameters.getServices();
    }

    /**
     * Method will send the registering client details to the server by making post request.
     *
     * @param subscriptionParameters
     *            Instance of SubscriptionParametersInterface.
     * @param listener
     *            Instance of RegistrationApplicationListener.
     *
     */
    public void registerClient(SubscriptionParametersInterface subscriptionParameters,
            RegistrationApplicationListener listener) {

        // These values are stored globally before the request is sent, and they stay even if the
        // request fails. The renewal binder and onFinishRegistration read them from Config.
        Config.notificationType = subscriptionParameters.getNotificationType();
        Config.subscriptionParameters = subscriptionParameters;

        try {
            // prepare json object that will be posted on to url
            JSONObject loginJsonObject = subscriptionParameters.getJsonObject();

            // prepare rest request
            RestPostRequest registerPostRequest = new RestPostRequest(loginJsonObject, "/subscription");
            // prepare service RestResponse handler
            ServiceRestResponseHandler handler = new ServiceRestResponseHandler(listener);
            // The state changes before execute is called, so the handler finds it set. If execute
            // throws, the catch block reports the failure and sets DEREGISTERED.
            setRegistrationState(listener, Constants.RegistrationStates.REGISTER_REQUEST_SENT);
            // make request for login
            getRestManager().execute(registerPostRequest, handler);
        } catch (Exception exp) {
            changeStateAfterRegistrationFailed(listener, new MobileException(7,
                    exp.getLocalizedMessage()));
        }
    }

    /**
     * This method will called internally to de register from server.
     *
     * @param listener
     *            The listener that registered to get notifications.
     */
    public void deregisterClient(RegistrationApplicationListener listener) {
        // The id is the one taken from the notification channel in onFinishRegistration.
        deregisterClient(getSubscriptionId(), listener);
    }

    /**
     * This method will called internally to de register from server.
     * 
     * @param subscriptionId
     *            The unique id of the subscription.
     * @param listener
     *            The listener that registered to get notifications.
     */
    public void deregisterClient(String subscriptionId, RegistrationApplicationListener listener) {
        // With a channel id of "abc123" the request path is "/subscription/abc123".
        String suffix = "/subscription/" + subscriptionId;
        LogManager.log(Constants.LogLevel.INFO, className, "Suffix : " + suffix);

        RestDeleteRequest logoutGetRequest = new RestDeleteRequest(suffix);

        ServiceRestResponseHandler handler = new ServiceRestResponseHandler(listener);
        try {
            // If execute throws, the state is set back to REGISTERED by the catch block.
            setRegistrationState(listener, Constants.RegistrationStates.DEREGISTER_REQUEST_SENT);
            getRestManager().execute(logoutGetRequest, handler);
        } catch (Exception exp) {
            changeStateAfterDeregistrationFailed(listener, new MobileException(7,
                    exp.getLocalizedMessage()));
        }
    }

    /**
     * This method will get called on registration failure. It sets the state to deregistered and
     * notifies the listener about the failure.
     *
     * @param listener
     *            the listener.
     * @param ex
     *            the reason for failure.
     */
    public void changeStateAfterRegistrationFailed(final RegistrationApplicationListener listener, final MobileException ex) {
        // The state is set before the callback is queued, so a registerToServer call made from
        // inside registerFailed finds DEREGISTERED.
        setRegistrationState(listener, Constants.RegistrationStates.DEREGISTERED);
        threadDispatcher.dispatchCallback(new Runnable() {

            @Override
            public void run() {
                listener.registerFailed(new MobileError(ex.getErrorCode(), ex.getLocalizedMessage()));
            }
        });
    }

    /**
     * This method will get called on deregistration failure. It sets the state back to registered
     * and notifies the listener about the failure.
     *
     * @param listener
     *            the listener.
     * @param ex
     *            the reason for failure.
     */
    public void changeStateAfterDeregistrationFailed(final RegistrationApplicationListener listener, final MobileException ex) {
        // Going back to REGISTERED means the client can try unRegisterFromServer again.
        setRegistrationState(listener, Constants.RegistrationStates.REGISTERED);
        threadDispatcher.dispatchCallback(new Runnable() {

            @Override
            public void run() {
                listener.unregisterFailed(new MobileError(ex.getErrorCode(), ex.getLocalizedMessage()));
            }
        });
    }

    /**
     * method to be called when registration succeeds. It sets the state to registered and notifies
     * the listener.
     *
     * @param listener
     *            the listener
     */
    public void changeStateAfterRegistrationSucceeded(final RegistrationApplicationListener listener) {
        // The state changes only here, after the connector result, and not when the subscription
        // POST succeeds.
        setRegistrationState(listener, Constants.RegistrationStates.REGISTERED);
        threadDispatcher.dispatchCallback(new Runnable() {

            @Override
            public void run() {
                listener.registerSucceeded();
            }
        });
    }

    /**
     * The method desined to take care of logout success result.
     *
     * @param listener
     *            The registration listener
     */
    public void changeStateAfterDeregistrationSucceeded(final RegistrationApplicationListener listener) {
        setRegistrationState(listener, Constants.RegistrationStates.DEREGISTERED);
        threadDispatcher.dispatchCallback(new Runnable() {

            @Override
            public void run() {
                listener.unregisterSucceeded();
            }
        });
    }

    /**
     * This method will validate SubscriptionParametersInterface values
     * 
     * @param subscriptionParameters
     *            - this is user configured parameter
     * @throws MobileException
     *             - if and required param is missing it will throw MobileException with appropriate
     *             messages.
     */
    public void validateSubscriptionParameters(SubscriptionParametersInterface subscriptionParameters) throws MobileException {
        // The checks run in this order, and the first failure wins. Each one throws error code 6
        // with the field name as the message.
        int expireTime = subscriptionParameters.getExpireTime();
        Constants.NotificationType notificationType = subscriptionParameters.getNotificationType();
        List<String> services = subscriptionParameters.getServices();
        if (expireTime <= 0) {
            throw new MobileException(6, "ExpireTime");
        }
        if (notificationType == null) {
            throw new MobileException(6, "Notification Type");
        }
        // An empty list and a list that contains a null entry are rejected just like a missing
        // list.
        if (services == null || services.size() == 0 || services.contains(null)) {
            throw new MobileException(6, "Service list");
        }
    }

    /**
     * Method to convert the given responseCode to MobileException object.
     *
     * @param responseCode
     *            The response code received from server.
     * @param responsePhrase
     *            The error message received from server.
     * @return the MobileException matching the response code.
     */
    public MobileException createExceptionWithResponseCode(int responseCode, String responsePhrase) throws MobileException {
        // 400 and 404 both map to 3. The non-HTTP code 600 maps to 9. Every other code, including
        // 5xx, maps to 4.
        switch (responseCode) {
        case 400:
            return (new MobileException(3, responsePhrase));
        case 401:
            return (new MobileException(1, responsePhrase));
        case 403:
            return (new MobileException(2, responsePhrase));
        case 404:
            return (new MobileException(3, responsePhrase));
        case 405:
            return (new MobileException(5, responsePhrase));
        case 600:
            return (new MobileException(9, responsePhrase));
        default:
            return (new MobileException(4, responsePhrase));
        }
    }

    /**
     * This method will be used to get performed operation result. If registration is in progress
     * and result is true, registration has succeeded. If result is false, the WebSocket connection
     * failed and the client is deregistered from the server.
     *
     * @param result
     *            true if operation success and false otherwise
     */
    public void registerOperationResult(boolean result) {
        // A true result counts only while a registration request is pending. In any other state,
        // true is ignored.
        if (registrationState == Constants.RegistrationStates.REGISTER_REQUEST_SENT && result) {
            changeStateAfterRegistrationSucceeded(registrationListener);
            return;
        }
        // A false result sends a delete request whatever the current state is.
        if (!result) {
            LogManager.log(Constants.LogLevel.WARNING, className, "WebSocket error, client will be deregistered");
            // WebSocket connection failed, deregister the client
            deregisterClient(new RegistrationApplicationListener() {

                @Override
                public void unregisterSucceeded() {
                    changeStateAfterRegistrationFailed(registrationListener, new MobileException(
                            4, "Unable to connect WebSocket endpoint!"));

                }

                // If the delete fails, the stored listener is still told that registration failed.
                @Override
                public void unregisterFailed(MobileError error) {
                    changeStateAfterRegistrationFailed(registrationListener, new MobileException(
                            4, "Unable to connect WebSocket endpoint!"));
                }

                @Override
                public void notificationSocketFailedWithError(MobileError error) {
                }

                @Override
                public void notificationSocketDisconnected() {
                }

                @Override
                public void notificationSocketConnecting() {
                }

                @Override
                public void notificationSocketConnected() {
                }

                @Override
                public void renewRegistrationFailed(MobileError error) {
                }

                @Override
                public void registerSucceeded() {
                }

                @Override
                public void registerFailed(MobileError error) {
                }

                @Override
                public void registrationStateChanged(Constants.RegistrationStates state) {
                }
            });
        }
    }



    /**
     * This method will contain the listeners for renewal service connection events. Once the
     * service is connected, the renewal of the registration is started over the service binder.
     *
     * @return service connection for renewal
     */
    private ServiceConnection getRegistrationServiceConnection() {
        // The connection is cached in a static field and shared by bind and unbind. unbindService
        // needs the same instance that was bound.
        if (generalRenewalServiceConnection == null) {
            LogManager.log(Constants.LogLevel.INFO, className, "ServiceConnection creating");
            // A Handler made with no arguments uses the calling thread's Looper, so this method
            // must run on a thread that has one.
            final Handler handler = new Handler();
            final Runnable timeoutRunnable = new Runnable() {

                @Override
                public void run() {
                    // Clearing the cached connection after 4000 ms without onServiceConnected
                    // means the next bind creates a new connection.
                    generalRenewalServiceConnection = null;
                    LogManager.log(
                            Constants.LogLevel.ERROR,
                            className,
                            "Renewal service could not launched. Did you forget to add 'com.ixroto.mobile.impl.services.registration.GeneralRenewalAndroidService' to application manifest?");
                }
            };
            // you have 4 seconds to bind to service.
            handler.postDelayed(timeoutRunnable, 4000);

            generalRenewalServiceConnection = new ServiceConnection() {
                /**
                 * Called when the connection with the service is established.
                 */
                public void onServiceConnected(ComponentName name, final IBinder service) {
                    // Cancels the 4-second timeout and keeps the connection that was bound cached,
                    // even if the timeout already cleared it.
                    handler.removeCallbacks(timeoutRunnable);
                    generalRenewalServiceConnection = this;

                    // The binder work runs on the registration task thread, in the same sequence
                    // as register and unregister tasks.
                    threadDispatcher.dispatchTask(new Runnable() {

                        @Override
                        public void run() {
                            LogManager.log(Constants.LogLevel.INFO, className, "ServiceConnection connected");
                            generalRenewalServiceBinder = (GeneralRenewalAndroidService.ServiceBinder) service;
                            // Renewal uses the expire time returned by the server, because
                            // onFinishRegistration stored it before binding.
                            generalRenewalServiceBinder.renewRegistration(Config.subscriptionParameters, registrationListener);

                        }
                    });

                }

                /**
                 * Called when the connection with the service disconnects unexpectedly.
                 */
                public void onServiceDisconnected(ComponentName name) {
                    LogManager.log(Constants.LogLevel.TRACE, className, "ServiceConnection disconnected");
                }

            };
        }
        return generalRenewalServiceConnection;
    }

    /**
     * The class to take care of registration response.
     */
    public class ServiceRestResponseHandler implements RestResponseHandler {

        /** The listener. */
        private RegistrationApplicationListener listener;

        /**
         * Constructor to initialize ServiceRestResponseHandler.
         *
         * @param listener
         *            Instance of RegistrationApplicationListener.
         */
        public ServiceRestResponseHandler(RegistrationApplicationListener listener) {
            this.listener = listener;
        }

        /**
         * This method will fires when response of server is received. Based on the curernt operation
         * it will call appropriate methods that are designed to deal with each operation result.
         *
         * @param response
         *            The response from server.
         */
        @Override
        public void onFinish(RestResponse response) {
            // One handler type serves both POST and DELETE. The path is chosen from the current
            // state, so a response that arrives in any other state is dropped.
            if (registrationState == Constants.RegistrationStates.DEREGISTER_REQUEST_SENT) {
                LogManager.log(Constants.LogLevel.TRACE, className,
                        "ServiceRestResponseHandler.onFinishDeregistration" + " will be called.");
                this.onFinishDeregistration(response);
            } else if (registrationState == Constants.RegistrationStates.REGISTER_REQUEST_SENT) {
                LogManager.log(Constants.LogLevel.TRACE, className,
                        "ServiceRestResponseHandler.onFinishRegistration" + " will be called.");
                this.onFinishRegistration(response);
            }

        }

        /**
         * Fires when any exeption happens while communicating with server. Based on the current
         * operation this method will call the appropriate method.
         *
         * @param exception
         *            Exception instance.
         */
        @Override
        public void onException(Exception exception) {
            // Exceptions that are not MobileException are wrapped with code 7. An exception that
            // arrives while no request is pending is ignored.
            if (registrationState == Constants.RegistrationStates.DEREGISTER_REQUEST_SENT) {
                if (exception instanceof MobileException) {
                    changeStateAfterDeregistrationFailed(listener, ((MobileException) exception));
                } else {
                    changeStateAfterDeregistrationFailed(listener, new MobileException(
                            7, "Unregistration Failed"));
                }
            } else if (registrationState == Constants.RegistrationStates.REGISTER_REQUEST_SENT) {
                if (exception instanceof MobileException) {
                    changeStateAfterRegistrationFailed(listener, ((MobileException) exception));
                } else {
                    changeStateAfterRegistrationFailed(listener, new MobileException(
                            7, exception.getMessage()));
                }
            }
        }

        /**
         * Method to be called for registration. this method will parse the response from the
         * server. If response from server was failure, It will call changeStateAfterRegistrationFailed()
         * method. otherwise It will continue with registration and connect to spidr.
         *
         * @param response
         *            Instance of RestResponse.
         */
        protected void onFinishRegistration(RestResponse response) {

            // handle response for url as registration result
            SubscriptionWrapper registerResponse = null;
            int responseCode = response.getResponseCode();
            try {
                // Only 201 Created counts as success. Every other code is mapped through
                // createExceptionWithResponseCode.
                if (responseCode != HttpURLConnection.HTTP_CREATED) {

                    LogManager.log(Constants.LogLevel.ERROR, className, "Registration Failed. Return Code :: " + responseCode);
                    LogManager.log(Constants.LogLevel.ERROR, className, "failed cause : " + response.getResponseBody());
                    changeStateAfterRegistrationFailed(listener,
                            createExceptionWithResponseCode(responseCode, response.getReasonPhrase()));
                    return;
                }

                String responseBody = response.getResponseBody();
                // If the body cannot be parsed, the JSONException handler reports the failure with
                // code 7.
                registerResponse = new SubscriptionWrapper(responseBody);

            } catch (JSONException jsonExcep) {
                LogManager.log(Constants.LogLevel.ERROR, className, "Malformed JSON " + jsonExcep.getMessage());
                changeStateAfterRegistrationFailed(listener, new MobileException(
                        7, jsonExcep.getMessage()));
                return;
            }  catch (MobileException exp) {
                LogManager.log(Constants.LogLevel.ERROR, className, exp.getMessage());
                changeStateAfterRegistrationFailed(listener, exp);
                return;
            }

            // This relies on the watcher created in registerToServer.
            registerNetworkWatcher();

            // The server's expire time replaces the one that was requested.
            Config.subscriptionParameters.setExpireTime(registerResponse.getExpires());
            Config.notificationChannel = registerResponse.getNotificationChannel();
            // The id is the text after the last '/'. For "/ws/chan/abc123" that gives "abc123". A
            // channel with no '/' is used whole, because lastIndexOf returns -1.
            Config.notificationChannelID = Config.notificationChannel.substring(
                    Config.notificationChannel.lastIndexOf('/') + 1);
            LogManager.log(Constants.LogLevel.INFO, className, "subscribe() :: Registration Success!!");

            // The state stays REGISTER_REQUEST_SENT here. The outcome comes later through
            // registerOperationResult once the connector reports back.
            bindRenewealService();

            connectToSpidr();

        }

        /**
         * This method will called internally to handle logout response acknowledgement received
         * from server. If logout has failed, changeStateAfterDeregistrationFailed method will be
         * called. Otherwise the network watcher is unregistered, the state is changed to
         * deregistered and the renewal service is unbound.
         *
         * @param response
         *            Instance of RestResponse.
         */
        protected void onFinishDeregistration(RestResponse response) {

            // Only 200 OK counts as success. Any other code, including 204, is treated as a
            // failure.
            if (response.getResponseCode() != HttpURLConnection.HTTP_OK) {
                changeStateAfterDeregistrationFailed(listener, new MobileException(
                        7, "Unregistration Failed"));
                return;
            }

            unregisterNetworkWatcher();

            LogManager.log(Constants.LogLevel.INFO, className, "Registration.RegistrationService"
                    + " - logout() :: Logout was successful!!");

            // The state is set to DEREGISTERED before the renewal service is unbound.
            changeStateAfterDeregistrationSucceeded(listener);
            unbindRenewealService();
        }

    }

    /**
     * Method to get the RestManager instance.
     */
    public RestManager getRestManager() {
        return RestManager.getInstance();
    }

    /**
     * initializes the NetworkWatcher.
     */
    public void initializeNetworkWatcher() {
        networkWatcher = new NetworkWatcher(Globals.applicationContext);

    }

    /**
     * This method will register the broadcast receiver for network change event.
     */
    public void registerNetworkWatcher() {
        networkWatcher.registerNetworkWatcher();
    }

    /**
     * This method will unregister the broadcast receiver for network change event.
     */
    public void unregisterNetworkWatcher() {
        networkWatcher.unregisterNetworkWatcher();
    }

    /**
     * This method will return SubscriptionParametersInterface instance
     * 
     * @return create SubscriptionParametersInterface instance and return it
     */
    @Override
    public SubscriptionParametersInterface createSubscriptionParameters() {
        SubscriptionParametersInterface params = new SubscriptionParameters();
        return params;
    }

    @Override
    public String getSubscriptionId() {
        return Config.notificationChannelID;
    }

    @Override
    public void unRegisterFromServer(String SubscriptionID,
            RegistrationApplicationListener listener) throws MobileException {
        unRegisterFromServer(listener);

    }

    /*
     * |------------------------------------------------------------|
     * |------------------------------------------------------------|
     * |---------------------RENEVALL SERVICE-----------------------|
     * |------------------------------------------------------------|
     * |------------------------------------------------------------|
     */

    /**
     * This method will return application context.
     *
     * @return The global context.
     */
    public Context getContext() {
        return Globals.applicationContext;
    }


    /**
     * Method that creates the intent for the renewal service.
     */

    public void initialRenewealService() {
        generalRenewalServiceIntent = new Intent(getContext(), GeneralRenewalAndroidService.class);

    }

    /**
     * This method will return registration listener
     *
     * @return registration listener.
     */
    public RegistrationApplicationListener getRegistrationListener() {
        return registrationListener;
    }


    /**
     * Bind the renewal service.
     */
    public void bindRenewealService() {
        // This needs the intent built in initialRenewealService. BIND_AUTO_CREATE starts the
        // service if it is not already running.
        getContext().bindService(generalRenewalServiceIntent, getRegistrationServiceConnection(),
                Context.BIND_AUTO_CREATE);

    }


    /**
     * Unbind the renewal service.
     */
    public void unbindRenewealService() {
        getContext().unbindService(getRegistrationServiceConnection());

    }

    /**
     * Connect to spidr.
     */
    public void connectToSpidr() {
        // With no notification binder yet, the engine connects itself. Otherwise the existing
        // binder reconnects.
        if (NotificationEngine.notificationServiceBinder == null) {
            NotificationEngine.getInstance().connect();
        } else {
            NotificationEngine.notificationServiceBinder.connectToSpidr();
        }

    }

    /**
     * The helper function to set the registration state, and notify appListeners
     *
     * @param listener The Application Listener
     * @param newState Final state of registration
     */
    private void setRegistrationState(final RegistrationApplicationListener listener, final Constants.RegistrationStates newState){
        // Setting the same state again notifies nobody.
        if(registrationState == newState){
            return;
        }
        // The state is assigned right away, and only the notification is queued. The notification
        // goes to the listener passed in, which may differ from the stored one.
        registrationState = newState;
        threadDispatcher.dispatchNotification(new Runnable() {
            @Override
            public void run() {
                listener.registrationStateChanged(newState);
            }
        });
    }

}
