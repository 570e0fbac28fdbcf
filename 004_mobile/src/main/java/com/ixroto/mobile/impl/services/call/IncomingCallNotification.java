package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.impl.services.call.models.CallDispositionParams;
import com.ixroto.mobile.impl.services.call.models.CallNotificationParams;
import com.ixroto.mobile.impl.services.call.models.SessionParams;

import java.util.HashMap;

/**
 * 
 * A wrapper class to encapsulate the incoming notification data for a call.
 * 
 * 
 */

public class IncomingCallNotification
{

    /**
     * Keys looked up in NotificationData. Nested fields use a pair of keys: the first names the
     * sub-object and the second names the field inside it.
     */
    private static final String STATUS_CODE_KEY = "statusCode";
    private static final String EVENT_TYPE_KEY = "eventType";
    private static final String EVENT_ID_KEY = "eventId";
    private static final String NOTIFICATION_CHANNEL_ID_KEY = "notificationChannelId";
    private static final String ACTIVE_KEY = "active";
    private static final String TIME_KEY = "time";
    private static final String CALL_NOTIFICATIONS_PARAM_KEY = "callNotificationParams";
    private static final String CALLER_DISPLAY_NUMBER_KEY = "callerDisplayNumber";
    private static final String CALLER_NAME_KEY = "callerName";
    private static final String CALLEE_DISPLAY_NUMBER_KEY = "calleeDisplayNumber";
    private static final String CALL_DISPOSITION_PARAM_KEY = "callDispositionParams";
    private static final String SESSION_DATA_KEY = "sessionData";
    private static final String ACTIONS_KEY = "actions";
    private static final String SESSION_PARAM_KEY = "sessionParams";

    /**
     * Every field is read from data once, here, so data must not be null. After construction, only
     * the setters change the fields.
     */
    public IncomingCallNotification( NotificationData data )
    {
        setStatusCode( data.getDataInt( STATUS_CODE_KEY ) );
        setEventType( data.getDataString( EVENT_TYPE_KEY ) );
        setEventId( data.getDataString( EVENT_ID_KEY ) );
        setNotificationChannelId( data.getDataString( NOTIFICATION_CHANNEL_ID_KEY ) );

        // All three caller and callee values come from the callNotificationParams sub-object, not
        // from the top level of the notification.
        setCallNotificationParams( new CallNotificationParams( data.getSubDataString( CALL_NOTIFICATIONS_PARAM_KEY, CALLER_DISPLAY_NUMBER_KEY ), data.getSubDataString( CALL_NOTIFICATIONS_PARAM_KEY, CALLER_NAME_KEY ), data.getSubDataString( CALL_NOTIFICATIONS_PARAM_KEY, CALLEE_DISPLAY_NUMBER_KEY ) ) );
        // The sessionData and actions values come from the callDispositionParams sub-object. The
        // handlers use actions to decide whether the call may be rejected.
        setCallDispositionParams( new CallDispositionParams( data.getSubDataString( CALL_DISPOSITION_PARAM_KEY, SESSION_DATA_KEY ), data.getSubDataString( CALL_DISPOSITION_PARAM_KEY, ACTIONS_KEY ) ) );
        // sessionParams is read as a whole map and cast to HashMap. A null value passes the cast,
        // but a map of any other class throws ClassCastException here.
        setSessionParams( new SessionParams( ( HashMap ) data.getData( SESSION_PARAM_KEY ) ) );
    }

    /**
     * @return the statusCode
     */
    public int getStatusCode()
    {
        return statusCode;
    }

    /**
     * @param statusCode the statusCode to set
     */
    public void setStatusCode( int statusCode )
    {
        this.statusCode = statusCode;
    }

    /**
     * @return the eventType
     */
    public String getEventType()
    {
        return eventType;
    }

    /**
     * @param eventType the eventType to set
     */
    public void setEventType( String eventType )
    {
        this.eventType = eventType;
    }

    /**
     * @return the eventId
     */
    public String getEventId()
    {
        return eventId;
    }

    /**
     * @param eventId the eventId to set
     */
    public void setEventId( String eventId )
    {
        this.eventId = eventId;
    }

    /**
     * @return the notificationChannelId
     */
    public String getNotificationChannelId()
    {
        return notificationChannelId;
    }

    /**
     * @param notificationChannelId the notificationChannelId to set
     */
    public void setNotificationChannelId( String notificationChannelId )
    {
        this.notificationChannelId = notificationChannelId;
    }

    /**
     * @return the active
     */
    public String getActive()
    {
        return active;
    }

    /**
     * @param active the active to set
     */
    public void setActive( String active )
    {
        this.active = active;
    }

    /**
     * @return the time
     */
    public String getTime()
    {
        return time;
    }

    /**
     * @param time the time to set
     */
    public void setTime( String time )
    {
        this.time = time;
    }

    /**
     * @return notification parameters
     */
    public CallNotificationParams getCallNotificationParams()
    {
        return callNotificationParams;
    }

    /**
     * Set the call notification
     * 
     * @param callNotificationParams call notification object to be set for incoming notification
     */
    public void setCallNotificationParams( CallNotificationParams callNotificationParams )
    {
        this.callNotificationParams = callNotificationParams;
    }

    /**
     * @return session params
     */
    public SessionParams getSessionParams()
    {
        return sessionParams;
    }

    /**
     * Set the call session params
     * 
     * @param sessionParams call session object to be set for incoming notification
     */
    public void setSessionParams( SessionParams sessionParams )
    {
        this.sessionParams = sessionParams;
    }

    /**
     * @return call dispositional params
     */
    public CallDispositionParams getCallDispositionParams()
    {
        return callDispositionParams;
    }

    /**
     * Set the call dispositional params
     * 
     * @param callDispositionParams call dispositional object to be set for incoming notification
     */
    public void setCallDispositionParams( CallDispositionParams callDispositionParams )
    {
        this.callDispositionParams = callDispositionParams;
    }

    /**
     * The active and time fields are only filled through their setters. The constructor does not
     * set them.
     */
    private int statusCode;
    private String eventType;
    private String eventId;
    private String notificationChannelId;
    private String active;
    private String time;
    private CallNotificationParams callNotificationParams;
    private SessionParams sessionParams;
    private CallDispositionParams callDispositionParams;
}
