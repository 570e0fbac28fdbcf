/*
 * Stub connection component: connect and disconnect do nothing, and both state queries return
 * false.
 */
package com.ixroto.mobile;

class LongPollingComponent extends ConnectionComponent {

    @Override
    void connect() {
    }

    @Override
    void disconnect() {
    }

    @Override
    boolean isConnected() {
        return false;
    }

    @Override
    boolean isConnecting() {
        return false;
    }
}
