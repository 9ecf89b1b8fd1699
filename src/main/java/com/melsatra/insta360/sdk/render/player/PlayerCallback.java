/*
 * Lets a player reach the app Context and report that it finished preparing or failed, with what
 * and extra codes.
 */
package com.melsatra.insta360.sdk.render.player;

import android.content.Context;

/**
 * What a player made by an {@link IPlayerFactory} reports back to the renderer's player delegate.
 */
public interface PlayerCallback {
    Context getContext();

    void onPlayerPrepareOK();

    void onPlayerError(int what, int extra);
}
