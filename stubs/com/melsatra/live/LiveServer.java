package com.melsatra.live;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * What the stand-ins for the live platforms' servers (README "Stand-ins") share: a server on
 * 127.0.0.1 at a free port that reads each request's parameters (its query, then its form or
 * multipart body, gzipped or not; a multipart body's files kept as their bytes), its JSON body
 * and its OAuth token (a Bearer header or the access_token parameter), and answers with the JSON
 * that the platform's answer returns, under the server's lock.
 */
abstract class LiveServer {

    /** One request. */
    static class Call {
        String method, path, token;
        final Map<String, String> params = new HashMap<>();
        /** A multipart body's file parts, by name. */
        final Map<String, byte[]> files = new HashMap<>();
        JSONObject body;

        String p(String key) {
            return params.get(key);
        }
    }

    /** A refused request: its HTTP status and the platform's error reply. */
    static class Fail extends RuntimeException {
        final int status;
        final Object reply;

        Fail(int status, Object reply) {
            super(String.valueOf(reply));
            this.status = status;
            this.reply = reply;
        }
    }

    final HttpServer mServer;
    final int mPort;

    LiveServer(HttpServer server) {
        try {
            server.bind(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        mServer = server;
        mPort = server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    static HttpServer http() {
        try {
            return HttpServer.create();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The reply to a call, or null for none (204). */
    abstract Object answer(Call call);

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object reply;
        try {
            Call call = new Call();
            call.method = ex.getRequestMethod();
            call.path = ex.getRequestURI().getPath();
            form(ex.getRequestURI().getRawQuery(), call.params);
            byte[] raw = readAll(ex.getRequestBody());
            if (raw.length > 0 && "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                raw = readAll(new GZIPInputStream(new ByteArrayInputStream(raw)));
            }
            String body = new String(raw, StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("json") && !body.isEmpty()) {
                call.body = JSON.parseObject(body);
            } else if (type.startsWith("multipart/form-data")) {
                // split as bytes (ISO-8859-1 keeps each byte a char): a file part keeps its bytes
                String bytes = new String(raw, StandardCharsets.ISO_8859_1);
                for (String part : bytes.split(Pattern.quote("--" + type.replaceFirst(".*boundary=", "")))) {
                    String[] headAndValue = part.split("\r\n\r\n", 2);
                    if (headAndValue.length == 2 && headAndValue[0].contains("name=\"")) {
                        String name = headAndValue[0].replaceFirst("(?s).*?name=\"([^\"]*)\".*", "$1");
                        String value = headAndValue[1].endsWith("\r\n") ? headAndValue[1].substring(0, headAndValue[1].length() - 2) : headAndValue[1];
                        if (headAndValue[0].contains("filename=\"")) {
                            call.files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
                        } else {
                            call.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                        }
                    }
                }
            } else {
                form(body, call.params);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            call.token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : call.p("access_token");
            synchronized (this) {
                reply = answer(call);
            }
        } catch (Fail f) {
            status = f.status;
            reply = f.reply;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            // A request that fails inside answer gets status 500, with "error" as a plain string.
            // The Graph API's errors carry an object with message, type and code, as error() in
            // GraphServer builds for refused requests.
            reply = new JSONObject().fluentPut("error", String.valueOf(e));
        }
        if (reply == null) {
            ex.sendResponseHeaders(204, -1);
            ex.close();
            return;
        }
        byte[] out = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void form(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
