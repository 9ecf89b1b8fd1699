package com.melsatra.weibo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Weibo's multimedia upload API (multimedia.api.weibo.com, README "Stand-ins"), where
 * WeiboAPIManager posts a panorama photo: an HTTP server on 127.0.0.1 at a free port. open_init
 * takes the file's name, length and MD5 with the status text and visibility and hands out a file
 * token and the section size in KB; open_upload takes one section at its offset, checked against
 * its MD5, and once the whole file is in and matches its MD5 posts the status and answers its fid.
 * A request without an access token or with a wrong value is refused with Weibo's error_code.
 * startLocal() sets the system property "panocam.weibo.multimedia.url" that WeiboAPIManager reads.
 */
public class MultimediaServer {

    public static final String URL_PROPERTY = "panocam.weibo.multimedia.url";
    private static final int SECTION_KB = 1024;

    /** A status posted with its photo. */
    public static class Status {
        public final String text;
        public final int visible;
        public final String name;
        public final byte[] photo;

        Status(Upload upload) {
            text = upload.text;
            visible = upload.visible;
            name = upload.name;
            photo = upload.data;
        }
    }

    private static class Upload {
        String name;
        String check;
        String text;
        int visible;
        byte[] data;
        long received;
        boolean posted;
    }

    private static HttpServer sServer;
    private static final Map<String, Upload> sUploads = new HashMap<>();
    private static final List<Status> sStatuses = new ArrayList<>();

    /** Starts the server once per process and points the app at it; returns its base URL. */
    public static synchronized String startLocal() {
        if (sServer == null) {
            try {
                sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            sServer.createContext("/2/multimedia/", MultimediaServer::handle);
            sServer.start();
        }
        String url = "http://127.0.0.1:" + sServer.getAddress().getPort();
        System.setProperty(URL_PROPERTY, url);
        return url;
    }

    /** The statuses posted so far, oldest first. */
    public static synchronized List<Status> statuses() {
        return new ArrayList<>(sStatuses);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body = read(exchange.getRequestBody());
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String reply;
        int status = 200;
        synchronized (MultimediaServer.class) {
            if (path.endsWith("/open_init.json")) {
                query.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            // Any non-empty access_token passes here, whatever its value, while Weibo itself
            // refuses a token it did not issue.
            if (query.getOrDefault("access_token", "").isEmpty()) {
                status = 401;
                reply = error(21301, "auth faild");
            } else if (path.endsWith("/open_init.json")) {
                reply = init(query);
            } else {
                reply = upload(query, body);
            }
            if (reply.contains("error_code")) {
                status = status == 200 ? 400 : status;
            }
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static String init(Map<String, String> params) {
        long length;
        try {
            length = Long.parseLong(params.getOrDefault("length", ""));
        } catch (NumberFormatException e) {
            return error(10008, "param length error");
        }
        if (!"panorama_image".equals(params.get("type")) || length <= 0 || params.get("check") == null) {
            return error(10008, "param error");
        }
        Upload upload = new Upload();
        upload.name = params.get("name");
        upload.check = params.get("check");
        upload.text = params.get("status_text");
        upload.visible = Integer.parseInt(params.getOrDefault("status_visible", "0"));
        upload.data = new byte[(int) length];
        String token = md5((upload.check + sUploads.size()).getBytes(StandardCharsets.UTF_8));
        sUploads.put(token, upload);
        return "{\"fileToken\":\"" + token + "\",\"length\":" + SECTION_KB + "}";
    }

    private static String upload(Map<String, String> params, byte[] section) {
        Upload upload = sUploads.get(params.get("filetoken"));
        long start;
        try {
            start = Long.parseLong(params.getOrDefault("startloc", ""));
        } catch (NumberFormatException e) {
            return error(10008, "param startloc error");
        }
        if (upload == null) {
            return error(21327, "filetoken expired");
        }
        if (start < 0 || start + section.length > upload.data.length || !md5(section).equalsIgnoreCase(params.get("sectioncheck"))) {
            return error(10008, "param sectioncheck error");
        }
        System.arraycopy(section, 0, upload.data, (int) start, section.length);
        upload.received += section.length;
        if (upload.received < upload.data.length) {
            return "{\"succ\":true}";
        }
        if (!md5(upload.data).equalsIgnoreCase(upload.check)) {
            return error(10008, "param check error");
        }
        if (!upload.posted) {
            upload.posted = true;
            sStatuses.add(new Status(upload));
        }
        return "{\"fid\":\"" + params.get("filetoken") + "\"}";
    }

    private static String error(int code, String message) {
        return "{\"error_code\":" + code + ",\"error\":\"" + message + "\"}";
    }

    private static Map<String, String> form(String encoded) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder(32);
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
