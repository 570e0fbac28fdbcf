package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;

/**
 * Listener for an upload: progress updates, then success or failure.
 */
public abstract class KandyUploadProgressListener extends KandyResponseListener {

    /**
     * Callback when the upload made progress.
     *
     * @param progress the transfer progress
     */
    public abstract void onProgressUpdate(IKandyTransferProgress progress);
}
