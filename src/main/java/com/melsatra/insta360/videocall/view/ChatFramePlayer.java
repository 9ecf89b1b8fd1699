package com.melsatra.insta360.videocall.view;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;

import org.rajawali3d.materials.textures.ISurfacePlayer;

import java.io.FileDescriptor;

/**
 * The call's video as a player for the renderer: WebRTC draws the frames straight into the
 * renderer's surface, which this player hands on through its CallBack. There is no data source,
 * position or duration; the stream is prepared as soon as the player is set up.
 */
public class ChatFramePlayer implements ISurfacePlayer {

    public interface CallBack {
        void onSurfaceCreate(Surface surface);

        void onSurfaceRelease(Surface surface);
    }

    private CallBack mCallBack;
    private Surface mSurface;
    private boolean mIsPlaying;
    private OnPreparedListener mPreparedListener;
    private OnStateChangedListener mStateChangedListener;
    private final Bundle mExtra = new Bundle();

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public Surface getSurface() {
        return mSurface;
    }

    @Override
    public void onCreateSurface(Surface surface) {
        mSurface = surface;
        if (mCallBack != null) {
            mCallBack.onSurfaceCreate(surface);
        }
    }

    @Override
    public void onReleaseSurface(Surface surface) {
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
    public void setOption(String name, boolean value) {
    }

    @Override
    public void setOption(String name, long value) {
    }

    @Override
    public void setOption(String name, int value) {
    }

    @Override
    public void setOption(String name, double value) {
    }

    @Override
    public void setLooping(boolean isLooping) {
    }

    @Override
    public void setOnRenderingFpsUpdateListener(OnRenderingFpsUpdateListener listener) {
    }

    @Override
    public void setOnRendererFpsReportListener(OnRendererFpsReportListener listener) {
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mStateChangedListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
    }

    @Override
    public void setDataSource(String path) {
    }

    @Override
    public void setDataSource(FileDescriptor fd) {
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) {
    }

    @Override
    public void initPlayer() {
        if (mPreparedListener != null) {
            mPreparedListener.onPrepared(this);
        }
    }

    @Override
    public void start() {
        mIsPlaying = true;
        if (mStateChangedListener != null) {
            mStateChangedListener.onPlaying();
        }
    }

    @Override
    public void resume() {
        start();
    }

    @Override
    public void pause() {
        mIsPlaying = false;
        if (mStateChangedListener != null) {
            mStateChangedListener.onPaused();
        }
    }

    @Override
    public void stop() {
        mIsPlaying = false;
        if (mStateChangedListener != null) {
            mStateChangedListener.onStopped();
        }
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public float getVolume() {
        return 1f;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return mIsPlaying;
    }

    @Override
    public void seekTo(int pos) {
    }

    @Override
    public String getGyro() {
        return null;
    }

    @Override
    public void setVolume(float value) {
    }

    @Override
    public void destroy() {
        mSurface = null;
    }

    @Override
    public boolean useGLTarget() {
        return false;
    }

    @Override
    public Bundle getExtra() {
        return mExtra;
    }

    @Override
    public boolean readExtras() {
        return false;
    }
}
