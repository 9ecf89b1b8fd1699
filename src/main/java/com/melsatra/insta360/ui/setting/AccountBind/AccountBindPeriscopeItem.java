/*
 * Account-bind row that shows a label from a string resource and, always, the unbind string as its
 * value. Its bind, unbind and login-result hooks have empty bodies, so a tap changes nothing.
 */
package com.melsatra.insta360.ui.setting.AccountBind;

import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.SettingAccountBindActivity;

public class AccountBindPeriscopeItem extends AccountBindBaseItem {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.periscope);
    }

    @Override
    public String getValueText() {
        return FrameworksStringUtils.getInstance().getString(R.string.unbind);
    }

    @Override
    public void bind(SettingAccountBindActivity activity) {
    }

    @Override
    protected void unbind(int eventId, SettingAccountBindActivity activity) {
    }

    @Override
    public void onLoginResult(int requestCode, int resultCode, Intent data) {
    }
}
