/*
 * Reacts to application lifecycle notifications on its topic by passing them on to the call
 * service. Backgrounding pauses every active call, returning to the foreground resumes each one,
 * and a started notification service is reported to the call service. The event is read from the
 * eventType string, and any other value, including null, does nothing.
 */
package com.ixroto.mobile.impl.services.call.receivers;

import com.ixroto.mobile.MessageReceiver;
import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.services.call.Call;
import com.ixroto.mobile.impl.services.call.CallServiceBase;
import com.ixroto.mobile.impl.services.call.CallServiceProvider;

import java.util.Iterator;

public class ApplicationMessageReceiver extends MessageReceiver {

    private static final String TAG = "Application_MessageReceiver";

    public ApplicationMessageReceiver(String topicName) {
        super(topicName);
    }

    @Override
    public void handleNotification(NotificationData notificationData) {
        // A call service is obtained for every notification, even ones whose event type ends up
        // ignored.
        CallServiceBase callService = createCallService();

        LogManager.log(Constants.LogLevel.TRACE, TAG, "started handleNotification");

        String eventType = notificationData.getDataString("eventType");
        LogManager.log(Constants.LogLevel.INFO, TAG, "Event Type is " + eventType);

        // Putting the constant first in equals makes a null eventType fall through all branches
        // instead of throwing.
        if ("enteredBackGround".equals(eventType)) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "background !!!");
            Iterator<Call> iter = callService.getActiveCalls().listIterator();
            while (iter.hasNext()) {
                Call call = iter.next();
                call.paused();
            }
        } else if ("comesForeGround".equals(eventType)) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "foreground !!!");
            Iterator<Call> iter = callService.getActiveCalls().listIterator();
            while (iter.hasNext()) {
                Call call = iter.next();
                call.resumed();
            }
        } else if ("notificationServiceStarted".equals(eventType)) {
            LogManager.log(Constants.LogLevel.TRACE, TAG, "notification Android service started");
            callService.notificationAndroidServiceBinded();
        }

    }

    /**
     * Protected factory hook, so a subclass can supply its own CallServiceBase instead of the
     * provider's.
     */
    protected CallServiceBase createCallService() {
        return CallServiceProvider.createCallService();
    }


}
