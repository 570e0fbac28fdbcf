/*
 * Callback through which NetworkWatcher reports a reachability status that differs from the last
 * one.
 */
package com.ixroto.mobile;

/* package */ interface NetworkWatcherInterface {

  void networkStatusChanged(NetworkStatus status);
}
