package com.melsatra.insta360.community.ui.community.data;

/**
 * A section of one row.
 */
public abstract class SingleData<T extends ICommunityDataInfo> extends ItemsData<T> {

    SingleData(int type, boolean isVisible, T info) {
        super(type, isVisible, -1);
        mItems.add(info);
    }

    @Override
    public T get(int position) {
        return mItems.get(0);
    }

    @Override
    public void remove(int position) {
    }
}
