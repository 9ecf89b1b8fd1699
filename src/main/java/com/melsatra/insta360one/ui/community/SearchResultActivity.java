/*
 * Shows search results in a three-column grid under a header bar whose title comes from the
 * intent. Right after setup it shows a loading view. Two seconds later it hides that view,
 * switches the adapter to its empty state and sets the adapter's data to (0, 0). Tapping the
 * adapter's empty view shows the loading view again.
 */
package com.melsatra.insta360one.ui.community;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.community.adapter.BaseCommunityAdapter;
import com.melsatra.insta360one.ui.community.adapter.searchtag.SearchResultAdapter;
import com.melsatra.insta360one.ui.community.view.EmptyView;
import com.melsatra.insta360one.ui.view.HeaderBar;

@LayoutId(R.layout.activity_search_result)
public class SearchResultActivity extends BaseActivity {

    @Bind(R.id.community_search_result_recycler_view)
    RecyclerView mSearchRecyclerView;
    @Bind(R.id.community_search_result_header_bar)
    HeaderBar mHeaderBar;
    @Bind(R.id.community_search_result_loading_view)
    LinearLayout mLlLoading;

    SearchResultAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() is null when the intent has no extras, and this line would then throw. The
        // key must match the sender's.
        mHeaderBar.setTitle(getIntent().getExtras().getString("search_result_header"));
        mAdapter = new SearchResultAdapter(this);
        mSearchRecyclerView.setAdapter(mAdapter);

        // Each row has three spans, and the lookup asks the adapter how wide each position is. An
        // item returning 3 fills a whole row, while one returning 1 takes a third of it.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getSpanSize(position);
            }
        });
        mSearchRecyclerView.setLayoutManager(layoutManager);

        // simulated loading
        startLoading();
        // This Handler is created on the main thread in onCreate, so the runnable runs there 2000
        // ms later, where views may be changed. The pending message holds the activity until it
        // fires.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopLoading();
            }
        }, 2000);

        mAdapter.setOnClickCommunityBaseItemListener(new BaseCommunityAdapter.IOnClickBaseCommunityAdapterItemListener() {
            @Override
            public void onEmptyViewClickListener() {
                // This only makes the loading view visible again. The delayed stop from onCreate
                // runs once, so after it has fired nothing here hides the view.
                startLoading();
            }
        });
    }

    private void startLoading() {
        mLlLoading.setVisibility(View.VISIBLE);
    }

    private void stopLoading() {
        // The loading view is hidden first, then the adapter's empty status is set, and only after
        // that is its data set.
        mLlLoading.setVisibility(View.GONE);
        mAdapter.setEmptyViewStatus(EmptyView.Status.EMPTY);
        mAdapter.setData(0, 0);
    }

}
