package com.umeng.socialize.bean;

/** Stand-in for the Umeng share SDK 6.0 (never on a registry): the platforms shared to here. */
public enum SHARE_MEDIA {
    QQ, QZONE
}
