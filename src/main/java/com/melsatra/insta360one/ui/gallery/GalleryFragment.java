/*
 * Shows the camera's and phone's works together with downloadable samples in a three-column grid
 * with sticky headers, filtered by a category picked from a popup. onCreateView builds the grid,
 * registers the adapter with the event bus and this fragment with the sample manager, then chooses
 * the starting category; onDestroyView undoes both registrations. A category change reloads works
 * and samples into the adapter, while swipe refresh starts a background search whose progress
 * returns as bus events matched by event id. A select mode, entered by the select button or a long
 * press, swaps the header for selection bars and drives the multi-item share, delete and sample
 * download flows.
 */
package com.melsatra.insta360one.ui.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengAlbumPageAnalytics;
import com.melsatra.insta360one.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360one.event.AirCameraStorageStateChangeEvent;
import com.melsatra.insta360one.event.AirCategoryRefreshEvent;
import com.melsatra.insta360one.event.AirCategoryUpdateEvent;
import com.melsatra.insta360one.event.AirDownloadCameraWorkProgressEvent;
import com.melsatra.insta360one.event.AirDownloadSampleProgressEvent;
import com.melsatra.insta360one.event.AirDownloadSampleResultEvent;
import com.melsatra.insta360one.event.AirLoginEvent;
import com.melsatra.insta360one.event.AirSettingStorageChangedEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.camera.AirCamera;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.model.manager.AirGallerySamplesManager;
import com.melsatra.insta360one.model.manager.AirShareManager;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.model.manager.model.Sample;
import com.melsatra.insta360one.model.manager.model.Work;
import com.melsatra.insta360one.model.share.target.ShareTarget;
import com.melsatra.insta360one.mvp.view.BulletTimeActivity;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.BaseFragment;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.main.MainActivity;
import com.melsatra.insta360one.ui.player.PlayerActivity;
import com.melsatra.insta360one.ui.share.ShareAlbumActivity;
import com.melsatra.insta360one.ui.share.SharePopupWindow;
import com.melsatra.insta360one.ui.share.single.ShareEditActivity;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.ui.view.popupwindow.GalleryCategoryPopupWindow;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.fragment_gallery)
public class GalleryFragment extends BaseFragment implements GalleryAdapter.IOnClickGalleryAirWorkListener,
        GalleryAdapter.IOnClickGallerySampleListener, AirGallerySamplesManager.CallBack {

    /**
     * Tags under which the delete and sample-download dialogs are added to the fragment manager.
     */
    private static final String DIALOG_DELETE_FILES = "dialog_delete_files";
    private static final String DIALOG_SAMPLE_DOWNLOAD = "dialog_sample_download";
    /**
     * Inclusive bounds for a multi-item album share: 2 to 9 items pass, 10 shows the limit toast,
     * and a single item never reaches this check because it takes the one-item branch.
     */
    private static final int SHARE_ALBUM_ITEM_MIN = 2;
    private static final int SHARE_ALBUM_ITEM_MAX = 9;

    private static final Logger sLogger = Logger.getLogger(GalleryFragment.class);

    /**
     * Filled by GalleryFragment$$ViewBinder from these ids; onCreateView uses them right after
     * super.onCreateView, so that call must already have bound them.
     */
    @Bind(R.id.gallery_recycler_view)
    RecyclerView mRecyclerView;
    @Bind(R.id.gallery_refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @Bind(R.id.gallery_select_btn)
    ImageView mSelectBtn;
    @Bind(R.id.gallery_category_text)
    TextView mTvCategory;
    @Bind(R.id.gallery_category)
    LinearLayout mllGalleryCategory;
    @Bind(R.id.gallery_header_bar)
    RelativeLayout mHeaderBar;
    @Bind(R.id.gallery_select_bar)
    RelativeLayout mSelectBar;
    @Bind(R.id.gallery_select_bottom)
    LinearLayout mSelectBottomView;
    @Bind(R.id.gallery_select_bottom_share_btn)
    TextView mTvShareBtn;
    @Bind(R.id.gallery_select_bottom_delete_btn)
    TextView mTvDeleteBtn;

    /**
     * Current filter; it is null until the first setCategory, and its enum name also serves as the
     * key for work lists in the file manager.
     */
    private AirFileManager.Category mCategory;
    /**
     * Created on the first category tap and reused afterwards.
     */
    private GalleryCategoryPopupWindow mCategoryPopupWindow;
    private GalleryAdapter mAdapter;
    private ShareTarget mShareTarget;
    /**
     * Event id of the latest category refresh; refresh events carrying any other id are ignored
     * unless their id is -120.
     */
    private int mRefreshCategoryEventId;
    /**
     * Event id of the latest share login, used to pick out the matching login event; mShareTarget
     * holds the chosen target until that event arrives.
     */
    private int mShareEventId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // Each row has three spans, and the adapter returns how many of them each position takes.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup reads mAdapter, which is assigned a few lines later; this works
                // because spans are only requested during layout, after setAdapter has run.
                return mAdapter.getSpanSize(position);
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new GalleryAdapter(getActivity());
        EventBus.getDefault().register(mAdapter);
        mAdapter.setOnClickGalleryAirWorkListener(this);
        mAdapter.setOnClickGallerySampleListener(this);
        mRecyclerView.setAdapter(mAdapter);
        final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(headersDecor);
        // The sticky header decoration keeps header positions between layouts, so a full data
        // change must invalidate them or headers would stay at stale positions.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecor.invalidateHeaders();
            }
        });

        // Pull-to-refresh rescans whichever category is shown at that moment.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCategory(mCategory);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loading is switched off only while a fling settles. Reaching idle switches it
                // back on and rebinds every item, so items bound during the fling are bound again
                // with loading enabled.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        mAdapter.setLoadEnable(true);
                        mAdapter.notifyDataSetChanged();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        mAdapter.setLoadEnable(true);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        mAdapter.setLoadEnable(false);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // From here on, sample list refreshes reach onSampleListRefresh until onDestroyView
        // unregisters this fragment.
        AirGallerySamplesManager.getInstance().registerCallback(this);
        // Sets the first category, which fills the adapter, and then shows the bars that match the
        // adapter's select mode.
        resetCategory();
        updateUI();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the two registrations made in onCreateView; without it the manager and the bus
        // would keep calling into a fragment whose views are gone.
        AirGallerySamplesManager.getInstance().unRegisterCallback(this);
        EventBus.getDefault().unregister(mAdapter);
    }

    private void resetCategory() {
        // When the camera is ready and its storage card state is 0 or 2, the gallery opens on all
        // works; otherwise, for example with the camera not ready, it opens on phone works.
        if (AirCamera.getInstance().isReady() && (AirCamera.getInstance().getStorageCardState() == 0 ||
                AirCamera.getInstance().getStorageCardState() == 2)) {
            setCategory(AirFileManager.Category.ALL);
        } else {
            setCategory(AirFileManager.Category.PHONE);
        }
    }

    private void setCategory(AirFileManager.Category category) {
        sLogger.d("setCategory " + category);
        // Choosing the category already shown returns early, so nothing reloads; the first call
        // always passes because mCategory starts null.
        if (mCategory == category) {
            return;
        }
        mCategory = category;
        // Array positions 0 to 3 label ALL, CAMERA, PHONE and UNPANORAMA; the popup in
        // onCategoryClicked maps its positions the same way, so both must stay in step with the
        // array.
        String[] categories = getResources().getStringArray(R.array.gallery_category_array);
        switch (category) {
            case ALL:
                mTvCategory.setText(categories[0]);
                mAdapter.setMode(GalleryAdapter.Mode.PANO);
                break;
            case CAMERA:
                mTvCategory.setText(categories[1]);
                mAdapter.setMode(GalleryAdapter.Mode.PANO);
                break;
            case PHONE:
                mTvCategory.setText(categories[2]);
                mAdapter.setMode(GalleryAdapter.Mode.PANO);
                break;
            case UNPANORAMA:
                mTvCategory.setText(categories[3]);
                mAdapter.setMode(GalleryAdapter.Mode.UN_PANO);
                break;
        }
        // Works are fetched by the category's enum name; the unpanorama view gets an empty sample
        // list, so samples never appear there.
        mAdapter.setWorks(AirFileManager.getInstance().getAirWorkList(mCategory.name()));
        mAdapter.setSamples(category == AirFileManager.Category.UNPANORAMA ? new ArrayList<Sample>() :
                AirGallerySamplesManager.getInstance().getSampleList());
    }

    private void refreshCategory(AirFileManager.Category category) {
        // Each refresh takes a fresh event id and overwrites the stored one, so progress events
        // from an earlier refresh that is still running no longer match.
        mRefreshLayout.setRefreshing(true);
        mRefreshCategoryEventId = AirApplication.getInstance().getEventId();
        AirFileManager.getInstance().startSearchCategory(mRefreshCategoryEventId, category);
        AirGallerySamplesManager.getInstance().refreshSampleList();
    }

    public boolean isSelectMode() {
        return mAdapter.isSelectMode();
    }

    /**
     * Lets the host enter or leave select mode; it also syncs the bars and the main tab.
     */
    public void setSelectMode(boolean isSelectMode) {
        mAdapter.setSelectMode(isSelectMode);
        updateUI();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The album-page analytics call fires only when the fragment becomes visible, not when it
        // is hidden.
        if (!hidden) {
            UmengAlbumPageAnalytics.AlbumPage_Enter();
        }
    }

    private void updateUI() {
        // Casts the host to MainActivity, so this fragment must live in that activity. In select
        // mode the main tab and header bar hide and the select bar and bottom actions show;
        // outside it the reverse holds.
        if (mAdapter.isSelectMode()) {
            ((MainActivity) getActivity()).hideMainTab();
            mSelectBar.setVisibility(View.VISIBLE);
            mSelectBottomView.setVisibility(View.VISIBLE);
            mHeaderBar.setVisibility(View.GONE);
        } else {
            ((MainActivity) getActivity()).showMainTab();
            mSelectBar.setVisibility(View.GONE);
            mSelectBottomView.setVisibility(View.GONE);
            mHeaderBar.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.gallery_category)
    public void onCategoryClicked() {
        if (mCategoryPopupWindow == null) {
            mCategoryPopupWindow = new GalleryCategoryPopupWindow(getResources().getStringArray(R.array.gallery_category_array),
                    new GalleryCategoryPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            switch (position) {
                                case 0:
                                    setCategory(AirFileManager.Category.ALL);
                                    break;
                                case 1:
                                    setCategory(AirFileManager.Category.CAMERA);
                                    break;
                                case 2:
                                    setCategory(AirFileManager.Category.PHONE);
                                    break;
                                case 3:
                                    setCategory(AirFileManager.Category.UNPANORAMA);
                                    break;
                            }
                            // The popup closes after any item tap; a position outside 0 to 3
                            // changes no category but still closes it.
                            if (mCategoryPopupWindow != null) {
                                mCategoryPopupWindow.dismiss();
                            }
                        }
                    });
        }
        // Each tap shows the same popup again, anchored below the category row.
        mCategoryPopupWindow.showAsDropDown(mllGalleryCategory);
    }

    @OnClick(R.id.gallery_add_folder)
    public void onClickAddFolder() {
        Intent intent = new Intent(getActivity(), SearchDirsActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.gallery_select_btn)
    public void onSelectModeClicked() {
        mAdapter.setSelectMode(true);
        UmengAlbumPageAnalytics.AlbumPage_MultiSelect();
        updateUI();
    }

    @OnClick(R.id.gallery_select_bar_close_btn)
    public void onSelectCloseClicked() {
        mAdapter.setSelectMode(false);
        updateUI();
    }

    @OnClick(R.id.gallery_select_select_all_btn)
    public void onSelectAllClicked() {
        // Select-all acts as a toggle: when every item is already selected it clears the
        // selection, otherwise it selects all; only the select-all branch is reported to
        // analytics.
        if (mAdapter.isAllSelected()) {
            mAdapter.unselectAll();
        } else {
            mAdapter.selectAll();
            UmengAlbumPageAnalytics.AlbumPage_SelectAll();
        }
        updateUI();
    }

    /**
     * Sharing branches on the total number of selected items. With one item, a camera RAW or
     * bullet-time work is refused, a sample without a work opens the download dialog, and anything
     * else opens the share target picker. With two or more, videos and camera RAW works are
     * refused first, then counts outside 2 to 9 get a toast, then undownloaded samples are offered
     * for download. The album share page opens only when every sample has a work.
     */
    @OnClick(R.id.gallery_select_bottom_share_btn)
    public void onShareClicked() {
        UmengAlbumPageAnalytics.AlbumPage_Share();
        List<AirWork> works = mAdapter.getSelectWorks();
        List<Sample> samples = mAdapter.getSelectSamples();
        int totalSize = works.size() + samples.size();
        switch (totalSize) {
            case 0:
                // Share nothing
                break;
            case 1:
                AirWork airWork;
                // A selected sample takes precedence over works; its work may be null, which leads
                // to the download branch below.
                if (samples.size() != 0) {
                    Sample sample = samples.get(0);
                    airWork = sample.getAirWork();
                } else {
                    airWork = works.get(0);
                }
                if (airWork != null) {
                    // RAW is refused only for works that have a camera work attached; a RAW work
                    // without one passes this check.
                    if (airWork.getCameraWork() != null && airWork.getDetailType() == Work.DetailType.RAW) {
                        ((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.atlas_not_support_raw));
                        return;
                    }
                    if (airWork.getDetailType() == Work.DetailType.BULLET_TIME) {
                        ((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.atlas_not_support_bullet_time));
                        return;
                    }
                    // The work is downloaded
                    AirFileManager.getInstance().setAirWorkCache(airWork);
                    SharePopupWindow popupWindow = new SharePopupWindow();
                    if (airWork.isPhoto()) {
                        if (airWork.isUnPanorama()) {
                            // The work is a non-panoramic photo
                            popupWindow.setType(SharePopupWindow.Type.NORMAL_PHOTO);
                        } else {
                            // The work is photo
                            popupWindow.setType(SharePopupWindow.Type.PHOTO);
                        }
                    } else if (airWork.isUnPanorama()) {
                        // The work is a non-panoramic video
                        popupWindow.setType(SharePopupWindow.Type.NORMAL_VIDEO);
                    } else {
                        // The work is video
                        popupWindow.setType(SharePopupWindow.Type.VIDEO);
                    }
                    popupWindow.setTitle(getString(R.string.export_share_to));
                    // Picking a target starts a login under a new event id; onAirLoginEvent
                    // continues the flow when an event with that id arrives.
                    popupWindow.setOnShareTargetSelectListener(new SharePopupWindow.OnShareTargetSelectListener() {
                        @Override
                        public void onShareTargetSelected(ShareTarget target) {
                            mShareTarget = target;
                            mShareEventId = AirApplication.getInstance().getEventId();
                            mShareTarget.login(mShareEventId, getActivity());
                        }
                    });
                    popupWindow.show(getActivity());
                } else {
                    // The sample is not downloaded yet, ask to download it
                    showSampleDownloadDialog(mAdapter.getSelectSamples());
                }
                break;
            default:
                // The total size is more than one
                for (AirWork work: works) {
                    if (work.isVideo()) {
                        ((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.atlas_not_support_video));
                        return;
                    }
                    if (work.getCameraWork() != null && work.getDetailType() == Work.DetailType.RAW) {
                        ((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.atlas_not_support_raw));
                        return;
                    }
                }
                List<Sample> notDownloadSamples = new ArrayList<>();
                for (Sample sample: samples) {
                    if (sample.isVideo()) {
                        // Not support video
                        ((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.atlas_not_support_video));
                        return;
                    }
                    // Samples without a work are collected rather than refused, and only those are
                    // offered for download.
                    if (sample.getAirWork() == null) {
                        notDownloadSamples.add(sample);
                    }
                }
                if (totalSize < SHARE_ALBUM_ITEM_MIN || totalSize > SHARE_ALBUM_ITEM_MAX) {
                    ((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.share_atlas_lv_title));
                } else {
                    if (notDownloadSamples.size() != 0) {
                        showSampleDownloadDialog(notDownloadSamples);
                    } else {
                        // Jump to album share page
                        List<AirWork> shareWorks = new ArrayList<>();
                        shareWorks.addAll(works);
                        for (Sample sample: samples) {
                            shareWorks.add(sample.getAirWork());
                        }
                        // The album screen gets its list from the file manager under the key
                        // "album", with works first and then the samples' works in selection
                        // order.
                        AirFileManager.getInstance().setAirWorkList("album", shareWorks);
                        Intent intent = new Intent(getActivity(), ShareAlbumActivity.class);
                        // The current category name plus "sample" are passed as the list names;
                        // analytics then receive only the count of works, not samples, and select
                        // mode ends after the screen starts.
                        intent.putExtra("album_categary", new String[]{mCategory.name(), "sample"});
                        startActivity(intent);
                        UmengAlbumPageAnalytics.AlbumPage_ShareAlbum(works.size());
                        mAdapter.setSelectMode(false);
                        updateUI();
                    }
                }
        }
    }

    @OnClick(R.id.gallery_select_bottom_delete_btn)
    public void onDeleteClicked() {
        UmengAlbumPageAnalytics.AlbumPage_Delete();
        // The lists are read when delete is tapped, and confirming leaves select mode before
        // deleting. The title shows the combined count, so 3 works and 2 samples give 5; with
        // nothing selected no dialog appears.
        final List<AirWork> deleteWorkList = mAdapter.getSelectWorks();
        final List<Sample> deleteSampleList = mAdapter.getSelectSamples();
        if (deleteWorkList.size() != 0 || deleteSampleList.size() != 0) {
            final AirConfirmDialog popupWindow = new AirConfirmDialog();
            popupWindow.setIcon(R.drawable.all_ic_problem)
                    .setTitle(getString(R.string.delete_title, deleteWorkList.size() + deleteSampleList.size()))
                    .setDescriptionVisible(false)
                    .setButtonConfirm(R.string.sure)
                    .setButtonCancel(R.string.cancel)
                    .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                        @Override
                        public void onConfirmClicked() {
                            setSelectMode(false);
                            for (int i = 0; i < deleteWorkList.size(); i++) {
                                // Works are removed from the category currently shown; samples are
                                // removed from the sample manager's list.
                                AirFileManager.getInstance().deleteAirWorkFromCategory(mCategory, deleteWorkList.get(i));
                            }
                            for (int i = 0; i < deleteSampleList.size(); i++) {
                                AirGallerySamplesManager.getInstance().removeSampleFromList(deleteSampleList.get(i));
                            }
                        }

                        @Override
                        public void onCancelClicked() {

                        }
                    })
                    .show(getActivity().getSupportFragmentManager(), DIALOG_DELETE_FILES);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCategoryUpdateEvent(AirCategoryUpdateEvent event) {
        // Only successful events with id -104 reload the work list for the current category;
        // samples stay as they are.
        if (event.getEventId() == -104 && event.getErrorCode() == 0) {
            mAdapter.setWorks(AirFileManager.getInstance().getAirWorkList(mCategory.name()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCategoryRefreshEvent(AirCategoryRefreshEvent event) {
        // Accepts events from this fragment's latest refresh or with id -120, and then acts only
        // when the refreshed names include the current category's enum name.
        if (event.getEventId() == mRefreshCategoryEventId || event.getEventId() == -120) {
            String[] categories = event.getCategoriesRefreshed();
            boolean contains = false;
            for (String category : categories) {
                if (mCategory.name().equals(category)) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                // The category shown by this fragment was not refreshed
                sLogger.d("categories refreshed but do not contains current gallery category");
                return;
            }
            // START turns the spinner on; END turns it off and also shows a failure toast when the
            // error code is non-zero.
            switch (event.getCategoryRefreshStatus()) {
                case START:
                    sLogger.d("on category refresh start");
                    mRefreshLayout.setRefreshing(true);
                    break;
                case END:
                    sLogger.d("on category refresh end");
                    mRefreshLayout.setRefreshing(false);
                    if (event.getErrorCode() != 0) {
                        ((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.gallery_refresh_category_fail));
                    }
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        // A camera status change with id -100, or the storage change below with id -113, closes
        // the popup, picks a new category and leaves select mode. Leaving select mode also
        // updates the bars.
        if (event.getEventId() == -100 && event.getErrorCode() == 0) {
            if (mCategoryPopupWindow != null) {
                mCategoryPopupWindow.dismiss();
            }
            resetCategory();
            setSelectMode(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStorageStateChangeEvent(AirCameraStorageStateChangeEvent event) {
        // Performs the same reset as a successful camera status change.
        if (event.getEventId() == -113 && event.getErrorCode() == 0) {
            if (mCategoryPopupWindow != null) {
                mCategoryPopupWindow.dismiss();
            }
            resetCategory();
            setSelectMode(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLoginEvent(AirLoginEvent event) {
        // Only the login started by this fragment's latest share is handled. Error code 0 stores
        // the target in the share manager, opens the edit screen with request code 1004 and leaves
        // select mode. Code 2 is ignored, and any other code shows a toast with the platform name
        // and, when present, the error message.
        if (mShareEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    AirShareManager.getInstance().setShareTarget(mShareTarget);
                    Intent intent = new Intent(getActivity(), ShareEditActivity.class);
                    startActivityForResult(intent, 1004);
                    setSelectMode(false);
                    break;
                case 2:
                    break;
                default:
                    ((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(getString(R.string.login_tip, event.getPlatform()) +
                            (TextUtils.isEmpty(event.getErrorMsg()) ? "" : event.getErrorMsg())));
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirSettingStorageChangedEvent(AirSettingStorageChangedEvent event) {
        if (event.getEventId() == -105) {
            // Both refreshes share one id field, so the id kept is the one for the refresh that
            // matches the category shown.
            refreshCategory(AirFileManager.Category.ALL);
            // For example, if the ALL refresh takes id 7 and the UNPANORAMA refresh takes 8, a
            // fragment showing PHONE keeps 7 and one showing UNPANORAMA keeps 8.
            int allRefreshEventId = mRefreshCategoryEventId;
            refreshCategory(AirFileManager.Category.UNPANORAMA);
            if (mCategory != AirFileManager.Category.UNPANORAMA) {
                mRefreshCategoryEventId = allRefreshEventId;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadCameraWorkProgressEvent(AirDownloadCameraWorkProgressEvent event) {
        // Progress events without a work are ignored; the rest go to the adapter to update that
        // item's progress.
        if (event.getAirWork() != null) {
            mAdapter.updateDownLoadProgress(event.getAirWork());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadSampleProgressEvent(AirDownloadSampleProgressEvent event) {
        if (event.getSample() != null) {
            mAdapter.updateDownLoadProgress(event.getSample());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadSampleResultEvent(AirDownloadSampleResultEvent event) {
        // Sample download finished
        if (event.getSample() != null) {
            // A finished sample rebinds every item, and the sample manager's category update runs
            // on every result event, even one without a sample.
            mAdapter.notifyDataSetChanged();
        }
        AirGallerySamplesManager.getInstance().updateCategory();
    }

    @Override
    public void onClickGalleryAirWork(int pos, AirWork work) {
        // In select mode a tap toggles the item's selection; otherwise the tap opens the work
        // according to its detail type.
        if (mAdapter.isSelectMode()) {
            if (mAdapter.isSelected(pos)) {
                mAdapter.unselect(pos);
            } else {
                mAdapter.select(pos);
            }
        } else {
            switch (work.getDetailType()) {
                // Normal, log and 60 fps works open in the player, RAW works show an information
                // dialog with only a confirm button, and bullet-time works open their own screen;
                // any other detail type does nothing.
                case NORMAL:
                case LOG:
                case FPS_60:
                    launchPlayerActivity(work);
                    break;
                case RAW:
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
                    airConfirmDialog.show(getFragmentManager(), "RAW_TIP");
                    break;
                case BULLET_TIME:
                    BulletTimeActivity.launch(getActivity(), work);
                    break;
            }
        }
    }

    @Override
    public void onLongClickGalleryAirWork(int pos, AirWork work) {
        // A long press only enters select mode with the pressed item selected; in select mode it
        // is ignored, so deselecting needs a short tap.
        if (!mAdapter.isSelectMode()) {
            mAdapter.setSelectMode(true);
            mAdapter.select(pos);
            updateUI();
        }
    }

    @Override
    public void onClickGallerySample(int pos, Sample sample) {
        // In select mode, [short click] to select or unselect
        if (mAdapter.isSelectMode()) {
            if (mAdapter.isSelected(pos)) {
                mAdapter.unselect(pos);
            } else {
                mAdapter.select(pos);
            }
        } else {
            // A sample whose original exists opens the player only when its work is present. An
            // absent original that is not already downloading gets a one-item download dialog, so
            // taps during a download do nothing.
            if (sample.isOriginFileExists()) {
                // Origin file is already exists, has been downloaded
                AirWork airWork = sample.getAirWork();
                if (airWork != null) {
                    launchPlayerActivity(airWork);
                }
            } else {
                if (!sample.isDownloadingSample()) {
                    List<Sample> samples = new ArrayList<>();
                    samples.add(sample);
                    showSampleDownloadDialog(samples);
                }
            }
        }
    }

    @Override
    public void onLongClickGallerySample(int pos, Sample sample) {
        // Not in select mode, [long click] to select and enter select mode
        if (!mAdapter.isSelectMode()) {
            mAdapter.setSelectMode(true);
            mAdapter.select(pos);
            updateUI();
        }
    }

    private void showSampleDownloadDialog(final List<Sample> samples) {
        // The dialog is skipped when the fragment has no activity, since the strings and the
        // fragment manager both come from it.
        if (getActivity() != null) {
            final AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
            final String description;
            // One sample shows its formatted size in the text, while several use a general text;
            // each has a separate variant for when Wi-Fi is unavailable.
            if (samples.size() == 1) {
                if (SystemUtils.isWifiNetWorkAvailable()) {
                    description = getString(R.string.download_sample_description, SystemUtils.getFormattedSize(samples.get(0).size));
                } else {
                    description = getString(R.string.download_sample_description_without_wifi, SystemUtils.getFormattedSize(samples.get(0).size));
                }
            } else {
                if (SystemUtils.isWifiNetWorkAvailable()) {
                    description = getString(R.string.download_samples_description);
                } else {
                    description = getString(R.string.download_samples_description_without_wifi);
                }
            }
            airConfirmDialog.setIcon(R.drawable.all_ic_problem)
                    .setTitle(samples.size() == 1 ? R.string.download_sample_title : R.string.download_samples_title)
                    .setDescription(description)
                    .setDescriptionCenter(true)
                    .setButtonConfirm(R.string.download_sure)
                    .setButtonCancel(R.string.cancel)
                    .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                        @Override
                        public void onConfirmClicked() {
                            if (!SystemUtils.isWifiNetWorkAvailable() && !SystemUtils.isMobileNetWorkAvailable(getActivity())) {
                                ((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.network_error).setType(AirToast.Type.Error));
                            }
                            // On confirm the storage check runs over all samples. If it passes,
                            // each sample starts downloading under its own fresh event id and its
                            // progress is shown right away, then select mode ends.
                            if (checkSamplesDownloadStorageEnable(samples)) {
                                for (Sample sample: samples) {
                                    sample.downloadOrigin(AirApplication.getInstance().getEventId());
                                    mAdapter.updateDownLoadProgress(sample);
                                }
                                mAdapter.setSelectMode(false);
                                updateUI();
                            } else {
                                ((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.not_enough_storage_for_download_sample).setType(AirToast.Type.Warn));
                            }
                        }

                        @Override
                        public void onCancelClicked() {

                        }
                    })
                    .show(getActivity().getSupportFragmentManager(), DIALOG_SAMPLE_DOWNLOAD);
        }
    }

    /**
     * Sums the sample sizes and requires strictly less than the free space: samples of 300 and 200
     * with 500 available fail, and with 501 available they pass. An empty list sums to 0.
     */
    private boolean checkSamplesDownloadStorageEnable(List<Sample> samples) {
        long size = 0L;
        for (Sample sample: samples) {
            size += sample.size;
        }
        long available = SystemUtils.getCurrentStorageAvailableSize();
        return size < available;
    }

    private void launchPlayerActivity(AirWork work) {
        // The work travels through the file manager's cache rather than the intent, so it is set
        // before the player starts; the extras carry source 2 and the current category plus
        // "sample" as list names.
        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        intent.putExtra("player_activity_from", 2);
        intent.putExtra("file_list_categories", new String[]{mCategory.name(), "sample"});
        AirFileManager.getInstance().setAirWorkCache(work);
        startActivity(intent);
    }

    @Override
    public void onSampleListRefresh() {
        mAdapter.setSamples(mCategory == AirFileManager.Category.UNPANORAMA ? new ArrayList<Sample>() :
                AirGallerySamplesManager.getInstance().getSampleList());
    }

    @Override
    public void onSampleListRefreshError(int errorCode) {

    }
}
