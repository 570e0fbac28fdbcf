/*
 * Callbacks that a call service listener receives: incoming and missed calls, state changes for a
 * call, video and audio mute changes with their flags, and three GSM call events for incoming,
 * connected and disconnected calls.
 */
package com.ixroto.kandy.api.services.calls;

import com.ixroto.kandy.api.services.common.KandyMissedCallMessage;

public interface KandyCallServiceNotificationListener
{
    void onIncomingCall(IKandyIncomingCall callHandler);
    
    void onMissedCall(KandyMissedCallMessage missedCallMessage);
    
    void onCallStateChanged(KandyCallState newState, IKandyCall CallHandler);

    void onVideoStateChanged(IKandyCall IKandyVoipCall, boolean isSelfVideoMuted, boolean isRemoteVideoMuted);
    
     void onAudioStateChanged(IKandyCall iKandyVoipCall, boolean isAudioMuted);


    void onGSMCallIncoming(IKandyCall call);
    void onGSMCallConnected(IKandyCall call);
    void onGSMCallDisconnected(IKandyCall call);
}
