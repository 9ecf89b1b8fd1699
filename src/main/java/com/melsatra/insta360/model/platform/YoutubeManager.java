/*
 * Hands a video to the YouTube app for upload. It builds the YouTube upload intent for a content
 * Uri, grants read and write access on that Uri, starts the intent and then finishes the calling
 * screen. One overload resolves a file path to a Uri through ShareResourceUtils; the other takes
 * the Uri directly. Both show a toast when the Uri is null.
 */
package com.melsatra.insta360.model.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.log.Logger;
import com.google.android.youtube.player.YouTubeIntents;

public class YoutubeManager {

    public static final Logger logger = Logger.getLogger(YoutubeManager.class);

    /**
     * 分享到 Youtube 平台
     *
     * @param context
     */

    public static void shareToYoutube(Context context, String uploadFilePath) {

        // A null Uri shows the toast instead of starting the share.
        Uri uri = ShareResourceUtils.getVideoUri(uploadFilePath, context.getContentResolver());
        if (uri == null) {
            Toast.makeText(context, R.string.share_resource_not_found, Toast.LENGTH_LONG).show();
        } else {
            // This grant goes to the app's own package; the flags added to the intent below are
            // what let the receiving app read and write the Uri.
            context.grantUriPermission(context.getPackageName(), uri, (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            Intent intent = YouTubeIntents.createUploadIntent(context, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                // context must be an Activity, since it is cast in order to finish it; the screen
                // closes only when startActivity did not throw.
                context.startActivity(intent);
                ((Activity)context).finish();
            } catch (ActivityNotFoundException e) {
                // No installed app can take the upload intent; stay on the current screen.
            }
        }
    }

    public static void shareToYoutube(Context context, Uri uri) {

        if (uri == null) {
            Toast.makeText(context, R.string.share_resource_not_found, Toast.LENGTH_LONG).show();
        } else {
            context.grantUriPermission(context.getPackageName(), uri, (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            Intent intent = YouTubeIntents.createUploadIntent(context, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                context.startActivity(intent);
                ((Activity)context).finish();
            } catch (ActivityNotFoundException e) {
                // No installed app can take the upload intent; stay on the current screen.
            }
        }
    }
}
