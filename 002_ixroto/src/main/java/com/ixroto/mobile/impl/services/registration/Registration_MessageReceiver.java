/*
 * Translates notifications on the topic it is subscribed to into calls on the RegistrationService
 * singleton, which creates and subscribes this receiver in its own constructor. handleNotification
 * reads the "eventType" string and branches on it. Anonymous register and unregister events start
 * the service's asynchronous flows. A connector result is handed back to the service's state
 * machine. WebSocket events are forwarded to the service's stored listener through the callback
 * dispatcher. Renewal binder events act on the static connection and binder that the service
 * caches.
 */
package com.ixroto.mobile.impl.services.registration;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.core.NotificationEngine.MessageReceiver;
import com.ixroto.mobile.core.NotificationEngine.NotificationData;
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class receives the registration related notifications
 */
public class Registration_MessageReceiver extends MessageReceiver{

    /** Holds the class name*/
    private static final String TAG = "Registration_MessageReceiver";

    /** The thread dispatcher. */
    private RegistrationThreadDispatcher threadDispatcher;

    /**
     * The topic name is passed to MessageReceiver, and the shared dispatcher is kept for listener
     * callbacks.
     */
    public Registration_MessageReceiver(String topicName) {
        super(topicName);
        threadDispatcher = RegistrationThreadDispatcher.getInstance();
    }

    @Override
    public void handleNotification(NotificationData notificationData) {
        // Getting the instance here does not create a new service, because the service already
        // exists by the time this receiver is built.
        final RegistrationService registrationService = RegistrationService.getInstance();
        LogManager.log(Constants.LogLevel.TRACE, TAG, "started handleNotification");
        String eventType = notificationData.getDataString("eventType");
        LogManager.log(Constants.LogLevel.INFO,TAG,"Event Type is "+eventType);

        // Check for the event is Anonymous login or not.
        if ("registerAnonym".equals(eventType)) {
            LogManager.log(Constants.LogLevel.INFO, TAG, "Anonymous registration event received");
            SubscriptionParameters parameters = new SubscriptionParameters();
            Constants.SubscribeServices[] services = {Constants.SubscribeServices.CallMe};
            parameters.setServices(services);
            // The fixed parameters pass validateSubscriptionParameters: an expire time of 3600 is
            // above zero, the service list has one non-null entry, and the notification type is
            // set.
            parameters.setExpireTime(3600);
            parameters.setNotificationType(Constants.NotificationType.WebSocket);
            // The anonymous application object becomes the service's stored listener, so later
            // socket and renewal events go to it.
            registrationService.registerToServer(parameters, AnonymousRegisterApplication.getInstance());
        } else if ("unregisterAnonym".equals(eventType)) {
            registrationService.unRegisterFromServer(AnonymousRegisterApplication.getInstance());
        } else if("connectorResult".equals(eventType)){
            // The "result" value must be a Boolean; if it is missing, unboxing the null value
            // throws.
            boolean operationResult = (Boolean)notificationData.getData("result");
            // If a registration request is pending and the result is true, registration completes;
            // if the result is false, the service starts deregistering.
            RegistrationService.getInstance().registerOperationResult(operationResult);
        } else if("webSocketEvent".equals(eventType)){

            // The "webSocketEvent" string must be present, since each branch calls equals on it.
            if(notificationData.getDataString("webSocketEvent").equals("connected")){
                threadDispatcher.dispatchCallback(new Runnable() {

                    @Override
                    public void run() {
                        // The listener is read when the callback runs, not when the event arrives,
                        // so it reflects the most recent registerToServer call.
                        RegistrationService.getInstance().getRegistrationListener().notificationSocketConnected();
                    }
                });
            } else if(notificationData.getDataString("webSocketEvent").equals("disconnected")){
                threadDispatcher.dispatchCallback(new Runnable() {

                    @Override
                    public void run() {
                        RegistrationService.getInstance().getRegistrationListener().notificationSocketDisconnected();
                    }
                });
            } else if(notificationData.getDataString("webSocketEvent").equals("failed")){
                threadDispatcher.dispatchCallback(new Runnable() {

                    @Override
                    public void run() {
                        RegistrationService.getInstance().getRegistrationListener().notificationSocketFailedWithError(new MobileError(12,"Websocket failed"));
                    }
                });
            }
        } else if("renewalServiceBinder".equals(eventType)){
            if(notificationData.getDataString("eventData").equals("unbind")) {

                // This unbinds the connection that RegistrationService cached when it bound the
                // renewal service.
                Globals.applicationContext.unbindService(RegistrationService.generalRenewalServiceConnection);

            }else if(notificationData.getDataString("eventData").equals("startPresence")||notificationData.getDataString("eventData").equals("stopPresence")){

                if(RegistrationService.generalRenewalServiceBinder != null) {

                    List<String> oidList= new ArrayList<String>();
                    try{
                        // A failed cast or a missing list lands in the outer catch and leaves
                        // oidList empty. The call to startWatchingPresence still runs.
                        JSONArray invalidOid=(JSONArray)notificationData.getData("eventDataList");
                        try {
                            // A JSONException partway through ends the loop but keeps the ids
                            // already read.
                            for(int i = 0; i < invalidOid.length(); i++) {
                                oidList.add(invalidOid.getString(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }catch(Exception e){
                    }
                    RegistrationService.generalRenewalServiceBinder.startWatchingPresence(oidList);


                }else {
                    LogManager.log(Constants.LogLevel.INFO,TAG,"failed to startwatching over binder");
                }
            }
        }
    }
}
