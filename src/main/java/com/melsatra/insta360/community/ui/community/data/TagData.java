/*
 * Carries one tag entry, a TagInfoBean wrapped in a TagDataInfo, for the community list. It counts
 * as a row only after setTagDataInfo has supplied a non-null value, and get returns that value for
 * any position.
 */
package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.ui.community.bean.TagInfoBean;

public class TagData implements ICommunityData {

    private TagDataInfo mTagDataInfo;

    @Override
    public int getType() {
        return 11;
    }

    @Override
    public int size() {
        // Only the stored reference is tested, so passing null to setTagDataInfo drops the count
        // back to 0.
        if (mTagDataInfo != null) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public ICommunityDataInfo get(int position) {
        return mTagDataInfo;
    }

    @Override
    public void remove(int position) {

    }

    @Override
    public void setVisible(boolean isVisible) {

    }

    /**
     * @return Always true
     */
    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    public void setTagDataInfo(TagDataInfo tagDataInfo) {
        mTagDataInfo = tagDataInfo;
    }

    public static class TagDataInfo implements ICommunityDataInfo {

        private TagInfoBean mTagInfoBean;

        public TagDataInfo(TagInfoBean tagInfoBean) {
            mTagInfoBean = tagInfoBean;
        }

        public TagInfoBean getTagInfoBean() {
            return mTagInfoBean;
        }
    }
}
