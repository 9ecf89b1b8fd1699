/*
 * Turns a list of sticker tabs into a flat sequence of ViewPager pages, each a non-scrolling grid
 * of 8 stickers drawn by GridAdapter. Each tab's id list is copied, padded with -1 to a multiple
 * of 8 and split into page beans that all reference the same padded list. Beans are added in tab
 * order, so one tab's pages are contiguous. The adapter holds the single selection (tab plus index
 * in the padded list); a grid click records it here, which refreshes every page, and then forwards
 * to the outer listener.
 */
package com.melsatra.insta360.ui.player.sticker;

import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

import java.util.ArrayList;
import java.util.List;

//通过PagerAdapter和tab实现GridView切换滑动的效果
public class StickerAdapter extends PagerAdapter {

    /**
     * One entry per pager position, ordered by tab and then by page within the tab.
     */
    private List<StickerPageBean> mSortedStickerList;
    /**
     * Maps a pager position to the page view built for it, so destroyItem can find the view to
     * remove.
     */
    private SparseArrayCompat<RecyclerView> mRecyclerViewCache;
    private GridAdapter.IOnItemClickListener mOnItemClickListener;

    private int mSelectedTabIndex;
    private int mSelectedPositionInTab;

    public StickerAdapter(List<List<Integer>> dataSourceList) {
        this.mSortedStickerList = sortDataSourceList(dataSourceList);
        mRecyclerViewCache = new SparseArrayCompat<>();

        //记录被选中的位置
        mSelectedTabIndex = -1;
        // -1 for both means nothing is selected, since no real tab or index can match.
        mSelectedPositionInTab = -1;
    }

    public void setOnItemClickListener(GridAdapter.IOnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setSelected(int tabIndex, int positionIndex) {
        mSelectedTabIndex = tabIndex;
        mSelectedPositionInTab = positionIndex;
        // Because getItemPosition returns POSITION_NONE, this makes the ViewPager rebuild its
        // pages, so an old highlight also disappears from pages other than the clicked one.
        notifyDataSetChanged();
    }

    public boolean isSelected(int tabIndex, int positionIndex) {
        return mSelectedTabIndex == tabIndex && mSelectedPositionInTab == positionIndex;
    }

    @Override
    public int getItemPosition(Object object) {
        // 标明每个子项都有可能被销毁，这样它们的位置就无法固定，而必须调用setNotifyDataSetChanged才会刷新
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(FrameworksApplication.getInstance())
                .inflate(R.layout.recyclerview_item_sticker_grid, null);
        recyclerView.setLayoutManager(new GridLayoutManager(FrameworksApplication.getInstance(), StickerActivity.STICKER_GRID_COLUMN_COUNT_IN_PAGE, GridLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                // Scrolling is disabled in both directions so the grid stays fixed on its cells.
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
            public void onItemClick(int tabIndex, int positionIndex, List<Integer> resIdList) {
                // Records the selection before forwarding, so the outer listener already sees the
                // updated state.
                setSelected(tabIndex, positionIndex);

                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(tabIndex, positionIndex, resIdList);
                }
            }
        });

        recyclerView.setAdapter(gridAdapter);

        // The returned view itself is the key object that isViewFromObject compares against.
        mRecyclerViewCache.put(position, recyclerView);
        container.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        RecyclerView cacheRv = mRecyclerViewCache.get(position);
        // Dropped from the cache so the slot is filled afresh when the page is instantiated again.
        mRecyclerViewCache.remove(position);
        container.removeView(cacheRv);
    }

    @Override
    public int getCount() {
        return mSortedStickerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public int[] getPageLocationByPosition(int position) {
        int tabIndex = mSortedStickerList.get(position).mTabIndex;
        int pageStart = -1;
        int pageCount = 0;
        for (int i = 0; i < mSortedStickerList.size(); i++) {
            if (mSortedStickerList.get(i).mTabIndex == tabIndex) {
                if (pageStart < 0) {
                    pageStart = i;
                }
                pageCount++;
            }
        }
        // Returns {page index within its tab, page count of that tab}, relying on a tab's pages
        // being contiguous. Example: tabs with 2 and 3 pages; position 3 is tab 1, pageStart is 2
        // and the count is 3, giving {1, 3}.
        return new int[]{position - pageStart, pageCount};
    }

    public int getPositonByTabIndex(int tabIndex) {
        int position = 0;
        for (int i = 0; i < mSortedStickerList.size(); i++) {
            if (mSortedStickerList.get(i).mTabIndex == tabIndex) {
                position = i;
                break;
            }
        }
        // Gives the first page of the tab, or 0 when no page carries that tab, as for a tab whose
        // list was empty.
        return position;
    }

    public int getTabIndexByPositon(int position) {
        return mSortedStickerList.get(position).mTabIndex;
    }

    class StickerPageBean {
        int mTabIndex; //第几组
        int mPageIndexInTab; //组中第几页
        List<Integer> mStickerListByTab; //当前组所有贴纸列表
    }

    private List<StickerPageBean> sortDataSourceList(List<List<Integer>> dataSourceList) {
        List<StickerPageBean> sortedStickerList = new ArrayList<>();

        for (int i = 0; i < dataSourceList.size(); i++) {
            ArrayList<Integer> stickerListByTab = fillUnfullList(dataSourceList.get(i));
            // The division is exact because the list was padded to a multiple of 8. A tab with 13
            // ids becomes 16 and yields pages 0 and 1; an empty tab yields no page.
            for (int j = 0; j < stickerListByTab.size() / 8; j++) {
                StickerPageBean pageBean = new StickerPageBean();
                pageBean.mTabIndex = i;
                pageBean.mPageIndexInTab = j;
                // Every page of a tab shares this one list.
                pageBean.mStickerListByTab = stickerListByTab;
                sortedStickerList.add(pageBean);
            }
        }

        return sortedStickerList;
    }

    private ArrayList<Integer> fillUnfullList(List<Integer> list) {
        // Copies first so the caller's list is not extended by the padding.
        ArrayList<Integer> fullList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            fullList.add(list.get(i));
        }

        while (fullList.size() % 8 != 0) {
            // -1 marks an empty cell, which GridAdapter draws blank.
            fullList.add(-1);
        }

        return fullList;
    }
}
