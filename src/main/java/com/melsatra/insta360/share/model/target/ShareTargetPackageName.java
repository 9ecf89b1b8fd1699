/*
 * Android package names of the apps that share targets hand content to. These are the kind of
 * value given to ShareTarget as its package name, where they serve the install check and restrict
 * share intents to that one app.
 */
package com.melsatra.insta360.share.model.target;

public interface ShareTargetPackageName {

    String FACEBOOK = "com.facebook.katana";

    String WECHAT = "com.tencent.mm";

    String TWITTER = "com.twitter.android";

    String MESSENGER = "com.facebook.orca";

    String WHATSAPP = "com.whatsapp";

    String INSTAGRAM = "com.instagram.android";

    String YOUTUBE = "com.google.android.youtube";

    String LINE = "jp.naver.line.android";

    String VEER = "com.garsavo.veer";

    String KAKAOTALK = "com.kakao.talk";

    String KAKAOSTORY = "com.kakao.story";

    String GOOGLE_STREET_VIEW = "com.google.android.street";

    String SINA = "com.sina.weibo";

    String QQ = "com.tencent.mobileqq";

    String QZONE = "com.qzone";

    String NEOSHARE = "cn.nubia.neoshare";

    String SNAPCHAT = "com.snapchat.android";
}
