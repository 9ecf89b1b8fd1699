package com.melsatra.streetview;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Street View Publish API (streetviewpublish.googleapis.com, README "Stand-ins"),
 * where GoogleStreetViewManager posts a 360 photo: an HTTP server on 127.0.0.1 at a free port.
 * photo:startUpload hands a signed-in caller (a Bearer token, which Play services hands out) an
 * upload URL; a resumable start there, with the file's length, opens a session and answers its
 * URL (X-Goog-Upload-URL); the session takes the file's bytes in chunks, each at the offset where
 * the bytes so far end, and the chunk that finalizes ends the upload once the whole length is in;
 * POST v1/photo then makes a photo of a finalized upload with the pose (place, heading) and
 * capture time the app sent. startLocal() sets the system property "panocam.streetview.url" that
 * GoogleStreetViewManager reads.
 */
public class StreetViewServer {

    public static final String URL_PROPERTY = "panocam.streetview.url";

    /** A published photo: its bytes, place, heading and capture time (seconds), and its owner's token. */
    public static class Photo {
        public final String id;
        public final String owner;
        public final byte[] data;
        public final double latitude;
        public final double longitude;
        public final double heading;
        public final long captureSeconds;

        Photo(String id, Upload upload, JSONObject metadata) {
            this.id = id;
            owner = upload.owner;
            data = upload.data;
            JSONObject pose = metadata.getJSONObject("pose");
            latitude = pose.getJSONObject("latLngPair").getDoubleValue("latitude");
            longitude = pose.getJSONObject("latLngPair").getDoubleValue("longitude");
            heading = pose.getDoubleValue("heading");
            captureSeconds = metadata.getJSONObject("captureTime").getLongValue("seconds");
        }
    }

    private static class Upload {
        String owner;
        byte[] data;
        int received;
        boolean finalized;
    }

    private static ServerSocket sServer;
    private static String sBase;
    // uploads by upload URL, and the same uploads by session URL once a session is open
    private static final Map<String, Upload> sUploads = new HashMap<>();
    private static final Map<String, Upload> sSessions = new HashMap<>();
    private static final List<Photo> sPhotos = new ArrayList<>();

    /** Starts the server once per process and points the app at it; returns its base URL. */
    public static synchronized String startLocal() {
        if (sServer == null) {
            try {
                sServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            sBase = "http://127.0.0.1:" + sServer.getLocalPort();
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        Socket socket = sServer.accept();
                        new Thread(() -> serve(socket), "StreetViewServer request").start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "StreetViewServer");
            accept.setDaemon(true);
            accept.start();
        }
        System.setProperty(URL_PROPERTY, sBase);
        return sBase;
    }

    /** The photos published so far, oldest first. */
    public static synchronized List<Photo> photos() {
        return new ArrayList<>(sPhotos);
    }

