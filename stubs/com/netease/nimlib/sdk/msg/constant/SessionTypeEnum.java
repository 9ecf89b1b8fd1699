package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the NetEase IM SDK (not served, native): the kind of a session. */
public enum SessionTypeEnum {
    /**
     * Only P2P exists here, while the SDK also has Team and other session types.
     */
    P2P
}
