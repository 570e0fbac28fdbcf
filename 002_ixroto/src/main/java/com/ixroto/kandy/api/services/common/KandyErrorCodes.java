package com.ixroto.kandy.api.services.common;

/**
 * Plain int constants, not an enum, so nothing enforces uniqueness. Check a new code against every
 * existing one. Server-side codes sit in 200-602; note that SERVER_LOGIC_ERROR (401) and
 * JSON_PARSE_ERROR (402) are server errors despite being in the 400s. SDK codes are grouped mostly
 * by ten-thousand blocks: 10000-10003 transfer, 20000 media, 30000-30001 location, 40000 SMS,
 * 50000 presence, 60000-60001 search and illegal argument, 70000-70001 download cancel,
 * 80000-80003 groups.
 */
public class KandyErrorCodes {
    /**
     * INVALID (-1) lies outside every other range. ERROR_NOT_CONNECTED (1004) and
     * ERROR_EVENT_TYPE_NOT_SUPPORTED (1005) are four-digit codes, so a check by block or range
     * must allow for them.
     */
    public static final int INVALID                                     =   -1;

    /**
     * Success - No Error Code
     */
    public static final int NO_ERROR                                    =   200;
    /**
     * Error Code : Missing parameter in the request
     */
    public static final int MISSING_PARAMETER                           =   400;
    /**
     * Error Code : Server error.
     */
    public static final int SERVER_ERROR                                =   500;
    /**
     * Error Code : Server logic error.
     */
    public static final int SERVER_LOGIC_ERROR                          =   401;
    /**
     * Error Code : JSON parsing error at the server side.
     */
    public static final int JSON_PARSE_ERROR                            =   402;
    /**
     * Error Code: Generic server error.
     */
    public static final int INTERNAL_ERROR                              =   501;
    /**
     * Error Code : Media maximum size exceeded
     */
    public static final int MEDIA_MAX_SIZE_EXCEEDED                     =   602;

    //JAVA SDK ERROR CODES
    /**
     * Error Code: Invalid argument to API.
     */
    public static final int ERROR_ILLEGAL_ARGUMENT                      =   60001;
    /**
     * Error Code: File does not exist.
     */
    public static final int RESPONSE_PARSE_ERROR_NO_FILE_EXISTS        =   10000;
    /**
     * Error Code: File error while download.
     */
    public static final int RESPONSE_PARSE_ERROR_IO_ERROR               =   10001;
    /**
     * Error Code: Failure to download media.
     */
    public static final int VALIDATION_DOWNLAOD_POLICY_FAILED           =   10002;
    /**
     * Error Code: Message uploading/downloading is already in progress.
     */
    public static final int MESSAGE_ALREADY_TRANSFERING                 =   10003;
    /**
     * Error Code: Not connected.
     */
    public static final int ERROR_NOT_CONNECTED                         =   1004 ;
    /**
     * Error Code: Invalid message event type.
     **/
    public static final int ERROR_EVENT_TYPE_NOT_SUPPORTED=1005;
    //Media Message specific error codes

    /**
     * Error Code: Failed to download media thumbnail.
     */
    public static final int ERROR_MEDIA_DOWNLOAD_THUMNAIL_FAILED       =   20000;

    //Location Message specific error codes
    /**
     * Error Code: Location provider is disabled
     */
    public static final int ERROR_CURRENT_LOCATION_PROVIDER_DISABLED    =   30000;
    /**
     * Error Code: Location could not be fetched.
     */
    public static final int ERROR_CURRENT_LOCATION_ERROR                =   30001;

    //Invalid Native SMS Message specific error codes
    /**
     * Error Code: Invalid native sms format.
     */
    public static final int ERROR_INVALID_SMS_NATIVE_FORMAT             =   40000;

    /**
     * Error Code: Invalid parameter to retrieve presence
     */
    public static final int ERROR_INVALID_ARGUMENT_TO_RETRIEVE_PRESENCE =   50000;

    /**
     * Error Code: Invalid search string
     */
    public static final int ERROR_INVALID_SEARCH_STRING                 =   60000;

    //Error while cancelling media download task
    /**
     * Error Code: Failed to request cancel download of message.
     */
    public static final int ERROR_FAILED_TO_CANCEL_DOWNLOAD_TASK        =   70000;
    /**
     * Error Code: Media message download is canceled by app user.
     */
    public static final int ERROR_MSG_DOWNLOAD_CANCELED                 =   70001;

    //Chat Group Api Requests
    /**
     * Error Code: Failed to create Group
     */
    public static final int ERROR_FAILED_TO_CREATE_GROUP                =   80000;
    /**
     * Error Code: Failed to parse the response.
     */
    public static final int ERROR_FAILED_TO_PARSE_GROUP_RESPONSE        =   80001;
    /**
     * Error Code: Failed to download group thumbnail
     */
    public static final int  ERROR_FAILED_DOWNLAOD_GROUP_THUMBNAIL         =   80002;
    /**
     * Error Code: Failed to download group image
     */
    public static final int ERROR_FAILED_DOWNLAOD_GROUP_IMAGE               =   80003;
}
