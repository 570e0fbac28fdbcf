/*
 * Abstract call-service base that forwards each call notification it receives to every registered
 * listener. Listeners are kept in a HashSet that is created on the first addListener, so each
 * dispatch method does nothing until then. Adding the same listener twice keeps one entry. The
 * rest of CallService is left to concrete subclasses. The protected callsById and activeCall
 * fields are not assigned in this class.
 */
package com.ixroto.kandy.services.calls;

import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.IKandyIncomingCall;
import com.ixroto.kandy.api.services.calls.KandyCallServiceNotificationListener;
import com.ixroto.kandy.api.services.calls.KandyCallState;
import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;
import com.ixroto.kandy.services.calls.api.CallService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class CallNotifier implements KandyCallServiceNotificationListener, CallService {

    /**
     * This is null until the first addListener, and every method that reads it checks for null
     * first.
     */
    protected Set<KandyCallServiceNotificationListener> listeners;

    /**
     * Maps a call id string to its call; this class neither reads nor writes it.
     */
    protected HashMap<String, IKandyCall> callsById;

    /**
     * Not assigned in this class, so getActiveCall returns null until the field is set elsewhere.
     */
    protected IKandyCall activeCall;


    /**
     * HashSet equality decides duplicates, so a listener that is already present is not added
     * again.
     */
    public void addListener(KandyCallServiceNotificationListener listener) {
        if (null == listeners) {
            listeners = new HashSet<KandyCallServiceNotificationListener>();
        }
        listeners.add(listener);
    }

    /**
     * Removing before any listener was added, or removing a listener that was never added, changes
     * nothing.
     */
    public void removeListener(KandyCallServiceNotificationListener listener) {
        if (null != listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Delivery order follows HashSet iteration and is unspecified. A listener must not add or
     * remove listeners from inside this callback, because changing the set during iteration makes
     * the iterator throw ConcurrentModificationException.
     */
    @Override
    public void onIncomingCall(IKandyIncomingCall call) {
        if (null != listeners) {
            Iterator<KandyCallServiceNotificationListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                KandyCallServiceNotificationListener next = iterator.next();
                next.onIncomingCall(call);
            }
        }
    }

    @Override
    public void onMissedCall(KandyMissedCallMessage missedCall) {
        if (null != listeners) {
            Iterator<KandyCallServiceNotificationListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                KandyCallServiceNotificationListener next = iterator.next();
                next.onMissedCall(missedCall);
            }
        }
    }

    /**
     * The state and the call are forwarded unchanged; this class keeps no per-call state from
     * them.
     */
    @Override
    public void onCallStateChanged(KandyCallState state, IKandyCall call) {
        if (null != listeners) {
            Iterator<KandyCallServiceNotificationListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                KandyCallServiceNotificationListener next = iterator.next();
                next.onCallStateChanged(state, call);
            }
        }
    }


    @Override
    public void onVideoStateChanged(IKandyCall call, boolean isReceivingVideo, boolean isSendingVideo) {
        if (null != listeners) {
            Iterator<KandyCallServiceNotificationListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                KandyCallServiceNotificationListener next = iterator.next();
                next.onVideoStateChanged(call, isReceivingVideo, isSendingVideo);
            }
        }
    }

    @Override
    public void onAudioStateChanged(IKandyCall call, boolean onMute) {
        if (null != listeners) {
            Iterator<KandyCallServiceNotificationListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                KandyCallServiceNotificationListener next = iterator.next();
                next.onAudioStateChanged(call, onMute);
            }
        }
    }

    /**
     * The three GSM callbacks use the same null-checked loop as the other events.
     */
    @Override
    public void onGSMCallIncoming(IKandyCall call) {
        if (null != listeners) {
            Iterator<KandyCallServiceNotificationListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                KandyCallServiceNotificationListener next = iterator.next();
                next.onGSMCallIncoming(call);
            }
        }
    }

    @Override
    public void onGSMCallConnected(IKandyCall call) {
        if (null != listeners) {
            Iterator<KandyCallServiceNotificationListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                KandyCallServiceNotificationListener next = iterator.next();
                next.onGSMCallConnected(call);
            }
        }
    }

    @Override
    public void onGSMCallDisconnected(IKandyCall call) {
        if (null != listeners) {
            Iterator<KandyCallServiceNotificationListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                KandyCallServiceNotificationListener next = iterator.next();
                next.onGSMCallDisconnected(call);
            }
        }
    }

    /**
     * Returns the field as held, which may be null.
     */
    public IKandyCall getActiveCall() {
        return activeCall;
    }
}
