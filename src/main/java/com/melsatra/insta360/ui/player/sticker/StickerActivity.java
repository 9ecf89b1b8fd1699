/*
 * Lets the user place, adjust and save image stickers on a work shown in a StickerPlayerView, then
 * reports the outcome to the calling activity through result codes. launchForResult puts the work
 * in the AirFileManager cache and sends the viewing state as intent extras; onCreate reads the
 * cache back and wires the views, the paged sticker grid, the category tab strip and the player
 * callbacks. Playback starts only on the first window focus. From then on, each geometry callback
 * stores a StickerInfo that both redraws the selection frame and anchors the zoom-rotation touch
 * handle. Saving picks the next free numbered JPEG name and exports to it, and the export callback
 * sets the result and finishes.
 */
package com.melsatra.insta360.ui.player.sticker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.LocalWork;
import com.melsatra.insta360.ui.view.player.BasePlayerView;
import com.melsatra.insta360.ui.view.player.StickerPlayerView;
import com.melsatra.insta360.util.AppConstants;
import com.melsatra.insta360.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.rajawali3d.math.Matrix4;

public class StickerActivity extends FrameworksActivity {

    public static final int STICKER_GRID_ROW_COUNT_IN_PAGE = 2;
    public static final int STICKER_GRID_COLUMN_COUNT_IN_PAGE = 4;
    /**
     * Checked only when tapping a grid item with no sticker selected, so replacing a selected
     * sticker is never blocked; the number is also formatted into the limit toast.
     */
    private static final int MAX_STICKER_NUMBER = 5;
    /**
     * Intent extra keys shared by launchForResult, which writes them, and onCreate and
     * onWindowFocusChanged, which read them.
     */
    private static final String KEY_GESTURE_MATRIX = "key_gesture_matrix";
    private static final String KEY_FOV = "key_fov";
    private static final String KEY_DISTANCE = "key_distance";
    private static final String KEY_REQUEST_CODE = "key_request_code";
    /**
     * Fragment manager tag for the confirm dialog shown by onBackPressed.
     */
    private static final String DIALOG_STICKER_QUIT = "dialog_sticker_quit";
    /**
     * Package-visible view fields, each assigned by findViewById in onCreate before any listener
     * can use it.
     */
    FrameLayout mStickerFrameView;
    FrameLayout mStickerPlayerContainer;
    ViewPager mStickerViewPager;
    LinearLayout mStickerLayout;
    LinearLayout mStickerPageIndicator;
    RecyclerView mTab;
    ImageView mStickerSave;
    ImageView mStickerZoomRotation;
    /**
     * Built in code in onCreate rather than inflated; its lifecycle calls are forwarded from
     * onResume, onPause and onDestroy.
     */
    private StickerPlayerView mPlayer;
    /**
     * Comes from the AirFileManager cache filled by launchForResult, not from the intent, so it is
     * only valid when the screen is opened through that method.
     */
    private AirWork mAirWork;
    /**
     * True until the first window focus, so playback is started exactly once even though focus can
     * be gained many times.
     */
    private boolean mIsInit = true;
    /**
     * Read from the KEY_REQUEST_CODE extra, defaulting to 0 when the extra is absent.
     */
    private int mReqCode;
    /**
     * Each list below holds the drawable ids of one sticker category, in the order they appear in
     * the grid.
     */
    private List<Integer> mStickerHappyLover = Arrays.asList(R.drawable.sticker_img_happy_valentize01,
            R.drawable.sticker_img_happy_valentize02, R.drawable.sticker_img_happy_valentize03,
            R.drawable.sticker_img_happy_valentize04, R.drawable.sticker_img_happy_valentize05,
            R.drawable.sticker_img_happy_valentize06, R.drawable.sticker_img_happy_valentize07);
    private List<Integer> mStickerLover = Arrays.asList(R.drawable.sticker_img_valentize01,
            R.drawable.sticker_img_valentize02, R.drawable.sticker_img_valentize03,
            R.drawable.sticker_img_valentize04, R.drawable.sticker_img_valentize05,
            R.drawable.sticker_img_valentize06, R.drawable.sticker_img_valentize07);
    private List<Integer> mStickerActive = Arrays.asList(R.drawable.sticker_img_active01,
            R.drawable.sticker_img_active02, R.drawable.sticker_img_active03, R.drawable.sticker_img_active04,
            R.drawable.sticker_img_active05, R.drawable.sticker_img_active06, R.drawable.sticker_img_active07,
            R.drawable.sticker_img_active08, R.drawable.sticker_img_active09, R.drawable.sticker_img_active10,
            R.drawable.sticker_img_active11, R.drawable.sticker_img_active12, R.drawable.sticker_img_active13,
            R.drawable.sticker_img_active14, R.drawable.sticker_img_active15);
    private List<Integer> mStickerBear = Arrays.asList(R.drawable.sticker_img_bear01,
            R.drawable.sticker_img_bear02, R.drawable.sticker_img_bear03,
            R.drawable.sticker_img_bear04, R.drawable.sticker_img_bear05,
            R.drawable.sticker_img_bear06, R.drawable.sticker_img_bear07,
            R.drawable.sticker_img_bear08);
    private List<Integer> mStickerCat = Arrays.asList(R.drawable.sticker_img_cat01,
            R.drawable.sticker_img_cat02, R.drawable.sticker_img_cat03,
            R.drawable.sticker_img_cat04, R.drawable.sticker_img_cat05,
            R.drawable.sticker_img_cat06, R.drawable.sticker_img_cat07,
            R.drawable.sticker_img_cat08, R.drawable.sticker_img_cat09,
            R.drawable.sticker_img_cat10, R.drawable.sticker_img_cat11,
            R.drawable.sticker_img_cat12, R.drawable.sticker_img_cat13,
            R.drawable.sticker_img_cat14, R.drawable.sticker_img_cat15,
            R.drawable.sticker_img_cat16);
    private List<Integer> mStickerDog = Arrays.asList(R.drawable.sticker_img_doge01,
            R.drawable.sticker_img_doge02, R.drawable.sticker_img_doge03,
            R.drawable.sticker_img_doge04, R.drawable.sticker_img_doge05,
            R.drawable.sticker_img_doge06);
    private List<Integer> mStickerEgg = Arrays.asList(R.drawable.sticker_img_egg01,
            R.drawable.sticker_img_egg02, R.drawable.sticker_img_egg03,
            R.drawable.sticker_img_egg04, R.drawable.sticker_img_egg05,
            R.drawable.sticker_img_egg06, R.drawable.sticker_img_egg07,
            R.drawable.sticker_img_egg08, R.drawable.sticker_img_egg09);
    private List<Integer> mStickerEmoji = Arrays.asList(R.drawable.sticker_img_emoji01,
            R.drawable.sticker_img_emoji02, R.drawable.sticker_img_emoji03,
            R.drawable.sticker_img_emoji04, R.drawable.sticker_img_emoji05,
            R.drawable.sticker_img_emoji06, R.drawable.sticker_img_emoji07,
            R.drawable.sticker_img_emoji08, R.drawable.sticker_img_emoji09,
            R.drawable.sticker_img_emoji10, R.drawable.sticker_img_emoji11,
            R.drawable.sticker_img_emoji12, R.drawable.sticker_img_emoji13,
            R.drawable.sticker_img_emoji14, R.drawable.sticker_img_emoji15,
            R.drawable.sticker_img_emoji16, R.drawable.sticker_img_emoji17,
            R.drawable.sticker_img_emoji18, R.drawable.sticker_img_emoji19,
            R.drawable.sticker_img_emoji20, R.drawable.sticker_img_emoji21,
            R.drawable.sticker_img_emoji22, R.drawable.sticker_img_emoji23,
            R.drawable.sticker_img_emoji24, R.drawable.sticker_img_emoji25,
            R.drawable.sticker_img_emoji26, R.drawable.sticker_img_emoji27,
            R.drawable.sticker_img_emoji28, R.drawable.sticker_img_emoji29,
            R.drawable.sticker_img_emoji30, R.drawable.sticker_img_emoji31,
            R.drawable.sticker_img_emoji32, R.drawable.sticker_img_emoji33,
            R.drawable.sticker_img_emoji34, R.drawable.sticker_img_emoji35,
            R.drawable.sticker_img_emoji36);
    private List<Integer> mStickerMonster = Arrays.asList(R.drawable.sticker_img_monster01,
            R.drawable.sticker_img_monster02, R.drawable.sticker_img_monster03,
            R.drawable.sticker_img_monster04, R.drawable.sticker_img_monster05,
            R.drawable.sticker_img_monster06, R.drawable.sticker_img_monster07,
            R.drawable.sticker_img_monster08, R.drawable.sticker_img_monster09,
            R.drawable.sticker_img_monster10, R.drawable.sticker_img_monster11,
            R.drawable.sticker_img_monster12, R.drawable.sticker_img_monster13,
            R.drawable.sticker_img_monster14, R.drawable.sticker_img_monster15,
            R.drawable.sticker_img_monster16);
    private List<Integer> mStickerPop = Arrays.asList(R.drawable.sticker_img_pop01,
            R.drawable.sticker_img_pop02, R.drawable.sticker_img_pop03,
            R.drawable.sticker_img_pop04, R.drawable.sticker_img_pop05,
            R.drawable.sticker_img_pop06, R.drawable.sticker_img_pop07,
            R.drawable.sticker_img_pop08, R.drawable.sticker_img_pop09,
            R.drawable.sticker_img_pop10, R.drawable.sticker_img_pop11,
            R.drawable.sticker_img_pop12, R.drawable.sticker_img_pop13,
            R.drawable.sticker_img_pop14, R.drawable.sticker_img_pop15,
            R.drawable.sticker_img_pop16);

