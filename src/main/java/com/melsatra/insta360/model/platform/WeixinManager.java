/*
 * Helpers for sharing to WeChat: a transaction tag for requests, and an explicit intent that opens
 * WeChat's timeline share screen with one image file.
 */
package com.melsatra.insta360.model.platform;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class WeixinManager {

    /** The one WeChat app id, used by the application, the WeChat and the Moments targets. */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static String buildTransaction(String type) {
        // Appends the current time in milliseconds to type, or uses the time alone when type is
        // null. Two calls in the same millisecond give the same tag.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    // Hands a scanned image to WeChat's Moments share screen.
    public static void exeMomentsShare(Activity activity, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The explicit component targets that one screen; startActivity throws
        // ActivityNotFoundException when no app provides it.
        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

}
