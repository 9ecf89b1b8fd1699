/*
 * String keys naming each share destination, the kind of value given to ShareTarget as its id and
 * compared by its equals. Each key is a short lowercase word; the field GOOLGE_STREET_VIEW keeps
 * that spelling as its name.
 */
package com.melsatra.insta360.share.model.target;

public interface ShareTargetId {

    String LOCAL = "local";

    String OPEN_LINK = "open_link";

    String COPY_LINK = "copy_link";

    String FACEBOOK = "facebook";

    String MOMENTS = "moments";

    String WECHAT = "wechat";

    String TWITTER = "twitter";

    String YOUTUBE = "youtube";

    String MESSENGER = "messenger";

    String WHATSAPP = "whatsapp";

    String INSTAGRAM = "instagram";

    String VEER = "veer";

    String LINE = "line";

    String KAKAOTALK = "kakaotalk";

    String KAKAOSTORY = "kakaostory";

    String GOOLGE_STREET_VIEW = "google_street_view";

    String WEIBO = "weibo";

    String QQ = "qq";

    String QZONE = "qzone";

    String COMMUNITY = "community";

    String NEOSHARE = "neoshare";

    String SNAPCHAT = "snapchat";

    String LINK = "link";
}
