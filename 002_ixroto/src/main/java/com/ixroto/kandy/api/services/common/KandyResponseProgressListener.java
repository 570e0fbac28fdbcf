package com.ixroto.kandy.api.services.common;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;

/**
 * Listener for a download: progress updates, then the uri of the written file.
 */
public abstract class KandyResponseProgressListener extends KandyBaseResponseListener {

    /**
     * Callback when the transfer made progress.
     *
     * @param progress the transfer progress
     */
    public abstract void onProgressUpdate(IKandyTransferProgress progress);

    /**
     * Callback when the transfer completed.
     *
     * @param uri the uri of the file
     */
    public abstract void onRequestSucceded(Uri uri);
}
