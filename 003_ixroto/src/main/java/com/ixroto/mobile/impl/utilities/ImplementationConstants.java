/*
 * Groups constants used inside the implementation: REST path pieces, HTTP and server result codes,
 * notification event-type names and topic names. None of it has behaviour of its own. Code
 * elsewhere matches notification fields against these strings with equals, so each value must
 * match the sender exactly, including case.
 */
package com.ixroto.mobile.impl.utilities;

/**
 * all the constants to be used only within the implementation are defined here
 * do not use any keys outside of implementation
 *
 */
public final class ImplementationConstants {

	/**
	 * The private constructor and final class keep this a holder of constants that is never
	 * instantiated or extended.
	 */
	private ImplementationConstants() { }
	/*
	 * REST Method paths
	 */
	public static final String REST_SERVICE_BASE = "/rest/version/1/user/";
	/**
	 * Anonymous counterpart of REST_SERVICE_BASE. Config.getNotificationUrl extends that base with
	 * the user name and channel, so user u1 and channel c1 give
	 * /rest/version/1/user/u1/websocket/c1.
	 */
	public static final String REST_SERVICE_BASE_ANONYMOUS = "/rest/version/1/anonymous/";
	
	/**
	 * Some suffixes both start and end with a slash, while others only start with one. Callers
	 * must join them to the next segment exactly as written, or a slash ends up doubled or
	 * missing.
	 */
	public static class UrlSuffix {
	
		public static final String SUBSCRIPTION = "/subscription"; 
		public static final String CALL_CONTROL = "/callControl";
		public static final String CALL_SESSIONS = "/callSessions/";
		public static final String CALL_DISPOSITION = "/calldisposition";
		public static final String PRESENCE = "/presence/";
		public static final String PRESENCE_WATCHER = "/presenceWatcher";
		public static final String INSTANT_MESSAGE = "/instantmessage/";
		public static final String ADDRESSBOOK = "/addressbook/";
		public static final String DIRECTORY = "/directory";
		public static final String CALL_ME = "/callMe";
	}
	
	/*
	 * HTTP Return codes.
	 */
	public static class ReturnCodes {
		/**
		 * The values from 200 to 503 are the standard HTTP status numbers for the named statuses.
		 */
		public static final int SUCCESSFUL = 200;
		public static final int CREATED = 201;
		public static final int BADREQUEST = 400;
		public static final int UNAUTHORIZED = 401;
		public static final int FORBIDDEN = 403;
		public static final int NOTFOUND = 404;
		public static final int METHOD_NOT_ALLOWED = 405;
		public static final int GONE = 410;
		public static final int INTERNAL_SERVER_ERROR = 500;
		public static final int SERVICE_UNAVAILABLE = 503;
		/**
		 * 600 lies outside the 100 to 599 range HTTP defines for status codes, so it cannot be
		 * mistaken for a standard HTTP status.
		 */
		public static final int SECURITY_EXCEPTION = 600;
	}
	
	/**
	 * This numbering is separate from the HTTP codes above: success here is 0, not 200, so values
	 * from the two sets must not be compared with each other.
	 */
	public static class ServerReturnCodes {
		/**
		 * Codes 0 to 42 run in order with no gaps.
		 */
		public static final int REST_SUCCESSFUL = 0;
		public static final int REST_CREATED = 1;
		public static final int REST_PARTIALLY_SUCCESSFUL = 2;
		public static final int REST_MALFORMED_USER_NAME = 3;
		public static final int REST_AUTHENTICATION_FAILURE = 4;
		public static final int REST_INSUFFICIENT_INFO = 5;
		public static final int REST_FAILED_TO_CREATE_CLIENT_ID = 6;
		public static final int REST_MALFORMED_CLIENT_ID = 7;
		public static final int REST_MALFORMED_VERSION = 8;
		public static final int REST_DB_EXCEPTION = 9;
		public static final int REST_USER_IDENTIFIER_NOT_FOUND = 10;
		public static final int REST_MALFORMED_SOCKET_INFO = 11;
		public static final int REST_BAD_NOTIFICATION_TYPE = 12;
		public static final int REST_MISSING_SOCKET_INFO = 13;
		public static final int REST_MALFORMED_HTTP_TIMEOUT = 14;
		public static final int REST_MALFORMED_REGISTRATION_TTL = 15;
		public static final int REST_BAD_DATA_FORMAT = 16;
		public static final int REST_NO_PRIMARY_USER = 17;
		public static final int REST_BAD_REQUEST_URI = 18;
		public static final int REST_TOO_MANY_SESSIONS = 19;
		public static final int REST_CLIENT_ID_ALREADY_IN_USE = 20;
		public static final int REST_NOTIFICATION_PROXY_NOT_DEFINED = 21;
		public static final int REST_NOTIFICATION_PROXY_ERROR = 22;
		public static final int REST_NOTIFICATION_RESOURCE_GONE = 23;
		public static final int REST_LOCALIZATION_NOT_FOUND = 24;
		public static final int REST_MALFORMED_LOCALIZATION = 25;
		public static final int REST_INTERNAL_SERVER_ERROR = 26;
		public static final int REST_AUTHORIZATION_FAILURE = 27;
		public static final int REST_ACCOUNT_DISABLED = 28;
		public static final int REST_NOT_AUTHORIZED_DEVICE = 29;
		public static final int REST_UNSUPPORTED_VERSION = 30;
		public static final int REST_UNSUPPORTED_LOG_TYPE = 31;
		public static final int REST_UNSUPPORTED_LOG_DIR = 32;
		public static final int REST_INVALID_LOG_OFFSET = 33;
		public static final int REST_REUSABLE_CODE = 34;
		public static final int REST_SERVICE_NOT_AUTHORIZED = 35;
		public static final int REST_REUSABLE_CODE2 = 36;
		public static final int REST_INVALID_PARAMETER_VALUE = 37;
		public static final int REST_MALFORMED_MSG = 38;
		public static final int REST_DEVICE_SESSION_DOESNT_EXIST = 39;
		public static final int REST_NO_SERVICES_SUBSCRIBED = 40;
		public static final int REST_REUSABLE_CODE3 = 41;
		public static final int REST_RESOURCE_IDENTIFIER_DOES_NOT_EXIST = 42;
		/**
		 * From here the values are not sorted (1003, 1004, 100, 51, 491, 49). They are still
		 * distinct from one another and from 0 to 42, so check the whole list before adding a new
		 * code.
		 */
		public static final int REST_BAD_POLLING_TIMER = 1003;
		public static final int REST_JSON_PARSE_ERROR = 1004;
		public static final int REST_NO_AVAILABLE_IMRN = 100;
		public static final int REST_REMOTE_SERVER_BUSY = 51;
		public static final int REST_REQUEST_PENDING = 491;
		public static final int REST_REQUEST_PENDING_NOTIFICATION  = 49;
		
		
	}
	
	
	/**
	 * Each notification carries one of these event-type strings under KEY, and receivers choose
	 * their branch by comparing that value with these constants.
	 */
	public static class EventType{
		/**
		 * Presence_MessageReceiver reads this field with data.getData to choose between its
		 * watcher and listener branches.
		 */
		public static final String KEY = "eventType";
		
