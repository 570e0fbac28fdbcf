/*
 * A lazy singleton. Because getInstance is synchronized, concurrent first calls still create only
 * one instance, and the private constructor blocks any other construction.
 */
package com.ixroto.mobile.impl.services.calllog;

import com.ixroto.mobile.api.services.calllog.CallLogServiceInterface;

/**
 * The call log service; ServiceProvider.getCallLogService returns its single instance.
 */
public class CallLogService implements CallLogServiceInterface {

    private static CallLogService instance;

    private CallLogService() {
    }

    public static synchronized CallLogService getInstance() {
        if (instance == null) {
            instance = new CallLogService();
        }
        return instance;
    }
}
