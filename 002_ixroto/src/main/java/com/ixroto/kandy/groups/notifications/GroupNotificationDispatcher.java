/*
 * Fans group notifications out to a set of registered listeners and leaves the group operations
 * declared by GroupService to subclasses. registerListener creates the set on first use and
 * unregisterListener removes from it. Each of the five notification callbacks then forwards the
 * same event object to every listener in the set. Until a listener is registered the set is null,
 * and every callback does nothing.
 */
package com.ixroto.kandy.groups.notifications;

import com.ixroto.kandy.api.services.groups.IKandyGroupDestroyed;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantJoined;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantKicked;
import com.ixroto.kandy.api.services.groups.IKandyGroupParticipantLeft;
import com.ixroto.kandy.api.services.groups.IKandyGroupUpdated;
import com.ixroto.kandy.api.services.groups.KandyGroupServiceNotificationListener;
import com.ixroto.kandy.groups.api.GroupService;
import com.ixroto.kandy.util.KandyLog;

import java.util.HashSet;
import java.util.Set;

public abstract class GroupNotificationDispatcher implements KandyGroupServiceNotificationListener, GroupService {

    private static final String LOG_TAG = GroupNotificationDispatcher.class.getSimpleName();
    /**
     * The set is null until the first registerListener call; it is protected, so subclasses work
     * on the same set.
     */
    protected Set<KandyGroupServiceNotificationListener> listeners;

    @Override
    public void registerListener(KandyGroupServiceNotificationListener groupServiceNotificationListener) {
        if (listeners == null) {
            // A HashSet ignores a listener that is already registered, so registering twice still
            // gives one callback per event, and it keeps no order among listeners.
            listeners = new HashSet<>();
        }
        KandyLog.debug(LOG_TAG, LOG_TAG + ":registerNotificationListener(): registered listener");
        listeners.add(groupServiceNotificationListener);
    }

    @Override
    public void unregisterListener(KandyGroupServiceNotificationListener groupServiceNotificationListener) {
        // Unregistering before any registration, or removing a listener that was never added, does
        // nothing.
        if (listeners != null) {
            KandyLog.debug(LOG_TAG, LOG_TAG + ":unregisterNotificationListener(): unregistered listener");
            listeners.remove(groupServiceNotificationListener);
        }
    }

    @Override
    public void onGroupDestroyed(IKandyGroupDestroyed kandyGroupDestroyed) {
        if (listeners != null) {
            // Listeners must not register or unregister from inside a callback, because the
            // HashSet iterator is fail-fast and would throw ConcurrentModificationException.
            for (KandyGroupServiceNotificationListener currentListener : listeners) {
                currentListener.onGroupDestroyed(kandyGroupDestroyed);
            }
        }
    }

    @Override
    public void onGroupUpdated(IKandyGroupUpdated kandyGroupUpdated) {
        if (listeners != null) {
            for (KandyGroupServiceNotificationListener currentListener : listeners) {
                currentListener.onGroupUpdated(kandyGroupUpdated);
            }
        }
    }

    @Override
    public void onParticipantJoined(IKandyGroupParticipantJoined kandyGroupParticipantJoined) {
        if (listeners != null) {
            for (KandyGroupServiceNotificationListener currentListener : listeners) {
                currentListener.onParticipantJoined(kandyGroupParticipantJoined);
            }
        }
    }

    @Override
    public void onParticipantKicked(IKandyGroupParticipantKicked kandyGroupParticipantKicked) {
        if (listeners != null) {
            for (KandyGroupServiceNotificationListener currentListener : listeners) {
                currentListener.onParticipantKicked(kandyGroupParticipantKicked);
            }
        }
    }

    @Override
    public void onParticipantLeft(IKandyGroupParticipantLeft kandyGroupParticipantLeft) {
        if (listeners != null) {
            for (KandyGroupServiceNotificationListener currentListener : listeners) {
                currentListener.onParticipantLeft(kandyGroupParticipantLeft);
            }
        }
    }
}
