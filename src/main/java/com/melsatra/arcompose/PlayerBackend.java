package com.melsatra.arcompose;

/**
 * Same choices as PlayerAdapter.PlayerImpl.
 */
public enum PlayerBackend {
    /**
     * based on arplayer
     */
    ARPlayer,
    /**
     * Wrapper to MediaCodecPlayer(InstaPlayer) based on Android MediaCodec.
     */
    MediaCodecPlayer
}
