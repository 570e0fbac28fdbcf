/*
 * Supplies device and application details through the Kandy device-info interface. Most getters
 * read Build constants or the application context directly. The device id lookup is the only one
 * with state: it first reads the value stored under "nativeDeviceId" in LocalStorage. Only when
 * that value is empty does it fall back through platform sources, storing most results so that
 * later calls return the same id.
 */
package com.ixroto.kandy.deviceinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.util.KandyLog;
import com.ixroto.kandy.internal.storage.LocalStorage;

import java.util.UUID;

/**
 * The {@link DeviceInfo} class provides an information about device.
 */

public final class DeviceInfo implements com.ixroto.kandy.device.DeviceInfo {
    private static final String TAG = "KandyDeviceInfo";

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so this is true only for a string with
     * at least one character.
     */
    private static boolean isNotEmpty(String string){
        return !TextUtils.isEmpty(string);
    }

    @Override
    public final String getNativeDeviceId() {
        KandyLog.d(TAG, "getNativeDeviceId: ");
        String nativeDeviceId = LocalStorage.getInstance().getString("nativeDeviceId", null);

        // A previously stored id wins over every platform source, which keeps the id stable once
        // any branch has persisted it.
        if (isNotEmpty(nativeDeviceId)) {
            KandyLog.d(TAG, "getNativeDeviceId:  loaded from local storage: " + nativeDeviceId);
            return nativeDeviceId;
        }

        Context context = Kandy.getApplicationContext();

        // Below API 23 the telephony id and then the Wi-Fi MAC address are tried. Each is skipped
        // if it is empty or if reading it throws SecurityException, which leaves the random UUID
        // as the last resort.
        if (Build.VERSION.SDK_INT < 23){
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                nativeDeviceId = telephonyManager.getDeviceId();
                if (isNotEmpty(nativeDeviceId)) {
                    KandyLog.d(TAG, "getNativeDeviceId:  use TelephonyManager as device Id: " + nativeDeviceId);
                    LocalStorage.getInstance().putString("nativeDeviceId", nativeDeviceId);
                    return nativeDeviceId;
                }
            } catch (SecurityException e) {
                KandyLog.e(TAG, e.getLocalizedMessage());
            }

            WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            try {
                nativeDeviceId = wManager.getConnectionInfo().getMacAddress();
                // 02:00:00:00:00:00 is the placeholder address returned when the real MAC is not accessible
                if (isNotEmpty(nativeDeviceId) && !nativeDeviceId.equals("02:00:00:00:00:00")) {
                    KandyLog.d(TAG, "getNativeDeviceId:  use WifiManager MAC address as device Id: " + nativeDeviceId);
                    LocalStorage.getInstance().putString("nativeDeviceId", nativeDeviceId);
                    return nativeDeviceId;
                }
            } catch (SecurityException e) {
                KandyLog.e(TAG, e.getLocalizedMessage());
            }
        } else {
            // From API 23 on, a non-null ANDROID_ID is returned without being written to
            // LocalStorage, so each call reads it again from Settings.
            nativeDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (nativeDeviceId != null){
                KandyLog.d(TAG, "getNativeDeviceId: use Secure.ANDROID_ID as device id " + nativeDeviceId);
                return nativeDeviceId;
            }
        }

        // Reached when every platform source above came back empty or failed. The UUID is stored
        // so the next call returns it from LocalStorage instead of generating another.
        nativeDeviceId = UUID.randomUUID().toString();

        KandyLog.d(TAG, "getNativeDeviceId: generate random UUID: " + nativeDeviceId);
        LocalStorage.getInstance().putString("nativeDeviceId", nativeDeviceId);

        return nativeDeviceId;
    }

    @Override
    public final String getModel() {
        return Build.MODEL;
    }

    @Override
    public final String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public final int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    @Override
    public final String getPackageName() {
        return Kandy.getApplicationContext().getPackageName();
    }

    @Override
    public final String getPlatform() {
        return "android";
    }

    @Override
    public final String getAppVersion() {
        Context context = Kandy.getApplicationContext();
        try {
            // Flag 0 requests no extra package data, since only versionName is used; a missing
            // package yields null after logging.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            KandyLog.e(TAG, e.getLocalizedMessage());
            return null;
        }
    }
}
