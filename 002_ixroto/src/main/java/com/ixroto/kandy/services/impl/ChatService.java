/*
 * Sends chat messages and SMS to the server as asynchronous POSTs and handles the media around
 * them. sendMessage checks the user token, device id, recipient and media item, then stamps the
 * time. It then either uploads the media and posts only after the upload succeeds, or posts at
 * once after a size check. The recipient type chooses between the group and single-user paths.
 * Transfers and cancellation go to one MediaUploader, incoming events are routed by message type,
 * and getMediaFile builds the local download location from settings, sender and item.
 */
package com.ixroto.kandy.services.impl;

import android.util.Log;

import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyChatSettings;
import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.services.chats.KandySMSMessage;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.storage.StorageManager;
import com.ixroto.kandy.http.HttpRequestExecutor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.internal.model.KandyEventBase;
import com.ixroto.kandy.internal.model.MediaMessageHandler;
import com.ixroto.kandy.services.access.AccessTokens;
import com.ixroto.kandy.services.access.ResponseHandler;
import com.ixroto.kandy.internal.services.chats.AbstractChatService;
import com.ixroto.kandy.internal.services.chats.utils.MediaItemTypeResolver;
import com.ixroto.kandy.chat.media.BaseMediaItem;
import com.ixroto.kandy.chat.media.ChatMessage;
import com.ixroto.kandy.chat.media.FileMediaItem;
import com.ixroto.kandy.internal.services.transfer.MediaUploader;
import com.ixroto.kandy.internal.services.media.constants.MediaUrlConstants;
import com.ixroto.kandy.internal.settings.KandySettings;
import com.ixroto.kandy.util.KandyLog;

import java.io.File;
import java.util.Locale;

public class ChatService extends AbstractChatService {

    private static final String LOG_TAG = ChatService.class.getSimpleName();
    private static ChatService instance = null;
    /**
     * Created once with the singleton and returned by getChatSettings; getMediaFile reads its
     * download path.
     */
    private KandyChatSettings chatSettings;
    /**
     * Receives incoming CHAT events from handleReceived, together with this service.
     */
    private MediaMessageHandler messageSender;
    /**
     * Shared by the send path and the transfer methods, so uploads, downloads and cancellations
     * all go through one object.
     */
    private MediaUploader mediaUploader;

    private ChatService() {
        KandyLog.debug(LOG_TAG, "initialize " + LOG_TAG);

        chatSettings = new KandyChatSettings();
        messageSender = new MediaMessageHandler();
        mediaUploader = MediaUrlConstants.getInstance();
    }

    /**
     * Synchronized lazy singleton; the constructor builds the settings, handler and uploader only
     * once.
     */
    public static synchronized ChatService getInstance() {
        if (instance == null) {
            instance = new ChatService();
        }
        return instance;
    }


    //Message
    public void sendMessage(final KandyChatMessage message, final KandyResponseListener listener) {
        // Checks run in a fixed order: token (510), device id (501), then null message, recipient
        // and media item (each 511). So a missing token is reported even when the message itself
        // is null.
        final String accessToken = AccessTokens.getAccessToken(AccessTokens.TokenType.USER);

        if (accessToken == null) {
            KandyLog.error(LOG_TAG, "sendMessage:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(
                        510,
                        "invalid access token");
            }
            return;
        }

        String deviceId = KandyManager.getInstance().getConnectionManager().getUserInfo().getDeviceId();
        if (deviceId == null) {
            KandyLog.error(LOG_TAG, "sendMessage:  invalid device ID");
            if (listener != null) {
                listener.onRequestFailed(
                        501,
                        "invalid device ID");
            }
            return;
        }

        final QueryParams queryParams = AccessTokens.buildKeyParams(accessToken);
        // Both the direct post and the post after upload use these parameters; the anonymous
        // upload listener captures them.
        queryParams.add("device_id", deviceId);

