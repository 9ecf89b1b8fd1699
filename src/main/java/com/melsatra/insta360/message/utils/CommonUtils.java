/*
 * Decides whether a user is official by reading the is_official flag from the JSON extension in
 * that user's cached info.
 */
package com.melsatra.insta360.message.utils;

import com.melsatra.insta360.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    public static boolean isOffical(String userID) {
        UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(userID);
        if (userInfo != null) {
            // Assumes the provider returns NimUserInfo.
            String extension = ((NimUserInfo) userInfo).getExtension();
            if (extension != null) {
                try {
                    JSONObject jsonObject = new JSONObject(extension);
                    if (jsonObject != null) {
                        // Example: {"is_official":true} gives true. A missing key or a value that
                        // is not boolean throws and ends in false.
                        return jsonObject.getBoolean("is_official");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
