package com.ixroto.mobile.api.utilities;

import java.io.File;

/**
 * The constants needed to sdk.
 *
 */
public final class Constants {

    /**
     * Prevents instantiation
     */
    private Constants() {

    }

    /**
     * All error codes.
     */
    public static class ErrorCodes {
        /**
         * request pending error
         */
        public static final int REQUEST_PENDING = 491;

        /**
         * OFFER in Progress error
         */
        public static final int ERROR_LOCAL_OFFER_IN_PROGRESS = 10;

        /**
         * Authentication error
         */
        public static final int AUTHENTICATION_FAILURE = 4001;

        /**
         * Authorization error
         */
        public static final int AUTHORIZATION_FAILURE = 4002;

        /**
         * Bad request error
         */
        public static final int BAD_REQUEST_FAILURE = 4003;

        /**
         * Internal Server error
         */
        public static final int INTERNAL_SERVER_FAILURE = 4004;

        /**
         * Request not allowed error
         */
        public static final int NOT_ALLOWED_METHOD_FAILURE = 4005;

        /**
         * Valid error
         */
        public static final int VALIDITY_FAILURE = 4006;

        /**
         * System error
         */
        public static final int SYSTEM_FAILURE = 4007;

        /**
         * Process error
         */
        public static final int PROCESS_FAILURE = 4008;

        /**
         * Security error
         */
        public static final int SECURITY_FAILURE = 4009;

        /**
         * Message parsing error
         */
        public static final int MESSAGE_PARSE_FAILURE = 4010;

        /**
         * Null pointer error
         */
        public static final int NULL_POINTER_FAILURE = 4011;

        /**
         * Network error
         */
        public static final int NETWORK_FAILURE = 4012;

        /**
         * WebRtc error
         */
        public static final int WEBRTC_FAILURE = 4013;

        /**
         * Remote server busy error
         */
        public static final int REMOTE_SERVER_BUSY = 4014;

        /**
         * Session failed error.
         */
        public static final int SESSION_FAILED = 4015;

        /**
         * Audio router failures, numbered in sequence after SESSION_FAILED.
         */
        public static final int AUDIO_ROUTER_NOT_FUNCTIONAL = 4016;
        public static final int AUDIO_ROUTER_ERROR = 4017;

        /**
         * WebSocket Timeout error
         */
        public static final int WEBSOCKET_TIMEOUT = 4018;
        /**
         * HTTP error
         */
        public static final int HTTP_ERROR = 4019;

        /**
         * Invalid media State
         */
        public static final int INVALID_STATE = 4016;

    }

    /**
     * Logging levels supported by Kandy:
     * <ul>
     *   <li>ERROR: Logs error events that might still allow the application to continue running.</li>
     *   <li>WARNING: Logs potentially harmful situations.</li>
     *   <li>INFO: Logs informational messages that highlight the progress of the application at coarse-grained level.</li>
     *   <li>TRACE: Logs events that are useful to debug an application.</li>
     *   <li>TRACE_WEBRTC: Logs events that are useful to debug an application + logs from WebRTC level</li>
     * </ul>
     * 
     */
    public enum LogLevel {
        /**
         * Declared from the fewest messages to the most, per the list above. Reordering these
         * changes ordinal() and compareTo() for every constant.
         */
        ERROR,
        WARNING,
        INFO,
        TRACE,
        TRACE_WEBRTC
    }

    /**
     * This enum SubscribeServices provides the services that can be subscribed to.
     * 
     */
    public enum SubscribeServices {
        /**
         * toString returns the given string, not the constant name. For example, Call gives "call"
         * and CallMe gives "callMe", while name() still gives "Call" and "CallMe".
         */
        IM("IM"), Presence("Presence"), Call("call"), CallMe("callMe");

        private String stringValue;

        /**
         * The string is fixed once per constant here and never changes afterwards.
         */
        SubscribeServices(String toString) {
            stringValue = toString;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }

    /**
     * Notification type supported by Kandy:
     * <ul>
     *   <li>WebSocket</li>
     *   <li>LongPolling</li>
     * </ul>
     * 
     */
    public enum NotificationType {
        /**
         * Notifications over a web socket connection.
         */
        WebSocket,

        /**
         * Notifications fetched by HTTP long polling.
         */
        LongPolling
    }

