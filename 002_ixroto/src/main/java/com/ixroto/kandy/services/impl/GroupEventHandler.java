/*
 * Sends chat-group requests to the server as asynchronous HTTP calls: create, update, rename,
 * change or remove the picture, delete, leave, add or remove members, mute or unmute, and fetch
 * one group or all groups. Each public request method reads the user access token, then checks its
 * arguments. On any failure it tells the listener the code and message and returns without sending
 * anything. Otherwise it builds token query parameters and usually a JSON body, and passes both to
 * HttpRequestExecutor with a handler wrapping the listener. When a create or update carries an
 * image, the image is uploaded first and the group request is sent only once the upload succeeds.
 * Picture downloads first fetch the group by id and then download its image to a path built from
 * the one shared KandyGroupSettings object.
 */
package com.ixroto.kandy.services.impl;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.IKandyImageItem;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyGroupUploadProgressListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.services.groups.KandyGroup;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;
import com.ixroto.kandy.api.services.groups.KandyGroupSettings;
import com.ixroto.kandy.api.services.groups.KandyGroupsResponseListener;
import com.ixroto.kandy.api.utils.KandyIllegalArgumentException;
import com.ixroto.kandy.config.KandyConfig;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.services.access.AccessTokens;
import com.ixroto.kandy.services.access.AccessTokens.TokenType;
import com.ixroto.kandy.services.access.ResponseHandler;
import com.ixroto.kandy.internal.services.chats.utils.MediaItemTypeResolver;
import com.ixroto.kandy.chat.media.FileMediaItem;
import com.ixroto.kandy.chat.media.ImageMediaItem;
import com.ixroto.kandy.groups.notifications.GroupNotificationDispatcher;
import com.ixroto.kandy.groups.api.GroupService;
import com.ixroto.kandy.core.modules.groups.handlers.GroupResponseHandler;
import com.ixroto.kandy.internal.services.media.constants.MediaUrlConstants;
import com.ixroto.kandy.internal.settings.KandySettings;
import com.ixroto.kandy.http.HttpRequestExecutor;
import com.ixroto.kandy.http.QueryParams;
import com.ixroto.kandy.storage.StorageManager;
import com.ixroto.kandy.util.KandyLog;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the group requests to the server
 *
 */
public class GroupEventHandler extends GroupNotificationDispatcher {

    /**
     * Created lazily by getInstance and kept for the life of the process, so every caller shares
     * the same settings object.
     */
    private static GroupEventHandler instance;

    /**
     * Created once in the constructor and handed out as-is by getSettings, so changes a caller
     * makes to the returned object affect the download paths that getDownloadFile builds later.
     */
    private KandyGroupSettings settings;

    /**
     * Log lines from this class are tagged with GroupService's simple name, not this class's name.
     */
    private static final String TAG = GroupService.class.getSimpleName();

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private GroupEventHandler() {
        super();
        KandyLog.d(TAG, "initialize " + TAG);
        settings = new KandyGroupSettings();
    }

    /*
     * Singleton
     */
    public static synchronized GroupEventHandler getInstance() {

        // The check runs inside a synchronized method, so two threads calling getInstance at the
        // same time cannot each create an instance.
        if (instance == null) {
            instance = new GroupEventHandler();
        }

        return instance;
    }

    /**
     * Checks run in a fixed order: token first, then params, so a missing token is reported as 510
     * even when groupParams is also null. A non-null group image sends the request through the
     * upload path; otherwise the JSON request goes out directly.
     */
    public void createGroup(final KandyGroupParams groupParams, final KandyGroupResponseListener listener) {

        KandyLog.d(TAG, "createGroup: groupParams: " + groupParams);

        String accessToken = AccessTokens.getAccessToken(TokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "createGroup:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510, "invalid access token");
            }
            return;
        }

