/*
 * Wraps a WebRTC peer connection, a signaling client and two EGL surface renderers into one call
 * object that is driven by connect and disconnect. connect builds the PeerConnectionClient,
 * renderers and camera capturer, then opens the signaling socket. Signaling events (remote online,
 * SDP, ICE candidates) and peer-connection events (local SDP, local candidates, ICE state, stats)
 * are moved onto the handler built from the constructor's Looper, where peer state is touched, and
 * then relayed to OneRTCCallbacks on the callback handler. Frames pass through two proxy objects
 * whose targets swap between the fullscreen and pip renderers. Once ICE connects, periodic stats
 * reports are flattened to text, diffed against the previous tick and passed to the info listener
 * as bitrate and frame rate.
 */
package com.melsatra.webrtc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.EglBase;
import org.webrtc.FileVideoCapturer;
import org.webrtc.GlRectDrawer;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.RenderInfoUpdate;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceEglRendererNew;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSink;

public class OneRTCImplement implements OneSignalingEvents,
        PeerConnectionClient.PeerConnectionEvents {

    private static final String TAG = "OneRTCImplement";

    static {
        // Native libraries are loaded once, when the class is first initialized. A missing library
        // is only logged, so the failure surfaces later, at the first native call.
        try {
            System.loadLibrary("c++_shared");
            System.loadLibrary("boringssl.cr");
            System.loadLibrary("protobuf_lite.cr");
        } catch (UnsatisfiedLinkError e) {
            Logging.w(TAG, "Failed to load native dependencies: ", e);
        }
    }

    /**
     * Stats period in milliseconds. getVideoUpdateInfo treats each stats tick as one second of
     * traffic, so a change to this value changes the unit of the reported bitrate and fps.
     */
    private static final int STAT_CALLBACK_PERIOD = 1000;  //ms
    /**
     * Both renderers are created in the constructor but only get an EGL context in initRenderCtx,
     * which needs a live peerConnectionClient; disconnect releases them and the next connect
     * initializes them again.
     */
    private final SurfaceEglRendererNew fullscreenRenderer;
    private final SurfaceEglRendererNew pipRenderer;
    /**
     * The peer connection holds the proxies, not the renderers, so setSwappedFeeds can retarget
     * frames without rebuilding the connection, and disconnect can cut frames off by setting the
     * target to null.
     */
    private final ProxyRenderer remoteProxyRenderer = new ProxyRenderer();
    private final ProxyVideoSink localProxyVideoSink = new ProxyVideoSink();
    private PeerConnectionClient peerConnectionClient;
    private AppRTCClient appRtcClient;
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    private AppRTCAudioManager audioManager = null;
    private Context mContext;
    /**
     * Passed to createPeerConnection as the remote renderer list; it only ever holds
     * remoteProxyRenderer.
     */
    private final List<VideoRenderer.Callbacks> remoteRenderers =
            new ArrayList<VideoRenderer.Callbacks>();

    /**
     * True when the local camera feed goes to the fullscreen renderer and the remote feed goes to
     * pip.
     */
    private boolean bLocalFull;
    private boolean bCaptureTexture = true;
    private Handler mUIHandler;
    private OneRTCCallbacks mOneCallbacks;
    private Handler mCBHandler;
    /**
     * Latched by reportError and cleared in connect, always on mHandler's thread. While set, ICE
     * connection does not enable stats and onPeerConnectionStatsReady ignores reports.
     */
    private boolean isError;
    private boolean bRTCStablished;
    private long callStartedTimeMs;
    /**
     * Handler on the Looper given to the constructor; every signaling and peer-connection event
     * runs its body here, so the peer fields are read and written on one thread.
     */
    private Handler mHandler;
    private ConnectSignalServerInfo mConnectSignalServerInfo;
    private Surface mFullSurface;
    private Surface mPipSurface;
    /**
     * Sock id of the remote side that was last seen; a different non-null id makes checkSockId
     * rebuild the peer connection.
     */
    private String mLastSockId;
    private CpuMonitor cpuMonitor;
    private Handler mInfoHandler;
    private RTCInfoListener mInfoListener;
    /**
     * Cumulative counters from the previous stats tick. It is replaced in each connect, so the
     * first tick of a call diffs against zero.
     */
    private LastStreamInfo mLastStreamInfo;


    /**
     * Holds capture, codec and audio settings between calls; createPeerConnect copies them into a
     * fresh PeerConnectionParameters every time a peer connection is built.
     */
    private RTCInitParam mRtcInitParam = new RTCInitParam();
    private RTCConnectInfo mRTCConnectInfo;
    private RTCState mRTCState = RTCState.IDLE;
    /**
     * Set and cleared on mHandler by the ICE callbacks; stats reports are only processed while it
     * is true.
     */
    private boolean iceConnected = false;

    /**
     * mCBHandler may be null, in which case callbacks run on the same handler as internal work.
     * The context is reduced to the application context so this object does not hold an Activity.
     */
    public OneRTCImplement(Looper mLooper, Context context, OneRTCCallbacks mCB, Handler mCBHandler) {
        mUIHandler = new Handler(Looper.getMainLooper());
        mContext = context.getApplicationContext();
        mOneCallbacks = mCB;
        // Each renderer's fps reports are forwarded to the info listener on the info handler, or
        // inline when no info handler is set. mInfoListener is dereferenced without a check, so
        // setInfoUpdateListener has to be called before frames are rendered.
        pipRenderer = new SurfaceEglRendererNew("pip", new RenderInfoUpdate() {
            @Override
            public void onInfoFps(final float renderFps) {
                runOnInfoHandler(new Runnable() {
                    @Override
                    public void run() {
                        mInfoListener.onPipFPS(renderFps);
                    }
                });
            }
        });

        fullscreenRenderer = new SurfaceEglRendererNew("full", new RenderInfoUpdate() {
            @Override
            public void onInfoFps(final float renderFps) {
                runOnInfoHandler(new Runnable() {
                    @Override
                    public void run() {
                        mInfoListener.onFullFPS(renderFps);
                    }
                });
            }
        });

        remoteRenderers.add(remoteProxyRenderer);
        // The initial layout puts the local camera on the fullscreen renderer and the remote
        // stream on pip.
        setSwappedFeeds(true /* isSwappedFeeds */);

        // cpuMonitor stays null on unsupported devices; every later use checks for null first.
        if (CpuMonitor.isSupported()) {
            cpuMonitor = new CpuMonitor(context);
        }

        mHandler = new Handler(mLooper);

        if (mCBHandler != null) {
            this.mCBHandler = mCBHandler;
        } else {
            this.mCBHandler = mHandler;
        }
    }

    private void checkPermission() {
        // Walks the list in order, logs the first permission that is not granted and stops there;
        // nothing is thrown or returned.
        final String[] MANDATORY_PERMISSIONS = {
                "android.permission.MODIFY_AUDIO_SETTINGS",
                "android.permission.RECORD_AUDIO",
                "android.permission.INTERNET"
        };

        for (String permission : MANDATORY_PERMISSIONS) {
            if (mContext.checkCallingOrSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "Permission " + permission + " mRtcInitParamis not granted");
                break;
            }
        }
    }

    public void setInfoUpdateListener(Handler handler, RTCInfoListener infoListener) {
        mInfoHandler = handler;
        mInfoListener = infoListener;
    }

    //full on full surface create
    public void setFullSurface(Surface surface) {
        // A repeat call with the same Surface does nothing. A null Surface is passed on to the
        // renderer, and the renderer decides what that means.
        if (mFullSurface != surface) {

            if (mFullSurface != null && surface != null) {
                Log.w(TAG, "full new surface");
            }

            mFullSurface = surface;

            fullscreenRenderer.setSurface(surface);
        }
    }

    public void setFullRatio(float ratio) {
        fullscreenRenderer.setLayoutAspectRatio(ratio);
    }

    public void setFullMirror(boolean bState) {
        fullscreenRenderer.setMirror(bState);
    }

    //pip on pip surface create
    public void setPipSurface(Surface surface) {
        // Same rules as setFullSurface, applied to the pip renderer.
        if (mPipSurface != surface) {

            if (mPipSurface != null && surface != null) {
                Log.w(TAG, "pip new surface");
            }

            mPipSurface = surface;

            pipRenderer.setSurface(surface);
        }
    }


    public void setPipRatio(float ratio) {
        pipRenderer.setLayoutAspectRatio(ratio);
    }

    public void setPipMirror(boolean bState) {
        pipRenderer.setMirror(bState);
    }

    private boolean useCamera2() {
        return Camera2Enumerator.isSupported(mContext);
    }

    /**
     * Used only for the Camera1 path; Camera2 capture does not read this flag.
     */
    private boolean captureToTexture() {
        return bCaptureTexture;
    }

    /**
     * Two passes: every front-facing device is tried first, then every other device, and the first
     * capturer that is not null wins. For example, devices [back0, front1] yield front1; if
     * front1's capturer is null, back0 is tried. It returns null when no device produces a
     * capturer.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        Logging.d(TAG, "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating front facing camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        Logging.d(TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating other camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    /**
     * Throws IllegalStateException when idle. Only the video source and CPU sampling pause; audio
     * and the peer connection stay up, and resume undoes both.
     */
    public void stop() {
        checkStateNotIdle();

        Log.d(TAG, "stop");

        if (null != peerConnectionClient) {
            peerConnectionClient.stopVideoSource();
        }

        if (null != cpuMonitor) {
            cpuMonitor.pause();
        }
    }

    public void resume() {

        Log.d(TAG, "resume");
        checkStateNotIdle();

        if (null != peerConnectionClient) {
            peerConnectionClient.startVideoSource();
        }

        if (null != cpuMonitor) {
            cpuMonitor.resume();
        }
    }

    public void switchCamera() {
        if (null != peerConnectionClient) {
            peerConnectionClient.switchCamera();
        }
    }

    /**
     * Reconfigures the live capturer. Without a peer connection the call is dropped; use
     * setCaptureFormat before connect instead.
     */
    public void changeCaptureFormat(final int width, final int height,
                                    final int framerate) {
        if (null != peerConnectionClient) {
            peerConnectionClient.changeCaptureFormat(width, height, framerate);
        }
    }

    /**
     * Only stored; it takes effect the next time createPeerConnect builds parameters, which
     * happens in connect or after a sock id change.
     */
    public void setCaptureFormat(int width, int height, int framerate) {
        mRtcInitParam.videoWidth = width;
        mRtcInitParam.videoHeight = height;
        mRtcInitParam.videoFps = framerate;
    }


    public void setMicEnabled(final boolean bState) {
        if (null != peerConnectionClient) {
            peerConnectionClient.setAudioEnabled(bState);
        }
    }


    /**
     * Guards connect: a second connect without disconnect throws rather than building a second
     * peer connection.
     */
    private void checkStateIdle() {
        if (mRTCState != RTCState.IDLE) {
            throw new IllegalStateException("rtc not idle mRTCState " + mRTCState);
        }
    }


    private void checkStateNotIdle() {
        if (mRTCState == RTCState.IDLE) {
            throw new IllegalStateException("rtc not connect mRTCState " + mRTCState);
        }
    }

    private void setState(RTCState state) {
        mRTCState = state;
    }

    /**
     * The peer client must exist before createPeerConnect uses it, and initRenderCtx needs the EGL
     * context that the client creates, so this order is fixed.
     */
    private void initPeerConnection() {
        createPeerClient();
        createPeerConnect(new PeerConnectionInfo(mRTCConnectInfo.turnServers));
        initRenderCtx();
    }

    /**
     * Requires the IDLE state. The peer connection is fully built before the signaling socket
     * opens, so early remote events do not hit the null check in the event handlers and get
     * dropped. The state becomes CONNECTTING at the end and CONNECTED only when
     * onConnectedSignalServer runs.
     */
    public void connect(RTCConnectInfo connectInfo) {

        Log.i(TAG, "connect " + connectInfo.bOpenCamera);

        checkStateIdle();

        mRTCConnectInfo = connectInfo;
        mRtcInitParam.videoCallEnabled = connectInfo.bOpenCamera;

        mLastStreamInfo = new LastStreamInfo();

        // Posted to mHandler because isError is only touched on that thread. When connect is
        // called from another thread, this reset may run after the steps below.
        runOnMyHandlerThread(new Runnable() {
            @Override
            public void run() {
                isError = false;
            }
        });

        initPeerConnection();


        appRtcClient = new WebSocketRTCClientNew(this);
        callStartedTimeMs = System.currentTimeMillis();
        Log.d(TAG, "mConnectInfo.roomId " + connectInfo.roomId);
        appRtcClient.connectToSignalServer(connectInfo);

        // Audio routing starts after signaling and is stopped by closeAudio during disconnect.
        audioManager = AppRTCAudioManager.create(mContext);
        Log.d(TAG, "Starting the audio manager...");
        audioManager.start(new AppRTCAudioManager.AudioManagerEvents() {
            // This method will be called each time the number of available audio
            // devices has changed.
            @Override
            public void onAudioDeviceChanged(
                    AppRTCAudioManager.AudioDevice audioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
                onAudioManagerDevicesChanged(audioDevice, availableAudioDevices);
            }
        });

        setState(RTCState.CONNECTTING);
    }


    /**
     * Unlike disconnect, this does not throw when idle; it tears down only an active or pending
     * call.
     */
    public void release() {
        if (mRTCState != RTCState.IDLE) {
            Log.i(TAG, "release when not idle");
            disconnect();
        }
    }

    /**
     * Routes the local and remote streams to opposite renderers: true sends the local camera to
     * fullscreen and the remote stream to pip, false does the reverse.
     */
    private void setSwappedFeeds(boolean isSwappedFeeds) {
        Log.d(TAG, "setSwappedFeeds " + isSwappedFeeds);

        bLocalFull = isSwappedFeeds;
        localProxyVideoSink.setTarget(isSwappedFeeds ? fullscreenRenderer : pipRenderer);
        remoteProxyRenderer.setTarget(isSwappedFeeds ? pipRenderer : fullscreenRenderer);

    }


    /**
     * Stats polling starts only here, once ICE is up and no error has been latched; ticks arrive
     * every STAT_CALLBACK_PERIOD ms.
     */
    private void callICEConnected() {
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        Log.i(TAG, "Call connected: delay=" + delta + "ms  isError " + isError);
        if (isError) {
            Log.w(TAG, "Call is connected  error state");
        } else {
            // Enable statistics callback.
            peerConnectionClient.enableStatsEvents(true, STAT_CALLBACK_PERIOD);
        }
    }


    private void onAudioManagerDevicesChanged(
            final AppRTCAudioManager.AudioDevice device, final Set<AppRTCAudioManager.AudioDevice> availableDevices) {
        Log.d(TAG, "onAudioManagerDevicesChanged: " + availableDevices + ", "
                + "selected: " + device);
    }

    public void closeAudio() {
        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }
    }


    public void closePeerConnection() {

        if (peerConnectionClient != null) {
            peerConnectionClient.close();
            peerConnectionClient = null;
        }
    }


    /**
     * Used when the remote sock id changes: the existing client is reset and a new peer connection
     * is built with the same TURN servers and a fresh capturer. The factory and the renderer
     * contexts are not rebuilt.
     */
    public void resetPeerConnection() {
        if (peerConnectionClient != null) {
            Log.i(TAG, "resetPeerConnection");
            peerConnectionClient.reset();
            createPeerConnect(new PeerConnectionInfo(mRTCConnectInfo.turnServers));
        } else {
            Log.e(TAG, "resetPeerConnection peerConnection null?");
        }
    }

    /**
     * Throws when idle. Proxy targets are cleared first so that frames arriving during teardown
     * are dropped instead of reaching released renderers. Signaling closes before the peer
     * connection so that no further remote SDP or candidates are routed in.
     */
    public void disconnect() {

        Log.i(TAG, "disconnect");
        checkStateNotIdle();

        remoteProxyRenderer.setTarget(null);

        localProxyVideoSink.setTarget(null);

        if (appRtcClient != null) {
            appRtcClient.disconnectFromRoom();
            appRtcClient = null;
        }

        if (pipRenderer != null) {
            pipRenderer.release();
        }

        if (fullscreenRenderer != null) {
            fullscreenRenderer.release();
        }

        closePeerConnection();

        closeAudio();

        if (iceConnected && !isError) {
        }

        setState(RTCState.IDLE);
    }

    /**
     * Hops to mHandler so the isError check and set happen on one thread, then notifies the app on
     * the callback handler through onDisconnect.
     */
    private void reportError(final String description) {
        runOnMyHandlerThread(new Runnable() {
            @Override
            public void run() {
                // Latches after the first error. Later errors are dropped until connect() sets
                // isError back to false.
                if (!isError) {
                    isError = true;
                    runOnCBHandlerThread(new Runnable() {
                        @Override
                        public void run() {
                            onDisconnect(description);
                        }
                    });
                }
            }
        });

    }

    /**
     * Picks Camera2 when the device supports it and otherwise Camera1 with the texture-capture
     * flag. A null capturer reports an error, and null is passed to createPeerConnection.
     */
    private VideoCapturer createVideoCapturer() {
        final VideoCapturer videoCapturer;
        String videoFileAsCamera = null;

        if (videoFileAsCamera != null) {
            try {
                videoCapturer = new FileVideoCapturer(videoFileAsCamera);
            } catch (IOException e) {
                reportError("Failed to open video file for emulated camera");
                return null;
            }
        } else if (useCamera2()) {
            Logging.d(TAG, "Creating capturer using camera2 API.");
            videoCapturer = createCameraCapturer(new Camera2Enumerator(mContext));
        } else {
            Logging.d(TAG, "Creating capturer using camera1 API.");
            videoCapturer = createCameraCapturer(new Camera1Enumerator(captureToTexture()));
        }
        if (videoCapturer == null) {
            reportError("Failed to open camera");
            return null;
        }
        return videoCapturer;
    }


    public void setSwappFeed(boolean bState) {
        Logging.d(TAG, "switchFeeds: " + bState);
        setSwappedFeeds(bState);
    }

    /**
     * With a live client the value goes into peerConnectionParameters and is applied at once.
     * Otherwise it goes into mRtcInitParam for the next build. A value set while connected is not
     * written to mRtcInitParam, so a rebuild after a sock id change uses the mRtcInitParam value.
     */
    public void setLocalCameraBitrate(int videoBitrateKps) {
        if (peerConnectionClient != null) {
            peerConnectionParameters.videoMaxBitrate = videoBitrateKps;
            Log.i(TAG, "Set video maximum bitrate: " + peerConnectionParameters.videoMaxBitrate);
            peerConnectionClient.setVideoMaxBitrate(peerConnectionParameters.videoMaxBitrate);
        } else {
            mRtcInitParam.videoMaxBitrate = videoBitrateKps;
        }

    }

    private void createPeerClient() {
        peerConnectionClient = new PeerConnectionClient();
    }


    /**
     * Builds new parameters from mRtcInitParam and a new factory on every call, including each
     * reset. The camera capturer is created only for video calls; with video off, a null capturer
     * is passed.
     */
    private void createPeerConnect(PeerConnectionInfo connectionInfo) {
        peerConnectionParameters =
                new PeerConnectionClient.PeerConnectionParameters(mRtcInitParam.videoCallEnabled,
                        mRtcInitParam.loopback,
                        mRtcInitParam.tracing,
                        mRtcInitParam.videoWidth,
                        mRtcInitParam.videoHeight,
                        mRtcInitParam.videoFps,
                        mRtcInitParam.videoMaxBitrate,
                        mRtcInitParam.videoCodec,
                        mRtcInitParam.videoCodecHwAcceleration,
                        mRtcInitParam.videoFlexfecEnabled,
                        mRtcInitParam.audioStartBitrate,
                        mRtcInitParam.audioCodec,
                        mRtcInitParam.noAudioProcessing,
                        mRtcInitParam.aecDump,
                        mRtcInitParam.useOpenSLES,
                        mRtcInitParam.disableBuiltInAEC,
                        mRtcInitParam.disableBuiltInAGC,
                        mRtcInitParam.disableBuiltInNS,
                        mRtcInitParam.enableLevelControl,
                        mRtcInitParam.disableWebRtcAGCAndHPF
                        , mRtcInitParam.dataChannelParameters
                );
        peerConnectionClient.createPeerConnectionFactory(
                mContext, peerConnectionParameters, this);

        VideoCapturer videoCapturer = null;
        Log.d(TAG, " peerConnectionParameters.videoCallEnabled " + peerConnectionParameters.videoCallEnabled);
        if (peerConnectionParameters.videoCallEnabled) {
            videoCapturer = createVideoCapturer();
        } else {
            Log.i(TAG, "video capture disable");
        }


        peerConnectionClient.createPeerConnection(localProxyVideoSink, remoteRenderers, videoCapturer, connectionInfo);
    }

    /**
     * Both renderers share the client's EGL context. Resolution changes are forwarded to the info
     * listener; first-frame events are only logged.
     */
    private void initRenderCtx() {
        pipRenderer.init(peerConnectionClient.getRenderContext(),
                new RendererCommon.RendererEvents() {
                    @Override
                    public void onFirstFrameRendered() {
                        Log.i(TAG, "pip first frame");
                    }


                    @Override
                    public void onFrameResolutionChanged(final int videoWidth, final int videoHeight, final int rotation) {
                        runOnInfoHandler(new Runnable() {
                            @Override
                            public void run() {
                                mInfoListener.onPipFrameResolutionChanged(videoWidth, videoHeight, rotation);
                            }
                        });

                    }

                },
                EglBase.CONFIG_PLAIN,
                new GlRectDrawer());

        fullscreenRenderer.init(peerConnectionClient.getRenderContext(), new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
                Log.i(TAG, "full first frame");
            }

            @Override
            public void onFrameResolutionChanged(final int videoWidth, final int videoHeight, final int rotation) {
                runOnInfoHandler(new Runnable() {
                    @Override
                    public void run() {
                        mInfoListener.onFullFrameResolutionChanged(videoWidth, videoHeight, rotation);
                    }
                });
            }
        }, EglBase.CONFIG_PLAIN, new GlRectDrawer());

    }

    // Helper functions.
    private void onRemoteOnlineInternal(final ConnectSignalServerInfo params) {
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        Log.i(TAG, "onRemoteOnlineInternal delay=" + delta + "ms local caller " + params.bLocalCaller);
        mConnectSignalServerInfo = params;
        if (mConnectSignalServerInfo.bLocalCaller) {
            Log.d(TAG, "Creating OFFER...");
            // Create offer. Offer SDP will be sent to answering client in
            // PeerConnectionEvents.onLocalDescription event.
            peerConnectionClient.createOffer();
        }
    }

    /**
     * Runs inline when already on the main thread; otherwise the runnable is posted.
     */
    private void runOnMainThread(Runnable runner) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runner.run();
        } else {
            mUIHandler.post(runner);
        }
    }

    /**
     * Same inline-or-post rule for the callback handler. Because mCBHandler defaults to mHandler,
     * callbacks often run inline from the internal handler.
     */
    private void runOnCBHandlerThread(Runnable runner) {
        if (Looper.myLooper() == mCBHandler.getLooper()) {
            runner.run();
        } else {
            mCBHandler.post(runner);
        }
    }

    /**
     * Runs inline when no info handler is set, so listener calls then happen on whichever thread
     * reported (a render thread or mHandler).
     */
    private void runOnInfoHandler(Runnable runner) {
        if (mInfoHandler != null) {
            if (Looper.myLooper() == mInfoHandler.getLooper()) {
                runner.run();
            } else {
                mInfoHandler.post(runner);
            }
        } else {
            runner.run();
        }

    }

    private void runOnMyHandlerThread(Runnable runner) {
        if (Looper.myLooper() == mHandler.getLooper()) {
            runner.run();
        } else {
            mHandler.post(runner);
        }

    }

    @Override
    public void onRoomDeny(final String message) {
        runOnCBHandlerThread(new Runnable() {
            @Override
            public void run() {
                mOneCallbacks.onRoomDeny(message);
            }
        });
    }

    @Override
    public void onHangup(final String message) {
        runOnCBHandlerThread(new Runnable() {
            @Override
            public void run() {
                mOneCallbacks.onHangup(message);
            }
        });
    }

    // OneSignalingEvents interface implementation.
    @Override
    public void onRemoteOnline(final ConnectSignalServerInfo params) {
        Log.d(TAG, "onRemoteOnline");
        runOnMyHandlerThread(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionClient == null) {
                    Log.e(TAG, "Received onRemoteOnline for non-initilized peer connection.");
                    return;
                }
                checkSockId(params.sockId);
                onRemoteOnlineInternal(params);
            }
        });

    }

    @Override
    public void onRemoteNull() {
        runOnCBHandlerThread(new Runnable() {
            @Override
            public void run() {
                mOneCallbacks.onRemoteNull();
            }
        });
    }

    @Override
    public void onLocalNull() {
        runOnCBHandlerThread(new Runnable() {
            @Override
            public void run() {
                mOneCallbacks.onLocalNull();
            }
        });
    }

    @Override
    public void onReconnect(final int times) {
        runOnCBHandlerThread(new Runnable() {
            @Override
            public void run() {
                mOneCallbacks.onReconnect(times);
            }
        });
    }

    @Override
    public void onSocketError() {
        runOnCBHandlerThread(new Runnable() {
            @Override
            public void run() {
                mOneCallbacks.onSocketError();
            }
        });
    }


    /**
     * A null id is only logged. The first id is stored without a reset. Later, a different id
     * resets the peer connection and is then stored: stored "a" plus incoming "b" gives a reset
     * and stores "b", while incoming "a" changes nothing.
     */
    private void checkSockId(String sockId) {
        if (sockId != null) {
            if (mLastSockId != null) {
                if (!mLastSockId.equals(sockId)) {
                    Log.i(TAG, "sock id update new " + sockId + " old " + mLastSockId);
                    resetPeerConnection();
                    mLastSockId = sockId;
                }
            } else {
                mLastSockId = sockId;
            }
        } else {
            Log.e(TAG, "checkSockId null");
        }

    }

    /**
     * The state becomes CONNECTED on mHandler before the app hears of the server connection.
     */
    @Override
    public void onConnectedSignalServer() {
        runOnMyHandlerThread(new Runnable() {
            @Override
            public void run() {
                setState(RTCState.CONNECTED);
                runOnCBHandlerThread(new Runnable() {
                    @Override
                    public void run() {
                        mOneCallbacks.onServerConnect();
                    }
                });
            }
        });

    }

    @Override
    public void onRemoteDescription(final SessionDescription sdp, final String sockId) {
        runOnMyHandlerThread(new Runnable() {
            @Override
            public void run() {
                final long delta = System.currentTimeMillis() - callStartedTimeMs;
                if (peerConnectionClient == null) {
                    Log.e(TAG, "Received remote SDP for non-initilized peer connection.");
                    return;
                }
                checkSockId(sockId);

                Log.d(TAG, "Received remote " + sdp.type + ", delay=" + delta + "ms");
                peerConnectionClient.setRemoteDescription(sdp);

                if (sdp.type.equals(SessionDescription.Type.OFFER)) {

                    if (mConnectSignalServerInfo != null) {
                        if (mConnectSignalServerInfo.bLocalCaller) {
                            Log.e(TAG, "create answer but local is calller");
                        }
                    } else {
                        Log.e(TAG, "onRemoteDescription mConnectSignalServerInfo null");
                    }


                    Log.d(TAG, "new Creating ANSWER...");
                    // Create answer. Answer SDP will be sent to offering client in
                    // PeerConnectionEvents.onLocalDescription event.
                    peerConnectionClient.createAnswer();
                }
            }
        });

    }

    /**
     * checkSockId can rebuild the peer connection before the candidate is added, so the candidate
     * goes to the new connection.
     */
    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate, final String sockId) {
        runOnMyHandlerThread(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionClient == null) {
                    Log.e(TAG, "Received ICE candidate for a non-initialized peer connection.");
                    return;
                }
                checkSockId(sockId);
                Log.d(TAG, "onRemoteIceCandidate");
                peerConnectionClient.addRemoteIceCandidate(candidate);
            }
        });

    }

    @Override
    public void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates) {
        runOnMyHandlerThread(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionClient == null) {
                    Log.e(TAG, "Received ICE candidate removals for a non-initialized peer connection.");
                    return;
                }
                peerConnectionClient.removeRemoteIceCandidates(candidates);
            }
        });

    }


    private void onDisconnect(final String disconnectError) {
        runOnCBHandlerThread(new Runnable() {
            @Override
            public void run() {
                mOneCallbacks.onDisconnect(disconnectError);
            }
        });
    }

    @Override
    public void onChannelError(final String description) {
        reportError(description);
    }

    /**
     * Sends the local SDP as an offer or answer, depending on its type. The stored max bitrate is
     * applied again here when it is above 0, since it is set on the connection once the local
     * description exists.
     */
    @Override
    public void onLocalDescription(final SessionDescription sdp) {
        runOnMyHandlerThread(new Runnable() {
            @Override
            public void run() {
                final long delta = System.currentTimeMillis() - callStartedTimeMs;
                if (appRtcClient != null) {
                    Log.d(TAG, "Sending " + sdp.type + ", delay=" + delta + "ms");
                    if (sdp.type.equals(SessionDescription.Type.OFFER)) {
                        appRtcClient.sendOfferSdp(sdp);
                    } else {
                        if (mConnectSignalServerInfo != null && mConnectSignalServerInfo.bLocalCaller) {
                            Log.e(TAG, "local caller but send answer sdp");
                        }
                        appRtcClient.sendAnswerSdp(sdp);
                    }
                }
                if (peerConnectionClient != null && peerConnectionParameters.videoMaxBitrate > 0) {
                    Log.d(TAG, "Set video maximum bitrate: " + peerConnectionParameters.videoMaxBitrate);
                    peerConnectionClient.setVideoMaxBitrate(peerConnectionParameters.videoMaxBitrate);
                }
            }
        });
    }

    /**
     * Local candidates are forwarded to signaling as they are gathered; after disconnect,
     * appRtcClient is null and they are dropped.
     */
    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        Log.d(TAG, "onIceCandidate add");
        runOnMyHandlerThread(new Runnable() {
            @Override
            public void run() {
                if (appRtcClient != null) {
                    appRtcClient.sendLocalIceCandidate(candidate);
                }
            }
        });

    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        runOnMyHandlerThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onIceCandidatesRemoved candidates len " + candidates.length);
                if (appRtcClient != null) {
                    appRtcClient.sendLocalIceCandidateRemovals(candidates);
                }
            }
        });

    }

    /**
     * The app is notified first; then iceConnected is set, which lets stats through, and
     * callICEConnected enables stats polling.
     */
    @Override
    public void onIceConnected() {
        Log.d(TAG, "onIceConnected");
        runOnMyHandlerThread(new Runnable() {
            @Override
            public void run() {
                runOnCBHandlerThread(new Runnable() {
                    @Override
                    public void run() {
                        mOneCallbacks.onICEConnect();
                    }
                });

                final long delta = System.currentTimeMillis() - callStartedTimeMs;
                Log.d(TAG, "ICE connected, delay=" + delta + "ms");
                iceConnected = true;
                callICEConnected();
            }
        });

    }

    /**
     * Clearing iceConnected makes later stats ticks be ignored; stats events themselves are not
     * disabled.
     */
    @Override
    public void onIceDisconnected() {

        runOnMyHandlerThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "ICE disconnected");
                iceConnected = false;
                runOnCBHandlerThread(new Runnable() {
                    @Override
                    public void run() {
                        mOneCallbacks.onICEDisConnect();
                    }
                });
            }
        });

    }


    @Override
    public void onIceFail() {
        runOnMyHandlerThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onIceFail");
                iceConnected = false;
                runOnCBHandlerThread(new Runnable() {
                    @Override
                    public void run() {
                        mOneCallbacks.onICEFail();
                    }
                });
            }
        });

    }

    @Override
    public void onPeerConnectionClosed() {

        Log.d(TAG, "onPeerConnectionClosed");
    }

    /**
     * Flattens a report's values into a name-to-value map. For duplicate names, the last value
     * wins.
     */
    private Map<String, String> getReportMap(StatsReport report) {
        Map<String, String> reportMap = new HashMap<String, String>();
        for (StatsReport.Value value : report.values) {
            reportMap.put(value.name, value.value);
        }
        return reportMap;
    }

    /**
     * Scans the text that onPeerConnectionStatsReady built, with one "name=value" line per entry.
     * Each value is read from the end of "key=" to the next newline, so "bytesSent=5000\n" yields
     * 5000. Both start and end are checked because a missing key still lets the newline search
     * succeed from a shifted offset. Send figures are only read when the camera is open. Each
     * output is the counter minus the previous tick's value, and the stored counter is then
     * updated.
     */
    private VideoInfoUpdate getVideoUpdateInfo(StringBuilder videoSendStat, StringBuilder videoRecvStat) {
        VideoInfoUpdate videoInfoUpdate = new VideoInfoUpdate();

        String[] sendKey = {"bytesSent=", "framesEncoded="};

        String[] recKey = {"bytesReceived=", "framesDecoded="};

        if (mRTCConnectInfo.bOpenCamera) {

            for (int i = 0; i < sendKey.length; i++) {
                String key = sendKey[i];

                int start = videoSendStat.indexOf(key);
                int end = videoSendStat.indexOf("\n", start + key.length());
                if (start != -1 && end != -1) {
                    switch (i) {
                        case 0:

                            // Parses up to the newline appended after each value by
                            // onPeerConnectionStatsReady. A value that is not a number throws
                            // NumberFormatException on the info handler thread.
                            long sendBytes = Long.parseLong(videoSendStat.substring(start + key.length(), end));

                            // With one-second ticks, the byte delta times 8 gives bits per second:
                            // 125000 new bytes give 1000000. The long result is cast to int.
                            videoInfoUpdate.localBitrate = (int) ((sendBytes - mLastStreamInfo.sendBytes) * 8);

                            mLastStreamInfo.sendBytes = sendBytes;

                            break;
                        case 1:
                            int sendFps = Integer.parseInt(videoSendStat.substring(start + key.length(), end));

                            // Frames encoded since the last tick, which equals fps for one-second
                            // ticks; the first tick of a call reports the whole cumulative count.
                            videoInfoUpdate.localFps = sendFps - mLastStreamInfo.sendFps;

                            mLastStreamInfo.sendFps = sendFps;

                            break;
                    }

                } else {
                    Log.e(TAG, "get " + key + " start " + start + " end " + end);
                }
            }
        }


        for (int i = 0; i < recKey.length; i++) {
            String key = recKey[i];

            int start = videoRecvStat.indexOf(key);
            int end = videoRecvStat.indexOf("\n", start + key.length());
            if (start != -1 && end != -1) {
                switch (i) {
                    case 0:

                        long recBytes = Long.parseLong(videoRecvStat.substring(start + key.length(), end));

                        // The received byte delta is scaled by 10 here, not by 8 as on the send
                        // side.
                        videoInfoUpdate.remoteBitrate = (int) ((recBytes - mLastStreamInfo.recBytes) * 10);

                        mLastStreamInfo.recBytes = recBytes;

                        break;
                    case 1:
                        int recFps = Integer.parseInt(videoRecvStat.substring(start + key.length(), end));

                        videoInfoUpdate.remoteFps = recFps - mLastStreamInfo.recFps;

                        mLastStreamInfo.recFps = recFps;

                        break;
                }

            } else {
                Log.e(TAG, "get " + key + " start " + start + " end " + end);
            }
        }


        return videoInfoUpdate;
    }

    /**
     * Runs on mHandler and does nothing after an error or while ICE is down. Matching send and
     * receive video reports are each written as an id line followed by name=value lines, with
     * "goog" removed from names. Parsing into numbers then happens on the info handler. When
     * several reports match, getVideoUpdateInfo reads the first occurrence of each key.
     */
    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports) {
        runOnMyHandlerThread(new Runnable() {
            @Override
            public void run() {
                if (!isError && iceConnected) {
                    StringBuilder encoderStat = new StringBuilder(128);
                    StringBuilder videoSendStat = new StringBuilder();
                    StringBuilder videoRecvStat = new StringBuilder();

                    for (StatsReport report : reports) {

                        // Send reports are kept only when their googTrackId contains the string
                        // "ARDAMSv0".
                        if (report.type.equals("ssrc") && report.id.contains("ssrc")
                                && report.id.contains("send")) {
                            Map<String, String> reportMap = getReportMap(report);
                            String trackId = reportMap.get("googTrackId");
                            if (trackId != null && trackId.contains("ARDAMSv0")) {
                                videoSendStat.append(report.id).append("\n");

                                StatsReport.Value[] values = report.values;

                                int valLen = values.length;

                                for (int i = 0; i < valLen; i++) {
                                    StatsReport.Value val = values[i];

                                    String key = val.name.replace("goog", "");

                                    videoSendStat.append(key).append("=").append(val.value).append("\n");
                                }
                            }
                        } else if (report.type.equals("ssrc") && report.id.contains("ssrc")
                                && report.id.contains("recv")) {

                            Map<String, String> reportMap = getReportMap(report);

                            // Receive reports are kept only when they carry
                            // googFrameWidthReceived.
                            String frameWidth = reportMap.get("googFrameWidthReceived");
                            if (frameWidth != null) {
                                videoRecvStat.append(report.id).append("\n");
                                StatsReport.Value[] values = report.values;

                                int valLen = values.length;

                                for (int i = 0; i < valLen; i++) {
                                    StatsReport.Value val = values[i];

                                    String key = val.name.replace("goog", "");

                                    videoRecvStat.append(key).append("=").append(val.value).append("\n");
                                }
                            }
                        }
                    }

                    runOnInfoHandler(new Runnable() {
                        @Override
                        public void run() {
                            mInfoListener.onRTCVideoInfoUpdate(getVideoUpdateInfo(videoSendStat, videoRecvStat));
                        }
                    });


                    // encoderStat is filled with CPU usage and frequency figures only when a
                    // CpuMonitor exists.
                    if (cpuMonitor != null) {
                        encoderStat.append("CPU%: ")
                                .append(cpuMonitor.getCpuUsageCurrent())
                                .append("/")
                                .append(cpuMonitor.getCpuUsageAverage())
                                .append(". Freq: ")
                                .append(cpuMonitor.getFrequencyScaleAverage());
                    }
                }
            }

        });

    }

    @Override
    public void onPeerConnectionError(final String description) {
        reportError(description);
    }


    /**
     * Synchronized so that setTarget from the caller's thread and renderFrame from the render
     * thread never interleave. With no target, renderFrameDone is still called so the dropped
     * frame is handed back.
     */
    private static class ProxyRenderer implements VideoRenderer.Callbacks {
        private VideoRenderer.Callbacks target;

        @Override
        synchronized public void renderFrame(VideoRenderer.I420Frame frame) {
            if (target == null) {
                Logging.d(TAG, "Dropping frame in proxy because target is null.");
                VideoRenderer.renderFrameDone(frame);
                return;
            }

            target.renderFrame(frame);
        }

        synchronized public void setTarget(VideoRenderer.Callbacks target) {
            this.target = target;
        }
    }

    /**
     * Same locking as ProxyRenderer, for the local VideoFrame path; with no target, frames are
     * dropped without being passed on.
     */
    private static class ProxyVideoSink implements VideoSink {
        private VideoSink target;

        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                Logging.d(TAG, "Dropping frame in proxy because target is null.");
                return;
            }

            target.onFrame(frame);
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }

    /**
     * Cumulative send and receive counters from the previous stats tick, used as the baseline for
     * deltas.
     */
    private class LastStreamInfo {
        int sendFps;
        int recFps;

        long sendBytes;
        long recBytes;
    }

    /**
     * connect moves IDLE to CONNECTTING, onConnectedSignalServer moves to CONNECTED, and
     * disconnect returns to IDLE.
     */
    public enum RTCState {
        IDLE,
        CONNECTTING,
        CONNECTED
    }


}