        if (message != null) {

            if (message.getRecipient() == null) {
                if (listener != null) {
                    listener.onRequestFailed(
                            511,
                            "Invalid recipient");
                }
                return;
            }
            final BaseMediaItem baseMediaMessage = (BaseMediaItem) message.getMediaItem();
            if (baseMediaMessage == null) {
                Log.e(LOG_TAG, "sendMessage:  Invalid message data item");
                if (listener != null) {
                    listener.onRequestFailed(
                            511,
                            "Invalid message item data");
                }
                return;
            }

            // Stamped before any upload, so the timestamp is when sending began, not when the post
            // goes out.
            message.setTimestamp(System.currentTimeMillis());

            // On the upload path, the message is posted only from onRequestSucceded. An upload
            // failure is passed to the listener with the uploader's code, and no post is made.
            if (requiresUpload(baseMediaMessage)) {
                KandyLog.debug(LOG_TAG, "sendMessage:  upload media before sending");
                mediaUploader.upload(message, new KandyUploadProgressListener() {

                    @Override
                    public void onRequestFailed(int responseCode, String err) {
                        if (listener != null) {
                            listener.onRequestFailed(responseCode, err);
                        }
                    }

                    @Override
                    public void onRequestSucceded() {

                        String messagesUrl = null;

                        // The path is chosen inside the callback, after the upload, from the
                        // recipient already checked non-null above.
                        if (KandyRecordType.GROUP.equals(message.getRecipient().getType())) {
                            messagesUrl = getGroupMessagesUrl();
                        } else {
                            messagesUrl = getMessagesUrl();

                        }

                        sendRequest(getHostUrl(), messagesUrl, queryParams, message, listener);
                    }

                    @Override
                    public void onProgressUpdate(IKandyTransferProgress transferProgress) {

                        // Progress reaches the caller only when its listener also implements
                        // KandyUploadProgressListener; a plain KandyResponseListener gets only the
                        // final result.
                        if (listener != null && listener instanceof KandyUploadProgressListener) {
                            ((KandyUploadProgressListener) listener).onProgressUpdate(transferProgress);
                        }
                    }
                });

            } else {
                // The size limit is checked here only for items that need no upload; an oversized
                // item fails with 602 before any request.
                if (baseMediaMessage.isSizeExceeded()) {
                    if (listener != null) {
                        listener.onRequestFailed(
                                602,
                                "Media max size exceeded");
                    }
                    return;
                }

                String url = null;

                KandyLog.debug(LOG_TAG, "sendMessage:  send without uploading media");

                if (KandyRecordType.GROUP.equals(message.getRecipient().getType())) {
                    url = getGroupMessagesUrl();
                } else {
                    url = getMessagesUrl(); //for single user

                }

                sendRequest(getHostUrl(), url, queryParams, message, listener);
            }
        } else {
            Log.e(LOG_TAG, "sendMessage:  Invalid message item");
            if (listener != null) {
                listener.onRequestFailed(
                        511,
                        "Invalid message item");
            }
        }

    }

    //SMS
    public void sendSms(final KandySMSMessage message, final KandyResponseListener listener) {
        if (message != null) {
            // Only TEXT items may be sent as SMS; anything else fails with 40000 before the token
            // is read.
            if (!message.getMediaItem().getMediaItemType().equals(KandyMessageMediaItemType.TEXT)) {
                if (listener != null) {
                    listener.onRequestFailed(40000,
                            "Invalid SMS format, only text message available");
                }
                KandyLog.warn(LOG_TAG, "sendSMS: " + "Invalid SMS format, only text message available");
                return;
            }

            String accessToken = AccessTokens.getAccessToken(AccessTokens.TokenType.USER);

            if (accessToken == null) {
                KandyLog.error(LOG_TAG, "sendSMS:  invalid accessToken");
                if (listener != null) {
                    listener.onRequestFailed(
                            510,
                            "invalid access token");
                }
                return;
            }

            // Same order as sendMessage: token first, then device id, each reported to a non-null
            // listener before returning.
            String deviceId = KandyManager.getInstance().getConnectionManager().getUserInfo().getDeviceId();
            if (deviceId == null) {
                KandyLog.error(LOG_TAG, "sendSMS:  invalid device ID");
                if (listener != null) {
                    listener.onRequestFailed(
                            501,
                            "invalid device ID");
                }
                return;
            }

            final QueryParams queryParams = AccessTokens.buildKeyParams(accessToken);
            queryParams.add("device_id", deviceId);

            if (message.getDestination() == null && listener!=null) {

                listener.onRequestFailed(
                        511,
                        "Invalid recipient");
            }

            message.setTimestamp(System.currentTimeMillis());

            KandyLog.debug(LOG_TAG, "sendSMS:  send without uploading media");
            // SMS always goes to the single SMS path with no upload step, stamped with the current
            // time just before.
            sendRequest(getHostUrl(), getSmsUrl(), queryParams, message, listener);
        } else {
            Log.e(LOG_TAG, "sendSMS:  Invalid message item");
            if (listener != null) {
                listener.onRequestFailed(
                        511,
                        "Invalid message item");
            }
        }

    }



    /**
     * Send POST request to Kandy server
     *
     * @param url           Kandy server url
     * @param path          Suffix of Kandy request url.
     * @param queryParams   url parameters argument.
     * @param kandyEventBase an instance of KandyEventBase extending class used to create
     *                      the JSON to be sent in the request body.
     * @param eventHandler  Class that handles Event report of the request.
     */
    private void sendRequest(final String url, final String path, final QueryParams queryParams, final KandyEventBase kandyEventBase,
                             final KandyResponseListener eventHandler) {
        // The request body is the event's toJson output, and responses reach the listener through
        // ResponseHandler. toJson is called unconditionally, so callers pass a non-null event.
        HttpRequestExecutor.postAsync(url, path, queryParams, kandyEventBase.toJson(),
                new ResponseHandler(eventHandler));
    }


    private boolean requiresUpload(BaseMediaItem baseMediaItem) {
        // The media item itself decides whether its content must be uploaded before the message is
        // posted.
        return baseMediaItem.isUploadRequired();
    }


    /**
     * Get Kandy host URL
     *
     * @return Kandy host URL
     */
    public String getHostUrl() {
        return KandySettings.getInstance().getKandyHostURL();
    }

    private String getSmsUrl() {
        return KandyConfig.version + "/devices/smss";
    }

    private String getMessagesUrl() {
        return KandyConfig.version + "/devices/messages";
    }

    private String getGroupMessagesUrl() {
        return KandyConfig.version + "/users/chatgroups/chatgroup/messages";
    }

    public KandyChatSettings getChatSettings() {
        return chatSettings;
    }


    public void transferWithProgress(IKandyMessage message, boolean isUpload, final KandyResponseProgressListener listener) {
        mediaUploader.transferWithProgress(message, isUpload, listener);
    }

    public void transferThumbnail(IKandyMessage message, KandyThumbnailSize size, final KandyResponseProgressListener listener) {
        mediaUploader.transferThumbnail(message, size, listener);
    }

    public void cancelTransfer(IKandyMessage message, KandyResponseCancelListener listener) {
        mediaUploader.cancelTransfer(message, listener);
    }

    /**
     * handle received chat event
     *
     * @param chatMessage
     */
    public void handleReceived(ChatMessage chatMessage) {

        // CHAT events go to the media handler along with this service. SMS events are dropped
        // here. Any other type is reported through onChatReceived with the recipient's record
        // type.
        switch (chatMessage.getMessageType()) {
            case CHAT:
                messageSender.handleChatEvent(chatMessage, this);
                break;
            case SMS:
                break;
            default:
                onChatReceived(chatMessage, chatMessage.getRecipient().getType());
                break;
        }
    }


    /**
     * Combines the download root, a folder for the sender URI, a folder for the lowercased media
     * type, the thumbnail flag and the file name through StorageManager. The cast requires the
     * media item to be a FileMediaItem.
     */
    public File getMediaFile(ChatMessage message, boolean isGetThumbnail) {

        String rootPath = getChatSettings().getDownloadMediaPath().getAbsolutePath();
        String dialog = message.getSender().getUri();
        // Locale.ENGLISH keeps the folder name the same on every device locale; under a Turkish
        // locale, for example, "IMAGE" would not lowercase to "image".
        String type = message.getMediaItem().getMediaItemType().name().toLowerCase(Locale.ENGLISH);
        String mimeType = message.getMediaItem().getMimeType();
        String displayName = ((FileMediaItem) message.getMediaItem()).getDisplayName();

        // Thumbnails always get a jpg extension: "photo.png" becomes "photo.jpg", a null name
        // becomes the UUID plus ".jpg", and a name with no dot is left unchanged.
        if (isGetThumbnail) {
            String ext = "jpg";
            if (displayName == null) {
                displayName = message.getUUID().toString() + "." + ext;
            }
            int dotPosition = displayName.lastIndexOf(".");
            if (dotPosition != -1) {
                displayName = displayName.substring(0, dotPosition) + "." + ext;
            }
        } else {

            // A stored display name is kept as it is. Without one, the file is named from the UUID
            // plus the item's extension, or plus an extension derived from the MIME type when that
            // is null.
            if (displayName == null) {
                String fileExt = ((FileMediaItem) message.getMediaItem()).getFileExtension();
                String fileNameFromUUID = message.getUUID().toString() + ".";
                if (fileExt != null) {
                    displayName = fileNameFromUUID + fileExt;
                } else {
                    displayName = fileNameFromUUID + MediaItemTypeResolver.getFileExtension(mimeType);
                }
            }
        }

        return StorageManager.createDefaultDownloadPath(rootPath, toFileName(dialog), type
                , isGetThumbnail, toFileName(displayName));
    }

    /**
     * Replaces both path separators with underscores and turns a bare "." or ".." into "_" or
     * "__", so each name stays a single path element. Example: "a/b\c" becomes "a_b_c". A null
     * name returns null.
     */
    private static String toFileName(String name) {
        if (name == null) {
            return null;
        }
        String result = name.replace('/', '_').replace('\\', '_');
        if (".".equals(result) || "..".equals(result)) {
            result = result.replace('.', '_');
        }
        return result;
    }


}
