package com.ixroto.kandy.api.services.common;

import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;

/**
 * Listener for a group request that uploads the group's image first: the upload's progress, then
 * the group.
 */
public abstract class KandyGroupUploadProgressListener extends KandyGroupResponseListener {

    /**
     * Callback when the upload of the image made progress.
     *
     * @param progress the transfer progress
     */
    public abstract void onProgressUpdate(IKandyTransferProgress progress);
}
