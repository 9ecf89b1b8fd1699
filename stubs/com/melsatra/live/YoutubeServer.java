/*
 * Answers the YouTube Data API v3 live calls from memory on a local port, and each request's token
 * stands for its channel. A broadcast goes from created to ready once bound, then to testing, live
 * and complete. Each transition checks the broadcast's current state and, except for complete,
 * that ingest has marked its bound stream active. Resources are kept whole, and each reply carries
 * only the parts asked for. start must run before broadcast or ingest.
 */
package com.melsatra.live;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the YouTube Data API v3 (www.googleapis.com/youtube/v3) as the YouTube tab and its
 * live call it: liveBroadcasts insert, list, update, delete, bind, control and transition, and
 * liveStreams insert and list; README "Stand-ins". In memory, on 127.0.0.1 at a free port. The
 * OAuth token of a request (which Play services hands out) names its channel. A broadcast keeps the
 * snippet, status and content details the app sent and goes from created to ready (bound to a
 * stream), testing, live and complete, the last three by transitions that need its stream active
 * (but complete), and control shows or hides its slate (kept as displaySlate); a stream gets an ingestion address and name of its own, and is active once a camera's stream
 * arrives there (ingest). start() sets "panocam.youtube.url", the root URL the app's YouTube
 * clients then use.
 */
public final class YoutubeServer extends LiveServer {

    private static YoutubeServer sServer;

    private final List<JSONObject> mBroadcasts = new ArrayList<>();
    private final List<JSONObject> mStreams = new ArrayList<>();

    private YoutubeServer() {
        super(http());
    }

    /** Starts the server once per process and points the app at it; returns its root URL. */
    public static synchronized String start() {
        if (sServer == null) {
            sServer = new YoutubeServer();
        }
        String url = "http://127.0.0.1:" + sServer.mPort + "/";
        System.setProperty("panocam.youtube.url", url);
        return url;
    }

    /** The broadcast created with this title, as the server holds it, or null. */
    public static JSONObject broadcast(String title) {
        synchronized (sServer) {
            for (JSONObject broadcast : sServer.mBroadcasts) {
                if (title.equals(broadcast.getJSONObject("snippet").getString("title"))) {
                    return JSON.parseObject(broadcast.toJSONString());
                }
            }
            return null;
        }
    }

    /** A camera's stream arrives at this ingestion URL: the stream there is active. */
    public static void ingest(String url) {
        synchronized (sServer) {
            for (JSONObject stream : sServer.mStreams) {
                JSONObject ingestion = stream.getJSONObject("cdn").getJSONObject("ingestionInfo");
                if (url.equals(ingestion.getString("ingestionAddress") + "/" + ingestion.getString("streamName"))) {
                    stream.getJSONObject("status").put("streamStatus", "active");
                }
            }
        }
    }

