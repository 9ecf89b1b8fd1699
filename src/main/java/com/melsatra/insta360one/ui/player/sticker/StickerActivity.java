/*
 * Lets the user place image stickers on a panoramic work and export the result as a new image.
 * launchForResult hands the work over through AirFileManager's cache, and the start intent carries
 * the caller's view state. onCreate builds a StickerPlayerView, reads the cached work, and wires
 * the sticker grid pager, its page dots and the category tabs. The first window focus starts
 * playback. Player callbacks report the sticker's screen rectangle into mStickerInfo, which drives
 * both the overlay frame and the zoom-rotate handle's gesture math. Saving picks a numbered file
 * name, and the export callback caches the new work, sets the result code and finishes.
 */
package com.melsatra.insta360one.ui.player.sticker;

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

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.model.manager.model.LocalWork;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.ui.view.player.BasePlayerView;
import com.melsatra.insta360one.ui.view.player.StickerPlayerView;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.rajawali3d.math.Matrix4;

@LayoutId(R.layout.activity_sticker)
public class StickerActivity extends BaseActivity {

    /**
     * Fragment tag for the confirm-quit dialog shown from onBackPressed.
     */
    private static final String DIALOG_STICKER_QUIT = "dialog_sticker_quit";

    /**
     * Intent extra keys written by launchForResult and read in onCreate and onWindowFocusChanged.
     */
    private static final String KEY_GESTURE_MATRIX = "key_gesture_matrix";
    private static final String KEY_FOV = "key_fov";
    private static final String KEY_DISTANCE = "key_distance";
    private static final String KEY_REQUEST_CODE = "key_request_code";

    /**
     * Number inserted into the limit toast shown when the player already holds five or more
     * stickers and none is selected.
     */
    private static final int MAX_STICKER_NUMBER = 5;

    @Bind(R.id.sticker_layout)
    LinearLayout mStickerLayout;

    @Bind(R.id.sticker_player_container)
    FrameLayout mStickerPlayerContainer;

    @Bind(R.id.sticker_sticker_viewpager)
    ViewPager mStickerViewPager;

    @Bind(R.id.sticker_page_indicator)
    LinearLayout mStickerPageIndicator;

    @Bind(R.id.sticker_tab_recyclerview)
    RecyclerView mTab;

    @Bind(R.id.sticker_sticker_zoom_rotation)
    ImageView mStickerZoomRotation;

    @Bind(R.id.sticker_sticker_frame_view)
    FrameLayout mStickerFrameView;

    @Bind(R.id.sticker_save)
    ImageView mStickerSave;

    private StickerPlayerView mPlayer;
    private AirWork mAirWork;
    private int mReqCode;
    /**
     * True until the first window focus gain, which is the only point that starts playback.
     */
    private boolean mIsInit = true;
    /**
     * Latest sticker geometry reported by the player. The handle's touch listener reads its center
     * for every zoom and rotation step.
     */
    private StickerPlayerView.StickerInfo mStickerInfo;
    private StickerAdapter mStickerAdapter;
    private TabAdapter mTabAdapter;

    public static final int STICKER_GRID_COLUMN_COUNT_IN_PAGE = 4;
    public static final int STICKER_GRID_ROW_COUNT_IN_PAGE = 2;

