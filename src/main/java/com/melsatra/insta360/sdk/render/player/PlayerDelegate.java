/*
 * Creates the renderer's player through the given factory, initialises it at once and passes
 * itself in as the PlayerCallback. Every control and listener call is forwarded only when a player
 * exists. With no factory, the delegate stays usable: commands do nothing and queries return false
 * or 0.
 */
package com.melsatra.insta360.sdk.render.player;

import android.content.Context;

import org.rajawali3d.materials.textures.ISurfacePlayer;

/**
 * The renderer's handle on its video player (made by the factory, none without one): forwards the
 * controls and listeners, and is the callback the player reports to.
 */
public class PlayerDelegate implements PlayerCallback {
    private final Context context;
    private final ISurfacePlayer player;

    public PlayerDelegate(Context context, IPlayerFactory factory) {
        this.context = context;
        // A null factory, or one that returns null, leaves player null for the delegate's whole
        // life, since the field is final.
        player = factory != null ? factory.makePlayer(this) : null;
        if (player != null) {
            // initPlayer runs here, before any source is set; the default player needs this
            // because its setDataSource uses the MediaPlayer created there.
            player.initPlayer();
        }
    }

    public ISurfacePlayer getPlayer() {
        return player;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Reports end here and nothing reacts to them; code that needs them sets listeners through the
     * delegate, which the player also notifies.
     */
    @Override
    public void onPlayerPrepareOK() {
    }

    @Override
    public void onPlayerError(int what, int extra) {
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void resume() {
        if (player != null) {
            player.resume();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void seekTo(int position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public float getVolume() {
        // Returns 0 when there is no player, whereas the default player starts at volume 1.
        return player != null ? player.getVolume() : 0f;
    }

    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    public void setLooping(boolean looping) {
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public void setOnPreparedListener(ISurfacePlayer.OnPreparedListener listener) {
        if (player != null) {
            player.setOnPreparedListener(listener);
        }
    }

    public void setOnStateChangedListener(ISurfacePlayer.OnStateChangedListener listener) {
        if (player != null) {
            player.setOnStateChangedListener(listener);
        }
    }

    public void setOnSeekCompleteListener(ISurfacePlayer.OnSeekCompleteListener listener) {
        if (player != null) {
            player.setOnSeekCompleteListener(listener);
        }
    }

    public void setOnCompletionListener(ISurfacePlayer.OnCompletionListener listener) {
        if (player != null) {
            player.setOnCompletionListener(listener);
        }
    }
}
