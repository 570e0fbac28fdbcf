/*
 * Adapts UrlHttpRequest to the method names HttpRequestHelper calls. Each method forwards to an
 * inherited counterpart, except addPart, which wraps a FilePart in a MultipartFileEntity, and
 * getData, which reads the response stream into memory. A caller checks isFileResponse before
 * calling getData.
 */
package com.ixroto.kandy.http;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The request 001's HttpRequestHelper sends: a UrlHttpRequest under the names the helper calls, with
 * a file to upload as a multipart part and a file answer read whole.
 */
public class HttpRequest extends UrlHttpRequest {

    public HttpRequest(String baseUrl, String path) {
        super(baseUrl, path);
    }

    public void addHeader(String name, String value) {
        addHeader2(name, value);
    }

    /**
     * Uploads the file as the request's body.
     */
    public void addPart(FilePart part) {
        // Passes no progress listener, so uploads made this way report no progress. Because the
        // entity becomes the whole body, a later addPart replaces an earlier one rather than
        // adding a second part.
        setEntity2(new MultipartFileEntity(part.getFile(), part.getName(), null));
    }

    public int getStatusCode() {
        return getResponseCode();
    }

    public String getReasonPhrase() {
        return getReasonPhrase2();
    }

    /**
     * @return whether the answer is a file (media), kept as a stream for getData
     */
    public boolean isFileResponse() {
        return isStreamed();
    }

    /**
     * Reads the file of the answer.
     *
     * @return its bytes
     */
    public byte[] getData() throws IOException {
        // The whole answer is buffered in memory, and the stream is closed in finally even when a
        // read fails.
        InputStream in = getResponseStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            int len;
            // A read of -1 marks the end of the stream; a read of 0 also ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    public Header[] getHeaders() {
        return getResponseHeaders();
    }
}
