/*
 * Declares an analytics class in this package with no fields or methods.
 */
package com.melsatra.insta360.analytics.umeng;

public class UmengCommunityPlayAnalytic {
}
