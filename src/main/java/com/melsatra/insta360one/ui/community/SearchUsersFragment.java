/*
 * Shows the user tab of community search. startSearch turns a query into either a
 * recommended-users request (for empty text) or a user search, and each asks the community
 * controller for ten items under an id from getEventId. Replies arrive as EventBus events on the
 * main thread. Each handler drops any event whose id no longer matches the one stored for its kind
 * of request, so only the latest query fills the adapter. The adapter shows a loading state while
 * waiting, then the list, a no-result state or an error state, and its refresh action re-runs the
 * current query.
 */
package com.melsatra.insta360one.ui.community;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirCommunitySearchRecommendUsersEvent;
import com.melsatra.insta360one.event.AirCommunitySearchUsersEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.community.adapter.search.SearchUserAdapter;
import com.melsatra.insta360one.util.Logger;

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.fragment_search_users)
public class SearchUsersFragment extends BaseSearchFragment {

    private final static Logger sLogger = Logger.getLogger(SearchUsersFragment.class);
    /**
     * Page size sent with both kinds of request.
     */
    private static final int REQUEST_ITEM_SIZE = 10;
    /**
     * Stored in place of the other request kind's id, so a pending reply of that kind carrying its
     * earlier id no longer matches the check in its handler.
     */
    private static final int EVENT_CANCEL_ID = 0;
    private int mGetSearchUsersEventId;
    private int mGetSearchRecommendUsersEventId;

    @Bind(R.id.community_search_users_recycler_view)
    RecyclerView mRecyclerView;

    private SearchUserAdapter mSearchUserAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRecyclerView must already be bound when the base class returns, since it is configured
        // right below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mSearchUserAdapter = new SearchUserAdapter(getActivity());
        mSearchUserAdapter.setOnClickRefreshListener(new SearchUserAdapter.IOnClickRefreshListener() {
            @Override
            public void onClickRefresh() {
                // Clearing mValue first makes startSearch treat the same text as new. For example,
                // after a failed search for "amy", mValue is null, the check passes and the same
                // request is sent again.
                String temp = mValue;
                mValue = null;
                startSearch(temp);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mSearchUserAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Hides the soft keyboard as soon as the user starts dragging the list. The
                // activity check skips this when the fragment is detached.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && getActivity() != null) {
                    UIUtil.hideKeyboard(getActivity());
                }
            }
        });
        return view;
    }

    public static SearchUsersFragment newInstance() {
        SearchUsersFragment fragment = new SearchUsersFragment();
        return fragment;
    }

    @Override
    public String getTabName() {
        return AirApplication.getInstance().getString(R.string.user_tab);
    }

    @Override
    public String getHintName() {
        return AirApplication.getInstance().getString(R.string.search_user_hint);
    }

    @Override
    public void startSearch(String value) {
        // Skips the request when the text equals the last query. A null value or a null mValue
        // always passes, and null text then takes the recommend branch because
        // TextUtils.isEmpty(null) is true.
        if(mValue==null || value==null ||  !value.equals(mValue)){
            mValue=value;
            if(TextUtils.isEmpty(value)){
                //search recommend
                mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.LOADING);
                mSearchUserAdapter.clear();
                // Zeroing the search id makes any reply to an earlier user search be ignored while
                // recommendations load.
                mGetSearchUsersEventId = EVENT_CANCEL_ID;
                mGetSearchRecommendUsersEventId = AirApplication.getInstance().getEventId();
                AirCommunityController.getInstance().getSearchRecommendUsers(mGetSearchRecommendUsersEventId, REQUEST_ITEM_SIZE);

            }else{
                mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.LOADING);
                mSearchUserAdapter.clear();
                mGetSearchRecommendUsersEventId = EVENT_CANCEL_ID;
                mGetSearchUsersEventId = AirApplication.getInstance().getEventId();
                // The query is sent as typed. mValue now holds it, so a repeat call with the same
                // text does nothing.
                AirCommunityController.getInstance().getSearchUsers(mGetSearchUsersEventId, value, REQUEST_ITEM_SIZE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchGetRecommendUsersEvent(AirCommunitySearchRecommendUsersEvent event) {
        // Ignores replies to older or cancelled recommend requests.
        if (event.getEventId() != mGetSearchRecommendUsersEventId) {
            return;
        }
        // Error code 0 means success. The list replaces the adapter's users, and an empty list
        // switches the adapter to the no-result state.
        if (event.getErrorCode() == 0) {
            sLogger.i("users recommend size:" + event.getRecommendUsersBean().getUserList().size());
            mSearchUserAdapter.setUsers(event.getRecommendUsersBean().getUserList());
            if(event.getRecommendUsersBean().getUserList().size()==0){
                mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.NO_RESULT);
            }
        } else {
            // Any nonzero error code shows the error state, whose refresh action re-runs the query
            // through the listener set in onCreateView.
            mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.ERROR);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunitySearchGetUsersEvent(AirCommunitySearchUsersEvent event) {
        // Ignores replies to older or cancelled user searches.
        if (event.getEventId() != mGetSearchUsersEventId) {
            return;
        }
        if(event.getErrorCode() == 0) {
            sLogger.i("users size:"+event.getUsersBean().getUserList().size());
            mSearchUserAdapter.setUsers(event.getUsersBean().getUserList());
            if(event.getUsersBean().getUserList().size()==0){
                mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.NO_RESULT);
            }
        }else{
            // Any nonzero error code shows the error state.
            mSearchUserAdapter.setEmptyState(SearchUserAdapter.EmptyState.ERROR);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Lets the adapter release what it registered once the fragment is destroyed.
        mSearchUserAdapter.unregister();
    }

}
