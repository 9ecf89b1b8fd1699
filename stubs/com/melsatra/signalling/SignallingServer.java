package com.melsatra.signalling;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the video call's signalling server (https://vcall.example, namespace /webrtc; README
 * "Stand-ins"): a socket.io server (Engine.IO 3, WebSocket transport) on 127.0.0.1 at a free port.
 * A "join" puts a client into its room, of two members at most ("deny" "room full"); each member
 * is then told of the other by "online", and "signal" messages are passed to the other member
 * with the sender's socket id in "from". A member that disconnects hangs up: the other gets
 * "hangup" and the room is deleted ("deny" "room delete" to later joins); a member whose
 * connection drops goes "offline" and may join again. startLocal() sets the system property
 * "panocam.vcall.url" that WebSocketRTCClientNew reads.
 */
public class SignallingServer extends WebSocketServer {

    public static final String URL_PROPERTY = "panocam.vcall.url";

    private static SignallingServer sServer;

    private static class Member {
        final WebSocket conn;
        final String sid;
        String nsp = "/";
        String roomId;
        JSONObject client;

        Member(WebSocket conn, String sid) {
            this.conn = conn;
            this.sid = sid;
        }
    }

    private final CountDownLatch mStarted = new CountDownLatch(1);
    private final Map<WebSocket, Member> mMembers = new HashMap<>();
    private final Map<String, List<Member>> mRooms = new HashMap<>();
    private final Set<String> mDeletedRooms = new HashSet<>();
    private int mNextSid = 1;

    private SignallingServer() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    /** Starts the server once per process and points the app at it; returns its base URL. */
    public static synchronized String startLocal() {
        if (sServer == null) {
            sServer = new SignallingServer();
            sServer.start();
            try {
                sServer.mStarted.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        String url = "http://127.0.0.1:" + sServer.getPort();
        System.setProperty(URL_PROPERTY, url);
        return url;
    }

    @Override
    public void onStart() {
        mStarted.countDown();
    }

    @Override
    public synchronized void onOpen(WebSocket conn, ClientHandshake handshake) {
        Member member = new Member(conn, "sock" + mNextSid++);
        mMembers.put(conn, member);
        // The handshake advertises a pingTimeout, but this stub never times a client out; an
        // Engine.IO server closes a socket whose pings stop for that long, while here the member
        // stays until its connection closes.
        conn.send("0{\"sid\":\"" + member.sid + "\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":60000}");
        conn.send("40");
    }

    /** Engine.IO packets: 2 ping, 4 message; socket.io packets inside: 0 connect, 1 disconnect, 2 event. */
    @Override
    public synchronized void onMessage(WebSocket conn, String packet) {
        Member member = mMembers.get(conn);
        if (member == null || packet.isEmpty()) {
            return;
        }
        if (packet.charAt(0) == '2') {
            conn.send("3" + packet.substring(1));
            return;
        }
        if (packet.charAt(0) != '4' || packet.length() < 2) {
            return;
        }
        String body = packet.substring(2);
        String nsp = "/";
        if (body.startsWith("/")) {
            int end = body.indexOf(',');
            nsp = end < 0 ? body : body.substring(0, end);
            body = end < 0 ? "" : body.substring(end + 1);
            nsp = nsp.split("\\?")[0];
        }
        switch (packet.charAt(1)) {
            case '0':
                member.nsp = nsp;
                conn.send("40" + (nsp.equals("/") ? "" : nsp));
                break;
            case '1':
                leave(member, true);
                break;
            case '2':
                JSONArray event = JSON.parseArray(body);
                if ("join".equals(event.getString(0))) {
                    join(member, event.getJSONObject(1));
                } else if ("signal".equals(event.getString(0)) && member.roomId != null) {
                    JSONObject signal = event.getJSONObject(1);
                    signal.put("from", member.sid);
                    for (Member other : others(member)) {
                        emit(other, "signal", signal);
                    }
                }
                break;
            // Socket.io ack (3), error (4) and binary (5, 6) packets fall here and are dropped
            // without a reply, whereas a socket.io server answers acks and decodes binary events.
            default:
                break;
        }
    }

    private void join(Member member, JSONObject client) {
        String roomId = client.getString("roomId");
        if (mDeletedRooms.contains(roomId)) {
            emit(member, "deny", "room delete");
            return;
        }
        List<Member> room = mRooms.get(roomId);
        if (room == null) {
            room = new ArrayList<>();
            mRooms.put(roomId, room);
        }
        if (room.size() >= 2) {
            emit(member, "deny", "room full");
            return;
        }
        member.roomId = roomId;
        member.client = client;
        room.add(member);
        JSONObject joined = new JSONObject();
        joined.put("roomId", roomId);
        joined.put("socketId", member.sid);
        emit(member, "joined", joined);
        for (Member other : others(member)) {
            emit(other, "online", remote(member));
            emit(member, "online", remote(other));
        }
    }

    private static JSONObject remote(Member member) {
        JSONObject info = new JSONObject();
        info.put("userId", member.client.getString("userId"));
        info.put("role", member.client.getString("role"));
        info.put("socketId", member.sid);
        return info;
    }

    private List<Member> others(Member member) {
        List<Member> others = new ArrayList<>(mRooms.get(member.roomId));
        others.remove(member);
        return others;
    }

    private void leave(Member member, boolean hangup) {
        if (member.roomId == null) {
            return;
        }
        for (Member other : others(member)) {
            emit(other, hangup ? "hangup" : "offline", hangup ? "remote hangup" : member.sid);
        }
        mRooms.get(member.roomId).remove(member);
        if (hangup) {
            mDeletedRooms.add(member.roomId);
        }
        member.roomId = null;
    }

    private void emit(Member member, String event, Object data) {
        if (member.conn.isOpen()) {
            member.conn.send("42" + (member.nsp.equals("/") ? "" : member.nsp + ",") + JSON.toJSONString(new Object[]{event, data}));
        }
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Member member = mMembers.remove(conn);
        if (member != null) {
            leave(member, false);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
