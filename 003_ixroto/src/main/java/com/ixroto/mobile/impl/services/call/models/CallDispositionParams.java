/*
 * An immutable pair of strings set in the constructor. Only actions has a getter, so sessionData
 * is kept but never read back here.
 */
package com.ixroto.mobile.impl.services.call.models;

/**
 * The "callDispositionParams" of an incoming call: its session and the actions the callee may
 * take on it, such as "reject".
 */
public class CallDispositionParams {

    private String sessionData;
    private String actions;

    public CallDispositionParams(final String sessionData, final String actions) {
        this.sessionData = sessionData;
        this.actions = actions;
    }

    public String getActions() {
        return actions;
    }
}
