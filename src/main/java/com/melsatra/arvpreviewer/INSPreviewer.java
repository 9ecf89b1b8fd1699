/*
 * Video previewer whose playback runs in native libraries loaded when the class initializes. Media
 * items, a GL target or Surface, and an optional background music controller are handed to native
 * code, which is then driven through prepare, start, pause, resume, seek and stop. Listener events
 * reach the app through the single Callback stored by addCallback. The three private relay methods
 * forward prepared, completion and error only when a listener is set. Position and duration
 * getters return longs straight from native code.
 */
package com.melsatra.arvpreviewer;

import android.view.Surface;

import com.melsatra.arplayer.ARPlayer;
import com.melsatra.arplayer.GlTarget;

public class INSPreviewer {
    static {
        // Runs once when the class is first initialized, so every native method below has its
        // libraries loaded. The player's own libraries are loaded first, then the rest in the
        // listed order.
        ARPlayer.NativeLibsLoader.load();

        System.loadLibrary("c++_shared");
        System.loadLibrary("event");
        System.loadLibrary("yuv");
        System.loadLibrary("arffmpeg");
        System.loadLibrary("arvpreviewer");
    }

    public static class FrameInfo {
        public long rawPts;
    }

    public static class MediaItem {
        public String fileUrl;
        public long startTime;
        public long endTime;
        public Align align;

        public enum Align {
            Video(0x01),
            Audio(0x02),
            /**
             * Though written as 0x003, this is still 3, the same value as the editor's
             * MediaItem.Align.Media.
             */
            Media(0x003);

            Align(int value) {
                this.value = value;
            }
            private int value;

            public int getValue() {
                return this.value;
            }
        }
    }

    private long mNativeInstance;
    private Surface mSurface;
    private Callback mCallback;
    public enum LogLevel {
        VERBOSE(0x00),
        INFO(0x01),
        WARNING(0x02),
        ERROR(0x03);

        LogLevel(int value) {
            this.value = value;
        }
        private int value;

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Passes the enum's integer, from 0 for VERBOSE up to 3 for ERROR, to the private native
     * setter.
     */
    public void setLoglevel(LogLevel logLevel) {
        setLogLevel(logLevel.getValue());
    }

    public interface Callback {
        void onPrepared();
        void onPlaying();
        void onPaused();
        void onCompletion();
        void onError(final int err);
        void onNewItem(final int index);
        void onSeekComplete(long lastExecDuration);
        void onSeekIgnored(long lastExecDuration);
    }

    /**
     * Stores the listener for the Java relays and also hands the same object to native code; a
     * second call replaces the first in the Java field.
     */
    public void addCallback(Callback callback) {
        mCallback = callback;
        nativeAddCallback(mCallback);
    }

    private void nativeOnPrepared() {
        if (mCallback != null) {
            mCallback.onPrepared();
        }
    }

    private void nativeOnCompletion() {
        if (mCallback != null) {
            mCallback.onCompletion();
        }
    }

    private void nativeOnError(final int err) {
        if (mCallback != null) {
            mCallback.onError(err);
        }
    }

    private native void nativeAddCallback(Callback callback);
    private native void setLogLevel(int logLevel);

    public native void init();
    public native void setMediaItems(MediaItem[] items);
    public native void setGlTarget(GlTarget glTarget);

    public native void setBGM(INSBGMControler bgm);
    public native void setEnableOST(boolean enable);

    public native void prepare();
    public native void start();
    public native void resume();
    public native void pause();
    public native void stop();
    public native void seekTo(long sec);
    public native void setPlaybackSpeed(double speed);
    public native void setSurface(Surface surface);
    public native void setEnableHwaccel(boolean enable);
    //返回微秒
    public native long getDuration();
    public native long getCurrentPosition();
    public native long getVideoDuration();
    public native long getAudioDuration();
    public native long getFrameInfo(FrameInfo info);
    public native void release();
}
