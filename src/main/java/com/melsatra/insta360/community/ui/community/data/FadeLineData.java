package com.melsatra.insta360.community.ui.community.data;

/**
 * A divider between two groups of posts.
 */
public class FadeLineData extends SingleData<FadeLineData.FadeLineInfo> {

    public static final int TYPE = 19;

    public FadeLineData() {
        super(TYPE, true, new FadeLineInfo());
    }

    public static class FadeLineInfo implements ICommunityDataInfo {
    }
}
