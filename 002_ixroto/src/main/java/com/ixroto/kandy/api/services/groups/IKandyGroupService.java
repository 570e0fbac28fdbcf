/*
 * Declares the group operations an app calls. Each one takes a listener and reports its outcome
 * through it rather than returning a value, while registered notification listeners receive group
 * events apart from any request. Single changes such as name, image, participants or muting have
 * their own methods besides updateGroup.
 */
package com.ixroto.kandy.api.services.groups;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;

import java.util.List;

/**
 * The chat groups of the user: creating, changing, leaving and destroying groups, and their
 * images. Every method reports its outcome through its listener.
 */
public interface IKandyGroupService {

    /**
     * Listeners registered here receive group events apart from any request; unregister each one
     * when it is no longer needed.
     */
    void registerNotificationListener(KandyGroupServiceNotificationListener listener);

    void unregisterNotificationListener(KandyGroupServiceNotificationListener listener);

    /**
     * Creates a group with this user as its only participant, uploading its image first if it
     * has one.
     */
    void createGroup(KandyGroupParams groupParams, KandyGroupResponseListener responseListener);

    /**
     * Reports through a KandyResponseListener, whose success carries no group.
     */
    void destroyGroup(KandyRecord groupId, KandyResponseListener responseListener);

    /**
     * Sets the name and the image of the given parameters that are set.
     */
    void updateGroup(KandyRecord groupId, KandyGroupParams groupParams, KandyGroupResponseListener responseListener);

    /**
     * Changes only the name; the listener receives the group.
     */
    void updateGroupName(KandyRecord groupId, String groupName, KandyGroupResponseListener responseListener);

    /**
     * The image is given as a Uri; a KandyGroupUploadProgressListener fits this parameter and is
     * the listener type meant for requests that upload an image first.
     */
    void updateGroupImage(KandyRecord groupId, Uri groupImageUri, KandyGroupResponseListener responseListener);

    void removeGroupImage(KandyRecord groupId, KandyGroupResponseListener responseListener);

    /**
     * Takes a list, so several participants are added in one request.
     */
    void addParticipants(KandyRecord groupId, List<KandyRecord> participants,
                         KandyGroupResponseListener responseListener);

    void removeParticipants(KandyRecord groupId, List<KandyRecord> participants,
                            KandyGroupResponseListener responseListener);

    /**
     * Mutes the whole group, whereas muteParticipants mutes only the listed members.
     */
    void muteGroup(KandyRecord groupId, KandyGroupResponseListener responseListener);

    void unmuteGroup(KandyRecord groupId, KandyGroupResponseListener responseListener);

    void muteParticipants(KandyRecord groupId, List<KandyRecord> participants,
                          KandyGroupResponseListener responseListener);

    void unmuteParticipants(KandyRecord groupId, List<KandyRecord> participants,
                            KandyGroupResponseListener responseListener);

    void getGroupById(KandyRecord groupId, KandyGroupResponseListener responseListener);

    /**
     * Uses the plural KandyGroupsResponseListener, since the result is every group of the user.
     */
    void getMyGroups(KandyGroupsResponseListener responseListener);

    /**
     * Like destroyGroup, reports through a plain KandyResponseListener with no group on success.
     */
    void leaveGroup(KandyRecord groupId, KandyResponseListener responseListener);

    /**
     * Downloads the group's image to the group settings' download folder.
     */
    void downloadGroupImage(KandyRecord groupId, KandyResponseProgressListener progressListener);

    /**
     * Like downloadGroupImage, but fetches the thumbnail in one of the KandyThumbnailSize sizes.
     */
    void downloadGroupImageThumbnail(KandyRecord groupId, KandyThumbnailSize thumbnailSize,
                                     KandyResponseProgressListener progressListener);

    /**
     * The settings hold the download folder that the image downloads use.
     */
    KandyGroupSettings getSettings();
}
