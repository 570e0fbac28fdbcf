/*
 * Turns a WebRTC video frame into an upright Android Bitmap for the Snapshot interface. convert
 * passes the frame's raw bytes, size, rotation and timestamp to the private constructor, which
 * builds the bitmap at once.
 */
package com.ixroto.mobile.impl.services.call;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.ixroto.mobile.api.services.call.Snapshot;
import com.ixroto.mobile.core.webrtc.WebRTCVideoSnaphot;

import java.io.ByteArrayOutputStream;

public class VideoSnaphot implements Snapshot {

    private int rotation;
    private long timeStamp;
    private Bitmap bitmap;

    private VideoSnaphot(byte[] data, int width, int height, int rotation, long timeStamp) {
        this.rotation = rotation;
        this.timeStamp = timeStamp;
        bitmap = getRotatedBitmapFromYuvImageData(data, width, height, rotation);
    }

    public static VideoSnaphot convert(WebRTCVideoSnaphot snaphot) {
        VideoSnaphot videoSnaphot = new VideoSnaphot(snaphot.getData(), snaphot.getWidth(), snaphot.getHeight(),
                snaphot.getRotation(), snaphot.getTimeStamp());
        return videoSnaphot;
    }


    @Override
    public int getWidth() {
        // Width and height come from the rotated bitmap, so a 640x480 frame with rotation 90
        // reports width 480 and height 640.
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getRotation() {
        // The original frame rotation, kept even though the bitmap is already rotated.
        return rotation;
    }

    @Override
    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public Bitmap getSnapshot() {
        return bitmap;
    }

    private Bitmap getRotatedBitmapFromYuvImageData(byte[] imageDataBytes, int width, int height, int rotate) {

        // The bytes are read as NV21, compressed to JPEG at quality 100 over the whole frame,
        // decoded back to a Bitmap, and then copied through a rotation matrix with filtering
        // enabled.
        YuvImage yuvImage = new YuvImage(imageDataBytes, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()), 100, baos);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        byte[] jpegImageData = baos.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpegImageData, 0, jpegImageData.length);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
