/*
 * Providers subclass this to supply the sending, settings and media transfer operations, while it
 * acts as the single notification listener that fans each chat event out to every registered app
 * listener. Listeners live in a copy-on-write set: each dispatch loop walks a snapshot, so a
 * listener may register or unregister from inside a callback without disturbing delivery. Delivery
 * runs in registration order on the thread that raised the notification. An exception thrown by
 * one listener ends the loop for the listeners after it.
 */
package com.ixroto.kandy.internal.services.chats;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyChatSettings;
import com.ixroto.kandy.api.services.chats.KandyDeliveryAck;
import com.ixroto.kandy.api.services.chats.KandySMSMessage;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Base of the chat services the providers hand out. It keeps the registered notification
 * listeners and passes each chat notification on to all of them.
 */
public abstract class AbstractChatService implements KandyChatServiceNotificationListener {

    /**
     * The set ignores a listener that is already present by equals, so one registered twice is
     * notified once; copy-on-write makes writes cost a copy but keeps iteration lock-free.
     */
    private final Set<KandyChatServiceNotificationListener> listeners =
            new CopyOnWriteArraySet<KandyChatServiceNotificationListener>();

    public void registerNotificationListener(KandyChatServiceNotificationListener listener) {
        // A null listener is dropped here, so the dispatch loops never meet one.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void unregisterNotificationListener(KandyChatServiceNotificationListener listener) {
        // Removing a listener that is absent, or null, leaves the set unchanged.
        listeners.remove(listener);
    }

    /**
     * The operations below are the provider's to implement; this class adds no behaviour to them.
     */
    public abstract void sendMessage(KandyChatMessage message, KandyResponseListener listener);

    public abstract void sendSms(KandySMSMessage message, KandyResponseListener listener);

    public abstract KandyChatSettings getChatSettings();

    /**
     * Downloads the file of the message's media item.
     *
     * @param forceDownload false for the automatic download of a received message
     */
    public abstract void transferWithProgress(IKandyMessage message, boolean forceDownload,
                                              KandyResponseProgressListener listener);

    public abstract void transferThumbnail(IKandyMessage message, KandyThumbnailSize size,
                                           KandyResponseProgressListener listener);

    public abstract void cancelTransfer(IKandyMessage message, KandyResponseCancelListener listener);

    @Override
    public void onChatReceived(IKandyMessage message, KandyRecordType recipientType) {
        // The loop walks the set as it was when it began, so a listener added during dispatch
        // first hears the next notification.
        for (KandyChatServiceNotificationListener listener : listeners) {
            listener.onChatReceived(message, recipientType);
        }
    }

    @Override
    public void onChatDelivered(KandyDeliveryAck ack) {
        for (KandyChatServiceNotificationListener listener : listeners) {
            listener.onChatDelivered(ack);
        }
    }

    @Override
    public void onChatMediaAutoDownloadProgress(IKandyMessage message, IKandyTransferProgress progress) {
        // Every listener receives each progress update of the automatic download, not only the
        // ones that asked for it.
        for (KandyChatServiceNotificationListener listener : listeners) {
            listener.onChatMediaAutoDownloadProgress(message, progress);
        }
    }

    @Override
    public void onChatMediaAutoDownloadFailed(IKandyMessage message, int errorCode, String error) {
        for (KandyChatServiceNotificationListener listener : listeners) {
            // The error code and text are passed on unchanged.
            listener.onChatMediaAutoDownloadFailed(message, errorCode, error);
        }
    }

    @Override
    public void onChatMediaAutoDownloadSucceded(IKandyMessage message, Uri uri) {
        for (KandyChatServiceNotificationListener listener : listeners) {
            listener.onChatMediaAutoDownloadSucceded(message, uri);
        }
    }
}
