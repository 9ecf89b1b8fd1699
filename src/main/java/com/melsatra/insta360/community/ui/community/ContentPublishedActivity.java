package com.melsatra.insta360.community.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360.community.event.AirCommunityContentPublishedEvent;
import com.melsatra.insta360.community.event.AirCommunityEvent;
import com.melsatra.insta360.community.event.AirCommunityRecoveryEvent;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.AdapterUtils;
import com.melsatra.insta360.community.ui.community.data.ContentPublishedData;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirComponentConfirmDialog;
import com.melsatra.insta360.ui.main.WebviewActivity;
import com.melsatra.insta360.ui.view.HeaderBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContentPublishedActivity extends FrameworksActivity implements BaseCommunityDelegate.IOnDataChangeListener {

    private final static String DIALOG_RECOVERY_UNLIST = "dialog_recovery_unlist";

    BGARefreshLayout mRefreshLayout;
    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;

    private BaseCommunityDelegate mDelegate;
    private BaseCommunityAdapter mAdapter;
    private AdapterData mAdapterData;

    /**
     * Event ids from the latest refresh and the latest load-more requests. Responses carrying an
     * older id match neither and are dropped.
     */
    private int mRefreshId;
    private int mGetMoreId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_published);

        UmengCommunityAnalytics.Click_Unlist();

        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.community_content_published_refresh_layout);
        mHeaderBar = (HeaderBar) findViewById(R.id.community_content_published_header_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.community_content_published_recycler_view);

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.post));

        mAdapter = new BaseCommunityAdapter(this, "ContentPublishedList");
        mAdapterData = new AdapterData();

        EmptyData emptyData = new EmptyData(true, AdapterUtils.getDefaultEmptyHeight());
        // The empty view offers a recovery button, which opens the same dialog as the header bar's
        // extra button.
        emptyData.get(0).setExtraBtnText(FrameworksStringUtils.getInstance().getString(R.string.recovery_share));

        // Section keys are used below to find sections again, so "empty", "content_published" and
        // "footer" must stay in step with the AdapterUtils calls.
        mAdapterData.addAtLast("empty", emptyData);
        mAdapterData.addAtLast("content_published", new ContentPublishedData());
        mAdapterData.addAtLast("footer", new FooterData(false));

        mAdapter.setData(mAdapterData);

        mAdapter.setOnClickEmptyViewExtraListener(new BaseCommunityAdapter.IOnClickEmptyViewExtraListener() {
            @Override
            public void onClickExtraBtn() {
                AirCommunityRecoveryDialog dialog = new AirCommunityRecoveryDialog();
                dialog.show(getFragmentManager(), DIALOG_RECOVERY_UNLIST);
            }
        });

        mAdapter.setOnClickContentPublishListener(new BaseCommunityAdapter.IOnClickContentPublishedListener() {
            @Override
            public void onLongClick(final Post post) {
                AirComponentConfirmDialog airComponentConfirmDialog = new AirComponentConfirmDialog(ContentPublishedActivity.this);
                airComponentConfirmDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.delete_post_desc));
                airComponentConfirmDialog.setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                airComponentConfirmDialog.setCancelText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
                airComponentConfirmDialog.setOnAirComponentConfirmDialogListener(new AirComponentConfirmDialog.OnAirComponentConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        AirCommunityController.getInstance().deletePost(FrameworksApplication.getInstance().getEventId(), post.getId());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                airComponentConfirmDialog.showDialog();
            }

            @Override
            public void onClick(Post post) {
                Intent intent = new Intent(ContentPublishedActivity.this, WebviewActivity.class);
                // Uses the Chinese title only for Simplified Chinese, and the English title for
                // every other language.
                intent.putExtra("webview_page_title", AirLanguageManager.getInstance().getCurrentLanguage() == Language.SIMPLIFIED_CHINESE ? post.getTitle() : post.getTitle_en());
                intent.putExtra("webview_page_url", post.getShareUrl());
                startActivity(intent);
            }
        });

        mDelegate = new BaseCommunityDelegate(this, mRecyclerView, mRefreshLayout, mAdapter, this);
        // Starts the first load, which presumably goes through the delegate to onRefreshData.
        mRefreshLayout.beginRefreshing();

        mHeaderBar.setOnClickBtnExtraListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AirCommunityRecoveryDialog dialog = new AirCommunityRecoveryDialog();
                dialog.show(getFragmentManager(), DIALOG_RECOVERY_UNLIST);
            }
        });

        mHeaderBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.scrollTo(0);
            }
        });
    }

    @Override
    public void onRefreshData() {
        // A refresh always starts again from page 1. A load-more asks for the stored page plus
        // one, and the stored page only moves forward when the server replies.
        mAdapterData.setCurrentPage(1);
        mRefreshId = FrameworksApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getContentPublished(mRefreshId, mAdapterData.getCurrentPage());
    }

    @Override
    public void onLoadMoreData() {
        mGetMoreId = FrameworksApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getContentPublished(mGetMoreId, mAdapterData.getCurrentPage() + 1);
    }

    @Override
    public void onItemDeleted() {
        // Error code 0 means the empty view is shown in its normal state, not as an error, when
        // the last item has been deleted.
        onDataChanged(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        mDelegate.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mDelegate.destroy();
        mDelegate = null;
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityContentPublishedEvent(AirCommunityContentPublishedEvent event) {
        if (event.getEventId() == mRefreshId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.setContentPublishedData(mAdapter, "content_published", event.getContentPublishedsBean().getPosts());
                mAdapterData.setCurrentPage(event.getContentPublishedsBean().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
            }
            // On failure the bean may be null, and it then counts as 0 posts for the footer state.
            AdapterUtils.setFooterStatus(mAdapter, event.getContentPublishedsBean() != null ? event.getContentPublishedsBean().getPosts().size() : 0, event, true);
            // The refresh indicator stops only on network results, so results of other types leave
            // it running.
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(true);
            }
            onDataChanged(event.getErrorCode());
        }
        // This is a separate check, not an else-if, because the refresh and load-more ids come
        // from different getEventId calls.
        if (event.getEventId() == mGetMoreId) {
            if (event.getErrorCode() == 0) {
                AdapterUtils.addContentPublishedData(mAdapter, "content_published", event.getContentPublishedsBean().getPosts());
                mAdapterData.setCurrentPage(event.getContentPublishedsBean().getPage());
            } else {
                CommunityUtils.showErrorToast(this, event);
            }
            AdapterUtils.setFooterStatus(mAdapter, event.getContentPublishedsBean() != null ? event.getContentPublishedsBean().getPosts().size() : 0, event, false);
            if (event.getResultType() == AirCommunityEvent.ResultType.NETWORK) {
                mDelegate.stopRefreshingOrLoading(false);
            }
            onDataChanged(event.getErrorCode());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityRecoveryEvent(AirCommunityRecoveryEvent event) {
        // Reloads the list only when recovery succeeded and actually restored at least one post.
        if (event.getErrorCode() == 0 && event.getCount() != 0) {
            mRefreshLayout.beginRefreshing();
        }
    }

    private void onDataChanged(int errorCode) {
        boolean baseEmpty = AdapterUtils.isDataEmpty(mAdapter, "content_published");
        // The footer is hidden whenever the list is empty, and the empty view then takes its
        // place.
        AdapterUtils.setVisible(mAdapter, "footer", !baseEmpty, "PAYLOAD_FOOTER");
        AdapterUtils.setEmptyData(baseEmpty, mAdapter, errorCode);
    }
}
