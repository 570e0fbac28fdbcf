/*
 * The two reachability states that NetworkWatcher computes and reports.
 */
package com.ixroto.mobile;

enum NetworkStatus {
    NotReachable, Reachable
}
