package com.melsatra.insta360.community.ui.community.data;

/**
 * What one row of a community list shows.
 */
public interface ICommunityDataInfo {
}
