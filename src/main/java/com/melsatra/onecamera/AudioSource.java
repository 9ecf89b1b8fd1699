/*
 * Holds a single value, which OneCamera stores through setAudioSource.
 */
package com.melsatra.onecamera;

/**
 * Where the stream's audio comes from.
 */
public enum AudioSource {
    AUDIO_CAMERA,
}
