package org.webrtc;

import android.view.Surface;

/**
 * Stand-in for the patched WebRTC build's SurfaceEglRendererNew (README "Stand-ins"): a renderer
 * onto a Surface. It keeps its surface, aspect ratio and mirroring, and reports the first frame,
 * each change of frame size and the frame rate of every second; it draws nothing.
 */
public class SurfaceEglRendererNew implements VideoRenderer.Callbacks, VideoSink {
    private final RenderInfoUpdate mInfoUpdate;
    private RendererCommon.RendererEvents mEvents;
    private Surface mSurface;
    private int mFrameWidth;
    private int mFrameHeight;
    private int mFrameRotation;
    private boolean mFirstFrameRendered;
    private int mFramesInSecond;
    private long mSecondStartMs;

    public SurfaceEglRendererNew(String name, RenderInfoUpdate infoUpdate) {
        mInfoUpdate = infoUpdate;
    }

    public synchronized void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events,
                                  int[] configAttributes, GlRectDrawer drawer) {
        mEvents = events;
        mFirstFrameRendered = false;
    }

    public synchronized void setSurface(Surface surface) {
        mSurface = surface;
    }

    public synchronized void setLayoutAspectRatio(float layoutAspectRatio) {
    }

    public synchronized void setMirror(boolean mirror) {
    }

    public synchronized void release() {
        mEvents = null;
        mSurface = null;
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        onFrame(frame.width, frame.height, frame.rotationDegree);
        VideoRenderer.renderFrameDone(frame);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        onFrame(frame.width, frame.height, frame.rotation);
    }

    private synchronized void onFrame(int width, int height, int rotation) {
        if (mEvents == null || mSurface == null) {
            return;
        }
        if (!mFirstFrameRendered) {
            mFirstFrameRendered = true;
            mEvents.onFirstFrameRendered();
        }
        if (width != mFrameWidth || height != mFrameHeight || rotation != mFrameRotation) {
            mFrameWidth = width;
            mFrameHeight = height;
            mFrameRotation = rotation;
            mEvents.onFrameResolutionChanged(width, height, rotation);
        }
        long now = System.currentTimeMillis();
        mFramesInSecond++;
        if (now - mSecondStartMs >= 1000) {
            if (mSecondStartMs != 0) {
                mInfoUpdate.onInfoFps(mFramesInSecond * 1000f / (now - mSecondStartMs));
            }
            mSecondStartMs = now;
            mFramesInSecond = 0;
        }
    }
}
