/*
 * Settings entry with a fixed label that opens TestActivity from the fragment's context and never
 * reports an update.
 */
package com.melsatra.insta360one.test;

import com.melsatra.insta360.ui.setting.SettingFragment;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemAction;

public class SettingItemTest extends SettingItemAction {

    @Override
    public String getPrimaryText() {
        return "测试页面";
    }

    @Override
    public void doAction(SettingFragment fragment) {
        TestActivity.launch(fragment.getContext());
    }

    @Override
    public boolean hasUpdate() {
        return false;
    }

}
