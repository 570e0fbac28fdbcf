/*
 * Streams an HTTP response body into a target file and reports progress and the outcome to a
 * progress listener. The constructor stores the listener and the file and creates one
 * TransferProgress. writeStream changes that TransferProgress and passes it again on each update.
 * The copy runs in 1 KB chunks and sends an update only when the whole-number percentage changes.
 * It ends with either onRequestSucceded carrying the file's Uri or onRequestFailed with a numeric
 * code.
 */
package com.ixroto.kandy.services.access;

import android.net.Uri;

import com.ixroto.kandy.api.services.chats.KandyTransferState;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.internal.services.files.transfer.TransferProgress;
import com.ixroto.kandy.util.KandyLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class FileDownloadHandler extends ResponseHandler
{
	private static final String TAG = FileDownloadHandler.class.getSimpleName();
	
	private File target = null;
	private TransferProgress progress;
	private KandyResponseProgressListener listener = null;
	
	public FileDownloadHandler(KandyResponseProgressListener listener, File target) 
	{
		super(listener);
		this.target = target;
		this.listener = listener;
		progress = new TransferProgress();
	}

	/**
	 * This handler only handles streamed bodies, so a JSON body throws
	 * UnsupportedOperationException.
	 */
	@Override
	public void parseJson(JSONObject responseBody)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void writeStream(InputStream input, long totalDownloadSize) 
	{
		Uri returnedValue = null;
		// The total is set up front so that every update carries it.
		progress.setTotalBytes(totalDownloadSize);
		try
		{				
			FileOutputStream fos = new FileOutputStream(target);
			byte[] buf = new byte[1024];
			int len, percentComplete = -1, previous = -1;
			float numBytesDownloaded = 0;
			// The loop ends when read returns -1 at end of stream, or when it returns 0.
			while ((len = input.read(buf)) > 0)
			{	
				// This check runs after a read and before the write, so a cancel drops the chunk
				// just read. The partial file is then deleted, a CANCELED update is sent, and
				// failure 70001 is reported with the result of the deletion in the message.
				if (Thread.currentThread().isInterrupted()) {
					KandyLog.debug(TAG,"parseResponse:read: interrupted download thread was interrupted ");
					input.close();
					fos.flush();
					fos.close();
					String message = "";
					progress.setState(KandyTransferState.CANCELED);
					listener.onProgressUpdate(progress);
					// delete the file from file system
					if (target.delete()) {
						message="File deleted successfully";
					} else {
						message="Failed to delete the file";
					}
					listener.onRequestFailed(70001, "Download canceled " + message);
					return;
				}
				fos.write(buf, 0, len);
				numBytesDownloaded = numBytesDownloaded + len;
				// Example: with a total of 2048 bytes, after the first full 1024-byte chunk this
				// is (int)(1024 / 2048 * 100) = 50.
				percentComplete = (int) (numBytesDownloaded/ (float)totalDownloadSize * 100);
				
				if (previous != percentComplete)//display only a changed percentage
				{						
					previous = percentComplete;
					progress.setState(KandyTransferState.IN_PROGRESS);
					progress.setTransferredBytes((long)numBytesDownloaded);
					progress.setProgress(previous);
					listener.onProgressUpdate(progress);
				}					
			}

			input.close();
			fos.flush();
			fos.close();
			
			returnedValue = Uri.fromFile(target);
		}
		catch (FileNotFoundException e)
		{			
			// A target that cannot be opened for writing reports code 10000; other I/O errors
			// below report 10001.
			e.printStackTrace();
			listener.onRequestFailed(10000, e.getMessage());
			return;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			listener.onRequestFailed(10001, e.getMessage());
			return;
		}
		listener.onRequestSucceded(returnedValue);
	}
	
}
