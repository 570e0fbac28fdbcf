/*
 * Contract for the device properties the SDK sends to the server. DeviceInfoManager holds a single
 * implementation and hands that same instance to every caller.
 */
package com.ixroto.kandy.device;

/**
 * Properties of the device the SDK runs on, as sent to the server.
 */
public interface DeviceInfo {

    /**
     * @return an id of this device that stays the same across restarts
     */
    String getNativeDeviceId();

    String getModel();

    String getOsVersion();

    /**
     * This is numeric, while getOsVersion returns a string.
     */
    int getSdkVersion();

    String getPackageName();

    /**
     * @return the platform name, "android"
     */
    String getPlatform();

    /**
     * @return the version name of the application
     */
    String getAppVersion();
}
