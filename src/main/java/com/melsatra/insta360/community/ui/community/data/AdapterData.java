/*
 * Keeps the sections of a list as two parallel lists, keys and data, which every method here
 * changes together at the same index. getItem maps a flat row position across all sections back to
 * one section and an offset within it. size adds up the section sizes to give the total row count.
 * The paging fields are only stored and returned here and are never read by the other methods.
 */
package com.melsatra.insta360.community.ui.community.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The sections of a community list in display order, each under its key, and the list's paging
 * state (page, last id or last feed time).
 */
public class AdapterData {

    /**
     * Index i of mKeys names the section at index i of mData. indexOf finds only the first match,
     * so with a duplicate key only the first such section can be reached by key.
     */
    private final List<String> mKeys = new ArrayList<>();
    private final List<ICommunityData> mData = new ArrayList<>();

    private int mCurrentPage = 1;
    private String mCurrentId;
    /**
     * Stays -1 until setCurrentFeedTime is called.
     */
    private long mCurrentFeedTime = -1;

    /**
     * Where a row of the list comes from: the section's key, the row within the section and what
     * it shows.
     */
    public static class AdapterItem {
        public final String mKey;
        public final ICommunityData mData;
        public final int mSubPosition;
        public final ICommunityDataInfo mContent;

        AdapterItem(String key, ICommunityData data, int subPosition) {
            mKey = key;
            mData = data;
            mSubPosition = subPosition;
            mContent = data.get(subPosition);
        }
    }

    public void addAtLast(String key, ICommunityData data) {
        mKeys.add(key);
        mData.add(data);
    }

    public ICommunityData get(String key) {
        int index = mKeys.indexOf(key);
        return index < 0 ? null : mData.get(index);
    }

    /**
     * Puts data under newKey in the place of the section under oldKey.
     */
    public void replace(String oldKey, String newKey, ICommunityData data) {
        int index = mKeys.indexOf(oldKey);
        if (index >= 0) {
            mKeys.set(index, newKey);
            mData.set(index, data);
        }
    }

    public void remove(String key) {
        int index = mKeys.indexOf(key);
        if (index >= 0) {
            mKeys.remove(index);
            mData.remove(index);
        }
    }

    public List<ICommunityData> getAll() {
        return mData;
    }

    public int size() {
        int size = 0;
        for (ICommunityData data : mData) {
            size += data.size();
        }
        return size;
    }

    public AdapterItem getItem(int position) {
        // Walks the sections in order, subtracting each section's size. With sizes 3 and 2,
        // position 4 skips the first section (4-3=1) and returns row 1 of the second. A position
        // at or past size() returns null.
        for (int i = 0; i < mData.size(); i++) {
            ICommunityData data = mData.get(i);
            if (position < data.size()) {
                return new AdapterItem(mKeys.get(i), data, position);
            }
            position -= data.size();
        }
        return null;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
    }

    public String getCurrentId() {
        return mCurrentId;
    }

    public void setCurrentId(String currentId) {
        mCurrentId = currentId;
    }

    public long getCurrentFeedTime() {
        return mCurrentFeedTime;
    }

    public void setCurrentFeedTime(long currentFeedTime) {
        mCurrentFeedTime = currentFeedTime;
    }
}
