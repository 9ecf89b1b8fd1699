/*
 * Fits a live camera stream to the renderer's player interface. Only the prepared and state-change
 * listeners are kept, and start, resume, pause and stop just forward the matching state event to
 * them. Options, looping, seeking, volume, data sources and the other listeners are accepted and
 * ignored. Volume always reads 1, gyro reads null. useGLTarget() follows the camera's current
 * render mode.
 */
package com.melsatra.insta360.model.camera;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.melsatra.onecamera.render.RenderMode;

import org.rajawali3d.materials.textures.ISurfacePlayer;

import java.io.FileDescriptor;

/**
 * The camera's live stream as a player for the renderer: the camera draws straight into the
 * renderer's surface or GL target, which subclasses hand to {@link AirCamera}. There is no data
 * source, position or duration; the stream is prepared as soon as the player is set up.
 */
public abstract class SurfacePlayerAdapter implements ISurfacePlayer {

    /**
     * Only these two listeners are kept. Setting one replaces the previous one, and null silences
     * its events.
     */
    private OnPreparedListener mPreparedListener;
    private OnStateChangedListener mStateChangedListener;
    /**
     * One bundle for the adapter's lifetime. getExtra() returns this same instance, so changes
     * made by callers persist.
     */
    private final Bundle mExtra = new Bundle();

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
        // Fires synchronously inside initPlayer(), so the listener must be set beforehand or the
        // prepared event is lost.
        if (mPreparedListener != null) {
            mPreparedListener.onPrepared(this);
        }
    }

    @Override
    public void start() {
        if (mStateChangedListener != null) {
            mStateChangedListener.onPlaying();
        }
    }

    @Override
    public void resume() {
        // Resume behaves the same as start: both report playing.
        start();
    }

    @Override
    public void pause() {
        if (mStateChangedListener != null) {
            mStateChangedListener.onPaused();
        }
    }

    @Override
    public void stop() {
        if (mStateChangedListener != null) {
            mStateChangedListener.onStopped();
        }
    }

    @Override
    public int getCurrentPosition() {
        // Always 0, because a live stream has no position and seekTo does nothing.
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
    public void seekTo(int pos) {
    }

    @Override
    public String getGyro() {
        // No gyro data comes with the stream, so callers always get null.
        return null;
    }

    @Override
    public void setVolume(float value) {
    }

    @Override
    public void destroy() {
    }

    /** A GL renderer draws the stream into a GL target; direct decoding draws onto a Surface. */
    @Override
    public boolean useGLTarget() {
        // The mode is read on every call, so a change of render mode is seen the next time the
        // renderer asks.
        RenderMode renderMode = AirCamera.getInstance().getRenderMode();
        // A null mode counts as Surface output, the same as direct decoding. Any other mode means
        // a GL target.
        return renderMode != null && renderMode != RenderMode.directDecoding();
    }

    @Override
    public Bundle getExtra() {
        return mExtra;
    }

    @Override
    public boolean readExtras() {
        // Always false, so no extras are read.
        return false;
    }
}
