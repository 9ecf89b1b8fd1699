/*
 * Keeps at most one progress dialog in a static slot: showing a new one dismisses the earlier one
 * first, and dismissing always empties the slot.
 */
package com.melsatra.insta360.nim.uikit.common.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog the UI kit shows at a time.
 */
public class DialogMaker {

    private static ProgressDialog sProgressDialog;

    public static ProgressDialog showProgressDialog(Context context, String message) {
        // Closes any earlier dialog so two never stack.
        dismissProgressDialog();
        sProgressDialog = new ProgressDialog(context);
        sProgressDialog.setMessage(message);
        sProgressDialog.show();
        return sProgressDialog;
    }

    public static void dismissProgressDialog() {
        if (sProgressDialog != null && sProgressDialog.isShowing()) {
            sProgressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so a later dismiss does nothing.
        sProgressDialog = null;
    }
}