    /**
     * Drawable ids for one category; each of these lists is the set of stickers shown for one tab
     * in the grid.
     */
    private List<Integer> mStickerHappyLover = Arrays.asList(
            R.drawable.sticker_img_happy_valentize01,
            R.drawable.sticker_img_happy_valentize02,
            R.drawable.sticker_img_happy_valentize03,
            R.drawable.sticker_img_happy_valentize04,
            R.drawable.sticker_img_happy_valentize05,
            R.drawable.sticker_img_happy_valentize06,
            R.drawable.sticker_img_happy_valentize07
    );
    private List<Integer> mStickerLover = Arrays.asList(
            R.drawable.sticker_img_valentize01,
            R.drawable.sticker_img_valentize02,
            R.drawable.sticker_img_valentize03,
            R.drawable.sticker_img_valentize04,
            R.drawable.sticker_img_valentize05,
            R.drawable.sticker_img_valentize06,
            R.drawable.sticker_img_valentize07
    );
    private List<Integer> mStickerActive = Arrays.asList(
            R.drawable.sticker_img_active01,
            R.drawable.sticker_img_active02,
            R.drawable.sticker_img_active03,
            R.drawable.sticker_img_active04,
            R.drawable.sticker_img_active05,
            R.drawable.sticker_img_active06,
            R.drawable.sticker_img_active07,
            R.drawable.sticker_img_active08,
            R.drawable.sticker_img_active09,
            R.drawable.sticker_img_active10,
            R.drawable.sticker_img_active11,
            R.drawable.sticker_img_active12,
            R.drawable.sticker_img_active13,
            R.drawable.sticker_img_active14,
            R.drawable.sticker_img_active15
    );
    private List<Integer> mStickerBear = Arrays.asList(
            R.drawable.sticker_img_bear01,
            R.drawable.sticker_img_bear02,
            R.drawable.sticker_img_bear03,
            R.drawable.sticker_img_bear04,
            R.drawable.sticker_img_bear05,
            R.drawable.sticker_img_bear06,
            R.drawable.sticker_img_bear07,
            R.drawable.sticker_img_bear08
    );
    private List<Integer> mStickerCat = Arrays.asList(
            R.drawable.sticker_img_cat01,
            R.drawable.sticker_img_cat02,
            R.drawable.sticker_img_cat03,
            R.drawable.sticker_img_cat04,
            R.drawable.sticker_img_cat05,
            R.drawable.sticker_img_cat06,
            R.drawable.sticker_img_cat07,
            R.drawable.sticker_img_cat08,
            R.drawable.sticker_img_cat09,
            R.drawable.sticker_img_cat10,
            R.drawable.sticker_img_cat11,
            R.drawable.sticker_img_cat12,
            R.drawable.sticker_img_cat13,
            R.drawable.sticker_img_cat14,
            R.drawable.sticker_img_cat15,
            R.drawable.sticker_img_cat16
    );
    private List<Integer> mStickerDog = Arrays.asList(
            R.drawable.sticker_img_doge01,
            R.drawable.sticker_img_doge02,
            R.drawable.sticker_img_doge03,
            R.drawable.sticker_img_doge04,
            R.drawable.sticker_img_doge05,
            R.drawable.sticker_img_doge06
    );
    private List<Integer> mStickerEgg = Arrays.asList(
            R.drawable.sticker_img_egg01,
            R.drawable.sticker_img_egg02,
            R.drawable.sticker_img_egg03,
            R.drawable.sticker_img_egg04,
            R.drawable.sticker_img_egg05,
            R.drawable.sticker_img_egg06,
            R.drawable.sticker_img_egg07,
            R.drawable.sticker_img_egg08,
            R.drawable.sticker_img_egg09
    );
    private List<Integer> mStickerEmoji = Arrays.asList(
            R.drawable.sticker_img_emoji01,
            R.drawable.sticker_img_emoji02,
            R.drawable.sticker_img_emoji03,
            R.drawable.sticker_img_emoji04,
            R.drawable.sticker_img_emoji05,
            R.drawable.sticker_img_emoji06,
            R.drawable.sticker_img_emoji07,
            R.drawable.sticker_img_emoji08,
            R.drawable.sticker_img_emoji09,
            R.drawable.sticker_img_emoji10,
            R.drawable.sticker_img_emoji11,
            R.drawable.sticker_img_emoji12,
            R.drawable.sticker_img_emoji13,
            R.drawable.sticker_img_emoji14,
            R.drawable.sticker_img_emoji15,
            R.drawable.sticker_img_emoji16,
            R.drawable.sticker_img_emoji17,
            R.drawable.sticker_img_emoji18,
            R.drawable.sticker_img_emoji19,
            R.drawable.sticker_img_emoji20,
            R.drawable.sticker_img_emoji21,
            R.drawable.sticker_img_emoji22,
            R.drawable.sticker_img_emoji23,
            R.drawable.sticker_img_emoji24,
            R.drawable.sticker_img_emoji25,
            R.drawable.sticker_img_emoji26,
            R.drawable.sticker_img_emoji27,
            R.drawable.sticker_img_emoji28,
            R.drawable.sticker_img_emoji29,
            R.drawable.sticker_img_emoji30,
            R.drawable.sticker_img_emoji31,
            R.drawable.sticker_img_emoji32,
            R.drawable.sticker_img_emoji33,
            R.drawable.sticker_img_emoji34,
            R.drawable.sticker_img_emoji35,
            R.drawable.sticker_img_emoji36
    );
    private List<Integer> mStickerMonster = Arrays.asList(
            R.drawable.sticker_img_monster01,
            R.drawable.sticker_img_monster02,
            R.drawable.sticker_img_monster03,
            R.drawable.sticker_img_monster04,
            R.drawable.sticker_img_monster05,
            R.drawable.sticker_img_monster06,
            R.drawable.sticker_img_monster07,
            R.drawable.sticker_img_monster08,
            R.drawable.sticker_img_monster09,
            R.drawable.sticker_img_monster10,
            R.drawable.sticker_img_monster11,
            R.drawable.sticker_img_monster12,
            R.drawable.sticker_img_monster13,
            R.drawable.sticker_img_monster14,
            R.drawable.sticker_img_monster15,
            R.drawable.sticker_img_monster16
    );
    private List<Integer> mStickerPop = Arrays.asList(
            R.drawable.sticker_img_pop01,
            R.drawable.sticker_img_pop02,
            R.drawable.sticker_img_pop03,
            R.drawable.sticker_img_pop04,
            R.drawable.sticker_img_pop05,
            R.drawable.sticker_img_pop06,
            R.drawable.sticker_img_pop07,
            R.drawable.sticker_img_pop08,
            R.drawable.sticker_img_pop09,
            R.drawable.sticker_img_pop10,
            R.drawable.sticker_img_pop11,
            R.drawable.sticker_img_pop12,
            R.drawable.sticker_img_pop13,
            R.drawable.sticker_img_pop14,
            R.drawable.sticker_img_pop15,
            R.drawable.sticker_img_pop16
    );
    private List<Integer> mStickerRock = Arrays.asList(
            R.drawable.sticker_img_rock01,
            R.drawable.sticker_img_rock02,
            R.drawable.sticker_img_rock03,
            R.drawable.sticker_img_rock04,
            R.drawable.sticker_img_rock05,
            R.drawable.sticker_img_rock06,
            R.drawable.sticker_img_rock07,
            R.drawable.sticker_img_rock08,
            R.drawable.sticker_img_rock09
    );
    private List<Integer> mStickerVaporwave = Arrays.asList(
            R.drawable.sticker_img_vaporwave01,
            R.drawable.sticker_img_vaporwave02,
            R.drawable.sticker_img_vaporwave03,
            R.drawable.sticker_img_vaporwave04,
            R.drawable.sticker_img_vaporwave05,
            R.drawable.sticker_img_vaporwave06,
            R.drawable.sticker_img_vaporwave07,
            R.drawable.sticker_img_vaporwave08,
            R.drawable.sticker_img_vaporwave09,
            R.drawable.sticker_img_vaporwave10,
            R.drawable.sticker_img_vaporwave11,
            R.drawable.sticker_img_vaporwave12
    );
    /**
     * The category order here must match mStickerTab. The pager's tab index for a page is applied
     * straight to the tab bar, and a tab click looks up pages by that same index. Both lists hold
     * twelve entries in the same order.
     */
    private List<List<Integer>> mStickerAll = Arrays.asList(
            mStickerPop,
            mStickerMonster,
            mStickerEmoji,
            mStickerEgg,
            mStickerCat,
            mStickerDog,
            mStickerVaporwave,
            mStickerRock,
            mStickerBear,
            mStickerActive,
            mStickerHappyLover,
            mStickerLover
    );
    /**
     * Tab icons; entry i stands for category mStickerAll.get(i).
     */
    private List<Integer> mStickerTab = Arrays.asList(
            R.drawable.sticker_tab_ic_pop01,
            R.drawable.sticker_tab_ic_monster01,
            R.drawable.sticker_tab_ic_emoji01,
            R.drawable.sticker_tab_ic_egg01,
            R.drawable.sticker_tab_ic_cat01,
            R.drawable.sticker_tab_ic_doge01,
            R.drawable.sticker_tab_ic_vaporwave01,
            R.drawable.sticker_tab_ic_rock01,
            R.drawable.sticker_tab_ic_bear01,
            R.drawable.sticker_tab_ic_active01,
            R.drawable.sticker_tab_ic_happy_valentize01,
            R.drawable.sticker_tab_ic_valentize01
    );

