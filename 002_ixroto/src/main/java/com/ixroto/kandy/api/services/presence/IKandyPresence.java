/*
 * Pairs a user record with a last-seen date, one instance per user asked for in a presence
 * request.
 */
package com.ixroto.kandy.api.services.presence;

import com.ixroto.kandy.api.services.calls.KandyRecord;

import java.util.Date;

/**
 * The presence of a user: when the user was last seen.
 */
public interface IKandyPresence {

    KandyRecord getUser();

    /**
     * @return when the user was last active, or null when the user was never seen
     */
    Date getLastSeenDate();
}
