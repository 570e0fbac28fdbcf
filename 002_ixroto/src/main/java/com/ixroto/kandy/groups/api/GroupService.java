package com.ixroto.kandy.groups.api;

import android.net.Uri;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.groups.KandyGroupParams;
import com.ixroto.kandy.api.services.groups.KandyGroupResponseListener;
import com.ixroto.kandy.api.services.groups.KandyGroupServiceNotificationListener;
import com.ixroto.kandy.api.services.groups.KandyGroupSettings;
import com.ixroto.kandy.api.services.groups.KandyGroupsResponseListener;

import java.util.List;

/**
 * API of a Group service.
 */
public interface GroupService {

    /**
     * Registers a listener for handling Kandy group notifications.
     *
     * @param groupServiceNotificationListener The listener to register
     * for handling Kandy Group notifications.
     */
    void registerListener(KandyGroupServiceNotificationListener groupServiceNotificationListener);

    /**
     * Unregisters a listener previously registered using {@link #registerListener(KandyGroupServiceNotificationListener )}.
     *
     * @param groupServiceNotificationListener The listener to unregister.
     */
    void unregisterListener(KandyGroupServiceNotificationListener groupServiceNotificationListener);


    /**
     * Creates a new group.
     *
     * @param groupParams            The parameters of the group {@link KandyGroupParams}
     * @param groupResponseListener A listener called when a response is received from the Group server.
     */
    void createGroup(KandyGroupParams groupParams, KandyGroupResponseListener groupResponseListener);

    /**
     * Updates the given group with the given parameters.
     *
     * @param myGroupKandyRecord  The group whose information is to be updated
     * @param attributes            groupAttributes {@link KandyGroupParams}
     * @param responseListener      A listener called when a response is received from the Group server.
     */
    void updateGroup(KandyRecord myGroupKandyRecord, KandyGroupParams attributes, KandyGroupResponseListener responseListener);

    /**
     * Changes the name of a group.
     *
     * @param myGroupKandyRecord        The group whose information is to be updated
     * @param newName                   The new name to be set for the specified Group
     * @param responseListener          The listener to call when a response is received from the Group server.
     */
    void renameGroup(KandyRecord myGroupKandyRecord, String newName, KandyGroupResponseListener responseListener);

    /**
     * Updates the picture of a specific group.
     *
     * @param myGroupKandyRecord The group whose picture is to be changed.
     * @param imageLocalPath     The location of the new picture of the group.
     * @param responseListener   A listener called when a response is received from the Group server.
     */
    void updateGroupPicture(KandyRecord myGroupKandyRecord, Uri imageLocalPath, KandyGroupResponseListener responseListener);

    /**
     * Adds one or more users to a group.
     *
     * @param myGroupKandyRecord  The group to which the users will be added.
     * @param addresses         List of addresses of users to add.
     * @param responseListener  A listener called when a response is received from the Group server.
     */
    void addParticipants(KandyRecord myGroupKandyRecord, List<KandyRecord> addresses, KandyGroupResponseListener responseListener);

    /**
     * Removes one or more users from a group.
     *
     * @param myGroupKandyRecord  The group from which the participants are to be removed.
     * @param addresses         List of addresses of participants to be removed.
     * @param responseListener  A listener called when a response is received from the Group server.
     */
    void removeParticipants(KandyRecord myGroupKandyRecord, List<KandyRecord> addresses, KandyGroupResponseListener responseListener);

    /**
     * Mutes a group.
     *
     * @param myGroupKandyRecord  The group to mute.
     * @param responseListener  A listener called when a response is received from the Group server.
     */
    void muteGroup(KandyRecord myGroupKandyRecord, KandyGroupResponseListener responseListener);

    /**
     * Unmutes a group.
     *
     * @param myGroupKandyRecord  The group to unmute.
     * @param responseListener  A listener called when a response is received from the Group server.
     */
    void unmuteGroup(KandyRecord myGroupKandyRecord, KandyGroupResponseListener responseListener);

    /**
     * Mutes participants of a group.
     *
     * @param myGroupKandyRecord  The group of the participants.
     * @param addresses         List of addresses of participants to mute.
     * @param responseListener  A listener called when a response is received from the Group server.
     */
    void muteParticipants(KandyRecord myGroupKandyRecord, List<KandyRecord> addresses, KandyGroupResponseListener responseListener);

    /**
     * Unmutes participants of a group.
     *
     * @param myGroupKandyRecord  The group of the participants.
     * @param addresses         List of addresses of participants to unmute.
     * @param responseListener  A listener called when a response is received from the Group server.
     */
    void unmuteParticipants(KandyRecord myGroupKandyRecord, List<KandyRecord> addresses, KandyGroupResponseListener responseListener);

    /**
     * Returns a group.
     *
     * @param myGroupKandyRecord  The group whose information is to be retrieved.
     * @param responseListener  A listener called with the group.
     */
    void getGroupById(KandyRecord myGroupKandyRecord, KandyGroupResponseListener responseListener);

    /**
     * Removes the picture of a group.
     *
     * @param myGroupKandyRecord  The group whose picture is to be removed.
     * @param responseListener  A listener called when a response is received from the Group server.
     */
    void removeGroupImage(KandyRecord myGroupKandyRecord, KandyGroupResponseListener responseListener);


    /**
     * Used by a user that is currently a participant in the given group to leave the group.
     *
     * @param myGroupKandyRecord  The group that the current user wants to leave.
     * @param responseListener  A listener called when a response is received from the Group server.
     */
    void leaveGroup(KandyRecord myGroupKandyRecord, KandyResponseListener responseListener);

    /**
     * Destroys a group.
     *
     * @param myGroupKandyRecord  The group that is to be destroyed.
     * @param responseListener  A listener called when a response is received from the Group server.
     */
    void destroyGroup(KandyRecord myGroupKandyRecord, KandyResponseListener responseListener);

    /**
     * Gets the list of the groups of the current user.
     *
     * @param responseListener  A listener called when a response is received from the Group server.
     */
    void getGroups(KandyGroupsResponseListener responseListener);

    /**
     * Downloads a group picture.
     *
     * @param myGroupKandyRecord       The group whose picture is to be downloaded.
     * @param isThumbnail  if thumbnail size of the picture should be downloaded or the full size.
     * @param listener     The listener to call when a response is received from the Group server.
     */
    void downloadGroupPicture(KandyRecord myGroupKandyRecord, boolean isThumbnail, KandyResponseProgressListener listener);

    /**
     * Downloads a thumbnail of a group picture.
     *
     * @param myGroupKandyRecord       The group whose picture is to be downloaded.
     * @param thumbnailSize  thumbnail size of the picture.
     * @param listener     The listener to call when a response is received from the Group server.
     */
    void downloadGroupThumbnail(KandyRecord myGroupKandyRecord, KandyThumbnailSize thumbnailSize, KandyResponseProgressListener listener);


    /**
     * Returns the settings object.
     * @return the settings object instance that represents the current Group settings.
     */
    public KandyGroupSettings getSettings();
}
