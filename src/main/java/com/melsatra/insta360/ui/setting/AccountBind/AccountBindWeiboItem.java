/*
 * Binds or unbinds a Weibo account through the AccountBindWeiboPlatform singleton, which holds the
 * account state. Unlike the Facebook row, it loads no profile when constructed. A tap checks the
 * bind state under the activity's bind event id and then either opens the unbind confirmation or
 * logs an analytics event and starts the platform's bind, whose activity result returns through
 * onLoginResult.
 */
package com.melsatra.insta360.ui.setting.AccountBind;

import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.model.setting.AccountBindWeiboPlatform;
import com.melsatra.insta360.ui.setting.SettingAccountBindActivity;

public class AccountBindWeiboItem extends AccountBindBaseItem {

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.weibo_title);
    }

    @Override
    public String getValueText() {
        // A null name means no bound account, so the unbind string is shown instead.
        return AccountBindWeiboPlatform.getInstance().getAccountName() == null ?
                FrameworksStringUtils.getInstance().getString(R.string.unbind) :
                AccountBindWeiboPlatform.getInstance().getAccountName();
    }

    @Override
    public void bind(SettingAccountBindActivity activity) {
        final int bindEventId = activity.getBindEventId();
        if (AccountBindWeiboPlatform.getInstance().isBind(bindEventId)) {
            showUnbindDialog(bindEventId, activity, AccountBindWeiboPlatform.getInstance().getAccountName(), FrameworksStringUtils.getInstance().getString(R.string.weibo_title));
        } else {
            // Recorded before bind is called and whatever its outcome.
            UmengSettingAnalystic.settingBindWeiboAccount();
            AccountBindWeiboPlatform.getInstance().bind(bindEventId, activity);
        }
    }

    @Override
    protected void unbind(int eventId, SettingAccountBindActivity activity) {
        AccountBindWeiboPlatform.getInstance().unbind(eventId, activity);
    }

    @Override
    public void onLoginResult(int requestCode, int resultCode, Intent data) {
        AccountBindWeiboPlatform.getInstance().onLoginResult(requestCode, resultCode, data);
    }
}
