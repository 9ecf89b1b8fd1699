/*
 * Steps of one platform, which the login manager calls in the order auth, getToken,
 * getThirdPlatformInfo.
 */
package com.melsatra.insta360.model.login;

import android.content.Intent;

public interface BaseLoginPlatform {

    void auth(int eventId);

    void getToken(int eventId);

    void getThirdPlatformInfo(int eventId);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
