/*
 * Names three extra share options as plain constants carrying no data.
 */
package com.melsatra.insta360.share.model.single;

public enum ShareExtraParam {
    TEMPLATE_ANIMATION,
    DESCRIPTION,
    SHARE_TO
}
