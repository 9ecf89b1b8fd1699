package com.garsavo.sdk.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;

public class VeeRShareLib {

    private static String package_name = "com.garsavo.veer";

    public enum StereoType {
        Mono, SideBySide, TopToBottom
    }

    /**
     * Opens the VeeR app to upload the given video. If the app is not installed,
     * its store page (or the download web page) is opened instead.
     *
     * @param context Context
     * @param file_path String path of the video to share
     * @param tags List of strings representing tags for this video
     * @param stereoType VeeRShareLib.StereoType how this video should be displayed
     * @param horizontal_fov int Horizontal Field of view for this video in degrees
     * @param vertical_fov int Vertical Field of view for this video in degrees
     * @return boolean True if the VeeR app was opened, else false.
     * @see StereoType
     */
    public static boolean shareToVeeR(Context context, String file_path, ArrayList<String> tags, StereoType stereoType, int horizontal_fov, int vertical_fov) {
        try {
            // Throws NameNotFoundException when the VeeR package is absent, which routes to the
            // store/web fallback below instead of firing an intent nothing can handle.
            context.getPackageManager().getApplicationInfo(package_name, 0);

            Uri.Builder builder = new Uri.Builder();

            // The upload request goes as a deep link; the receiving app reads these query keys by
            // name, so renaming any of them changes what it sees.
            builder.scheme("veer")
                    .authority("openios.veervr.tv")
                    .appendPath("upload")
                    .appendQueryParameter("file_path", file_path)
                    .appendQueryParameter("share_from_sdk", "1");

            if (tags != null && tags.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (String tag : tags) {
                    // Blank or whitespace-only tags are dropped; a null element would throw here,
                    // since trim() is called on it directly.
                    if (!tag.trim().isEmpty())
                        sb = sb.append(tag).append(",");
                }
                // Every kept tag is followed by a comma, e.g. ["a", " ", "b"] gives "a,b," before
                // the trailing comma is cut to "a,b".
                String tag_string = sb.toString();

                // Clean up extra comma if exists
                if (tag_string.endsWith(",")) {
                    tag_string = tag_string.substring(0, tag_string.lastIndexOf(","));
                }
                // When every tag was blank the string is empty and no "tags" parameter is sent at
                // all.
                if (!tag_string.isEmpty())
                    builder.appendQueryParameter("tags", tag_string);
            }
            // A null stereoType throws NullPointerException here, which this method does not
            // catch.
            switch (stereoType) {
                case Mono:
                    builder.appendQueryParameter("is_stereo", "false");
                    break;
                case SideBySide:
                    builder.appendQueryParameter("is_stereo", "true");
                    builder.appendQueryParameter("is_left_right", "true");
                    break;
                case TopToBottom:
                    builder.appendQueryParameter("is_stereo", "true");
                    builder.appendQueryParameter("is_left_right", "false");
                    break;
            }

            // Field-of-view values are passed through as given, with no range check.
            builder.appendQueryParameter("fov_horizontal", "" + horizontal_fov);
            builder.appendQueryParameter("fov_vertical", "" + vertical_fov);
            Uri uri = builder.build();

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Returns true once the intent is started, whether or not the app then accepts the
            // upload.
            context.startActivity(intent);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
            } catch (ActivityNotFoundException anfe) {
                Uri uri = Uri.parse("http://app.veer.tv/third_party");

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                context.startActivity(intent);
            }
            // Returns false whenever the app was not installed, even though a store or web page
            // may have opened.
            return false;
        }
    }

}
