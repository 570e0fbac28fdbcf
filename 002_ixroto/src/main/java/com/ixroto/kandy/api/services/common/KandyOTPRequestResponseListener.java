package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

/**
 * Listener for a request of a one-time validation password.
 */
public abstract class KandyOTPRequestResponseListener extends KandyBaseResponseListener {
}
