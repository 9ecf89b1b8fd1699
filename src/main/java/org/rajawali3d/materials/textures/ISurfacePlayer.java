/*
 * Declares a media player that sends its video frames either to an Android Surface or to a
 * GlTarget, and the callbacks it reports through. Output is handed in and taken back through the
 * create/release pairs. A source is chosen with one of the setDataSource overloads, and playback
 * is driven by start, pause, resume, stop and seekTo. Each event kind has its own single-listener
 * setter, and every callback passes the player back so one listener can serve several players.
 */
package org.rajawali3d.materials.textures;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;

import java.io.FileDescriptor;

public interface ISurfacePlayer {

    /**
     * One fps callback receives a whole-number rate, while OnRendererFpsReportListener receives an
     * average as a double.
     */
    interface OnRenderingFpsUpdateListener {
        void onRenderingFpsUpdate(ISurfacePlayer player, int fps);
    }

    interface OnRendererFpsReportListener {
        void onRendererFpsReport(ISurfacePlayer player, double fpsAverage);
    }

    interface OnStateChangedListener {
        void onPlaying();
        void onPaused();
        void onStopped();
        /**
         * Position and size arrive as long here, whereas getCurrentPosition returns an int.
         */
        void onPositionChanged(long pos, long size);
    }

    interface OnPreparedListener {
        void onPrepared(ISurfacePlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(ISurfacePlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(ISurfacePlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(ISurfacePlayer mp);
    }

    /**
     * The error and info callbacks both carry two int codes, what and extra, and return a boolean
     * to the player.
     */
    interface OnErrorListener {
        boolean onError(ISurfacePlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(ISurfacePlayer mp, int what, int extra);
    }

    void onCreateSurface(Surface surface);
    void onReleaseSurface(Surface surface);

    void onCreateGLTarget(GlTarget glTarget);
    void onReleaseGLTarget(GlTarget glTarget);

    void setOption(String name, boolean value);
    void setOption(String name, long value);
    void setOption(String name, int value);
    void setOption(String name, double value);

    void setLooping(boolean isLooping);

    void setOnRenderingFpsUpdateListener(OnRenderingFpsUpdateListener listener);
    void setOnRendererFpsReportListener(OnRendererFpsReportListener listener);

    void setOnStateChangedListener(OnStateChangedListener listener);

    void setOnPreparedListener(OnPreparedListener listener);
    void setOnCompletionListener(OnCompletionListener listener);
    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
    void setOnSeekCompleteListener(OnSeekCompleteListener listener);
    void setOnErrorListener(OnErrorListener listener);
    void setOnInfoListener(OnInfoListener listener);

    /**
     * Every overload declares Throwable, so callers must catch or propagate any failure. The last
     * overload takes a byte range given by offset and length within the descriptor.
     */
    void setDataSource(Context context, Uri uri) throws Throwable;
    void setDataSource(String path) throws Throwable;
    void setDataSource(FileDescriptor fd) throws Throwable;
    void setDataSource(FileDescriptor fd, long offset, long length) throws Throwable;

    void initPlayer();
    void start();

    void resume();
    void pause();
    void stop();

    int getCurrentPosition();
    float getVolume();
    long getDuration();
    boolean isPlaying();

    void seekTo(int pos);

    String getGyro();

    void setVolume(float value);

    void destroy();

    boolean useGLTarget();

    Bundle getExtra();

    boolean readExtras();
}
