/*
 * Runs the file transfers of chat media items and group images through HttpRequestExecutor. Every
 * public method funnels into the private upload or download, which make the same checks in order:
 * a file item, a user access token, a content UUID, and no transfer already running under the id.
 * Each failing check tells the listener and stops. Uploads then post the local file, and downloads
 * choose between the thumbnail, an already complete file, the auto-download policy and a streamed
 * download.
 */
package com.ixroto.kandy.internal.services.transfer;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.IKandyMediaItem;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.ConnectionType;
import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;
import com.ixroto.kandy.api.services.common.KandyErrorCodes;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.http.CancelableExecutor;
import com.ixroto.kandy.http.HttpRequestExecutor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.internal.services.media.constants.MediaUrlConstants;
import com.ixroto.kandy.internal.settings.KandySettings;
import com.ixroto.kandy.network.NetworkMonitor;
import com.ixroto.kandy.services.access.AccessTokens;
import com.ixroto.kandy.services.access.FileDownloadHandler;
import com.ixroto.kandy.services.access.FileResponseCallback;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.util.UuidUtils;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

/**
 * Moves the files of chat messages and group images to and from the server: a multipart upload
 * under the item's content UUID, and streamed downloads of the file and of its thumbnail. A
 * message's transfer runs under the message's UUID, a group image's under its content UUID, so
 * that it can be canceled.
 */
public class MediaUploader {

    private static final String TAG = MediaUploader.class.getSimpleName();

    /**
     * Uploads the file of the message's media item.
     */
    public void upload(IKandyMessage message, KandyUploadProgressListener listener) {
        // The message's UUID is the transfer id, so cancelTransfer with the same message can stop
        // this upload.
        upload(message.getUUID(), message.getMediaItem(), listener);
    }

    /**
     * Uploads the file of a group image.
     */
    public void upload(IKandyFileItem item, KandyUploadProgressListener listener) {
        // The image's own content UUID doubles as the transfer id, since there is no message.
        upload(item.getServerUUID(), item, listener);
    }

    /**
     * Downloads the file of the message's media item to its local data uri.
     *
     * @param forceDownload false for the automatic download of a received message: a complete file
     *                      that is already there is taken, and the chat settings' auto-download
     *                      network must be the current one
     */
    public void transferWithProgress(IKandyMessage message, boolean forceDownload,
                                     KandyResponseProgressListener listener) {
        download(message.getUUID(), message.getMediaItem(), null, forceDownload, listener);
    }

    /**
     * Downloads a group image to its local data uri.
     */
    public void download(IKandyFileItem item, boolean forceDownload, KandyResponseProgressListener listener) {
        download(item.getServerUUID(), item, null, forceDownload, listener);
    }

    /**
     * Downloads the thumbnail of the message's media item to its local thumbnail uri.
     */
    public void transferThumbnail(IKandyMessage message, KandyThumbnailSize size,
                                  KandyResponseProgressListener listener) {
        // No transfer id is passed: thumbnails run under a fresh random UUID instead, so
        // cancelTransfer of the message does not reach them.
        download(null, message.getMediaItem(), size, false, listener);
    }

    /**
     * Downloads the thumbnail of a group image to its local thumbnail uri.
     */
    public void download(IKandyFileItem item, KandyThumbnailSize size, KandyResponseProgressListener listener) {
        download(null, item, size, false, listener);
    }

    /**
     * Cancels the running upload or download of the message's media.
     */
    public void cancelTransfer(IKandyMessage message, KandyResponseCancelListener listener) {
        // Only transfers run under the message's UUID are canceled, meaning its upload or file
        // download and never its thumbnail.
        HttpRequestExecutor.cancelRequest(message.getUUID(), listener);
    }

    private void upload(UUID transferId, IKandyMediaItem mediaItem, KandyUploadProgressListener listener) {
        // When fileItem returns null, transferParams returns null at once, so the listener hears
        // only one failure.
        IKandyFileItem item = fileItem(mediaItem, listener);
        QueryParams params = transferParams(item, listener);
        // The parameters are built first, so a missing token or UUID is reported before a transfer
        // already running under the id.
        if (params == null || isTransferring(transferId, listener)) {
            return;
        }
        // The path of the local data uri is used as a file path; a missing file, or a folder at
        // that path, fails here before any request is made.
        File file = new File(item.getLocalDataUri().getPath());
        if (!file.isFile()) {
            KandyLog.error(TAG, "upload: no file " + file);
            listener.onRequestFailed(KandyErrorCodes.RESPONSE_PARSE_ERROR_NO_FILE_EXISTS, "no file " + file);
            return;
        }
        String deviceId = KandyManager.getInstance().getConnectionManager().getUserInfo().getDeviceId();
        // The device id is sent only when the connection manager knows it.
        if (deviceId != null) {
            params.add("device_id", deviceId);
        }
        KandyLog.debug(TAG, "upload: " + file + " as " + item.getServerUUID());
        HttpRequestExecutor.uploadAsync(transferId, getHostUrl(), MediaUrlConstants.MEDIA_URL, params, null, file,
                new FileResponseCallback(listener));
    }

