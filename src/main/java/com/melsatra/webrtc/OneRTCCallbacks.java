/*
 * Connection event callbacks that OneRTC's constructor hands to OneRTCImplement: signaling, ICE
 * state, reconnect count, hangup and room denial.
 */
package com.melsatra.webrtc;

public interface OneRTCCallbacks
{
    void onLocalNull();
    void onRemoteNull();
    void onSocketError();

    void onServerConnect();

    void onDisconnect(String txt);
    void onICEConnect();
    void onICEDisConnect();
    void onICEFail();
    void onReconnect(int count);

    void onHangup(String txt);
    void onRoomDeny(String txt);
}
