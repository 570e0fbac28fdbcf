/*
 * Produces bitmaps for media: square image thumbnails and video frame thumbnails from local files,
 * and full bitmaps read from content URIs. The image and video paths first pass the URI through
 * resolveUri, which delegates to StorageManager.getRealPathFromURI so that getPath() yields a
 * filesystem path rather than a content path. One shared instance is created lazily by
 * getInstance.
 */
package com.ixroto.kandy.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.storage.StorageManager;
import com.ixroto.kandy.util.KandyLog;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ThumbnailManager {

	/** Log cat logger */
	private static final String TAG = ThumbnailManager.class.getSimpleName();

	private static ThumbnailManager instance = null;

	private ThumbnailManager() {

	}

	public static ThumbnailManager getInstance() {
		if (instance == null) {
			instance = new ThumbnailManager();
		}

		return instance;
	}

	/**
	 * 
	 * @param fileUri
	 * @return
	 */
	public Bitmap getImageThumbnail(Uri fileUri) {

		// Resolution is required because decodeFile reads a filesystem path; the path part of an
		// unresolved content URI is not one.
		fileUri = resolveUri(fileUri);
		
		Bitmap imageBitmap = BitmapFactory.decodeFile(fileUri.getPath());

		// Scales and crops to 100x100; OPTIONS_RECYCLE_INPUT recycles the decoded full-size bitmap
		// so only the thumbnail stays in memory.
		Bitmap thumbnailBitmap = ThumbnailUtils.extractThumbnail(imageBitmap, 100, 100,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		return thumbnailBitmap;
	}

	/**
	 * 
	 * @param fileUri
	 * @return
	 */
	public Bitmap getVideoThumbnail(Uri fileUri) {

		fileUri = resolveUri(fileUri);
		
		// Reads a frame from the video file at the resolved path at the MINI_KIND size.
		Bitmap videoBitmap = ThumbnailUtils.createVideoThumbnail(fileUri.getPath(),
				MediaStore.Video.Thumbnails.MINI_KIND);

		return videoBitmap;
	}

	/**
	 * 
	 * @param src
	 * @return
	 */
	private Uri resolveUri(Uri src) {

		Uri dest = StorageManager.getRealPathFromURI(src);

		return dest;
	}

	/**
	 * 
	 * @param contactUri
	 * @return
	 */
	public Bitmap getContactBitmap(Uri contactUri) {

		Bitmap imageBitmap = null;

		try {
			// Goes through the ContentResolver, so content URIs work without path resolution; on
			// either caught exception the method logs and returns null.
			imageBitmap = MediaStore.Images.Media.getBitmap(Kandy.getApplicationContext().getContentResolver(), contactUri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			KandyLog.error(TAG, "getContactImage:  " + e.getLocalizedMessage(), e);
		} catch (IOException e) {
			e.printStackTrace();
			KandyLog.error(TAG, "getContactImage:  " + e.getLocalizedMessage(), e);
		}

		return imageBitmap;
	}
}
