package com.melsatra.live;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.FacebookSdk;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Stand-in for Facebook's Graph API server (graph.facebook.com) as the live tab, the live and its
 * overlay, the share to Facebook and its audience screen call it; README "Stand-ins". In memory,
 * over HTTPS on 127.0.0.1 at a free port. A user signs in on Facebook's login page, which the test
 * plays: signIn holds the user's profile and gives the page's answer. Objects (users, lives) are
 * read by id, or "me", with the fields asked for; a user's POST to /{id}/live_videos creates a
 * live with the app's description and privacy and a stream URL of its own; a live's comments and
 * reactions are those its viewers (the test) add, read in pages; the user's pages (/accounts, each
 * with its token) and groups are those the test adds; a POST to /{id}/photos or /{id}/videos (the
 * caller's own, a page's with its token, or a group's the user is in) keeps the file with the
 * fields sent on that object and answers its id; DELETE /me/permissions ends the token. start()
 * sets the Facebook SDK's domain, whose Graph base is https://graph.{domain} (graph-video.{domain}
 * for videos): "facebook@127.0.0.1:PORT" makes it this server. Its certificate, made with the
 * JDK's keytool at the first start, is one this JVM's HTTPS trusts.
 */
public final class GraphServer extends LiveServer {

    private static GraphServer sServer;

    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, JSONObject> mObjects = new HashMap<>();
    private final Map<String, List<JSONObject>> mEdges = new HashMap<>();
    private final Map<String, List<JSONObject>> mPosted = new HashMap<>();
    private int mNextId = 1000;

    private GraphServer(HttpsServer server) {
        super(server);
    }

