/*
 * Lists tags for the search screen: an empty query shows search history with recommended tags, and
 * any other text shows matching tags. startSearch sends one request at a time through
 * AirCommunityController, storing a fresh event id for it and resetting the other request kind's
 * id to EVENT_CANCEL_ID. Results arrive as EventBus events on the main thread, and each handler
 * applies only the event whose id matches the stored one, so responses to superseded queries are
 * dropped. History is loaded when the view is created and reloaded whenever a history update event
 * arrives.
 */
package com.melsatra.insta360.community.ui.community;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.event.AirCommunityGetSearchHistoryEvent;
import com.melsatra.insta360.community.event.AirCommunitySearchHistoryUpdateEvent;
import com.melsatra.insta360.community.event.AirCommunitySearchRecommendTagsEvent;
import com.melsatra.insta360.community.event.AirCommunitySearchTagsEvent;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.adapter.SearchTagAdapter;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchTagsFragment extends BaseSearchFragment {
    private static final Logger sLogger = Logger.getLogger(SearchTagsFragment.class);
    RecyclerView mRecyclerView;
    private SearchTagAdapter mAdapter;
    /**
     * Id of the pending recommended-tags request, or EVENT_CANCEL_ID once a text query has
     * replaced it.
     */
    private int mGetSearchRecommendTagsEventId;
    /**
     * Id of the pending text query, or EVENT_CANCEL_ID while recommended tags are shown.
     */
    private int mGetSearchTagsEventId;
    /**
     * Number of tags asked for by both request kinds.
     */
    private static final int REQUEST_ITEM_SIZE = 10;
    /**
     * Written into the id of the request kind not in use, so its late responses are not matched.
     */
    private static final int EVENT_CANCEL_ID = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_tags, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.community_search_tags_recycler_view);
        mAdapter = new SearchTagAdapter(getActivity());
        // Clearing mValue first gets past the unchanged-value check in startSearch, so the same
        // query is sent again; with "cam" shown, refresh re-requests "cam".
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
                // Dragging the list hides the soft keyboard; the activity check covers a fragment
                // that is no longer attached.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && getActivity() != null) {
                    UIUtil.hideKeyboard(getActivity());
                }
            }
        });
        final StickyRecyclerHeadersDecoration stickyHeader = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(stickyHeader);
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // The decoration caches header views, so they are rebuilt whenever the adapter
                // reports a full change such as a mode switch.
                stickyHeader.invalidateHeaders();
            }
        });
        final StickyRecyclerHeadersTouchListener touchListener =
                new StickyRecyclerHeadersTouchListener(mRecyclerView, stickyHeader);
        touchListener.setOnHeaderClickListener(
                new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
                    @Override
                    public void onHeaderClick(View header, int position, long headerId) {
                        sLogger.i("onHeaderClick:" + position);
                    }
                });
        mRecyclerView.addOnItemTouchListener(touchListener);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loads recommended tags for the empty query; if mValue already holds an empty string, the
        // call does nothing.
        startSearch("");
        // History loads separately and reaches the adapter through
        // onAirCommunityGetSearchHistoryEvent.
        AirCommunityController.getInstance().getSearchTagHistory(FrameworksApplication.getInstance().getEventId());
    }

    public static SearchTagsFragment newInstance() {
        return new SearchTagsFragment();
    }

    @Override
    public String getTabName() {
        return FrameworksStringUtils.getInstance().getString(R.string.tag_tab);
    }

    @Override
    public String getHintName() {
        return FrameworksStringUtils.getInstance().getString(R.string.search_tag_hint);
    }

    @Override
    public void startSearch(String value) {
        // Requests only when there is no previous query, the new value is null, or the text
        // differs; "cam" after "cam" does nothing, while "came" after "cam" starts a new request.
        if (mValue == null || value == null || !value.equals(mValue)) {
            mValue = value;
            // Both null and "" count as empty and switch to history plus recommended tags.
            if (TextUtils.isEmpty(value)) {
                mAdapter.setMode(SearchTagAdapter.Mode.HISTORY_RECOMMEND);
                mAdapter.setEmptyState(SearchTagAdapter.EmptyState.LOADING);
                // The list is cleared and shown as loading until the matching result arrives.
                mAdapter.clear();
                // Cancels the text query so a late result for older text cannot overwrite the
                // recommendation list.
                mGetSearchTagsEventId = EVENT_CANCEL_ID;
                mGetSearchRecommendTagsEventId = FrameworksApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getSearchRecommendTags(mGetSearchRecommendTagsEventId,
                        REQUEST_ITEM_SIZE);
            } else {
                mAdapter.setMode(SearchTagAdapter.Mode.TAG);
                mAdapter.setEmptyState(SearchTagAdapter.EmptyState.LOADING);
                mAdapter.clear();
                // Likewise cancels a pending recommendation request before the text query goes
                // out.
                mGetSearchRecommendTagsEventId = EVENT_CANCEL_ID;
                mGetSearchTagsEventId = FrameworksApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getSearchTags(mGetSearchTagsEventId, value, REQUEST_ITEM_SIZE);
            }
        }
    }

    /**
     * Saves a query in tag history; any AirCommunitySearchHistoryUpdateEvent that follows reloads
     * the history list.
     */
    public void addHistory(String value) {
        AirCommunityController
                .getInstance()
                .addSearchTagHistory(FrameworksApplication.getInstance().getEventId(), value);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchGetRecommendTagsEvent(AirCommunitySearchRecommendTagsEvent event) {
        // Drops responses to requests that were superseded or cancelled.
        if (event.getEventId() == mGetSearchRecommendTagsEventId) {
            if (event.getErrorCode() == 0) {
                mAdapter.setRecommendTagList(event.getRecommendTagsBean().getTagList());
                // An empty list is stored first and then marked NO_RESULT, so the adapter leaves
                // the loading state.
                if (event.getRecommendTagsBean().getTagList().size() == 0) {
                    mAdapter.setEmptyState(SearchTagAdapter.EmptyState.NO_RESULT);
                }
                sLogger.i("tags recommend size:" + event.getRecommendTagsBean().getTagList().size());
            } else {
                // Any nonzero error code shows the error state.
                mAdapter.setEmptyState(SearchTagAdapter.EmptyState.ERROR);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchGetTagsEvent(AirCommunitySearchTagsEvent event) {
        // Same id check as for recommendations, keyed on the latest text query.
        if (event.getEventId() == mGetSearchTagsEventId) {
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
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchHistoryUpdateEvent(AirCommunitySearchHistoryUpdateEvent event) {
        // Each history change triggers a fresh fetch instead of editing the list in place.
        AirCommunityController.getInstance().getSearchTagHistory(FrameworksApplication.getInstance().getEventId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetSearchHistoryEvent(AirCommunityGetSearchHistoryEvent event) {
        // History responses have no id check, so any successful one replaces the list, while a
        // failed one leaves the current history as it is.
        if (event.getErrorCode() == 0) {
            mAdapter.setHistory(event.getTagList());
        }
    }

}
