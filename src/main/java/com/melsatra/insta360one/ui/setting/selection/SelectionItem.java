/*
 * Abstract model for a list of choices on a selection screen, indexed 0 to size() minus 1, each
 * with a label, a checked state and a tap action.
 */
package com.melsatra.insta360one.ui.setting.selection;

import com.melsatra.insta360one.ui.setting.SettingSelectionActivity;

public abstract class SelectionItem {

    public abstract String getPrimaryText(int position);

    public abstract void doAction(final SettingSelectionActivity settingSelectionActivity, int position);

    /**
     * 实现该函数，返回表明当前项是否被选中
     */
    public abstract boolean isChecked(int position);

    public abstract int size();
}
