package com.ixroto.kandy.api.services.calls;

import android.hardware.Camera;

import com.ixroto.kandy.api.services.common.KandyCameraInfo;
import com.ixroto.kandy.internal.KandyManager;
import com.ixroto.mobile.api.utilities.Configuration;

/**
 * This class is storing the data which may be used for composing behavior of
 * outgoing and incoming calls.<br>
 * User is able to get the following data<br>
 * 1. The maximum timeout , in milliseconds, of the call validity for an live
 * action (e.g. incoming call answer, decline and etc.)<br>
 * 2. The maximum timeout , in milliseconds, of the call validity for any action
 * apart from "missed" call indication (e.g. only a notification about missed
 * call)<br>
 * 3. The maximum timeout , in milliseconds, of the call validity for an action
 * relating to a call answered from the other device (only a notification about
 * call answer)
 * <p/>
 * User is also able to set the camera mode (front/back) and the default video
 * resolution to be used for video calls.
 */
public class KandyCallSettings {

    // ----------------------------------- Members
    /**
     * The maximum validity timeout for incoming call validity, in milliseconds.
     * Default - {@value #INCOMING_CALL_VALIDITY_PERIOD} ms
     */
    public static final long INCOMING_CALL_VALIDITY_PERIOD = 30000;

    /**
     * The maximum validity timeout for missed call, in milliseconds regulating
     * the maximum timeout between when a call was declined by end user up to
     * getting push notification about "missed" or "answered from other device"
     * calls. Default - {@value #MISSED_CALL_VALIDITY_PERIOD} ms
     */
    public static final long MISSED_CALL_VALIDITY_PERIOD = 5000;

    /**
     * The maximum validity timeout for call answered from other device, in
     * milliseconds, regulating the maximum timeout between the moment this
     * device has answered a call up to getting push notification about
     * "answered from other device" calls. Default -
     * {@value #CALL_ANSWERED_FROM_OTHER_DEVICE_VALIDITY_PERIOD} ms
     */
    public static final long CALL_ANSWERED_FROM_OTHER_DEVICE_VALIDITY_PERIOD = 5000;

    /**
     * Kept only on this instance. Unlike the camera mode and resolution, it is not written to the
     * shared Configuration. It starts as false.
     */
    private boolean mCallTerminationPushEnabled = false;

    // ----------------------------------- Public Methods
    /**
     * To get the camera mode to be used for video calls, be it front or back.
     * <p/>
     * Camera #KandyCameraInfo.FACING_FRONT used by default.
     * 
     * @return the {@link KandyCameraInfo} to set for newly created video calls.
     *         Note that this only affects the BEGINNING of the call, and does
     *         not effect the call object currently active in the
     *         while an on-going media. To switch the camera on the fly during a
     *         live call, a specific api should be used.
     */
    public KandyCameraInfo getCameraMode() {
        // Falls back to the front camera in two cases: when there is no Configuration, or when the
        // stored int maps to no KandyCameraInfo (fromInt gives null). So this never returns null.
        KandyCameraInfo type = null;
        Configuration config = KandyManager.getInstance().getProviders().getCallProvider().getSpidrService()
                .getConfiguration();
        if (null != config) {
            type = KandyCameraInfo.fromInt(config.getDefaultCameraMode());
        }
        if (null == type) {
            type = getDefaultCameraMode();
        }
        return type;
    }

    /**
     * To set the camera mode to use for video calls.
     * 
     * @param cameraMode: The camera mode to use.
     */
    public void setCameraMode(KandyCameraInfo cameraMode) {
        // Without a Configuration the setting is dropped with no error. With one, a null
        // cameraMode throws NullPointerException on toValue().
        Configuration config = KandyManager.getInstance().getProviders().getCallProvider().getSpidrService()
                .getConfiguration();
        if (null != config) {
            config.setDefaultCameraMode(cameraMode.toValue());
        }
    }

    /**
     * To set video resolution
     * 
     * @param size The video resolution to use
     */
    public void setDefaultVideoResolution(Camera.Size size) {
        // Dropped with no error when no Configuration is available.
        Configuration config = KandyManager.getInstance().getProviders().getCallProvider().getSpidrService()
                .getConfiguration();
        if (null != config) {
            config.setVideoResolution(size);
        }
    }

    /**
     * To get video resolution
     * 
     * @return video resolution
     */
    public Camera.Size getDefaultVideoResolution() {
        // Stays null when there is no Configuration, so callers must handle a null size.
        Camera.Size size = null;
        Configuration config = KandyManager.getInstance().getProviders().getCallProvider().getSpidrService()
                .getConfiguration();
        if (null != config) {
            size = config.getVideoResolution();
        }
        return size;
    }

    // ----------------------------------- Private Methods
    private KandyCameraInfo getDefaultCameraMode() {
        return KandyCameraInfo.FACING_FRONT;
    }

    /**
     * Set this flag to determine if push will be enable in land-line call case
     * or not.
     */
    public void setCallTerminationPushEnabled(boolean enable) {
        // Only stored here. Nothing in this class reads it apart from the getter below.
        mCallTerminationPushEnabled = enable;

    }

    public boolean isCallTerminationPushEnabled() {
        return mCallTerminationPushEnabled;
    }

}
