/*
 * Supplies the renderer's video player through a factory; the default player wraps Android's
 * MediaPlayer and, for live sources, ARPlayer, behind the ISurfacePlayer interface. The wrapper
 * keeps its own PLAYER_STATE. Setting a source moves it to INITIALIZED, and preparing starts only
 * once both a source and a Surface are present. The prepared callback reports back through
 * PlayerCallback, and start, pause, stop and seek are gated on the state. initPlayer must run
 * before a source is set, and destroy releases both players and ends the position reports.
 */
package com.melsatra.insta360.sdk.render.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.melsatra.arplayer.ARPlayer;
import com.melsatra.arplayer.GlTarget;

import org.rajawali3d.materials.textures.ISurfacePlayer;

import java.io.FileDescriptor;

/**
 * Makes the player that feeds a renderer's video texture.
 */
public interface IPlayerFactory {
    /**
     * Called with the delegate that receives the prepare and error reports; the default player
     * still needs initPlayer before a source is set.
     */
    ISurfacePlayer makePlayer(PlayerCallback playerCallback);

    /**
     * Plays files and streams into the video texture's Surface: live streams (the camera's local
     * "private://" stream, rtmp, rtsp, "live=yes") through ARPlayer, everything else through Android's
     * MediaPlayer.
     */
    class DefaultPlayerFactory implements IPlayerFactory {
        @Override
        public ISurfacePlayer makePlayer(PlayerCallback playerCallback) {
            return new MediaSurfacePlayer(playerCallback);
        }
    }

    /**
     * Only one of player and livePlayer drives playback: once livePlayer exists, preparing and
     * starting go through it and the MediaPlayer is never prepared.
     */
    class MediaSurfacePlayer implements ISurfacePlayer {
        private final PlayerCallback callback;
        private MediaPlayer player;
        private ARPlayer livePlayer;
        /**
         * Tracked here rather than queried from the players; every gate below reads it.
         */
        private PLAYER_STATE state = PLAYER_STATE.IDLE;
        private Surface surface;
        private boolean hasSource;
        /**
         * Looping and volume are remembered so they can be applied at prepare time, even if they
         * were set before the MediaPlayer existed.
         */
        private boolean looping;
        private float volume = 1f;
        private OnPreparedListener onPreparedListener;
        private OnCompletionListener onCompletionListener;
        private OnSeekCompleteListener onSeekCompleteListener;
        private OnErrorListener onErrorListener;
        private OnInfoListener onInfoListener;
        private OnBufferingUpdateListener onBufferingUpdateListener;
        private OnStateChangedListener onStateChangedListener;
        /**
         * Stores what setOption receives, keyed by option name; getExtra returns this same Bundle.
         */
        private final Bundle extra = new Bundle();
        /** MediaPlayer reports no position: it is read and passed on while playing. */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable positionReport = new Runnable() {
            @Override
            public void run() {
                if (onStateChangedListener != null) {
                    onStateChangedListener.onPositionChanged(getCurrentPosition(), getDuration());
                }
                // Reschedules itself every 200 ms only while STARTED, so pause, stop, completion
                // or an error end the loop after one last report.
                if (state == PLAYER_STATE.STARTED) {
                    handler.postDelayed(this, 200);
                }
            }
        };

        MediaSurfacePlayer(PlayerCallback callback) {
            this.callback = callback;
        }

