package com.ixroto.mobile.api.utilities;

import java.io.File;

/**
 * Holds only nested constant types, and the private constructor prevents instances.
 */
public final class Constants {

	private Constants() {
	}

	/**
	 * List of notification event types 
	 * @property IM Instant messaging
	 * @property Presence Presence
	 * @property Call Call
	 * @property CallMe Call me
	 */
	public enum SubscribeServices {
		/**
		 * toString returns these exact strings, with mixed capitalisation ("IM", "Presence",
		 * "call", "callMe"). Renaming a constant does not change its string form.
		 */
		IM("IM"),
		Presence("Presence"),
		Call("call"),
		CallMe("callMe");

		private String stringValue;

		private SubscribeServices(String toString) {
			stringValue = toString;
		}

		public String toString() {
			return stringValue;
		}
	}
	
	public static enum ChangeListenerKey {
		/**
		 * toString gives the camel-case key, not the constant name.
		 */
		CALLER_ADDRESS("callerAddress"), CALLEE_ADDRESS("calleeAddress");

		private String stringValue;

		private ChangeListenerKey(String toString) {
			stringValue = toString;
		}

		public String toString() {
			return stringValue;
		}
	}
	
	/**
	 * List of supported call features 
	 * @property EARLY_MEDIA Early media.
	 * @property RINGING_FEEDBACK Ringing feedback.
	 * 
	 */
	public static enum SupportedCallFeatures {
		/**
		 * toString gives "earlymedia" and "RingingFeedback", not the constant names.
		 */
		EARLY_MEDIA("earlymedia"), RINGING_FEEDBACK("RingingFeedback");

		private String stringValue;

		private SupportedCallFeatures(String toString) {
			stringValue = toString;
		}

		public String toString() {
			return stringValue;
		}
	}
	
	public enum NotificationType {
		WebSocket, LongPolling
	}

	/**
	 * List of SDK events to be triggered
	 * @property EVENT_BACKGROUND when application moved to background
	 * @property EVENT_FOREGROUND when application moved to foreground
	 * @property EVENT_RELEASE_CAMERA when application release the camera
	 */
	public enum SDKEvents {
		EVENT_BACKGROUND, EVENT_FOREGROUND, EVENT_RELEASE_CAMERA
	}

	public enum LoginType {
		NORMAL, KANDY, REGULAR_ANONYMOUS, TOKEN_BASED_ANONYMOUS
	}

	/**
	 * Specifies the predefined presence state values.
	 * @property CONNECTED web presence unknown.
	 * @property AWAY web presence state away.
	 * @property OUT_TO_LUNCH web presence lunch.
	 * @property ON_VACATION_ONLINE web presence vacation.
	 * @property BUSY_ONLINE web presence busy.
	 * @property ON_THE_PHONE web presence on the phone.
	 * @property UNAVAILABLE web presence unknown.
	 * @property BUSY web presence state busy.
	 * @property ON_VACATION web presence vacation.
	 * @property OUT_TO_LUNCH_OFFLINE web presence lunch.
	 * @property ON_THE_PHONE_OFFLINE web presence on the phone.
	 * @property AWAY_OFFLINE web presence state away.
	 * 
	 */
	public enum PresenceStates {
		
		/**
		 * Each state pairs a status, "open" or "closed", with an activity. The same activity
		 * appears under both statuses; for example, AWAY is open/away and AWAY_OFFLINE is
		 * closed/away.
		 */
		CONNECTED("open", "unknown"),
		AWAY("open", "away"),
		OUT_TO_LUNCH("open", "lunch"),
		ON_VACATION_ONLINE("open", "vacation"),
		BUSY_ONLINE("open", "busy"),
		ON_THE_PHONE("open", "on_the_phone"),
		UNAVAILABLE("closed", "unknown"),
		BUSY("closed", "busy"),
		ON_VACATION("closed", "vacation"),
		OUT_TO_LUNCH_OFFLINE("closed",	"lunch"),
		ON_THE_PHONE_OFFLINE("closed", "on_the_phone"),
		AWAY_OFFLINE("closed", "away");

