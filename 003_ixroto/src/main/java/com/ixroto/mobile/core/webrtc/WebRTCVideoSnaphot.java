/*
 * Read-only holder for one captured video frame, with its raw bytes, width, height, rotation and
 * timestamp, all set in the constructor. It also defines a callback interface that hands a
 * finished snapshot to whoever requested it.
 */
package com.ixroto.mobile.core.webrtc;

public class WebRTCVideoSnaphot
{
    /**
     * The array is stored and returned by reference, so changes to it are seen by every holder.
     */
    private byte[] data;
    private int width;
    private int height;
    private int rotation;
    private long timeStamp;

    public WebRTCVideoSnaphot(byte[] data, int width, int height, int rotation, long timeStamp)
    {
        this.data = data;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.timeStamp = timeStamp;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public interface WebRTCVideoSnaphotCreationCallback
    {
        void onCreation(WebRTCVideoSnaphot webRTCVideoSnaphot);
    }
}
