/*
 * Takes received chat messages and downloads their media. handleChatEvent sends a message whose
 * media item has one of the listed types to a new MediaChatEventHandler, and passes any other
 * message straight to the listener. downloadThumbnail and downloadMediaFile ask the chat provider,
 * reached through the KandyManager singleton, for a transfer. Their callbacks write the outcome
 * into the message's FileMediaItem before telling the listener. Both download methods cast the
 * media item to FileMediaItem, and both accept a null listener.
 */
package com.ixroto.kandy.internal.model;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.chats.KandyTransferState;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.internal.services.files.transfer.TransferProgress;
import com.ixroto.kandy.chat.media.ChatMessage;
import com.ixroto.kandy.chat.media.FileMediaItem;
import com.ixroto.kandy.util.KandyLog;

/**
 * Handles received chat messages, passing those with media items to the media handler.
 */

public class MediaMessageHandler implements ChatNotifier {
    /**
     * Log tag taken from the simple class name, shared by every log line in this class and its
     * anonymous callbacks.
     */
    private final static String TAG = MediaMessageHandler.class.getSimpleName();


    /**
     * Downloads the thumbnail of the message's media item and notifies the listener
     * once the download has finished or failed.
     */
    protected void downloadThumbnail(final ChatMessage message,
                                     KandyThumbnailSize thumbnailSize,
                                     final KandyChatServiceNotificationListener listener) {
        // Nothing is returned here. The callbacks store the outcome on the message's media item
        // and then hand the message to the listener.
        KandyManager.getInstance().getProviders().getChatProvider().transferThumbnail(message, thumbnailSize, new KandyResponseProgressListener() {
            @Override
            public void onRequestFailed(int responseCode, String err) {
                // A failed thumbnail still delivers the message. The local thumbnail Uri is set to
                // null, replacing any Uri set before, and onChatReceived is called just as on
                // success.
                String errorMessage = "Failed to downlaod image thumnbnail with error: " + err;
                KandyLog.error(TAG, "onRequestFailed: " + errorMessage);
                FileMediaItem mediaItem = (FileMediaItem) message.getMediaItem();
                mediaItem.setLocalThumbnailUri(null);

                // Success and failure both end in onChatReceived with the recipient's type, so the
                // listener gets the message whatever the download did.
                if (listener != null)
                    listener.onChatReceived(message, message.getRecipient().getType());
            }

            @Override
            public void onRequestSucceded(Uri fileUri) {
                KandyLog.debug(TAG, "onRequestSucceded: " + "fileUri: " + fileUri);
                FileMediaItem mediaItem = (FileMediaItem) message.getMediaItem();
                // The Uri is stored on the item before the listener runs, so the listener can read
                // it from the message it receives.
                mediaItem.setLocalThumbnailUri(fileUri);

                if (listener != null)
                    listener.onChatReceived(message, message.getRecipient().getType());
            }

            @Override
            public void onProgressUpdate(IKandyTransferProgress progress) {
                // Thumbnail progress is only logged. Nothing on the item changes and the listener
                // is not told.
                KandyLog.debug(TAG, "onProgressUpdate: " + "progress: " + progress);
            }
        });
    }

    /**
     * Downloads the media file of the message, keeping its transfer progress up to date
     * and reporting the auto download result to the listener.
     */
    protected void downloadMediaFile(final ChatMessage message, final KandyChatServiceNotificationListener listener) {
        // The cast happens once, before the transfer is requested, and the failure and progress
        // callbacks use this captured item. The message must carry a FileMediaItem, or a
        // ClassCastException is thrown before any transfer starts.
        final FileMediaItem mediaItem = (FileMediaItem) message.getMediaItem();
        KandyManager.getInstance().getProviders().getChatProvider().transferWithProgress(message, false, new KandyResponseProgressListener() {

            @Override
            public void onRequestSucceded(Uri fileUri) {
                KandyLog.debug(TAG, "mdeiaFileDownloadProgressListener Download succeed for message with uuid: " + message.getUUID().toString());

                // Set the local file uri in the media object
                FileMediaItem mediaItem = (FileMediaItem) message.getMediaItem();
                // Order matters. The local Uri and the COMLETED state are on the item before the
                // listener runs, so a listener reading the item sees a finished transfer.
                mediaItem.setLocalDataUri(fileUri);
                // The state is set on whatever TransferProgress the item holds at this point,
                // which onProgressUpdate may have replaced during the download.
                mediaItem.getTransferProgress().setState(KandyTransferState.COMLETED);
                // Notify
                if (listener != null)
                    listener.onChatMediaAutoDownloadSucceded(message, fileUri);
            }

            @Override
            public void onRequestFailed(int responseCode, String err) {
                KandyLog.debug(TAG, "mdeiaFileDownloadProgressListener Download failed for message with uuid: " + message.getUUID().toString());
                String errorMessage = "Failed to downlaod image thumnbnail with error: " + err;
                // On failure the item's progress is marked FAILED. The listener then gets the
                // fixed code 20000 together with the text built above from the provider's error.
                mediaItem.getTransferProgress().setState(KandyTransferState.FAILED);
                if (listener != null)
                    listener.onChatMediaAutoDownloadFailed(message, 20000, errorMessage);
            }

            @Override
            public void onProgressUpdate(IKandyTransferProgress progress) {
                KandyLog.debug(TAG, "mdeiaFileDownloadProgressListener Downloaded "
                        + progress + "%" + " for message with uuid: " + message.getUUID().toString());
                // Each update replaces the item's progress object rather than changing the old
                // one, so the provider must pass a TransferProgress or the cast fails. The
                // listener receives that same object.
                mediaItem.setTransferProgress((TransferProgress) progress);
                if (listener != null)
                    listener.onChatMediaAutoDownloadProgress(message, progress);
            }
        });

    }

    @Override
    public void handleChatEvent(ChatMessage message, KandyChatServiceNotificationListener listener) {
        final String METHOD = "handleKandyMessage: ";
        KandyLog.debug(TAG, METHOD + "message: " + message);
        String messageType = null;
        // The switch reads the media item's type, so the message must carry a media item. Every
        // listed type, UNKNOWN included, goes to its own new MediaChatEventHandler; only a type
        // not named here reaches the default branch.
        switch (message.getMediaItem().getMediaItemType()) {
            case FILE:

                MediaChatEventHandler mediaHandler = new MediaChatEventHandler();
                mediaHandler.handleChatEvent(message, listener);
                break;
            case VIDEO:
                mediaHandler = new MediaChatEventHandler();
                mediaHandler.handleChatEvent(message, listener);
                break;
            case IMAGE:
                mediaHandler = new MediaChatEventHandler();
                mediaHandler.handleChatEvent(message, listener);
                break;
            case CONTACT:
                mediaHandler = new MediaChatEventHandler();
                mediaHandler.handleChatEvent(message, listener);
                break;
            case AUDIO:
                mediaHandler = new MediaChatEventHandler();
                mediaHandler.handleChatEvent(message, listener);
                break;
            case UNKNOWN:
                mediaHandler = new MediaChatEventHandler();
                mediaHandler.handleChatEvent(message, listener);
                break;
            default:
                // Unlike the download methods, this branch calls the listener without checking for
                // null, so it expects a listener to be given.
                listener.onChatReceived(message, message.getRecipient().getType());
                break;
        }

    }

}
