/*
 * Receives PeerConnection callbacks, moves each one onto the WebRTC thread through
 * threadDispatcher, logs it and reports ICE events to the call's interface. For non-trickle ICE,
 * waitUntilICEGatheringComplete stores a listener and arms a check at half the configured timeout.
 * That check finishes at once if no TURN server is configured or a relay candidate is already
 * present. Otherwise onIceCandidate watches for a relay, with a fallback at the full timeout.
 * Gathering COMPLETE also finishes collection, and completeICECollection notifies the listener
 * once whichever path comes first. setWebRTCCall must run before callbacks arrive, and ICE CLOSED
 * tears the shared state down.
 */
package com.ixroto.mobile.core.webrtc;

import android.os.Handler;

import com.ixroto.mobile.api.utilities.Configuration;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.ICEServers;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.core.webrtc.utils.Utils;
import com.ixroto.mobile.core.webrtc.utils.WebRTCThreadDispatcher;
import com.ixroto.mobile.impl.utilities.Config;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

/**
 * Handles events about peer connection and ICE candidate gathering.
 */
class PCObserver implements PeerConnection.Observer {

    /**
     * The object handling the ICE gathering completion event.
     */
    private ICEGatheringCompletionInterface iceGatheringCompletion = null;


    /**
     * Tag for the class.
     */
    protected String TAG = "WebRTC.PCObserver";

    /**
     * Set through setWebRTCCall and nulled when the ICE connection reaches CLOSED.
     */
    protected WebRTCCall webRTCCall;
    /**
     * Written directly on the callback thread, not inside the dispatched task, so
     * getICeGatheringState reflects the newest state before the logging task runs.
     */
    private PeerConnection.IceGatheringState iceGatheringState = PeerConnection.IceGatheringState.NEW;


    /**
     * Helper to switch Webrtc thread.
     */
    protected WebRTCThreadDispatcher threadDispatcher;
    /**
     * True only from the point where the half-timeout check finds no relay until completion. While
     * true, each new candidate is tested for a relay line.
     */
    private boolean sendAfterGatheringFirstRelay;
    /**
     * A no-argument Handler binds to the Looper of the constructing thread, so the constructor
     * must run on a thread that has one. All delayed ICE checks run on that Looper.
     */
    private Handler iceCollectionHandler;

    /**
     * Last ICE state reported through additionalInfo, so repeated CONNECTED or DISCONNECTED events
     * are reported once per change.
     */
    private PeerConnection.IceConnectionState updatedICEConnectionState = null;

    protected PCObserver() {

        threadDispatcher = WebRTCThreadDispatcher.getInstance();
        sendAfterGatheringFirstRelay = false;
        iceCollectionHandler = new Handler();

    }

