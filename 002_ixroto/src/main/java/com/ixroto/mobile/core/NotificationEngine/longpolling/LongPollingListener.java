/*
 * Declares an empty interface with no members.
 */
package com.ixroto.mobile.core.NotificationEngine.longpolling;

public interface LongPollingListener {
}
