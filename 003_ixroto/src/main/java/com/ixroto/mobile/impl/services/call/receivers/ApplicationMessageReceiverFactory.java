/*
 * A static factory that builds a new ApplicationMessageReceiver for a topic on every call. Nothing
 * is cached, so the same topic gives a distinct receiver each time.
 */
package com.ixroto.mobile.impl.services.call.receivers;

public class ApplicationMessageReceiverFactory {

    /**
     * Creational method for ApplicationMessageReceiver
     *
     * @param topic the topic to receive messages for
     * @return {@link com.ixroto.mobile.MessageReceiver}
     */
    public static ApplicationMessageReceiver createApplicationMessageReceiver(String topic) {
        return new ApplicationMessageReceiver(topic);
    }
}
