package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.calls.KandyRecordType;

/**
 * A contact or group address in the form user@domain.
 */
public interface IKandyRecord {

    /**
     * @return the uri, user@domain
     */
    String getUri();

    /**
     * @return the user part of the uri
     */
    String getUserName();

    /**
     * @return the domain part of the uri
     */
    String getDomain();

    /**
     * @return whether the record is a contact or a group
     */
    KandyRecordType getType();
}
