package com.ixroto.kandy.api.services.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.ArrayList;

/**
 * The presence service: when other users were last seen.
 */
public interface IKandyPresenceService {

    /**
     * Retrieves the presence of the given users.
     *
     * @param userRecords      the users
     * @param responseListener told of the presences
     */
    void retrievePresence(ArrayList<KandyRecord> userRecords, KandyPresenceResponseListener responseListener);
}
