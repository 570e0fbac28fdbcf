package com.ixroto.kandy.core.services.callbacks;

import org.apache.http.Header;

/**
 * The handler of a request answered with a file.
 */
public interface SuccessCallback {

    /**
     * @param data    the file
     * @param headers the headers of the answer
     */
    void onSuccess(byte[] data, Header[] headers);
}
