package com.netease.nimlib.sdk.uinfo.model;

/** Stand-in for the NetEase IM SDK (not served, native): a user's card with its extension JSON. */
public interface NimUserInfo extends UserInfo {
    String getExtension();
}
