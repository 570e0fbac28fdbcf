package com.ixroto.mobile.api.utilities;

import java.io.File;

/**
 * Final, with a private constructor. It is only a holder for the nested types and constants.
 */
public final class Constants {

    public enum NetworkSubType {
        NETWORK_SUBTYPE_1xRTT,
        NETWORK_SUBTYPE_CDMA,
        NETWORK_SUBTYPE_EDGE,
        NETWORK_SUBTYPE_EVDO_0,
        NETWORK_SUBTYPE_EVDO_A,
        NETWORK_SUBTYPE_GPRS,
        NETWORK_SUBTYPE_HSDPA,
        NETWORK_SUBTYPE_HSPA,
        NETWORK_SUBTYPE_HSUPA,
        NETWORK_SUBTYPE_UMTS,
        NETWORK_SUBTYPE_EHRPD,
        NETWORK_SUBTYPE_EVDO_B,
        NETWORK_SUBTYPE_HSPAP,
        NETWORK_SUBTYPE_IDEN,
        NETWORK_SUBTYPE_LTE,
        NETWORK_SUBTYPE_UNKNOWN

    }
    
    public enum NetworkType {

        NETWORK_WIFI,
        NETWORK_WAN,
        NETWORK_NOCONNECTION

    }
    
    /**
     * Possible login types
     *  
     *  
     */
    public enum LoginType {
        /**
         * Anonymous login.
         */
        ANONYMOUS,
        /**
         * Normal login.
         */
        NORMAL
    }

    private Constants() {
        //Cannot be instantiated.
    }

    /**
     * Registration states
     *  
     *  
     */
    public enum RegistrationStates {
        /**
         * After Unregistered Event.
         */
        DEREGISTERED,
        /**
         * After register success.
         */
        REGISTERED,
        /**
         * whenever a registration is hit.
         */
        REGISTER_REQUEST_SENT,
        /**
         * whenever unregister is pressed unregister is sent.
         */
        DEREGISTER_REQUEST_SENT
    }

    /**
     * Availability states
     *  
     *  
     */
    @SuppressWarnings("javadoc")
    public enum PresenceStates {
        /**
         * Each state maps to a status ("open" or "closed") and an activity. Several states share a
         * pair: CONNECTED, ACTIVE and others all give ("open","unknown"). A status and activity
         * pair therefore cannot be mapped back to a single state.
         */
        CONNECTED("open","unknown"),
        AWAY("open","away"),
        OUT_TO_LUNCH("open","lunch"),
        BE_RIGHT_BACK("open","other"),
        ON_THE_PHONE("open","on_the_phone"),
        ACTIVE("open","unknown"),
        CONNECTED_NOTE("open","other"),
        UNAVAILABLE("closed","unknown"),
        BUSY("closed","busy"),
        ON_VACATION("closed","vacation"),
        INACTIVE("closed","unknown"),
        PENDING("closed","unknown"),
        OFFLINE("closed","unknown"),
        UNAVAILABLE_NOTE("closed","other");


        /**
         * Private variable for status.
         * status eg: open, closed
         */
        private String status;

        /**
         * Private variable for activity.
         * activity eg: busy, vacation etc
         */
        private String activity;

        /**
         * Private variable for note.
         */
        private String note;

        PresenceStates(String status, String activity) {

            this.status = status;
            this.activity = activity;

        }

        /**
         * Enum constants are process-wide singletons, so a note set here is seen by every user of
         * that constant until it is overwritten. The note starts as null.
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
     * Address book search types
     *  
     *  
     */
    public enum AddressBookSearchType {

        /**
         * Search based on a contact first name.
         */
        SEARCHTYPE_FIRSTNAME("1"),

        /**
         * Search based on a contact last name.
         */
        SEARCHTYPE_LASTNAME("2"),

        /**
         * Search based on a contact display name only using contact first/last names.
         */
        SEARCHTYPE_NAME("3"),

