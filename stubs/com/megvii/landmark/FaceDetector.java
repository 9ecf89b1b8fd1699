package com.megvii.landmark;

/** Stand-in for the Megvii landmark SDK (vendor download, native): the state type it reports. */
public class FaceDetector {

    public enum DetectState {
        Reverse
    }
}