    private List<Integer> mStickerRock = Arrays.asList(R.drawable.sticker_img_rock01,
            R.drawable.sticker_img_rock02, R.drawable.sticker_img_rock03,
            R.drawable.sticker_img_rock04, R.drawable.sticker_img_rock05,
            R.drawable.sticker_img_rock06, R.drawable.sticker_img_rock07,
            R.drawable.sticker_img_rock08, R.drawable.sticker_img_rock09);
    private List<Integer> mStickerVaporwave = Arrays.asList(R.drawable.sticker_img_vaporwave01,
            R.drawable.sticker_img_vaporwave02, R.drawable.sticker_img_vaporwave03,
            R.drawable.sticker_img_vaporwave04, R.drawable.sticker_img_vaporwave05,
            R.drawable.sticker_img_vaporwave06, R.drawable.sticker_img_vaporwave07,
            R.drawable.sticker_img_vaporwave08, R.drawable.sticker_img_vaporwave09,
            R.drawable.sticker_img_vaporwave10, R.drawable.sticker_img_vaporwave11,
            R.drawable.sticker_img_vaporwave12);

    /**
     * Categories appear here in the same order as the icons in mStickerTab, twelve each, and tab
     * positions are handed to the adapter's tab-index lookups, so the two lists must be kept in
     * step.
     */
    private List<List<Integer>> mStickerAll = Arrays.asList(mStickerPop, mStickerMonster, mStickerEmoji
            , mStickerEgg, mStickerCat, mStickerDog, mStickerVaporwave, mStickerRock, mStickerBear, mStickerActive
            , mStickerHappyLover, mStickerLover);

