/*
 * Single, eagerly created ThreadDispatcher that PushService uses to publish push messages off the
 * caller's thread.
 */
package com.ixroto.mobile.impl.services.push;

import com.ixroto.mobile.impl.utilities.concurency.ThreadDispatcher;

public class PushThreadDispatcher extends ThreadDispatcher {

	public static PushThreadDispatcher instance = new PushThreadDispatcher();

	private PushThreadDispatcher() {

	}

	public static PushThreadDispatcher getInstance() {
		return instance;
	}
}
