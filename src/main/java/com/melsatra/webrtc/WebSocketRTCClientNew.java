/*
 * Sets up one socket.io connection per call to connectToSignalServer and turns the server's events
 * into OneSignalingEvents callbacks. connectToSignalServer must run first: it stores connectInfo,
 * which the join and the listeners read, and creates the socket that every send uses. Incoming
 * "signal" payloads go through onSignal, which rebuilds WebRTC objects from flat JSON. Outgoing
 * SDPs and candidates are written by the mirror-image helpers and emitted as "signal".
 * disconnectFromRoom detaches every listener and drops the socket, after which sends do nothing
 * until the next connect.
 */
package com.melsatra.webrtc;

import android.util.Log;

import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.transports.WebSocket;

/**
 * The signalling channel over socket.io: it connects to the namespace RTCConnectInfo.nsp, joins
 * the room with the client's details and exchanges "signal" messages (offer, answer, candidate,
 * remove-candidates) with the other member, who is named by its socket id. The server answers a
 * join with "joined" or "deny", tells each member of the other with "online", and passes on a
 * member's "offline" and "hangup". On every (re)connection the room is joined again.
 */
public class WebSocketRTCClientNew implements AppRTCClient {
    private static final String TAG = "WebSocketRTCClientNew";

    /** When set, the signalling server's base URL, in place of RTCConnectInfo.host. */
    public static final String HOST_PROPERTY = "panocam.vcall.url";

    /**
     * Receives every callback; the listeners call it from socket.io's event thread, not from the
     * thread that called connectToSignalServer.
     */
    private final OneSignalingEvents events;
    /**
     * Null until connectToSignalServer runs; the connect, online and connect-error listeners
     * dereference it.
     */
    private RTCConnectInfo connectInfo;
    /**
     * Null before the first connect and after disconnectFromRoom; send checks it before emitting.
     */
    private Socket socket;

    public WebSocketRTCClientNew(OneSignalingEvents events) {
        this.events = events;
    }

