/*
 * Supplies a search entry that appears as one row while visible and none while hidden. The single
 * SearchInfo created in the constructor is returned for every position, so visibility alone
 * decides whether it shows.
 */
package com.melsatra.insta360.community.ui.community.data;

public class SearchData implements ICommunityData {
    private SearchInfo mData;
    private boolean mIsVisible;

    public SearchData(boolean isVisible) {
        mIsVisible = isVisible;
        mData = new SearchInfo();
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public int size() {
        return mIsVisible ? 1 : 0;
    }

    @Override
    public SearchInfo get(int position) {
        return mData;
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

    public class SearchInfo implements ICommunityDataInfo {
    }
}