    /**
     * Each state pairs a status of "open" or "closed" with an activity. Every activity appears
     * under both statuses, so the status alone separates online states from their offline
     * counterparts, for example AWAY and AWAY_OFFLINE.
     */
    public enum PresenceStates {
        //@formatter:off
        CONNECTED               ("open",    "unknown"   ),
        AWAY                    ("open",    "away"      ),
        OUT_TO_LUNCH            ("open",    "lunch"     ),
        ON_VACATION_ONLINE      ("open",    "vacation"  ),
        BUSY_ONLINE             ("open",    "busy"      ),
        ON_THE_PHONE            ("open",    "on_the_phone" ),
        UNAVAILABLE             ("closed",  "unknown"   ),
        BUSY                    ("closed",  "busy"      ),
        ON_VACATION             ("closed",  "vacation"  ),
        OUT_TO_LUNCH_OFFLINE    ("closed",  "lunch"     ),
        ON_THE_PHONE_OFFLINE    ("closed",  "on_the_phone" ),
        AWAY_OFFLINE            ("closed",  "away"      )
        ;//@formatter:on

        private String status;
        private String activity;
        /**
         * The note is the only field that can change after construction. It stays null until
         * setNote is called.
         */
        private String note;

        PresenceStates(String status, String activity) {
            this.status = status;
            this.activity = activity;
        }

        /**
         * Enum constants are single shared instances. A note set here is seen by every user of
         * that constant until it is set again.
         */
        public void setNote(String note) {
            this.note = note;
        }

        /**
         * @return the status
         */
        public String getStatus() {
            return status;
        }

        /**
         * @return the activity
         */
        public String getActivity() {
            return activity;
        }

        /**
         * @return the note
         */
        public String getNote() {
            return note;
        }
    }

    /**
     * This enum CallTypes provide call types such as incoming, missed or outgoing
     * calls.
     * 
     */
    public enum CallTypes {
        CALLTYPES_INCOMING, CALLTYPES_MISSED, CALLTYPES_OUTGOING
    }

    /**
     * CallFeatures enum provide call features that supported by SDK such as early media.
     * 
     */
    public enum SupportedCallFeatures {
        /**
         * toString gives the feature string, "earlymedia" or "RingingFeedback", rather than the
         * constant name.
         */
        EARLY_MEDIA("earlymedia"), RINGING_FEEDBACK("RingingFeedback");

        private String stringValue;

        SupportedCallFeatures(String toString) {
            stringValue = toString;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }

    /**
     * ChangeListenerKey enum provide the ChangeListenerKey value.
     * 
     */
    public enum ChangeListenerKey {
        /**
         * toString gives the key string, "callerAddress" or "calleeAddress", rather than the
         * constant name.
         */
        CALLER_ADDRESS("callerAddress"), CALLEE_ADDRESS("calleeAddress");

        private String stringValue;

        ChangeListenerKey(String willReturn) {
            stringValue = willReturn;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    }

    /**
     * LoginType enum provide the path to perform login.
     */
    public enum LoginType {
        NORMAL, KANDY, REGULAR_ANONYMOUS, TOKEN_BASED_ANONYMOUS
    }

    /**
     * SDKEvents enum provide the application events passed to the SDK.
     */
    public enum SDKEvents {
        EVENT_BACKGROUND, EVENT_FOREGROUND, EVENT_RELEASE_CAMERA
    }


    /**
     * AddressBookSearchType enum provide the supported search type in AddressBook service
     * usable for AddressBook search method that can be set in search criteria.
     */
    public enum AddressBookSearchType {

        /**
         * Use firstname as part of search criteria
         */
        SEARCHTYPE_FIRSTNAME("1"),

        /**
         * Use lastname name as part of search criteria
         */
        SEARCHTYPE_LASTNAME("2"),

        /**
         * Use firstname OR lastname as part of search criteria
         */
        SEARCHTYPE_NAME("3"),

        /**
         * Use phone number as part of search criteria
         */
        SEARCHTYPE_PHONENUMBER("4"),

        /**
         * Use username as part of search criteria
         */
        SEARCHTYPE_USERNAME("5");

        private final String value;

        /**
         * Each constant carries a fixed code from "1" to "5", which getValue returns. toString
         * still returns the constant name.
         */
        AddressBookSearchType(String newValue) {
            this.value = newValue;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * CertificateValues class is used for storing all information regarding
     * certificate values.
     * 
     */
    public static class CertificateValues {
        /**
         * These are public, mutable fields. Configuration.setCertificateDetails fills all four on
         * a fresh instance, and each stays null until then.
         */
        public String STORE_TYPE;
        public File KEY_STORE_FILE;
        public String STORE_PASSWORD;
        public String KEY_PASSWORD;
    }
}
