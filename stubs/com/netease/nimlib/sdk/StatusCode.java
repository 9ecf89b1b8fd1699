package com.netease.nimlib.sdk;

/** Stand-in for the NetEase IM SDK (not served, native): the online status. */
public enum StatusCode {
    UNLOGIN, NET_BROKEN, CONNECTING, LOGINING, LOGINED, KICKOUT, PWD_ERROR;

    /** The SDK does not log in again by itself after these. */
    public boolean wontAutoLogin() {
        // Only KICKOUT and PWD_ERROR count here, while the SDK has further statuses that also stop
        // auto-login.
        return this == KICKOUT || this == PWD_ERROR;
    }
}
