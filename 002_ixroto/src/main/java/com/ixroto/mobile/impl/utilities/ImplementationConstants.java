/*
 * Groups string and integer constants shared across the implementation into nested holder classes:
 * topic names, REST URL path suffixes, numeric response codes and notification event types.
 * Nothing here runs code. The values matter because they are compared with, or sent as, literal
 * strings and numbers. For example, SdkManager puts EventType values under EventType.KEY in the
 * messages it sends to the notification service. Changing a value changes what goes on the wire or
 * what a comparison matches.
 */
package com.ixroto.mobile.impl.utilities;

/**
 * This class is created just to save constants that are used anywhere in APIs
 * 
 */
public final class ImplementationConstants {

    /**
     * The private constructor keeps this holder from being instantiated.
     */
    private ImplementationConstants() {
        // default  constructor
    }

    /**
     * Topic names as plain strings. A change to any value must be matched wherever the same topic
     * string is used.
     */
    public static class TopicName {
        public static final String SPIDR_CALL            = "spidr_call";
        public static final String SPIDR_IM              = "spidr_im";
        public static final String SPIDR_ADDRESSBOOK     = "spidr_addressbook";
        public static final String SPIDR_PRESENCE        = "spidr_presence";
        public static final String APPLICATION           = "application";
        public static final String REGISTERATION         = "registeration";
    }
    
    /**
     * Path fragments that start with a slash. Some end with a slash and some do not, so appending
     * "x" to CALL_SESSIONS gives "/callSessions/x", while appending it to SUBSCRIPTION gives
     * "/subscriptionx".
     */
    public static class UrlSuffix{
        public static final String SUBSCRIPTION     = "/subscription" ;
        public static final String CALL_CONTROL     = "/callControl" ;
        public static final String CALL_SESSIONS    = "/callSessions/" ;
        public static final String PRESENCE         = "/presence/" ;
        public static final String PRESENCE_WATCHER = "/presenceWatcher" ;
        public static final String INSTANT_MESSAGE  = "/instantmessage/" ;
        public static final String ADDRESSBOOK      = "/addressbook/" ;
        public static final String DIRECTORY        = "/directory" ;  
        public static final String CALL_ME          = "/callMe" ;
    }
    /**
     * Most values match standard HTTP status codes. SECURITY_EXCEPTION (600) lies outside the
     * standard range, so it can only match a code that the program itself assigns.
     */
    public static class ReturnCodes {
        public static final int CREATED = 201;
        public static final int SUCCESSFUL = 200;
        public static final int BADREQUEST = 400;
        public static final int UNAUTHORIZED = 401;
        public static final int FORBIDDEN = 403;
        public static final int NOTFOUND = 404;
        public static final int METHOD_NOT_ALLOWED = 405;
        public static final int GONE = 410;
        public static final int INTERNAL_SERVER_ERROR = 500;
        public static final int SERVICE_UNAVAILABLE = 503;
        public static final int SECURITY_EXCEPTION = 600;
    }
    /**
     * KEY is the JSON field name, and the other constants are the values stored under it. Matching
     * is on the exact string, case included: "comesForeGround" differs from "comesForeground".
     */
    public static class EventType {
        public static final String KEY = "eventType";
        public static final String EVENT_TYPE_CALL = "call";
        public static final String EVENT_TYPE_RESPOND_CALL_UPDATE = "respondCallUpdate";
        public static final String EVENT_TYPE_START_CALL_UPDATE = "startCallUpdate";
        public static final String EVENT_TYPE_CALL_CANCEL = "callCancel";
        public static final String EVENT_TYPE_CALL_END = "callEnd";
        public static final String EVENT_TYPE_RINGING = "ringing";
        public static final String EVENT_TYPE_SESSION_COMPLETE = "sessionComplete";
        public static final String EVENT_TYPE_SESSION_PROGRESS = "sessionProgress";
        public static final String EVENT_TYPE_SESSION_SESSION_FAIL = "sessionFail";
        public static final String EVENT_TYPE_CONNECTOR_RESULT = "connectorResult";
        public static final String EVENT_TYPE_WEBSOCKET_CONNECTION = "webSocketEvent";
        public static final String EVENT_TYPE_ANONYM_REGISTRATION = "registerAnonym";
        public static final String EVENT_TYPE_ANONYM_UNREGISTRATION = "unregisterAnonym";
        public static final String EVENT_TYPE_ANONYM_SUBSCRIPTION_SUCCEEDED = "registerAnonymousSuccess";
        public static final String EVENT_TYPE_ANONYM_SUBSCRIPTION_FAILED = "registerAnonymousFailure";
        public static final String EVENT_TYPE_ANONYM_UNSUBSCRIPTION_SUCCEEDED = "unregisterAnonymousSuccess";
        public static final String EVENT_TYPE_ANONYM_UNSUBSCRIPTION_FAILED = "unregisterAnonymousFailure";
        public static final String EVENT_TYPE_IM = "IM";
    	public static final String EVENT_TYPE_IM_RESPONSE = "IMResponse";
    	public static final String EVENT_TYPE_PRESENCE_WATCHER = "presenceWatcher";
    	public static final String EVENT_TYPE_PRESENCE_LISTENER = "presenceListener";
    	/**
    	 * EVENT_BACKGROUND and EVENT_FOREGROUND are the values SdkManager.handleEvent sends for
    	 * app lifecycle changes.
    	 */
    	public static final String EVENT_BACKGROUND = "enteredBackGround";
    	public static final String EVENT_FOREGROUND = "comesForeGround";
    	/**
    	 * SdkManager sends this value once the notification service binder has been stored.
    	 */
    	public static final String EVENT_NOTIFICATION_SERVICE_STARTED = "notificationServiceStarted";
    	public static final String EVENT_TYPE_RENEWAL_SERVICE_BINDER = "renewalServiceBinder";
    
    }
    
}
