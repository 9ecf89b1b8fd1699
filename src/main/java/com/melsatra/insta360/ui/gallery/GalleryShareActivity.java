/*
 * Shows the works cached for one or more categories in a sticky-header grid and shares a tapped
 * work to the community target. The category names come from the intent. onRefresh looks up each
 * one in AirFileManager, drops RAW and bullet-time works, and gives the merged list to the
 * adapter. onRefresh runs once in onCreate, again on pull-to-refresh, and on each successful
 * category update event with id -104. A successful share sets result code 1019 and finishes.
 */
package com.melsatra.insta360.ui.gallery;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.IGroupsDependency;
import com.melsatra.insta360.R;
import com.melsatra.insta360.event.AirCategoryUpdateEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GalleryShareActivity extends FrameworksActivity implements GalleryAdapter.IOnClickGalleryAirWorkListener {

    /**
     * Category names read from the file_list_categories extra; each is a key into AirFileManager's
     * cached lists.
     */
    protected String[] mCategories;
    /**
     * Tag from the share_tag extra, passed along with every share.
     */
    private String mShareTag;

    HeaderBar mHeaderBar;
    SwipeRefreshLayout mRefreshLayout;
    RecyclerView mRecyclerView;
    protected GalleryAdapter mAdapter;

    LinearLayout mSelectBottomView;
    RelativeLayout mSelectBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_dirs_display);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.gallery_refresh_layout);
        mHeaderBar = (HeaderBar) findViewById(R.id.gallery_search_headerBar);
        mSelectBottomView = (LinearLayout)findViewById(R.id.gallery_select_bottom);
        mSelectBar = (RelativeLayout)findViewById(R.id.gallery_select_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.gallery_recycler_view);

        TextView tvTitle = (TextView)findViewById(R.id.gallery_select_tv_title);
        CharSequence selectFileTitle = FrameworksApplication.getInstance().getText(R.string.please_select_file);
        tvTitle.setText(selectFileTitle);
        TextView tvShareBtn = (TextView)findViewById(R.id.gallery_select_bottom_share_btn);
        CharSequence shareBtnText = FrameworksApplication.getInstance().getText(R.string.share);
        tvShareBtn.setText(shareBtnText);
        TextView tvDeleteBtn = (TextView)findViewById(R.id.gallery_select_bottom_delete_btn);
        CharSequence deleteBtnText = FrameworksApplication.getInstance().getText(R.string.delete);
        tvDeleteBtn.setText(deleteBtnText);

        // This title is replaced below by the search_dirs_folder_name extra.
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.else_file));

        // Tapping the header bar scrolls the grid back to the first position.
        findViewById(R.id.gallery_search_headerBar).setOnClickListener(view -> {
            mRecyclerView.scrollToPosition(0);
        });

        // The selection bar and bottom action bar are hidden; here a single tap shares one work
        // directly.
        mSelectBar.setVisibility(View.GONE);
        mSelectBottomView.setVisibility(View.GONE);
        mHeaderBar.setVisibility(View.VISIBLE);

        mHeaderBar.setTitle(getIntent().getStringExtra("search_dirs_folder_name"));
        mCategories = getIntent().getStringArrayExtra("file_list_categories");

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, GalleryAdapter.SPAN_COUNT);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getSpanSize(position);
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mAdapter = new GalleryAdapter(this);
        mAdapter.setOnClickGalleryAirWorkListener(this);
        // Headers stay off while the first onRefresh fills the adapter, and are turned on at the
        // end of onCreate after the mode is set.
        mAdapter.setShowHeader(false);
        mRecyclerView.setAdapter(mAdapter);
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(headersDecoration);
        // Invalidates the sticky header cache on each full data change so headers are recomputed
        // for the new list.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecoration.invalidateHeaders();
            }
        });

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GalleryShareActivity.this.onRefresh();
            }
        });
        // Shows the spinner, then loads at once; onRefresh turns the spinner off itself.
        mRefreshLayout.setRefreshing(true);
        onRefresh();

        mShareTag = getIntent().getStringExtra("share_tag");
        // UN_PANO is chosen only when exactly one category is given and it equals the UNPANORAMA
        // name; every other case, including several categories, uses PANO.
        if (mCategories != null && mCategories.length == 1 && mCategories[0].equals(AirFileManager.Category.UNPANORAMA.name())) {
            mAdapter.setMode(GalleryAdapter.Mode.UN_PANO);
        } else {
            mAdapter.setMode(GalleryAdapter.Mode.PANO);
        }
        mAdapter.setShowHeader(true);
    }

    /**
     * Builds a new list on each call by concatenating the cached lists in category order, skipping
     * any category with no cached list. RAW and bullet-time works are filtered from each returned
     * list before it is appended. Example: category A with 3 works, one of them RAW, and category
     * B with no cached list give 2 works.
     */
    protected void onRefresh() {
        ArrayList<AirWork> list = new ArrayList<>();
        for (String category : mCategories) {
            ArrayList<AirWork> cateList = AirFileManager.getInstance().getAirWorkList(category);
            if (cateList != null) {
                AirFileManager.filterRawAndBulletTimeOut(cateList);
                list.addAll(cateList);
            }
        }
        mAdapter.setWorks(list);
        mRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onLongClickGalleryAirWork(int position, AirWork airWork) {

    }

    @Override
    public void onClickGalleryAirWork(int position, AirWork airWork) {
        Groups.getInstance().shareShareSingle(this, Groups.getInstance().shareGetShareTargetId(IGroupsDependency.ShareTarget.COMMUNITY), airWork, mShareTag, new IGroupsDependency.IOnShareListener() {
            @Override
            public void onLoginResult(int errorCode, String shareTargetId, String sharePlatform) {

            }

            @Override
            public void onShareResult(int errorCode, String shareTargetId, String sharePlatform, String shareResultToast) {
                // Only error code 0 ends the screen with result code 1019; a failed share leaves
                // it open.
                if (errorCode == 0) {
                    setResult(1019);
                    finish();
                }
            }
        });
    }

    //接收到category刷新事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCategoryUpdateEvent(AirCategoryUpdateEvent event){
        // Reloads from the cache only for a successful event with id -104.
        if (event.getEventId() != -104 || event.getErrorCode() != 0) {
            return;
        }
        onRefresh();
    }

}