    private List<Integer> mStickerTab = Arrays.asList(R.drawable.sticker_tab_ic_pop01,
            R.drawable.sticker_tab_ic_monster01
            , R.drawable.sticker_tab_ic_emoji01,
            R.drawable.sticker_tab_ic_egg01
            , R.drawable.sticker_tab_ic_cat01,
            R.drawable.sticker_tab_ic_doge01
            , R.drawable.sticker_tab_ic_vaporwave01,
            R.drawable.sticker_tab_ic_rock01
            , R.drawable.sticker_tab_ic_bear01,
            R.drawable.sticker_tab_ic_active01
            , R.drawable.sticker_tab_ic_happy_valentize01,
            R.drawable.sticker_tab_ic_valentize01);
    private StickerAdapter mStickerAdapter;
    private TabAdapter mTabAdapter;

    /**
     * Latest sticker geometry reported by the player; StickerTouchZoomListener reads its centre on
     * every touch, so it is null until the first geometry callback arrives.
     */
    private StickerPlayerView.StickerInfo mStickerInfo;

    /**
     * The AirWork travels through the AirFileManager singleton cache instead of the intent. The
     * Matrix4 is added as a Serializable extra and read back with getSerializableExtra. reqCode is
     * sent both as an extra and as the request code.
     */
    public static void launchForResult(Activity activity, AirWork airWork, Matrix4 gestureMatrix4, double
            fov, double distance, int reqCode) {
        Intent intent = new Intent(activity, StickerActivity.class);
        intent.putExtra(KEY_GESTURE_MATRIX, gestureMatrix4);
        intent.putExtra(KEY_FOV, fov);
        intent.putExtra(KEY_DISTANCE, distance);
        intent.putExtra(KEY_REQUEST_CODE, reqCode);
        AirFileManager.getInstance().setAirWorkCache(airWork);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        ((TextView) findViewById(R.id.sticker_title)).setText(FrameworksStringUtils.getInstance().getString(R
                .string.sticker_page_title));

        mStickerLayout = findViewById(R.id.sticker_layout);
        mTab = findViewById(R.id.sticker_tab_recyclerview);
        mStickerFrameView = findViewById(R.id.sticker_sticker_frame_view);
        mStickerPlayerContainer = findViewById(R.id.sticker_player_container);
        mStickerZoomRotation = findViewById(R.id.sticker_sticker_zoom_rotation);
        mStickerPageIndicator = findViewById(R.id.sticker_page_indicator);
        mStickerSave = findViewById(R.id.sticker_save);
        mStickerViewPager = findViewById(R.id.sticker_sticker_viewpager);

        // Closing the picker panel also clears the grid selection and the tab highlight, using -1
        // as the "none" value for both.
        findViewById(R.id.sticker_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStickerLayout.setVisibility(View.GONE);
                mStickerAdapter.setSelected(-1, -1);
                mTabAdapter.setPosition(-1);
            }
        });

        // Removes the sticker the player currently has selected and hides its frame, which has
        // nothing left to outline.
        findViewById(R.id.sticker_sticker_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.removeSticker();
                    mStickerFrameView.setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.sticker_sticker_flip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.setStickerHorizontalMirror();
                }
            }
        });

        // Routed through onBackPressed so the on-screen back button gets the same unsaved-stickers
        // confirmation as the system back key.
        findViewById(R.id.sticker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.sticker_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStickerSaveClicked();
            }
        });

        mPlayer = new StickerPlayerView(this);
        mStickerPlayerContainer.addView(mPlayer);

        // Must run after launchForResult has filled the cache; the value is used later by
        // onWindowFocusChanged and onStickerSaveClicked.
        mAirWork = AirFileManager.getInstance().getAirWorkCache();
        mReqCode = getIntent().getIntExtra(KEY_REQUEST_CODE, 0);

        // Of these callbacks, only the source-load status is acted on; the rest are required by
        // the interface and left empty.
        mPlayer.setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {
            @Override
            public void onVideoProgressChanged(long currentPosition, long duration) {

            }

            @Override
            public void onLoadExtraDataStatusChanged() {

            }

            @Override
            public void onSourceLoadStatusChanged() {
                // Face detection is tried only once the player reports that the source has
                // finished loading, so it runs on a loaded image.
                if (!mPlayer.isLoadingSource()) {
                    mPlayer.tryFaceDetect();
                }
            }

            @Override
            public void onSourceLoadError() {

            }

            @Override
            public void onVideoPlaying() {

            }

            @Override
            public void onVideoPaused() {

            }

            @Override
            public void onVideoStopped() {

            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {

            }
        });

        mPlayer.setStickerPlayerViewListener(new StickerPlayerView.IStickerPlayerViewListener() {

            @Override
            public void onGestureDown() {
                // The frame is hidden while a gesture is in progress; the next geometry callback
                // shows it again at the new position.
                mStickerFrameView.setVisibility(View.GONE);
            }

            @Override
            public void onStickerRectCalculated(StickerPlayerView.StickerInfo stickerInfo) {
                mStickerInfo = stickerInfo;
                updateStickerFrameView(stickerInfo);
            }

            @Override
            public void onStickerChangedForUserGesture(StickerPlayerView.StickerInfo stickerInfo) {
                mStickerInfo = stickerInfo;
                updateStickerFrameView(stickerInfo);
            }

            @Override
            public void onStickerSelected(StickerPlayerView.StickerInfo stickerInfo) {
                mStickerInfo = stickerInfo;
                updateStickerFrameView(stickerInfo);
            }

            @Override
            public void onStickerCenterChanged(StickerPlayerView.StickerInfo stickerInfo) {
                mStickerInfo = stickerInfo;
                updateStickerFrameView(stickerInfo);
            }

            @Override
            public void onStickerAngleChanged(StickerPlayerView.StickerInfo stickerInfo) {
                mStickerInfo = stickerInfo;
                updateStickerFrameView(stickerInfo);
            }

            @Override
            public void onStickerRotationChanged(StickerPlayerView.StickerInfo stickerInfo) {
                mStickerInfo = stickerInfo;
                updateStickerFrameView(stickerInfo);
            }

            @Override
            public void onStickerExported(String path, int errorCode) {
                // An errorCode of 0 means success. The exported file is wrapped in a new AirWork,
                // cached and added to its category, and the caller gets 1004; any other code
                // returns 1005. Both paths hide the loading view and close the screen.
                if (errorCode == 0) {
                    AirWork airWork = new AirWork();
                    airWork.setLocalWork(new LocalWork(path));
                    AirFileManager.getInstance().setAirWorkCache(airWork);
                    AirFileManager.getInstance().addAirWorkToCategory(airWork);
                    Intent intent = new Intent();
                    setResult(1004, intent);
                } else {
                    setResult(1005);
                }
                hideLoading();
                finish();
            }

            @Override
            public void onFaceDetectTakeLicenseFinish(final List<Integer> resIdList, boolean isSuccess) {
                if (resIdList != null && !isSuccess) {
                    AirToast airToast = new AirToast().setInfoText(R.string.face_take_license_fail)
                            .setOperationText(R.string.retry)
                            .setIconType(AirToast.IconType.Close)
                            .setOnOperationClicked(new AirToast.IOnOperationClickedListener() {
                                @Override
                                public void onOperationClicked() {
                                    mPlayer.attachStickerByFace(resIdList);
                                }
                            });
                    showToast(airToast);
                }
            }

            @Override
            public void onFaceDetectFinish(List<Integer> resIdList, int faceCount) {
                // A non-null list with a face count of zero or less means detection ran but found
                // no face, so the user is told nothing was attached.
                if (resIdList != null && faceCount <= 0) {
                    AirToast airToast = new AirToast().setInfoText(R.string.face_no_result);
                    showToast(airToast);
                }
            }
        });

        mStickerAdapter = new StickerAdapter(mStickerAll);
        mStickerAdapter.setOnItemClickListener(new GridAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int tag, int position, List<Integer> resIdList) {
                if (mPlayer != null) {
                    if (mPlayer.hasCurrentSticker()) {
                        mPlayer.replaceSticker(resIdList.get(position));
                    } else if (mPlayer.getStickerNumber() >= MAX_STICKER_NUMBER) {
                        AirToast airToast = new AirToast();
                        airToast.setType(AirToast.Type.Info);
                        airToast.setIconType(AirToast.IconType.Tip);
                        airToast.setInfoText(FrameworksStringUtils.getInstance().getString(R.string
                                .sticker_max_limited, MAX_STICKER_NUMBER));
                        showToast(airToast);
                    } else {
                        mPlayer.attachSticker(resIdList.get(position));
                    }
                }
            }
        });

        mStickerViewPager.setAdapter(mStickerAdapter);
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int[] location = mStickerAdapter.getPageLocationByPosition(position);
                mStickerPageIndicator.removeAllViews();
                for (int i = 0; i < location[1]; i++) {
                    ImageView dot = new ImageView(StickerActivity.this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(SystemUtils.dp2px(6),
                            SystemUtils.dp2px(6));
                    lp.leftMargin = SystemUtils.dp2px(4);
                    lp.rightMargin = lp.leftMargin;
                    dot.setLayoutParams(lp);
                    dot.setBackgroundResource(R.drawable.sticker_page_indicator_dot_background);
                    if (i == location[0]) {
                        dot.setEnabled(true);
                    } else {
                        dot.setEnabled(false);
                    }
                    mStickerPageIndicator.addView(dot);
                }
                // Keeps the tab highlight in step with swiping, so crossing into another
                // category's pages moves the highlight too.
                mTabAdapter.setPosition(mStickerAdapter.getTabIndexByPositon(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mStickerViewPager.addOnPageChangeListener(onPageChangeListener);

        // Categories are shown as a single horizontal, non-reversed strip.
        mTab.setLayoutManager(new LinearLayoutManager(FrameworksApplication.getInstance(), LinearLayoutManager
                .HORIZONTAL, false));
        mTabAdapter = new TabAdapter(mStickerTab);
        mTabAdapter.setOnItemClickListener(new TabAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position < 0) {
                    mStickerLayout.setVisibility(View.GONE);
                    mStickerAdapter.setSelected(-1, -1);
                } else {
                    int pag = mStickerAdapter.getPositonByTabIndex(position);
                    mStickerViewPager.setCurrentItem(pag, false);
                    onPageChangeListener.onPageSelected(pag);
                    mStickerLayout.setVisibility(View.VISIBLE);
                    // Scrolls the strip so the tapped tab is in view.
                    mTab.smoothScrollToPosition(position);
                }
            }
        });
        mTab.setAdapter(mTabAdapter);
        // The zoom-rotation handle drives the selected sticker's size and rotation through the
        // listener class below.
        mStickerZoomRotation.setOnTouchListener(new StickerTouchZoomListener());

        // Highlights the first category at start-up; the panel itself becomes visible only when
        // playback starts.
        mTabAdapter.setPosition(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayer.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Playback is deferred to the first focus, when the player view has been laid out;
        // clearing mIsInit stops later focus changes from reloading the work.
        if (hasFocus && mIsInit) {
            mIsInit = false;

            BasePlayerView.RestoreStateParams mRestoreStateParams = new BasePlayerView.RestoreStateParams();

            // The caller's view is restored only when the distance extra is non-zero and a gesture
            // matrix is present; FOV is read only in that case and defaults to 0. Otherwise the
            // work plays with the player's default view.
            mRestoreStateParams.mDistance = getIntent().getDoubleExtra(KEY_DISTANCE, 0);
            if (mRestoreStateParams.mDistance != 0 && getIntent().getSerializableExtra(KEY_GESTURE_MATRIX) != null) {
                mRestoreStateParams.mFov = getIntent().getDoubleExtra(KEY_FOV, 0);
                mRestoreStateParams.mExtraMatrix = (Matrix4) getIntent().getSerializableExtra(KEY_GESTURE_MATRIX);
                mPlayer.playAirWork(mAirWork, mRestoreStateParams);
            } else {
                mPlayer.playAirWork(mAirWork);
            }
            // The sticker panel is opened once playback has been requested, so the picker appears
            // together with the content.
            mStickerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        // The player is paused before the activity's own pause handling runs.
        mPlayer.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The sticker listener is detached first so that no callback, such as a late export
        // result, reaches an activity that is being destroyed.
        mPlayer.setStickerPlayerViewListener(null);
        mPlayer.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With stickers placed, leaving needs confirmation: confirm returns 1003 and closes, while
        // cancel keeps the user on the screen. Without stickers, back behaves normally.
        if (mPlayer.isHasSticker()) {
            AirConfirmDialog dialog = new AirConfirmDialog();
            dialog.setIcon(R.drawable.all_ic_problem)
                    .setTitle(R.string.sticker_dialog_des)
                    .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener
                            () {
                        @Override
                        public void onConfirmClicked() {
                            setResult(1003);
                            finish();
                        }

                        @Override
                        public void onCancelClicked() {

                        }
                    }).show(getSupportFragmentManager(), DIALOG_STICKER_QUIT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * With no sticker placed, saving just closes the screen without setting a result, which the
     * caller receives as RESULT_CANCELED. Otherwise an export is started and the screen closes
     * from onStickerExported.
     */
    private void onStickerSaveClicked() {
        if (mPlayer != null) {
            if (!mPlayer.isHasSticker()) {
                finish();
            } else {
                // Disabled so repeated taps cannot start a second export; it is not re-enabled
                // because the export callback always finishes the activity.
                mStickerSave.setEnabled(false);

                // The base name is the last path segment without its extension. For example,
                // a/b/pano.jpg gives pano.
                String[] filePathSplits = mAirWork.getUrl().split("/");
                String fileName = filePathSplits[filePathSplits.length - 1];
                fileName = fileName.substring(0, fileName.lastIndexOf("."));

                // Finds the highest existing suffix from 1 to 199 and uses the next one, so gaps
                // are not reused. For example, if pano(1).jpg and pano(3).jpg exist, max becomes 3
                // and the export goes to pano(4).jpg.
                int max = 0;
                for (int i = 1; i < 200; i++) {
                    String path = SystemUtils.getCurrentStoragePath() + AppConstants.Constants
                            .DIR_MAIN_GALLERY_ORIGINAL + fileName + "(" + i + ")" + ".jpg";
                    File file = new File(path);
                    if (file.exists()) {
                        max = i;
                    }
                }
                String exportPath = SystemUtils.getCurrentStoragePath() + AppConstants.Constants
                        .DIR_MAIN_GALLERY_ORIGINAL + fileName + "(" + (max + 1) + ")" + ".jpg";
                // Removes any file already at the chosen path so the export does not land on top
                // of an old file.
                File outFile = new File(exportPath);
                if (outFile.exists()) {
                    outFile.delete();
                }

                // The loading view shown here is hidden in onStickerExported on both the success
                // and the failure path.
                showLoading();
                mPlayer.export(exportPath);
            }
        }
    }

    /**
     * Returns the entries after index 0 that are not -1. For example, [7, -1, 9, 4] gives [9, 4].
     */
    private List<Integer> getAvailableResIdList(List<Integer> resIdlist) {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < resIdlist.size(); i++) {
            if (i == 0) {
                continue;
            }
            if (resIdlist.get(i) != -1)
                result.add(resIdlist.get(i));
        }
        return result;
    }

    /**
     * Surrounds the sticker's reported box with a 15 dp margin on every side, so both the width
     * and the height grow by twice the padding, and places the frame that far up and to the left
     * of the sticker's corner. If dp2px(15) is 45, a 100 px wide sticker at x = 200 gets a 190 px
     * frame at left margin 155. A null info leaves the frame as it is.
     */
    private void updateStickerFrameView(StickerPlayerView.StickerInfo stickerInfo) {
        if (stickerInfo != null) {
            int padding = SystemUtils.dp2px(15);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mStickerFrameView.getLayoutParams();
            lp.width = stickerInfo.mWidth + padding * 2;
            lp.height = stickerInfo.mHeight + padding * 2;
            lp.leftMargin = (int) stickerInfo.mX - padding;
            lp.topMargin = (int) stickerInfo.mY - padding;
            mStickerFrameView.setVisibility(View.VISIBLE);
            mStickerFrameView.setRotation(stickerInfo.mRotation);
            mStickerFrameView.requestLayout();
        }
    }

    /**
     * Turns drags on the handle into sticker changes. The distance from the sticker centre scales
     * the player's sticker angle, and the direction from the centre sets its rotation. Both are
     * measured against the values recorded at touch down.
     */
    private class StickerTouchZoomListener implements View.OnTouchListener {

        private double mPrevDist;
        private double mPrevSlope;
        private int mAngle;
        private int mRotation;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Records the baseline for the whole drag: the distance and direction from the
                // sticker centre and the player's current angle and rotation. Every move is then
                // applied relative to these, not to the previous move.
                case MotionEvent.ACTION_DOWN:
                    mPrevDist = spacing(event);

                    mPrevSlope = Math.atan2(event.getRawY() - mStickerInfo.mCenterY, event.getRawX() - mStickerInfo
                            .mCenterX);

                    mAngle = mPlayer.getStickerAngle();
                    mRotation = mPlayer.getStickerRotation();
                    break;

                case MotionEvent.ACTION_MOVE:
                    zoom(event);
                    rotation(event);
                    break;
                default:
                    break;
            }
            // Always consumes the event so the rest of the gesture keeps reaching this listener.
            return true;
        }

        /**
         * Euclidean distance between the raw screen touch point and the stored sticker centre; if
         * the coordinate read throws, it falls back to 0.
         */
        public double spacing(MotionEvent event) {
            double x = 0, y = 0;
            try {
                x = mStickerInfo.mCenterX - event.getRawX();
                y = mStickerInfo.mCenterY - event.getRawY();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return Math.sqrt(x * x + y * y);
        }

        /**
         * The angle is scaled by how far the finger has moved from the centre compared with touch
         * down, capped at 180. For example, starting 100 px out with angle 60 and dragging to 150
         * px gives 60 × 1.5 = 90.
         */
        private void zoom(MotionEvent event) {
            double currDist = spacing(event);
            double delta = currDist / mPrevDist;
            double angle = mAngle * delta;
            if (angle > 180) {
                angle = 180;
            }

            mPlayer.setStickerAngle((int) (angle));
        }

        /**
         * Adds the change in the touch point's direction around the centre, in degrees, to the
         * rotation taken at touch down. For example, moving from 30° to 75° about the centre turns
         * the sticker 45° further than it was when the drag began.
         */
        private void rotation(MotionEvent event) {
            double currSlope = Math.atan2(event.getRawY() - mStickerInfo.mCenterY, event.getRawX() - mStickerInfo
                    .mCenterX);
            double slopeDegree = Math.toDegrees(currSlope);
            double prevSlopeDegree = Math.toDegrees(mPrevSlope);
            double delta = (slopeDegree - prevSlopeDegree);

            mPlayer.setStickerRotation((int) (mRotation + delta));
        }
    }
}
