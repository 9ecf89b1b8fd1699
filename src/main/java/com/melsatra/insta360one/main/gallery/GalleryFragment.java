/*
 * Drives the gallery screen: a three-column grid of works and samples backed by GalleryAdapter,
 * with clicks, long clicks and the select bar leading to playback, sharing, deletion or sample
 * download. mCategory decides which AirFileManager work list is loaded, which adapter mode is used
 * and whether samples appear. setCategory is the only method that assigns it, and it reloads the
 * adapter when the value changes. Refreshes go through refreshCategory, which stores an event id
 * that onAirCategoryRefreshEvent matches to start and stop the swipe spinner. EventBus handlers
 * react to camera, storage, category and download events, and each change of select mode is
 * followed by updateUI so the bars and main tabs stay in step.
 */
package com.melsatra.insta360one.main.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.IGroupsDependency;
import com.melsatra.insta360.analytics.umeng.UmengAlbumPageAnalytics;
import com.melsatra.insta360.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360.event.AirCameraStorageStateChangeEvent;
import com.melsatra.insta360.event.AirCategoryRefreshEvent;
import com.melsatra.insta360.event.AirCategoryUpdateEvent;
import com.melsatra.insta360.event.AirDownloadCameraWorkProgressEvent;
import com.melsatra.insta360.event.AirDownloadSampleProgressEvent;
import com.melsatra.insta360.event.AirDownloadSampleResultEvent;
import com.melsatra.insta360.event.AirSettingStorageChangedEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.AirGallerySamplesManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.Sample;
import com.melsatra.insta360.model.manager.model.Work;
import com.melsatra.insta360.mvp.view.BulletTimeActivity;
import com.melsatra.insta360.ui.gallery.GalleryAdapter;
import com.melsatra.insta360.ui.gallery.SearchDirsActivity;
import com.melsatra.insta360.ui.player.PlayerActivity;
import com.melsatra.insta360.ui.view.popupwindow.GalleryCategoryPopupWindow;
import com.melsatra.insta360.util.SystemUtils;
import com.melsatra.insta360one.R;
import com.melsatra.insta360one.main.MainActivity;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the adapter's click and long-click listener for both work cells and sample cells, and
 * as the sample manager's callback for sample-list refreshes.
 */