    @Override
    Object answer(Call c) {
        // Any non-null token is accepted and becomes the channel, whereas YouTube rejects tokens
        // it did not issue.
        if (c.token == null) {
            throw new Fail(401, error(401, "required", "Login Required"));
        }
        String part = c.p("part");
        switch (c.method + " " + c.path) {
            case "POST /youtube/v3/liveBroadcasts": {
                JSONObject broadcast = created(c, "youtube#liveBroadcast", mBroadcasts);
                broadcast.getJSONObject("status").put("lifeCycleStatus", "created");
                return parts(broadcast, part);
            }
            case "PUT /youtube/v3/liveBroadcasts": {
                JSONObject broadcast = own(mBroadcasts, c.body.getString("id"), c);
                for (String key : part.split(",")) {
                    // The status part is never applied here, unlike YouTube, where an update that
                    // names the status part changes the privacy status.
                    if (!key.equals("status") && c.body.containsKey(key)) {
                        broadcast.put(key, c.body.get(key));
                    }
                }
                return parts(broadcast, part);
            }
            case "DELETE /youtube/v3/liveBroadcasts":
                mBroadcasts.remove(own(mBroadcasts, c.p("id"), c));
                return null;
            case "GET /youtube/v3/liveBroadcasts":
                return list(mBroadcasts, "youtube#liveBroadcastListResponse", c);
            case "POST /youtube/v3/liveBroadcasts/bind": {
                JSONObject broadcast = own(mBroadcasts, c.p("id"), c);
                own(mStreams, c.p("streamId"), c);
                broadcast.getJSONObject("contentDetails").put("boundStreamId", c.p("streamId"));
                broadcast.getJSONObject("status").put("lifeCycleStatus", "ready");
                return parts(broadcast, part);
            }
            case "POST /youtube/v3/liveBroadcasts/control": {
                JSONObject broadcast = own(mBroadcasts, c.p("id"), c);
                broadcast.put("displaySlate", Boolean.valueOf(c.p("displaySlate")));
                return parts(broadcast, part);
            }
            case "POST /youtube/v3/liveBroadcasts/transition": {
                JSONObject broadcast = own(mBroadcasts, c.p("id"), c);
                JSONObject status = broadcast.getJSONObject("status");
                String to = c.p("broadcastStatus");
                List<String> from = to.equals("testing") ? Arrays.asList("ready")
                        : to.equals("live") ? Arrays.asList("ready", "testing") : Arrays.asList("testing", "live");
                if (!from.contains(status.getString("lifeCycleStatus"))) {
                    throw new Fail(403, error(403, "invalidTransition", "Invalid transition"));
                }
                String streamId = broadcast.getJSONObject("contentDetails").getString("boundStreamId");
                if (!to.equals("complete") && !"active".equals(own(mStreams, streamId, c).getJSONObject("status").getString("streamStatus"))) {
                    throw new Fail(403, error(403, "errorStreamInactive", "Stream is inactive"));
                }
                status.put("lifeCycleStatus", to);
                return parts(broadcast, part);
            }
            case "POST /youtube/v3/liveStreams": {
                JSONObject stream = created(c, "youtube#liveStream", mStreams);
                stream.getJSONObject("cdn").put("ingestionInfo", new JSONObject()
                        .fluentPut("ingestionAddress", "rtmp://127.0.0.1:" + mPort + "/live2")
                        .fluentPut("streamName", UUID.randomUUID().toString()));
                stream.getJSONObject("status").put("streamStatus", "ready");
                return parts(stream, part);
            }
            case "GET /youtube/v3/liveStreams":
                return list(mStreams, "youtube#liveStreamListResponse", c);
            default:
                throw new Fail(404, error(404, "notFound", "Not Found"));
        }
    }

    /** A new resource of the caller's channel with what the app sent. */
    private static JSONObject created(Call c, String kind, List<JSONObject> into) {
        JSONObject resource = c.body.clone();
        resource.fluentPut("kind", kind).fluentPut("id", UUID.randomUUID().toString().substring(0, 11)).fluentPut("channel", c.token);
        for (String key : new String[]{"snippet", "status", "contentDetails", "cdn"}) {
            if (resource.getJSONObject(key) == null) {
                resource.put(key, new JSONObject());
            }
        }
        into.add(resource);
        return resource;
    }

    private static JSONObject own(List<JSONObject> resources, String id, Call c) {
        for (JSONObject resource : resources) {
            if (resource.getString("id").equals(id) && resource.getString("channel").equals(c.token)) {
                return resource;
            }
        }
        throw new Fail(404, error(404, "notFound", "Not found: " + id));
    }

    private static JSONObject list(List<JSONObject> resources, String kind, Call c) {
        // Lists by id only, whereas YouTube also lists by mine or broadcastStatus, which this code
        // does not read.
        List<String> ids = Arrays.asList(c.p("id").split(","));
        JSONArray items = new JSONArray();
        for (JSONObject resource : resources) {
            if (ids.contains(resource.getString("id")) && resource.getString("channel").equals(c.token)) {
                items.add(parts(resource, c.p("part")));
            }
        }
        return new JSONObject().fluentPut("kind", kind).fluentPut("items", items);
    }

    /** The resource with only the parts asked for. */
    private static JSONObject parts(JSONObject resource, String part) {
        JSONObject answer = new JSONObject().fluentPut("kind", resource.get("kind")).fluentPut("id", resource.get("id"));
        for (String key : part.split(",")) {
            if (resource.containsKey(key)) {
                answer.put(key, resource.get(key));
            }
        }
        return answer;
    }

    private static JSONObject error(int code, String reason, String message) {
        return new JSONObject().fluentPut("error", new JSONObject().fluentPut("code", code).fluentPut("message", message)
                .fluentPut("errors", new JSONArray().fluentAdd(new JSONObject().fluentPut("reason", reason)
                        .fluentPut("message", message))));
    }
}
