/*
 * The states that the surface player's gates test, from IDLE through ERROR.
 */
package com.melsatra.insta360.sdk.render.player;

/**
 * States of a surface player, in the order a media player passes them.
 */
public enum PLAYER_STATE {
    IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACKCOMPLETED, ERROR
}
