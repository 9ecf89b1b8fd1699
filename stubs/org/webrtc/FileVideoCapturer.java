package org.webrtc;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Stand-in for WebRTC's FileVideoCapturer (README "Stand-ins"): a video file as the camera; it reads no frames. */
public class FileVideoCapturer implements VideoCapturer {
    private final RandomAccessFile mFile;

    public FileVideoCapturer(String inputFile) throws IOException {
        // Only opens the file. WebRTC's FileVideoCapturer also reads its Y4M header and rejects
        // other formats.
        mFile = new RandomAccessFile(inputFile, "r");
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
    }

    @Override
    public void stopCapture() {
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
    }

    @Override
    public void dispose() {
        try {
            mFile.close();
        } catch (IOException e) {
            Logging.w("FileVideoCapturer", "close", e);
        }
    }
}
