/*
 * Holds one contact's presence state and name, and forwards retrieve and watch requests for that
 * contact to the shared PresenceService. Each request wraps the contact name in a one-element
 * list. Results arrive on the service's application listener, not on this object, and nothing here
 * updates state.
 */
package com.ixroto.mobile.impl.services.presence;

import com.ixroto.mobile.api.services.presence.PresenceInterface;
import com.ixroto.mobile.api.utilities.Constants;

import java.util.ArrayList;

/**
 * The Class Presence.
 */
public class Presence implements PresenceInterface {

    private Constants.PresenceStates state;
    private String contactName;

    
    @Override
    public Constants.PresenceStates getState() {
        return state;
    }

    @Override
    public void setState(Constants.PresenceStates state) {
        this.state = state;
    }

    @Override
    public String getContactName() {
        return contactName;
    }
    
    
    /**
     * Sets the contact name.
     *
     * @param contactName the new contact name
     */
    public void setContactName(String contactName) {
        this.contactName = contactName;
    }


    public void retrieve() {
        // Uses the single-contact overload, which builds the same kind of one-element list.
        getPresenceService().retrievePresence(this.getContactName());
        
    }

    public void startWatch() {
        ArrayList<String> temp = new ArrayList<String>();
        temp.add(this.getContactName());
        // A fresh list is made on each call, and the service hands this same list back to its
        // listener in the watch result.
        getPresenceService().startWatch(temp);
    }

    public void stopWatch() {
        ArrayList<String> temp = new ArrayList<String>();
        temp.add(this.getContactName());
        getPresenceService().stopWatch(temp);
    }

    public PresenceService getPresenceService(){
        return PresenceService.getInstance();
    }
    


}
