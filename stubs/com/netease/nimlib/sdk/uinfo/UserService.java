package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

/** Stand-in for the NetEase IM SDK (not served, native): the cards of the users this client has met. */
public interface UserService {
    NimUserInfo getUserInfo(String account);
}
