/*
 * start() first records the audio mode, speakerphone and mute state. It then switches to
 * communication mode with the microphone unmuted and builds the set of available devices. Finally
 * it sets the speakerphone for the chosen device and reports both to the listener. stop() puts the
 * three saved values back. The running flag pairs the two calls: a second start() is logged and
 * ignored, and stop() without start() does nothing.
 */
package com.melsatra.webrtc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

/**
 * Puts the phone's audio into call mode for the length of a call and picks the device the call is
 * heard on: a wired headset when one is plugged in, else the speaker phone, as a video call is
 * held away from the ear. stop() gives back the settings found at start().
 */
public class AppRTCAudioManager {
    private static final String TAG = "AppRTCAudioManager";

    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, NONE }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context apprtcContext;
    private final AudioManager audioManager;
    /**
     * True between start() and stop(). It keeps a repeated start() from saving call settings over
     * the ones found first.
     */
    private boolean running;
    private int savedAudioMode;
    private boolean savedIsSpeakerPhoneOn;
    private boolean savedIsMicrophoneMute;

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    private AppRTCAudioManager(Context context) {
        apprtcContext = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void start(AudioManagerEvents audioManagerEvents) {
        if (running) {
            Log.e(TAG, "AudioManager is already active");
            return;
        }
        running = true;
        // These are saved before anything is changed, so stop() can return the phone to exactly
        // this state.
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        savedIsMicrophoneMute = audioManager.isMicrophoneMute();

        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);

        // The speaker phone is always listed, and the earpiece only on devices with telephony. The
        // earpiece is never the one selected below.
        Set<AudioDevice> available = EnumSet.of(AudioDevice.SPEAKER_PHONE);
        if (apprtcContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            available.add(AudioDevice.EARPIECE);
        }
        if (audioManager.isWiredHeadsetOn()) {
            available.add(AudioDevice.WIRED_HEADSET);
        }
        // Example: with a headset plugged in, the result is WIRED_HEADSET and
        // setSpeakerphoneOn(false). Otherwise it is SPEAKER_PHONE and setSpeakerphoneOn(true).
        AudioDevice selected = available.contains(AudioDevice.WIRED_HEADSET)
                ? AudioDevice.WIRED_HEADSET : AudioDevice.SPEAKER_PHONE;
        audioManager.setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE);
        Log.d(TAG, "Audio device: " + selected + " of " + available);
        // The listener may be null; the device is chosen and applied either way.
        if (audioManagerEvents != null) {
            audioManagerEvents.onAudioDeviceChanged(selected, available);
        }
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMicrophoneMute(savedIsMicrophoneMute);
        // The mode is restored last, after speakerphone and mute, which undoes start() in reverse
        // order.
        audioManager.setMode(savedAudioMode);
    }
}
