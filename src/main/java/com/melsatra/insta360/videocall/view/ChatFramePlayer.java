/*
 * Keeps the surface the renderer creates and passes each surface creation and release on to the
 * CallBack, which draws the call's video into it. Play state is a local flag that start, pause and
 * stop set before the superclass runs. useGLTarget returns false, so the GL target hooks are left
 * empty.
 */
package com.melsatra.insta360.videocall.view;

import android.view.Surface;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.insta360.model.camera.SurfacePlayerAdapter;

/**
 * The call's video as a player for the renderer: WebRTC draws the frames straight into the
 * renderer's surface, which this player hands on through its CallBack. There is no data source,
 * position or duration; the stream is prepared as soon as the player is set up.
 */
public class ChatFramePlayer extends SurfacePlayerAdapter {

    public interface CallBack {
        void onSurfaceCreate(Surface surface);

        void onSurfaceRelease(Surface surface);
    }

    private CallBack mCallBack;
    /**
     * Holds the most recently created surface. It is cleared on its own release or on destroy, so
     * getSurface returns null once the surface is gone.
     */
    private Surface mSurface;
    private boolean mIsPlaying;

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public Surface getSurface() {
        return mSurface;
    }

    @Override
    public void onCreateSurface(Surface surface) {
        // Stored before the callback runs, so getSurface already returns the new surface inside
        // onSurfaceCreate.
        mSurface = surface;
        if (mCallBack != null) {
            mCallBack.onSurfaceCreate(surface);
        }
    }

    @Override
    public void onReleaseSurface(Surface surface) {
        // Clears the stored surface only when the released one is that surface, so releasing an
        // older surface after a newer one was created leaves the newer one in place; the CallBack
        // still hears of every release.
        if (mSurface == surface) {
            mSurface = null;
        }
        if (mCallBack != null) {
            mCallBack.onSurfaceRelease(surface);
        }
    }

    @Override
    public void onCreateGLTarget(GlTarget glTarget) {
    }

    @Override
    public void onReleaseGLTarget(GlTarget glTarget) {
    }

    @Override
    public void start() {
        mIsPlaying = true;
        super.start();
    }

    @Override
    public void pause() {
        mIsPlaying = false;
        super.pause();
    }

    @Override
    public void stop() {
        mIsPlaying = false;
        super.stop();
    }

    @Override
    public boolean isPlaying() {
        // Answers from the local flag, not from the superclass.
        return mIsPlaying;
    }

    @Override
    public void destroy() {
        // Forgets the surface without telling the CallBack.
        mSurface = null;
    }

    @Override
    public boolean useGLTarget() {
        return false;
    }
}
