/*
 * Shows a list of posts in a RecyclerView inside a pull-to-refresh layout under a header bar.
 * onCreate reads post ids from the intent, then gives the adapter, both views and a data listener
 * to a PostCommunityDelegate. It then starts a refresh right away.
 */
package com.melsatra.insta360one.ui.community;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.community.adapter.post.SearchPostAdapter;
import com.melsatra.insta360one.ui.view.HeaderBar;

import java.util.ArrayList;

@LayoutId(R.layout.activity_search_detail)
public class SearchDetailActivity extends BaseActivity {

    @Bind(R.id.community_search_detail_header_bar)
    HeaderBar mHeaderBar;
    @Bind(R.id.community_search_detail_refresh_layout)
    BGARefreshLayout mRefreshLayout;
    @Bind(R.id.community_search_detail_recycler_view)
    RecyclerView mRecyclerView;

    private PostCommunityDelegate mCommunityPostDelegate;
    private SearchPostAdapter mAdapter;
    private ArrayList<String> mPostIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The @Bind fields are used right after this call, so they must already be set by the time
        // it returns.
        super.onCreate(savedInstanceState);

        // This is null if the intent has no extra under this key, and the key must match the one
        // the caller used.
        mPostIds = getIntent().getStringArrayListExtra("search_result_details_post_ids");

        mAdapter = new SearchPostAdapter(this);
        // The delegate receives the adapter and both bound views. The listener is its
        // IOnNeedDataListener, with one callback for refresh and one for load-more.
        mCommunityPostDelegate = new PostCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, new BaseCommunityDelegate.IOnNeedDataListener() {
            @Override
            public void onRefreshData() {

            }

            @Override
            public void onLoadMoreData() {

            }
        });

        // This puts the refresh layout into its refreshing state as soon as the screen is created,
        // after the delegate is wired up.
        mRefreshLayout.beginRefreshing();
    }
}
