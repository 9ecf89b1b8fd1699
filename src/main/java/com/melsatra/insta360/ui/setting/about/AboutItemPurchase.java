/*
 * Row with a trailing image that logs an analytics event and then opens the purchase link through
 * SystemUtils.
 */
package com.melsatra.insta360.ui.setting.about;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.SettingAboutActivity;
import com.melsatra.insta360.util.SystemUtils;

public class AboutItemPurchase extends AboutItem {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.buy);
    }

    @Override
    public boolean hasAfterImage() {
        return true;
    }

    @Override
    public void doAction(SettingAboutActivity activity) {
        // Logged before the link opens, so it counts taps whatever the link does.
        UmengSettingAnalystic.settingPurchase();
        SystemUtils.openPurchaseLink(activity);
    }

}
