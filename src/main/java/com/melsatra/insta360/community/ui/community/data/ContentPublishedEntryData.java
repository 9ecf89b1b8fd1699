package com.melsatra.insta360.community.ui.community.data;

/**
 * The row of the signed-in user's home that opens the unlisted and published posts.
 */
public class ContentPublishedEntryData extends SingleData<ContentPublishedEntryData.ContentPublishedEntryInfo> {

    public static final int TYPE = 17;

    public ContentPublishedEntryData() {
        super(TYPE, true, new ContentPublishedEntryInfo());
    }

    public static class ContentPublishedEntryInfo implements ICommunityDataInfo {
    }
}
