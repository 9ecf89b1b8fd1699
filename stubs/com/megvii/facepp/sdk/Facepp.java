package com.megvii.facepp.sdk;

import android.graphics.Rect;

/** Stand-in for the Megvii Face++ SDK (vendor download, native): the type of a found face. */
public class Facepp {

    public static class Face {
        public Rect rect;
        public float confidence;
        public float roll;
    }
}
