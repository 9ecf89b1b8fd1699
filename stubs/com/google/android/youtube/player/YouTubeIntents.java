package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Stand-in for the YouTube Android Player API (a jar download, not served): the upload intent. */
public class YouTubeIntents {
    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    public static Intent createUploadIntent(Context context, Uri videoUri) {
        if (videoUri == null) {
            throw new IllegalArgumentException("videoUri can't be null");
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(YOUTUBE_PACKAGE);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
        return intent;
    }
}
