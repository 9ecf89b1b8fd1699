/*
 * A settings row labelled with the weibo_bind string that sets its value text to null and has an
 * empty tap action, so it supplies a label and a tap changes nothing.
 */
package com.melsatra.insta360.ui.setting.settingitem.action;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.SettingFragment;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemAction;

public class SettingItemBindWeibo extends SettingItemAction {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.weibo_bind);
    }

    @Override
    public String getValueText() {
        return null;
    }

    @Override
    public void doAction(SettingFragment settingFragment) {


    }
}
