package com.umeng.socialize;

import android.app.Dialog;

/** Stand-in for the Umeng share SDK 6.0 (never on a registry): the app's progress dialog, if set. */
public class Config {
    public static Dialog dialog = null;
}
