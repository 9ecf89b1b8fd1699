/*
 * Holds a list of post items and a parallel list of per-item UI flags (selected, title expanded),
 * always kept at matching indexes. It also keeps three paging cursors: a page number, an id and a
 * feed time. The addAll overloads append items and record one cursor. addAll(BasePostsData)
 * instead adopts another instance's lists and cursors by reference. remove and clear act on both
 * lists together, so that getData(i) and getAttributes(i) describe the same post.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.frameworks.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class BasePostsData extends BaseCommunityData {

    private static final Logger sLogger = Logger.getLogger(BasePostsData.class);

    /**
     * Page of the last page-based load, starting at 1; a feed time of -1 below means no time has
     * been recorded yet.
     */
    private int mCurrentPage = 1;
    /**
     * 按 id 加载数据时记录的当前 id
     */
    private String mCurrentId = null;

    /**
     * 按时间加载数据时记录的当前时间
     */
    private long mCurrentFeedTime = -1;

    /**
     * Raw list of posts; element i here pairs with mAttributes element i, so every method that
     * changes one list changes the other in the same way.
     */
    private List mData = new ArrayList<>();
    private List<Attributes> mAttributes = new ArrayList<>();

    /**
     * Returns null when startPosition >= size or endPosition > size; with 10 items, (0,10) works,
     * while (10,10) and (2,11) both give null. The copy gets fresh Attributes and default cursors,
     * and a start greater than the end makes subList throw.
     */
    public BasePostsData subDatas(int startPosition, int endPosition) {
        BasePostsData basePostsData;
        if (startPosition >= mData.size() || endPosition > mData.size()) {
            basePostsData = null;
        } else {
            basePostsData = new BasePostsData();
            basePostsData.addAll(mData.subList(startPosition, endPosition));
        }
        return basePostsData;
    }

    public Object getData(int position) {
        return mData.get(position);
    }

    public Attributes getAttributes(int position) {
        return mAttributes.get(position);
    }

    public List getDataList() {
        return mData;
    }

    public int size() {
        return mData.size();
    }

    /**
     * Records the page cursor, then appends; the other two overloads do the same for the id and
     * the feed time.
     */
    public void addAll(List dataList, int currentPage) {
        mCurrentPage = currentPage;
        addAll(dataList);
    }

    public void addAll(List dataList, String currentId) {
        mCurrentId = currentId;
        addAll(dataList);
    }

    public void addAll(List dataList, long currentFeedTime) {
        mCurrentFeedTime = currentFeedTime;
        addAll(dataList);
    }

    /**
     * Shares the other object's lists instead of copying them, so later edits through either
     * object show in both. When the lists differ, the old ones are emptied first, which any holder
     * of getDataList() will see. Clearing is skipped when both objects already share the list,
     * because it would empty the source as well.
     */
    public void addAll(BasePostsData postsData) {
        if (mData != postsData.mData) {
            clear();
        }
        mData = postsData.mData;
        mAttributes = postsData.mAttributes;
        mCurrentPage = postsData.mCurrentPage;
        mCurrentFeedTime = postsData.mCurrentFeedTime;
        mCurrentId = postsData.mCurrentId;
    }

    public void addAll(List dataList) {
        for (int i = 0; i < dataList.size(); i++) {
            mData.add(dataList.get(i));
            mAttributes.add(new Attributes());
        }
    }

    /**
     * Inserts fresh Attributes at the same position as the items; inserting [x,y] at 1 into [a,b]
     * gives [a,x,y,b], with the flags shifted to match.
     */
    public void addAll(int position, List dataList) {
        List<Attributes> attributesList = new ArrayList<>();
        mData.addAll(position, dataList);
        for (int i = 0; i < dataList.size(); i++) {
            attributesList.add(new Attributes());
        }
        mAttributes.addAll(position, attributesList);
    }

    public void remove(int position) {
        mData.remove(position);
        mAttributes.remove(position);
    }

    public void clear() {
        mData.clear();
        mAttributes.clear();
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

    /**
     * Per-post UI state, with both flags false when created. It is an inner class, so each
     * instance belongs to one outer BasePostsData.
     */
    public class Attributes {
        private boolean mIsSelected = false;
        private boolean mIsTitleExpanded = false;

        Attributes() {
        }

        public boolean isSelected() {
            return mIsSelected;
        }

        public boolean isTitleExpanded() {
            return mIsTitleExpanded;
        }

        public void setSelected(boolean isSelected) {
            mIsSelected = isSelected;
        }

        public void setTitleExpanded(boolean isTitleExpanded) {
            mIsTitleExpanded = isTitleExpanded;
        }
    }

}
