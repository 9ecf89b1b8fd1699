/*
 * Tag tab of the community search. It shows history plus recommended tags when the query is empty
 * and matching tags otherwise, all in one list with sticky headers. startSearch records the query
 * in mValue, sends one request to AirCommunityController and stores the event id it used; the
 * EventBus handlers drop replies whose id no longer matches, so only the latest request fills the
 * adapter. History is fetched when the view is created and again whenever a history-update event
 * arrives. The adapter's empty state moves from LOADING to NO_RESULT or ERROR as replies come in.
 */
package com.melsatra.insta360one.ui.community;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirCommunityGetSearchHistoryEvent;
import com.melsatra.insta360one.event.AirCommunitySearchHistoryUpdateEvent;
import com.melsatra.insta360one.event.AirCommunitySearchRecommendTagsEvent;
import com.melsatra.insta360one.event.AirCommunitySearchTagsEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.community.adapter.search.SearchTagAdapter;
import com.melsatra.insta360one.util.Logger;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.fragment_search_tags)
public class SearchTagsFragment extends BaseSearchFragment {

    private static final Logger sLogger = Logger.getLogger(SearchTagsFragment.class);
    /**
     * Stored in place of an event id to retire whichever request type is not in use.
     */
    private static final int EVENT_CANCEL_ID = 0;
    /**
     * Number of tags asked for in each recommend or search request.
     */
    private static final int REQUEST_ITEM_SIZE = 10;

    @Bind(R.id.community_search_tags_recycler_view)
    RecyclerView mRecyclerView;
    private SearchTagAdapter mAdapter;
    private int mGetSearchTagsEventId;
    private int mGetSearchRecommendTagsEventId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mAdapter = new SearchTagAdapter(getActivity());
        // Refresh clears mValue before searching again, because startSearch skips a value equal to
        // the current one.
        mAdapter.setOnClickRefreshListener(new SearchTagAdapter.IOnClickRefreshListener() {
            @Override
            public void onClickRefresh() {
                String temp = mValue;
                mValue = null;
                startSearch(temp);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Starting to drag the list hides the soft keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && getActivity() != null) {
                    UIUtil.hideKeyboard(getActivity());
                }
            }
        });

        final StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(headersDecoration);
        // Cached sticky headers are rebuilt on each full data change; only onChanged is handled,
        // not item-range notifications.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecoration.invalidateHeaders();
            }
        });

        final StickyRecyclerHeadersTouchListener touchListener = new StickyRecyclerHeadersTouchListener(mRecyclerView, headersDecoration);
        touchListener.setOnHeaderClickListener(new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(View header, int position, long headerId) {
                // Header taps are only logged.
                sLogger.i("onHeaderClick:" + position);
            }
        });
        mRecyclerView.addOnItemTouchListener(touchListener);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An empty query loads the history-and-recommend mode, and history is requested alongside
        // it; that reply is applied whatever its event id.
        startSearch("");

        AirCommunityController.getInstance().getSearchTagHistory(AirApplication.getInstance().getEventId());
    }

    public static SearchTagsFragment newInstance() {
        return new SearchTagsFragment();
    }

    @Override
    public String getTabName() {
        return AirApplication.getInstance().getString(R.string.tag_tab);
    }

    @Override
    public String getHintName() {
        return AirApplication.getInstance().getString(R.string.search_tag_hint);
    }

    @Override
    public void startSearch(String value) {
        // Runs when mValue is null, when value is null, or when the two differ: repeating "cat"
        // while mValue is "cat" does nothing. A null value counts as empty and takes the recommend
        // branch.
        if (mValue == null || value == null || !value.equals(mValue)) {
            mValue = value;
            if (TextUtils.isEmpty(value)) {
                mAdapter.setMode(SearchTagAdapter.Mode.HISTORY_RECOMMEND);
                mAdapter.setEmptyState(SearchTagAdapter.EmptyState.LOADING);
                mAdapter.clear();
                // Replacing the tag-search id with EVENT_CANCEL_ID stops a pending tag reply from
                // matching its old id, so it cannot overwrite the recommend list.
                mGetSearchTagsEventId = EVENT_CANCEL_ID;
                mGetSearchRecommendTagsEventId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getSearchRecommendTags(mGetSearchRecommendTagsEventId, REQUEST_ITEM_SIZE);
            } else {
                mAdapter.setMode(SearchTagAdapter.Mode.TAG);
                mAdapter.setEmptyState(SearchTagAdapter.EmptyState.LOADING);
                mAdapter.clear();
                // Mirror of the other branch: a pending recommend reply stops matching.
                mGetSearchRecommendTagsEventId = EVENT_CANCEL_ID;
                mGetSearchTagsEventId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getSearchTags(mGetSearchTagsEventId, value, REQUEST_ITEM_SIZE);
            }
        }
    }

    public void addHistory(String value) {
        // Saves the query to tag history under a new event id that nothing in this class checks.
        AirCommunityController.getInstance().addSearchTagHistory(AirApplication.getInstance().getEventId(), value);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchGetRecommendTagsEvent(AirCommunitySearchRecommendTagsEvent event) {
        // Replies for stale or cancelled requests are dropped by comparing event ids.
        if (event.getEventId() != mGetSearchRecommendTagsEventId) {
            return;
        }
        if (event.getErrorCode() == 0) {
            mAdapter.setRecommendTagList(event.getRecommendTagsBean().getTagList());
            // An empty list still replaces the adapter data before the state switches to
            // NO_RESULT.
            if (event.getRecommendTagsBean().getTagList().size() == 0) {
                mAdapter.setEmptyState(SearchTagAdapter.EmptyState.NO_RESULT);
            }
            sLogger.i("tags recommend size:" + event.getRecommendTagsBean().getTagList().size());
        } else {
            mAdapter.setEmptyState(SearchTagAdapter.EmptyState.ERROR);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchGetTagsEvent(AirCommunitySearchTagsEvent event) {
        if (event.getEventId() != mGetSearchTagsEventId) {
            return;
        }
        // Handled the same way as recommendations, but for tag search results.
        if (event.getErrorCode() == 0) {
            mAdapter.setTagList(event.getTagsBean().getTagList());
            if (event.getTagsBean().getTagList().size() == 0) {
                mAdapter.setEmptyState(SearchTagAdapter.EmptyState.NO_RESULT);
            }
            sLogger.i("tags size:" + event.getTagsBean().getTagList().size());
        } else {
            mAdapter.setEmptyState(SearchTagAdapter.EmptyState.ERROR);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchHistoryUpdateEvent(AirCommunitySearchHistoryUpdateEvent event) {
        // Any history change triggers a full reload of tag history.
        AirCommunityController.getInstance().getSearchTagHistory(AirApplication.getInstance().getEventId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetSearchHistoryEvent(AirCommunityGetSearchHistoryEvent event) {
        // A failed history load leaves the current history in place.
        if (event.getErrorCode() == 0) {
            mAdapter.setHistory(event.getTagList());
        }
    }
}
