package com.ixroto.mobile.impl.services.call.receivers;

import java.util.ArrayList;

public class CallMessageReceiverFactory {

    private static CallMessageReceiver callMessageReceiver;
    private static CallMessageReceiver tmpCallMessageReceiver;

    /**
     * Creational method for CallMessageReceiver
     *
     * @param topic the topic to receive messages for
     * @return {@link com.ixroto.mobile.MessageReceiver}
     */
    public static CallMessageReceiver createCallMessageReceiver(String topic) {
        ArrayList<String> topicList = new ArrayList<String>();
        topicList.add(topic);
        return createCallMessageReceiver(topicList);
    }

    /**
     * Calls alternate. With no receiver held, a new one is built from topics and kept. With one
     * held, for example from the setter, that one is returned, topics are ignored, and the slot is
     * cleared, so the next call builds a new one.
     */
    public static CallMessageReceiver createCallMessageReceiver(ArrayList<String> topics){
        if (callMessageReceiver == null) {
            callMessageReceiver = new CallMessageReceiver(topics);
            return callMessageReceiver;
        } else {
            tmpCallMessageReceiver = callMessageReceiver;
            callMessageReceiver = null;
            return tmpCallMessageReceiver;
        }
    }

    /**
     * Setter method to set the Call Message Receiver
     *
     * @param callMessageReceiver - {@link com.ixroto.mobile.MessageReceiver}
     */
    public static void setCallMessageReceiver(CallMessageReceiver callMessageReceiver) {
        CallMessageReceiverFactory.callMessageReceiver = callMessageReceiver;
    }
}
