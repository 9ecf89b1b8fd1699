/*
 * Lists published posts in a pull-to-refresh list, and the activity itself serves as the
 * delegate's data listener. Refresh and load-more each request a page from AirCommunityController
 * under a fresh event id. The EventBus handler replaces or appends items only for the matching id.
 * The header bar's extra button opens the recovery dialog, and a successful recovery of at least
 * one item starts a refresh.
 */
package com.melsatra.insta360one.ui.community;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirCommunityContentPublishedEvent;
import com.melsatra.insta360one.event.AirCommunityRecoveryEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.community.adapter.ContentPublishedAdapter;
import com.melsatra.insta360one.ui.view.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_content_published)
public class ContentPublishedActivity extends BaseActivity implements BaseCommunityDelegate.IOnNeedDataListener{

    private static final String DIALOG_RECOVERY_UNLIST = "dialog_recovery_unlist";
    @Bind(R.id.community_content_published_header_bar)
    HeaderBar mHeaderBar;

    @Bind(R.id.community_content_published_refresh_layout)
    BGARefreshLayout mRefreshLayout;

    @Bind(R.id.community_content_published_recycler_view)
    RecyclerView mRecyclerView;

    private BaseCommunityDelegate mDelegate;
    private ContentPublishedAdapter mAdapter;
    /**
     * Event ids of the latest refresh and load-more requests. The handler matches responses
     * against them.
     */
    private int mRefreshId;
    private int mGetMoreId;

    @OnClick(R.id.community_content_published_header_bar)
    public void onClickHeaderBar(){
        mDelegate.scrollTo(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new ContentPublishedAdapter(this);
        // Passing this makes onRefreshData and onLoadMoreData the delegate's data callbacks.
        mDelegate = new BaseCommunityDelegate(this,mRecyclerView,mRefreshLayout,mAdapter,this);
        mRefreshLayout.beginRefreshing();
        mHeaderBar.setOnClickBtnExtraListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AirCommunityRecoveryDialog airCommunityRecoveryDialog = new AirCommunityRecoveryDialog();
                airCommunityRecoveryDialog.show(getFragmentManager(), DIALOG_RECOVERY_UNLIST);
            }
        });
    }

    @Override
    public void onRefreshData() {
        // Resets the adapter to page 1 before the request, which then asks for that same page.
        mAdapter.setPage(1);
        mRefreshId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getContentPublished(mRefreshId, mAdapter.getPage());
    }

    @Override
    public void onLoadMoreData() {
        mGetMoreId = AirApplication.getInstance().getEventId();
        // Requests the page after the adapter's current one, without changing the page number
        // here.
        AirCommunityController.getInstance().getContentPublished(mGetMoreId, mAdapter.getPage() + 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    protected void onDestroy() {
        // The delegate is destroyed and released before the superclass teardown.
        mDelegate.destroy();
        mDelegate = null;
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityContentPublishedEvent(AirCommunityContentPublishedEvent event) {
        //监听更新数据
        if (event.getEventId() == mRefreshId) {
            // On error nothing is replaced, but the footer is still updated, with 0 items when the
            // bean is null.
            if (event.getErrorCode() == 0) {
                mAdapter.refresh(event.getContentPublishedsBean());
            }
            mDelegate.updateFooter(null != event.getContentPublishedsBean() ? event.getContentPublishedsBean().getPosts().size() : 0, event, true);
        }
        //监听更多数据
        if (event.getEventId() == mGetMoreId) {
            // A matching load-more result is appended to the list.
            if (event.getErrorCode() == 0) {
                mAdapter.addItems(event.getContentPublishedsBean());
            }
            mDelegate.updateFooter(null != event.getContentPublishedsBean() ? event.getContentPublishedsBean().getPosts().size() : 0, event, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityRecoveryEvent(AirCommunityRecoveryEvent event) {
        // Refreshes only when recovery reports no error and a nonzero count.
        if (event.getErrorCode() == 0 && event.getCount() != 0) {
            mRefreshLayout.beginRefreshing();
        }
    }

}
