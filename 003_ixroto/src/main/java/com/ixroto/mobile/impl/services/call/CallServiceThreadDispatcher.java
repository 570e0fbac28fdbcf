/*
 * A singleton ThreadDispatcher for the call service. The private constructor keeps the eagerly
 * created instance the only one.
 */
package com.ixroto.mobile.impl.services.call;

import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * The call service's dispatcher: call work runs on the SDK worker thread, callbacks and
 * notifications to the application on its main thread.
 */
public class CallServiceThreadDispatcher extends ThreadDispatcher
{
    private static final String TAG = "CallServiceThreadDispatcher";

    private static CallServiceThreadDispatcher instance = new CallServiceThreadDispatcher();

    private CallServiceThreadDispatcher()
    {
    }

    public static CallServiceThreadDispatcher getInstance()
    {
        return instance;
    }

    /**
     * Dispatches a callback about the given call on the APP thread context.
     */
    public void dispatchCallback(Runnable runnable, Call call)
    {
        // Logs the call id at TRACE level before handing the callback off, so callbacks can be
        // matched to their calls in the log. call must not be null, because getCallId is read
        // here.
        LogManager.log(Constants.LogLevel.TRACE, TAG, "Dispatching callback for call " + call.getCallId());
        dispatchCallback(runnable);
    }
}