    /**
     * One HTTP/1.1 exchange on its own connection. The server is a plain socket, as the app reads
     * the session's header by its exact name (X-Goog-Upload-URL), which the JDK's HTTP server
     * would send in another case.
     */
    private static void serve(Socket socket) {
        try (Socket connection = socket) {
            InputStream in = new BufferedInputStream(connection.getInputStream());
            String[] request = line(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                String[] nameAndValue = header.split(":", 2);
                headers.put(nameAndValue[0].trim().toLowerCase(Locale.ROOT), nameAndValue.length > 1 ? nameAndValue[1].trim() : "");
            }
            // Only Content-Length sizes the body; a request sent with Transfer-Encoding: chunked
            // is read here as an empty body, which an HTTP/1.1 server would decode.
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            new DataInputStream(in).readFully(body);
            Map<String, String> replyHeaders = new LinkedHashMap<>();
            // The HTTP method in request[0] is never read, so a request is routed by its path and
            // headers alone, unlike the Street View Publish API, whose routes depend on the method
            // as well.
            String reply = handle(request[1].replaceFirst("\\?.*", ""), headers, body, replyHeaders);
            int status = reply.contains("\"error\"") ? JSON.parseObject(reply).getJSONObject("error").getIntValue("code") : 200;
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n");
            replyHeaders.put("Content-Type", "application/json; charset=UTF-8");
            replyHeaders.put("Content-Length", String.valueOf(out.length));
            replyHeaders.put("Connection", "close");
            for (Map.Entry<String, String> header : replyHeaders.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            OutputStream stream = connection.getOutputStream();
            stream.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            stream.write(out);
            stream.flush();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static synchronized String handle(String path, Map<String, String> headers, byte[] body, Map<String, String> replyHeaders) {
        String auth = headers.get("authorization");
        // Any Bearer token is taken as a signed-in user and becomes the owner key as it stands;
        // the Street View Publish API checks the OAuth token and answers 401 UNAUTHENTICATED to
        // one it does not accept.
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        String command = String.valueOf(headers.get("x-goog-upload-command"));
        Upload session = sSessions.get(sBase + path);
        if (session != null) {
            return chunk(session, command, headers.get("x-goog-upload-offset"), body);
        } else if (token == null) {
            return error(401, "UNAUTHENTICATED", "Request is missing required authentication credential.");
        } else if (path.equals("/v1/photo:startUpload")) {
            String url = sBase + "/media/user/" + Math.abs(token.hashCode()) + "/photo/" + UUID.randomUUID();
            Upload upload = new Upload();
            upload.owner = token;
            sUploads.put(url, upload);
            return new JSONObject().fluentPut("uploadUrl", url).toJSONString();
        } else if (sUploads.containsKey(sBase + path)) {
            String reply = start(sBase + path, token, command, headers.get("x-goog-upload-header-content-length"));
            if (!reply.contains("\"error\"")) {
                replyHeaders.put("X-Goog-Upload-URL", reply);
                replyHeaders.put("X-Goog-Upload-Status", "active");
                reply = "{}";
            }
            return reply;
        } else if (path.equals("/v1/photo")) {
            return photo(token, JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
        }
        return error(404, "NOT_FOUND", "Not found: " + path);
    }

    /** A resumable start at an upload URL: the session URL, or an error. */
    private static String start(String uploadUrl, String token, String command, String length) {
        Upload upload = sUploads.get(uploadUrl);
        if (!upload.owner.equals(token)) {
            return error(403, "PERMISSION_DENIED", "The upload URL belongs to another user.");
        }
        if (!"start".equals(command) || length == null || !length.matches("[0-9]+")) {
            return error(400, "INVALID_ARGUMENT", "A resumable start needs X-Goog-Upload-Header-Content-Length.");
        }
        upload.data = new byte[Integer.parseInt(length)];
        String session = sBase + "/upload/session/" + UUID.randomUUID();
        sSessions.put(session, upload);
        return session;
    }

    /** One chunk of a session, at the offset where the bytes received so far end. */
    private static String chunk(Upload upload, String command, String offset, byte[] chunk) {
        if (upload.finalized || !command.startsWith("upload")) {
            return error(400, "FAILED_PRECONDITION", "The session does not take this command.");
        }
        if (offset == null || !offset.equals(String.valueOf(upload.received)) || upload.received + chunk.length > upload.data.length) {
            return error(400, "INVALID_ARGUMENT", "The chunk does not continue the upload at " + upload.received + ".");
        }
        System.arraycopy(chunk, 0, upload.data, upload.received, chunk.length);
        upload.received += chunk.length;
        if (command.contains("finalize")) {
            if (upload.received != upload.data.length) {
                return error(400, "INVALID_ARGUMENT", "Finalized at " + upload.received + " of " + upload.data.length + " bytes.");
            }
            upload.finalized = true;
        }
        return new JSONObject().fluentPut("received", upload.received).toJSONString();
    }

    /** Publishes a finalized upload with its metadata. */
    private static String photo(String token, JSONObject metadata) {
        JSONObject reference = metadata.getJSONObject("uploadReference");
        Upload upload = reference == null ? null : sUploads.get(reference.getString("uploadUrl"));
        if (upload == null || !upload.finalized || !upload.owner.equals(token)) {
            return error(400, "FAILED_PRECONDITION", "No finished upload of this user at the upload reference.");
        }
        if (metadata.getJSONObject("pose") == null || metadata.getJSONObject("pose").getJSONObject("latLngPair") == null
                || metadata.getJSONObject("captureTime") == null) {
            return error(400, "INVALID_ARGUMENT", "A photo needs its pose's latLngPair and its captureTime.");
        }
        sUploads.remove(reference.getString("uploadUrl"));
        Photo photo = new Photo(UUID.randomUUID().toString(), upload, metadata);
        sPhotos.add(photo);
        return metadata.clone().fluentPut("photoId", new JSONObject().fluentPut("id", photo.id)).toJSONString();
    }

    private static String error(int code, String status, String message) {
        return new JSONObject().fluentPut("error", new JSONObject().fluentPut("code", code)
                .fluentPut("message", message).fluentPut("status", status)).toJSONString();
    }
}
