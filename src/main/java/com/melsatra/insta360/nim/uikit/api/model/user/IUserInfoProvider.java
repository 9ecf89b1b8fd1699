/*
 * Lookup that maps an account string to its user info record.
 */
package com.melsatra.insta360.nim.uikit.api.model.user;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * Gives the card of an IM account.
 */
public interface IUserInfoProvider {

    UserInfo getUserInfo(String account);
}
