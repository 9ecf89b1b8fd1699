/*
 * Loads the package's shared native libraries once per process. Each class that needs native code
 * calls this from its static initializer. The lock and flag make repeated or concurrent calls
 * return at once after the first full load.
 */
package com.melsatra.arcompose;

import com.melsatra.nativeutils.Log;

public class NativeLibsLoader {

    private static final String TAG = "NativeLibsLoader";

    private static boolean mLoaded;
    private static final Object mSyncObject = new Object();

    public static void load()
    {
        synchronized (mSyncObject) {
            if(mLoaded) return;

            Log.i(TAG, "load arcompose native libs");

            // load stl
            System.loadLibrary("c++_shared");

            // load utils
            System.loadLibrary("native_utils");

            // load apeg
            System.loadLibrary("event");
            System.loadLibrary("apeg");
            System.loadLibrary("turbojpeg");

            // load libarypto.so
            System.loadLibrary("arypto");

            // load libasl.so
            System.loadLibrary("asl");

            // load libyuv.so
            System.loadLibrary("yuv");

            // load arffmpeg
            System.loadLibrary("arffmpeg");

            // load arcompose
            System.loadLibrary("arcompose");

            // Set only after every library has loaded.
            mLoaded = true;

            Log.i(TAG, "arcompose native libs loaded");
        }
    }

}
