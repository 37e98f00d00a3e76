/*
 * Stand-in for the backend's label and wine-list scans (part of the REST backend stand-in, see
 * BackendStandIn): POST scans/label and POST scans/menu take a photo as multipart form data, store
 * it and answer with a new scan id. It recognises nothing: the scan stays unmatched.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class StandInScans {

    private final Map<Long, byte[]> labelPhotos = new LinkedHashMap<>();
    private final Map<Long, byte[]> menuPhotos = new LinkedHashMap<>();
    private long nextId = 7001;

    /** POST scans/label?image_type=jpg with one file part: stores the photo, answers {"id"}. */
    BackendStandIn.Answer uploadLabel(BackendStandIn.Req req) {
        return upload(req, labelPhotos);
    }

    /** POST scans/menu?image_type=jpg with one file part: stores the wine list's photo, answers {"id"}. */
    BackendStandIn.Answer uploadMenu(BackendStandIn.Req req) {
        return upload(req, menuPhotos);
    }

    private synchronized BackendStandIn.Answer upload(BackendStandIn.Req req, Map<Long, byte[]> photos) {
        byte[] photo = filePart(req.contentType, req.bytes);
        if (photo == null || photo.length == 0) {
            throw new BackendStandIn.Failure(400, "invalid_upload", "A multipart request with one file part is expected");
        }
        long id = nextId++;
        photos.put(id, photo);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("user_id", req.userId);
        o.addProperty("image_type", req.q("image_type"));
        return new BackendStandIn.Answer(201, o);
    }

    synchronized byte[] labelPhoto(long id) {
        return labelPhotos.get(id);
    }

    synchronized List<byte[]> menuPhotos() {
        return new ArrayList<>(menuPhotos.values());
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
