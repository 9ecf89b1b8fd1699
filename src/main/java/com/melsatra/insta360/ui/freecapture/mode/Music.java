/*
 * Describes one track and drives its playback. getTempFile copies the asset into the cache once,
 * and play hands that path to a MediaPlayer that this object owns until release. The player field
 * is transient, so toGsonString and createFromGsonString round-trip only the title, asset path,
 * duration and points. A restored Music starts with no player. play always releases any earlier
 * player first, so one Music never holds two players.
 */
package com.melsatra.insta360.ui.freecapture.mode;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A background track for free capture, from the app's assets: its title, its file, its length and
 * its beat points (ms), which the cut snaps to. A track without a file is the "none" choice.
 */
public class Music {

    private String mTitle;
    private String mAssetPath;
    private long mDuration;
    private long[] mPoints;

    /**
     * transient keeps Gson from writing the player. It is null whenever nothing was prepared or
     * after release.
     */
    private transient MediaPlayer mPlayer;

    public Music(String title, String assetPath, long duration, long[] points) {
        mTitle = title;
        mAssetPath = assetPath;
        mDuration = duration;
        mPoints = points;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getDuration() {
        return mDuration;
    }

    public long[] getLongPoints() {
        return mPoints;
    }

    public String getAssetPath() {
        return mAssetPath;
    }

    /**
     * The track copied out of the assets into the cache, so players and the exporter can open it
     * by path; "" for the "none" choice or when the copy fails.
     */
    public String getTempFile(Context context) {
        if (TextUtils.isEmpty(mAssetPath)) {
            return "";
        }
        // The cache file is named after the asset's last path segment alone; for example,
        // "audio/a.mp3" becomes cacheDir/music/a.mp3.
        File file = new File(context.getCacheDir(), "music/" + new File(mAssetPath).getName());
        // An existing cache file is reused without copying, so each asset is copied only once
        // while the cache keeps it.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try (InputStream in = context.getAssets().open(mAssetPath); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at end of stream, and the loop stops on any count of 0 or less.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Deleting the partial file stops a later call from taking it, through the exists
                // check, as a complete copy.
                file.delete();
                return "";
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Plays the track in a loop from offsetPercent of its length; the "none" choice plays nothing.
     */
    public void play(Context context, float offsetPercent) {
        // Releasing first means a second play call restarts from the new offset instead of leaving
        // the old player running.
        release();
        String path = getTempFile(context);
        if (path.isEmpty()) {
            return;
        }
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(path);
            mPlayer.setLooping(true);
            mPlayer.prepare();
            // The offset is a fraction of mDuration: a duration of 60000 ms and an offsetPercent
            // of 0.25 seek to 15000 ms. The cast truncates toward zero.
            mPlayer.seekTo((int) (mDuration * offsetPercent));
            mPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed setup releases the half-built player, so isPlaying reports false.
            release();
        }
    }

    public void setVolume(float volume) {
        if (mPlayer != null) {
            // The same level is set for both channels. The call has no effect when no player
            // exists.
            mPlayer.setVolume(volume, volume);
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    public void start() {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public String toGsonString() {
        return new Gson().toJson(this);
    }

    /**
     * Null for an empty or unreadable string.
     */
    public static Music createFromGsonString(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Gson fills the fields from the JSON, and the transient player stays null.
            return new Gson().fromJson(json, Music.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