		public static final String EVENT_TYPE_CALL = "call";
		public static final String EVENT_TYPE_RESPOND_CALL_UPDATE = "respondCallUpdate";
		public static final String EVENT_TYPE_ACTIVE_NETWORK_CHANGED = "activeNetworkChanged";
		public static final String EVENT_TYPE_START_CALL_UPDATE = "startCallUpdate";
		public static final String EVENT_TYPE_CALL_CANCEL = "callCancel";
		public static final String EVENT_TYPE_CALL_END = "callEnd";
		public static final String EVENT_TYPE_RINGING = "ringing";
		public static final String EVENT_TYPE_SESSION_COMPLETE = "sessionComplete";
		public static final String EVENT_TYPE_SESSION_PROGRESS = "sessionProgress";
		public static final String EVENT_TYPE_SESSION_SESSION_FAIL = "sessionFail";
		public static final String EVENT_TYPE_ICE_CANDIDATE = "IceCandidate";
		public static final String EVENT_TYPE_CONNECTOR_RESULT = "connectorResult";
		
		public static final String EVENT_TYPE_WEBSOCKET_CONNECTED = "webSocketEventConnected";
		public static final String EVENT_TYPE_WEBSOCKET_DISCONNECTED = "webSocketEventDisConnected";
		public static final String EVENT_TYPE_WEBSOCKET_PING = "webSocketEventPing";
		public static final String EVENT_TYPE_INTERNET_CONNECTED = "internetConnectionEvent";
		public static final String EVENT_TYPE_INTERNET_DISCONNECTED = "internetDisConnectionEvent";
		public static final String EVENT_TYPE_DEVICE_REGISTER_GONE = "gone";
		
		public static final String EVENT_TYPE_ANONYM_REGISTRATION = "registerAnonym";
		public static final String EVENT_TYPE_ANONYM_UNREGISTRATION = "unregisterAnonym";
		
		public static final String EVENT_TYPE_SUBSCRIPTION_SUCCEEDED = "registerSuccess";
		public static final String EVENT_TYPE_SUBSCRIPTION_FAILED = "registerFailure";
		public static final String EVENT_TYPE_UNSUBSCRIPTION_SUCCEEDED = "unregisterSuccess";
		public static final String EVENT_TYPE_UNSUBSCRIPTION_FAILED = "unregisterFailure";
		public static final String EVENT_TYPE_INTERNAL_ERROR = "internalError";
		public static final String EVENT_TYPE_IM = "IM";
		public static final String EVENT_TYPE_IM_RESPONSE = "IMResponse";
		/**
		 * For this type Presence_MessageReceiver builds a Presence and reports a state change.
		 */
		public static final String EVENT_TYPE_PRESENCE_WATCHER = "presenceWatcher";
		/**
		 * For this type Presence_MessageReceiver reports only startFailed and stopFailed events.
		 */
		public static final String EVENT_TYPE_PRESENCE_LISTENER = "presenceListener";
		
		/**
		 * SdkManager.handleEvent maps the background and foreground SDK events to this pair.
		 */
		public static final String EVENT_BACKGROUND = "enteredBackGround";
		public static final String EVENT_FOREGROUND = "comesForeGround";
		
		public static final String EVENT_NOTIFICATION_SERVICE_STARTED = "notificationServiceStarted";
		public static final String EVENT_TYPE_RENEWAL_SERVICE_BINDER = "renewalServiceBinder";
		public static final String EVENT_TYPE_SPIDR_PUSH_MESSAGE = "spidrPushMessage";
		
	}
	
	/**
	 * Each receiver, such as Presence_MessageReceiver, is constructed with one of these topic
	 * names and passes it on to MessageReceiver.
	 */
	public static class TopicName{
		public static final String SPIDR_CALL = "spidr_call";
		public static final String SPIDR_IM = "spidr_im";
		public static final String SPIDR_PUSH_NOTIFICATION = "spidr_push_notification";
		public static final String SPIDR_ADDRESSBOOK = "spidr_addressbook";
		public static final String SPIDR_PRESENCE = "spidr_presence";
		public static final String APPLICATION = "application";
		public static final String REGISTERATION = "registration";
	}
	
	
	public static final String KEY_INTERNAL_ERROR_MOBILE_ERROR = "internalErrorMobileError";
	
}