    /** Starts the server once per process and points the Facebook SDK at it; returns its domain. */
    public static synchronized String start() {
        if (sServer == null) {
            try {
                char[] pass = "standin".toCharArray();
                File store = File.createTempFile("graph", ".p12");
                store.delete();
                store.deleteOnExit();
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "standin", "-alias", "graph",
                        "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2")
                        .redirectErrorStream(true).start();
                readAll(keytool.getInputStream());
                keytool.waitFor();
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(store)) {
                    keys.load(in, pass);
                }
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, pass);
                SSLContext serverContext = SSLContext.getInstance("TLS");
                serverContext.init(keyManagers.getKeyManagers(), null, null);
                HttpsServer server = HttpsServer.create();
                server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
                sServer = new GraphServer(server);
                trust((X509Certificate) keys.getCertificate("graph"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        String domain = "facebook@127.0.0.1:" + sServer.mPort;
        FacebookSdk.setFacebookDomain(domain);
        return domain;
    }

    /** This JVM's HTTPS connections trust the certificate as well as the ones they trusted. */
    private static void trust(final X509Certificate certificate) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        final X509TrustManager system = (X509TrustManager) factory.getTrustManagers()[0];
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                system.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (!chain[0].equals(certificate)) {
                    system.checkServerTrusted(chain, authType);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return system.getAcceptedIssuers();
            }
        }}, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /**
     * Facebook's login page, as its user signs in with this profile and grants the scopes asked
     * for: the parameters it redirects back with (the token, its lifetime, the scopes and the
     * signed request that names the user).
     */
    public static String signIn(JSONObject profile, String scopes) {
        synchronized (sServer) {
            // a profile with an id is that user signing in again
            String id = profile.containsKey("id") ? profile.getString("id") : String.valueOf(sServer.mNextId++);
            sServer.mObjects.computeIfAbsent(id, key -> new JSONObject()).putAll(profile);
            sServer.mObjects.get(id).put("id", id);
            String token = UUID.randomUUID().toString();
            sServer.mTokens.put(token, id);
            sServer.edge(id, "accounts");
            sServer.edge(id, "groups");
            String payload = new JSONObject().fluentPut("user_id", id).toJSONString();
            try {
                // The signed request here is the fixed text "signature", a dot, and a standard
                // Base64 payload (with padding) that holds only user_id. Facebook's signed request
                // is instead base64url with an HMAC-SHA256 signature, and its payload also names
                // the algorithm and issue time. This token also never lapses, whatever expires_in
                // says: only DELETE /me/permissions removes it from mTokens.
                return "access_token=" + token + "&expires_in=5184000&granted_scopes=" + URLEncoder.encode(scopes, "UTF-8")
                        + "&signed_request=" + URLEncoder.encode("signature." + Base64.getEncoder().encodeToString(
                        payload.getBytes(StandardCharsets.UTF_8)), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The live a user created with this description, as the server holds it, or null. */
    public static JSONObject live(String description) {
        synchronized (sServer) {
            for (JSONObject object : sServer.mObjects.values()) {
                if (description.equals(object.getString("description"))) {
                    return JSON.parseObject(object.toJSONString());
                }
            }
            return null;
        }
    }

    /**
     * A page the user manages ("accounts", with a token of its own that posts as the page) or a
     * group the user is a member of ("groups"), with this name; returns its id.
     */
    public static String add(String userId, String edge, String name) {
        synchronized (sServer) {
            String id = String.valueOf(sServer.mNextId++);
            JSONObject object = new JSONObject().fluentPut("id", id).fluentPut("name", name);
            if (edge.equals("accounts")) {
                String token = UUID.randomUUID().toString();
                sServer.mTokens.put(token, id);
                object.put("access_token", token);
            }
            sServer.mObjects.put(id, object);
            sServer.edge(userId, edge).add(object);
            return id;
        }
    }

    /**
     * What was posted to an object's "photos" or "videos", oldest first: the fields sent, the
     * file's bytes ("source") and name ("filename"), and who posted it ("from").
     */
    public static List<JSONObject> posted(String id, String edge) {
        synchronized (sServer) {
            List<JSONObject> posted = new ArrayList<>();
            for (JSONObject upload : sServer.mPosted.getOrDefault(id + "/" + edge, new ArrayList<>())) {
                posted.add(upload.clone());
            }
            return posted;
        }
    }

    /** A viewer comments on a live. */
    public static void comment(String liveId, String name, String message) {
        synchronized (sServer) {
            sServer.edge(liveId, "comments").add(new JSONObject().fluentPut("id", liveId + "_" + sServer.mNextId++)
                    .fluentPut("from", new JSONObject().fluentPut("name", name)).fluentPut("message", message));
        }
    }

    /** A viewer reacts to a live (LIKE, LOVE, WOW, HAHA, SAD, ANGRY). */
    public static void react(String liveId, String name, String type) {
        synchronized (sServer) {
            sServer.edge(liveId, "reactions").add(new JSONObject().fluentPut("id", String.valueOf(sServer.mNextId++))
                    .fluentPut("name", name).fluentPut("type", type));
        }
    }

    private List<JSONObject> edge(String id, String edge) {
        return mEdges.computeIfAbsent(id + "/" + edge, key -> new ArrayList<>());
    }

    @Override
    Object answer(Call c) {
        String me = mTokens.get(c.token);
        if (me == null) {
            throw new Fail(400, error(190, "Invalid OAuth access token."));
        }
        String[] path = c.path.replaceFirst("^/v[0-9.]+", "").replaceAll("/+", "/").substring(1).split("/");
        String id = path[0].equals("me") ? me : path[0];
        JSONObject object = mObjects.get(id);
        if (object == null) {
            throw new Fail(404, error(803, "(#803) Some of the aliases you requested do not exist: " + path[0]));
        }
        if (path.length == 1 && c.method.equals("GET")) {
            return fields(object, c.p("fields"));
        }
        String edge = path.length > 1 ? path[1] : "";
        if (c.method.equals("GET") && mEdges.containsKey(id + "/" + edge)) {
            List<JSONObject> items = edge(id, edge);
            // The cursors here are plain list indexes, and a "before" parameter is ignored. In
            // Facebook's Graph API, cursors are opaque strings and "before" pages backwards.
            int from = c.p("after") == null ? 0 : Integer.parseInt(c.p("after")) + 1;
            int to = Math.min(items.size(), from + (c.p("limit") == null ? 25 : Integer.parseInt(c.p("limit"))));
            JSONArray data = new JSONArray();
            for (int i = from; i < to; i++) {
                data.add(fields(items.get(i), c.p("fields")));
            }
            JSONObject page = new JSONObject().fluentPut("data", data);
            if (to > from) {
                page.put("paging", new JSONObject().fluentPut("cursors", new JSONObject()
                        .fluentPut("before", String.valueOf(from)).fluentPut("after", String.valueOf(to - 1))));
            }
            return page;
        }
        if (c.method.equals("POST") && edge.equals("live_videos") && id.equals(me)) {
            String liveId = String.valueOf(mNextId++);
            JSONObject live = new JSONObject().fluentPut("id", liveId).fluentPut("status", "LIVE")
                    .fluentPut("from", fields(object, "id,name")).fluentPut("description", c.p("description"))
                    .fluentPut("privacy", c.p("privacy") == null ? null : JSON.parseObject(c.p("privacy")))
                    .fluentPut("is_spherical", Boolean.valueOf(c.p("is_spherical"))).fluentPut("save_vod", Boolean.valueOf(c.p("save_vod")))
                    .fluentPut("encoding_settings", c.p("encoding_settings")).fluentPut("live_views", 0)
                    .fluentPut("stream_url", "rtmp://127.0.0.1:" + mPort + "/rtmp/" + liveId + "?s_ps=1&a=" + UUID.randomUUID());
            live.put("secure_stream_url", live.getString("stream_url").replace("rtmp:", "rtmps:"));
            mObjects.put(liveId, live);
            edge(liveId, "comments");
            edge(liveId, "reactions");
            return fields(live, "id,stream_url,secure_stream_url");
        }
        if (c.method.equals("POST") && (edge.equals("photos") || edge.equals("videos"))) {
            return upload(c, me, id, edge);
        }
        if (c.method.equals("DELETE") && edge.equals("permissions") && id.equals(me)) {
            mTokens.remove(c.token);
            return new JSONObject().fluentPut("success", true);
        }
        throw new Fail(400, error(100, "Unsupported " + c.method + " request."));
    }

    /**
     * A photo or video posted to the caller's own timeline (a page's, with the page's token) or
     * to a group the caller is in: the one file of the form with its other fields, kept on the
     * object posted to.
     */
    private Object upload(Call c, String me, String id, String edge) {
        boolean member = false;
        for (JSONObject group : mEdges.getOrDefault(me + "/groups", new ArrayList<>())) {
            member |= id.equals(group.getString("id"));
        }
        if (!id.equals(me) && !member) {
            throw new Fail(403, error(200, "(#200) Permissions error"));
        }
        if (c.files.size() != 1) {
            throw new Fail(400, error(324, "(#324) Requires upload file"));
        }
        String uploadId = String.valueOf(mNextId++);
        JSONObject upload = new JSONObject(new HashMap<String, Object>(c.params)).fluentPut("id", uploadId)
                .fluentPut("from", fields(mObjects.get(me), "id,name"));
        upload.remove("access_token");
        for (Map.Entry<String, byte[]> file : c.files.entrySet()) {
            upload.fluentPut("filename", file.getKey()).put("source", file.getValue());
        }
        mPosted.computeIfAbsent(id + "/" + edge, key -> new ArrayList<>()).add(upload);
        JSONObject answer = new JSONObject().fluentPut("id", uploadId);
        if (edge.equals("photos")) {
            answer.put("post_id", id + "_" + mNextId++);
        }
        return answer;
    }

    /** The object's fields that were asked for (all when none were named), with its id. */
    private static JSONObject fields(JSONObject object, String fields) {
        // With no fields parameter, the whole stored object comes back. Facebook's Graph API
        // instead answers a default set of fields, for a user only id and name.
        if (fields == null) {
            return object;
        }
        JSONObject answer = new JSONObject();
        for (String field : (fields + ",id").split(",")) {
            if (object.containsKey(field)) {
                answer.put(field, object.get(field));
            }
        }
        return answer;
    }

    private static JSONObject error(int code, String message) {
        return new JSONObject().fluentPut("error", new JSONObject().fluentPut("message", message)
                .fluentPut("type", "OAuthException").fluentPut("code", code));
    }
}
