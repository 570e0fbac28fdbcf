/*
 * Stand-in for the WebRTC media engine's org.webrtc.MediaStream (the engine can't run here): a
 * label with its audio and video tracks. The vendor build lets a stream observer follow the
 * remote peer's track changes; that observer is the SDK's own class, which the engine reaches by
 * method name (onAddAudioTrack, onRemoveAudioTrack, onAddVideoTrack, onRemoveVideoTrack), as its
 * native code does.
 */
package org.webrtc;

import java.lang.reflect.Method;
import java.util.LinkedList;

public class MediaStream {

    public final LinkedList<AudioTrack> audioTracks = new LinkedList<>();
    public final LinkedList<VideoTrack> videoTracks = new LinkedList<>();
    private final String label;
    private volatile Object mediaStreamObserver;

    MediaStream(String label) {
        this.label = label;
    }

    public String getId() {
        return label;
    }

    /**
     * Unlike the library's MediaStream, which adds a track to its list only when the native stream
     * accepts it, this stub always appends and returns true, even for a track already present.
     */
    public boolean addTrack(AudioTrack track) {
        return audioTracks.add(track);
    }

    public boolean addTrack(VideoTrack track) {
        return videoTracks.add(track);
    }

    public boolean removeTrack(AudioTrack track) {
        return audioTracks.remove(track);
    }

    public boolean removeTrack(VideoTrack track) {
        return videoTracks.remove(track);
    }

    public void addMediaStreamObserver(Object observer) {
        mediaStreamObserver = observer;
    }

    /**
     * Tells the observer, if any, that the remote peer added or removed a track: the method name is
     * "onAdd" or "onRemove" followed by "AudioTrack" or "VideoTrack".
     */
    void notifyTrackChange(boolean added, MediaStreamTrack track) {
        Object observer = mediaStreamObserver;
        if (observer == null) {
            return;
        }
        String name = (added ? "onAdd" : "onRemove") + (track instanceof AudioTrack ? "AudioTrack" : "VideoTrack");
        try {
            Method method = observer.getClass().getMethod(name, track.getClass());
            method.invoke(observer, track);
        } catch (ReflectiveOperationException e) {
            Logging.d("MediaStream", "Stream observer has no usable " + name + ": " + e);
        }
    }

    @Override
    public String toString() {
        return "[" + label + ":A=" + audioTracks.size() + ":V=" + videoTracks.size() + "]";
    }
}