    /**
     * The work travels through the AirFileManager cache rather than the intent. It is cached
     * before the activity starts so onCreate can read it back. The request code goes both to
     * startActivityForResult and into an extra.
     */
    public static void launchForResult(Activity activity, AirWork airWork, Matrix4 gestureMatrix4, double fov,
                                       double distance, int requestCode) {
        Intent intent = new Intent(activity, StickerActivity.class);
        intent.putExtra(KEY_GESTURE_MATRIX, gestureMatrix4);
        intent.putExtra(KEY_FOV, fov);
        intent.putExtra(KEY_DISTANCE, distance);
        intent.putExtra(KEY_REQUEST_CODE, requestCode);
        AirFileManager.getInstance().setAirWorkCache(airWork);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The player view is built in code and added into the container bound from the layout.
        mPlayer = new StickerPlayerView(this);
        mStickerPlayerContainer.addView(mPlayer);

        // Reads the work cached by launchForResult; the request code defaults to 0 when the extra
        // is absent.
        mAirWork = AirFileManager.getInstance().getAirWorkCache();
        mReqCode = getIntent().getIntExtra(KEY_REQUEST_CODE, 0);

        // Only the load-status callback acts; the other player events are received and ignored.
        mPlayer.setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {
            @Override
            public void onSourceLoadStatusChanged() {
                // Face detection starts only on a status change that finds loading finished;
                // changes reported while still loading are ignored.
                if (!mPlayer.isLoadingSource()) {
                    mPlayer.tryFaceDetect();
                }
            }

            @Override
            public void onLoadExtraDataStatusChanged() {

            }

            @Override
            public void onSourceLoadError() {

            }

            @Override
            public void onVideoProgressChanged(long current, long capacity) {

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
            public void onFaceDetectTakeLicenseFinish(final List<Integer> resIdList, boolean result) {
                if (resIdList != null) {
                    if (!result) {
                        AirToast airToast = new AirToast()
                                .setInfoText(R.string.face_take_license_fail)
                                .setOperationText(R.string.retry)
                                .setIconType(AirToast.IconType.Close)
                                .setOnOperationClicked(new AirToast.IOnOperationClickedListener() {
                                    @Override
                                    public void onOperationClicked() {
                                        mPlayer.attachStickerByFace(resIdList);
                                    }
                                });
                        StickerActivity.this.showToast(airToast);
                    }
                }
            }

            @Override
            public void onFaceDetectFinish(final List<Integer> resIdList, int result) {
                if (resIdList != null) {
                    // A result of zero or less counts as no face found and only shows a toast.
                    if (result <= 0) {
                        AirToast airToast = new AirToast()
                                .setInfoText(R.string.face_no_result);
                        StickerActivity.this.showToast(airToast);
                    }
                }
            }

            @Override
            public void onGestureDown() {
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
            public void onStickerExported(String path, int ret) {
                // A return code of 0 is success: the exported file becomes a new work that
                // replaces the cache and joins its category, and the result is 1004. Any other
                // code gives 1005. Either way loading is hidden and the activity finishes, so the
                // save button disabled in onStickerSaveClicked is never re-enabled.
                if (ret == 0) {
                    AirWork airWork = new AirWork();
                    airWork.setLocalWork(new LocalWork(path));
                    AirFileManager.getInstance().setAirWorkCache(airWork);
                    AirFileManager.getInstance().addAirWorkToCategory(airWork);
                    Intent intent = new Intent();
                    StickerActivity.this.setResult(1004, intent);
                } else {
                    StickerActivity.this.setResult(1005);
                }
                StickerActivity.this.hideLoading();
                StickerActivity.this.finish();
            }
        });

        mStickerAdapter = new StickerAdapter(mStickerAll);
        mStickerAdapter.setOnItemClickListener(new GridAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int tabIndex, int positionInTab, final List<Integer> resIdList) {
                if (mPlayer != null) {
                    if (mPlayer.hasCurrentSticker()) {
                        mPlayer.replaceSticker(resIdList.get(positionInTab));
                    } else if (mPlayer.getStickerNumber() >= 5) {
                        AirToast airToast = new AirToast();
                        airToast.setType(AirToast.Type.Info);
                        airToast.setIconType(AirToast.IconType.Tip);
                        airToast.setInfoText(getString(R.string.sticker_max_limited, MAX_STICKER_NUMBER));
                        showToast(airToast);
                    } else {
                        mPlayer.attachSticker(resIdList.get(positionInTab));
                    }
                }
            }
        });

