/*
 * The calls are expected in this order. createPeerConnectionFactory comes first, then
 * createPeerConnection. Next come createOffer or createAnswer, setRemoteDescription and the remote
 * candidates as signalling delivers them. reset or close ends the connection. Public methods, SDP
 * callbacks and onAddStream all synchronize on the instance, so localSdp, isInitiator and the
 * candidate queue change under one monitor. Once reportError sets isError, most operations do
 * nothing until createPeerConnectionFactory runs again.
 */
package com.melsatra.webrtc;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

/**
 * One peer connection with its local audio and camera tracks. Descriptions and candidates go in
 * through its methods; what the connection makes and how its ICE state moves come out through
 * PeerConnectionEvents. Remote candidates that arrive before the remote description are queued.
 */
public class PeerConnectionClient {
    private static final String TAG = "PeerConnectionClient";
    /**
     * These ids are written into the descriptions, and both local tracks share STREAM_ID.
     */
    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private static final String VIDEO_TRACK_ID = "ARDAMSv0";
    private static final String STREAM_ID = "ARDAMS";

    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onIceFail();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(StatsReport[] reports);

        void onPeerConnectionError(String description);
    }

    /**
     * Settings of a data channel; a connection made without them has none.
     */
    public static class DataChannelParameters {
    }

    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final boolean tracing;
        /**
         * The size and frame rate used whenever capture starts, both in createPeerConnection and
         * in startVideoSource.
         */
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public int videoMaxBitrate;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final boolean videoFlexfecEnabled;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean useOpenSLES;
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInAGC;
        public final boolean disableBuiltInNS;
        public final boolean enableLevelControl;
        public final boolean disableWebRtcAGCAndHPF;
        public final DataChannelParameters dataChannelParameters;

        /**
         * Stores every argument as given, with no range or null checks.
         */
        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                                        int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                                        boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                                        String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean useOpenSLES,
                                        boolean disableBuiltInAEC, boolean disableBuiltInAGC, boolean disableBuiltInNS,
                                        boolean enableLevelControl, boolean disableWebRtcAGCAndHPF,
                                        DataChannelParameters dataChannelParameters) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.videoFlexfecEnabled = videoFlexfecEnabled;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.enableLevelControl = enableLevelControl;
            this.disableWebRtcAGCAndHPF = disableWebRtcAGCAndHPF;
            this.dataChannelParameters = dataChannelParameters;
        }
    }

    /**
     * Created once per client and released only in close(), so reset() leaves getRenderContext
     * usable.
     */
    private final EglBase rootEglBase = EglBase.create();
    private final SDPObserver sdpObserver = new SDPObserver();
    private final PCObserver pcObserver = new PCObserver();
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private PeerConnectionParameters peerConnectionParameters;
    private PeerConnectionEvents events;
    private VideoCapturer videoCapturer;
    private AudioTrack localAudioTrack;
    private VideoTrack localVideoTrack;
    /**
     * Callbacks attached to every remote video track in onAddStream; the list is replaced for each
     * new connection.
     */
    private List<VideoRenderer.Callbacks> remoteRenders;
    /**
     * Non-null while remote candidates must wait. drainCandidates sets it to null, and after that
     * candidates go straight to the connection.
     */
    private List<IceCandidate> queuedRemoteCandidates;
    /**
     * The description this side created. A second create while this is still set is reported as an
     * error.
     */
    private SessionDescription localSdp;
    /**
     * True after createOffer and false after createAnswer. onSetSuccess uses it to decide when the
     * local description is handed on.
     */
    private boolean isInitiator;
    /**
     * Once true, most methods return without acting. Only createPeerConnectionFactory clears it.
     */
    private boolean isError;
    /**
     * Lets the stop and start calls pair up, so a repeated stop or start does nothing.
     */
    private boolean videoCapturerStopped;
    /**
     * At most one polling timer exists; enableStatsEvents cancels the old one before creating
     * another.
     */
    private Timer statsTimer;

    public EglBase.Context getRenderContext() {
        return rootEglBase.getEglBaseContext();
    }

    /**
     * createPeerConnection refuses to run while factory is null, so this must come first, and
     * again after every reset or close. Clearing isError here is the only way to recover after an
     * error.
     */
    public synchronized void createPeerConnectionFactory(Context context, PeerConnectionParameters parameters,
                                                         PeerConnectionEvents events) {
        this.peerConnectionParameters = parameters;
        this.events = events;
        isError = false;
        factory = new PeerConnectionFactory();
    }

    /**
     * The local tracks are added before any offer or answer is made, so the descriptions list them.
     * The video of the stream the other peer sends goes to remoteRenders.
     */
    public synchronized void createPeerConnection(VideoSink localRender, List<VideoRenderer.Callbacks> remoteRenders,
                                                  VideoCapturer videoCapturer, PeerConnectionInfo connectionInfo) {
        // This also stops calls made after reset() or close(), which dispose the factory and set
        // it to null.
        if (factory == null || isError) {
            Log.e(TAG, "Peerconnection factory is not created");
            return;
        }
        this.videoCapturer = videoCapturer;
        this.remoteRenders = remoteRenders;
        // Each connection gets a fresh queue, and remote candidates wait in it until both
        // descriptions are set.
        queuedRemoteCandidates = new ArrayList<>();
        // localSdp must be cleared, because onCreateSuccess treats a leftover description as a
        // second create and reports an error.
        isInitiator = false;
        localSdp = null;
        // Null ICE servers fall back to an empty list, so the configuration never receives null.
        List<PeerConnection.IceServer> iceServers = connectionInfo.iceServers != null
                ? connectionInfo.iceServers : Collections.<PeerConnection.IceServer>emptyList();
        peerConnection = factory.createPeerConnection(new PeerConnection.RTCConfiguration(iceServers), pcObserver);

        List<String> streamIds = Collections.singletonList(STREAM_ID);
        // Audio is always added and video only with a capturer, so a null capturer gives an
        // audio-only connection.
        localAudioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, factory.createAudioSource(new MediaConstraints()));
        peerConnection.addTrack(localAudioTrack, streamIds);
        if (videoCapturer != null) {
            localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, factory.createVideoSource(videoCapturer));
            // The local render sink sees frames from the same track that is sent to the peer.
            localVideoTrack.addSink(localRender);
            peerConnection.addTrack(localVideoTrack, streamIds);
            // Capture starts with the size and rate from the parameters; changeCaptureFormat can
            // change them later.
            videoCapturer.startCapture(peerConnectionParameters.videoWidth, peerConnectionParameters.videoHeight,
                    peerConnectionParameters.videoFps);
            videoCapturerStopped = false;
        }
        Log.d(TAG, "Peer connection created with " + iceServers.size() + " ICE servers.");
    }

    /** Closes the connection but keeps the render context, so that another can be created. */
    public synchronized void reset() {
        closeInternal();
    }

    /**
     * Unlike reset(), this also releases the EGL context and notifies the listener. events is null
     * if createPeerConnectionFactory never ran.
     */
    public synchronized void close() {
        closeInternal();
        rootEglBase.release();
        if (events != null) {
            events.onPeerConnectionClosed();
        }
    }

    private void closeInternal() {
        // Stats polling stops first, so the timer cannot query a connection that is being
        // disposed.
        enableStatsEvents(false, 0);
        if (peerConnection != null) {
            // The connection is disposed before the capturer and the factory that made it.
            peerConnection.dispose();
            peerConnection = null;
        }
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                // An interrupt during stopCapture ends the close here with a RuntimeException, and
                // the later steps do not run.
                throw new RuntimeException(e);
            }
            videoCapturerStopped = true;
            videoCapturer.dispose();
            videoCapturer = null;
        }
        localAudioTrack = null;
        localVideoTrack = null;
        // The factory is disposed and set to null last, so a new one must be created before the
        // next connection.
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
    }

    public synchronized void enableStatsEvents(boolean enable, int periodMs) {
        // Any earlier timer is cancelled first, so repeated calls never leave two pollers. Passing
        // false only stops polling.
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        if (enable) {
            // A daemon thread, so the timer does not keep the process alive. periodMs must be
            // positive, because Timer rejects a period of zero or less.
            statsTimer = new Timer("PeerConnectionStats", true);
            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    getStats();
                }
            }, 0, periodMs);
        }
    }

    private synchronized void getStats() {
        // Skips silently once the connection is gone or in error. Otherwise the reports are passed
        // to events unchanged when the query completes.
        if (peerConnection == null || isError) {
            return;
        }
        peerConnection.getStats(new StatsObserver() {
            @Override
            public void onComplete(StatsReport[] reports) {
                events.onPeerConnectionStatsReady(reports);
            }
        }, null);
    }

    public synchronized void setAudioEnabled(boolean enable) {
        // Does nothing before createPeerConnection or after a close, when no audio track exists.
        if (localAudioTrack != null) {
            localAudioTrack.setEnabled(enable);
        }
    }

    public synchronized void createOffer() {
        if (peerConnection != null && !isError) {
            // The role is set before the asynchronous create, so onSetSuccess sees it when the
            // description comes back.
            isInitiator = true;
            peerConnection.createOffer(sdpObserver, sdpConstraints());
        }
    }

    public synchronized void createAnswer() {
        if (peerConnection != null && !isError) {
            isInitiator = false;
            peerConnection.createAnswer(sdpObserver, sdpConstraints());
        }
    }

    /**
     * Audio is always requested from the peer, video only when videoCallEnabled is set. For
     * example, false gives OfferToReceiveVideo=false.
     */
    private MediaConstraints sdpConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                Boolean.toString(peerConnectionParameters.videoCallEnabled)));
        return constraints;
    }

    public synchronized void addRemoteIceCandidate(IceCandidate candidate) {
        if (peerConnection != null && !isError) {
            // While the queue exists, candidates are held; once drainCandidates sets it to null,
            // they are added at once. Candidates that arrive before createPeerConnection are
            // dropped rather than queued.
            if (queuedRemoteCandidates != null) {
                queuedRemoteCandidates.add(candidate);
            } else {
                peerConnection.addIceCandidate(candidate);
            }
        }
    }

    public synchronized void removeRemoteIceCandidates(IceCandidate[] candidates) {
        if (peerConnection == null || isError) {
            return;
        }
        // Candidates still queued are dropped from the queue.
        if (queuedRemoteCandidates != null) {
            for (IceCandidate removed : candidates) {
                for (Iterator<IceCandidate> it = queuedRemoteCandidates.iterator(); it.hasNext(); ) {
                    IceCandidate queued = it.next();
                    // A match needs the same m-line index and identical sdp text. Every match is
                    // removed, duplicates included.
                    if (queued.sdpMLineIndex == removed.sdpMLineIndex && queued.sdp.equals(removed.sdp)) {
                        it.remove();
                    }
                }
            }
        }
        // The removal is passed to the connection as well, even for candidates that were only
        // queued.
        peerConnection.removeIceCandidates(candidates);
    }

    public synchronized void setRemoteDescription(SessionDescription sdp) {
        if (peerConnection != null && !isError) {
            // Success or failure comes back through sdpObserver, the same observer used for local
            // descriptions.
            peerConnection.setRemoteDescription(sdpObserver, sdp);
        }
    }

    public synchronized void stopVideoSource() {
        // The videoCapturerStopped flag pairs this with startVideoSource, so repeated stops do
        // nothing.
        if (videoCapturer != null && !videoCapturerStopped) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                // An interrupt surfaces as a RuntimeException and leaves videoCapturerStopped
                // false.
                throw new RuntimeException(e);
            }
            videoCapturerStopped = true;
        }
    }

    public synchronized void startVideoSource() {
        if (videoCapturer != null && videoCapturerStopped) {
            videoCapturer.startCapture(peerConnectionParameters.videoWidth, peerConnectionParameters.videoHeight,
                    peerConnectionParameters.videoFps);
            videoCapturerStopped = false;
        }
    }

    /** kbps; null or below one leaves the bitrate to the connection. */
    public synchronized void setVideoMaxBitrate(Integer maxBitrateKbps) {
        if (peerConnection != null && localVideoTrack != null && !isError) {
            // Converts kbps to bps, so 1500 becomes 1500000. The first two nulls leave the minimum
            // and current rates unset. This acts only when a local video track exists.
            peerConnection.setBitrate(null, null,
                    maxBitrateKbps == null || maxBitrateKbps < 1 ? null : maxBitrateKbps * 1000);
        }
    }

    public synchronized void switchCamera() {
        // Only camera capturers can switch. The null handler means the outcome is not reported
        // back.
        if (videoCapturer instanceof CameraVideoCapturer && !isError) {
            ((CameraVideoCapturer) videoCapturer).switchCamera(null);
        } else {
            Log.d(TAG, "Will not switch camera, video capturer is not a camera");
        }
    }

    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        // Changes the running capture format, but the stored parameters keep their values, so a
        // later startVideoSource restarts at the original size and rate.
        if (videoCapturer != null && !isError) {
            videoCapturer.changeCaptureFormat(width, height, framerate);
        }
    }

    /**
     * Called only from onSetSuccess while it holds the lock, and only once both descriptions are
     * set. Setting the queue to null afterwards sends later candidates straight to the connection.
     */
    private void drainCandidates() {
        if (queuedRemoteCandidates != null) {
            for (IceCandidate candidate : queuedRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            queuedRemoteCandidates = null;
        }
    }

    /**
     * Only the first error reaches events; later ones are only logged. It is synchronized because
     * the SDP callbacks call it too.
     */
    private synchronized void reportError(String description) {
        Log.e(TAG, "Peerconnection error: " + description);
        if (!isError) {
            isError = true;
            events.onPeerConnectionError(description);
        }
    }

    /**
     * Callbacks from the connection. Most are forwarded to events without taking the lock; only
     * onAddStream synchronizes.
     */
    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            Log.d(TAG, "SignalingState: " + newState);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            Log.d(TAG, "IceConnectionState: " + newState);
            // Only CONNECTED, DISCONNECTED and FAILED reach events. States such as CHECKING,
            // COMPLETED or CLOSED are only logged.
            if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                events.onIceConnected();
            } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                events.onIceDisconnected();
            } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                events.onIceFail();
            }
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            Log.d(TAG, "IceGatheringState: " + newState);
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            // Local candidates go straight out, with no queuing on this side.
            events.onIceCandidate(candidate);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            events.onIceCandidatesRemoved(candidates);
        }

        @Override
        public void onAddStream(MediaStream stream) {
            // The lock is held because createPeerConnection replaces remoteRenders. Each remote
            // video track gets one VideoRenderer per callback, so two tracks and two renders make
            // four.
            synchronized (PeerConnectionClient.this) {
                for (VideoTrack track : stream.videoTracks) {
                    for (VideoRenderer.Callbacks remoteRender : remoteRenders) {
                        track.addRenderer(new VideoRenderer(remoteRender));
                    }
                }
            }
        }
    }

    /**
     * A created description is set as the local one; once set it is handed on. The queued remote
     * candidates are added when both descriptions are in place.
     */
    private class SDPObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            synchronized (PeerConnectionClient.this) {
                // A second created description before createPeerConnection resets the state counts
                // as an error, and the new one is dropped.
                if (localSdp != null) {
                    reportError("Multiple SDP create.");
                    return;
                }
                localSdp = sdp;
                if (peerConnection != null && !isError) {
                    // The same observer receives the result of the set, which continues in
                    // onSetSuccess.
                    peerConnection.setLocalDescription(sdpObserver, sdp);
                }
            }
        }

        @Override
        public void onSetSuccess() {
            synchronized (PeerConnectionClient.this) {
                if (peerConnection == null || isError) {
                    return;
                }
                // Both flags are read from the connection itself, because this callback fires for
                // local and remote sets alike.
                boolean localSet = peerConnection.getLocalDescription() != null;
                boolean remoteSet = peerConnection.getRemoteDescription() != null;
                // The offerer hands on its offer after the local set, while no answer is in yet.
                // The answerer waits for its own local set. Example: the answerer sets the remote
                // offer first, with local not yet set, so nothing is sent. It then sets its local
                // answer, which is sent.
                if (isInitiator ? !remoteSet : localSet) {
                    events.onLocalDescription(localSdp);
                }
                // After the second of the two sets, the queued remote candidates are applied and
                // the queue is retired.
                if (localSet && remoteSet) {
                    drainCandidates();
                }
            }
        }

        @Override
        public void onCreateFailure(String error) {
            // Create and set failures both go through reportError, so only the first one is
            // forwarded.
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }
    }
}
