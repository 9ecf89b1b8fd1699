/*
 * Defines the common contract for account-binding platforms. Each subclass checks, starts, revokes
 * and refreshes a binding, takes the login Activity's result and gives the bound account's display
 * name.
 */
package com.melsatra.insta360.model.setting;

import android.app.Activity;
import android.content.Intent;

import com.melsatra.insta360.frameworks.log.Logger;

public abstract class AccountBindBasePlatform {

    /**
     * One logger is shared by every subclass, so their log lines are tagged with this base class.
     */
    protected static Logger sLogger = Logger.getLogger(AccountBindBasePlatform.class);

    public abstract boolean isBind(int eventId);

    public abstract void bind(int eventId, Activity activity);

    public abstract void unbind(int eventId, Activity activity);

    public abstract void updateToken(int eventId, Activity activity);

    public abstract void onLoginResult(int requestCode, int resultCode, Intent data);

    public abstract String getAccountName();

}
