/*
 * Callback type that DomainResponseParser casts its listener to and calls with the parsed
 * DomainData.
 */
package com.ixroto.kandy.connection.response;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.connection.model.DomainData;

public abstract class DomainDataListener extends KandyBaseResponseListener {
    public abstract void onDomainData(DomainData domainData);
}
