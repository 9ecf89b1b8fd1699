/*
 * Keeps the chosen music in shared preferences as a Gson string, along with its start offset as a
 * percentage and its playback volume. It reads each value back under a fixed key.
 */
package com.melsatra.insta360.ui.freecapture.utils;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.ui.freecapture.mode.Music;

public class MusicChooseLocalConfig {
    private static final String MUSIC = "MUSIC";
    private static final String OFFSET_PERCENT = "OFFSET_PERCENT";
    private static final String VOLUME = "VOLUME";

    public static void save(Music music, float offsetPercent, float volume) {
        SharedPreferenceUtils.setString(MUSIC, music.toGsonString());
        SharedPreferenceUtils.setFloat(OFFSET_PERCENT, offsetPercent);
        SharedPreferenceUtils.setFloat(VOLUME, volume);
    }

    /**
     * Only the volume is updated. The stored music and offset stay as they were.
     */
    public static void save(float volume) {
        SharedPreferenceUtils.setFloat(VOLUME, volume);
    }

    public static Music getMusicFromLocal() {
        return Music.createFromGsonString(SharedPreferenceUtils.getString(MUSIC, ""));
    }

    /**
     * Returns 0 when no offset has been saved yet.
     */
    public static float getOffsetFromLocal() {
        return SharedPreferenceUtils.getFloat(OFFSET_PERCENT, 0f);
    }

    /**
     * Returns 0.5 when no volume has been saved yet.
     */
    public static float getVolumeFromLocal() {
        return SharedPreferenceUtils.getFloat(VOLUME, 0.5f);
    }
}
