/*
 * Turns a RecyclerView, its adapter and a pull-down BGARefreshLayout into a paged list, and tells
 * a listener when to fetch a fresh first page or the next one. Pulling down calls startRefresh,
 * and scrolling down near the end calls startLoad. Each of these sets a busy flag and the footer
 * state, then asks IOnNeedDataListener for data. The caller passes each result to updateFooter,
 * which sets the footer and empty view, shows error toasts and clears the matching busy flag for
 * network results. Scroll callbacks are also forwarded to an optional IOnScrollListener.
 */
package com.melsatra.insta360one.ui.community;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirCommunityEvent;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.community.adapter.BaseCommunityAdapter;
import com.melsatra.insta360one.ui.community.view.EmptyView;
import com.melsatra.insta360one.ui.community.view.FooterView;
import com.melsatra.insta360one.ui.community.viewholder.RecommendRefreshViewHolder;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.ErrorCodeUtils;

public class BaseCommunityDelegate implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Loading starts once the last fully visible item is within this many positions of the end.
     */
    private static final int DEFAULT_LOAD_MORE_DISTANCE = 3;
    protected BaseActivity mActivity;
    protected RecyclerView mRecyclerView;
    protected BGARefreshLayout mRefreshLayout;
    protected BaseCommunityAdapter mAdapter;

    GridLayoutManager mLayoutManager;

    /**
     * mIsRefreshing blocks repeat refreshes and any load-more, and mIsLoading blocks repeat loads.
     * Both are cleared only by updateFooter, and only for network results.
     */
    boolean mIsRefreshing;
    boolean mIsLoading;
    boolean mIsResumed;

    private IOnNeedDataListener mOnNeedDataListener;
    private IOnScrollListener mOnScrollListener;

    public BaseCommunityDelegate(final BaseActivity activity, final RecyclerView recyclerView, BGARefreshLayout refreshLayout, BaseCommunityAdapter adapter, IOnNeedDataListener listener) {
        mActivity = activity;
        mRecyclerView = recyclerView;
        mRefreshLayout = refreshLayout;
        mAdapter = adapter;
        mIsResumed = false;

        mOnNeedDataListener = listener;

        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(new RecommendRefreshViewHolder(mRecyclerView.getContext(), true));
        mRefreshLayout.setPullDownRefreshEnable(true);

        // The adapter supplies the column count and a span for each position, so some items can
        // take several columns.
        mLayoutManager = new GridLayoutManager(mRecyclerView.getContext(), mAdapter.getSpanCount());
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getSpanByPosition(position);
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A zero change duration makes an updated item redraw in place instead of cross-fading.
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
                // With 30 items, a load starts once item 28 is fully visible, since 28 > 30 - 3.
                // It also needs downward scrolling, no refresh running and a footer that is not
                // NO_MORE.
                if (!mIsRefreshing
                        && mLayoutManager.findLastCompletelyVisibleItemPosition() > mLayoutManager.getItemCount() - DEFAULT_LOAD_MORE_DISTANCE
                        && dy > 0
                        && mAdapter.getFooterStatus() != FooterView.Status.NO_MORE) {
                    startLoad();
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

    public void destroy() {

    }

    public void scrollTo(int position) {
        mLayoutManager.scrollToPositionWithOffset(position, 0);
    }

    protected void onRecyclerViewScrollStateChanged(int newState) {
        if (null != mOnScrollListener) {
            mOnScrollListener.onRecyclerViewScrollStateChanged(newState);
        }
    }

    protected void onRecyclerViewScrolled(int dx, int dy) {
        if (null != mOnScrollListener) {
            mOnScrollListener.onRecyclerViewScrolled(dx, dy);
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        startRefresh();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false leaves load-more to the scroll listener above rather than the refresh
        // layout.
        return false;
    }

    protected void startRefresh() {
        if (!mIsRefreshing) {
            mIsRefreshing = true;
            // A refresh resets the footer to EMPTY before the new data arrives.
            mAdapter.setFooterStatus(FooterView.Status.EMPTY);
            if (null != mOnNeedDataListener) {
                mOnNeedDataListener.onRefreshData();
            }
        }
    }

    private void stopRefresh() {
        mRefreshLayout.endRefreshing();
        mIsRefreshing = false;
    }

    protected void startLoad() {
        // A load is refused while a refresh is running, as well as while another load is running.
        if (!mIsLoading && !mIsRefreshing) {
            mIsLoading = true;
            mAdapter.setFooterStatus(FooterView.Status.LOADING);
            if (null != mOnNeedDataListener) {
                mOnNeedDataListener.onLoadMoreData();
            }
        }
    }

    private void stopLoading() {
        mIsLoading = false;
    }

    /**
     * num is the item count of the page just received. On success, a refresh of 20 or more, or any
     * non-empty later page, keeps the footer at LOADING. A shorter network result sets NO_MORE, so
     * a refresh returning 12 network items gives NO_MORE. A shorter non-network result keeps
     * LOADING.
     */
    public void updateFooter(int num, AirCommunityEvent event, boolean isRefresh) {
        if (0 == event.getErrorCode()) {
            if (isRefresh && num >= 20 || !isRefresh && num != 0) {
                mAdapter.setFooterStatus(FooterView.Status.LOADING);
            } else {
                if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                    mAdapter.setFooterStatus(FooterView.Status.NO_MORE);
                } else {
                    mAdapter.setFooterStatus(FooterView.Status.LOADING);
                }
            }
        } else {
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                int errorCode = event.getErrorCode();
                // -9998 gets the generic network-error text, and other codes are mapped to a
                // message by ErrorCodeUtils. The cast requires the refresh layout's context to be
                // a BaseActivity.
                if (errorCode == -9998) {
                    ((BaseActivity) mRefreshLayout.getContext()).showToast(new AirToast().setInfoText(R.string.network_error).setErrorCode(errorCode));
                } else {
                    ((BaseActivity) mRefreshLayout.getContext()).showToast(new AirToast().setInfoText(ErrorCodeUtils.getCommunityMsgId(errorCode)).setErrorCode(errorCode));
                }
                mAdapter.setFooterStatus(FooterView.Status.ERROR);
                mAdapter.setEmptyViewStatus(errorCode == 0 ? EmptyView.Status.EMPTY : EmptyView.Status.ERROR);
            }
        }

        // Only network results end a refresh or load. After a non-network result the busy flag
        // stays set until a network result arrives.
        if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
            if (isRefresh) {
                stopRefresh();
            } else {
                stopLoading();
            }
        }
    }

    public void setOnScrollListener(IOnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    public interface IOnNeedDataListener {
        void onLoadMoreData();

        void onRefreshData();
    }

    public interface IOnScrollListener {
        void onRecyclerViewScrollStateChanged(int newState);

        void onRecyclerViewScrolled(int dx, int dy);
    }
}
