/*
 * Creates outgoing instant messages and keeps the table that pairs each sent message with the
 * server's response notification. getInstance lazily builds one shared IMService. Its constructor
 * subscribes an IM_MessageReceiver to the "spidr_im" topic, so incoming messages and responses
 * start arriving straight away. Call setIMApplication before createOutGoingIM, because each
 * message copies the listener when it is created and later callbacks go to that copy. OutgoingIM
 * and IM_MessageReceiver both read and write sentMsgList by message id. Whichever of the send
 * result and the response notification arrives second reports success and removes the entry.
 */
package com.ixroto.mobile.impl.services.im;

import com.ixroto.mobile.api.services.im.ImApplicationListener;
import com.ixroto.mobile.api.services.im.ImServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.exception.MobileException;

import java.util.HashMap;

public class IMService implements ImServiceInterface {

    private static final String TAG = "IMService";
    /**
     * Set on the first getInstance call; nothing in this class clears it.
     */
    public static IMService instance;
    private ImApplicationListener applicationListener;
    private IM_MessageReceiver im_MessageReceiver;
    /**
     * Keyed by the server message id. A null value marks an id whose response notification arrived
     * before the send result, so containsKey, not get, tells whether an id is known.
     */
    private HashMap<String, OutgoingIM> sentMsgList = new HashMap<String, OutgoingIM>();

    private IMService() {
        im_MessageReceiver = createMessageSubscriber();
        im_MessageReceiver.subscribe();
    }

    public static IMService getInstance() {
        if (instance == null) {
            instance = new IMService();
            LogManager.log(Constants.LogLevel.INFO, TAG, "IM Service initialized");
        }
        return instance;
    }

    @Override
    public void setIMApplication(ImApplicationListener imApplicationInterface) {
        this.applicationListener = imApplicationInterface;
    }

    @Override
    public OutgoingIM createOutGoingIM(String message, String toAddress) throws MobileException {
        // Null or empty text or address is rejected with code 4006 before any message object is
        // built.
        if (message == null || message.length() == 0 || toAddress == null
                || toAddress.length() == 0) {
            throw new MobileException(4006,
                    "Invalid parameters for outgoingIM");
        }
        OutgoingIM outgoingIm = new OutgoingIM(toAddress, message);
        outgoingIm.setCharSet("UTF-8");
        outgoingIm.setClientType("A2");
        outgoingIm.setImApplicationListener(this.applicationListener);
        return outgoingIm;
    }

    @Override
    public OutgoingIM createOutGoingIM(String message, String toAddress, String charset, String type)
            throws MobileException {
        OutgoingIM outgoingIM = createOutGoingIM(message, toAddress);
        // The text and address checks run first inside the two-argument call, so bad text fails
        // before charset and type are checked. Only "UTF-8" and "A2" pass, matching the defaults
        // the two-argument form sets.
        if (!charset.equals("UTF-8") || !type.equals("A2")) {
            throw new MobileException(4006,
                    "Invalid parameters for outgoingIM");
        }
        return outgoingIM;
    }

    /**
     * OutgoingIM calls this once the server has returned its message id, so getId is already set.
     * An existing entry with the same id, including a null placeholder, is replaced.
     */
    public void addIMtoList(OutgoingIM im) {
        this.sentMsgList.put(im.getId(), im);
    }

    /**
     * @return sentMsgList manages responses
     */
    public HashMap<String, OutgoingIM> getSentMsgList() {
        return this.sentMsgList;
    }

    public boolean isIMinSentMessageList(String key) {
        return sentMsgList.containsKey(key);
    }

    /**
     * @return applicationListener
     */
    protected ImApplicationListener getApplicationListener() {
        return this.applicationListener;
    }

    /**
     * @return imMessageReceiver
     */
    protected IM_MessageReceiver createMessageSubscriber() {
        return new IM_MessageReceiver("spidr_im");
    }

    protected void removeMessageFromList(String messsageId) {
        this.sentMsgList.remove(messsageId);
    }
}
