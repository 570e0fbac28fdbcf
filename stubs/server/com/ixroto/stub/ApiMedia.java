/*
 * Part of the API server stand-in (see ApiServer): the files of chat messages and group images.
 * A file is uploaded as one multipart/form-data part under its content UUID and downloaded by it;
 * the thumbnail of an image is scaled down from it and sent as JPEG.
 */
package com.ixroto.stub;

import com.ixroto.stub.ApiServer.ApiException;
import com.ixroto.stub.ApiServer.Content;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

class ApiMedia {

    /** The longest side of a thumbnail, by size. */
    private static final Map<String, Integer> THUMBNAIL_SIDES = Map.of("small", 64, "medium", 160, "large", 320);

    private final ApiServer server;
    private final Map<String, Content> files = new HashMap<String, Content>();

    ApiMedia(ApiServer server) {
        this.server = server;
        server.fileRoute("POST devices/media", this::upload);
        server.fileRoute("GET devices/media", this::download);
        server.fileRoute("GET devices/media/thumbnails", this::thumbnail);
    }

    boolean has(String contentUuid) {
        return files.containsKey(contentUuid.toLowerCase(Locale.ROOT));
    }

    private Content upload(Map<String, String> query, Content body) throws ApiException {
        server.session(query);
        String uuid = ApiServer.required(query, "content_uuid").toLowerCase(Locale.ROOT);
        files.put(uuid, part(body));
        return null;
    }

    private Content download(Map<String, String> query, Content body) throws ApiException {
        server.session(query);
        return file(query);
    }

    private Content thumbnail(Map<String, String> query, Content body) throws ApiException {
        server.session(query);
        Content file = file(query);
        Integer side = THUMBNAIL_SIDES.get(ApiServer.required(query, "thumbnail_size"));
        if (side == null) {
            throw new ApiException(ApiServer.MISSING_PARAMETER, "unknown thumbnail size");
        }
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(file.bytes));
            if (image == null) {
                throw new ApiException(ApiServer.REFUSED, "the file is no image");
            }
            double scale = Math.min(1.0, side / (double) Math.max(image.getWidth(), image.getHeight()));
            int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
            int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
            BufferedImage thumbnail = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = thumbnail.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.drawImage(image, 0, 0, width, height, null);
            graphics.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(thumbnail, "jpg", out);
            return new Content("image/jpeg", out.toByteArray());
        } catch (IOException e) {
            throw new ApiException(ApiServer.REFUSED, "the file is no image: " + e.getMessage());
        }
    }

    private Content file(Map<String, String> query) throws ApiException {
        Content file = files.get(ApiServer.required(query, "content_uuid").toLowerCase(Locale.ROOT));
        if (file == null) {
            throw new ApiException(ApiServer.REFUSED, "no such content");
        }
        return file;
    }

    /** The one part of a multipart/form-data body: its Content-Type and its bytes. */
    private static Content part(Content body) throws ApiException {
        String type = body.type == null ? "" : body.type;
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            throw new ApiException(ApiServer.MISSING_PARAMETER, "a multipart/form-data body is needed");
        }
        String text = new String(body.bytes, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "");
        int headersStart = text.indexOf(boundary);
        int dataStart = text.indexOf("\r\n\r\n", headersStart);
        int dataEnd = text.lastIndexOf("\r\n" + boundary);
        if (headersStart < 0 || dataStart < 0 || dataEnd < dataStart) {
            throw new ApiException(ApiServer.MISSING_PARAMETER, "malformed multipart body");
        }
        String partType = "application/octet-stream";
        for (String header : text.substring(headersStart, dataStart).split("\r\n")) {
            if (header.toLowerCase(Locale.ROOT).startsWith("content-type:")) {
                partType = header.substring("content-type:".length()).trim();
            }
        }
        byte[] data = new byte[dataEnd - dataStart - 4];
        System.arraycopy(body.bytes, dataStart + 4, data, 0, data.length);
        return new Content(partType, data);
    }
}
