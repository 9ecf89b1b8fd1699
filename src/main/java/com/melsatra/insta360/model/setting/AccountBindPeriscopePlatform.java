/*
 * Implements the binding contract with no behavior. It always reports unbound, posts no events for
 * bind, unbind or token refresh, ignores login results and returns no account name.
 */
package com.melsatra.insta360.model.setting;

import android.app.Activity;
import android.content.Intent;

public class AccountBindPeriscopePlatform extends AccountBindBasePlatform {

    @Override
    public boolean isBind(int eventId) {
        return false;
    }

    @Override
    public void bind(int eventId, Activity activity) {

    }

    @Override
    public void unbind(int eventId, Activity activity) {

    }

    @Override
    public void updateToken(int eventId, Activity activity) {

    }

    @Override
    public void onLoginResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public String getAccountName() {
        return null;
    }

}
