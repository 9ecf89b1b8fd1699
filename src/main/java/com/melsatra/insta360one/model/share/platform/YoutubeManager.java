/*
 * Hands a media Uri to the installed YouTube app's upload screen through the YouTube player
 * library's upload intent, or shows a toast when the Uri is null.
 */
package com.melsatra.insta360one.model.share.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.util.Logger;
import com.google.android.youtube.player.YouTubeIntents;

public class YoutubeManager {
    public static final Logger logger = Logger.getLogger(YoutubeManager.class);

    public static void shareToYoutube(Context context, Uri uri) {
        if (uri == null) {
            Toast.makeText(context, R.string.share_resource_not_found, Toast.LENGTH_LONG).show();
        } else {
            // Grants read and write access on the Uri to this app's own package before the intent
            // is built.
            context.grantUriPermission(context.getPackageName(), uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Intent shareIntent = YouTubeIntents.createUploadIntent(context, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                // Closing the caller only after startActivity succeeds keeps it open when no app
                // takes the intent; context must be an Activity for the cast.
                context.startActivity(shareIntent);
                ((Activity) context).finish();
            } catch (ActivityNotFoundException e) {
                // No installed app can take the upload intent; stay on the current screen.
            }
        }
    }
}