    /**
     * If the timeout is zero or negative, no timer is armed and only gathering COMPLETE can notify
     * the listener. With a timeout of 10, the first check runs after 5000 ms, and any relay
     * fallback runs 5000 ms after that.
     */
    protected void waitUntilICEGatheringComplete(ICEGatheringCompletionInterface iceListener) {
        iceGatheringCompletion = iceListener;

        // Check the gathered candidates after half of the configured collection timeout.
        if (Config.ICECollectionTimeout > 0) {
            iceCollectionHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PCObserver.this.iceTimeout();
                }
            }, Config.ICECollectionTimeout * 1000 / 2);
        }
    }


    private void iceTimeout() {
        boolean turnConfigured = false;
        Configuration.getInstance().getICEServers();

        // A server counts as TURN only by its "turn:" or "turns:" URL prefix, so a STUN-only list
        // is treated as having no relay.
        for (ICEServers.ICEServer server : Config.ICEServers.getIceServers()) {
            if (server.getUrl().startsWith("turn:") || server.getUrl().startsWith("turns:")) {
                turnConfigured = true;
                break;
            }
        }


        if (!turnConfigured) {
            completeICECollection("iceNoRelay", System.currentTimeMillis());
        } else {
            // Reads the current local SDP to see whether a relay candidate was already gathered in
            // the first half.
            if (Utils.isSdpHasRelayLine(webRTCCall.getLocalDescription().description)) {
                completeICECollection("iceOneRelay", System.currentTimeMillis());
            } else {
                // Set before the fallback is queued, so candidates arriving in the second half are
                // checked for a relay.
                sendAfterGatheringFirstRelay = true;

                // If no relay shows up within the second half, collection ends as "iceNoRelay"
                // even though TURN is configured.
                iceCollectionHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PCObserver.this.completeICECollection("iceNoRelay", System.currentTimeMillis());
                    }
                }, Config.ICECollectionTimeout * 1000 / 2);
            }
        }
    }


    /**
     * Runs on the WebRTC thread. It clears the relay-wait flag, cancels pending timers and, only
     * while a listener is stored, reports the completion type and time and then notifies the
     * listener. Later calls find the listener null and only clear state, so the first of the
     * normal, relay and timeout paths wins.
     */
    private void completeICECollection(final String completionType, final long time) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {

                sendAfterGatheringFirstRelay = false;

                if (iceCollectionHandler != null) {
                    // Passing null removes every pending callback on this handler, including a
                    // queued fallback.
                    iceCollectionHandler.removeCallbacksAndMessages(null);
                }


                if (iceGatheringCompletion != null) {
                    webRTCCall.getWebRTCCallInterface().additionalInfo("iceTimeout", completionType, time);
                    iceGatheringCompletion.onFinished();
                    // Dropping the listener after notifying guarantees a single onFinished per
                    // wait.
                    iceGatheringCompletion = null;
                }

            }
        });
    }

    protected PeerConnection.IceGatheringState getICeGatheringState() {
        return iceGatheringState;
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        // The time is captured before dispatch, so the report carries the event time rather than
        // the time the task was dequeued.
        final long time = System.currentTimeMillis();
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager
                        .log(Constants.LogLevel.INFO, PCObserver.this.TAG, "ICE Candidate obtained: " + candidate);
                if (sendAfterGatheringFirstRelay) {
                    String sdp = webRTCCall.getLocalDescription().description;
                    // The relay test runs on a rewritten copy of the local SDP; the call's local
                    // description itself is not modified.
                    String newSdp = sdp.replaceAll("a=mid:" + candidate.sdpMid + "\r\\n"
                            , "a=mid:" + candidate.sdpMid + "\\r\\n" + candidate.sdp + "\\r\\n");

                    // The first candidate that makes the copy contain a relay line ends collection
                    // as "iceOneRelay".
                    if (Utils.isSdpHasRelayLine(newSdp)) {
                        completeICECollection("iceOneRelay", time);
                    }
                }
            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] iceCandidates) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                for (IceCandidate iceCandidate : iceCandidates) {

                    LogManager.log(Constants.LogLevel.INFO, PCObserver.this.TAG, "Ice candiate removed: " + iceCandidate);
                }
            }
        });

    }

    @Override
    public void onSignalingChange(final PeerConnection.SignalingState newState) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.INFO, PCObserver.this.TAG, "Signaling State Changed to " + newState);

            }
        });
    }

    @Override
    public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
        final long time = System.currentTimeMillis();
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.INFO, PCObserver.this.TAG, "Ice Connection State Changed to " + newState);

                // Each additionalInfo report fires only on a change into CONNECTED or
                // DISCONNECTED; other states update nothing here.
                if (newState == PeerConnection.IceConnectionState.CONNECTED &&
                        updatedICEConnectionState != PeerConnection.IceConnectionState.CONNECTED) {
                    updatedICEConnectionState = PeerConnection.IceConnectionState.CONNECTED;
                    webRTCCall.getWebRTCCallInterface().additionalInfo("iceState", "iceConnected", time);
                } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED &&
                        updatedICEConnectionState != PeerConnection.IceConnectionState.DISCONNECTED) {
                    updatedICEConnectionState = PeerConnection.IceConnectionState.DISCONNECTED;
                    webRTCCall.getWebRTCCallInterface().additionalInfo("iceState", "iceDisconnected", time);

                }

                int ordinal;
                ordinal = newState.ordinal();
                // This relies on WRTCConnectionState declaring its constants in the same order as
                // IceConnectionState, because the ordinal picks the matching position. Unlike
                // additionalInfo, every state is forwarded, including repeats.
                webRTCCall.getWebRTCCallInterface().didChangeIceConnectionState(WebRTCCallInterface.WRTCConnectionState.values()[ordinal]);

                // On CLOSED, pending timers are cancelled and the listener is dropped, so no late
                // completion fires. The interface is detached through the call before the call
                // reference itself is cleared.
                if (newState == PeerConnection.IceConnectionState.CLOSED) {
                    iceCollectionHandler.removeCallbacksAndMessages(null);
                    sendAfterGatheringFirstRelay = false;
                    iceGatheringCompletion = null;
                    webRTCCall.setWebRTCCallInterface(null);
                    webRTCCall = null;
                }
            }
        });
    }

    @Override
    public void onIceConnectionReceivingChange(final boolean receiving) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {

                LogManager.log(Constants.LogLevel.INFO, PCObserver.this.TAG, "Ice Connection Receiving is Changed to " + receiving);


            }
        });
    }

    @Override
    public void onIceGatheringChange(final PeerConnection.IceGatheringState newState) {
        // Assigned before dispatch, in step with the field's note.
        iceGatheringState = newState;
        final long time = System.currentTimeMillis();
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {

                LogManager.log(Constants.LogLevel.INFO, PCObserver.this.TAG, "Ice Gathering State Changed to " + newState);

                if (newState == PeerConnection.IceGatheringState.COMPLETE) {


                    // The call is null once CLOSED has been processed; then no completion is
                    // reported.
                    if (webRTCCall != null) {
                        LogManager.log(Constants.LogLevel.INFO, PCObserver.this.TAG, "Ice Gathering completed");
                        completeICECollection("iceNormal", time);
                    } else {
                        LogManager.log(Constants.LogLevel.ERROR, PCObserver.this.TAG, "onIceGatheringChange WebRTCCall Object is null");

                    }
                }
            }
        });
    }

    @Override
    public void onAddStream(final MediaStream stream) {

        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.INFO, PCObserver.this.TAG, "Adding Remote Stream a:" +
                        stream.audioTracks.size() +
                        " v:" +
                        stream.videoTracks.size() +
                        " VideoView : " +
                        PCObserver.this.webRTCCall.remoteVideoView);

                // A stream without audio tracks is ignored entirely, even if it has video: it is
                // not stored and gets no observer.
                if (stream.audioTracks.size() == 0) {
                    LogManager.log(Constants.LogLevel.TRACE, PCObserver.this.TAG, "Empty stream is received, not adding observer");
                    return;
                }
                // The stream is stored before the observer is built, because MediaStreamObserver
                // edits remoteMediaStream.videoTracks on track events and rebinds the remote view
                // in its constructor.
                webRTCCall.remoteMediaStream = stream;
                MediaStreamObserver mediaStreamObserver = new MediaStreamObserver(webRTCCall);
                stream.addMediaStreamObserver(mediaStreamObserver);

            }
        });

    }

    @Override
    public void onRemoveStream(final MediaStream stream) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.INFO, PCObserver.this.TAG, "Remote peer removed its media stream");

                // Only logs the match; remoteMediaStream is left in place.
                if (webRTCCall.remoteMediaStream != null && webRTCCall.remoteMediaStream.equals(stream)) {
                    LogManager.log(Constants.LogLevel.INFO, PCObserver.this.TAG, "Media stream delegate is removed");

                }
            }
        });
    }

    @Override
    public void onDataChannel(final DataChannel dc) {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                String msg = "Program doesn't use data channels, but got: " + dc.label() + " anyway!";
                LogManager.log(Constants.LogLevel.WARNING, PCObserver.this.TAG, msg);

            }
        });
    }

    @Override
    public void onRenegotiationNeeded() {
        threadDispatcher.dispatchTask(new Runnable() {
            @Override
            public void run() {
                LogManager.log(Constants.LogLevel.WARNING, PCObserver.this.TAG, "Renogatiation is needed");

            }
        });

    }

    @Override
    public void onAddTrack(final RtpReceiver receiver, final MediaStream[] mediaStreams) {
    }

    /**
     * Must be called before any ICE callback or timer reaches code that reads webRTCCall.
     */
    protected void setWebRTCCall(WebRTCCall webRTCCall) {
        this.webRTCCall = webRTCCall;
    }




}
