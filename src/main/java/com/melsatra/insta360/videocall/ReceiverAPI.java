/*
 * Drives the callee side of a WebRTC video call through OneRTC and turns its events into a small
 * status-and-reason model for one Callback. connect fills an RTCConnectInfo with the signalling
 * host, device id, room, reconnection policy and TURN servers, then reports CONNECTING. OneRTC is
 * given the handler created in the constructor, together with callbacks and an info listener.
 * These map its events to status changes, panorama-mode changes and bitrate changes. Surface
 * binding, pause, resume, camera switch and feed swapping pass straight through to OneRTC.
 */
package com.melsatra.insta360.videocall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntDef;
import android.text.TextUtils;
import android.view.Surface;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.util.SystemUtils;
import com.melsatra.insta360.videocall.request.GetTurnServersResult;
import com.melsatra.webrtc.OneRTC;
import com.melsatra.webrtc.OneRTCCallbacks;
import com.melsatra.webrtc.RTCConnectInfo;
import com.melsatra.webrtc.RTCInfoListener;
import com.melsatra.webrtc.VideoInfoUpdate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.webrtc.PeerConnection;

public class ReceiverAPI {
    /**
     * Status values as passed to Callback.onStatusChange; the IntDef lets lint flag any other int
     * passed where Status is expected.
     */
    @IntDef({STATUS_NONE, STATUS_CONNECTING, STATUS_CONNECTED, STATUS_DISCONNECT, STATUS_RECONNECTING, STATUS_CONNECT_FAILED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
    }

    public static final int STATUS_NONE = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_DISCONNECT = 4;
    public static final int STATUS_RECONNECTING = 5;
    public static final int STATUS_CONNECT_FAILED = 6;


    /**
     * Why a call ended or failed. REASON_NONE accompanies plain transitions such as connecting,
     * connected or reconnecting.
     */
    @IntDef({REASON_NONE, REASON_FAILED_CALL_IS_BUSY, REASON_FAILED_CALL_IS_END, REASON_FAILED_NETWORK_ERROR, REASON_FAILED_OTHER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Reason {
    }

    public static final int REASON_NONE = 0;

    public static final int REASON_FAILED_CALL_IS_BUSY = 1;
    public static final int REASON_FAILED_CALL_IS_END = 2;
    public static final int REASON_FAILED_NETWORK_ERROR = 3;
    public static final int REASON_FAILED_OTHER = 255;

    public interface Callback {
        void onStatusChange(@Status int status, @Reason int reason);

        void onCameraModeChange(boolean isPanoramaMode);

        void onBitrateChange(int bitrate);

        void onCameraStatusChange(boolean isOpened);
    }

    private static final Logger sLogger = Logger.getLogger(ReceiverAPI.class);
    private Callback mCallback;

    private static final String USER_AGENT = "android_" + SystemUtils.getAppVersionName();
    private static final String HOST = "https://vcall.example";
    private static final String PATH = "/webrtc";
    private static final String ROLE = "callee";

    private static final String ROOM_FULL = "full";
    private static final String ROOM_DELETE = "delete";

    private static final int MAX_RECONNECT_TIME = 6; // 尝试连接次数
    /**
     * Milliseconds between reconnect attempts. connect uses this value both as the delay and as
     * its maximum.
     */
    private static final int RECONNECT_INTERVAL = 5 * 1000;

    /**
     * True when switchFrame has swapped the local and remote feeds. It decides which surface's
     * resolution changes feed onCameraModeChange.
     */
    private boolean mIsLocalFull;
    private OneRTC mOneRTC;
    private Handler mHandler;

    public ReceiverAPI(Callback callback, Context context) {
        mCallback = callback;
        // The handler is created on the constructing thread, so that thread needs a Looper, and
        // posted status updates run on that looper.
        mHandler = new Handler();
        mOneRTC = new OneRTC(context, mOneRTCCallbacks, mHandler);
        mOneRTC.setInfoUpdateListener(mRTCInfoListener, mHandler);
    }

    public void bindFullSurface(Surface surface) {
        mOneRTC.setFullSurface(surface);
    }

    public void bindSmallSurface(Surface surface) {
        mOneRTC.setPipSurface(surface);
    }

    public void connect(String roomId, List<GetTurnServersResult.ServersBean> serversBeanList, boolean hasCameraPermission) {
        sLogger.d("start connect");
        RTCConnectInfo connectInfo = new RTCConnectInfo();
        connectInfo.url = HOST + PATH;
        connectInfo.userId = SystemUtils.getCustomizedDeviceID();
        connectInfo.role = ROLE;
        connectInfo.nsp = PATH;
        connectInfo.host = HOST;
        connectInfo.userAgent = USER_AGENT;
        // The current time in milliseconds, as text, gives each connect call its own session id.
        connectInfo.sessionId = System.currentTimeMillis() + "";
        connectInfo.roomId = roomId;
        connectInfo.bOpenCamera = hasCameraPermission;
        connectInfo.reconnection = true;
        connectInfo.reconnectionAttempts = MAX_RECONNECT_TIME;
        connectInfo.reconnectionDelay = RECONNECT_INTERVAL;
        connectInfo.reconnectionDelayMax = RECONNECT_INTERVAL;
        List<PeerConnection.IceServer> iceServerList = new ArrayList<>();
        // Only the first URL of each server entry is used. Null entries and entries without URLs
        // are skipped, and a null or empty list leaves the TURN list empty.
        if (serversBeanList != null && !serversBeanList.isEmpty()) {
            for (GetTurnServersResult.ServersBean serversBean : serversBeanList) {
                if (serversBean != null && serversBean.getUrls() != null && !serversBean.getUrls().isEmpty()) {
                    PeerConnection.IceServer iceServer = PeerConnection.IceServer.builder(serversBean.getUrls().get(0))
                            .setUsername(serversBean.getUsername())
                            .setPassword(serversBean.getCredential())
                            .createIceServer();
                    iceServerList.add(iceServer);
                }
            }
        }
        connectInfo.turnServers = iceServerList;
        mOneRTC.connect(connectInfo);
        // CONNECTING is reported right after the hand-off to OneRTC; all later states come from
        // mOneRTCCallbacks.
        notifyStatusChange(STATUS_CONNECTING, REASON_NONE);
    }

    public void switchFrame(boolean isLocalFull) {
        mIsLocalFull = isLocalFull;
        mOneRTC.setSwappFeed(isLocalFull);
    }

    public void resume() {
        if (mOneRTC != null) {
            mOneRTC.resume();
        }
    }

    public void pause() {
        if (mOneRTC != null) {
            mOneRTC.stop();
        }
    }

    public void switchCamera() {
        mOneRTC.switchCamera();
    }

    public void disConnect() {
        sLogger.d("disConnect");
        mOneRTC.disconnect();
    }

    /**
     * Replacing the callback, or clearing it with null, also affects status posts already queued,
     * because each runnable reads mCallback when it runs.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    private RTCInfoListener mRTCInfoListener = new RTCInfoListener() {
        @Override
        public void onPipFPS(float fps) {

        }

        @Override
        public void onPipFrameResolutionChanged(int width, int height, int rotation) {
            sLogger.d("onPipFrameResolutionChanged i = " + width + " i1 = " + height + " i2 = " + rotation);
            if (mIsLocalFull && mCallback != null) {
                // Integer division marks roughly 2:1 frames as panorama: 1920x960 gives 2 (true),
                // 1920x1080 gives 1 (false), and 2560x1000 also truncates to 2 (true).
                mCallback.onCameraModeChange(width / height == 2);
            }
        }

        @Override
        public void onFullFPS(float fps) {

        }

        @Override
        public void onFullFrameResolutionChanged(int width, int height, int rotation) {
            sLogger.d("onFullFrameResolutionChanged i = " + width + " i1 = " + height + " i2 = " + rotation);
            // Same test as the pip handler but for the full surface, applied only when the feeds
            // are not swapped, so exactly one of the two handlers reports mode changes at a time.
            if (!mIsLocalFull && mCallback != null) {
                mCallback.onCameraModeChange(width / height == 2);
            }
        }

        @Override
        public void onRTCVideoInfoUpdate(VideoInfoUpdate videoInfoUpdate) {
            // Bitrate is forwarded only once remote frames are arriving, as shown by a nonzero
            // remote fps.
            if (mCallback != null && videoInfoUpdate != null && videoInfoUpdate.remoteFps != 0) {
                mCallback.onBitrateChange(videoInfoUpdate.remoteBitrate);
            }
        }
    };

    private OneRTCCallbacks mOneRTCCallbacks = new OneRTCCallbacks() {
        @Override
        public void onDisconnect(String networkReason) {
            notifyStatusChange(STATUS_DISCONNECT, REASON_NONE);
        }

        @Override
        public void onServerConnect() {

        }

        @Override
        public void onICEConnect() {
            notifyStatusChange(STATUS_CONNECTED, REASON_NONE);
        }

        @Override
        public void onHangup(String networkReason) {
            notifyStatusChange(STATUS_DISCONNECT, REASON_FAILED_CALL_IS_END);
        }

        @Override
        public void onRoomDeny(String message) {
            sLogger.d("onRoomDeny s = " + message);
            int reason = REASON_NONE;
            // Message mapping: an empty message keeps REASON_NONE, one containing "full" means
            // busy, one containing "delete" means the call ended, and anything else is a network
            // error. "full" is tested first, so a message containing both words counts as busy.
            if (!TextUtils.isEmpty(message)) {
                if (message.contains(ROOM_FULL)) {
                    reason = REASON_FAILED_CALL_IS_BUSY;
                } else if (message.contains(ROOM_DELETE)) {
                    reason = REASON_FAILED_CALL_IS_END;
                } else {
                    reason = REASON_FAILED_NETWORK_ERROR;
                }
            }
            notifyStatusChange(STATUS_DISCONNECT, reason);
        }

        @Override
        public void onRemoteNull() {

        }

        @Override
        public void onLocalNull() {

        }

        @Override
        public void onICEDisConnect() {

        }

        @Override
        public void onICEFail() {

        }

        @Override
        public void onReconnect(int attempt) {
            // With MAX_RECONNECT_TIME at 6, attempts below 6 report RECONNECTING, and attempt 6 or
            // later gives up with a network-error disconnect.
            if (attempt >= MAX_RECONNECT_TIME) {
                notifyStatusChange(STATUS_DISCONNECT, REASON_FAILED_NETWORK_ERROR);
            } else {
                notifyStatusChange(STATUS_RECONNECTING, REASON_NONE);
            }
        }

        @Override
        public void onSocketError() {
            notifyStatusChange(STATUS_DISCONNECT, REASON_FAILED_NETWORK_ERROR);
        }
    };

    private void notifyStatusChange(@Status final int status, @Reason final int reason) {
        if (mCallback != null) {
            // Main-thread callers are notified synchronously; other threads post to mHandler. The
            // callback is checked again when the runnable runs, because setCallback may have
            // cleared it in the meantime.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                mCallback.onStatusChange(status, reason);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.onStatusChange(status, reason);
                        }
                    }
                });
            }
        }
    }

}
