/*
 * Keeps an upload progress listener as the handler's listener and returns it with that narrower
 * type, so progress can be reported alongside success and failure.
 */
package com.ixroto.kandy.services.access;

import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;

/**
 * Handler for a file upload; its listener also receives the upload's progress.
 */
public class FileResponseCallback extends ResponseHandler {

    public FileResponseCallback(KandyUploadProgressListener listener) {
        super(listener);
    }

    public KandyUploadProgressListener getListener() {
        return (KandyUploadProgressListener) listener;
    }
}