        @Override
        public void initPlayer() {
            // Creates a fresh MediaPlayer and resets the state; it must run before any
            // setDataSource, because those calls use this player directly.
            player = new MediaPlayer();
            state = PLAYER_STATE.IDLE;
            hasSource = false;
            // Each MediaPlayer callback updates the state first, then tells PlayerCallback and the
            // interface listener, passing this wrapper instead of the MediaPlayer.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    state = PLAYER_STATE.PREPARED;
                    if (callback != null) {
                        callback.onPlayerPrepareOK();
                    }
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(MediaSurfacePlayer.this);
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    state = PLAYER_STATE.PLAYBACKCOMPLETED;
                    if (onStateChangedListener != null) {
                        onStateChangedListener.onStopped();
                    }
                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion(MediaSurfacePlayer.this);
                    }
                }
            });
            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (onSeekCompleteListener != null) {
                        onSeekCompleteListener.onSeekComplete(MediaSurfacePlayer.this);
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    state = PLAYER_STATE.ERROR;
                    if (callback != null) {
                        callback.onPlayerError(what, extra);
                    }
                    // True only if an error listener handled the error; Android's MediaPlayer
                    // calls its completion listener after an unhandled error.
                    return onErrorListener != null && onErrorListener.onError(MediaSurfacePlayer.this, what, extra);
                }
            });
            player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return onInfoListener != null && onInfoListener.onInfo(MediaSurfacePlayer.this, what, extra);
                }
            });
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (onBufferingUpdateListener != null) {
                        onBufferingUpdateListener.onBufferingUpdate(MediaSurfacePlayer.this, percent);
                    }
                }
            });
            // The Surface may have arrived through onCreateSurface before this MediaPlayer
            // existed.
            if (surface != null) {
                player.setSurface(surface);
            }
        }

        /** Prepares once both the data source and the Surface are there. */
        private void prepareIfReady() {
            // Both branches require INITIALIZED and switch to PREPARING, so preparation starts
            // once however often this runs. The live branch is tried first, so a live source never
            // prepares the MediaPlayer. If the source comes first, the state is INITIALIZED with
            // no Surface and nothing happens; the later onCreateSurface calls this again and
            // preparation starts.
            if (livePlayer != null && surface != null && state == PLAYER_STATE.INITIALIZED) {
                state = PLAYER_STATE.PREPARING;
                livePlayer.setSurface(surface);
                livePlayer.prepareAsync();
            } else if (player != null && hasSource && surface != null && state == PLAYER_STATE.INITIALIZED) {
                state = PLAYER_STATE.PREPARING;
                // Looping and volume stored earlier are applied just before prepareAsync.
                player.setLooping(looping);
                player.setVolume(volume, volume);
                player.prepareAsync();
            }
        }

        /**
         * Also runs for live sources, so hasSource is true whichever player holds the source.
         */
        private void sourceSet() {
            hasSource = true;
            state = PLAYER_STATE.INITIALIZED;
            prepareIfReady();
        }

        @Override
        public void setDataSource(Context context, Uri uri) throws Throwable {
            player.setDataSource(context, uri);
            sourceSet();
        }

        @Override
        public void setDataSource(String path) throws Throwable {
            // Live paths go to ARPlayer and never reach the MediaPlayer.
            if (isLiveStream(path)) {
                openLive(path);
            } else {
                player.setDataSource(path);
            }
            sourceSet();
        }

        private static boolean isLiveStream(String path) {
            String lower = path.toLowerCase();
            return lower.startsWith("private://") || lower.startsWith("rtmp://") || lower.startsWith("rtsp://")
                    || lower.contains("live=yes");
        }

        private void openLive(String path) {
            // The context comes from the callback, and is null when there is no callback.
            livePlayer = new ARPlayer(callback != null ? callback.getContext() : null, Looper.getMainLooper());
            livePlayer.setOnPreparedListener(new ARPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(ARPlayer mp) {
                    state = PLAYER_STATE.PREPARED;
                    if (callback != null) {
                        callback.onPlayerPrepareOK();
                    }
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(MediaSurfacePlayer.this);
                    }
                }
            });
            // Same state change and reporting as the MediaPlayer error path, but ARPlayer's
            // callback returns nothing, so the listener's result is not used.
            livePlayer.setOnErrorListener(new ARPlayer.OnErrorListener() {
                @Override
                public void onError(ARPlayer mp, int what, int extra) {
                    state = PLAYER_STATE.ERROR;
                    if (callback != null) {
                        callback.onPlayerError(what, extra);
                    }
                    if (onErrorListener != null) {
                        onErrorListener.onError(MediaSurfacePlayer.this, what, extra);
                    }
                }
            });
            livePlayer.setOnCompletionListener(new ARPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(ARPlayer mp) {
                    state = PLAYER_STATE.PLAYBACKCOMPLETED;
                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion(MediaSurfacePlayer.this);
                    }
                }
            });
            // Only sets the source; preparing waits for prepareIfReady once a Surface is there.
            livePlayer.setDataSource(path);
        }

        @Override
        public void setDataSource(FileDescriptor fd) throws Throwable {
            player.setDataSource(fd);
            sourceSet();
        }

        @Override
        public void setDataSource(FileDescriptor fd, long offset, long length) throws Throwable {
            player.setDataSource(fd, offset, length);
            sourceSet();
        }

        @Override
        public void onCreateSurface(Surface surface) {
            this.surface = surface;
            // While INITIALIZED, the live player is left alone, because prepareIfReady hands it
            // the Surface right before prepareAsync.
            if (livePlayer != null && state != PLAYER_STATE.INITIALIZED) {
                livePlayer.setSurface(surface);
            }
            if (player != null) {
                player.setSurface(surface);
                // A Surface that arrives after the source is what starts preparation.
                prepareIfReady();
            }
        }

        @Override
        public void onReleaseSurface(Surface surface) {
            // Only the Surface in use is cleared, so a late release of an older Surface keeps the
            // newer one in place.
            if (this.surface == surface) {
                this.surface = null;
                if (player != null) {
                    player.setSurface(null);
                }
            }
        }

        /**
         * Video goes only through the Surface, which is why useGLTarget returns false and these
         * callbacks are empty.
         */
        @Override
        public void onCreateGLTarget(GlTarget glTarget) {
        }

        @Override
        public void onReleaseGLTarget(GlTarget glTarget) {
        }

        @Override
        public boolean useGLTarget() {
            return false;
        }

        @Override
        public void setOption(String name, boolean value) {
            extra.putBoolean(name, value);
        }

        @Override
        public void setOption(String name, long value) {
            extra.putLong(name, value);
        }

        @Override
        public void setOption(String name, int value) {
            extra.putInt(name, value);
        }

        @Override
        public void setOption(String name, double value) {
            extra.putDouble(name, value);
        }

        @Override
        public void setLooping(boolean isLooping) {
            looping = isLooping;
            if (player != null) {
                player.setLooping(isLooping);
            }
        }

        private boolean canPlay() {
            // Playback is allowed from PREPARED onwards and again after completion; IDLE,
            // INITIALIZED, PREPARING, STOPPED and ERROR are refused.
            return (player != null || livePlayer != null) && (state == PLAYER_STATE.PREPARED || state == PLAYER_STATE.STARTED
                    || state == PLAYER_STATE.PAUSED || state == PLAYER_STATE.PLAYBACKCOMPLETED);
        }

        @Override
        public void start() {
            if (canPlay()) {
                // A live player, when present, takes the start; otherwise the MediaPlayer does.
                if (livePlayer != null) {
                    livePlayer.start();
                } else {
                    player.start();
                }
                state = PLAYER_STATE.STARTED;
                if (onStateChangedListener != null) {
                    onStateChangedListener.onPlaying();
                }
                // Removing first keeps repeated starts from stacking several 200 ms loops; running
                // at once reports the position without waiting.
                handler.removeCallbacks(positionReport);
                positionReport.run();
            }
        }

        @Override
        public void resume() {
            start();
        }

        @Override
        public void pause() {
            // Pause, stop, seek, position and duration act only on the MediaPlayer; for a live
            // stream they do nothing or return 0.
            if (state == PLAYER_STATE.STARTED && livePlayer == null) {
                player.pause();
                state = PLAYER_STATE.PAUSED;
                if (onStateChangedListener != null) {
                    onStateChangedListener.onPaused();
                }
            }
        }

        @Override
        public void stop() {
            if (canPlay() && livePlayer == null) {
                player.stop();
                state = PLAYER_STATE.STOPPED;
                if (onStateChangedListener != null) {
                    onStateChangedListener.onStopped();
                }
            }
        }

        @Override
        public int getCurrentPosition() {
            return canPlay() && livePlayer == null ? player.getCurrentPosition() : 0;
        }

        @Override
        public long getDuration() {
            return canPlay() && livePlayer == null ? player.getDuration() : 0;
        }

        @Override
        public boolean isPlaying() {
            // Read from the tracked state, not asked of the players.
            return state == PLAYER_STATE.STARTED;
        }

        @Override
        public void seekTo(int pos) {
            if (canPlay() && livePlayer == null) {
                player.seekTo(pos);
            }
        }

        @Override
        public float getVolume() {
            return volume;
        }

        @Override
        public void setVolume(float value) {
            // Stored even without a MediaPlayer, and applied again in prepareIfReady.
            volume = value;
            if (player != null) {
                player.setVolume(value, value);
            }
        }

        @Override
        public String getGyro() {
            // This player supplies no gyro string.
            return null;
        }

        @Override
        public void destroy() {
            // Stops the position loop, releases both players and returns to IDLE; a new source
            // then needs initPlayer first.
            handler.removeCallbacks(positionReport);
            if (livePlayer != null) {
                livePlayer.release();
                livePlayer = null;
            }
            if (player != null) {
                player.release();
                player = null;
            }
            state = PLAYER_STATE.IDLE;
            hasSource = false;
        }

        @Override
        public Bundle getExtra() {
            return extra;
        }

        @Override
        public boolean readExtras() {
            return false;
        }

        @Override
        public void setOnRenderingFpsUpdateListener(OnRenderingFpsUpdateListener listener) {
        }

        @Override
        public void setOnRendererFpsReportListener(OnRendererFpsReportListener listener) {
        }

        @Override
        public void setOnStateChangedListener(OnStateChangedListener listener) {
            onStateChangedListener = listener;
        }

        @Override
        public void setOnPreparedListener(OnPreparedListener listener) {
            onPreparedListener = listener;
        }

        @Override
        public void setOnCompletionListener(OnCompletionListener listener) {
            onCompletionListener = listener;
        }

        @Override
        public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
            onBufferingUpdateListener = listener;
        }

        @Override
        public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
            onSeekCompleteListener = listener;
        }

        @Override
        public void setOnErrorListener(OnErrorListener listener) {
            onErrorListener = listener;
        }

        @Override
        public void setOnInfoListener(OnInfoListener listener) {
            onInfoListener = listener;
        }
    }
}
