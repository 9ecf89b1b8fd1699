package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.Feed;

/**
 * The follow feed: one PostView row per feed.
 */
public class FeedData extends ValuesData<Feed> {

    public static final int TYPE = 13;

    public FeedData(boolean isVisible) {
        super(TYPE, isVisible);
    }
}
