/*
 * Stand-in for the WebRTC media engine's org.webrtc.Camera1Enumerator (the engine can't run here):
 * the device has a back and a front camera, whose capturers send blank frames rotated by the
 * degrees of the last "org.webrtc.ROTATE_RECEIVER" broadcast (int extra "DEGREE"), the rotation
 * the vendor build's capturer listens for.
 */
package org.webrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class Camera1Enumerator implements CameraEnumerator {

    private static final String[] DEVICE_NAMES = {
            "Camera 0, Facing back, Orientation 90",
            "Camera 1, Facing front, Orientation 270"};

    /**
     * captureToTexture is ignored here; WebRTC's enumerator uses it to choose texture frames or
     * byte-buffer frames.
     */
    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        // Two fixed names, where WebRTC's enumerator asks Android's camera API about each camera
        // on the device.
        return DEVICE_NAMES.clone();
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return deviceName.contains("Facing front");
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return deviceName.contains("Facing back");
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        for (String name : DEVICE_NAMES) {
            if (name.equals(deviceName)) {
                return new Camera1Capturer(deviceName);
            }
        }
        // An unknown name gives null here and eventsHandler is always dropped; WebRTC's enumerator
        // builds a capturer for any name and passes the handler on.
        return null;
    }

    private class Camera1Capturer extends FrameCapturer implements CameraVideoCapturer {

        private volatile String deviceName;

        private final BroadcastReceiver rotationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                rotation = ((intent.getIntExtra("DEGREE", 0) % 360) + 360) % 360;
            }
        };

        Camera1Capturer(String deviceName) {
            this.deviceName = deviceName;
        }

        @Override
        public synchronized void startCapture(int width, int height, int framerate) {
            boolean starting = !isCapturing();
            super.startCapture(width, height, framerate);
            if (starting && applicationContext != null) {
                applicationContext.registerReceiver(rotationReceiver, new IntentFilter("org.webrtc.ROTATE_RECEIVER"),
                        Context.RECEIVER_EXPORTED);
            }
        }

        @Override
        public synchronized void stopCapture() throws InterruptedException {
            if (isCapturing() && applicationContext != null) {
                applicationContext.unregisterReceiver(rotationReceiver);
            }
            super.stopCapture();
        }

        @Override
        public void switchCamera(final CameraSwitchHandler switchEventsHandler) {
            final String next = DEVICE_NAMES[(indexOf(deviceName) + 1) % DEVICE_NAMES.length];
            deviceName = next;
            restartCapture();
            runOnCaptureThread(() -> {
                Logging.d("Camera1Capturer", "Switched to " + next);
                if (switchEventsHandler != null) {
                    switchEventsHandler.onCameraSwitchDone(isFrontFacing(next));
                }
            });
        }

        private int indexOf(String name) {
            for (int i = 0; i < DEVICE_NAMES.length; i++) {
                if (DEVICE_NAMES[i].equals(name)) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public boolean isScreencast() {
            return false;
        }
    }
}
