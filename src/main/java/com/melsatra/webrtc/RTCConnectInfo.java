/*
 * Parameters for OneRTC.connect: signaling URL, host and namespace, user, role, session and room
 * ids, reconnect policy, user agent, TURN servers and a camera flag.
 */
package com.melsatra.webrtc;

import java.util.List;

import org.webrtc.PeerConnection;

public class RTCConnectInfo {
    public String url;
    public String host;
    public String userId;
    public String nsp;
    public String role;
    public boolean reconnection; //是否允许断线重连
    public int reconnectionAttempts; //连接失败重连数
    public int reconnectionDelay; //重连等待毫秒
    /**
     * Together with reconnectionDelay, gives the lower and upper bounds in milliseconds of the
     * wait between reconnect attempts.
     */
    public int reconnectionDelayMax; //重连最大等待毫秒
    public String userAgent;
    public String sessionId;
    public String roomId; //房间id
    public List<PeerConnection.IceServer> turnServers;

    public boolean bOpenCamera;
}
