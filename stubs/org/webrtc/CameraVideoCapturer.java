package org.webrtc;

/**
 * Stand-in for WebRTC's CameraVideoCapturer (README "Stand-ins"): a capturer bound to one camera of
 * an enumerator; it keeps the format and whether it captures, and switches to the next camera. It
 * opens no camera and makes no frames.
 */
public class CameraVideoCapturer implements VideoCapturer {
    public interface CameraEventsHandler {
    }

    public interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    private final CameraEnumerator mEnumerator;
    private String mDeviceName;
    int mWidth;
    int mHeight;
    int mFramerate;
    boolean mCapturing;

    CameraVideoCapturer(CameraEnumerator enumerator, String deviceName) {
        mEnumerator = enumerator;
        mDeviceName = deviceName;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        changeCaptureFormat(width, height, framerate);
        mCapturing = true;
    }

    @Override
    public synchronized void stopCapture() {
        mCapturing = false;
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        mWidth = width;
        mHeight = height;
        mFramerate = framerate;
    }

    @Override
    public synchronized void dispose() {
    }

    /** Moves to the next camera the enumerator lists; with one camera it reports an error. */
    public synchronized void switchCamera(CameraSwitchHandler handler) {
        // Switches at once on the caller's thread, even when not capturing. WebRTC's capturer
        // switches on its camera thread and reports an error if the camera is not running.
        String[] names = mEnumerator.getDeviceNames();
        if (names.length < 2) {
            if (handler != null) {
                handler.onCameraSwitchError("No camera to switch to.");
            }
            return;
        }
        int index = java.util.Arrays.asList(names).indexOf(mDeviceName);
        mDeviceName = names[(index + 1) % names.length];
        if (handler != null) {
            handler.onCameraSwitchDone(mEnumerator.isFrontFacing(mDeviceName));
        }
    }
}
