/*
 * Pages stickers for a ViewPager. Each tab's list of drawable ids is padded with -1 to a multiple
 * of eight and split into beans of eight, one per page, in tab order. Each page is a fixed
 * four-column RecyclerView driven by a GridAdapter. The adapter holds the one selection, a tab and
 * a position in that tab, for all pages. Changing it rebuilds every page so the highlight moves.
 * Helper methods convert between pager positions, tabs and page-within-tab numbers.
 */
package com.melsatra.insta360one.ui.player.sticker;

import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸的适配器
 */
public class StickerAdapter extends PagerAdapter {

    /**
     * Flat list of pages ordered by tab and then by page inside the tab. Its index is the pager
     * position.
     */
    private List<StickerPageBean> mSortedStickerList;
    /**
     * Maps each pager position to its live grid so destroyItem can find and remove the right view.
     */
    private SparseArrayCompat<RecyclerView> mRecyclerViewCache;
    /**
     * Both selection fields start at -1, which matches no cell, so nothing is highlighted until
     * setSelected runs.
     */
    private int mSelectedTabIndex;
    private int mSelectedPositionInTab;

    private GridAdapter.IOnItemClickListener mOnItemClickListener;

    public StickerAdapter(List<List<Integer>> stickerList) {
        mSortedStickerList = sortDataSourceList(stickerList);
        mRecyclerViewCache = new SparseArrayCompat<>();
        mSelectedTabIndex = -1;
        mSelectedPositionInTab = -1;
    }

    public void setOnItemClickListener(GridAdapter.IOnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setSelected(int tabIndex, int positionIndex) {
        mSelectedTabIndex = tabIndex;
        mSelectedPositionInTab = positionIndex;
        notifyDataSetChanged();
    }

    public boolean isSelected(int tabIndex, int positionIndex) {
        return mSelectedTabIndex == tabIndex && mSelectedPositionInTab == positionIndex;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager destroy and recreate every page on
        // notifyDataSetChanged. That is how a selection made on one page clears the highlight on
        // the others.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(AirApplication.getInstance())
                .inflate(R.layout.recyclerview_item_sticker_grid, null);
        recyclerView.setLayoutManager(new GridLayoutManager(AirApplication.getInstance(),
                4, GridLayoutManager.VERTICAL, false) {

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }

        });
        GridAdapter gridAdapter = new GridAdapter(this, mSortedStickerList.get(position));
        gridAdapter.setOnItemClickListener(new GridAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int tabIndex, int positionInTab, List<Integer> stickerList) {
                // The selection is recorded before the outer listener hears of the click, so
                // isSelected already reflects it.
                setSelected(tabIndex, positionInTab);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(tabIndex, positionInTab, stickerList);
                }
            }
        });
        recyclerView.setAdapter(gridAdapter);
        mRecyclerViewCache.put(position, recyclerView);
        container.addView(recyclerView);
        // The view itself is the page key, which is why isViewFromObject compares by identity.
        return recyclerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        RecyclerView recyclerView = mRecyclerViewCache.get(position);
        mRecyclerViewCache.remove(position);
        container.removeView(recyclerView);
    }

    @Override
    public int getCount() {
        return mSortedStickerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Returns the page's index within its tab and the tab's page count. With tabs of 10 and 3
     * stickers, the pages are tab0p0, tab0p1 and tab1p0. Position 1 gives {1, 2} and position 2
     * gives {0, 1}.
     */
    public int[] getPageLocationByPosition(int position) {
        int tabIndex = mSortedStickerList.get(position).mTabIndex;
        int firstPagerIndex = -1;
        int totalPageCount = 0;
        for (int i = 0; i < mSortedStickerList.size(); i++) {
            if (mSortedStickerList.get(i).mTabIndex == tabIndex) {
                if (firstPagerIndex < 0) {
                    firstPagerIndex = i;
                }
                totalPageCount += 1;
            }
        }
        return new int[] {position - firstPagerIndex, totalPageCount};
    }

    /**
     * Gives the pager position of the tab's first page. A tab with no stickers has no pages, so
     * for it, as for an unknown index, this falls back to 0.
     */
    public int getPositonByTabIndex(int tabIndex) {
        for (int i = 0; i < mSortedStickerList.size(); i++) {
            if (mSortedStickerList.get(i).mTabIndex == tabIndex) {
                return i;
            }
        }
        return 0;
    }

    public int getTabIndexByPositon(int position) {
        return mSortedStickerList.get(position).mTabIndex;
    }

    private List<StickerPageBean> sortDataSourceList(List<List<Integer>> dataSourceList) {
        List<StickerPageBean> result = new ArrayList<>();
        for (int i = 0; i < dataSourceList.size(); i++) {
            List<Integer> listByTab = fillUnfullList(dataSourceList.get(i));
            // The padded size is an exact multiple of eight, so the division leaves no partial
            // page. All beans of a tab share one list.
            for (int j = 0; j < listByTab.size() / 8; j++) {
                StickerPageBean bean = new StickerPageBean();
                bean.mTabIndex = i;
                bean.mPageIndexInTab = j;
                bean.mStickerListByTab = listByTab;
                result.add(bean);
            }
        }
        return result;
    }

    /**
     * Copies the list and appends -1 until its size is a multiple of eight: 10 becomes 16, 8 stays
     * 8 and an empty list stays empty.
     */
    private ArrayList<Integer> fillUnfullList(List<Integer> list) {
        ArrayList<Integer> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            result.add(list.get(i));
        }
        while (result.size() % 8 != 0) {
            result.add(-1);
        }
        return result;
    }

    class StickerPageBean {
        int mTabIndex;
        int mPageIndexInTab;
        List<Integer> mStickerListByTab;
    }

}
