/*
 * Replaces MediaScannerConnection.scanFile so that callers get their completion callback. A single
 * Runnable is posted to the main looper, and it reports each path in order. A path gets its file
 * Uri if the file exists at that moment, and null otherwise. The callback runs only when a test
 * lets the main looper run.
 */
package com.melsatra.insta360one.app;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's media scanner (every run takes it, robolectric.properties): Android scans each file
 * it is handed and then tells the caller where it is found, which Robolectric's scanner never
 * does. The host has no media store: a file that exists is found at its own Uri, a missing one at
 * none, answered on the main thread.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    @Implementation
    protected static void scanFile(Context context, final String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        // With no paths or no callback, nothing is posted and no callback ever comes.
        if (paths == null || callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (String path : paths) {
                    File file = new File(path);
                    // Existence is checked when the posted task runs, not when scanFile was
                    // called.
                    callback.onScanCompleted(path, file.exists() ? Uri.fromFile(file) : null);
                }
            }
        });
    }
}
