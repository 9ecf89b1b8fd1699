package org.webrtc;

/** Stand-in for WebRTC's VideoRenderer (README "Stand-ins"): the older frame callback; frames hold no pixels. */
public class VideoRenderer {
    final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public static class I420Frame {
        public int width;
        public int height;
        public int rotationDegree;
    }

    public interface Callbacks {
        void renderFrame(I420Frame frame);
    }

    /** Hands a frame's buffer back; a frame here has none. */
    public static void renderFrameDone(I420Frame frame) {
    }
}
