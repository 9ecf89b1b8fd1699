package com.umeng.socialize.utils;

import android.app.Dialog;

/** Stand-in for the Umeng share SDK 6.0 (never on a registry): shows and hides a dialog safely. */
public class SocializeUtils {

    public static void safeShowDialog(Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (RuntimeException e) {
            // the window's activity is gone
        }
    }

    public static void safeCloseDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (RuntimeException e) {
            // the window's activity is gone
        }
    }
}
