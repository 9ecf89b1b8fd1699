package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for WebRTC's PeerConnection (README "Stand-ins"). It moves through the signalling and ICE
 * states as the real one does and reports them to its observer on its own signalling thread: an
 * offer or answer lists the added tracks (a video track with the size and rate its camera captures
 * at), setting the local description gathers one host candidate, setting the remote one reports
 * the stream the other peer sends, and ICE connects once both descriptions are set and a remote
 * candidate is added. While connected, that stream's tracks deliver frames of the other peer's
 * size at its rate, without pixels. It sends no packets.
 */
public class PeerConnection {

    /**
     * WebRTC's enums have more states than these: COMPLETED for ICE, NEW for gathering, and the
     * two PRANSWER signalling states.
     */
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { GATHERING, COMPLETE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);
    }

    public static class IceServer {
        /**
         * URI, user name and password are dropped, and RTCConfiguration drops the server list, so
         * this stub never contacts an ICE server.
         */
        private IceServer(String uri, String username, String password) {
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String mUri;
            private String mUsername = "";
            private String mPassword = "";

            private Builder(String uri) {
                mUri = uri;
            }

            public Builder setUsername(String username) {
                mUsername = username;
                return this;
            }

            public Builder setPassword(String password) {
                mPassword = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(mUri, mUsername, mPassword);
            }
        }
    }

    public static class RTCConfiguration {
        public RTCConfiguration(List<IceServer> iceServers) {
        }
    }

    private static int sNextPort = 50000;

    private final Observer mObserver;
    private final ExecutorService mSignalingThread = Executors.newSingleThreadExecutor();
    private final List<MediaStreamTrack> mTracks = new ArrayList<>();
    private final List<IceCandidate> mRemoteCandidates = new ArrayList<>();
    private final MediaStream mRemoteStream = new MediaStream();
    private final List<int[]> mRemoteFormats = new ArrayList<>();
    private ScheduledExecutorService mFrames;
    private SessionDescription mLocalDescription;
    private SessionDescription mRemoteDescription;
    private SignalingState mSignalingState = SignalingState.STABLE;
    private IceConnectionState mIceState = IceConnectionState.NEW;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        mObserver = observer;
    }

    public synchronized boolean addTrack(MediaStreamTrack track, List<String> streamIds) {
        // WebRTC's addTrack returns an RtpSender. Here it returns only whether the track was
        // added, and the stream ids are ignored.
        return mTracks.add(track);
    }

    public synchronized SessionDescription getLocalDescription() {
        return mLocalDescription;
    }

    public synchronized SessionDescription getRemoteDescription() {
        return mRemoteDescription;
    }

    public synchronized void createOffer(final SdpObserver observer, MediaConstraints constraints) {
        // Constraints are ignored, so the offer lists only added tracks. WebRTC honours options
        // such as OfferToReceiveVideo.
        final SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, sdp());
        post(new Runnable() {
            public void run() {
                observer.onCreateSuccess(offer);
            }
        });
    }

    public synchronized void createAnswer(final SdpObserver observer, MediaConstraints constraints) {
        if (mSignalingState != SignalingState.HAVE_REMOTE_OFFER) {
            failure(observer, true, "CreateAnswer can't be called before SetRemoteDescription.");
            return;
        }
        final SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, sdp());
        post(new Runnable() {
            public void run() {
                observer.onCreateSuccess(answer);
            }
        });
    }

    public synchronized void setLocalDescription(SdpObserver observer, SessionDescription sdp) {
        SignalingState next = nextState(sdp.type, SignalingState.HAVE_LOCAL_OFFER, SignalingState.HAVE_REMOTE_OFFER);
        if (next == null) {
            failure(observer, false, "Called in wrong state: " + mSignalingState);
            return;
        }
        mLocalDescription = sdp;
        changeSignalingState(next);
        success(observer);
        // Always one loopback host candidate, with ports counting up from 50000, whatever the ICE
        // servers. WebRTC gathers candidates from the device's networks and its servers.
        final IceCandidate host = new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 "
                + nextPort() + " typ host generation 0");
        post(new Runnable() {
            public void run() {
                mObserver.onIceGatheringChange(IceGatheringState.GATHERING);
                mObserver.onIceCandidate(host);
                mObserver.onIceGatheringChange(IceGatheringState.COMPLETE);
            }
        });
        maybeConnect();
    }

    public synchronized void setRemoteDescription(SdpObserver observer, SessionDescription sdp) {
        SignalingState next = nextState(sdp.type, SignalingState.HAVE_REMOTE_OFFER, SignalingState.HAVE_LOCAL_OFFER);
        // Only the v=0 prefix is checked, whereas WebRTC parses the whole description and rejects
        // a malformed one.
        if (next == null || sdp.description == null || !sdp.description.startsWith("v=0")) {
            failure(observer, false, "Failed to set remote " + sdp.type.canonicalForm() + " sdp in state " + mSignalingState);
            return;
        }
        mRemoteDescription = sdp;
        changeSignalingState(next);
        success(observer);
        receive(sdp.description);
        maybeConnect();
    }

    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        if (mRemoteDescription == null || mSignalingState == SignalingState.CLOSED) {
            return false;
        }
        mRemoteCandidates.add(candidate);
        maybeConnect();
        return true;
    }

    public synchronized boolean removeIceCandidates(IceCandidate[] candidates) {
        for (IceCandidate removed : candidates) {
            for (int i = mRemoteCandidates.size() - 1; i >= 0; i--) {
                if (mRemoteCandidates.get(i).sdp.equals(removed.sdp)) {
                    mRemoteCandidates.remove(i);
                }
            }
        }
        if (mRemoteCandidates.isEmpty() && mIceState == IceConnectionState.CONNECTED) {
            changeIceState(IceConnectionState.DISCONNECTED);
        }
        return true;
    }

    public synchronized boolean setBitrate(Integer min, Integer current, Integer max) {
        // Ignores the limits and always succeeds, whereas WebRTC applies them to the connection.
        return true;
    }

    /** Reports no statistics: no media flows. */
    public synchronized boolean getStats(final StatsObserver observer, MediaStreamTrack track) {
        post(new Runnable() {
            public void run() {
                observer.onComplete(new StatsReport[0]);
            }
        });
        return true;
    }

    public synchronized void close() {
        if (mSignalingState != SignalingState.CLOSED) {
            changeIceState(IceConnectionState.CLOSED);
            changeSignalingState(SignalingState.CLOSED);
        }
    }

    public void dispose() {
        close();
        mSignalingThread.shutdown();
    }

    private String sdp() {
        StringBuilder sb = new StringBuilder("v=0\r\no=- ").append(System.nanoTime())
                .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (MediaStreamTrack track : mTracks) {
            sb.append(track instanceof VideoTrack ? "m=video 9 UDP/TLS/RTP/SAVPF 96\r\n" : "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n")
                    .append("a=msid:ARDAMS ").append(track.id()).append("\r\n");
            VideoCapturer capturer = track instanceof VideoTrack ? ((VideoTrack) track).source.capturer : null;
            if (capturer instanceof CameraVideoCapturer && ((CameraVideoCapturer) capturer).mCapturing) {
                CameraVideoCapturer camera = (CameraVideoCapturer) capturer;
                // a=framesize is not a line WebRTC writes. The stub adds it so another stub peer
                // knows what frame size to imitate.
                sb.append("a=framesize:96 ").append(camera.mWidth).append('-').append(camera.mHeight).append("\r\n")
                        .append("a=framerate:").append(camera.mFramerate).append("\r\n");
            }
        }
        return sb.toString();
    }

    /** The video tracks of a remote description that come with a frame size, reported as its stream. */
    private void receive(String sdp) {
        String id = null;
        for (String line : sdp.split("\r\n")) {
            if (line.startsWith("m=")) {
                id = null;
            } else if (line.startsWith("a=msid:")) {
                id = line.substring(line.lastIndexOf(' ') + 1);
            } else if (line.startsWith("a=framesize:") && id != null) {
                String[] size = line.substring(line.indexOf(' ') + 1).split("-");
                mRemoteStream.videoTracks.add(new VideoTrack(id, null));
                mRemoteFormats.add(new int[]{Integer.parseInt(size[0]), Integer.parseInt(size[1]), 30});
            } else if (line.startsWith("a=framerate:") && id != null) {
                mRemoteFormats.get(mRemoteFormats.size() - 1)[2] = Integer.parseInt(line.substring(12));
            }
        }
        if (!mRemoteStream.videoTracks.isEmpty()) {
            post(new Runnable() {
                public void run() {
                    mObserver.onAddStream(mRemoteStream);
                }
            });
        }
    }

    /** While connected, each remote track delivers its frames. */
    private void sendFrames(boolean connected) {
        if (mFrames != null) {
            mFrames.shutdown();
            mFrames = null;
        }
        if (connected && !mRemoteFormats.isEmpty()) {
            mFrames = Executors.newSingleThreadScheduledExecutor();
            for (int i = 0; i < mRemoteFormats.size(); i++) {
                final VideoTrack track = mRemoteStream.videoTracks.get(i);
                final int[] format = mRemoteFormats.get(i);
                // Frames come from a timer, not the network: one every 1000/rate ms, e.g. 33 ms at
                // 30, and a rate of 0 gives 1000 ms.
                mFrames.scheduleAtFixedRate(new Runnable() {
                    public void run() {
                        track.deliver(format[0], format[1]);
                    }
                }, 0, 1000 / Math.max(1, format[2]), TimeUnit.MILLISECONDS);
            }
        }
    }

    private SignalingState nextState(SessionDescription.Type type, SignalingState onOffer, SignalingState answerAllowedIn) {
        if (type == SessionDescription.Type.OFFER) {
            return mSignalingState == SignalingState.STABLE ? onOffer : null;
        }
        return mSignalingState == answerAllowedIn ? SignalingState.STABLE : null;
    }

    private void maybeConnect() {
        if (mLocalDescription != null && mRemoteDescription != null && mSignalingState == SignalingState.STABLE
                && !mRemoteCandidates.isEmpty()
                && (mIceState == IceConnectionState.NEW || mIceState == IceConnectionState.DISCONNECTED)) {
            // Connects with no connectivity check and never reaches FAILED, whereas WebRTC checks
            // candidate pairs and can fail.
            changeIceState(IceConnectionState.CHECKING);
            changeIceState(IceConnectionState.CONNECTED);
        }
    }

    private void changeIceState(final IceConnectionState state) {
        mIceState = state;
        sendFrames(state == IceConnectionState.CONNECTED);
        post(new Runnable() {
            public void run() {
                mObserver.onIceConnectionChange(state);
            }
        });
    }

    private void changeSignalingState(final SignalingState state) {
        mSignalingState = state;
        post(new Runnable() {
            public void run() {
                mObserver.onSignalingChange(state);
            }
        });
    }

    private void success(final SdpObserver observer) {
        post(new Runnable() {
            public void run() {
                observer.onSetSuccess();
            }
        });
    }

    private void failure(final SdpObserver observer, final boolean create, final String error) {
        post(new Runnable() {
            public void run() {
                if (create) {
                    observer.onCreateFailure(error);
                } else {
                    observer.onSetFailure(error);
                }
            }
        });
    }

    private void post(Runnable task) {
        if (!mSignalingThread.isShutdown()) {
            mSignalingThread.execute(task);
        }
    }

    private static synchronized int nextPort() {
        return sNextPort++;
    }
}
