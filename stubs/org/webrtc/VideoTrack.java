package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for WebRTC's VideoTrack (README "Stand-ins"): keeps its source (none for a remote track)
 * and the sinks and renderers that its frames go to.
 */
public class VideoTrack extends MediaStreamTrack {
    final VideoSource source;
    final List<VideoSink> sinks = new CopyOnWriteArrayList<>();
    final List<VideoRenderer> renderers = new CopyOnWriteArrayList<>();

    VideoTrack(String id, VideoSource source) {
        super(id);
        this.source = source;
    }

    public void addSink(VideoSink sink) {
        // A sink added twice is kept twice and gets each frame twice here, unlike WebRTC, which
        // adds it once.
        sinks.add(sink);
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }

    /** A frame of the given size, without pixels, to every sink and renderer. */
    void deliver(int width, int height) {
        for (VideoSink sink : sinks) {
            VideoFrame frame = new VideoFrame();
            frame.width = width;
            frame.height = height;
            sink.onFrame(frame);
        }
        for (VideoRenderer renderer : renderers) {
            VideoRenderer.I420Frame frame = new VideoRenderer.I420Frame();
            frame.width = width;
            frame.height = height;
            renderer.callbacks.renderFrame(frame);
        }
    }
}
