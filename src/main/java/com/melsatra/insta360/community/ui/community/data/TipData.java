/*
 * Wraps one tip string in a TipInfo built at construction and exposes it as a single list entry,
 * returned for every position.
 */
package com.melsatra.insta360.community.ui.community.data;

public class TipData implements ICommunityData {

    private TipInfo mTipInfo;
    private boolean mIsVisible;

    public TipData(boolean isVisible, String tip) {
        mIsVisible = isVisible;
        mTipInfo = new TipInfo(tip);
    }

    @Override
    public int getType() {
        return 10;
    }

    @Override
    public int size() {
        // Returns 1 in every state; the visibility flag set in the constructor or by setVisible is
        // only read back through isVisible.
        return 1;
    }

    @Override
    public ICommunityDataInfo get(int position) {
        return mTipInfo;
    }

    @Override
    public void remove(int position) {
    }

    @Override
    public void setVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }

    @Override
    public boolean isVisible() {
        return mIsVisible;
    }

    @Override
    public int getHeaderId() {
        return -1;
    }

    public class TipInfo implements ICommunityDataInfo {
        private String mTip;

        TipInfo(String tip) {
            mTip = tip;
        }

        public String getTip() {
            return mTip;
        }
    }
}
