/*
 * Maps event-type strings to the topic names that group them, for example "callEnd" to
 * "spidr_call" and "gone" to "registration". The table is filled once in the private constructor
 * of a lazily created singleton. After that it is only read, through getTopicNameForEventType.
 */
package com.ixroto.mobile;

import java.util.HashMap;

public class TopicMapper {
    /**
     * Keys are event types and values are topic names. No key is added twice, so each event type
     * has one topic.
     */
    private HashMap<String, String> eventTypeList;
    private static TopicMapper instance = null;
    
    
    private TopicMapper(){
        eventTypeList = new HashMap<String, String>();
        
        addEventTypeToTopicList("call", "spidr_call");
        addEventTypeToTopicList("respondCallUpdate", "spidr_call");
        addEventTypeToTopicList("startCallUpdate", "spidr_call");
        addEventTypeToTopicList("callCancel", "spidr_call");
        addEventTypeToTopicList("callEnd", "spidr_call");
        addEventTypeToTopicList("ringing", "spidr_call");
        addEventTypeToTopicList("sessionComplete", "spidr_call");
        addEventTypeToTopicList("sessionProgress", "spidr_call");
        addEventTypeToTopicList("sessionFail", "spidr_call");
        addEventTypeToTopicList("activeNetworkChanged", "spidr_call");
        addEventTypeToTopicList("IceCandidate", "spidr_call");
        
        addEventTypeToTopicList("IM", "spidr_im");
        addEventTypeToTopicList("IMResponse", "spidr_im");
        
        addEventTypeToTopicList("presenceWatcher", "spidr_presence");
        addEventTypeToTopicList("presenceListener", "spidr_presence");
        
        addEventTypeToTopicList("registerAnonym", "registration");
        addEventTypeToTopicList("unregisterAnonym", "registration");
        addEventTypeToTopicList("enteredBackGround", "application");
        addEventTypeToTopicList("comesForeGround", "application");
        addEventTypeToTopicList("notificationServiceStarted", "application");

        // The register and unregister outcome events go to the call topic, not to "registration".
        addEventTypeToTopicList("registerFailure", "spidr_call");
        addEventTypeToTopicList("registerSuccess", "spidr_call");
        addEventTypeToTopicList("unregisterFailure", "spidr_call");
        addEventTypeToTopicList("unregisterSuccess", "spidr_call");

        addEventTypeToTopicList("connectorResult", "registration");
        addEventTypeToTopicList("webSocketEventConnected", "registration");
        addEventTypeToTopicList("webSocketEventDisConnected", "registration");
        addEventTypeToTopicList("webSocketEventPing", "registration");
        addEventTypeToTopicList("internetConnectionEvent", "registration");
        addEventTypeToTopicList("internetDisConnectionEvent", "registration");
        addEventTypeToTopicList("renewalServiceBinder", "registration");
        addEventTypeToTopicList("gone", "registration");
        addEventTypeToTopicList("internalError", "registration");      
        addEventTypeToTopicList("spidrPushMessage", "spidr_push_notification");
    }
    
    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static TopicMapper getInstance(){
        if(instance == null)
            instance = new TopicMapper();
        return instance;
    }
    
    /**
     * Returns null for any event type not in the table, since this is an exact, case-sensitive
     * HashMap lookup.
     */
    public String getTopicNameForEventType(String eventType){
        return eventTypeList.get(eventType);
    }
    
    /**
     * put replaces an earlier mapping, so adding the same key twice keeps the last topic.
     */
    private void addEventTypeToTopicList(String eventType, String topicName){
        eventTypeList.put(eventType, topicName);
    }
    
    
}
