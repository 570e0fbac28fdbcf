/*
 * Lazily created singleton. It builds one com.ixroto.kandy.deviceinfo.DeviceInfo together with
 * itself and returns that same object on every getDeviceInfo call.
 */
package com.ixroto.kandy.device.info;

import com.ixroto.kandy.device.DeviceInfo;

/**
 * Hands out the properties of this device.
 */
public class DeviceInfoManager {

    private static DeviceInfoManager instance = null;

    private final DeviceInfo deviceInfo = new com.ixroto.kandy.deviceinfo.DeviceInfo();

    private DeviceInfoManager() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized DeviceInfoManager getInstance() {
        if (instance == null) {
            instance = new DeviceInfoManager();
        }
        return instance;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
