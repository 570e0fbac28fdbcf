/*
 * Stand-in for the WebRTC media engine's org.webrtc.PeerConnectionFactory (the engine can't run
 * here): makes peer connections, streams, tracks and sources. Each factory has one signaling
 * thread, on which its peer connections do their work and call their observers; dispose ends it
 * once the work already queued is done.
 */
package org.webrtc;

import android.content.Context;

import org.webrtc.audio.AudioDeviceModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class PeerConnectionFactory {

    public static class InitializationOptions {
        final Loggable loggable;
        final Logging.Severity loggableSeverity;

        private InitializationOptions(Loggable loggable, Logging.Severity loggableSeverity) {
            this.loggable = loggable;
            this.loggableSeverity = loggableSeverity;
        }

        public static Builder builder(Context applicationContext) {
            // Ignores applicationContext, unlike WebRTC, which keeps it for initialize to hand to
            // ContextUtils.
            return new Builder();
        }

        public static class Builder {
            private Loggable loggable;
            private Logging.Severity loggableSeverity = Logging.Severity.LS_INFO;

            private Builder() {
            }

            public Builder setInjectableLogger(Loggable loggable, Logging.Severity severity) {
                this.loggable = loggable;
                this.loggableSeverity = severity;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(loggable, loggableSeverity);
            }
        }
    }

    public static class Options {
    }

    public static class Builder {
        private Builder() {
        }

        public Builder setOptions(Options options) {
            // Ignored here, as are the other setters' arguments; WebRTC builds the factory with
            // them.
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory videoEncoderFactory) {
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory videoDecoderFactory) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory();
        }
    }

    private volatile Thread signalingThread;
    private final ExecutorService signalingExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "signaling_thread");
        thread.setDaemon(true);
        signalingThread = thread;
        return thread;
    });

    private PeerConnectionFactory() {
    }

    public static void initialize(InitializationOptions options) {
        // Only injects the logger; WebRTC's initialize also loads the native library and sets up
        // the engine.
        if (options.loggable != null) {
            Logging.injectLoggable(options.loggable, options.loggableSeverity);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The constraint DtlsSrtpKeyAgreement "false" makes the connection key SRTP with SDES crypto
     * lines instead of a DTLS fingerprint.
     */
    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, MediaConstraints constraints,
                                               PeerConnection.Observer observer) {
        boolean dtls = constraints == null || !"false".equals(constraints.get("DtlsSrtpKeyAgreement"));
        return new PeerConnection(this, rtcConfig, dtls, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        // Ignores constraints; WebRTC makes the source with them.
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        // Ignores source, so the track is not tied to it as in WebRTC.
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource(isScreencast);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }

    public void dispose() {
        signalingExecutor.shutdown();
    }

    /**
     * Work is dropped once the factory is disposed.
     */
    void post(Runnable task) {
        try {
            signalingExecutor.execute(task);
        } catch (RejectedExecutionException e) {
            Logging.d("PeerConnectionFactory", "Factory is disposed, dropping work for the signaling thread");
        }
    }

    /**
     * Runs the task on the signaling thread and waits for it; on that thread, or once the factory
     * is disposed, it runs at once.
     */
    void invoke(Runnable task) {
        if (Thread.currentThread() == signalingThread) {
            task.run();
            return;
        }
        try {
            signalingExecutor.submit(task).get();
        } catch (RejectedExecutionException e) {
            task.run();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (java.util.concurrent.ExecutionException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
