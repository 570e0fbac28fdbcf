/*
 * Handles file locations for the SDK: external storage checks, download and upload path layouts
 * under a base directory, writing byte arrays to files and turning content URIs into file URIs.
 * getRealPathFromURI first rewrites document-provider URIs by their authority (external storage,
 * downloads, media) into either a direct file URI or a queryable content URI, then queries the
 * content resolver for the DATA column to get a file path. createDefaultDownloadPath and
 * createDefaultUploadPath create the directories before returning the file, so saveFile can open a
 * stream on the result straight away.
 */
package com.ixroto.kandy.storage;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.util.KandyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The StorageManager class
 * 
 */
public class StorageManager {

	/** Log cat logger */
	private static final String TAG = StorageManager.class.getSimpleName();

	private static StorageManager instance = null;

	private StorageManager() {
		KandyLog.debug(TAG, "initialize " + TAG);
	}

	/**
	 * Get the service instance
	 * 
	 * @return service instance
	 */
	public static synchronized StorageManager getInstance() {
		if (instance == null) {
			instance = new StorageManager();
		}

		return instance;
	}

	public boolean isExternalStorageMounted() {

		String state = Environment.getExternalStorageState();

		// A read-only mount also counts as mounted, so a returned directory may not be writable.
		if (Environment.MEDIA_MOUNTED.equals(state) ||
				Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	public File getExternalStorageDir() {

		File externalStorage = null;

		if (isExternalStorageMounted()) {
			externalStorage = Environment.getExternalStorageDirectory();
		}

		return externalStorage;
	}

	public File getExternalStorageFile(String fileName) {

		File file = null;

		// Null when external storage is not mounted; the returned File is only a path and is not
		// created on disk.
		if (getExternalStorageDir() != null) {
			file = new File(getExternalStorageDir(), fileName);
		}

		return file;
	}

	public File fileFromUri(Uri uri) {
		// Takes only the URI's path component, so a content URI should be resolved with
		// getRealPathFromURI before this.
		File file = new File(uri.getPath());
		return file;
	}

	public void makeDirsInPath(File path) {

		if (path == null) {
			KandyLog.warn(TAG, "makeDirsInPath: path is null");
			return;
		}

		// Creates the parent of the given path because the path names a file; e.g. for
		// /sdcard/a/b.jpg only /sdcard/a is created.
		File parent = new File(path.getParent());

		// mkdirs returns false both when the directories already exist and when creation fails, so
		// false alone does not mean an error.
		boolean result = parent.mkdirs();

		KandyLog.debug(TAG, "makeDirsInPath result: " + result + "already exists or failed?");
	}

	/**
	 * @param uri The Uri to check.
	 * @return Whether the Uri authority is ExternalStorageProvider.
	 */
	private static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	/**
	 * @param uri The Uri to check.
	 * @return Whether the Uri authority is MediaProvider.
	 */
	private static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	/**
	 * @param uri The Uri to check.
	 * @return Whether the Uri authority is DownloadsProvider.
	 */
	private static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	@SuppressLint("NewApi")
	public static Uri getRealPathFromURI(Uri contentUri) {
		// Only content URIs are rewritten; file URIs and URIs without a scheme are returned
		// unchanged.
		final String scheme = contentUri.getScheme();
		Uri uri = contentUri;

		if (scheme != null && ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {

			// DocumentsContract exists only from KitKat on; this check is what the NewApi
			// suppression on the method relies on.
			final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

			// DocumentProvider
			if (isKitKat && DocumentsContract.isDocumentUri(Kandy.getApplicationContext(), contentUri)) {
				// ExternalStorageProvider
				if (isExternalStorageDocument(contentUri)) {
					final String docId = DocumentsContract.getDocumentId(contentUri);
					// Document ids have the form type:rest; e.g. primary:DCIM/a.jpg gives the type
					// primary and the path of the external storage directory plus /DCIM/a.jpg.
					final String[] split = docId.split(":");
					final String type = split[0];

					KandyLog.debug(TAG, "getRealPathFromURI: isExternalStorageDocument(contentUri): TRUE, contentUri is " + contentUri);

					// Volumes other than primary return nothing here and fall through to the query
					// step with the original URI.
					if ("primary".equalsIgnoreCase(type)) {
						String primaryPath = Environment.getExternalStorageDirectory() + "/" + split[1];

						KandyLog.debug(TAG, "getRealPathFromURI:  type primary:  " + primaryPath);

						return Uri.fromFile(new File(primaryPath));
					}
				}
				// DownloadsProvider
				else if (isDownloadsDocument(contentUri)) {

					// The id is parsed as a long. A non-numeric id keeps the current URI.
					final String id = DocumentsContract.getDocumentId(contentUri);
					try {
						uri = ContentUris.withAppendedId(
								Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
					} catch (NumberFormatException e) {
						KandyLog.warn(TAG, "getRealPathFromURI: non-numeric download id " + id);
					}
				}
				// MediaProvider
				else if (isMediaDocument(contentUri)) {
					final String docId = DocumentsContract.getDocumentId(contentUri);
					final String[] split = docId.split(":");
					final String type = split[0];

					// A type other than image, video or audio keeps the current URI.
					Uri mediaUri = uri;
					if ("image".equals(type)) {
						// e.g. image:17 becomes the external Images content URI with id 17
						// appended.
						mediaUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(split[1]));
					} else if ("video".equals(type)) {
						mediaUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.parseLong(split[1]));
					} else if ("audio".equals(type)) {
						mediaUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(split[1]));
					}
					
					uri = mediaUri;
				}
			}

			String path = null;
			// Both plain content URIs and rewritten document URIs reach this query.
			Cursor cursor = Kandy.getApplicationContext().getContentResolver().query(uri, null, null, null, null);
			if (cursor != null && cursor.getCount() >= 1) {
				cursor.moveToFirst();

				// When the DATA column is absent or holds null, the content URI is returned as it
				// is rather than a file URI.
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (column_index != -1) {
					path = cursor.getString(column_index);
				}
				cursor.close();

				if (path != null) {
					uri = Uri.fromFile(new File(path));
				}
			}
		}

		return uri;
	}

	/**
	 * 
	 * @param basePath
	 * @param username
	 * @param mediaType
	 * @return
	 */
	public static File createDefaultDownloadPath(String basePath,
												 String username,
												 String mediaType,
												 boolean isThumbnail,
												 String filename) {
		File downloadPath = null;

		if (basePath == null) {
			KandyLog.warn(TAG, "createDefaultDownloadPath: basePath is null");
			return null;
		}

		if (mediaType == null) {
			KandyLog.warn(TAG, "createDefaultDownloadPath: mediaType is null");
			return null;
		}

		if (username == null) {
			KandyLog.warn(TAG, "createDefaultDownloadPath: username is null");
			return null;
		}

		if (filename == null) {
			KandyLog.warn(TAG, "createDefaultDownloadPath: filename is null");
			return null;
		}

		// Layout is basePath/username/mediaType[/thumbnail]/filename, e.g.
		// /base/u1/image/thumbnail/f.jpg when isThumbnail is true.
		File subPath = new File(basePath);

		subPath = new File(subPath, username);
		subPath = new File(subPath, mediaType);

		if (isThumbnail) {
			subPath = new File(subPath, "thumbnail");
		}

		// Only the directories are created; the file itself is left for saveFile to write.
		subPath.mkdirs();
		downloadPath = new File(subPath, filename);

		return downloadPath;
	}

	/**
	 * 
	 * @param basePath
	 * @param mediaType
	 * @return
	 */
	public static File createDefaultUploadPath(String basePath,
											   String mediaType,
											   String filename) {
		File uploadPath = null;

		if (basePath == null) {
			KandyLog.warn(TAG, "createDefaultUploadPath: basePath is null");
			return null;
		}

		if (mediaType == null) {
			KandyLog.warn(TAG, "createDefaultUploadPath: mediaType is null");
			return null;
		}

		if (filename == null) {
			KandyLog.warn(TAG, "createDefaultUploadPath: fil;ename is null");
			return null;
		}

		File subPath = new File(basePath);
		// Upload layout is basePath/upload/mediaType/filename and has no username level, e.g.
		// /base/upload/image/f.jpg.
		subPath = new File(subPath, "upload");
		subPath = new File(subPath, mediaType);

		subPath.mkdirs();
		uploadPath = new File(subPath, filename);

		return uploadPath;
	}

	/**
	 * 
	 * @param file
	 * @param data
	 */
	public static Uri saveFile(File file, byte[] data) {
		FileOutputStream stream;

		if (file == null) {
			KandyLog.warn(TAG, "saveFile:  file is null");
			return null;
		}

		if (data == null) {
			KandyLog.warn(TAG, "saveFile: data is null");
			return null;
		}

		try {
			// Opening the stream truncates an existing file; on success a file URI is returned,
			// and after any caught exception the method logs and returns null.
			stream = new FileOutputStream(file);

			stream.write(data);

			stream.flush();

			stream.close();

			return Uri.fromFile(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			KandyLog.error(TAG, "saveFile:  " + e.getLocalizedMessage(), e);
		} catch (IOException e) {
			KandyLog.error(TAG, "saveFile:  " + e.getLocalizedMessage(), e);
			e.printStackTrace();
		}

		return null;
	}
}
