package com.melsatra.insta360.community.ui.community.data;

/**
 * A title row over a group of posts, with an optional extra button.
 */
public class GroupHeaderData extends SingleData<GroupHeaderData.GroupHeaderInfo> {

    public static final int TYPE = 8;

    public GroupHeaderData(boolean isVisible, String title, boolean hasExtraBtn) {
        super(TYPE, isVisible, new GroupHeaderInfo(title, hasExtraBtn));
    }

    public static class GroupHeaderInfo implements ICommunityDataInfo {
        private String mTitle;
        private final boolean mHasExtraBtn;

        GroupHeaderInfo(String title, boolean hasExtraBtn) {
            mTitle = title;
            mHasExtraBtn = hasExtraBtn;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public boolean hasExtraBtn() {
            return mHasExtraBtn;
        }
    }
}
