/*
 * Shows the works of one or more categories, passed in as intent extras, in a three-column grid. A
 * long press enters a selection mode in which the chosen works can be shared or deleted. onRefresh
 * rebuilds the adapter from AirFileManager's per-category lists and closes the screen when none
 * remain. updateUI swaps the header bar for the selection bars according to the adapter's select
 * mode. Sharing a single work picks a share target, starts its login and waits for the
 * AirLoginEvent carrying the same event id before opening the edit screen for a result. finish
 * always hands the category array back to the caller.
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
import com.melsatra.insta360one.model.manager.model.Work;
import com.melsatra.insta360one.model.share.target.ShareTarget;
import com.melsatra.insta360one.mvp.view.BulletTimeActivity;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.player.PlayerActivity;
import com.melsatra.insta360one.ui.share.ShareAlbumActivity;
import com.melsatra.insta360one.ui.share.SharePopupWindow;
import com.melsatra.insta360one.ui.share.single.ShareEditActivity;
import com.melsatra.insta360one.ui.view.HeaderBar;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.Logger;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_search_dirs_display)
public class SearchDirsDisplayActivity extends BaseActivity implements GalleryAdapter.IOnClickGalleryAirWorkListener {
    private static final Logger sLogger = Logger.getLogger(SearchDirsDisplayActivity.class);

    /**
     * Inclusive bounds on how many selected photos can be combined into an album share.
     */
    private static final int SHARE_ALBUM_ITEM_MIN = 2;
    private static final int SHARE_ALBUM_ITEM_MAX = 9;

    /**
     * Set from the "file_list_categories" extra. It must be non-null, because onRefresh and
     * onDeleteClicked iterate it with for-each.
     */
    protected String[] mCategories;
    protected GalleryAdapter mAdapter;

    @Bind(R.id.gallery_search_headerBar)
    HeaderBar mHeaderBar;
    @Bind(R.id.gallery_recycler_view)
    RecyclerView mRecyclerView;
    @Bind(R.id.gallery_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @Bind(R.id.gallery_select_bar)
    RelativeLayout mSelectBar;
    @Bind(R.id.gallery_select_bottom)
    LinearLayout mSelectBottomView;

    /**
     * Both fields are written when the user picks a target in the single-item share popup.
     * onAirLoginEvent compares mShareEventId against each incoming event and ignores the ones that
     * don't match.
     */
    protected ShareTarget mShareTarget;
    protected int mShareEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHeaderBar.setTitle(getIntent().getStringExtra("search_dirs_folder_name"));
        mCategories = getIntent().getStringArrayExtra("file_list_categories");
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        // Delegates span size to the adapter, so a position may occupy more than one of the three
        // columns.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // mAdapter is still unassigned when this lookup is created. It is assigned further
                // down in onCreate, before the RecyclerView runs any layout that would call this.
                return mAdapter.getSpanSize(position);
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new GalleryAdapter(this);
        mAdapter.setOnClickGalleryAirWorkListener(this);
        mAdapter.setShowHeader(false);
        mRecyclerView.setAdapter(mAdapter);
        StickyRecyclerHeadersDecoration stickyRecyclerHeaders = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(stickyRecyclerHeaders);
        // The sticky header decoration caches header views, so it is invalidated on every data
        // change to avoid drawing stale headers.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                stickyRecyclerHeaders.invalidateHeaders();
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SearchDirsDisplayActivity.this.onRefresh();
            }
        });
        // Shows the spinner for the first load. onRefresh turns it off only when it finds works;
        // otherwise it finishes the activity.
        mRefreshLayout.setRefreshing(true);
        onRefresh();
        updateUI();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1005 is handled here; it is the one started from onAirLoginEvent for
        // ShareEditActivity. With result code 1000, a non-empty "share_result_toast" string is
        // shown as a toast.
        switch (requestCode) {
            case 1005:
                if (resultCode == 1000) {
                    String shareSuccessToast = data.getStringExtra("share_result_toast");
                    if (null != shareSuccessToast && !shareSuccessToast.equals("")) {
                        showToast(new AirToast().setInfoText(shareSuccessToast));
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In select mode, Back only leaves selection. A second press closes the screen.
        if (mAdapter.isSelectMode()) {
            mAdapter.setSelectMode(false);
            updateUI();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // Overrides every way of finishing, including the empty-list finish in onRefresh, so the
        // caller always receives RESULT_OK together with the categories.
        Intent intent = new Intent();
        intent.putExtra("file_list_categories", mCategories);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Concatenates the works of every category in array order and skips categories whose list is
     * null. Duplicates across categories are not removed. For example, categories {a, b} holding 3
     * and 0 works show 3 items. A total of 0 closes the screen.
     */
    protected void onRefresh() {
        final ArrayList<AirWork> list = new ArrayList<>();
        for (String category : mCategories) {
            ArrayList<AirWork> airWorkList = AirFileManager.getInstance().getAirWorkList(category);
            if (airWorkList != null) {
                list.addAll(airWorkList);
            }
        }
        if (list.size() == 0) {
            finish();
        } else {
            mAdapter.setWorks(list);
            mRefreshLayout.setRefreshing(false);
        }
    }

    private void updateUI() {
        // Select mode shows the select bar and the bottom action bar and hides the header. Normal
        // mode does the reverse.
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

    @OnClick(R.id.gallery_select_bar_close_btn)
    public void onSelectCloseClicked() {
        mAdapter.setSelectMode(false);
        updateUI();
    }

    @OnClick(R.id.gallery_select_select_all_btn)
    public void onSelectAllClicked() {
        // Acts as a toggle: when everything is already selected, a tap clears the selection
        // instead.
        if (mAdapter.isAllSelected()) {
            mAdapter.unselectAll();
        } else {
            mAdapter.selectAll();
        }
        updateUI();
    }

    @OnClick(R.id.gallery_select_bottom_share_btn)
    public void onShareClicked() {
        // An empty selection does nothing. One work goes through the single-item share popup, and
        // two or more go to the album share.
        final ArrayList<AirWork> airWorkList = mAdapter.getSelectWorks();
        if (airWorkList.size() == 0) {
            return;
        }
        //如果是单个，走普通的视图分享
        if (airWorkList.size() == 1) {
            AirWork airWork = airWorkList.get(0);
            // The RAW check applies only to works with a camera work attached. Bullet-time works
            // are refused whatever their source.
            if (airWork.getCameraWork() != null && airWork.getDetailType() == Work.DetailType.RAW) {
                showToast(new AirToast().setInfoText(R.string.atlas_not_support_raw));
                return;
            }
            if (airWork.getDetailType() == Work.DetailType.BULLET_TIME) {
                showToast(new AirToast().setInfoText(R.string.atlas_not_support_bullet_time));
                return;
            }
            // Places the work in AirFileManager's cache before the popup opens.
            AirFileManager.getInstance().setAirWorkCache(airWork);
            SharePopupWindow mSharePopupWindow = new SharePopupWindow();
            // Four popup types: photo or video, each split by whether isUnPanorama is true.
            if (airWork.isPhoto()) {
                if (airWork.isUnPanorama()) {
                    mSharePopupWindow.setType(SharePopupWindow.Type.NORMAL_PHOTO);
                } else {
                    mSharePopupWindow.setType(SharePopupWindow.Type.PHOTO);
                }
            } else {
                if (airWork.isUnPanorama()) {
                    mSharePopupWindow.setType(SharePopupWindow.Type.NORMAL_VIDEO);
                } else {
                    mSharePopupWindow.setType(SharePopupWindow.Type.VIDEO);
                }
            }
            mSharePopupWindow.setTitle(getString(R.string.export_share_to));
            mSharePopupWindow.setOnShareTargetSelectListener(new SharePopupWindow.OnShareTargetSelectListener() {
                @Override
                public void onShareTargetSelected(ShareTarget shareTarget) {
                    // Picking a target stores it and a new event id, then starts login. The result
                    // arrives later as an AirLoginEvent.
                    mShareTarget = shareTarget;
                    mShareEventId = AirApplication.getInstance().getEventId();
                    mShareTarget.login(mShareEventId, SearchDirsDisplayActivity.this);
                }
            });
            mSharePopupWindow.show(this);
        } else {
            //判断集合中有没有视频或raw图
            for (AirWork airWork : airWorkList) {
                if (airWork.isVideo()) {
                    showToast(new AirToast().setInfoText(R.string.atlas_not_support_video));
                    return;
                }
                if (airWork.getCameraWork() != null && airWork.getDetailType() == Work.DetailType.RAW) {
                    showToast(new AirToast().setInfoText(R.string.atlas_not_support_raw));
                    return;
                }
            }

            //是否在允许的合成图集列表中
            if (airWorkList.size() >= SHARE_ALBUM_ITEM_MIN && airWorkList.size() <= SHARE_ALBUM_ITEM_MAX) {
                AirFileManager.getInstance().setAirWorkList("album", airWorkList);
                Intent intent = new Intent(this, ShareAlbumActivity.class);
                intent.putExtra("album_categary", mCategories);
                startActivity(intent);
                mAdapter.setSelectMode(false);
                updateUI();
            } else {
                showToast(new AirToast().setInfoText(R.string.share_atlas_lv_title));
            }
        }
    }

    @OnClick(R.id.gallery_select_bottom_delete_btn)
    public void onDeleteClicked() {
        // Nothing happens on an empty selection. The dialog title is formatted with the count of
        // selected works.
        final ArrayList<AirWork> airWorkList = mAdapter.getSelectWorks();
        if (airWorkList.size() == 0) {
            return;
        }
        AirConfirmDialog mAirConfirmDialog = new AirConfirmDialog();
        mAirConfirmDialog.setIcon(R.drawable.all_ic_problem)
                .setTitle(getString(R.string.delete_title, airWorkList.size()))
                .setDescriptionVisible(false)
                .setButtonConfirm(R.string.sure)
                .setButtonCancel(R.string.cancel)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {

                    @Override
                    public void onConfirmClicked() {
                        // Removes each selected work from the adapter's list and from every
                        // category list in AirFileManager that contains it. onRefresh then
                        // rebuilds from AirFileManager, so deleting every work closes the screen.
                        for (AirWork airWork : airWorkList) {
                            mAdapter.getWorks().remove(airWork);
                            for (String category : mCategories) {
                                ArrayList<AirWork> mAirWorkList = AirFileManager.getInstance().getAirWorkList(category);
                                if (mAirWorkList != null && mAirWorkList.contains(airWork)) {
                                    AirFileManager.getInstance().deleteAirWorkFromSpecial(category, airWork);
                                }
                            }
                        }
                        onRefresh();
                        mAdapter.setSelectMode(false);
                        updateUI();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                }).show(getSupportFragmentManager(), "dialog_delete_files");

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCategoryUpdateEvent(AirCategoryUpdateEvent event) {
        // Refreshes only for event id -104 with error code 0. Other category updates are ignored.
        if (event.getEventId() == -104) {
            if (event.getErrorCode() == 0) {
                onRefresh();
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLoginEvent(AirLoginEvent event) {
        // Drops login events started by other requests, since only the id saved when a target was
        // picked counts.
        if (mShareEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case 0:
                // On success the chosen target goes to AirShareManager, ShareEditActivity opens as
                // request 1005 (handled in onActivityResult), and select mode ends.
                AirShareManager.getInstance().setShareTarget(mShareTarget);
                Intent intent = new Intent(this, ShareEditActivity.class);
                startActivityForResult(intent, 1005);
                mAdapter.setSelectMode(false);
                updateUI();
                break;
            // Error code 2 is deliberately silent: there is no toast and the selection stays.
            case 2:
                break;
            default:
                // Any other code shows the platform login tip, followed by the event's error
                // message when that message is non-empty.
                showToast(new AirToast()
                        .setErrorCode(event.getErrorCode())
                        .setInfoText(getString(R.string.login_tip, event.getPlatform()) + (TextUtils.isEmpty(event.getErrorMsg()) ? "" : event.getErrorMsg())));
                break;
        }
    }

    @Override
    public void onClickGalleryAirWork(int position, final AirWork airWork) {
        // In select mode a tap toggles the item's selection and opens nothing. Outside it, the
        // work's detail type decides what opens.
        if (mAdapter.isSelectMode()) {
            if (mAdapter.isSelected(position)) {
                mAdapter.unselect(position);
            } else {
                mAdapter.select(position);
            }
        } else {
            switch (airWork.getDetailType()) {
                case NORMAL:
                case FPS_60:
                case LOG: {
                    // NORMAL, FPS_60 and LOG works open in the player, with the work cached in
                    // AirFileManager and the categories passed along. Detail types not listed in
                    // this switch do nothing.
                    Intent intent = new Intent(this, PlayerActivity.class);
                    intent.putExtra("file_list_categories", mCategories);
                    AirFileManager.getInstance().setAirWorkCache(airWork);
                    startActivityForResult(intent,1026);
                    break;
                }
                case RAW: {
                    // RAW works cannot be viewed. An information dialog with only a confirm button
                    // is shown, and that button dismisses it.
                    final AirConfirmDialog mAirConfirmDialog = new AirConfirmDialog();
                    mAirConfirmDialog.setTitle(R.string.gallery_raw_photo_tip_title)
                            .setDescription(R.string.gallery_view_raw_not_supported)
                            .setIcon(R.drawable.all_ic_problem)
                            .setCancelBtnVisible(false)
                            .setConfirmBtnVisible(true)
                            .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                                @Override
                                public void onConfirmClicked() {
                                    mAirConfirmDialog.dismiss();
                                }

                                @Override
                                public void onCancelClicked() {

                                }
                            });
                    mAirConfirmDialog.show(getSupportFragmentManager(), "RAW_TIP");
                    break;
                }
                case BULLET_TIME: {
                    BulletTimeActivity.launch(this, airWork);
                    break;
                }
            }
        }
    }

    @Override
    public void onLongClickGalleryAirWork(int position, AirWork airWork) {
        // A long press enters select mode with the pressed item already selected. It is ignored
        // while select mode is on.
        if (!mAdapter.isSelectMode()) {
            mAdapter.setSelectMode(true);
            mAdapter.select(position);
            updateUI();
        }
    }

    @OnClick(R.id.gallery_search_headerBar)
    public void onHeaderBarClick(View view) {
        // Tapping the header jumps back to the first item.
        mRecyclerView.scrollToPosition(0);
    }
}
