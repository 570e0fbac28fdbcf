/*
 * Part of the stand-in for the WebRTC media engine (the engine can't run here): what the camera
 * and screen capturers share. While capturing, it hands a blank NV21 frame of the asked size to
 * its capturer observer at the asked frame rate, on the SurfaceTextureHelper's thread.
 */
package org.webrtc;

import android.content.Context;

import java.util.Arrays;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

abstract class FrameCapturer implements VideoCapturer {

    private SurfaceTextureHelper surfaceTextureHelper;
    private CapturerObserver capturerObserver;
    Context applicationContext;
    private ScheduledFuture<?> frames;
    private int width;
    private int height;
    private int framerate;
    volatile int rotation;

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.surfaceTextureHelper = surfaceTextureHelper;
        this.applicationContext = applicationContext;
        this.capturerObserver = capturerObserver;
    }

    @Override
    public synchronized void startCapture(final int width, final int height, int framerate) {
        if (capturerObserver == null) {
            throw new IllegalStateException("Capturer is not initialized");
        }
        boolean restart = frames != null;
        stopFrames();
        this.width = width;
        this.height = height;
        this.framerate = Math.max(framerate, 1);
        // One blank (mid-grey) frame, sent again and again: no camera or screen is read.
        final byte[] data = new byte[width * height * 3 / 2];
        Arrays.fill(data, (byte) 0x80);
        final CapturerObserver observer = capturerObserver;
        if (!restart) {
            surfaceTextureHelper.getThread().execute(() -> observer.onCapturerStarted(true));
        }
        frames = surfaceTextureHelper.getThread().scheduleAtFixedRate(
                () -> observer.onFrameCaptured(new VideoFrame(data, width, height, rotation, System.nanoTime())),
                0, 1000 / this.framerate, TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void stopCapture() throws InterruptedException {
        if (frames != null) {
            stopFrames();
            final CapturerObserver observer = capturerObserver;
            surfaceTextureHelper.getThread().execute(observer::onCapturerStopped);
        }
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        if (frames != null) {
            startCapture(width, height, framerate);
        }
    }

    /**
     * Capture goes on with the same format, as after a change of device.
     */
    synchronized void restartCapture() {
        if (frames != null) {
            startCapture(width, height, framerate);
        }
    }

    synchronized boolean isCapturing() {
        return frames != null;
    }

    synchronized void runOnCaptureThread(Runnable task) {
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.getThread().execute(task);
        } else {
            task.run();
        }
    }

    private void stopFrames() {
        if (frames != null) {
            frames.cancel(false);
            frames = null;
        }
    }

    @Override
    public void dispose() {
        try {
            stopCapture();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
