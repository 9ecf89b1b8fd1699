/*
 * Enumerates the kinds of extra parameter a share can carry.
 */
package com.melsatra.insta360one.model.share;

public enum ShareExtraParam {

    TEMPLATE_ANIMATION,

    DESCRIPTION,

    SHARE_TO,

}
