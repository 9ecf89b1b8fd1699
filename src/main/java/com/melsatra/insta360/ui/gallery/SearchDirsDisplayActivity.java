/*
 * Shows the works from one or more categories in a single grid, and lets the user open, share or
 * delete them. The category names come from the launching intent; onRefresh merges each category's
 * list from AirFileManager into the adapter, and closes the screen when nothing is left. The
 * adapter's select mode is the shared state: clicks, long clicks, back and the bar buttons switch
 * it, and updateUI then swaps the header bar for the selection bars. Refreshes also run after a
 * confirmed delete and on one AirCategoryUpdateEvent id. Every exit goes through finish, which
 * hands the categories back to the caller.
 */
package com.melsatra.insta360.ui.gallery;

import android.content.Intent;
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
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.Work;
import com.melsatra.insta360.mvp.view.BulletTimeActivity;
import com.melsatra.insta360.ui.player.PlayerActivity;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The adapter reports item clicks and long clicks back to this activity through the listener it
 * implements.
 */
public class SearchDirsDisplayActivity extends FrameworksActivity implements GalleryAdapter.IOnClickGalleryAirWorkListener {
    private static final Logger sLogger = Logger.getLogger(SearchDirsDisplayActivity.class);

    /**
     * Inclusive bounds on how many works can be combined into a shared album, checked only when
     * more than one work is selected.
     */
    private static final int SHARE_ALBUM_ITEM_MIN = 2;
    private static final int SHARE_ALBUM_ITEM_MAX = 9;