    /**
     * Downloads the item's file to its local data uri, or with a size its thumbnail to its local
     * thumbnail uri. Only the file's download runs under the transfer id.
     */
    private void download(UUID transferId, IKandyMediaItem mediaItem, KandyThumbnailSize size, boolean forceDownload,
                          KandyResponseProgressListener listener) {
        IKandyFileItem item = fileItem(mediaItem, listener);
        QueryParams params = transferParams(item, listener);
        if (params == null || isTransferring(transferId, listener)) {
            return;
        }
        // The thumbnail goes to its own local uri, so it never overwrites the downloaded file.
        File target = target(size == null ? item.getLocalDataUri() : item.getLocalThumbnailUri(), listener);
        if (target == null) {
            return;
        }
        // The branches go in order: a thumbnail is always fetched, whatever forceDownload and the
        // policy say; then a complete file is reused; then the auto-download policy is checked;
        // then the file is downloaded.
        if (size != null) {
            // Locale.ENGLISH keeps the lowercased enum name the same whatever the device's locale.
            params.add("thumbnail_size", size.name().toLowerCase(Locale.ENGLISH));
            HttpRequestExecutor.downloadAsync(UuidUtils.randomUuid(), getHostUrl(),
                    MediaUrlConstants.MEDIA_THUMBNAIL_URL, params, null, new FileDownloadHandler(listener, target));
        } else if (!forceDownload && target.isFile() && target.length() == item.getMediaSize()) {
            // For a media size of 2048 bytes, a local file of 2048 bytes succeeds with its uri and
            // no request. A local file of 1024 bytes goes on to the policy check and a fresh
            // download. forceDownload skips this reuse.
            KandyLog.debug(TAG, "download: " + target + " is already there");
            listener.onRequestSucceded(Uri.fromFile(target));
        } else if (!forceDownload && !isAutoDownloadAllowed()) {
            // Reached only when the file is not already complete, so a saved file is still
            // reported as a success on a network where downloads are forbidden.
            KandyLog.debug(TAG, "download: the settings allow no automatic download on this network");
            listener.onRequestFailed(KandyErrorCodes.VALIDATION_DOWNLAOD_POLICY_FAILED,
                    "the settings allow no automatic download on this network");
        } else {
            // A forced download ignores both the existing file and the policy.
            HttpRequestExecutor.downloadAsync(transferId, getHostUrl(), MediaUrlConstants.MEDIA_URL, params, null,
                    new FileDownloadHandler(listener, target));
        }
    }

    /**
     * @return whether a transfer runs under the id (the listener is told)
     */
    private static boolean isTransferring(UUID transferId, KandyBaseResponseListener listener) {
        // Any tracked transfer under the id blocks a new one, upload or download alike, so a
        // message cannot upload and download its file at once.
        if (!CancelableExecutor.getInstance().isTracked(transferId)) {
            return false;
        }
        KandyLog.error(TAG, "transfer: " + transferId + " is already transferring");
        listener.onRequestFailed(KandyErrorCodes.MESSAGE_ALREADY_TRANSFERING, "the media is already transferring");
        return true;
    }

    /**
     * @return whether the chat settings let received media download by itself on the current network
     */
    private static boolean isAutoDownloadAllowed() {
        ConnectionType allowed = KandyManager.getInstance().getProviders().getChatProvider().getChatSettings()
                .getAudoDownloadMediaConnectionType();
        // ALL allows every network. Otherwise the setting must equal the type NetworkMonitor
        // reports now, so a setting of one network type fails while the device is on another.
        return allowed == ConnectionType.ALL || allowed == NetworkMonitor.getInstance().getConnectionType();
    }

    /**
     * @return the item as a file item, or null when it has no file (the listener is told)
     */
    private static IKandyFileItem fileItem(IKandyMediaItem mediaItem, KandyBaseResponseListener listener) {
        // Only file items carry a local uri and a content UUID to transfer; any other item, or
        // null, fails with MISSING_PARAMETER.
        if (mediaItem instanceof IKandyFileItem) {
            return (IKandyFileItem) mediaItem;
        }
        KandyLog.error(TAG, "transfer: the item has no file: " + mediaItem);
        listener.onRequestFailed(KandyErrorCodes.MISSING_PARAMETER, "the media item has no file");
        return null;
    }

    /**
     * @return the user token and the item's content UUID as query parameters, or null when either
     * is missing (the listener is told)
     */
    private static QueryParams transferParams(IKandyFileItem item,
                                              KandyBaseResponseListener listener) {
        // A null item has already been reported by fileItem, so this returns without telling the
        // listener again.
        if (item == null) {
            return null;
        }
        String accessToken = AccessTokens.getAccessToken(AccessTokens.TokenType.USER);
        if (accessToken == null) {
            KandyLog.error(TAG, "transfer: invalid accessToken");
            listener.onRequestFailed(510, "invalid access token");
            return null;
        }
        if (item.getServerUUID() == null) {
            KandyLog.error(TAG, "transfer: the item has no content UUID");
            listener.onRequestFailed(KandyErrorCodes.MISSING_PARAMETER, "the media item has no content UUID");
            return null;
        }
        // The parameters start from the user token's key parameters and add the content UUID that
        // names the file on the server.
        QueryParams params = AccessTokens.buildKeyParams(accessToken);
        params.add("content_uuid", item.getServerUUID().toString());
        return params;
    }

    /**
     * @return the file of the local uri, its folder created, or null when there is no uri (the
     * listener is told)
     */
    private static File target(Uri localUri, KandyResponseProgressListener listener) {
        // A uri without a path, such as an opaque one, is refused like a missing uri.
        if (localUri == null || localUri.getPath() == null) {
            KandyLog.error(TAG, "download: no local path to download to");
            listener.onRequestFailed(KandyErrorCodes.MISSING_PARAMETER, "no local path to download to");
            return null;
        }
        File target = new File(localUri.getPath());
        File folder = target.getParentFile();
        // The parent folders are created before the download so the file has a place to be
        // written; a bare file name has no parent and skips this.
        if (folder != null) {
            folder.mkdirs();
        }
        return target;
    }

    private static String getHostUrl() {
        // Read from the settings at every request, so a changed host applies to the next transfer.
        return KandySettings.getInstance().getKandyHostURL();
    }
}
