/*
 * Provides one shared ThreadDispatcher for the WebRTC view code. It is created when the class
 * loads, and the private constructor prevents any other instance.
 */
package com.ixroto.mobile.core.webrtc.utils;

import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

/**
 * Class to handle the thread in library
 * 
 */
public class WebRTCThreadDispatcher extends ThreadDispatcher
{
    private static WebRTCThreadDispatcher instance = new WebRTCThreadDispatcher();

    private WebRTCThreadDispatcher()
    {
    }

    public static WebRTCThreadDispatcher getInstance()
    {
        return instance;
    }
}