        /**
         * Search based on the phone number of a contact.
         */
        SEARCHTYPE_PHONENUMBER("4"),

        /**
         * Search based on the username of the contact.
         */
        SEARCHTYPE_USERNAME("5");

        private final String value;

        /**
         * Values run "1" to "5" in declaration order. Reordering the constants does not change
         * them, because each value is given explicitly.
         */
        AddressBookSearchType(String newValue) {
            value = newValue;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Call Types.
     *  
     *  
     */
    public enum CallTypes {

        /** Notifies the incoming call. */
        CALLTYPES_INCOMING,

        /** Notifies the missed call. */
        CALLTYPES_MISSED,

        /** Notifies the outgoing call. */
        CALLTYPES_OUTGOING
    }

    /**
     * SDK Event notifications.
     *  
     *  
     */
    public enum SDKEvents {
        /**
         * When the App goes to Background.
         */
        EVENT_BACKGROUND,

        /**
         * When the App goes to Foreground.
         */
        EVENT_FOREGROUND,
        
        /**
         * Release the camera.
         */
        EVENT_RELEASE_CAMERA
        
    }

    /**
     * Defines the different subscribe services.
     *  
     *  
     */
    public enum SubscribeServices {
        /**
         * toString returns the given string, which differs from name() for Call ("call") and
         * CallMe ("callMe"). valueOf still expects the constant name, so it does not parse
         * toString output.
         */
        IM("IM"), Presence("Presence"), Call("call"), CallMe("callMe");

        private String stringValue;
     
        private SubscribeServices(final String value) {
            stringValue = value;
        }
     
        @Override
        public String toString() {
            return stringValue;
        }
    }
    
    /**
     * Defines the different ErrorCodes to trigger proper error messages.
     *  
     *  
     */
    @SuppressWarnings("javadoc")
    public static class ErrorCodes {
        /**
         * The codes run from 1 to 13 (0x0D) with no gaps and no duplicates. A new code needs a
         * value that is not already taken.
         */
        public static final int AUTHENTICATION_FAILURE      = 0x00000001;
        public static final int AUTHORIZATION_FAILURE       = 0x00000002;
        public static final int BAD_REQUEST_FAILURE         = 0x00000003;
        public static final int INTERNAL_SERVER_FAILURE     = 0x00000004;
        public static final int NOT_ALLOWED_METHOD_FAILURE  = 0x00000005;
        public static final int VALIDITY_FAILURE            = 0x00000006;
        public static final int SYSTEM_FAILURE              = 0x00000007;
        public static final int PROCESS_FAILURE             = 0x00000008;
        public static final int SECURITY_FAILURE            = 0x00000009;
        public static final int MESSAGE_PARSE_FAILURE       = 0x0000000A;
        public static final int NULL_POINTER_FAILURE        = 0x0000000B;
        public static final int NETWORK_FAILURE        		= 0x0000000C;
        public static final int WEBRTC_FAILURE        		= 0x0000000D;
    }
    
    /**
     * Supported Notification types.
     *  
     *  
     */
    public enum NotificationType {
        /** Notification Type Web Socket.*/
        WebSocket,

        /** Notification Type LongPolling. */
        LongPolling
    }
    
    /** This holds the key store details for establishing secure ws connection.
     * **/
    public static class CertificateValues{
    	/**
    	 * The fields are public and mutable. Configuration.setCertificateDetails fills all four on
    	 * a fresh instance.
    	 */
    	public String STORE_TYPE;
    	public File KEY_STORE_FILE;
    	public String STORE_PASSWORD;
    	public String KEY_PASSWORD;
    }
    
    /**
     * Log Levels.
     *
     */
    public enum LogLevel{
    	/** ERROR. */
    	ERROR,
    	
    	/** WARNING. */
    	WARNING,
    	
    	/** INFO. */
    	INFO,
    	
    	/** TRACE. */
    	TRACE
    }
}