		private String status;
		private String activity;
		private String note;

		private PresenceStates(String status, String actvitiy) {
			this.status = status;
			this.activity = actvitiy;
		}

		/**
		 * The note is stored on a shared enum constant, so setting it changes that state for every
		 * user until it is set again.
		 */
		public void setNote(String note) {
			this.note = note;
		}
		
		public String getStatus() {
			return status;
		}
	
		public String getActivity() {
			return activity;
		}
		
		public String getNote() {
			return note;
		}
	}

	/**
	 * List of different types of call
	 * @property CALLTYPES_INCOMING Incoming call
	 * @property CALLTYPES_MISSED Missed call
	 * @property CALLTYPES_OUTGOING Outgoing call
	 */
	public enum CallTypes {
		CALLTYPES_INCOMING, CALLTYPES_MISSED, CALLTYPES_OUTGOING
	}

	public static class ErrorCodes {
		/*
		 * Rest based error codes(BadRequest, Authentication, Authorization, .
		 * Server)
		 */
		public static final int AUTHENTICATION_FAILURE = 4001;
		public static final int AUTHORIZATION_FAILURE = 4002;
		public static final int BAD_REQUEST_FAILURE = 4003;
		public static final int INTERNAL_SERVER_FAILURE = 4004;
		public static final int NOT_ALLOWED_METHOD_FAILURE = 4005;
		public static final int VALIDITY_FAILURE = 4006;
		public static final int SYSTEM_FAILURE = 4007;
		public static final int PROCESS_FAILURE = 4008;
		public static final int SECURITY_FAILURE = 4009;
		public static final int MESSAGE_PARSE_FAILURE = 4010;
		public static final int NULL_POINTER_FAILURE = 4011;
		public static final int NETWORK_FAILURE = 4012;
		public static final int WEBRTC_FAILURE = 4013;
		public static final int REMOTE_SERVER_BUSY = 4014;
		public static final int SESSION_FAILED = 4015;
		public static final int AUDIO_ROUTER_NOT_FUNCTIONAL = 4016;
		public static final int AUDIO_ROUTER_ERROR = 4017;
        public static final int WEBSOCKET_TIMEOUT = 4018;
		/**
		 * This code lies outside the 4001–4018 range used by the REST codes above.
		 */
		public static final int REQUEST_PENDING = 491;

		/* WebRTC error codes */
		public static final int ERROR_LOCAL_OFFER_IN_PROGRESS = 10;
		public static final int INVALID_STATE = 4016;
	}

	/**
	 * Represents the server certificate parameters.
	 */
	public static class CertificateValues {
		public String STORE_TYPE;
		public File KEY_STORE_FILE;
		public String STORE_PASSWORD;
		public String KEY_PASSWORD;
	}

	/**
	 * List of log levels.
	 * @property ERROR Log errors only.
	 * @property WARNING Log errors and warnings
	 * @property INFO Log errors: warnings and information
	 * @property TRACE log everything, useful in development and testing.
	 */
	public enum LogLevel {
		/**
		 * Order matters. LogManager compares levels by ordinal, and a message passes when the
		 * configured level is at or after the message's level. TRACE_WEBRTC, being last, lets
		 * everything through.
		 */
		ERROR, WARNING, INFO, TRACE, TRACE_WEBRTC
	}

	public enum AddressBookSearchType {
		/**
		 * getValue returns the digit strings "1" to "5", not the constant names.
		 */
		SEARCHTYPE_FIRSTNAME("1"), SEARCHTYPE_LASTNAME("2"), SEARCHTYPE_NAME(
				"3"), SEARCHTYPE_PHONENUMBER("4"), SEARCHTYPE_USERNAME("5");

		private final String value;

		private AddressBookSearchType(String newValue) {
			value = newValue;
		}

		public String getValue() {
			return value;
		}
	}

}
