/*
 * Abstract connection contract: start or stop a connection and query its state.
 */
package com.ixroto.mobile;

abstract class ConnectionComponent {

    abstract void connect();
    abstract void disconnect();
    abstract boolean isConnected();
    abstract boolean isConnecting();

}
