/*
 * Describes a captured video still with its size, rotation and timestamp, plus the
 * success-or-error callback that takeLocalVideoSnapshot reports through.
 */
package com.ixroto.mobile.api.services.call;

import android.graphics.Bitmap;

import com.ixroto.mobile.api.utilities.MobileError;

public interface Snapshot {
    int getWidth();
    int getHeight();
    int getRotation();
    long getTimeStamp();

    Bitmap getSnapshot();


    public interface TakeSnapshotCallback {
        void onSuccess(Snapshot snapshot);
        void onError(MobileError mobileError);
    }
}
