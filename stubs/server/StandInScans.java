/*
 * Stand-in for the backend's label scans (part of the REST backend stand-in, see BackendStandIn):
 * POST scans/label takes a photo as multipart form data, stores it and answers with a new scan id.
 * It recognises nothing: the scan stays unmatched.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

final class StandInScans {

    private final Map<Long, byte[]> labelPhotos = new LinkedHashMap<>();
    private long nextId = 7001;

    /** POST scans/label?image_type=jpg with one file part: stores the photo, answers {"id"}. */
    synchronized BackendStandIn.Answer uploadLabel(BackendStandIn.Req req) {
        byte[] photo = filePart(req.contentType, req.bytes);
        if (photo == null || photo.length == 0) {
            throw new BackendStandIn.Failure(400, "invalid_upload", "A multipart request with one file part is expected");
        }
        long id = nextId++;
        labelPhotos.put(id, photo);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("user_id", req.userId);
        o.addProperty("image_type", req.q("image_type"));
        return new BackendStandIn.Answer(201, o);
    }

    synchronized byte[] labelPhoto(long id) {
        return labelPhotos.get(id);
    }

    /** The content of the first part that carries a filename, or null. */
    private static byte[] filePart(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0 || body == null) {
            return null;
        }
        String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int start = indexOf(body, delimiter, 0); start >= 0; ) {
            int headersAt = start + delimiter.length;
            int contentAt = indexOf(body, headerEnd, headersAt);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersAt);
            if (contentAt < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersAt, contentAt - headersAt, StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                return Arrays.copyOfRange(body, contentAt + headerEnd.length, next);
            }
            start = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