    @Override
    public void connectToSignalServer(RTCConnectInfo info) {
        // Stored before any listener is registered, because those listeners read it as soon as
        // events arrive.
        connectInfo = info;
        IO.Options options = new IO.Options();
        // A fresh manager each time, so this socket never shares a multiplexed connection with an
        // earlier one to the same server.
        options.forceNew = true;
        // Long-polling is excluded; join reports this same name as the transport.
        options.transports = new String[]{WebSocket.NAME};
        options.reconnection = info.reconnection;
        options.reconnectionAttempts = info.reconnectionAttempts;
        options.reconnectionDelay = info.reconnectionDelay;
        options.reconnectionDelayMax = info.reconnectionDelayMax;
        // The property wins over info.url; its value is joined to nsp with no separator added, so
        // one of the two must carry the slash.
        String host = System.getProperty(HOST_PROPERTY);
        String url = host != null ? host + info.nsp : info.url;
        try {
            // On a malformed URL the listeners are never registered and no connect happens, and
            // socket keeps whatever value it had before.
            socket = IO.socket(url, options);
        } catch (URISyntaxException e) {
            events.onChannelError(e.getMessage());
            return;
        }
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                join();
            }
        }).on("joined", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Success is reported only once the server accepts the join, not when the
                // transport connects.
                events.onConnectedSignalServer();
            }
        }).on("deny", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The ternary is typed Object, so String.valueOf(null) applies: a deny with no
                // argument reports the four-letter text "null".
                events.onRoomDeny(String.valueOf(args.length > 0 ? args[0] : null));
            }
        }).on("online", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                ConnectSignalServerInfo online = new ConnectSignalServerInfo();
                // optString gives an empty string when the payload has no socketId.
                online.sockId = ((JSONObject) args[0]).optString("socketId");
                // Calling equals on the constant makes a null role count as not the caller.
                online.bLocalCaller = OneRTCConstants.ROLE.CALLER.equals(connectInfo.role);
                events.onRemoteOnline(online);
            }
        }).on("offline", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                events.onRemoteNull();
            }
        }).on("hangup", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                events.onHangup(String.valueOf(args.length > 0 ? args[0] : null));
            }
        }).on("signal", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                onSignal(args[0]);
            }
        }).on(Socket.EVENT_RECONNECTING, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The argument is the attempt number that socket.io passes with this event.
                events.onReconnect((Integer) args[0]);
            }
        }).on(Socket.EVENT_RECONNECT_FAILED, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // socket.io fires this only after reconnectionAttempts have all failed.
                events.onSocketError();
            }
        }).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.w(TAG, "connect error " + (args.length > 0 ? args[0] : ""));
                // Without reconnection the first failure ends the call; with it, the attempts go on.
                if (!connectInfo.reconnection) {
                    events.onSocketError();
                }
            }
        });
        // Connect only after all listeners are in place, so the first EVENT_CONNECT, and with it
        // the join, is not missed.
        socket.connect();
    }

    /**
     * Called on every connect. Android's org.json drops a key whose value is null, so unset
     * connectInfo fields are simply missing from the record.
     */
    private void join() {
        JSONObject client = new JSONObject();
        try {
            client.put("userId", connectInfo.userId);
            client.put("userAgent", connectInfo.userAgent);
            client.put("transport", WebSocket.NAME);
            client.put("role", connectInfo.role);
            client.put("roomId", connectInfo.roomId);
            client.put("sessionId", connectInfo.sessionId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        socket.emit("join", client);
    }

    /**
     * Parses the payload and dispatches on its type. For example, {"type":"answer","sdp":…}
     * becomes an ANSWER SessionDescription passed with from. A payload that is not a JSONObject,
     * lacks a required key or carries a bad candidate becomes SOCKET_FORMAT_ERROR. A well-formed
     * payload of any other type is reported with its full JSON.
     */
    private void onSignal(Object data) {
        try {
            JSONObject json = (JSONObject) data;
            String type = json.getString("type");
            // from is null when the sender is not named; removals are passed on without it.
            String from = json.optString("from", null);
            if (type.equals("candidate")) {
                events.onRemoteIceCandidate(toJavaCandidate(json), from);
            } else if (type.equals("remove-candidates")) {
                JSONArray array = json.getJSONArray("candidates");
                IceCandidate[] candidates = new IceCandidate[array.length()];
                // One bad entry throws out of the loop, so nothing of a partly parsed removal is
                // delivered.
                for (int i = 0; i < array.length(); i++) {
                    candidates[i] = toJavaCandidate(array.getJSONObject(i));
                }
                events.onRemoteIceCandidatesRemoved(candidates);
            } else if (type.equals("offer") || type.equals("answer")) {
                events.onRemoteDescription(new SessionDescription(
                        SessionDescription.Type.fromCanonicalForm(type), json.getString("sdp")), from);
            } else {
                events.onChannelError("Unexpected signal: " + json);
            }
        } catch (JSONException | ClassCastException | IllegalArgumentException e) {
            events.onChannelError(OneRTCConstants.ERROR.SOCKET_FORMAT_ERROR);
        }
    }

    /**
     * Offer and answer share one path; the wire type comes from sdp.type, not from which method
     * was called.
     */
    @Override
    public void sendOfferSdp(SessionDescription sdp) {
        sendSdp(sdp);
    }

    @Override
    public void sendAnswerSdp(SessionDescription sdp) {
        sendSdp(sdp);
    }

    private void sendSdp(SessionDescription sdp) {
        JSONObject json = new JSONObject();
        // canonicalForm gives the lower-case "offer"/"answer" that fromCanonicalForm in onSignal
        // reads back.
        put(json, "type", sdp.type.canonicalForm());
        put(json, "sdp", sdp.description);
        send(json);
    }

    @Override
    public void sendLocalIceCandidate(IceCandidate candidate) {
        // The candidate fields and the type sit flat in one object, which is the shape
        // toJavaCandidate expects on receipt.
        JSONObject json = toJsonCandidate(candidate);
        put(json, "type", "candidate");
        send(json);
    }

    @Override
    public void sendLocalIceCandidateRemovals(IceCandidate[] candidates) {
        // An empty array is still sent, as a remove-candidates message with an empty list.
        JSONArray array = new JSONArray();
        for (IceCandidate candidate : candidates) {
            array.put(toJsonCandidate(candidate));
        }
        JSONObject json = new JSONObject();
        put(json, "type", "remove-candidates");
        put(json, "candidates", array);
        send(json);
    }

    @Override
    public void disconnectFromRoom() {
        if (socket != null) {
            // Listeners are removed first, so the events raised by disconnecting never reach the
            // callbacks; a second call finds socket null and does nothing.
            socket.off();
            socket.disconnect();
            socket = null;
        }
    }

    private void send(JSONObject json) {
        // With no socket the message is dropped, not queued. If the socket exists but is not
        // connected yet, socket.io's own send buffer holds the emit.
        if (socket != null) {
            socket.emit("signal", json);
        }
    }

    private static JSONObject toJsonCandidate(IceCandidate candidate) {
        JSONObject json = new JSONObject();
        // label carries sdpMLineIndex and id carries sdpMid; toJavaCandidate reads the same keys
        // back.
        put(json, "label", candidate.sdpMLineIndex);
        put(json, "id", candidate.sdpMid);
        put(json, "candidate", candidate.sdp);
        return json;
    }

    private static IceCandidate toJavaCandidate(JSONObject json) throws JSONException {
        // A missing key throws JSONException, which onSignal turns into SOCKET_FORMAT_ERROR.
        return new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }

    /**
     * Turns the checked JSONException into an unchecked one; none of the keys or values put here
     * can trigger it.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
