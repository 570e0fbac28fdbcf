/*
 * Streams one file as a single-part multipart/form-data body. The constructor prepares the part
 * header and closing boundary as bytes, getContentLength adds their sizes to the file's size, and
 * writeTo writes header, file contents and tail in that order. The optional listener hears of
 * progress only when the whole percentage changes. The writing thread's interrupt flag is checked
 * before each chunk to abort. The body is produced only through writeTo; getContent is not
 * supported.
 */
package com.ixroto.kandy.http;

import com.ixroto.kandy.api.services.chats.KandyTransferState;
import com.ixroto.kandy.api.services.common.KandyUploadProgressListener;
import com.ixroto.kandy.api.utils.KandyTransferDataCanceledException;
import com.ixroto.kandy.internal.services.files.transfer.TransferProgress;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * Request body that uploads one file as a multipart/form-data part, named "file" unless given a
 * name. The listener is told of the progress while the file is written; an interrupted writer
 * thread cancels the upload.
 */
public class MultipartFileEntity extends AbstractHttpEntity {

    private final File file;
    private final KandyUploadProgressListener listener;
    /**
     * Built once from one random boundary, so every write of this entity produces the same framing
     * and the declared length stays the same.
     */
    private final byte[] head;
    private final byte[] tail;

    public MultipartFileEntity(File file, KandyUploadProgressListener listener) {
        this(file, "file", listener);
    }

    /**
     * @param partName the name of the form-data part
     */
    public MultipartFileEntity(File file, String partName, KandyUploadProgressListener listener) {
        this.file = file;
        this.listener = listener;
        // A random UUID as the boundary makes a clash with the file's bytes very unlikely. The
        // same boundary must appear in the header, the tail and the content type.
        String boundary = UUID.randomUUID().toString();
        head = ("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + partName + "\"; filename=\"" + file.getName() + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        // The file's size is read at call time, so the file must not change between this call and
        // writeTo, or the declared length will not match the bytes sent.
        return head.length + file.length() + tail.length;
    }

    @Override
    public InputStream getContent() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // A fresh progress object is made per write, so a repeated write reports from zero again.
        TransferProgress progress = new TransferProgress();
        long total = file.length();
        progress.setTotalBytes(total);
        out.write(head);
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[4096];
            long sent = 0;
            int previous = -1;
            int len;
            // An empty file never enters the loop, so total is never zero at the division below.
            while ((len = in.read(buf)) > 0) {
                // Checked before each chunk is written, so no chunk is sent after the interrupt is
                // seen. The interrupt flag stays set, and the listener gets CANCELED before the
                // exception ends the write.
                if (Thread.currentThread().isInterrupted()) {
                    progress.setState(KandyTransferState.CANCELED);
                    notifyProgress(progress);
                    throw new KandyTransferDataCanceledException("Upload canceled: " + file.getName());
                }
                out.write(buf, 0, len);
                sent += len;
                // Multiplying before dividing keeps integer precision. For example, 8192 of 10000
                // bytes gives 819200 / 10000 = 81.
                int percent = (int) (sent * 100 / total);
                // Only a change of the whole percentage notifies, so a file gives at most 101
                // updates however many chunks it has.
                if (percent != previous) {
                    previous = percent;
                    progress.setState(KandyTransferState.IN_PROGRESS);
                    progress.setTransferredBytes(sent);
                    progress.setProgress(percent);
                    notifyProgress(progress);
                }
            }
        } finally {
            // Closed even when cancellation or a write error ends the loop; in that case the tail
            // is never written.
            in.close();
        }
        out.write(tail);
        out.flush();
    }

    /**
     * The listener is optional. With null, progress and cancellation are not reported.
     */
    private void notifyProgress(TransferProgress progress) {
        if (listener != null) {
            listener.onProgressUpdate(progress);
        }
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
