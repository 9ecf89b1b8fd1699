/*
 * Shows the installed app version as the row value and flags an update when AppVersionUtils
 * reports a later version.
 */
package com.melsatra.insta360.ui.setting.about;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.SettingAboutActivity;
import com.melsatra.insta360.ui.view.dialog.DialogUtils;
import com.melsatra.insta360.util.AppVersionUtils;
import com.melsatra.insta360.util.SystemUtils;

public class AboutItemAppUpgrade extends AboutItem {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.app_update);
    }

    @Override
    public boolean hasUpdate()
    {
        return AppVersionUtils.hasLaterAppVersion();
    }

    @Override
    public String getValueText() {
        return SystemUtils.getAppVersionName();
    }

    @Override
    public void doAction(SettingAboutActivity activity) {
        // With no later version, the tap is ignored and no analytics event is sent; otherwise the
        // event is logged before the upgrade dialog opens.
        if (hasUpdate()) {
            UmengSettingAnalystic.settingDoAppUpgrade();
            DialogUtils.showAppUpgradeDialog(activity);
        }
    }
}
