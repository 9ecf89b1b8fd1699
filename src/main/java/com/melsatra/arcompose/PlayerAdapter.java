/*
 * Drives live preview playback through one of two players and feeds it the frames it receives.
 * With ARPlayer, init creates a LiveHttpSource whose address becomes the player's data source, so
 * putInput pushes frame bytes into that source; otherwise frames go straight to an InstaPlayer.
 * init must run before putInput, and reset releases whichever player was built and clears mInited.
 * Player errors are posted through the handler given to setErrorListener, which must be set before
 * any error arrives.
 */
package com.melsatra.arcompose;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.arplayer.ARPlayer;
import com.melsatra.arplayer.LiveHttpSource;
import com.melsatra.nativeutils.Log;

class PlayerAdapter {
    private static final String TAG = "PlayerAdapter";

    public enum PlayerImpl {
        ARPlayer,
        InstaPlayer
    }

    public interface ErrorListener {
        void onError(int error);
    }

    /**
     * After init exactly one of mARPlayer and mInstaPlayer is non-null, chosen by impl;
     * mLiveHttpSource exists only alongside mARPlayer.
     */
    private ARPlayer mARPlayer;
    private InstaPlayer mInstaPlayer;
    private LiveHttpSource mLiveHttpSource;

    private Handler mErrorHandler;
    private ErrorListener mErrorListener;

    /**
     * True from the end of init until reset; each player listener checks it to drop callbacks that
     * arrive while the adapter is not initialised.
     */
    private boolean mInited;

    public boolean isInited() {
        return mInited;
    }

    public void setErrorListener(ErrorListener listener, Handler handler) {
        mErrorListener = listener;
        mErrorHandler = handler;
    }

    /**
     * For ARPlayer, format and fps are optional: a null format or an fps of 0 leaves the source's
     * own setting. width and height are used only by InstaPlayer.
     */
    public void init(Context context, Looper listenerLooper, PlayerImpl impl, String format, double fps, int width, int height, SurfaceLike surface) {
        if (impl == PlayerImpl.ARPlayer) {
            /* 创建 ARPlayer，参数是 Context 和 接口的回调 Looper（用于决定回调在哪个线程运行） */
            mARPlayer = new ARPlayer(context, listenerLooper);

            /* 设置一些参数，可选 */
            // 关闭 yv12 转换
            mARPlayer.setOption("enable_convert_to_yv12", false);
            // 没有 Surface 时暂停播放
            mARPlayer.setOption("pause_playback_when_no_surface", true);
            // 使用 4 个线程加速解码
            mARPlayer.setOption("software_video_decoding_thread_count", 4);
            // 尽快解码，减少播放延迟
            mARPlayer.setOption("suggest_no_delay", true);
            // 计算渲染的 FPS
            mARPlayer.setOption("output_renderer_fps", true);

            /* 创建实况流 */
            mLiveHttpSource = new LiveHttpSource();
            if (format != null) {
                mLiveHttpSource.setFormat(format);
            }
            if (fps != 0) {
                mLiveHttpSource.setFps(fps);
            }
            // The player reads whatever putInput writes into this source, through this address.
            String liveSrcAddr = mLiveHttpSource.getAddress();

            mARPlayer.setDataSource(liveSrcAddr);
            if (surface == null) {
                mARPlayer.setSurface(null);
            } else {
                if (surface.isSurface()) {
                    mARPlayer.setSurface(surface.asSurface());
                } else if (surface.isGlTarget()){
                    mARPlayer.setGlTarget(surface.asGlTarget());
                }
            }

            Log.i(TAG, "live src addr: " + liveSrcAddr);

            mARPlayer.setOnPreparedListener(new ARPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(ARPlayer mp) {
                    // Drops callbacks from a player that reset has released or that a later init
                    // has replaced.
                    if (!mInited || mARPlayer != mp) {
                        return;
                    }

                    // Playback starts only once the asynchronous prepareAsync below has completed.
                    mARPlayer.start();
                }
            });
            mARPlayer.setOnErrorListener(new ARPlayer.OnErrorListener() {
                @Override
                public void onError(ARPlayer mp, int what, int extra) {
                    if (!mInited || mARPlayer != mp) {
                        return;
                    }

                    invokeErrorCallback(what);
                }
            });
            mARPlayer.setOnCompletionListener(new ARPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(ARPlayer mp) {
                    Log.i(TAG, "player output eos");
                }
            });
            /* 异步准备播放 */
            mARPlayer.prepareAsync();
        } else {
            // InstaPlayer has no prepare step and is started at the end of this branch.
            mInstaPlayer = new InstaPlayer(listenerLooper);
            mInstaPlayer.setPreviewSurface(surface);
            mInstaPlayer.setVideoSize(width, height);
            mInstaPlayer.setFormat(format);
            // The cast truncates, so 29.97 fps becomes 29.
            mInstaPlayer.setSourceStreamFPS((int) fps);
            mInstaPlayer.setOnErrorListener(new InstaPlayer.OnErrorListener() {
                @Override
                public void onError(InstaPlayer player, int errorCode) {
                    if (!mInited || mInstaPlayer != player) {
                        return;
                    }

                    invokeErrorCallback(errorCode);
                }
            });
            mInstaPlayer.start();
        }

        // Set last, so listeners ignore any callback delivered before setup has finished.
        mInited = true;
    }

    public void reset() {
        if (mARPlayer != null) {
            /* 释放 LiveHttpSource */
            mLiveHttpSource.putEOS();
            mLiveHttpSource.stop();
            mLiveHttpSource = null;

            /* 释放 ARPlayer */
            mARPlayer.release();
            mARPlayer = null;
        }

        if (mInstaPlayer != null) {
            mInstaPlayer.release();
            mInstaPlayer = null;
        }

        mInited = false;
    }

    /**
     * InstaPlayer takes the whole ImageData; the live source receives only data_size bytes of
     * data, starting at data_offset.
     */
    public void putInput(ImageData imageData) {
        if (mInstaPlayer != null) {
            mInstaPlayer.put(imageData);
        } else {
            mLiveHttpSource.put(imageData.data, imageData.data_offset, imageData.data_size);
        }
    }

    public SurfaceClient getSurfaceClient() {
        SurfaceClient client;
        // InstaPlayer itself acts as the SurfaceClient.
        if (mInstaPlayer != null) {
            client = mInstaPlayer;
        } else {
            Log.e(TAG, "todo: stab");
            client = new SurfaceClient() {
                @Override
                public ImageInfo getImageInfo() {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.timestampNs = System.nanoTime();
                    return imageInfo;
                }
            };
        }
        return client;
    }

    /**
     * Posting makes the listener run on the handler's thread rather than the player's listener
     * looper.
     */
    private void invokeErrorCallback(int err) {
        mErrorHandler.post(new Runnable() {
            @Override
            public void run() {
                mErrorListener.onError(err);
            }
        });
    }
}
