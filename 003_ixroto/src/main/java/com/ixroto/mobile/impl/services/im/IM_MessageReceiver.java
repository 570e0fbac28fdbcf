/*
 * Turns notifications from the "spidr_im" topic into application listener callbacks, sorted by the
 * notification's "eventType". "IM" becomes an IncomingIM handed to the listener through the
 * dispatcher. "IMResponse" completes the send handshake with IMService's sent-message table, keyed
 * by the response's "callid". Other event types are ignored, and nothing at all is delivered while
 * the service has no listener.
 */
package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.MessageReceiver;
import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.api.services.im.ImApplicationListener;
import com.ixroto.mobile.api.services.im.OutgoingImInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;

public class IM_MessageReceiver extends MessageReceiver {

    private static final String TAG = "IM_MessageReceiver";
    private IMServiceThreadDispatcher threadDispatcher;

    public IM_MessageReceiver(String topicName) {
        super(topicName);
        this.threadDispatcher = IMServiceThreadDispatcher.getInstance();
    }

    @Override
    public void handleNotification(NotificationData data) {
        // The service and listener are looked up for each notification rather than stored, so a
        // listener set after subscription is still used.
        final IMService service = getImService();
        final ImApplicationListener applicationListener = service.getApplicationListener();
        if (applicationListener == null) {
            LogManager.log(Constants.LogLevel.ERROR, TAG,
                    "IMService Listener was not set correctly!!");
            return;
        }
        if (data.getData("eventType").equals("IM")) {
            final IncomingIM incomingIM = new IncomingIM(data);
            incomingIM.setImApplicationListener(applicationListener);
            threadDispatcher.dispatchNotification(new Runnable() {
                @Override
                public void run() {
                    applicationListener.incomingIM(incomingIM);
                }
            });
        } else if (data.getData("eventType").equals("IMResponse")) {
            final String messageId = (String) data.getSubData("imresponseNotificationParams",
                    "callid");
            // The entry exists only when OutgoingIM already stored itself after its send result.
            // For example, a send result for id "m1" adds m1; this response then finds it, reports
            // success and removes it.
            if (service.isIMinSentMessageList(messageId)) {
                final OutgoingImInterface sentMessage = service.getSentMsgList().get(messageId);
                threadDispatcher.dispatchCallback(new Runnable() {
                    @Override
                    public void run() {
                        applicationListener.sendSucceeded(sentMessage);
                    }
                });
                // Removal follows the dispatch, and the callback already holds its own reference
                // to the message, so it does not depend on the table entry.
                service.removeMessageFromList(messageId);
            } else {
                // Response arrived before the send result; mark the id as already answered
                service.getSentMsgList().put(messageId, null);
            }
        }
    }

    public IMService getImService() {
        return IMService.getInstance();
    }

}
