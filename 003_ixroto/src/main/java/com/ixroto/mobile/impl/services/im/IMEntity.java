/*
 * A mutable holder for one message's data, filled through setters and read through getters. There
 * are no checks, copies or synchronization, and fields that are never set stay null.
 */
package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.api.services.im.ImApplicationListener;

/**
 * What incoming and outgoing instant messages share: the addresses, the text, its character set
 * and client type, and the listener that hears about the message.
 */
public class IMEntity {

    private String fromAddress;
    private String toAddress;
    private String message;
    /**
     * Kept as a name string; no charset lookup or conversion happens here, so an unknown name is
     * stored as it is.
     */
    private String charSet;
    private String clientType;
    /**
     * remoteParty and terminatorDisplayName have setters but no getters in this class, so nothing
     * here reads them back.
     */
    private String remoteParty;
    private String terminatorDisplayName;
    /**
     * Held by strong reference, which keeps the listener alive for as long as this entity is
     * reachable.
     */
    private ImApplicationListener imApplicationListener;

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCharSet() {
        return charSet;
    }

    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setRemoteParty(String remoteParty) {
        this.remoteParty = remoteParty;
    }

    public void setTerminatorDisplayName(String terminatorDisplayName) {
        this.terminatorDisplayName = terminatorDisplayName;
    }

    public ImApplicationListener getImApplicationListener() {
        return imApplicationListener;
    }

    public void setImApplicationListener(ImApplicationListener imApplicationListener) {
        this.imApplicationListener = imApplicationListener;
    }
}
