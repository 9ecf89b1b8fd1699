/*
 * Hides the soft keyboard for an activity, using the window token of its focused view.
 */
package com.melsatra.insta360one.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        IBinder iBinder = null;
        // With no focused view, the token stays null and is still passed to the input method
        // manager.
        if (view != null) {
            iBinder = view.getWindowToken();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A flags value of 0 hides the keyboard with neither of the implicit-only or not-always
        // conditions.
        inputMethodManager.hideSoftInputFromWindow(iBinder, 0);
    }

}
