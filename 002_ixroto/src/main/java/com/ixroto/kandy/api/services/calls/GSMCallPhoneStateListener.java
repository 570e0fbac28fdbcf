/*
 * Between startToListenState and stopToListenState, subscribes to TelephonyManager call-state
 * changes and turns each real change into one CallNotifier call for the watched SDK call. Ringing
 * maps to onGSMCallIncoming, off-hook to onGSMCallConnected, and any other state to
 * onGSMCallDisconnected. lastState filters out repeated reports of the same state.
 */
package com.ixroto.kandy.api.services.calls;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixroto.kandy.services.calls.CallNotifier;
import com.ixroto.kandy.util.KandyLog;

/**
 * Watches the phone's own (cellular) calls while a call of the SDK goes on, and tells the call
 * service's listeners when such a call comes in, is answered and ends.
 */
public class GSMCallPhoneStateListener extends PhoneStateListener {

    private static final String TAG = GSMCallPhoneStateListener.class.getSimpleName();

    private final TelephonyManager telephonyManager;
    private final CallNotifier notifier;
    /** The SDK's call going on; null while no call is watched. */
    private IKandyCall call;
    /**
     * Starts at idle, so a first report of idle after subscribing notifies nothing.
     */
    private int lastState = TelephonyManager.CALL_STATE_IDLE;

    public GSMCallPhoneStateListener(Context context, CallNotifier notifier) {
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.notifier = notifier;
    }

    /**
     * Watches the phone's calls for the duration of the call.
     */
    public void startToListenState(IKandyCall call) {
        this.call = call;
        // Registers this object; onCallStateChanged is called from now until LISTEN_NONE is
        // passed.
        telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void stopToListenState() {
        call = null;
        telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        KandyLog.debug(TAG, "onCallStateChanged: state: " + state);
        // Read once into a local, so a concurrent stopToListenState can't make a later line pass
        // null to the notifier.
        final IKandyCall watched = call;
        if (watched != null && state != lastState) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                notifier.onGSMCallIncoming(watched);
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                notifier.onGSMCallConnected(watched);
            } else {
                notifier.onGSMCallDisconnected(watched);
            }
        }
        // Updated even while no call is watched, so the next watched change is compared with the
        // phone's real last state.
        lastState = state;
    }
}
