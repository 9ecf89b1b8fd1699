/*
 * Binds or unbinds a Facebook account through the AccountBindFacebookPlatform singleton, which
 * holds the account state; this row keeps none of its own. The constructor asks the platform to
 * load the profile under the activity's init-profile event id. A tap checks the bind state under
 * the activity's bind event id: if bound, the unbind confirmation opens; if not, an analytics
 * event is logged and the platform's bind starts, and its activity result must come back through
 * onLoginResult.
 */
package com.melsatra.insta360.ui.setting.AccountBind;

import android.content.Intent;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengSettingAnalystic;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.model.setting.AccountBindFacebookPlatform;
import com.melsatra.insta360.ui.setting.SettingAccountBindActivity;

public class AccountBindFacebookItem extends AccountBindBaseItem {

    public AccountBindFacebookItem(SettingAccountBindActivity activity) {
        activity.getInitProfileEventId();
        AccountBindFacebookPlatform.getInstance().initProfile(activity.getInitProfileEventId());
    }

    @Override
    public String getPrimaryText() {
        return FrameworksStringUtils.getInstance().getString(R.string.facebook_title);
    }

    @Override
    public String getValueText() {
        // A null account name from the platform shows the unbind string resource; any non-null
        // name is shown as it is.
        return AccountBindFacebookPlatform.getInstance().getAccountName() == null ?
                FrameworksStringUtils.getInstance().getString(R.string.unbind) :
                AccountBindFacebookPlatform.getInstance().getAccountName();
    }

    @Override
    public void bind(SettingAccountBindActivity activity) {
        // The same event id goes to the state check and to whichever of unbind or bind follows it.
        final int bindEventId = activity.getBindEventId();
        if (AccountBindFacebookPlatform.getInstance().isBind(bindEventId)) {
            showUnbindDialog(bindEventId, activity, AccountBindFacebookPlatform.getInstance().getAccountName(), FrameworksStringUtils.getInstance().getString(R.string.facebook_title));
        } else {
            // Logged before the bind starts and whatever its outcome, so it counts attempts rather
            // than successful binds.
            UmengSettingAnalystic.settingBindFbAccount();
            AccountBindFacebookPlatform.getInstance().bind(bindEventId, activity);
        }
    }

    @Override
    protected void unbind(int eventId, SettingAccountBindActivity activity) {
        AccountBindFacebookPlatform.getInstance().unbind(eventId, activity);
    }

    @Override
    public void onLoginResult(int requestCode, int resultCode, Intent data) {
        AccountBindFacebookPlatform.getInstance().onLoginResult(requestCode, resultCode, data);
    }
}