        if (groupParams == null) {
            KandyLog.e(TAG, "createGroup:  invalid group params");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group params");
            }
            return;
        }

        // The token parameters built here travel unchanged into the upload callback, and are
        // reused there for the create request after the upload.
        QueryParams params = AccessTokens.buildKeyParams(accessToken);

        if (groupParams.getGroupImage() != null) {
            createGroupWithImage(params, groupParams, listener);
        }
        else {
            createGroupWithoutImage(params, groupParams, listener);
        }
    }

    /**
     * Sends a DELETE to the single-group URL with group_id as a query parameter and no body. It
     * uses the plain ResponseHandler because this listener is a KandyResponseListener rather than
     * a group listener.
     */
    public void destroyGroup(final KandyRecord groupId, final KandyResponseListener listener) {

        final String accessToken = AccessTokens.getAccessToken(TokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "destroyGroup:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "destroyGroup:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        QueryParams params = AccessTokens.buildKeyParams(accessToken);
        // The group is identified by the record's user name, not its full URI. Every method here
        // does the same, while members are sent by getUri.
        params.add("group_id", groupId.getUserName());

        HttpRequestExecutor.deleteAsync(getHostUrl(), getGroupUrl(), params, null,
                new ResponseHandler(listener));
    }

    /**
     * Builds the create body with group_name only when a name is set and group_image only when an
     * image is set. From createGroupWithImage it runs only after the upload succeeded, so the
     * image is serialized after the upload rather than before it.
     */
    private void createGroupWithoutImage(final QueryParams queryParams, KandyGroupParams params,
            final KandyGroupResponseListener listener) {

        JSONObject jsonParams = new JSONObject();
        try {
            if (params.getGroupName() != null) {
                jsonParams.put("group_name", params.getGroupName());
            }

            // The image must be an ImageMediaItem to be serialized. Any other implementation
            // throws ClassCastException here, which the JSONException catch below does not handle.
            JSONObject groupImageJson = params.getGroupImage() != null
                    ? ((ImageMediaItem) params.getGroupImage()).toJson()
                    : null;

            if (groupImageJson != null) {
                jsonParams.put("group_image", groupImageJson);
            }

        } catch (JSONException e) {
            // A JSONException while building the body is reported as 501 with that message, and no
            // request is sent.
            if (listener != null) {
                listener.onRequestFailed(501,
                        "Invalid response from server");
            }
            return;
        }

        // Create is a POST to the collection URL (version + "/users/chatgroups"), while update,
        // fetch and delete of one group use the "/chatgroup" URL below it.
        HttpRequestExecutor.postAsync(getHostUrl(), getGroupsUrl(), queryParams, jsonParams, new GroupResponseHandler(listener

        ));
    }

    /**
     * Chains two asynchronous steps: upload the image, then create the group. An upload failure
     * passes the upload's own code and message straight to the listener, and the group is never
     * created.
     */
    private void createGroupWithImage(final QueryParams params, final KandyGroupParams groupParams,
            final KandyGroupResponseListener listener) {

        MediaUrlConstants.getInstance().upload(groupParams.getGroupImage(), new KandyUploadProgressListener() {

            @Override
            public void onRequestFailed(int errCode, String err) {

                KandyLog.d(TAG,
                        TAG + "createGroup():uploadAndCreate():uploadKandyFile():onRequestFailed(): " +
                        errCode + " error: " + err);
                if (listener != null) {
                    listener.onRequestFailed(errCode, err);
                }
            }

            @Override
            public void onRequestSucceded() {
                KandyLog.d(TAG,
                        TAG + "createGroup():uploadAndCreate():uploadKandyFile():onRequestSucceded()");
                // Runs only on upload success, so a group with an image cannot exist on the server
                // unless its image was uploaded.
                createGroupWithoutImage(params, groupParams, listener);
            }

            @Override
            public void onProgressUpdate(IKandyTransferProgress kandyTransferProgress) {

                KandyLog.d(TAG,
                        TAG +
                        "createGroup():uploadAndCreate():uploadKandyFile():onProgressUpdate: " +
                        kandyTransferProgress.getProgress());
                // Progress reaches only listeners that also implement
                // KandyGroupUploadProgressListener; other listeners see only the final success or
                // failure.
                if (listener != null && listener instanceof KandyGroupUploadProgressListener) {
                    ((KandyGroupUploadProgressListener) listener).onProgressUpdate(kandyTransferProgress

                    );
                }
            }
        });
    }

    /**
     * Builds the update body with group_id always, plus group_name and group_image when present,
     * and sends it as a PUT to the single-group URL. groupId is not checked for null here, so
     * every caller must check it first, as each of them does.
     */
    private void updateGroupWithoutImage(KandyRecord groupId, QueryParams params,
            KandyGroupParams groupParams, final KandyGroupResponseListener listener) {

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("group_id", groupId.getUserName());

            if (groupParams.getGroupName() != null) {
                jsonParams.put("group_name", groupParams.getGroupName());
            }

            // Unlike the create path, the update path casts the image to FileMediaItem before
            // serializing it.
            JSONObject groupImageJson = groupParams.getGroupImage() != null
                    ? ((FileMediaItem) groupParams.getGroupImage()).toJson()
                    : null;

            if (groupImageJson != null) {
                jsonParams.put("group_image", groupImageJson);
            }

        } catch (JSONException e) {
            if (listener != null) {
                listener.onRequestFailed(501,
                        "Invalid response from server");
            }
            return;
        }
        // The PUT goes to version + "/users/chatgroups/chatgroup", with the token as query
        // parameters and the JSON built above as the body.
        HttpRequestExecutor.putAsync(getHostUrl(), getGroupUrl(), params,
                jsonParams, new GroupResponseHandler(listener));
    }

    /**
     * Mirrors createGroupWithImage: upload first, then send the update with the same token
     * parameters and params. Upload errors pass through unchanged, and no update is sent if the
     * upload fails.
     */
    private void updateGroupWithImage(final KandyRecord groupId, final QueryParams params,
            final KandyGroupParams groupParams, final KandyGroupResponseListener listener) {

        MediaUrlConstants.getInstance().upload(groupParams.getGroupImage(), new KandyUploadProgressListener() {

            @Override
            public void onRequestFailed(int errCode, String err) {

                KandyLog.d(TAG,
                        TAG + ":updateGroup():uploadKandyFile():onRequestFailed(): " + errCode +
                        " error: " + err);
                if (listener != null) {
                    listener.onRequestFailed(errCode, err);
                }
            }

            @Override
            public void onRequestSucceded() {

                KandyLog.d(TAG,
                        TAG + ":updateGroup():uploadKandyFile():onRequestSucceded() - " +
                        "upload file succeeded");
                // The update body is built only now, after the upload has succeeded.
                updateGroupWithoutImage(groupId, params, groupParams, listener);

            }

            @Override
            public void onProgressUpdate(IKandyTransferProgress kandyTransferProgress) {

                // Unlike the create path, progress is forwarded before it is logged.
                if (listener != null && listener instanceof KandyGroupUploadProgressListener) {
                    ((KandyGroupUploadProgressListener) listener).onProgressUpdate(kandyTransferProgress);
                }

                KandyLog.d(TAG,
                        TAG + ":updateGroup():uploadKandyFile():onProgressUpdate: " +
                        kandyTransferProgress.getProgress());

            }
        });
    }

    /**
     * Validates the token, then groupParams, then groupId, each failure returning early. The image
     * URI decides whether to upload: a real URI means upload then update, while a null URI or the
     * REMOVE_IMAGE marker sends the JSON update directly.
     */
    public void updateGroup(final KandyRecord groupId, final KandyGroupParams groupParams,
            final KandyGroupResponseListener listener) {

        final String accessToken = AccessTokens.getAccessToken(TokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "sendMessage:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (groupParams == null) {
            KandyLog.e(TAG, "updateGroup:  groupParams is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid groupParams");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "updateGroup:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        QueryParams params = AccessTokens.buildKeyParams(accessToken);

        // Example: an image URI from the gallery takes the upload branch. REMOVE_IMAGE or no URI
        // at all skips the upload, and group_image is still written whenever getGroupImage is
        // non-null.
        if (groupParams.getImageUri() != null && !KandyGroupParams.REMOVE_IMAGE.equals(groupParams.getImageUri())) {
            updateGroupWithImage(groupId, params, groupParams, listener);

        } else {
            updateGroupWithoutImage(groupId, params, groupParams, listener);
        }
    }

    /**
     * Wraps updateGroup for a name-only change: it puts just the name into a fresh
     * KandyGroupParams and always takes the no-upload path.
     */
    public void renameGroup(KandyRecord groupId, String groupName,
            KandyGroupResponseListener listener) {

        String accessToken = AccessTokens.getAccessToken(TokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "sendMessage:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "updateGroup:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        // Only null is rejected; an empty string is sent to the server as the new name.
        if (groupName == null) {
            KandyLog.e(TAG, "updateGroup:  groupName is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group name");
            }
            return;
        }

        QueryParams params = AccessTokens.buildKeyParams(accessToken);
        KandyGroupParams groupParams = new KandyGroupParams();
        groupParams.setGroupName(groupName);
        updateGroupWithoutImage(groupId, params, groupParams, listener);

    }

    /**
     * Sets only the image URI on a fresh KandyGroupParams, then branches exactly as updateGroup
     * does. This is also the path removeGroupImage uses with the REMOVE_IMAGE marker.
     */
    public void updateGroupPicture(KandyRecord groupId, Uri groupImageItem,
            KandyGroupResponseListener listener) {

        String accessToken = AccessTokens.getAccessToken(TokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "sendMessage:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "updateGroup:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        if (groupImageItem == null) {
            KandyLog.e(TAG, "updateGroup:  groupImageItem is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group image");
            }
            return;
        }

        QueryParams params = AccessTokens.buildKeyParams(accessToken);
        KandyGroupParams groupParams = new KandyGroupParams();
        try {
            // A URI that setGroupImageUri rejects is reported as 511 "invalid group image", and no
            // request is sent.
            groupParams.setGroupImageUri(groupImageItem);
        } catch (KandyIllegalArgumentException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group image");
            }
            return;
        }

        // When called from removeGroupImage the URI equals REMOVE_IMAGE, so no upload happens and
        // only the JSON update is sent.
        if (groupParams.getImageUri() != null && !KandyGroupParams.REMOVE_IMAGE.equals(groupParams.getImageUri())) {
            updateGroupWithImage(groupId, params, groupParams, listener);

        } else {
            updateGroupWithoutImage(groupId, params, groupParams, listener);
        }
    }

    /**
     * Sends a POST to the members URL with a body holding group_id and a "members" array of member
     * URIs.
     */
    public void addParticipants(final KandyRecord groupId, final List<KandyRecord> participants,
            final KandyGroupResponseListener listener) {

        KandyLog.d(TAG, "addParticipants: groupId: " + groupId + " participants: " + participants);

        String accessToken = AccessTokens.getAccessToken(TokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "addParticipants:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "addParticipants:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        // A null or empty list is rejected with 511 before any request, so the server never
        // receives an empty members array from this method.
        if (participants == null || participants.isEmpty()) {
            KandyLog.e(TAG, "addParticipants:  invalid participants params");
            if (listener != null) {
                listener.onRequestFailed(511,
                        "invalid participants params");
            }
            return;
        }
        QueryParams params = AccessTokens.buildKeyParams(accessToken);

        JSONArray jsonParticipants = new JSONArray();
        for (KandyRecord kandyRecord : participants) {
            // Each member is added by its full URI, while the group itself is identified by user
            // name.
            jsonParticipants.put(kandyRecord.getUri());
        }

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("group_id", groupId.getUserName());
            jsonParams.put("members", jsonParticipants);
        } catch (JSONException e) {
            if (listener != null) {
                listener.onRequestFailed(501,
                        "Invalid response from server");
            }
            return;
        }

        HttpRequestExecutor.postAsync(getHostUrl(), getMembersUrl(), params, jsonParams,
                new GroupResponseHandler(listener));
    }

    /**
     * Sends a DELETE to the members URL with no body, so the member list goes as a query parameter
     * holding the JSON text of the URI array. For two members that is the array's string form with
     * both URIs.
     */
    public void removeParticipants(final KandyRecord groupId,
            final List<KandyRecord> participants, final KandyGroupResponseListener listener) {

        KandyLog.d(TAG, TAG + ":removeParticipants: participants removed");

        String accessToken = AccessTokens.getAccessToken(TokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "removeParticipants:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "removeParticipants:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        // Same rule as addParticipants: null or empty lists fail with 511 before anything is sent.
        if (participants == null || participants.isEmpty()) {
            KandyLog.e(TAG, "removeParticipants:  invalid participants params");
            if (listener != null) {
                listener.onRequestFailed(511,
                        "invalid participants params");
            }
            return;
        }

        JSONArray jsonParticipants  = new JSONArray();
        for (KandyRecord kandyRecord : participants) {
            jsonParticipants.put(kandyRecord.getUri());
        }

        QueryParams params = AccessTokens.buildKeyParams(accessToken);
        params.add("group_id", groupId.getUserName());
        // The array is turned into a string because query parameters carry text; the same array
        // goes into a JSON body in addParticipants.
        params.add("members", jsonParticipants.toString());

        HttpRequestExecutor.deleteAsync(getHostUrl(), getMembersUrl(), params, null,
                new GroupResponseHandler(listener));
    }

    /**
     * Sends a PUT to the group mute URL with mute set to true. unmuteGroup is identical except
     * that it sends false.
     */
    public void muteGroup(final KandyRecord groupId, final KandyGroupResponseListener listener) {

        KandyLog.d(TAG, TAG + ":muteGroup: group muted");

        String accessToken = AccessTokens.getAccessToken(TokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "muteGroup:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "muteGroup:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }
        QueryParams params = AccessTokens.buildKeyParams(accessToken);

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("group_id", groupId.getUserName());
            jsonParams.put("mute", true);
        } catch (JSONException e) {
            if (listener != null) {
                listener.onRequestFailed(501,
                        "Invalid response from server");
            }
            return;
        }

        HttpRequestExecutor.putAsync(getHostUrl(), getMuteUrl(), params, jsonParams,
                new GroupResponseHandler(listener));
    }

    /**
     * Same URL and body shape as muteGroup; only the mute flag differs.
     */
    public void unmuteGroup(final KandyRecord groupId, final KandyGroupResponseListener listener) {

        KandyLog.d(TAG, TAG + ":unmuteGroup: group unmuted");

        String accessToken = AccessTokens.getAccessToken(TokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "unmuteGroup:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "unmuteGroup:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }
        QueryParams params = AccessTokens.buildKeyParams(accessToken);

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("group_id", groupId.getUserName());
            jsonParams.put("mute", false);
        } catch (JSONException e) {
            if (listener != null) {
                listener.onRequestFailed(501,
                        "Invalid response from server");
            }
            return;
        }
        HttpRequestExecutor.putAsync(getHostUrl(), getMuteUrl(), params, jsonParams,
                new GroupResponseHandler(listener));
    }

    /**
     * Sends a PUT to the members mute URL with group_id, mute true and a members array of URIs.
     * unmuteParticipants differs only in sending mute false.
     */
    public void muteParticipants(final KandyRecord groupId, final List<KandyRecord> participants,
            final KandyGroupResponseListener listener) {

        KandyLog.d(TAG, TAG + ":muteParticipants(): group participants muted");

        String accessToken = AccessTokens.getAccessToken(TokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "muteParticipants:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "muteParticipants:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        // Null or empty lists fail with 511. The log text repeats the group-id message, but the
        // listener receives the participants message.
        if (participants == null || participants.isEmpty()) {
            KandyLog.e(TAG, "muteParticipants:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511,
                        "invalid participants list - null or empty");
            }
            return;
        }
        QueryParams params = AccessTokens.buildKeyParams(accessToken);
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("group_id", groupId.getUserName());
            jsonParam.put("mute", true);

            JSONArray jsonArray = new JSONArray();

            for (KandyRecord kandyRecord : participants) {
                jsonArray.put(kandyRecord.getUri());
            }
            jsonParam.put("members", jsonArray);
        } catch (JSONException e) {
            if (listener != null) {
                listener.onRequestFailed(501,
                        "Invalid response from server");
            }
            return;
        }

        HttpRequestExecutor.putAsync(getHostUrl(), getMembersMuteUrl(), params, jsonParam,
                new GroupResponseHandler(listener));
    }

    /**
     * Same URL and body as muteParticipants, with mute false.
     */
    public void unmuteParticipants(final KandyRecord groupId,
            final List<KandyRecord> participants, final KandyGroupResponseListener listener) {

        KandyLog.d(TAG, TAG + ":unmuteParticipants(): group participants unmuted");

        String accessToken = AccessTokens.getAccessToken(TokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "unmuteParticipants:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "unmuteParticipants:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        if (participants == null || participants.isEmpty()) {
            KandyLog.e(TAG, "unmuteParticipants:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511,
                        "invalid participants list - null or empty");
            }
            return;
        }
        QueryParams params = AccessTokens.buildKeyParams(accessToken);
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("group_id", groupId.getUserName());
            jsonParam.put("mute", false);

            JSONArray jsonArray = new JSONArray();

            for (KandyRecord kandyRecord : participants) {
                jsonArray.put(kandyRecord.getUri());
            }

            jsonParam.put("members", jsonArray);

        } catch (JSONException e) {
            if (listener != null) {
                listener.onRequestFailed(501,
                        "Invalid response from server");
            }
            return;
        }

        HttpRequestExecutor.putAsync(getHostUrl(), getMembersMuteUrl(), params, jsonParam,
                new GroupResponseHandler(listener));
    }

    /**
     * Sends a GET to the single-group URL with group_id as a query parameter. GroupResponseHandler
     * turns the reply into the KandyGroup that the listener receives. The download methods build
     * on this call.
     */
    public void getGroupById(final KandyRecord groupId, final KandyGroupResponseListener listener) {

        KandyLog.d(TAG, TAG + ":getGroupById()");

        String accessToken = AccessTokens.getAccessToken(TokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "getGroupById:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "getGroupById:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        QueryParams params = AccessTokens.buildKeyParams(accessToken);
        params.add("group_id", groupId.getUserName());

        HttpRequestExecutor.getAsync(getHostUrl(), getGroupUrl(), params, null,
                new GroupResponseHandler(listener));
    }

    /**
     * Sends a GET to the collection URL carrying only the token parameters, and reports the result
     * through a KandyGroupsResponseListener.
     */
    public void getGroups(final KandyGroupsResponseListener listener) {

        KandyLog.d(TAG, "getMyGroups: ");

        final String accessToken = AccessTokens.getAccessToken(TokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "getMyGroups:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        QueryParams params = AccessTokens.buildKeyParams(accessToken);

        HttpRequestExecutor.getAsync(getHostUrl(), getGroupsUrl(), params, null,
                new GroupResponseHandler(listener));
    }

    /**
     * Sends a DELETE to the membership URL (…/chatgroup/members/membership) with group_id as a
     * query parameter, and reports through the plain ResponseHandler.
     */
    public void leaveGroup(final KandyRecord groupId, final KandyResponseListener listener) {

        String accessToken = AccessTokens.getAccessToken(TokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "leaveGroup:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "leaveGroup:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        // Logged only after the null check, because groupId.getUri() would throw on a null id.
        KandyLog.d(TAG, TAG + ":leaveGroup: group " + groupId.getUri());

        QueryParams params = AccessTokens.buildKeyParams(accessToken);

        params.add("group_id", groupId.getUserName());

        HttpRequestExecutor.deleteAsync(getHostUrl(), getMembershipUrl(), params, null,
                new ResponseHandler(listener));

    }

    /**
     * Runs two steps. It first fetches the group by id; on success, if the group has an image, it
     * points the image's local data URI at the path from getDownloadFile and starts the download.
     * Token or id failures inside getGroupById arrive through the wrapper's onRequestFailed and
     * are passed on unchanged.
     */
    public void downloadGroupPicture(KandyRecord groupId, final boolean forceDownload,
            final KandyResponseProgressListener progressListener) {

        getGroupById(groupId, new KandyGroupResponseListener() {

            @Override
            public void onRequestFailed(int responseCode, String err) {

                if (progressListener != null) {
                    progressListener.onRequestFailed(responseCode, err);
                }
            }

            @Override
            public void onRequestSucceded(KandyGroup group) {

                if (group != null) {
                    if (group.getImage() != null) {
                        IKandyImageItem img = group.getImage();
                        ((ImageMediaItem) img).setLocalDataUri(Uri.fromFile(getDownloadFile(img, false)));
                        MediaUrlConstants.getInstance().download(img, forceDownload, progressListener);
                    }
                    else {
                        if (progressListener != null) {
                            progressListener.onRequestFailed(
                                    80003, "No Image to download");
                        }
                    }
                }
                else {
                    if (progressListener != null) {
                        progressListener.onRequestFailed(
                                80001,
                                "Invalid response from server while creating group");
                    }
                }
            }

        });
    }

    /**
     * Same two steps as downloadGroupPicture, but it sets the thumbnail URI from the thumbnail
     * path and downloads at the requested thumbnail size. A missing image fails with 80002 instead
     * of 80003.
     */
    public void downloadGroupThumbnail(KandyRecord groupId, final KandyThumbnailSize thumbnailSize,
            final KandyResponseProgressListener progressListener) {

        getGroupById(groupId, new KandyGroupResponseListener() {

            @Override
            public void onRequestFailed(int responseCode, String err) {

                if (progressListener != null) {
                    progressListener.onRequestFailed(responseCode, err);
                }
            }

            @Override
            public void onRequestSucceded(KandyGroup group) {

                if (group != null) {
                    if (group.getImage() != null) {
                        IKandyImageItem img = group.getImage();
                        ((ImageMediaItem) img).setLocalThumbnailUri(Uri.fromFile(getDownloadFile(img, true)));
                        MediaUrlConstants.getInstance().download(img, thumbnailSize, progressListener);
                    }
                    else {
                        if (progressListener != null) {
                            progressListener.onRequestFailed(
                                    80002,
                                    "No thumbnail to download");
                        }
                    }
                }
                else {
                    if (progressListener != null) {
                        progressListener
                                .onRequestFailed(80001,
                                        "Invalid response from server while creating group");
                    }
                }
            }

        });
    }

    /**
     * Checks the token and group id, then delegates to updateGroupPicture with the REMOVE_IMAGE
     * marker. updateGroupPicture repeats both checks and, because of the marker, sends the update
     * without uploading anything.
     */
    public void removeGroupImage(KandyRecord groupId, KandyGroupResponseListener listener) {

        String accessToken = AccessTokens.getAccessToken(TokenType.USER);
        if (accessToken == null) {
            KandyLog.e(TAG, "leaveGroup:  invalid accessToken");
            if (listener != null) {
                listener.onRequestFailed(510,
                        "invalid access token");
            }
            return;
        }

        if (groupId == null) {
            KandyLog.e(TAG, "leaveGroup:  group id is null");
            if (listener != null) {
                listener.onRequestFailed(511, "invalid group id");
            }
            return;
        }

        KandyLog.d(TAG, TAG + ":removeGroupImage: group " + groupId.getUri());

        updateGroupPicture(groupId, KandyGroupParams.REMOVE_IMAGE, listener);
    }

    /**
     * Returns the shared field itself, not a copy.
     */
    public KandyGroupSettings getSettings() {

        return settings;
    }

    /**
     * Get download file
     *
     * @param mediaItem     the media item to download
     * @param isThumbnail   if true - download thumbnail, otherwise - download file
     *
     * @return  file
     */
    protected File getDownloadFile(IKandyFileItem mediaItem, boolean isThumbnail) {
        // The target path is built from the group settings' download directory, the item type
        // as a folder and a file name. The same inputs always give the same path.
        String stPath = getSettings().getDownloadMediaPath().getAbsolutePath();
        // The folder is the item type's enum name in lower case, using Locale.ENGLISH so the
        // result does not change with the device locale. A constant named FILE becomes "file".
        String folderStr = mediaItem.getMediaItemType().name().toLowerCase(Locale.ENGLISH);
        String mimetype = mediaItem.getMimeType();
        // Only the last path segment of the display name is kept, so any directory parts in it
        // cannot steer the file outside the download folder.
        String displayName = getFileName(mediaItem.getDisplayName());

        // Thumbnails swap the extension for jpg: "photo.png" becomes "photo.jpg". A name without a
        // dot is kept as-is.
        if (isThumbnail && displayName != null) {
            String thumbnailExtension = "jpg";
            int index = displayName.lastIndexOf(".");
            if (index != -1) {
                displayName = displayName.substring(0, index) + "." + thumbnailExtension;
            }
        }
        else if (displayName == null) {
            String extension = mediaItem.getFileExtension();
            displayName = mediaItem.getServerUUID().toString() + ".";
            if (extension != null) {
                displayName += extension;
            }
            else {
                displayName += MediaItemTypeResolver.getFileExtension(mimetype);
            }

        }

        // The fixed "goups" segment, the type folder and the thumbnail flag are passed to
        // StorageManager, which builds the final File under the settings path.
        return StorageManager.createDefaultDownloadPath(stPath, "goups", folderStr, isThumbnail,
                displayName);
    }

    /**
     * Returns the last path segment of displayName. It returns null for a null name, an empty
     * name, "." or "..". Example: "a/b/pic.png" gives "pic.png", and "dir/.." gives ".." and so
     * null. A null result makes getDownloadFile fall back to the UUID name.
     */
    private static String getFileName(String displayName) {
        if (displayName == null) {
            return null;
        }
        String name = new File(displayName).getName();
        if (name.isEmpty() || ".".equals(name) || "..".equals(name)) {
            return null;
        }
        return name;
    }

    /*
     * Chat groups URL
     */
    private String getGroupsUrl() {

        // The root of every group URL; the others append segments to it. Each is a relative path
        // passed alongside getHostUrl.
        return KandyConfig.version + "/users/chatgroups";
    }

    /*
     * Chat group URL
     */
    private String getGroupUrl() {

        return getGroupsUrl() + "/chatgroup";

    }

    /*
     * members URL
     */
    private String getMembersUrl() {

        // For example, this yields version + "/users/chatgroups/chatgroup/members", which the mute
        // and membership URLs then extend.
        return getGroupUrl() + "/members";
    }

    /*
     * mute URL
     */
    private String getMuteUrl() {

        return getGroupUrl() + "/mute";
    }

    /*
     * Mute member URL
     */
    private String getMembersMuteUrl() {

        return getMembersUrl() + "/mute";
    }

    /*
     * Membership URL
     */
    private String getMembershipUrl() {

        // Full path: version + "/users/chatgroups/chatgroup/members/membership", used only by
        // leaveGroup.
        return getMembersUrl() + "/membership";
    }

    /**
     * Read from KandySettings on every request rather than cached, so a changed host URL applies
     * to the next call.
     */
    public String getHostUrl() {

        return KandySettings.getInstance().getKandyHostURL();
    }
}
