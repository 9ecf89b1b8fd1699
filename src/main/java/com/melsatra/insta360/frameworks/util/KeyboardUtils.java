/*
 * Hides the soft keyboard using the window token of the activity's focused view.
 */
package com.melsatra.insta360.frameworks.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        View v = activity.getCurrentFocus();
        IBinder binder = null;
        // With no focused view the token stays null and the hide request is still sent.
        if (v != null) {
            binder = v.getWindowToken();
        }
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(binder, 0);
    }
}