        mStickerViewPager.setAdapter(mStickerAdapter);
        final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // location[1] is used as the dot count and location[0] as the highlighted dot. For
                // {1, 3}, three dots are built and only the second is enabled, so the dot
                // background can style the active one through its enabled state.
                int[] location = mStickerAdapter.getPageLocationByPosition(position);
                // Dots are rebuilt from scratch on every page selection, so their count follows
                // the current category.
                mStickerPageIndicator.removeAllViews();
                for (int i = 0; i < location[1]; i++) {
                    ImageView dot = new ImageView(StickerActivity.this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(SystemUtils.dp2px(6f),
                            SystemUtils.dp2px(6f));
                    lp.leftMargin = SystemUtils.dp2px(4f);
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
                // Keeps the tab bar highlight in step with the category of the page that was
                // swiped to.
                mTabAdapter.setPosition(mStickerAdapter.getTabIndexByPositon(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mStickerViewPager.addOnPageChangeListener(onPageChangeListener);

        mTab.setLayoutManager(new LinearLayoutManager(AirApplication.getInstance(), LinearLayoutManager.HORIZONTAL,
                false));
        mTabAdapter = new TabAdapter(mStickerTab);
        mTabAdapter.setOnItemClickListener(new TabAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A negative position closes the panel and clears the grid selection. Any other
                // position jumps without animation to the page the adapter maps to that category.
                if (position < 0) {
                    mStickerLayout.setVisibility(View.GONE);
                    mStickerAdapter.setSelected(-1, -1);
                } else {
                    int pagePosition = mStickerAdapter.getPositonByTabIndex(position);
                    mStickerViewPager.setCurrentItem(pagePosition, false);
                    // Called directly because ViewPager does not report a selection when the
                    // requested page is already current. The dots and tab highlight must still be
                    // refreshed in that case.
                    onPageChangeListener.onPageSelected(pagePosition);
                    mStickerLayout.setVisibility(View.VISIBLE);
                    mTab.smoothScrollToPosition(position);
                }
            }
        });
        mTab.setAdapter(mTabAdapter);

        // The zoom-rotate handle has its own touch listener, separate from the player's gestures.
        mStickerZoomRotation.setOnTouchListener(new StickerTouchZoomListener());

        // Selects the first category at start.
        mTabAdapter.setPosition(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player follows the activity lifecycle: it resumes after super.onResume and pauses
        // before super.onPause.
        mPlayer.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Playback starts on the first focus gain only; mIsInit keeps later focus changes from
        // restarting it.
        if (hasFocus && mIsInit) {
            mIsInit = false;
            BasePlayerView.RestoreStateParams params = new BasePlayerView.RestoreStateParams();
            params.mDistance = getIntent().getDoubleExtra(KEY_DISTANCE, 0.0);
            // The caller's view is restored only when both a nonzero distance and a gesture matrix
            // were passed. Otherwise the work plays with the player's default view. The FOV falls
            // back to 0.0 if its extra is missing.
            if (params.mDistance != 0.0 && getIntent().getSerializableExtra(KEY_GESTURE_MATRIX) != null) {
                params.mFov = getIntent().getDoubleExtra(KEY_FOV, 0.0);
                params.mExtraMatrix = (Matrix4) getIntent().getSerializableExtra(KEY_GESTURE_MATRIX);
                mPlayer.playAirWork(mAirWork, params);
            } else {
                mPlayer.playAirWork(mAirWork);
            }
            // The sticker panel appears once playback has been requested.
            mStickerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        mPlayer.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The sticker listener is detached before the player is destroyed, so the player holds no
        // sticker callback into this activity during teardown.
        mPlayer.setStickerPlayerViewListener(null);
        mPlayer.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving with placed stickers asks for confirmation. Confirming sets result 1003 and
        // finishes without exporting, and cancelling keeps the user here. With no stickers, back
        // behaves as usual.
        if (mPlayer.isHasSticker()) {
            AirConfirmDialog dialog = new AirConfirmDialog();
            dialog.setIcon(R.drawable.all_ic_problem)
                    .setTitle(R.string.sticker_dialog_des)
                    .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                        @Override
                        public void onConfirmClicked() {
                            StickerActivity.this.setResult(1003);
                            StickerActivity.this.finish();
                        }

                        @Override
                        public void onCancelClicked() {

                        }
                    })
                    .show(getSupportFragmentManager(), DIALOG_STICKER_QUIT);
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.sticker_close)
    public void onCloseClick() {
        // Passes -1, the value that the tab click handler treats as closing the panel and clearing
        // the grid selection.
        mTabAdapter.setPosition(-1);
    }

    @OnClick(R.id.sticker_sticker_close)
    public void onStickerCloseClicked() {
        if (mPlayer != null) {
            // Removes the current sticker and hides its overlay frame along with it.
            mPlayer.removeSticker();
            mStickerFrameView.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.sticker_sticker_flip)
    public void onStickerFlipClicked() {
        if (mPlayer != null) {
            mPlayer.setStickerHorizontalMirror();
        }
    }

    @OnClick(R.id.sticker_back)
    public void onStickerBackClicked() {
        // Takes the same path as the system back key, including the confirm dialog.
        onBackPressed();
    }

    @OnClick(R.id.sticker_save)
    public void onStickerSaveClicked() {
        if (mPlayer != null) {
            // With nothing placed there is nothing to export, so the activity finishes without
            // setting a result.
            if (!mPlayer.isHasSticker()) {
                finish();
            } else {
                // Disabled so a second tap cannot start another export while this one runs.
                mStickerSave.setEnabled(false);
                // The base name is the last segment of the work's URL with the extension cut off
                // at the final dot. For example, ".../pano.insp" gives "pano".
                String[] filePathSplits = mAirWork.getUrl().split("/");
                String fileName = filePathSplits[filePathSplits.length - 1];
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
                int nameIndex = 0;
                // Finds the highest existing numbered copy from (1) to (199), not the first gap.
                // If pano(1).jpg and pano(3).jpg exist, nameIndex ends at 3 and the export goes to
                // pano(4).jpg. With no copies it goes to pano(1).jpg.
                for (int index = 1; index < 200; index++) {
                    String path = SystemUtils.getCurrentStoragePath()
                            + "/Insta360One/galleryOriginal/" + fileName + "(" + index + ").jpg";
                    File file = new File(path);
                    if (file.exists()) {
                        nameIndex = index;
                    }
                }
                String exportPath = SystemUtils.getCurrentStoragePath()
                        + "/Insta360One/galleryOriginal/" + fileName + "(" + (nameIndex + 1) + ").jpg";
                File file = new File(exportPath);
                // Every index above nameIndex up to 199 was just found missing. So a file at the
                // target is expected only when nameIndex is 199; pano(200).jpg is then deleted and
                // written again.
                if (file.exists()) {
                    file.delete();
                }
                // Loading stays up until onStickerExported hides it and finishes the activity.
                showLoading();
                mPlayer.export(exportPath);
            }
        }
    }

    private List<Integer> getAvailableResIdList(List<Integer> resIdlist) {
        // Builds a new list and leaves the input unchanged.
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < resIdlist.size(); i++) {
            // 跳过第1项和值为 -1 的项
            if (i != 0 && resIdlist.get(i) != -1) {
                result.add(resIdlist.get(i));
            }
        }
        return result;
    }

    /**
     * Sizes the overlay frame to the sticker rectangle grown by 15dp on each side. For example, a
     * 100×80 px sticker at (200, 300) with a 45 px margin (15dp at 3x density) gives a 190×170
     * frame at left 155, top 255. A null info leaves the frame unchanged.
     */
    private void updateStickerFrameView(StickerPlayerView.StickerInfo stickerInfo) {
        if (stickerInfo != null) {
            int margin = SystemUtils.dp2px(15f);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mStickerFrameView.getLayoutParams();
            lp.width = stickerInfo.mWidth + margin * 2;
            lp.height = stickerInfo.mHeight + margin * 2;
            lp.leftMargin = (int) stickerInfo.mX - margin;
            lp.topMargin = (int) stickerInfo.mY - margin;

            // The rotation turns about the view's pivot, by default its center, which is also the
            // sticker's center because the margin is equal on all sides. requestLayout applies the
            // size and margins changed in place on the existing params.
            mStickerFrameView.setVisibility(View.VISIBLE);
            mStickerFrameView.setRotation(stickerInfo.mRotation);
            mStickerFrameView.requestLayout();
        }
    }

    /**
     * Turns one-finger drags on the handle into sticker zoom and rotation. Both are measured
     * against the sticker center in raw screen coordinates. Each move is compared with the state
     * saved at touch down, not with the previous move.
     */
    private class StickerTouchZoomListener implements View.OnTouchListener {

        private double mPrevDist;
        private double mPrevSlope;
        private int mAngle;
        private int mRotation;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Saves the distance, direction, angle and rotation at touch down; every later
                    // move is measured from these values.
                    mPrevDist = spacing(event);
                    mPrevSlope = Math.atan2(
                            event.getRawY() - mStickerInfo.mCenterY,
                            event.getRawX() - mStickerInfo.mCenterX);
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
            // Consumes every event so that the move sequence keeps arriving at this listener.
            return true;
        }

        /**
         * Returns the distance in pixels from the sticker center to the raw touch point.
         */
        public double spacing(MotionEvent event) {
            double x = 0, y = 0;
            try {
                x = mStickerInfo.mCenterX - event.getRawX();
                y = mStickerInfo.mCenterY - event.getRawY();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            return Math.sqrt(x * x + y * y);
        }

        private void zoom(MotionEvent event) {
            double newDist = spacing(event);
            // Scales the angle by how far the finger moved away from or toward the center. With an
            // angle of 60 at touch down, a distance going from 100 to 150 px gives 90. The result
            // is capped at 180 and truncated to int.
            double scale = newDist / mPrevDist;
            double newAngle = mAngle * scale;
            if (newAngle > 180.0) {
                newAngle = 180.0;
            }
            mPlayer.setStickerAngle((int) newAngle);
        }

        private void rotation(MotionEvent event) {
            double currSlope = Math.atan2(
                    event.getRawY() - mStickerInfo.mCenterY,
                    event.getRawX() - mStickerInfo.mCenterX);
            double currDegrees = Math.toDegrees(currSlope);
            double prevDegrees = Math.toDegrees(mPrevSlope);
            // Adds the finger's turn around the center since touch down. A touch that began at 0°
            // and is now at 90° sets the rotation to its start value plus 90.
            double deltaSlope = currDegrees - prevDegrees;
            mPlayer.setStickerRotation((int) (mRotation + deltaSlope));
        }
    }
}
