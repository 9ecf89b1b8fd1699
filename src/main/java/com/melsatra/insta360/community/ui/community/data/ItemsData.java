package com.melsatra.insta360.community.ui.community.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A section whose rows are the items of a list; hidden, it has no rows.
 */
public abstract class ItemsData<T extends ICommunityDataInfo> implements ICommunityData {

    protected final List<T> mItems = new ArrayList<>();
    private final int mType;
    private final int mHeaderId;
    private boolean mIsVisible;

    ItemsData(int type, boolean isVisible, int headerId) {
        mType = type;
        mIsVisible = isVisible;
        mHeaderId = headerId;
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public int size() {
        return mIsVisible ? mItems.size() : 0;
    }

    @Override
    public T get(int position) {
        return mItems.get(position);
    }

    @Override
    public void remove(int position) {
        mItems.remove(position);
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
        return mHeaderId;
    }
}