    protected GalleryAdapter mAdapter;
    SwipeRefreshLayout mRefreshLayout;
    HeaderBar mHeaderBar;
    LinearLayout mSelectBottomView;
    RelativeLayout mSelectBar;
    RecyclerView mRecyclerView;
    /**
     * Category names used as keys into AirFileManager; each refresh, share and delete walks them
     * in this order.
     */
    protected String[] mCategories;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_dirs_display);
        initView();
        // onRefresh runs before updateUI, so an empty result can call finish before the select
        // bars are set.
        onRefresh();
        updateUI();
    }

    private void initView() {

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.gallery_refresh_layout);
        mHeaderBar = (HeaderBar) findViewById(R.id.gallery_search_headerBar);
        mSelectBottomView = (LinearLayout) findViewById(R.id.gallery_select_bottom);
        mSelectBar = (RelativeLayout) findViewById(R.id.gallery_select_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.gallery_recycler_view);

        ((TextView) findViewById(R.id.gallery_select_tv_title)).setText(FrameworksApplication.getInstance().getText(R.string.please_select_file));
        ((TextView) findViewById(R.id.gallery_select_bottom_share_btn)).setText(FrameworksApplication.getInstance().getText(R.string.share));
        ((TextView) findViewById(R.id.gallery_select_bottom_delete_btn)).setText(FrameworksApplication.getInstance().getText(R.string.delete));

        mHeaderBar.setTitle(getIntent().getStringExtra("search_dirs_folder_name"));
        mCategories = getIntent().getStringArrayExtra("file_list_categories");

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, GalleryAdapter.SPAN_COUNT);
        // The lookup runs only during layout, after mAdapter is assigned below, so it can call the
        // adapter even though it is created first.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getSpanSize(position);
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);

        mAdapter = new GalleryAdapter(this);
        mAdapter.setOnClickGalleryAirWorkListener(this);
        mAdapter.setShowHeader(false);
        mRecyclerView.setAdapter(mAdapter);

        final StickyRecyclerHeadersDecoration stickyHeader = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(stickyHeader);

        // Sticky headers are cached by the decoration, so they are rebuilt whenever the adapter
        // reports a full data change.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                stickyHeader.invalidateHeaders();
            }
        });

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SearchDirsDisplayActivity.this.onRefresh();
            }
        });
        // The spinner is cleared only by a refresh that finds works; an empty refresh closes the
        // screen instead.
        mRefreshLayout.setRefreshing(true);

        findViewById(R.id.gallery_select_bar_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.setSelectMode(false);
                updateUI();
            }
        });
        findViewById(R.id.gallery_select_select_all_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button toggles: when all are selected it clears the selection,
                // otherwise it selects everything.
                if (mAdapter.isAllSelected()) {
                    mAdapter.unselectAll();
                } else {
                    mAdapter.selectAll();
                }
                updateUI();
            }
        });
        findViewById(R.id.gallery_select_bottom_share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked();
            }
        });
        findViewById(R.id.gallery_select_bottom_delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClicked();
            }
        });

        mHeaderBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeaderBarClick();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In select mode, back only leaves select mode; a second press closes the screen.
        if (mAdapter.isSelectMode()) {
            mAdapter.setSelectMode(false);
            updateUI();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // 返回时把分类列表交给上一层目录同步
        Intent i = new Intent();
        i.putExtra("file_list_categories", mCategories);
        setResult(RESULT_OK, i);
        super.finish();
    }

    /**
     * Lists are joined in category order and null lists are skipped, e.g. A with 3 works, B null
     * and C with 2 gives 5 items. addAll does not remove duplicates, so a work in two categories
     * appears twice.
     */
    protected void onRefresh() {

        ArrayList<AirWork> allList = new ArrayList<>();
        for (String category : mCategories) {
            ArrayList<AirWork> itemList = AirFileManager.getInstance().getAirWorkList(category);
            if (itemList != null) {
                allList.addAll(itemList);
            }
        }
        // With no works left the adapter keeps its old contents and the screen closes.
        if (allList.size() == 0) {
            // 返回上一层目录,并进行同步
            finish();
        } else {
            mAdapter.setWorks(allList);
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The selection title bar and bottom buttons are always shown together, and the header bar
     * takes their place outside select mode.
     */
    private void updateUI() {
        if (mAdapter.isSelectMode()) {
            mSelectBar.setVisibility(View.VISIBLE);
            mSelectBottomView.setVisibility(View.VISIBLE);
            mHeaderBar.setVisibility(View.GONE);
        } else {
            mSelectBar.setVisibility(View.GONE);
            mSelectBottomView.setVisibility(View.GONE);
            mHeaderBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The path depends on the selection size: nothing happens with none; one work is shared alone
     * after a target is picked; two or more are checked and shared as an album.
     */
    private void onShareClicked() {
        final ArrayList<AirWork> works = mAdapter.getSelectWorks();
        switch (works.size()) {
            case 0:
                break;
            case 1:
                final AirWork airWork = works.get(0);
                // The RAW check applies only to works that have a camera work; bullet-time works
                // are refused whatever their source.
                if (airWork.getCameraWork() != null && airWork.getDetailType() == Work.DetailType.RAW) {
                    showToast(new AirToast().setInfoText(R.string.atlas_not_support_raw));
                    break;
                }
                if (airWork.getDetailType() == Work.DetailType.BULLET_TIME) {
                    showToast(new AirToast().setInfoText(R.string.atlas_not_support_bullet_time));
                    break;
                }
                // Select mode is left only once a target is chosen, so dismissing the target
                // picker keeps the selection.
                Groups.getInstance().shareSelectShareTarget(this, Groups.getInstance().shareGetShareTargetTypeByAirWork(airWork), FrameworksStringUtils.getInstance().getString(R.string.export_share_to), new IGroupsDependency.IOnShareTargetSelectListener() {
                    @Override
                    public void onShareTargetSelected(String shareTargetId, String sharePlatform) {
                        Groups.getInstance().shareShareSingle(SearchDirsDisplayActivity.this, shareTargetId, airWork, null);
                        mAdapter.setSelectMode(false);
                        updateUI();
                    }
                });
                break;
            default:
                // 视频和RAW不支持合成图集
                for (AirWork work : works) {
                    if (work.isVideo()) {
                        showToast(new AirToast().setInfoText(R.string.atlas_not_support_video));
                        return;
                    }
                    if (work.getCameraWork() != null) {
                        if (work.getDetailType() == Work.DetailType.RAW) {
                            showToast(new AirToast().setInfoText(R.string.atlas_not_support_raw));
                            return;
                        }
                    }
                }
                // Works reach this branch only when two or more are selected, so in practice the
                // upper bound decides: 10 selected shows the toast, 9 goes on.
                if (works.size() < SHARE_ALBUM_ITEM_MIN || works.size() > SHARE_ALBUM_ITEM_MAX) {
                    showToast(new AirToast().setInfoText(R.string.share_atlas_lv_title));
                    break;
                }
                // The full merged list is built the same way as in onRefresh and passed along with
                // the selection.
                ArrayList<AirWork> allList = new ArrayList<>();
                for (String category : mCategories) {
                    ArrayList<AirWork> itemList = AirFileManager.getInstance().getAirWorkList(category);
                    if (itemList != null) {
                        allList.addAll(itemList);
                    }
                }
                Groups.getInstance().shareShareAlbum(this, works, allList);
                mAdapter.setSelectMode(false);
                updateUI();
                break;
        }

    }

    /**
     * Deletion asks for confirmation first, with the selection count in the dialog title; cancel
     * changes nothing.
     */
    private void onDeleteClicked() {
        final ArrayList<AirWork> airWorkList = mAdapter.getSelectWorks();
        if (airWorkList.size() == 0) {
            return;
        }
        FrameworksStringUtils stringUtils = FrameworksStringUtils.getInstance();
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(stringUtils.getString(R.string.delete_title, airWorkList.size()))
                .setDescriptionVisible(false)
                .setButtonConfirm(R.string.sure)
                .setButtonCancel(R.string.cancel)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        for (AirWork airWork : airWorkList) {

                            // The work is removed from the adapter's own list right away; the
                            // refresh below then reloads from AirFileManager.
                            mAdapter.getWorks().remove(airWork);

                            // The contains check limits deletion to categories that hold the work,
                            // so a work listed under two categories is deleted from both.
                            for (String category : mCategories) {
                                ArrayList<AirWork> list = AirFileManager.getInstance().getAirWorkList(category);
                                if (list != null && list.contains(airWork)) {
                                    AirFileManager.getInstance().deleteAirWorkFromSpecial(category, airWork);
                                }
                            }
                        }
                        // If this removed the last work, onRefresh calls finish and the categories
                        // are returned to the caller.
                        onRefresh();
                        mAdapter.setSelectMode(false);
                        updateUI();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                }).show(getSupportFragmentManager(), "dialog_delete_files");
    }

    /**
     * Runs on the main thread, so it may touch views; only event id -104 with error code 0 causes
     * a refresh, and every other event is ignored.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCategoryUpdateEvent(final AirCategoryUpdateEvent event) {
        switch (event.getEventId()) {
            case -104:
                if (event.getErrorCode() == 0) {
                    onRefresh();
                }
                break;
        }
    }

    @Override
    public void onClickGalleryAirWork(int position, AirWork airWork) {
        // In select mode a tap toggles the item; outside it the detail type decides what opens.
        if (mAdapter.isSelectMode()) {
            if (mAdapter.isSelected(position)) {
                mAdapter.unselect(position);
            } else {
                mAdapter.select(position);
            }
        } else {
            switch (airWork.getDetailType()) {
                case RAW:
                    // RAW works cannot be viewed; the dialog shows only a confirm button, which
                    // just dismisses it.
                    final AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
                    airConfirmDialog.setTitle(R.string.gallery_raw_photo_tip_title)
                            .setDescription(R.string.gallery_view_raw_not_supported)
                            .setIcon(R.drawable.all_ic_problem)
                            .setCancelBtnVisible(false)
                            .setConfirmBtnVisible(true)
                            .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                                @Override
                                public void onConfirmClicked() {
                                    airConfirmDialog.dismiss();
                                }

                                @Override
                                public void onCancelClicked() {

                                }
                            });
                    airConfirmDialog.show(getSupportFragmentManager(), "RAW_TIP");
                    break;
                case BULLET_TIME:
                    BulletTimeActivity.launch(this, airWork);
                    break;
                case LOG:
                case FPS_60:
                case NORMAL:
                    // 启动播放器
                    Intent intent = new Intent(this, PlayerActivity.class);
                    intent.putExtra("file_list_categories", mCategories);
                    // The work is not put in the intent; it is stored in AirFileManager's cache
                    // before the player starts, and only the categories travel as an extra.
                    AirFileManager.getInstance().setAirWorkCache(airWork);
                    startActivityForResult(intent, 1026);
                    break;
            }
        }
    }

    @Override
    public void onLongClickGalleryAirWork(int position, AirWork work) {
        // A long click enters select mode with the pressed item already selected; in select mode
        // it is ignored.
        if (!mAdapter.isSelectMode()) {
            mAdapter.setSelectMode(true);
            mAdapter.select(position);
            updateUI();
        }
    }

    private void onHeaderBarClick() {
        // Tapping the header bar jumps the grid back to the first item.
        mRecyclerView.scrollToPosition(0);
    }
}
