/*
 * Wires a RecyclerView and a BGARefreshLayout into one pull-to-refresh, scroll-to-load-more grid
 * over a BaseCommunityAdapter. The constructor sets itself as the refresh layout's delegate and
 * installs a grid layout manager whose span sizes come from the adapter. It also attaches a scroll
 * listener that triggers loading near the bottom and routes adapter callbacks back to this class.
 * Pull-down calls startRefresh and near-bottom scrolling calls startLoad. Both only set a busy
 * flag, update the footer and ask IOnDataChangeListener for data. The caller must later call
 * stopRefreshingOrLoading to clear that flag.
 */
package com.melsatra.insta360.community.ui.community;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.view.FooterView;
import com.melsatra.insta360.community.ui.community.viewholder.RecommendRefreshViewHolder;
import com.melsatra.insta360.community.util.CommunityGridLayoutManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

@SuppressWarnings("FieldCanBeLocal,unused")
public class BaseCommunityDelegate implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * How many rows from the end the last fully visible item must be before loading more starts;
     * see the check in onScrolled.
     */
    private static final int DEFAULT_LOAD_MORE_DISTANCE = 3;

    protected FrameworksActivity mActivity;

    protected RecyclerView mRecyclerView;
    protected BGARefreshLayout mRefreshLayout;
    protected BaseCommunityAdapter mAdapter;

    /**
     * Tracks whether the owning screen is resumed; in this class it is set only by the
     * constructor, onResume and onPause.
     */
    boolean mIsResumed;

    /**
     * Busy flags that keep refresh and load requests from overlapping; only
     * stopRefreshingOrLoading clears them.
     */
    boolean mIsRefreshing;
    boolean mIsLoading;

    private IOnDataChangeListener mOnDataChangeListener;

    private IOnScrollListener mOnScrollListener;

    GridLayoutManager mLayoutManager;

    public interface IOnDataChangeListener {
        void onRefreshData();

        void onLoadMoreData();

        void onItemDeleted();
    }

    /**
     * Registers this object as the layout's delegate, so pulling down reaches
     * onBGARefreshLayoutBeginRefreshing and then startRefresh.
     */
    public BaseCommunityDelegate(final FrameworksActivity activity, final RecyclerView recyclerView,
                                 BGARefreshLayout refreshLayout, final BaseCommunityAdapter adapter,
                                 IOnDataChangeListener listener) {
        mActivity = activity;

        mRecyclerView = recyclerView;
        mRefreshLayout = refreshLayout;
        mAdapter = adapter;

        mIsResumed = false;

        mOnDataChangeListener = listener;

        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new RecommendRefreshViewHolder(mRecyclerView.getContext(), true));
        mRefreshLayout.setPullDownRefreshEnable(true);

        // The grid has getSpanCount columns, and each position's width comes from
        // getSpanByPosition; with 2 columns, a position returning 2 fills a whole row.
        mLayoutManager = new CommunityGridLayoutManager(mRecyclerView.getContext(), mAdapter.getSpanCount());
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getSpanByPosition(position);
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Zero change duration makes item updates apply at once, with no cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                onRecyclerViewScrollStateChanged(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                onRecyclerViewScrolled(dx, dy);
                // Loads more only when not refreshing, scrolling down and the footer is not
                // NO_MORE. With 20 items, the last fully visible position must exceed 17, so 18 or
                // 19. The footer is read as the first entry of the "footer" data, so that entry
                // must exist.
                if (!mIsRefreshing
                        && mLayoutManager.findLastCompletelyVisibleItemPosition() > mLayoutManager.getItemCount() - DEFAULT_LOAD_MORE_DISTANCE
                        && dy > 0
                        && ((FooterData) adapter.getData().get("footer")).get(0).getStatus() != FooterView.Status.NO_MORE) {
                    startLoad();
                }
            }
        });

        adapter.setBaseCommunityAdapterListener(new BaseCommunityAdapter.IBaseCommunityAdapterListener() {
            @Override
            public void onEmptyViewClickListener() {
                // Clicking the empty view starts the same pull-down refresh a user gesture would.
                mRefreshLayout.beginRefreshing();
            }

            @Override
            public void onBeforeDataSetChanged() {
                BaseCommunityDelegate.this.onBeforeDataSetChanged();
            }

            @Override
            public void onAfterDataSetChanged() {
                BaseCommunityDelegate.this.onAfterDataSetChanged();
            }

            @Override
            public void onItemDeleted() {
                if (mOnDataChangeListener != null) {
                    mOnDataChangeListener.onItemDeleted();
                }
            }
        });
    }


    public void onResume() {
        mIsResumed = true;
    }

    public void onPause() {
        mIsResumed = false;
    }

    protected void onBeforeDataSetChanged() {
    }

    protected void onAfterDataSetChanged() {
    }

    public void destroy() {
    }

    public void scrollTo(int position) {
        mLayoutManager.scrollToPositionWithOffset(position, 0);
    }

    protected void onRecyclerViewScrollStateChanged(int newState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onRecyclerViewScrollStateChanged(newState);
        }
    }

    protected void onRecyclerViewScrolled(int dx, int dy) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onRecyclerViewScrolled(dx, dy);
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        startRefresh();
    }

    /**
     * Returning false leaves the layout's own load-more unused; loading more is driven by the
     * scroll listener above.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return false;
    }

    /**
     * A second pull while a refresh is pending is ignored. The footer is cleared to EMPTY because
     * the list is about to be replaced.
     */
    protected void startRefresh() {
        if (!mIsRefreshing) {
            mIsRefreshing = true;
            AdapterUtils.setFooterStatus(mAdapter, FooterView.Status.EMPTY);
            if (mOnDataChangeListener != null) {
                mOnDataChangeListener.onRefreshData();
            }
        }
    }

    /**
     * Hides the refresh header before clearing the flag, so a new refresh can begin afterwards.
     */
    private void stopRefresh() {
        mRefreshLayout.endRefreshing();
        mIsRefreshing = false;
    }

    /**
     * Refused while either request is pending, so a load never overlaps a refresh. The footer
     * shows LOADING until the data callback finishes.
     */
    protected void startLoad() {
        if (!mIsLoading && !mIsRefreshing) {
            mIsLoading = true;
            AdapterUtils.setFooterStatus(mAdapter, FooterView.Status.LOADING);
            if (mOnDataChangeListener != null) {
                mOnDataChangeListener.onLoadMoreData();
            }
        }
    }

    private void stopLoading() {
        mIsLoading = false;
    }

    /**
     * The caller states which request finished: true ends a refresh, false ends a load. Without
     * this call the matching flag stays set and blocks further requests.
     */
    public void stopRefreshingOrLoading(boolean isRefreshing) {
        if (isRefreshing) {
            stopRefresh();
        } else {
            stopLoading();
        }
    }

    public interface IOnScrollListener {
        void onRecyclerViewScrollStateChanged(int newState);

        void onRecyclerViewScrolled(int dx, int dy);
    }

    public void setOnScrollListener(IOnScrollListener listener) {
        mOnScrollListener = listener;
    }

}