public class GalleryFragment extends FrameworksFragment implements GalleryAdapter.IOnClickGalleryAirWorkListener,
        GalleryAdapter.IOnClickGallerySampleListener, AirGallerySamplesManager.CallBack {

    private static final Logger sLogger = Logger.getLogger(GalleryFragment.class);

    /**
     * Together with the maximum, bounds the combined count of selected works and samples that the
     * multi-item branch of onShareClicked accepts, so the valid album size is 2 to 9.
     */
    private static final int SHARE_ALBUM_ITEM_MIN = 2;  // 相册分享最少支持几项
    private static final int SHARE_ALBUM_ITEM_MAX = 9;  // 相册分享最多支持几项

    /**
     * Fragment-manager tags for the confirm dialogs shown by onDeleteClicked and
     * showSampleDownloadDialog.
     */
    private static final String DIALOG_DELETE_FILES = "dialog_delete_files";
    private static final String DIALOG_SAMPLE_DOWNLOAD = "dialog_sample_download";

    /**
     * Null until resetCategory first runs in onCreateView. Because setCategory compares against
     * it, that first call always applies the category and loads the adapter.
     */
    private AirFileManager.Category mCategory;
    /**
     * Indexes 0 to 3 stand for ALL, CAMERA, PHONE and UNPANORAMA. setCategory uses the same
     * indexes for the label, and the popup's onItemClick uses them to map a tapped row back to a
     * category, so the order must not change.
     */
    private String[] mCategoryTitles;

    private GalleryAdapter mAdapter;
    private GalleryCategoryPopupWindow mCategoryPopupWindow;
    /**
     * Id of the most recent search started by refreshCategory. onAirCategoryRefreshEvent ignores
     * refresh events that carry any other id, apart from -120.
     */
    private int mRefreshCategoryEventId;

    TextView mTvCategory;
    SwipeRefreshLayout mRefreshLayout;
    ImageView mSelectBtn;
    LinearLayout mSelectBottomView;
    TextView mTvDeleteBtn;
    LinearLayout mllGalleryCategory;
    RelativeLayout mSelectBar;
    RecyclerView mRecyclerView;
    RelativeLayout mHeaderBar;
    TextView mTvShareBtn;
    View mSelectBottomLine;
    LinearLayout mLlShare;
    LinearLayout mLlDelete;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);

        // The order of these titles fixes the category indexes used by setCategory and by the
        // category popup.
        mCategoryTitles = new String[]{
                FrameworksStringUtils.getInstance().getString(R.string.all_360_album),
                FrameworksStringUtils.getInstance().getString(R.string.sd_card_360_album),
                FrameworksStringUtils.getInstance().getString(R.string.phone_360_album),
                FrameworksStringUtils.getInstance().getString(R.string.animation_screenshot)};

        mTvCategory = view.findViewById(R.id.gallery_category_text);
        mRefreshLayout = view.findViewById(R.id.gallery_refresh_layout);
        mSelectBtn = view.findViewById(R.id.gallery_select_btn);
        mSelectBottomView = view.findViewById(R.id.gallery_select_bottom);
        mTvDeleteBtn = view.findViewById(R.id.gallery_select_bottom_delete_btn);
        mllGalleryCategory = view.findViewById(R.id.gallery_category);
        mSelectBar = view.findViewById(R.id.gallery_select_bar);
        mRecyclerView = view.findViewById(R.id.gallery_recycler_view);
        mHeaderBar = view.findViewById(R.id.gallery_header_bar);
        mTvShareBtn = view.findViewById(R.id.gallery_select_bottom_share_btn);
        mSelectBottomLine = view.findViewById(R.id.gallery_bottom_seperate_line);
        mLlShare = view.findViewById(R.id.gallery_select_bottom_share_ll);
        mLlDelete = view.findViewById(R.id.gallery_select_bottom_delete_ll);

        ((TextView) view.findViewById(R.id.gallery_select_tv_title)).setText(FrameworksApplication.getInstance().getText(R.string.please_select_file));
        ((TextView) view.findViewById(R.id.gallery_select_bottom_share_btn)).setText(FrameworksApplication.getInstance().getText(R.string.share));
        ((TextView) view.findViewById(R.id.gallery_select_bottom_delete_btn)).setText(FrameworksApplication.getInstance().getText(R.string.delete));

        // Each button forwards to a public handler method, so the same actions can also be
        // triggered without a view click.
        view.findViewById(R.id.gallery_add_folder).setOnClickListener(clickedView -> GalleryFragment.this.onClickAddFolder());
        view.findViewById(R.id.gallery_select_btn).setOnClickListener(clickedView -> GalleryFragment.this.onSelectModeClicked());
        view.findViewById(R.id.gallery_select_bar_close_btn).setOnClickListener(clickedView -> GalleryFragment.this.onSelectCloseClicked());
        view.findViewById(R.id.gallery_select_select_all_btn).setOnClickListener(clickedView -> GalleryFragment.this.onSelectAllClicked());
        view.findViewById(R.id.gallery_select_bottom_share_btn).setOnClickListener(clickedView -> GalleryFragment.this.onShareClicked());
        view.findViewById(R.id.gallery_select_bottom_delete_btn).setOnClickListener(clickedView -> GalleryFragment.this.onDeleteClicked());
        view.findViewById(R.id.gallery_category).setOnClickListener(clickedView -> GalleryFragment.this.onCategoryClicked());

        // The adapter decides how many of the three columns each position takes. The lookup reads
        // mAdapter lazily, which is safe because the adapter is created before the layout manager
        // first measures anything.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getSpanSize(position);
            }
        });

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mAdapter = new GalleryAdapter(getActivity());
        // The adapter subscribes to EventBus itself. onDestroyView holds the matching unregister,
        // so the two must stay paired.
        EventBus.getDefault().register(mAdapter);
        mAdapter.setOnClickGalleryAirWorkListener(this);
        mAdapter.setOnClickGallerySampleListener(this);
        mRecyclerView.setAdapter(mAdapter);

        // Sticky headers cache their views. The observer below invalidates them on every full data
        // change, otherwise headers from a previous list would stay on screen after the data is
        // reloaded.
        StickyRecyclerHeadersDecoration stickyHeader = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(stickyHeader);
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                stickyHeader.invalidateHeaders();
            }
        });

        // Pull-to-refresh re-searches only the category that is currently shown.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshCategory(mCategory);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loading is turned off while a fling settles and turned back on when the user
                // drags or the list stops. On idle the whole list is rebound, so cells that were
                // bound while loading was off get their content.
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
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Lets onSampleListRefresh receive sample-list updates. It is removed again in
        // onDestroyView.
        AirGallerySamplesManager.getInstance().registerCallback(this);

        // The category is chosen before updateUI, so the share row visibility is decided for a
        // real category and not skipped because of a null.
        resetCategory();
        updateUI();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes both registrations made in onCreateView, so a destroyed view no longer receives
        // sample callbacks and the adapter no longer receives events.
        AirGallerySamplesManager.getInstance().unRegisterCallback(this);
        EventBus.getDefault().unregister(mAdapter);
    }

    private void resetCategory() {
        // ALL is chosen only when the camera is ready and its storage card state is 0 or 2. Every
        // other case, including a camera that is not ready, falls back to PHONE.
        if (AirCamera.getInstance().isReady() &&
                (AirCamera.getInstance().getStorageCardState() == 0
                        || AirCamera.getInstance().getStorageCardState() == 2)) {
            setCategory(AirFileManager.Category.ALL);
        } else {
            setCategory(AirFileManager.Category.PHONE);
        }
    }

    /**
     * Does nothing when the category is unchanged, so picking the same popup row again does not
     * reload the adapter. Otherwise it sets the label and adapter mode, reloads works by the enum
     * name and sets samples. Example: picking row 3 gives the label mCategoryTitles[3], mode
     * UN_PANO and an empty sample list.
     */
    private void setCategory(AirFileManager.Category category) {
        sLogger.d("setCategory " + category);
        if (mCategory != category) {
            mCategory = category;
            switch (mCategory) {
                case ALL:
                    mTvCategory.setText(mCategoryTitles[0]);
                    mAdapter.setMode(GalleryAdapter.Mode.PANO);
                    break;
                case CAMERA:
                    mTvCategory.setText(mCategoryTitles[1]);
                    mAdapter.setMode(GalleryAdapter.Mode.PANO);
                    break;
                case PHONE:
                    mTvCategory.setText(mCategoryTitles[2]);
                    mAdapter.setMode(GalleryAdapter.Mode.PANO);
                    break;
                case UNPANORAMA:
                    mTvCategory.setText(mCategoryTitles[3]);
                    mAdapter.setMode(GalleryAdapter.Mode.UN_PANO);
                    break;
                default:
                    break;
            }
            // Works are looked up by the enum's name string, the same key passed to getAirWorkList
            // elsewhere in this class.
            mAdapter.setWorks(AirFileManager.getInstance().getAirWorkList(mCategory.name()));
            // UNPANORAMA never shows samples. onSampleListRefresh applies the same rule, so both
            // places must change together.
            mAdapter.setSamples(category == AirFileManager.Category.UNPANORAMA ? new ArrayList<Sample>() : AirGallerySamplesManager.getInstance().getSampleList());
        }
    }

    /**
     * Shows the spinner at once, takes a fresh event id and starts the search under that id. A
     * later END event carrying this id is what hides the spinner again. Sample-list results come
     * back separately through onSampleListRefresh.
     */
    private void refreshCategory(AirFileManager.Category category) {
        mRefreshLayout.setRefreshing(true);
        mRefreshCategoryEventId = FrameworksApplication.getInstance().getEventId();
        AirFileManager.getInstance().startSearchCategory(mRefreshCategoryEventId, category);

        // 暂不对采样文件列表的刷新状态进行判断
        AirGallerySamplesManager.getInstance().refreshSampleList();
    }

    /**
     * The adapter holds the select-mode flag; the fragment keeps no copy of its own.
     */
    public boolean isSelectMode() {
        return mAdapter.isSelectMode();
    }

    /**
     * Changes select mode from outside and always follows with updateUI, so the bars and main tabs
     * match the new state.
     */
    public void setSelectMode(boolean selectable) {
        mAdapter.setSelectMode(selectable);
        updateUI();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // 相册界面可见时上报可见事件
            UmengAlbumPageAnalytics.AlbumPage_Enter();
        }
    }

    /**
     * In select mode it shows the select bar and bottom actions and hides the header and
     * MainActivity's tabs; otherwise it does the reverse. The cast requires the host activity to
     * be MainActivity.
     */
    private void updateUI() {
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
        // For UNPANORAMA the share button and its separator line are hidden, leaving only delete.
        // The null check covers any call made before a category has been set.
        if (mCategory != null) {
            switch (mCategory) {
                case ALL:
                case CAMERA:
                case PHONE:
                    mLlShare.setVisibility(View.VISIBLE);
                    mSelectBottomLine.setVisibility(View.VISIBLE);
                    break;
                case UNPANORAMA:
                    mLlShare.setVisibility(View.GONE);
                    mSelectBottomLine.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the popup once and reuses it. Its listener maps the row position to a category and
     * then dismisses the popup. A position outside 0 to 3 changes nothing but still dismisses.
     */
    public void onCategoryClicked() {
        if (mCategoryPopupWindow == null) {
            mCategoryPopupWindow = new GalleryCategoryPopupWindow(
                    mCategoryTitles,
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
                            if (mCategoryPopupWindow != null) {
                                mCategoryPopupWindow.dismiss();
                            }
                        }
                    }
            );
        }
        // Opens the list just below the category strip.
        mCategoryPopupWindow.showAsDropDown(mllGalleryCategory);

    }

    public void onClickAddFolder() {
        Intent intent = new Intent(getActivity(), SearchDirsActivity.class);
        startActivity(intent);
    }

    /**
     * Unlike a long click, this enters select mode with nothing selected.
     */
    public void onSelectModeClicked() {
        mAdapter.setSelectMode(true);
        UmengAlbumPageAnalytics.AlbumPage_MultiSelect();
        updateUI();
    }

    /**
     * Leaves select mode and restores the header bar and main tabs through updateUI.
     */
    public void onSelectCloseClicked() {
        mAdapter.setSelectMode(false);
        updateUI();
    }

    /**
     * Works as a toggle: when every item is already selected it clears the selection, otherwise it
     * selects all. Analytics fire only for select-all.
     */
    public void onSelectAllClicked() {
        if (mAdapter.isAllSelected()) {
            mAdapter.unselectAll();
        } else {
            mAdapter.selectAll();
            UmengAlbumPageAnalytics.AlbumPage_SelectAll();
        }
        updateUI();
    }

    /**
     * Counts the selected works plus samples and branches on that count. Zero does nothing, one
     * shares a single item, and two or more build an album.
     */
    public void onShareClicked() {
        UmengAlbumPageAnalytics.AlbumPage_Share();
        ArrayList<AirWork> works = mAdapter.getSelectWorks();
        ArrayList<Sample> samples = mAdapter.getSelectSamples();
        int shareItemCount = works.size() + samples.size();
        switch (shareItemCount) {
            case 0:
                break;
            case 1:
                // 单项分享
                AirWork airWork;
                // A selected sample is shared through the work attached to it. A null work is
                // handled below as a sample that has not been downloaded yet.
                if (samples.size() != 0) {
                    Sample sample = samples.get(0);
                    airWork = sample.getAirWork();
                } else {
                    airWork = works.get(0);
                }
                if (airWork != null) {
                    // RAW camera works and bullet-time works are refused with a toast, and select
                    // mode stays on.
                    if (airWork.getCameraWork() != null && airWork.getDetailType() == Work.DetailType.RAW) {
                        ((FrameworksActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.atlas_not_support_raw));
                        break;
                    } else if (airWork.getDetailType() == Work.DetailType.BULLET_TIME) {
                        ((FrameworksActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.atlas_not_support_bullet_time));
                        break;
                    }
                    // Effectively final copy, so the anonymous listener below can capture it.
                    AirWork work = airWork;
                    Groups.getInstance().shareSelectShareTarget(
                            (FrameworksActivity) getActivity(),
                            Groups.getInstance().shareGetShareTargetTypeByAirWork(airWork),
                            FrameworksStringUtils.getInstance().getString(R.string.export_share_to),
                            new IGroupsDependency.IOnShareTargetSelectListener() {
                                @Override
                                public void onShareTargetSelected(String shareTargetId, String sharePlatform) {
                                    Groups.getInstance().shareShareSingle((FrameworksActivity) getActivity(), shareTargetId, work, null);
                                }
                            });
                    // Select mode ends as soon as the share-target picker is opened, not when a
                    // target is chosen.
                    setSelectMode(false);
                } else {
                    // 未下载的采样
                    showSampleDownloadDialog(mAdapter.getSelectSamples());
                }
                break;
            default:
                // 多项相册分享
                for (AirWork work : works) {
                    if (work.isVideo()) {
                        ((FrameworksActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.atlas_not_support_video));
                        return;
                    } else if (work.getCameraWork() != null &&
                            work.getDetailType() == Work.DetailType.RAW) {
                        ((FrameworksActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.atlas_not_support_raw));
                        return;
                    }
                }
                ArrayList<Sample> noOriginSamples = new ArrayList<>();
                // Any video sample also cancels the share. Samples with no attached work are
                // collected instead of shared.
                for (Sample sample : samples) {
                    if (sample.isVideo()) {
                        ((FrameworksActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.atlas_not_support_video));
                        return;
                    } else if (sample.getAirWork() == null) {
                        noOriginSamples.add(sample);
                    }
                }
                // The range toast takes priority over the download dialog. Example: three images,
                // one of them a sample without its work, pass the range check, and the dialog then
                // offers only that one sample.
                if (shareItemCount < SHARE_ALBUM_ITEM_MIN || shareItemCount > SHARE_ALBUM_ITEM_MAX) {
                    ((FrameworksActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.share_atlas_lv_title));
                    return;
                } else if (noOriginSamples.size() != 0) {
                    showSampleDownloadDialog(noOriginSamples);
                    return;
                }

                // Selected works come first, followed by the works of the selected samples. At
                // this point every sample has a work, because the check above returned when any
                // was missing.
                ArrayList<AirWork> currentSelectWorks = new ArrayList<>();
                // 当前文件项
                currentSelectWorks.addAll(works);
                for (Sample sample : samples) {
                    currentSelectWorks.add(sample.getAirWork());
                }
                // 所有可用文件
                ArrayList<AirWork> allWorks = new ArrayList<>();
                allWorks.addAll(AirFileManager.getInstance().getAirWorkList(mCategory.name()));
                allWorks.addAll(AirFileManager.getInstance().getAirWorkList("sample"));

                Groups.getInstance().shareShareAlbum((FrameworksActivity) getActivity(), currentSelectWorks, allWorks);

                UmengAlbumPageAnalytics.AlbumPage_ShareAlbum(works.size());
                mAdapter.setSelectMode(false);
                updateUI();
        }
    }

    /**
     * Nothing happens when nothing is selected. The dialog title counts works plus samples, and
     * the lists used on confirm are the ones read when Delete was pressed.
     */
    public void onDeleteClicked() {
        UmengAlbumPageAnalytics.AlbumPage_Delete();
        final ArrayList<AirWork> airWorkList = mAdapter.getSelectWorks();
        final ArrayList<Sample> airSamples = mAdapter.getSelectSamples();
        if (airWorkList.size() == 0 && airSamples.size() == 0) {
            return;
        }
        AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
        airConfirmDialog
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.delete_title, airWorkList.size() + airSamples.size()))
                .setDescriptionVisible(false)
                .setButtonConfirm(R.string.sure)
                .setButtonCancel(R.string.cancel)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // Select mode ends first. Works are then deleted from the current category
                        // and samples are removed from the sample manager's list.
                        setSelectMode(false);
                        for (int i = 0; i < airWorkList.size(); i++) {
                            AirFileManager.getInstance().deleteAirWorkFromCategory(mCategory, airWorkList.get(i));
                        }
                        for (int i = 0; i < airSamples.size(); i++) {
                            AirGallerySamplesManager.getInstance().removeSampleFromList(airSamples.get(i));
                        }
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                })
                .show(getActivity().getSupportFragmentManager(), DIALOG_DELETE_FILES);
    }

    /**
     * Handles only events with id -104. On success it reloads the current category's works, and on
     * error it leaves the grid unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCategoryUpdateEvent(AirCategoryUpdateEvent event) {
        if (event.getEventId() != -104) {
            return;
        }
        if (event.getErrorCode() == 0) {
            mAdapter.setWorks(AirFileManager.getInstance().getAirWorkList(mCategory.name()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCategoryRefreshEvent(AirCategoryRefreshEvent event) {
        if (event.getEventId() != mRefreshCategoryEventId && event.getEventId() != -120) {
            return;
        }
        boolean isContainCurrentCategory = false;
        for (String category : event.getCategoriesRefreshed()) {
            if (mCategory.name().equals(category)) {
                isContainCurrentCategory = true;
                break;
            }
        }
        if (!isContainCurrentCategory) {
            sLogger.d("categories refreshed but do not contains current gallery category");
            return;
        }
        // START shows the spinner and END hides it. END with a non-zero error code also shows a
        // failure toast.
        switch (event.getCategoryRefreshStatus()) {
            case START:
                sLogger.d("on category refresh start");
                mRefreshLayout.setRefreshing(true);
                break;
            case END:
                sLogger.d("on category refresh end");
                mRefreshLayout.setRefreshing(false);
                if (event.getErrorCode() != 0) {
                    ((FrameworksActivity) getActivity()).showToast(
                            new AirToast().setInfoText(R.string.gallery_refresh_category_fail));
                }
                break;
        }
    }

    /**
     * On a successful event with id -100, it closes the popup, chooses the category again from the
     * camera state and leaves select mode. If the category is unchanged, resetCategory does not
     * reload the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        if (event.getEventId() != -100) {
            return;
        }
        if (event.getErrorCode() == 0) {
            if (mCategoryPopupWindow != null) {
                mCategoryPopupWindow.dismiss();
            }
            resetCategory();
            setSelectMode(false);
        }
    }

    /**
     * Same reaction as the camera status handler, here for successful events with id -113.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStorageStateChangeEvent(AirCameraStorageStateChangeEvent event) {
        if (event.getEventId() == -113) {
            if (event.getErrorCode() == 0) {
                if (mCategoryPopupWindow != null) {
                    mCategoryPopupWindow.dismiss();
                }
                resetCategory();
                setSelectMode(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirSettingStorageChangedEvent(AirSettingStorageChangedEvent event) {
        // Only events with id -105 trigger the two refreshes below.
        if (event.getEventId() != -105) {
            return;
        }

        // Each refreshCategory call replaces mRefreshCategoryEventId; the id kept is the one for
        // the refresh that covers the category shown.
        refreshCategory(AirFileManager.Category.ALL);
        // Saved before the second refreshCategory call overwrites the field.
        int allRefreshEventId = mRefreshCategoryEventId;
        refreshCategory(AirFileManager.Category.UNPANORAMA);
        if (mCategory != AirFileManager.Category.UNPANORAMA) {
            mRefreshCategoryEventId = allRefreshEventId;
        }
    }

    /**
     * Events without a work are ignored. Otherwise the adapter updates the progress display for
     * that work.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadCameraWorkProgressEvent(AirDownloadCameraWorkProgressEvent event) {
        if (event.getAirWork() == null) {
            return;
        }
        mAdapter.updateDownLoadProgress(event.getAirWork());
    }

    /**
     * Sample counterpart of the handler above. Events without a sample are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadSampleProgressEvent(AirDownloadSampleProgressEvent event) {
        if (event.getSample() == null) {
            return;
        }
        mAdapter.updateDownLoadProgress(event.getSample());
    }

    /**
     * Rebinds the whole grid only when the event carries a sample. The sample manager's category
     * is updated in either case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadSampleResultEvent(AirDownloadSampleResultEvent event) {
        if (event.getSample() != null) {
            mAdapter.notifyDataSetChanged();
        }
        AirGallerySamplesManager.getInstance().updateCategory();
    }

    /**
     * In select mode a tap toggles the selection at that position. Otherwise it dispatches on
     * detail type: LOG, FPS_60 and NORMAL open the player, RAW shows a notice, BULLET_TIME opens
     * its own activity, and any other type does nothing.
     */
    @Override
    public void onClickGalleryAirWork(int position, AirWork airWork) {
        if (mAdapter.isSelectMode()) {
            if (mAdapter.isSelected(position)) {
                mAdapter.unselect(position);
            } else {
                mAdapter.select(position);
            }
        } else {
            switch (airWork.getDetailType()) {
                case LOG:
                case FPS_60:
                case NORMAL:
                    launchPlayerActivity(airWork);
                    break;
                case RAW:
                    // The notice has only a confirm button, and its listener captures the dialog
                    // so it can dismiss it.
                    AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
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
                    BulletTimeActivity.launch(getActivity(), airWork);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Enters select mode with the pressed item already selected. In select mode a long press does
     * nothing, so it never toggles the selection.
     */
    @Override
    public void onLongClickGalleryAirWork(int position, AirWork work) {
        if (!mAdapter.isSelectMode()) {
            mAdapter.setSelectMode(true);
            mAdapter.select(position);
            updateUI();
        }
    }

    /**
     * In select mode a tap toggles the selection. Otherwise a sample whose original exists opens
     * in the player through its work, and nothing happens if that work is null. A missing original
     * offers a download of just this sample, unless a download is already running, in which case
     * the tap is ignored.
     */
    @Override
    public void onClickGallerySample(int position, Sample sample) {
        if (mAdapter.isSelectMode()) {
            if (mAdapter.isSelected(position)) {
                mAdapter.unselect(position);
            } else {
                mAdapter.select(position);
            }
        } else {
            if (sample.isOriginFileExists()) {
                AirWork airWork = sample.getAirWork();
                if (airWork != null) {
                    launchPlayerActivity(airWork);
                }
            } else if (!sample.isDownloadingSample()) {
                ArrayList<Sample> sampleList = new ArrayList<>();
                sampleList.add(sample);
                showSampleDownloadDialog(sampleList);
            }
        }
    }

    @Override
    public void onLongClickGallerySample(int position, Sample sample) {
        if (!mAdapter.isSelectMode()) {
            mAdapter.setSelectMode(true);
            mAdapter.select(position);
            updateUI();
        }
    }

    /**
     * Returns at once when the fragment is detached. With a single sample the text includes its
     * formatted size, while several samples get a general text. Each wording has a Wi-Fi and a
     * non-Wi-Fi variant, chosen when the dialog is built.
     */
    private void showSampleDownloadDialog(final List<Sample> sampleList) {
        if (getActivity() == null) {
            return;
        }
        String description;
        if (sampleList.size() == 1) {
            if (SystemUtils.isWifiNetWorkAvailable()) {
                description = FrameworksStringUtils.getInstance().getString(
                        R.string.download_sample_description,
                        SystemUtils.getFormattedSize(sampleList.get(0).size));
            } else {
                description = FrameworksStringUtils.getInstance().getString(
                        R.string.download_sample_description_without_wifi,
                        SystemUtils.getFormattedSize(sampleList.get(0).size));
            }
        } else {
            if (SystemUtils.isWifiNetWorkAvailable()) {
                description = FrameworksStringUtils.getInstance().getString(R.string.download_samples_description);
            } else {
                description = FrameworksStringUtils.getInstance().getString(R.string.download_samples_description_without_wifi);
            }
        }
        AirConfirmDialog airConfirmDialog = new AirConfirmDialog();
        airConfirmDialog
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(sampleList.size() == 1 ? R.string.download_sample_title : R.string.download_samples_title)
                .setDescription(description)
                .setDescriptionCenter(true)
                .setButtonConfirm(R.string.download_sure)
                .setButtonCancel(R.string.cancel)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        if (!SystemUtils.isWifiNetWorkAvailable() && !SystemUtils.isMobileNetWorkAvailable(getActivity())) {
                            ((FrameworksActivity) getActivity()).showToast(
                                    new AirToast().setInfoText(R.string.network_error).setType(AirToast.Type.Error));
                            // 仅提示，不中断下载
                        }

                        // Downloads start only when the combined size fits. Each sample gets a
                        // fresh event id and shows its progress right away, then select mode ends.
                        // When storage is short, a warning toast appears and the selection is
                        // kept.
                        if (checkSamplesDownloadStorageEnable(sampleList)) {
                            for (Sample sample : sampleList) {
                                sample.downloadOrigin(FrameworksApplication.getInstance().getEventId());
                                mAdapter.updateDownLoadProgress(sample);
                            }
                            mAdapter.setSelectMode(false);
                            updateUI();
                        } else {
                            ((FrameworksActivity) getActivity()).showToast(
                                    new AirToast().setInfoText(R.string.not_enough_storage_for_download_sample).setType(AirToast.Type.Warn));
                        }
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                })
                .show(getActivity().getSupportFragmentManager(), DIALOG_SAMPLE_DOWNLOAD);
    }

    /**
     * Sums the sizes of all the samples and requires strictly less than the available storage.
     * Example: samples of 300 and 200 need more than 500 available, so exactly 500 fails. An empty
     * list sums to 0.
     */
    private boolean checkSamplesDownloadStorageEnable(List<Sample> sampleList) {
        long sampleFileSize = 0L;
        for (Sample sample : sampleList) {
            sampleFileSize += sample.size;
        }
        return sampleFileSize < SystemUtils.getCurrentStorageAvailableSize();
    }

    private void launchPlayerActivity(AirWork airWork) {
        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        // The extra carries the fixed value 2.
        intent.putExtra("player_activity_from", 2);

        // 非 UNPANORAMA 分类时同时携带采样文件分类
        if (!Objects.equals(mCategory.name(), AirFileManager.Category.UNPANORAMA.name())) {
            intent.putExtra("file_list_categories", new String[]{mCategory.name(), "sample"});
        } else {
            intent.putExtra("file_list_categories", new String[]{mCategory.name()});
        }

        // The work reaches the player through AirFileManager's cache, not through the intent, so
        // the cache must be set before startActivity.
        AirFileManager.getInstance().setAirWorkCache(airWork);
        startActivity(intent);
    }

    @Override
    public void onSampleListRefresh() {
        mAdapter.setSamples(mCategory == AirFileManager.Category.UNPANORAMA ? new ArrayList<Sample>() : AirGallerySamplesManager.getInstance().getSampleList());
    }

    @Override
    public void onSampleListRefreshError(int errorCode) {

    }
}
