/*
 * Answers the live tab's Weibo API calls from memory on a local port. A request's token must come
 * from signIn. Create stores the app's parameters with a new id and push URL, update edits the
 * title, summary or image and ends the live on stop=1, and show reads a live back. start must run
 * before signIn or live.
 */
package com.melsatra.live;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Weibo's API server (api.weibo.com) as the live tab calls it: the live access check,
 * live create, update and show, and users/show; README "Stand-ins". In memory, on 127.0.0.1 at a
 * free port. A user signs in through the Weibo client, which the test plays: signIn gives the user
 * a token. A signed-in user may go live; a live keeps what the app sent, gets an id and a push URL
 * of its own, and ends when an update stops it. start() sets "panocam.weibo.url", the base URL that
 * the Weibo SDK stand-in and WeiboAPIManager then send Weibo's API requests to.
 */
public final class WeiboLiveServer extends LiveServer {

    private static WeiboLiveServer sServer;

    private final Map<String, JSONObject> mUsers = new HashMap<>();
    private final List<JSONObject> mLives = new ArrayList<>();

    private WeiboLiveServer() {
        super(http());
    }

    /** Starts the server once per process and points the app at it; returns its base URL. */
    public static synchronized String start() {
        if (sServer == null) {
            sServer = new WeiboLiveServer();
        }
        String url = "http://127.0.0.1:" + sServer.mPort + "/";
        System.setProperty(AsyncWeiboRunner.URL_PROPERTY, url);
        return url;
    }

    /** The Weibo client's sign-in: a token for the user. */
    public static String signIn(String uid, String name) {
        synchronized (sServer) {
            String token = UUID.randomUUID().toString();
            sServer.mUsers.put(token, new JSONObject().fluentPut("id", uid).fluentPut("screen_name", name));
            return token;
        }
    }

    /** The live the app created with this title, as the server holds it, or null. */
    public static JSONObject live(String title) {
        synchronized (sServer) {
            for (JSONObject live : sServer.mLives) {
                if (live.getString("title").equals(title)) {
                    return JSON.parseObject(live.toJSONString());
                }
            }
            return null;
        }
    }

    @Override
    Object answer(Call c) {
        JSONObject user = mUsers.get(c.token);
        if (user == null) {
            throw new Fail(401, error(c, 21332, "invalid_access_token"));
        }
        switch (c.path) {
            case "/2/proxy/live2/user/authed":
                return new JSONObject().fluentPut("auth_code", "1");
            case "/2/proxy/live/create": {
                if (c.p("title") == null || c.p("width") == null || c.p("height") == null) {
                    throw new Fail(400, error(c, 10016, "miss required parameter"));
                }
                String id = String.valueOf(1000 + mLives.size());
                JSONObject live = new JSONObject(new HashMap<>(c.params));
                live.remove("access_token");
                live.fluentPut("id", id).fluentPut("room_id", "room" + id).fluentPut("uid", user.getString("id"))
                        .fluentPut("url", "rtmp://127.0.0.1:" + mPort + "/live/" + id + "?auth=" + UUID.randomUUID())
                        .fluentPut("status", 1).fluentPut("create_time", String.valueOf(System.currentTimeMillis() / 1000))
                        .fluentPut("live_views", 0).fluentPut("total_views", 0).fluentPut("total_stars", 0);
                mLives.add(live);
                return live;
            }
            case "/2/proxy/live/update": {
                JSONObject live = own(c, user);
                for (String key : new String[]{"title", "summary", "image"}) {
                    if (c.p(key) != null && !c.p(key).isEmpty()) {
                        live.put(key, c.p(key));
                    }
                }
                if ("1".equals(c.p("stop"))) {
                    live.put("status", 3);
                }
                return new JSONObject().fluentPut("id", live.getString("id"));
            }
            case "/2/proxy/live/show":
                return own(c, user);
            // Only the token's own user is returned here, whereas Weibo's users/show also serves
            // other users' profiles.
            case "/2/users/show.json":
                if (!user.getString("id").equals(c.p("uid"))) {
                    throw new Fail(400, error(c, 20003, "User does not exists!"));
                }
                return user;
            default:
                throw new Fail(404, error(c, 10014, "Request api not found!"));
        }
    }

    private JSONObject own(Call c, JSONObject user) {
        for (JSONObject live : mLives) {
            if (live.getString("id").equals(c.p("id")) && live.getString("uid").equals(user.getString("id"))) {
                return live;
            }
        }
        throw new Fail(400, error(c, 10017, "live not found"));
    }

    private static JSONObject error(Call c, int code, String message) {
        return new JSONObject().fluentPut("error_code", code).fluentPut("error", message).fluentPut("request", c.path);
    }
}
