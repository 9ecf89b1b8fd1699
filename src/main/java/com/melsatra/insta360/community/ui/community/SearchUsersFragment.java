/*
 * Shows the user tab of a search screen. An empty query asks the controller for recommended users,
 * and a non-empty query asks for matching users; each request is tagged with a fresh event id from
 * the application. Replies arrive as bus events on the main thread and are applied only when their
 * id matches the latest request of that kind, so older replies are dropped. The adapter's empty
 * state moves from loading to a list, no result or error. mValue is inherited from the base search
 * fragment and holds the last query, so repeating the same query is skipped.
 */
package com.melsatra.insta360.community.ui.community;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.event.AirCommunitySearchRecommendUsersEvent;
import com.melsatra.insta360.community.event.AirCommunitySearchUsersEvent;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.adapter.SearchUserAdapter;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchUsersFragment extends BaseSearchFragment {

    private static final Logger sLogger = Logger.getLogger(SearchUsersFragment.class);
    /**
     * Written into the id field of whichever request kind is not in use, so that field stops
     * matching the id of any reply still on its way.
     */
    private static final int EVENT_CANCEL_ID = 0;
    /**
     * Item count passed with both the recommend request and the search request.
     */
    private static final int REQUEST_ITEM_SIZE = 10;

    /**
     * Ids of the latest request of each kind; each subscriber compares the incoming event id only
     * against its own field.
     */
    private int mGetSearchRecommendUsersEventId;
    private int mGetSearchUsersEventId;

    RecyclerView mRecyclerView;
    private SearchUserAdapter mSearchUserAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_users, container, false);

        mRecyclerView = view.findViewById(R.id.community_search_users_recycler_view);

        mSearchUserAdapter = new SearchUserAdapter(getActivity());
        mSearchUserAdapter.setOnClickRefreshListener(new SearchUserAdapter.IOnClickRefreshListener() {
            @Override
            public void onClickRefresh() {
                // Clears mValue before re-searching so the equality guard in startSearch does not
                // skip the same query; without this a refresh would send nothing.
                String value = mValue;
                mValue = null;
                startSearch(value);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mSearchUserAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Hides the keyboard as soon as the user starts dragging the list; the activity
                // check covers a fragment that is no longer attached.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (getActivity() != null) {
                        UIUtil.hideKeyboard(getActivity());
                    }
                }
            }
        });
        return view;
    }

    public static SearchUsersFragment newInstance() {
        return new SearchUsersFragment();
    }

    @Override
    public String getTabName() {
        return FrameworksStringUtils.getInstance().getString(R.string.user_tab);
    }

    @Override
    public String getHintName() {
        return FrameworksStringUtils.getInstance().getString(R.string.search_user_hint);
    }

    @Override
    public void startSearch(String value) {
        // A request is sent only when there is no previous query, the new value is null, or the
        // value changed; for example "ab" followed by "ab" sends one request, and a null value
        // always passes.
        if (mValue == null || value == null || !value.equals(mValue)) {
            mValue = value;

            // TextUtils.isEmpty is true for both null and "", and either one means show
            // recommendations.
            if (TextUtils.isEmpty(value)) {
                mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.LOADING);
                mSearchUserAdapter.clear();
                // Cancels the search kind so that a late search reply cannot overwrite the
                // recommendations about to load.
                mGetSearchUsersEventId = EVENT_CANCEL_ID;
                mGetSearchRecommendUsersEventId = FrameworksApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getSearchRecommendUsers(mGetSearchRecommendUsersEventId, REQUEST_ITEM_SIZE);
            }else{
                mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.LOADING);
                mSearchUserAdapter.clear();
                // Cancels the recommend kind so that a late recommend reply cannot overwrite these
                // search results.
                mGetSearchRecommendUsersEventId = EVENT_CANCEL_ID;
                mGetSearchUsersEventId = FrameworksApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getSearchUsers(mGetSearchUsersEventId, value,REQUEST_ITEM_SIZE);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchGetRecommendUsersEvent(AirCommunitySearchRecommendUsersEvent event) {
        // Replies for any other request id, including cancelled ones, are ignored.
        if (event.getEventId() == mGetSearchRecommendUsersEventId) {
            if (event.getErrorCode() == 0) {
                sLogger.i("users recommend size:" + event.getRecommendUsersBean().getUserList().size());
                // The list is set first; an empty list then switches the adapter to the no-result
                // state instead of leaving it loading.
                mSearchUserAdapter.setUsers(event.getRecommendUsersBean().getUserList());
                if (event.getRecommendUsersBean().getUserList().size() == 0) {
                    mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.NO_RESULT);
                }
            } else {
                mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.ERROR);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchGetUsersEvent(AirCommunitySearchUsersEvent event) {
        // Same filtering as the recommend handler, but against the search request id.
        if (event.getEventId() == mGetSearchUsersEventId) {
            if (event.getErrorCode() == 0) {
                sLogger.i("users size:" + event.getUsersBean ().getUserList().size());
                mSearchUserAdapter.setUsers(event.getUsersBean().getUserList());
                if (event.getUsersBean().getUserList().size() == 0) {
                    mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.NO_RESULT);
                }
            } else {
                mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.ERROR);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is unregistered after the fragment's own teardown.
        mSearchUserAdapter.unregister();
    }
}
