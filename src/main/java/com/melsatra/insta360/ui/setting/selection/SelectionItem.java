/*
 * Contract for a fixed list of selectable options: each index gives a label, a checked state and
 * an action run when picked.
 */
package com.melsatra.insta360.ui.setting.selection;

import com.melsatra.insta360.ui.setting.SettingSelectionActivity;

public abstract class SelectionItem {
    public abstract String getPrimaryText(int position);

    public abstract void doAction(SettingSelectionActivity activity, int position);

    public abstract boolean isChecked(int position);

    public abstract int size();
}
