/*
 * Shows works from the categories in the intent in a grid and sends a tapped work to the community
 * share flow. onCreate hides the selection bars, titles the header from the intent, wires the grid
 * and sticky headers, and loads the list through onRefresh. A tap caches the work and logs in to
 * the community share target under a fresh event id. When the matching AirLoginEvent succeeds,
 * ShareEditActivity opens with request 1027, and whatever it returns closes this activity. A
 * successful category update event reloads the list.
 */
package com.melsatra.insta360one.ui.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirCategoryUpdateEvent;
import com.melsatra.insta360one.event.AirLoginEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.model.manager.AirShareManager;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.model.share.target.ShareTarget;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.share.single.ShareEditActivity;
import com.melsatra.insta360one.ui.view.HeaderBar;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_search_dirs_display)
public class GalleryShareActivity extends BaseActivity implements GalleryAdapter.IOnClickGalleryAirWorkListener {

    @Bind(R.id.gallery_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @Bind(R.id.gallery_recycler_view)
    RecyclerView mRecyclerView;
    @Bind(R.id.gallery_select_bar)
    RelativeLayout mSelectBar;
    @Bind(R.id.gallery_select_bottom)
    LinearLayout mSelectBottomView;
    @Bind(R.id.gallery_search_headerBar)
    HeaderBar mHeaderBar;

    protected GalleryAdapter mAdapter;

    /**
     * Id passed to login; onAirLoginEvent drops events carrying any other id, so only replies to
     * the latest tap are handled.
     */
    protected int mShareEventId;
    protected ShareTarget mShareTarget;
    protected String[] mCategories;
    /**
     * Optional tag from the intent, forwarded to ShareEditActivity only when non-null.
     */
    private String mShareTag;

    @OnClick(R.id.gallery_search_headerBar)
    public void onHeaderBarClick(View v) {
        mRecyclerView.scrollToPosition(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectBar.setVisibility(View.GONE);
        mSelectBottomView.setVisibility(View.GONE);
        mHeaderBar.setVisibility(View.VISIBLE);
        mHeaderBar.setTitle(getIntent().getStringExtra("search_dirs_folder_name"));

        // onRefresh iterates this array without a null check, so the intent must carry it before
        // the first load below.
        mCategories = getIntent().getStringArrayExtra("file_list_categories");
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getSpanSize(position);
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);

        mAdapter = new GalleryAdapter(this);
        mAdapter.setOnClickGalleryAirWorkListener(this);
        // Headers stay off during setup and the first load and are switched back on at the end of
        // onCreate.
        mAdapter.setShowHeader(false);
        mRecyclerView.setAdapter(mAdapter);
        // Declared final so the anonymous observer can invalidate it on every full data change.
        final StickyRecyclerHeadersDecoration stickyHeader = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(stickyHeader);
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                stickyHeader.invalidateHeaders();
            }
        });

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GalleryShareActivity.this.onRefresh();
            }
        });
        // The spinner is shown, then onRefresh loads synchronously and clears it again.
        mRefreshLayout.setRefreshing(true);
        onRefresh();

        mShareTag = getIntent().getStringExtra("share_tag");
        // UN_PANO is used only for exactly one category named UNPANORAMA; two categories, even if
        // one is UNPANORAMA, give PANO.
        if (mCategories != null && mCategories.length == 1 && mCategories[0].equals(AirFileManager.Category.UNPANORAMA.name())) {
            mAdapter.setMode(GalleryAdapter.Mode.UN_PANO);
        } else {
            mAdapter.setMode(GalleryAdapter.Mode.PANO);
        }
        mAdapter.setShowHeader(true);
    }

    /**
     * Rebuilds the whole list on each call. A null list from the manager is skipped.
     * filterRawAndBulletTimeOut is called on the list returned by getAirWorkList itself, before
     * its items are copied into allList.
     */
    protected void onRefresh() {
        ArrayList<AirWork> allList = new ArrayList<>();
        for (String category : mCategories) {
            ArrayList<AirWork> itemList = AirFileManager.getInstance().getAirWorkList(category);
            if (itemList != null) {
                AirFileManager.filterRawAndBulletTimeOut(itemList);
                allList.addAll(itemList);
            }
        }
        mAdapter.setWorks(allList);
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onLongClickGalleryAirWork(int position, AirWork work) {

    }

    @Override
    public void onClickGalleryAirWork(int position, AirWork airWork) {
        // The intent opened after login carries no work, so the tapped work reaches the next step
        // only through this cache.
        AirFileManager.getInstance().setAirWorkCache(airWork);
        mShareTarget = AirShareManager.getInstance().getCommunityShareTarget();
        // A new id on every tap replaces the previous one, so login replies for earlier taps are
        // ignored.
        mShareEventId = AirApplication.getInstance().getEventId();
        mShareTarget.login(mShareEventId, this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLoginEvent(AirLoginEvent event) {
        if (mShareEventId != event.getEventId()) {
            return;
        }
        // Code 0 opens the editor, code 2 is ignored silently, and any other code shows a login
        // toast.
        switch (event.getErrorCode()) {
            case 0:
                AirShareManager.getInstance().setShareTarget(mShareTarget);
                Intent intent = new Intent(this, ShareEditActivity.class);
                if (mShareTag != null) {
                    intent.putExtra("share_tag", mShareTag);
                }
                // 1027 is the request code onActivityResult waits for.
                startActivityForResult(intent, 1027);
                break;
            case 2:
                break;
            default:
                // 登录错误
                showToast(new AirToast().setInfoText(getString(R.string.login_tip, event.getPlatform()) + (TextUtils.isEmpty(event.getErrorMsg()) ? "" : event.getErrorMsg())));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1027:
                // Any result for 1027 closes this screen. Only result 1000 is passed up as 1019;
                // otherwise the result is left as it was.
                if (resultCode == 1000) {
                    setResult(1019);
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCategoryUpdateEvent(AirCategoryUpdateEvent event) {
        // Only events with id -104 and error code 0 reload the list.
        if (event.getEventId() != -104 || event.getErrorCode() != 0) {
            return;
        }
        onRefresh();
    }

}
