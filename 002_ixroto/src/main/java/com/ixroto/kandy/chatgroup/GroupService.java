/*
 * Exposes group management by forwarding every call to the group provider that KandyManager holds
 * at call time. This covers creating, updating, renaming and destroying groups, setting or
 * removing the image, managing and muting participants, lookup, leaving, and image downloads.
 * Apart from downloadGroupImage adding a fixed true argument, nothing is checked or transformed
 * here. Group ids, participant lists, URIs and listeners reach the provider as given, so
 * validation and error reporting happen there. Several public method names differ from the
 * provider methods they call, which matters when tracing a request. The only state is the lazily
 * created singleton.
 */
package com.ixroto.kandy.chatgroup;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.groups.IKandyGroupService;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;
import com.ixroto.kandy.api.services.groups.KandyGroupServiceNotificationListener;
import com.ixroto.kandy.api.services.groups.KandyGroupSettings;
import com.ixroto.kandy.api.services.groups.KandyGroupsResponseListener;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.kandy.util.KandyLog;

import java.util.List;

/**
 * {@inheritDoc}
 */
public class GroupService implements IKandyGroupService {

    /**
     * Local instance of group service;
     */
    private static GroupService instance = null;
    /** Debug Tag for current class. */
    private static final String TAG = GroupService.class.getSimpleName();


    /**
     * Default constructor.
     */
    private GroupService() {
        KandyLog.debug(TAG, "initialize " + TAG);
    }

    /**
     * Method which provides an instance of the Group service
     * @return {@link GroupService}
     */
    public synchronized static GroupService getInstance() {
        // Synchronized lazy creation, so every caller shares one instance.
        if (instance == null) {
            instance = new GroupService();
        }
        return instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerNotificationListener(
            KandyGroupServiceNotificationListener listener) {
        // Notification listeners map to registerListener here and unregisterListener below on the
        // group provider.
        KandyManager.getInstance().getProviders().getGroupProvider().registerListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unregisterNotificationListener(
            KandyGroupServiceNotificationListener listener) {
        KandyManager.getInstance().getProviders().getGroupProvider().unregisterListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createGroup(KandyGroupParams groupParams,
                            KandyGroupResponseListener responseListener) {
        // Creation takes only the params; because the method is void, results come back through
        // the group response listener.
        KandyManager.getInstance().getProviders().getGroupProvider().createGroup(groupParams, responseListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroyGroup(KandyRecord groupId,
                             KandyResponseListener responseListener) {
        // Destroy reports through a plain KandyResponseListener, unlike the update methods, which
        // use KandyGroupResponseListener.
        KandyManager.getInstance().getProviders().getGroupProvider().destroyGroup(groupId, responseListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateGroup(KandyRecord groupId,
                            KandyGroupParams groupParams,
                            KandyGroupResponseListener responseListener) {
        // This is the full update from params; renaming and image changes below each use a
        // dedicated provider method instead.
        KandyManager.getInstance().getProviders().getGroupProvider().updateGroup(groupId, groupParams, responseListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateGroupName(KandyRecord groupId,String groupName,
                                KandyGroupResponseListener responseListener) {
        // updateGroupName maps to the provider's renameGroup.
        KandyManager.getInstance().getProviders().getGroupProvider().renameGroup(groupId, groupName, responseListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateGroupImage(KandyRecord groupId,
                                 Uri groupImageUri,
                                 KandyGroupResponseListener responseListener) {
        // updateGroupImage maps to updateGroupPicture, and the Uri is passed on without being read
        // or checked here.
        KandyManager.getInstance().getProviders().getGroupProvider().updateGroupPicture(groupId, groupImageUri, responseListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addParticipants(KandyRecord groupId,
                                List<KandyRecord> participants,
                                KandyGroupResponseListener responseListener) {
        // The participant list reference is handed over as is; nothing here copies it or checks it
        // for null, emptiness or duplicates.
        KandyManager.getInstance().getProviders().getGroupProvider().addParticipants(groupId, participants
                                                                        , responseListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeParticipants(KandyRecord groupId,
                                   List<KandyRecord> participants,
                                   KandyGroupResponseListener responseListener) {
        // Removal mirrors addParticipants: the same list and listener types, handed over
        // unchanged.
        KandyManager.getInstance().getProviders().getGroupProvider().removeParticipants(groupId, participants
                                                                        ,responseListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void muteGroup(KandyRecord groupId,
                          KandyGroupResponseListener responseListener) {
        // Whole-group mute; muting individual participants is a separate provider call further
        // down.
        KandyManager.getInstance().getProviders().getGroupProvider().muteGroup(groupId, responseListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unmuteGroup(KandyRecord groupId,
                            KandyGroupResponseListener responseListener) {
        KandyManager.getInstance().getProviders().getGroupProvider().unmuteGroup(groupId, responseListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void muteParticipants(KandyRecord groupId,
                                 List<KandyRecord> participants,
                                 KandyGroupResponseListener responseListener) {
        // Mutes only the listed participants within the given group.
        KandyManager.getInstance().getProviders().getGroupProvider().muteParticipants(groupId, participants
                                                                        ,responseListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unmuteParticipants(KandyRecord groupId,
                                   List<KandyRecord> participants,
                                   KandyGroupResponseListener responseListener) {
        // Unmutes only the listed participants; whole-group unmute is unmuteGroup.
        KandyManager.getInstance().getProviders().getGroupProvider().unmuteParticipants(groupId, participants
                                                                        ,responseListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getGroupById(KandyRecord groupId,
                             KandyGroupResponseListener responseListener) {
        // Looks up a single group by id; getMyGroups uses the plural listener type for a list.
        KandyManager.getInstance().getProviders().getGroupProvider().getGroupById(groupId, responseListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getMyGroups(KandyGroupsResponseListener responseListener) {
        // getMyGroups maps to the provider's getGroups.
        KandyManager.getInstance().getProviders().getGroupProvider().getGroups(responseListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void leaveGroup(KandyRecord groupId,
                           KandyResponseListener responseListener) {
        // Leaving reports through a plain response listener, like destroyGroup.
        KandyManager.getInstance().getProviders().getGroupProvider().leaveGroup(groupId, responseListener);
    }

    @Override
    public void downloadGroupImage(KandyRecord groupId, KandyResponseProgressListener progressListener) {
        // The provider's downloadGroupPicture receives a fixed true as its second argument, and
        // progress goes to progressListener.
        KandyManager.getInstance().getProviders().getGroupProvider().downloadGroupPicture(groupId, true, progressListener);
    }

    @Override
    public void downloadGroupImageThumbnail(KandyRecord groupId, KandyThumbnailSize thumbnailSize, KandyResponseProgressListener progressListener) {
        // Thumbnail download forwards the requested size unchanged.
        KandyManager.getInstance().getProviders().getGroupProvider().downloadGroupThumbnail(groupId, thumbnailSize, progressListener);
    }

    @Override
    public void removeGroupImage(KandyRecord groupId,
                                 KandyGroupResponseListener responseListener) {
        // Image removal is its own provider call, separate from updateGroupImage.
        KandyManager.getInstance().getProviders().getGroupProvider().removeGroupImage(groupId, responseListener);

    }

    @Override
    public KandyGroupSettings getSettings() {
    	// Settings are read synchronously from the group provider and returned directly.
    	return KandyManager.getInstance().getProviders().getGroupProvider().getSettings();
    }

}
