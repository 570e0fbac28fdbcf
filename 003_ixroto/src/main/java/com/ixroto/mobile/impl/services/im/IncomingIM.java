/*
 * Wraps a received instant message, filled from the "imnotificationParams" sub-data of a
 * notification, and lets the application answer it. reply builds an OutgoingIM that swaps the two
 * addresses and reuses the charset, type and listener, then sends it at once.
 */
package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.NotificationData;
import com.ixroto.mobile.api.services.im.IncomingImInterface;
import com.ixroto.mobile.impl.utilities.Config;

public class IncomingIM extends IMEntity implements IncomingImInterface {

    public IncomingIM() {
        super();
    }

    public IncomingIM(NotificationData data) {
        super();
        String fullName = (String) data.getSubData("imnotificationParams", "fullName");
        String message = (String) data.getSubData("imnotificationParams", "msgText");
        String charset = (String) data.getSubData("imnotificationParams", "charset");
        String fromAdress = (String) data.getSubData("imnotificationParams", "primaryContact");
        String type = (String) data.getSubData("imnotificationParams", "type");
        String remoteParty = (String) data.getSubData("imnotificationParams", "remoteParty");
        this.setRemoteParty(remoteParty);
        this.setClientType(type);
        this.setFromAddress(fromAdress);
        this.setCharSet(charset);
        this.setMessage(message);
        this.setTerminatorDisplayName(fullName);
        // The recipient is always the logged-in user, so a reply's sender becomes Config.userName.
        this.setToAddress(Config.userName);
    }

    @Override
    public void reply(String message) {
        // The reply is not added to IMService's table here; OutgoingIM adds it when its send
        // result arrives.
        OutgoingIM outgoing = new OutgoingIM(this, message);
        outgoing.send();
        return;
    }
}
