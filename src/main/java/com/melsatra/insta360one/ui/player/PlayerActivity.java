/*
 * A full-screen viewer that shows one gallery work (AirWork) at a time from a list built out of
 * the intent's categories. It plays the first work when the window first gets focus, and switches
 * works only through playSource. updateUI recomputes every bar, button and label from mAirWork and
 * the player state; player callbacks, clicks and configuration changes all call it. The settings
 * popup, filter popups, perspective button and stitching actions change the player.
 * saveSettingsToFile writes those changes back into the AirWork before a switch and on pause.
 * Event-bus handlers act only on events whose id matches one this activity stored. Seamless and
 * waterproof stitching both work by changing the player offset, so turning one on turns the other
 * off.
 */
package com.melsatra.insta360one.ui.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360.arutils.vo.LENSTYPE;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.MagicBallStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengPlayerAnalytics;
import com.melsatra.insta360one.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360one.event.AirCategoryUpdateEvent;
import com.melsatra.insta360one.event.AirDownloadCameraWorkProgressEvent;
import com.melsatra.insta360one.event.AirDownloadCameraWorkResultEvent;
import com.melsatra.insta360one.event.AirLoginEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.model.manager.AirGallerySamplesManager;
import com.melsatra.insta360one.model.manager.AirLanguageManager;
import com.melsatra.insta360one.model.manager.AirShareManager;
import com.melsatra.insta360one.model.manager.AirWorkUtils;
import com.melsatra.insta360one.model.manager.DBHelper;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.model.manager.model.Language;
import com.melsatra.insta360one.model.manager.model.Sample;
import com.melsatra.insta360one.model.manager.model.Work;
import com.melsatra.insta360one.model.share.target.ShareTarget;
import com.melsatra.insta360one.mvp.view.FreeCaptureActivity;
import com.melsatra.insta360one.mvp.view.SettingWaterproofCaseStitchActivity;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.base.NoOrientationControl;
import com.melsatra.insta360one.ui.main.WebviewActivity;
import com.melsatra.insta360one.ui.player.sticker.StickerActivity;
import com.melsatra.insta360one.ui.share.SharePopupWindow;
import com.melsatra.insta360one.ui.share.single.ShareEditActivity;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.ui.view.dialog.AirNewFeatureStickerDialog;
import com.melsatra.insta360one.ui.view.dialog.PlayerWaterproofConfirmDialog;
import com.melsatra.insta360one.ui.view.player.BasePlayerView;
import com.melsatra.insta360one.ui.view.player.FishEye2LittleStartStrategy;
import com.melsatra.insta360one.ui.view.player.PlayerPlayerView;
import com.melsatra.insta360one.ui.view.popupwindow.BeautyFilterPopupWindow;
import com.melsatra.insta360one.ui.view.popupwindow.PlayerSettingPopupWindow;
import com.melsatra.insta360one.ui.view.popupwindow.StyleFilterPopupWindow;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SharedPreferenceUtils;
import com.melsatra.insta360one.util.SystemUtils;

import discreteseekbar.DiscreteSeekBar;

import io.realm.Realm;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The class owns one PlayerPlayerView for its whole life. mAirWork is the work on screen; it is
 * null before the first playSource and after a delete.
 */
@NoOrientationControl
@LayoutId(R.layout.activity_player)
public class PlayerActivity extends BaseActivity {

    /**
     * The dialog tags identify each dialog in the fragment manager when it is shown.
     */
    private static final String DIALOG_DELETE_TAG = "dialog_delete_tag";
    private static final String DIALOG_FILE_DAMAGE_TAG = "dialog_file_damage_tag";
    private static final String DIALOG_FILE_NOT_EXIST_TAG = "dialog_file_not_exist_tag";
    /**
     * Prefix for this activity's private work list. getCurrentCategory appends
     * mPlayerCategoryEventId, so id 57 gives the key "category_player57".
     */
    private static final String CATEGORY_PLAYER = "category_player";
    private static final String DIALOG_NEW_FEATURE_STICKER_TAG = "dialog_new_feature_sticker_tag";
    private static final String DIALOG_WATERPROOF_CONFIRM_TAG = "dialog_waterproof_confirm_tag";

    private static final Logger sLogger = Logger.getLogger(PlayerActivity.class);

    @Bind(R.id.player_header_bar)
    LinearLayout mHeaderBar;
    @Bind(R.id.player_title)
    TextView mTitle;
    @Bind(R.id.player_previous)
    ImageView mPrevious;
    @Bind(R.id.player_next)
    ImageView mNext;
    @Bind(R.id.player_bottom_bar)
    LinearLayout mBottomBar;
    @Bind(R.id.player_player_container)
    FrameLayout mPlayerContainer;
    @Bind(R.id.player_video_progress)
    DiscreteSeekBar mVideoProgress;
    @Bind(R.id.player_video_control)
    ImageView mVideoControl;
    @Bind(R.id.player_video_time)
    TextView mVideoTime;
    @Bind(R.id.player_filter_text)
    TextView mFilterText;
    @Bind(R.id.player_sticker)
    LinearLayout mSticker;
    @Bind(R.id.player_sticker_image)
    ImageView mStickerImage;
    @Bind(R.id.player_sticker_text)
    TextView mStickerText;
    @Bind(R.id.player_perspective_image)
    ImageView mPerspectiveImage;
    @Bind(R.id.player_perspective_text)
    TextView mPerspectiveText;
    @Bind(R.id.player_filter)
    LinearLayout mFilter;
    @Bind(R.id.player_perspective)
    LinearLayout mPerspective;
    @Bind(R.id.player_free_capture)
    ImageView mFreeCapture;

    /**
     * Created in onCreate and never cleared, so the lifecycle callbacks, updateUI and the settings
     * handlers dereference it without a null check.
     */
    private PlayerPlayerView mPlayer;
    private AirWork mAirWork;
    /**
     * Whether the header and bottom bars are shown. A tap on the player flips it; share and
     * settings set it to false.
     */
    private boolean mIsOperationBarVisiable;
    private boolean mIsFilterPopupVisible;

    private ShareTarget mShareTarget;
    private String[] mCategories;
    /**
     * True until the first onWindowFocusChanged, which starts playback once.
     */
    private boolean mIsInit = true;

    /**
     * Each id below comes from AirApplication.getEventId when a request starts. The matching bus
     * handler compares it with the event's id to ignore events meant for other screens.
     */
    private int mShareLoginEventId;
    private int mDownloadCameraWorkEventId;
    /**
     * Also forms the list key in getCurrentCategory. It stays 0 until setCategories finds a
     * non-empty list.
     */
    private int mPlayerCategoryEventId;
    private StyleFilterPopupWindow mStyleFilterPopupWindow;
    private BeautyFilterPopupWindow mBeautyFilterPopupWindow;
    private PlayerSettingPopupWindow mPlayerSettingPopupWindow;
    private PlayerWaterproofConfirmDialog mPlayerWaterproofConfirmDialog;
    /**
     * Index into Perspective.values(); onPerspectiveClicked wraps it within the enum's range.
     */
    private int mPerspectiveIndex;
    /**
     * Keeps updateUI, which runs often, from stacking several sticker-feature dialogs.
     */
    private boolean mNewFeatureDialogShowing = false;

    /**
     * The declaration order is the cycle order of the perspective button, and it is the index
     * stored in mPerspectiveIndex. Reordering the values changes both.
     */
    private enum Perspective {
        FISH_EYE,
        PERSPECTIVE,
        LITTLE_STAR,
        MAGIC_BALL,
    }

    /**
     * Builds the work list and the player view, then wires the seek bar and the free-capture
     * button. No source plays yet; onWindowFocusChanged starts it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);

        // On this first call the old key is still "category_player0", so the removal inside
        // setCategories targets that key before a fresh id is taken. If every category is empty,
        // finish is requested but the rest of onCreate still runs.
        setCategories(getIntent().getStringArrayExtra("file_list_categories"));
        mIsOperationBarVisiable = true;
        mIsFilterPopupVisible = false;
        mPerspectiveIndex = 0;

        mPlayer = new PlayerPlayerView(this);
        // The player reports load and progress changes here. UI work in these callbacks is posted
        // with runOnUiThread before it touches views.
        mPlayer.setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {
            @Override
            public void onLoadExtraDataStatusChanged() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading state is read again inside the runnable, so it reflects the
                        // player when the runnable runs rather than when it was posted. Cancelling
                        // the loading dialog closes the player.
                        if (mPlayer.isLoadingExtraData()) {
                            showLoading(true, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    finish();
                                }
                            });
                        } else {
                            hideLoading();
                        }
                    }
                });
            }

            @Override
            public void onVideoProgressChanged(long position, long duration) {
                updateUI();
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
            public void onSourceLoadStatusChanged() {
                // Analytics record a start only after loading ends, and this check runs before the
                // hop to the UI thread.
                if (!mPlayer.isLoadingSource()) {
                    UmengPlayerAnalytics.playerStart(mAirWork);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The seamless switch is greyed out while a source loads;
                        // onSeamlessChanged also ignores changes during loading.
                        if (mPlayerSettingPopupWindow != null) {
                            if (mPlayer.isLoadingSource()) {
                                mPlayerSettingPopupWindow.setSeamlessEnabled(false);
                            } else {
                                mPlayerSettingPopupWindow.setSeamlessEnabled(true);
                            }
                        }
                        updateUI();
                    }
                });
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
            }

            @Override
            public void onSourceLoadError() {
                UmengPlayerAnalytics.playerLoadSourceError(mAirWork);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When a seamless photo fails to load, the player falls back to the plain
                        // photo. It deletes the generated file, clears the seamless URL, replays
                        // the work and turns the switch off.
                        if (mAirWork.isPhotoOpenSeamless()) {
                            //删除这张照片无缝拼接产生的本地文件
                            String seamlessUrl = mAirWork.getSeamlessUrl();
                            File seamLessFile = new File(seamlessUrl);
                            if (seamLessFile.exists()) {
                                seamLessFile.delete();
                            }
                            // 取消无缝拼接
                            mAirWork.setSeamlessUrl(null);
                            playSource(mAirWork);
                            if (mPlayerSettingPopupWindow != null) {
                                mPlayerSettingPopupWindow.setSeamlessOn(false);
                            }
                        } else if (mAirWork.getLocalWork() != null) {
                            showFileDamageDialog();
                        }
                    }
                });
            }
        });
        mPlayer.setPlayerPlayerViewListener(new PlayerPlayerView.IPlayerPlayerViewListener() {
            @Override
            public void onTapUp() {
                // A tap toggles both bars and always closes the filter popups, so the popups never
                // float without their bar.
                mIsOperationBarVisiable = !mIsOperationBarVisiable;
                setFilterPopupVisible(false);
                updateUI();
            }
        });
        mPlayerContainer.addView(mPlayer);

        mVideoProgress.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
                if (fromUser && mPlayer != null) {
                    // When the thumb reaches the maximum, the player seeks to 0 instead. For
                    // example, with a maximum of 60000 and progress 60000, it calls seekTo(0).
                    mPlayer.seekTo(discreteSeekBar.getProgress() >= discreteSeekBar.getMax() ? 0 : discreteSeekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                if (mPlayer != null) {
                    // Playback is paused while the thumb is dragged and resumed on release, so the
                    // seeks in onProgressChanged do not fight the running video.
                    mPlayer.pause(false);
                }
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                if (mPlayer != null) {
                    mPlayer.resume();
                }
            }
        });

        // Free capture hands the work to FreeCaptureActivity through the AirFileManager cache,
        // plus the video path as an extra. The player's resources are released after launch,
        // because this activity is being left.
        mFreeCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAirWork == null) {
                    sLogger.e("start free capture, but AirWork is null");
                    return;
                }
                AirFileManager.getInstance().setAirWorkCache(mAirWork);
                Intent intent = new Intent();
                intent.putExtra("videoPath", mAirWork.getUrl());
                intent.setClass(PlayerActivity.this, FreeCaptureActivity.class);
                startActivity(intent);
                if (null != mPlayer) {//退出播放器
                    mPlayer.destroyResources();
                }
            }
        });
    }

    /**
     * Request codes pair with the startActivityForResult calls in this class: 1003 from
     * onAirLoginEvent (share editor), 1006 from onStickerClicked and 1007 from
     * onGyroManualClicked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1003:
                if (resultCode == 1000) {
                    String shareToastTitle = data.getStringExtra("share_result_toast");
                    // A missing or empty toast text shows no toast.
                    if (shareToastTitle != null && !shareToastTitle.equals("")) {
                        showToast(new AirToast().setInfoText(shareToastTitle));
                    }
                }
                break;
            case 1006:
                if (resultCode == 1004) {
                    // After a sticker result, the list is rebuilt from the PHONE category alone.
                    // The work playing next is whatever AirFileManager currently caches.
                    setCategories(new String[]{AirFileManager.Category.PHONE.name()});
                    playSource(AirFileManager.getInstance().getAirWorkCache());
                } else if (resultCode == 1005) {
                    showToast(new AirToast().setInfoText(R.string.sticker_save_fail));
                }
                break;
            case 1007:
                if (resultCode == 1006) {
                    // After a manual fix result, the player's manual gyro matrix is reset to its
                    // default.
                    mPlayer.setGyroManualMatrix(mPlayer.getGyroManualMatrixDefault());
                }
                break;
            default:
                break;
        }

        // Every result also goes to the share target, whatever its request code, so a login flow
        // that the target started can finish.
        if (mShareTarget != null) {
            mShareTarget.onLoginResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setScreenAlwaysWaked(true);
        // The player view is told to resume along with the activity.
        mPlayer.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Playback waits for the first window focus, so the layout is measured by then. The flag
        // makes later focus changes do nothing.
        if (mIsInit) {
            mIsInit = false;
            playSource(AirFileManager.getInstance().getAirWorkCache());
        }
    }

    @Override
    protected void onPause() {
        // The player pauses first, then the screen may sleep, the filter popups close, and changed
        // settings are written to the work so they survive leaving the screen.
        mPlayer.onPause();
        setScreenAlwaysWaked(false);
        setFilterPopupVisible(false);
        saveSettingsToFile();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Reports the fraction played as position over duration in milliseconds; for example,
        // 15000 of 60000 gives 0.25. Then the listener is detached so no callback reaches a dying
        // activity, and this instance's list is removed from AirFileManager.
        UmengPlayerAnalytics.playerEnd(mAirWork, 1f * mPlayer.getVideoCurrentPosition() / mPlayer.getVideoTotalDuration());
        mPlayer.setBasePlayerViewListener(null);
        mPlayer.onDestroy();
        AirFileManager.getInstance().removeAirWorkList(getCurrentCategory());
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation changes the title text and the time label weight, so the UI is recomputed.
        updateUI();
    }

    /**
     * Derives every control's visibility and content from mAirWork and the player. A photo is
     * detected from its URL (jpeg, insp or png). Non-panoramic ("UnPanorama") works lose the
     * panorama tools.
     */
    private void updateUI() {
        // There is nothing to show without a work. Touching views of a finishing activity is
        // skipped as well.
        if (mAirWork == null || isFinishing() || isDestroyed()) {
            return;
        }
        boolean isOriginImage = SystemUtils.isJpegOrInspOrPng(mAirWork.getUrl());
        // Sample works get a fixed title. Otherwise portrait shows the creation time and landscape
        // shows the file name.
        if (AirGallerySamplesManager.getInstance().findSampleByAirWork(mAirWork) != null) {
            mTitle.setText(R.string.sample);
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Date date = new Date(mAirWork.getCreationTime());
                // Simplified Chinese uses the fixed pattern yyyy/MM/dd HH:mm:ss. All other
                // languages use the English medium date-time format.
                if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    mTitle.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date));
                } else {
                    mTitle.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH).format(date));
                }
            } else {
                mTitle.setText(mAirWork.getName());
            }
        }

        // The time label's weight in the bottom bar is 5 in portrait and 10 in landscape. The cast
        // assumes the label's parent is a LinearLayout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((LinearLayout.LayoutParams) mVideoTime.getLayoutParams()).weight = 5.0f;
        } else {
            ((LinearLayout.LayoutParams) mVideoTime.getLayoutParams()).weight = 10.0f;
        }
        mVideoProgress.setVisibility(isOriginImage ? View.GONE : View.VISIBLE);
        // Progress and maximum are both in the player's milliseconds, matching the values
        // onProgressChanged passes to seekTo.
        mVideoProgress.setProgress((int) mPlayer.getVideoCurrentPosition());
        mVideoProgress.setMax((int) mPlayer.getVideoTotalDuration());
        mVideoControl.setVisibility(isOriginImage ? View.GONE : View.VISIBLE);
        mVideoControl.setImageResource(mPlayer.isPlaying() ? R.drawable.btn_player_pause : R.drawable.btn_player_play);
        mVideoTime.setVisibility(isOriginImage ? View.GONE : View.VISIBLE);
        // Milliseconds are rounded to whole seconds before formatting; for example, 61499 ms gives
        // 61 and 61500 ms gives 62.
        mVideoTime.setText(SystemUtils.getFormattedTime(Math.round(mPlayer.getVideoCurrentPosition() / 1000f), Math.round(mPlayer.getVideoTotalDuration() / 1000f)));
        mFilter.setVisibility(mAirWork.isUnPanorama() ? View.GONE : View.VISIBLE);
        mFilterText.setVisibility(isOriginImage ? View.VISIBLE : View.GONE);
        // Stickers are offered only for panoramic photos.
        mSticker.setVisibility(!isOriginImage || mAirWork.isUnPanorama() ? View.GONE : View.VISIBLE);
        mStickerText.setVisibility(isOriginImage ? View.VISIBLE : View.GONE);
        mStickerText.setTextColor(getResources().getColorStateList(R.drawable.player_button_text));
        mPerspective.setVisibility(mAirWork.isUnPanorama() ? View.GONE : View.VISIBLE);
        mPerspectiveText.setVisibility(isOriginImage ? View.VISIBLE : View.GONE);
        mHeaderBar.setVisibility(mIsOperationBarVisiable ? View.VISIBLE : View.GONE);
        // The condition reduces to "bars visible and (panoramic or video)". A non-panoramic photo
        // therefore never shows the bottom bar.
        mBottomBar.setVisibility(mIsOperationBarVisiable && (!mAirWork.isUnPanorama() || mAirWork.isUnPanorama() && mAirWork.isVideo()) ? View.VISIBLE : View.GONE);
        // Previous and next appear only when a neighbour exists in this instance's list. They are
        // disabled while a source loads, because playSource would ignore the click anyway.
        mPrevious.setVisibility(mIsOperationBarVisiable && AirFileManager.getInstance().getPreviousAirWork(getCurrentCategory(), mAirWork) != null ? View.VISIBLE : View.GONE);
        mPrevious.setEnabled(!mPlayer.isLoadingSource());
        mNext.setVisibility(mIsOperationBarVisiable && AirFileManager.getInstance().getNextAirWork(getCurrentCategory(), mAirWork) != null ? View.VISIBLE : View.GONE);
        mNext.setEnabled(!mPlayer.isLoadingSource());
        // Free capture appears only for panoramic videos while the bars are visible.
        mFreeCapture.setVisibility(!mIsOperationBarVisiable || mAirWork.isUnPanorama() || !mAirWork.isVideo() ? View.GONE : View.VISIBLE);
        switch (Perspective.values()[mPerspectiveIndex]) {
            case FISH_EYE:
                mPerspectiveImage.setImageResource(R.drawable.player_fish_eye);
                mPerspectiveText.setText(getString(R.string.fisheye));
                break;
            case PERSPECTIVE:
                mPerspectiveImage.setImageResource(R.drawable.player_perspective);
                mPerspectiveText.setText(getString(R.string.selection_perspective));
                break;
            case LITTLE_STAR:
                mPerspectiveImage.setImageResource(R.drawable.player_little_star);
                mPerspectiveText.setText(getString(R.string.little_star));
                break;
            case MAGIC_BALL:
                mPerspectiveImage.setImageResource(R.drawable.player_magic_ball);
                mPerspectiveText.setText(getString(R.string.magicball));
                break;
            default:
                break;
        }

        // This must run after the visibility updates, because the check reads mSticker's
        // visibility.
        showNewFeatureDialogIfNeeded();
    }

    /**
     * Showing builds new style and beauty popups and pre-selects the player's current values. A
     * choice in either popup is applied to the player at once and saved to the work later by
     * saveSettingsToFile. Hiding dismisses whichever popup is open.
     */
    private void setFilterPopupVisible(boolean isVisible) {
        mIsFilterPopupVisible = isVisible;
        if (isVisible) {
            mStyleFilterPopupWindow = new StyleFilterPopupWindow(SystemUtils.getSupportedStyleFilterList(), new StyleFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                @Override
                public void onItemClick(int position, StyleFilter styleFilter) {
                    UmengPlayerAnalytics.playerStyleFilterClick(styleFilter);
                    if (null != mPlayer) {
                        mPlayer.setStyleFilter(styleFilter);
                    }
                }
            });
            mStyleFilterPopupWindow.doNotDisappearWhenTouchOutside();
            mBeautyFilterPopupWindow = new BeautyFilterPopupWindow(SystemUtils.getSupportedBeautyFilterLevelList(), new BeautyFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
                @Override
                public void onItemClick(int position, int level) {
                    UmengPlayerAnalytics.playerBeautyFilterClick(level);
                    if (null != mPlayer) {
                        mPlayer.setBeautyFilterLevel(level);
                    }
                }
            });
            mBeautyFilterPopupWindow.doNotDisappearWhenTouchOutside();

            if (!mStyleFilterPopupWindow.isShowing()) {
                mStyleFilterPopupWindow.setValue(mPlayer.getStyleFilter());
                // The y offset from the bottom edge equals the bottom bar's measured height, so
                // the style popup sits just above the bar. The beauty popup is stacked a further
                // 116 dp above that.
                mStyleFilterPopupWindow.showAtLocation(mBottomBar, Gravity.BOTTOM | Gravity.LEFT, 0, mBottomBar.getMeasuredHeight());
            }
            if (!mBeautyFilterPopupWindow.isShowing()) {
                mBeautyFilterPopupWindow.setValue(mPlayer.getBeautyFilterLevel());
                mBeautyFilterPopupWindow.showAtLocation(mBottomBar, Gravity.BOTTOM | Gravity.LEFT, 0, mBottomBar.getMeasuredHeight() + SystemUtils.dp2px(116.0f));
            }
        } else {
            if (mStyleFilterPopupWindow != null && mStyleFilterPopupWindow.isShowing()) {
                mStyleFilterPopupWindow.dismiss();
            }
            if (mBeautyFilterPopupWindow != null && mBeautyFilterPopupWindow.isShowing()) {
                mBeautyFilterPopupWindow.dismiss();
            }
        }
    }

    /**
     * Choosing the current index does nothing, so neither analytics nor the renderer strategy is
     * touched. Otherwise the enum value at the new index picks which strategy to install.
     */
    private void setPerspectiveEffectStrategy(int perspectiveIndex) {
        if (perspectiveIndex != mPerspectiveIndex) {
            UmengPlayerAnalytics.playerStrategyChanged(mAirWork, Perspective.values()[perspectiveIndex].name());
            mPerspectiveIndex = perspectiveIndex;
            switch (Perspective.values()[mPerspectiveIndex]) {
                case FISH_EYE:
                    mPlayer.setRenderEffectStrategy(new FishEye2LittleStartStrategy(), true);
                    break;
                case PERSPECTIVE:
                    mPlayer.setRenderEffectStrategy(new PerspectiveStrategy(), true);
                    break;
                case LITTLE_STAR:
                    mPlayer.setRenderEffectStrategy(new LittleStarStrategy(), true);
                    break;
                case MAGIC_BALL:
                    mPlayer.setRenderEffectStrategy(new MagicBallStrategy(-1.0, 1588.0), true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Call only when the work has a local file. If the file is gone, the sole button deletes the
     * work and closes the player. If the file exists but failed to load, the user can delete it or
     * cancel, and both choices close the player.
     */
    private void showFileDamageDialog() {
        if (!mAirWork.getLocalWork().getFile().exists()) {
            new AirConfirmDialog()
                    .setIcon(R.drawable.delete_file_icon)
                    .setTitle(R.string.file_damage)
                    .setCancelBtnVisible(false)
                    .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                        @Override
                        public void onConfirmClicked() {
                            deleteCurrentAirWork();
                            PlayerActivity.this.finish();
                        }

                        @Override
                        public void onCancelClicked() {

                        }
                    })
                    .show(getSupportFragmentManager(), DIALOG_FILE_NOT_EXIST_TAG);
        } else {
            new AirConfirmDialog()
                    .setIcon(R.drawable.delete_file_icon)
                    .setTitle(R.string.file_damage)
                    .setButtonConfirm(R.string.delete)
                    .setButtonCancel(R.string.cancel)
                    .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                        @Override
                        public void onConfirmClicked() {
                            deleteCurrentAirWork();
                            PlayerActivity.this.finish();
                        }

                        @Override
                        public void onCancelClicked() {
                            PlayerActivity.this.finish();
                        }
                    })
                    .show(getSupportFragmentManager(), DIALOG_FILE_DAMAGE_TAG);
        }
    }

    @OnClick(R.id.player_back)
    public void onBackClick(View v) {
        onBackPressed();
    }

    /**
     * The neighbour comes from this instance's list. At either end it is null, and playSource then
     * does nothing, but the popups still close and the UI refreshes.
     */
    @OnClick({R.id.player_previous, R.id.player_next})
    public void onPreviousNextClick(View v) {
        AirWork airWork = null;
        switch (v.getId()) {
            case R.id.player_previous:
                airWork = AirFileManager.getInstance().getPreviousAirWork(getCurrentCategory(), mAirWork);
                break;
            case R.id.player_next:
                airWork = AirFileManager.getInstance().getNextAirWork(getCurrentCategory(), mAirWork);
                break;
            default:
                break;
        }
        playSource(airWork);
        setFilterPopupVisible(false);
        updateUI();
    }

    /**
     * Hides the bars, caches the work for the share screens, and picks the popup type. A png that
     * is not panoramic gives NORMAL_PHOTO; a panoramic video gives VIDEO. Choosing a target starts
     * its login with a fresh event id, and onAirLoginEvent continues the flow.
     */
    @OnClick(R.id.player_share)
    public void onShareClick(View v) {
        UmengPlayerAnalytics.playerShareClicked(getIntent().getIntExtra("player_activity_from", 0), mAirWork);
        mIsOperationBarVisiable = false;
        setFilterPopupVisible(false);
        updateUI();
        AirFileManager.getInstance().setAirWorkCache(mAirWork);

        SharePopupWindow sharePopupWindow = new SharePopupWindow();
        if (SystemUtils.isJpegOrInspOrPng(mAirWork.getUrl())) {
            if (mAirWork.isUnPanorama()) {
                sharePopupWindow.setType(SharePopupWindow.Type.NORMAL_PHOTO);
            } else {
                sharePopupWindow.setType(SharePopupWindow.Type.PHOTO);
            }
        } else {
            if (mAirWork.isUnPanorama()) {
                sharePopupWindow.setType(SharePopupWindow.Type.NORMAL_VIDEO);
            } else {
                sharePopupWindow.setType(SharePopupWindow.Type.VIDEO);
            }
        }
        sharePopupWindow.setOnShareTargetSelectListener(new SharePopupWindow.OnShareTargetSelectListener() {
            @Override
            public void onShareTargetSelected(ShareTarget shareTarget) {
                UmengPlayerAnalytics.playerShareTargetSelected(mAirWork, shareTarget);
                mShareTarget = shareTarget;
                mShareLoginEventId = AirApplication.getInstance().getEventId();
                mShareTarget.login(mShareLoginEventId, PlayerActivity.this);
            }
        });
        sharePopupWindow.setTitle(getString(R.string.export_share_to));
        sharePopupWindow.show(this);
    }

    /**
     * The popup is created once and reused. On every open its switches are refreshed from the
     * player and the work, and its listener is set again, so the listener reads the current
     * mAirWork.
     */
    @OnClick(R.id.player_settings)
    public void onSettingsClicked() {
        mIsOperationBarVisiable = false;
        setFilterPopupVisible(false);
        updateUI();
        if (mPlayerSettingPopupWindow == null) {
            mPlayerSettingPopupWindow = new PlayerSettingPopupWindow();
        }
        // Rotation cannot be toggled while VR is on; onVRModeChanged keeps the two in step.
        mPlayerSettingPopupWindow.setRotationEnabled(!mPlayer.isVREnabled());
        mPlayerSettingPopupWindow.setRotationOn(mPlayer.isHeadTrackerEnabled());
        mPlayerSettingPopupWindow.setVRModeOn(mPlayer.isVREnabled());
        mPlayerSettingPopupWindow.setAntiShakeOn(mPlayer.isAntiShakeEnabled());
        mPlayerSettingPopupWindow.setAutoFixOn(mPlayer.isGyroAutoEnabled());
        mPlayerSettingPopupWindow.setRemovePurpleOn(mPlayer.isRemovePurpleEnabled());
        mPlayerSettingPopupWindow.setSeamlessOn(isSeamlessOpen());
        updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
        // Anti-shake is offered only for panoramic videos that carry anti-shake data. Auto fix is
        // offered only for panoramic photos that have an offset.
        mPlayerSettingPopupWindow.setAntiShakeVisibility(!mAirWork.isUnPanorama() && mAirWork.isVideo() && mAirWork.hasAntiShakeData());
        mPlayerSettingPopupWindow.setAutoFixVisibility(!mAirWork.isUnPanorama() && !mAirWork.isVideo() && mAirWork.hasOffset());
        //通过引用mPlayer.isLogoEnabled()来保障Logo开关的状态一致
        mPlayerSettingPopupWindow.setLogoOn(mPlayer.isLogoEnabled());
        mPlayerSettingPopupWindow.setManualFixVisibility(false);
        mPlayerSettingPopupWindow.setRotationVisibility(!mAirWork.isUnPanorama());
        mPlayerSettingPopupWindow.setVRModeVisibility(!mAirWork.isUnPanorama());
        mPlayerSettingPopupWindow.setRemovePurpleVisibility(false);
        mPlayerSettingPopupWindow.setDownloadFromCameraVisibility(mAirWork.getCameraWork() != null);
        mPlayerSettingPopupWindow.setFileInfoVisibility(mAirWork.isUnPanorama());
        // The logo switch is hidden for non-panoramic works and for works whose name is a jpeg or
        // png.
        mPlayerSettingPopupWindow.setLogoVisibility(!mAirWork.isUnPanorama() && !SystemUtils.isJpegOrPng(mAirWork.getName()));
        mPlayerSettingPopupWindow.setSeamlessVisibility(!mAirWork.isUnPanorama() && mAirWork.hasOffset());
        mPlayerSettingPopupWindow.setSeamlessText(mAirWork.isPhoto() ? getString(R.string.settings_seamless) : getString(R.string.settings_seamless_video));
        // Waterproof stitching is shown under the same condition as seamless stitching: a
        // panoramic work with an offset.
        mPlayerSettingPopupWindow.setWaterproofCaseStitchVisibility(mAirWork.isUnPanorama() || !mAirWork.hasOffset() ? false : true);

        mPlayerSettingPopupWindow.setPlayerSettingChangedListener(new PlayerSettingPopupWindow.IPlayerSettingChanged() {
            @Override
            public void onRotationChanged(boolean isChecked) {
                UmengPlayerAnalytics.playerSwitchHeaderTracker(isChecked);
                // Rotation and VR mode go to shared preferences. The other switches reach storage
                // only through saveSettingsToFile.
                SharedPreferenceUtils.setBoolean("player_rotation", isChecked);
                mPlayer.setHeadTrackerEnabled(isChecked);
            }

            @Override
            public void onVRModeChanged(boolean isChecked) {
                UmengPlayerAnalytics.playerSwitchVR(isChecked);
                SharedPreferenceUtils.setBoolean("player_vrmode", isChecked);
                mPlayerSettingPopupWindow.setRotationEnabled(!isChecked);
                mPlayer.setVREnabled(isChecked);
            }

            @Override
            public void onLogoChanged(boolean isChecked) {
                mPlayer.setLogoEnabled(isChecked);
            }

            @Override
            public void onAntiShakeChanged(boolean isChecked) {
                mPlayer.setAntishakeEnabled(isChecked);
            }

            @Override
            public void onGyroAutoChanged(boolean isChecked) {
                UmengPlayerAnalytics.playerSwitchAutoGyro(isChecked);
                mPlayer.setGyroAutoEnabled(isChecked);
            }

            @Override
            public void onGyroManualClicked() {
                // The popup is dismissed before leaving; the manual fix result returns with
                // request code 1007.
                mPlayerSettingPopupWindow.dismiss();
                Intent intent = new Intent(PlayerActivity.this, ManualFixActivity.class);
                intent.putExtra("manual_fix_file_path", mAirWork.getUrl());
                startActivityForResult(intent, 1007);
            }

            @Override
            public void onRemovePurpleChanged(boolean isChecked) {
                mPlayer.setRemovePurpleEnabled(isChecked);
            }

            @Override
            public void onDeleteClicked() {
                mPlayerSettingPopupWindow.dismiss();
                new AirConfirmDialog()
                        .setIcon(R.drawable.delete_file_icon)
                        .setTitle(AirApplication.getInstance().getString(R.string.delete_files_confirm_tips, "1"))
                        .setButtonConfirm(R.string.delete)
                        .setButtonCancel(R.string.cancel)
                        .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                            @Override
                            public void onConfirmClicked() {
                                // The neighbour is found before the delete, because the lookup
                                // needs the current work to still be in the list. The next work is
                                // preferred and the previous one is the fallback. With no
                                // neighbour, the player closes.
                                AirWork nextAirWork = AirFileManager.getInstance().getNextAirWork(getCurrentCategory(), mAirWork);
                                if (nextAirWork == null) {
                                    nextAirWork = AirFileManager.getInstance().getPreviousAirWork(getCurrentCategory(), mAirWork);
                                }
                                deleteCurrentAirWork();
                                if (nextAirWork == null) {
                                    finish();
                                } else {
                                    playSource(nextAirWork);
                                }
                            }

                            @Override
                            public void onCancelClicked() {

                            }
                        })
                        .show(getSupportFragmentManager(), DIALOG_DELETE_TAG);
            }

            @Override
            public void onFileInfoClicked() {
                mPlayerSettingPopupWindow.dismiss();
                // The creation time is formatted with a medium date and a short time, in English,
                // or in Chinese when Simplified Chinese is selected.
                String formatTimeStr = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.ENGLISH).format(mAirWork.getCreationTime());
                if (AirLanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE)) {
                    formatTimeStr = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.CHINESE).format(mAirWork.getCreationTime());
                }
                new AlertDialog.Builder(PlayerActivity.this, R.style.file_info_dialog)
                        .setTitle(R.string.player_set_file_info)
                        .setMessage(getString(R.string.live_date) + ":" + formatTimeStr + "\n"
                                + getString(R.string.player_file_info_size) + ":" + SystemUtils.formatFileSize(mAirWork.getSize()) + "\n"
                                + getString(R.string.resolution) + ":" + mAirWork.getWidth() + "x" + mAirWork.getHeight() + "\n"
                                + getString(R.string.player_file_info_path) + ":" + mAirWork.getUrl() + "\n")
                        .setPositiveButton(R.string.close_btn, null)
                        .show();
            }

            @Override
            public void onDownloadCameraWorkClicked() {
                // Playback pauses, and a fresh event id tags the download so that the progress and
                // result handlers can match its events.
                mPlayer.pause(true);
                mDownloadCameraWorkEventId = AirApplication.getInstance().getEventId();
                mAirWork.startDownloadCameraWork(mDownloadCameraWorkEventId);
                updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
            }

            @Override
            public void onSeamlessChanged(boolean isChecked) {
                // A change is ignored while a source loads, and nothing happens when the state
                // already matches. Playback pauses before the asynchronous work; the video paths
                // resume it when they finish.
                if (!mPlayer.isLoadingSource()) {
                    if (isChecked) {
                        if (!isSeamlessOpen()) {
                            mPlayer.pause(true);
                            openSeamless();
                        }
                    } else {
                        if (isSeamlessOpen()) {
                            mPlayer.pause(true);
                            closeSeamless();
                        }
                    }
                }
            }

            @Override
            public void onWaterproofCaseStitchClicked() {
                // When waterproof stitching is already on, the dialog type depends on whether the
                // player's offset equals the one stored for this camera serial. When it is off, a
                // stored offset is applied directly; with none stored, a dialog asks how to
                // proceed.
                if (isWaterproofCaseStitchOpen()) {
                    String storedWaterproofOffset = DBHelper.dbQueryCameraWaterproofOffset(Realm.getDefaultInstance(), mAirWork.getSerial());
                    if (storedWaterproofOffset != null && storedWaterproofOffset.equals(mPlayer.getOffset())) {
                        showWaterproofConfirmDialog(PlayerWaterproofConfirmDialog.Type.OffsetHasBeenOptimized_with_ExistOffset);
                    } else {
                        showWaterproofConfirmDialog(PlayerWaterproofConfirmDialog.Type.OffsetHasBeenOptimized_without_ExistOffset);
                    }
                } else {
                    String storedWaterproofOffset = DBHelper.dbQueryCameraWaterproofOffset(Realm.getDefaultInstance(), mAirWork.getSerial());
                    if (storedWaterproofOffset == null) {
                        showWaterproofConfirmDialog(PlayerWaterproofConfirmDialog.Type.NoExistingWaterproofCaseOffset);
                    } else {
                        openWaterproofCaseStitch(true);
                    }
                }
            }
        });
        if (!mPlayerSettingPopupWindow.isShowing()) {
            mPlayerSettingPopupWindow.showAtLocation(mHeaderBar, Gravity.TOP, 0, 0);
        }
    }

    /**
     * Waterproof stitching counts as on whenever AirWorkUtils recognises the player's current
     * offset as a waterproof offset.
     */
    private boolean isWaterproofCaseStitchOpen() {
        return AirWorkUtils.getInstance().isWaterproofOffset(mPlayer.getOffset());
    }

    /**
     * Seamless counts as on for a photo with a seamless file, or for a video whose offset differs
     * from its original but is not a waterproof offset. For example, if the original is A and the
     * player uses B: a non-waterproof B means seamless is on, and a waterproof B means it is off.
     */
    private boolean isSeamlessOpen() {
        return mAirWork.isPhotoOpenSeamless() || (isVideoOffsetOptimizedWhileIsPlaying() && !isWaterproofCaseStitchOpen());
    }

    /**
     * A photo is never counted here, and a null player offset counts as unchanged.
     */
    private boolean isVideoOffsetOptimizedWhileIsPlaying() {
        boolean isVideoOffsetOptimizedWhileIsPlaying = false;
        if (mAirWork.isVideo()) {
            String offsetForPlayer = mPlayer.getOffset();
            String originalOffsetForWork = AirWorkUtils.getInstance().getOriginalOffsetForWork(mAirWork);
            if (offsetForPlayer != null && !offsetForPlayer.equals(originalOffsetForWork)) {
                isVideoOffsetOptimizedWhileIsPlaying = true;
            }
        }
        return isVideoOffsetOptimizedWhileIsPlaying;
    }

    /**
     * One dialog instance is reused; its type and listener are replaced before every show.
     */
    private void showWaterproofConfirmDialog(PlayerWaterproofConfirmDialog.Type type) {
        if (mPlayerWaterproofConfirmDialog == null) {
            mPlayerWaterproofConfirmDialog = new PlayerWaterproofConfirmDialog();
        }
        mPlayerWaterproofConfirmDialog.setType(type);
        mPlayerWaterproofConfirmDialog.setWaterproofConfirmListener(new PlayerWaterproofConfirmDialog.IWaterproofConfirmListener() {
            @Override
            public void onStitchAgainClick() {
                openWaterproofCaseStitch(false);
            }

            @Override
            public void onCloseWaterproofCaseStitchClick() {
                closeWaterproofCaseStitch();
            }

            @Override
            public void onGotoSettingToStitchClick() {
                mPlayerSettingPopupWindow.dismiss();
                SettingWaterproofCaseStitchActivity.launch(PlayerActivity.this);
            }

            @Override
            public void onStitchImmediatelyClick() {
                openWaterproofCaseStitch(false);
            }
        });
        mPlayerWaterproofConfirmDialog.show(getSupportFragmentManager(), DIALOG_WATERPROOF_CONFIRM_TAG);
    }

    /**
     * First turns seamless off, since both features set the offset. For a seamless photo this
     * closes the seamless file and replays the work afterwards. For a video it restores the
     * original offset. With isWithExistingOffsetOfCamera true, the offset stored for this camera
     * serial is applied at once. With false, a waterproof-lens offset is computed asynchronously
     * while loading shows. The settings popup must already exist.
     */
    private void openWaterproofCaseStitch(boolean isWithExistingOffsetOfCamera) {
        boolean isShouldCallPlaySource = false;
        if (isSeamlessOpen()) {
            if (mAirWork.isPhoto()) {
                AirWorkUtils.getInstance().closeSeamlessForPhoto(mAirWork);
                isShouldCallPlaySource = true;
            } else {
                String offset = AirWorkUtils.getInstance().getOriginalOffsetForWork(mAirWork);
                mPlayer.setOffset(offset);
            }
            if (mPlayerSettingPopupWindow != null) {
                mPlayerSettingPopupWindow.setSeamlessOn(false);
            }
        } else {
            if (mAirWork.isPhoto()) {
                // When seamless is off, any seamless data left on the photo is cleared anyway.
                mAirWork.deleteSeamless();
            }
        }
        if (isWithExistingOffsetOfCamera) {
            String storedWaterproofOffset = DBHelper.dbQueryCameraWaterproofOffset(Realm.getDefaultInstance(), mAirWork.getSerial());
            // With no stored offset, nothing is applied and no success toast appears, but the
            // replay and dismissal still happen.
            if (storedWaterproofOffset != null) {
                mPlayer.setOffset(storedWaterproofOffset);
                showWaterproofCaseStitchOpenSuccessToast();
            }
            if (isShouldCallPlaySource) {
                playSource(mAirWork);
            }
            if (mPlayerSettingPopupWindow.isShowing()) {
                mPlayerSettingPopupWindow.dismiss();
            }
        } else {
            showLoading();
            mPlayer.pause(true);
            // The lambdas below can capture only effectively final locals, so the flag is copied.
            boolean finalIsShouldCallPlaySource = isShouldCallPlaySource;
            AirWorkUtils.getInstance().getOptimizedOffsetForWork(this, mAirWork, LENSTYPE.ONE_WATERPROOF, new AirWorkUtils.IOnOptimizedOffsetGotCallback() {
                @Override
                public void onError(Exception e) {
                    runOnUiThread(() -> {
                        hideLoading();
                        showToast(new AirToast().setType(AirToast.Type.Error).setErrorCode(R.string.setting_waterproof_stitch_fail));
                        e.printStackTrace();
                        // The replay happens on failure too, because the seamless photo was
                        // already closed above.
                        if (finalIsShouldCallPlaySource) {
                            playSource(mAirWork);
                        }
                        if (mPlayerSettingPopupWindow.isShowing()) {
                            mPlayerSettingPopupWindow.dismiss();
                        }
                    });
                }

                @Override
                public void onSuccess(AirWork airWork, String optimizedOffset) {
                    runOnUiThread(() -> {
                        hideLoading();
                        mPlayer.setOffset(optimizedOffset);
                        mPlayer.resume();
                        showWaterproofCaseStitchOpenSuccessToast();
                        if (finalIsShouldCallPlaySource) {
                            playSource(mAirWork);
                        }
                        if (mPlayerSettingPopupWindow.isShowing()) {
                            mPlayerSettingPopupWindow.dismiss();
                        }
                    });
                }
            });
        }
    }

    private void closeWaterproofCaseStitch() {
        // Turning waterproof stitching off restores the work's original offset.
        String offset = AirWorkUtils.getInstance().getOriginalOffsetForWork(mAirWork);
        mPlayer.setOffset(offset);
        if (mPlayerSettingPopupWindow.isShowing()) {
            mPlayerSettingPopupWindow.dismiss();
        }
    }

    /**
     * The success toast has an action that opens a help page for the current language in
     * WebviewActivity. Simplified Chinese and Japanese have their own pages; every other language
     * gets the default page.
     */
    private void showWaterproofCaseStitchOpenSuccessToast() {
        AirToast waterproofCaseStitchOpenSucessToast = new AirToast();
        waterproofCaseStitchOpenSucessToast.setType(AirToast.Type.Info).setInfoText(R.string.waterproof_stitch_finish)
                .setOperationText(R.string.waterproof_stitch_bad).setOnOperationClicked(() -> {
            // 按语言打开对应的帮助页面
            String gotItUrl;
            Language language = AirLanguageManager.getInstance().getCurrentLanguage();
            switch (language) {
                case SIMPLIFIED_CHINESE:
                    gotItUrl = "https://support.camera-vendor.example/supportcourse?post_id=4992";
                    break;
                case JAPANESE:
                    gotItUrl = "https://support.camera-vendor.example/supportcourse?post_id=5002";
                    break;
                default:
                    gotItUrl = "https://support.camera-vendor.example/supportcourse?post_id=4997";
                    break;
            }
            Intent intent = new Intent(this, WebviewActivity.class);
            intent.putExtra("webview_page_url", gotItUrl);
            startActivity(intent);
        });
        showToast(waterproofCaseStitchOpenSucessToast);
    }

    private void openSeamless() {
        // Waterproof stitching is turned off first, because both features set the player offset.
        if (isWaterproofCaseStitchOpen()) {
            closeWaterproofCaseStitch();
        }
        if (mAirWork.isPhoto()) {
            showLoading();
            // A seamless photo is generated asynchronously. On success the work is replayed only
            // if it is still the one on screen, since the user may have switched works meanwhile.
            AirWorkUtils.getInstance().openSeamlessForPhoto(mAirWork, new AirWorkUtils.IOpenSeamlessCallback() {
                @Override
                public void onError(Exception e) {
                    PlayerActivity.this.runOnUiThread(() -> {
                        hideLoading();
                        showToast(new AirToast().setType(AirToast.Type.Error).setInfoText(R.string.seamless_create_fail));
                        e.printStackTrace();
                    });
                }

                @Override
                public void onSuccess(AirWork airWork) {
                    PlayerActivity.this.runOnUiThread(() -> {
                        hideLoading();
                        if (airWork == mAirWork) {
                            playSource(mAirWork);
                        }
                    });
                }
            });
        }
        if (mAirWork.isVideo()) {
            showLoading();
            // For video, an optimized offset for the standard lens is computed and applied, then
            // playback resumes. On error, playback stays paused from onSeamlessChanged.
            AirWorkUtils.getInstance().getOptimizedOffsetForWork(this, mAirWork, LENSTYPE.ONE, new AirWorkUtils.IOnOptimizedOffsetGotCallback() {
                @Override
                public void onError(Exception e) {
                    PlayerActivity.this.runOnUiThread(() -> {
                        hideLoading();
                        showToast(new AirToast().setType(AirToast.Type.Error).setInfoText(R.string.seamless_create_fail));
                        e.printStackTrace();
                    });
                }

                @Override
                public void onSuccess(AirWork airWork, String optimizedOffset) {
                    PlayerActivity.this.runOnUiThread(() -> {
                        hideLoading();
                        mPlayer.setOffset(optimizedOffset);
                        mPlayer.resume();
                    });
                }
            });
        }
    }

    private void closeSeamless() {
        if (mAirWork.isPhoto()) {
            // Closing seamless for a photo needs a replay to load the plain image again. A video
            // only needs its offset swapped back.
            AirWorkUtils.getInstance().closeSeamlessForPhoto(mAirWork);
            playSource(mAirWork);
        } else if (mAirWork.isVideo()) {
            String offset = AirWorkUtils.getInstance().getOriginalOffsetForWork(mAirWork);
            // 关闭无缝拼接使用原始offset播放
            mPlayer.setOffset(offset);
            mPlayer.resume();
        }
    }

    /**
     * Does nothing until the settings popup exists. A local file means downloaded. Otherwise an
     * active download shows its progress. Anything else is shown as not downloaded.
     */
    private void updatePlayerSettingPopupWindowCameraWorkDownloadStatus() {
        if (mPlayerSettingPopupWindow != null) {
            if (mAirWork.getLocalWork() != null) {
                mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.CameraWorkDownloadStatus.DOWNLOADED);
            } else if (mAirWork.isDownloadingCameraWork()) {
                mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.CameraWorkDownloadStatus.DOWNLOADING);
                mPlayerSettingPopupWindow.setDownloadFromCameraProgress(mAirWork.getDownloadCameraWorkProgress());
            } else {
                mPlayerSettingPopupWindow.setDownloadFromCameraStatus(PlayerSettingPopupWindow.CameraWorkDownloadStatus.UNDOWNLOADED);
            }
        }
    }

    @OnClick(R.id.player_video_control)
    public void onVideoControlClicked() {
        // Toggles on the player's actual state rather than the button icon, then redraws the icon.
        if (mPlayer.isPlaying()) {
            mPlayer.pause(true);
        } else {
            mPlayer.resume();
        }
        updateUI();
    }

    @OnClick(R.id.player_filter)
    public void onFilterClicked() {
        // Each click flips the popups between shown and hidden.
        setFilterPopupVisible(!mIsFilterPopupVisible);
        updateUI();
    }

    @OnClick(R.id.player_sticker)
    public void onStickerClicked() {
        // The sticker screen gets the current view matrix, field of view and distance so it opens
        // at the same framing. Its result returns with request code 1006.
        StickerActivity.launchForResult(this, mAirWork,
                mPlayer.getGestureMatrix(), mPlayer.getFov(), mPlayer.getDistance(),
                1006);
    }

    @OnClick(R.id.player_perspective)
    public void onPerspectiveClicked() {
        // The index wraps past the last perspective; for example, 3 (MAGIC_BALL) plus 1 is 4,
        // which equals the count and resets to 0 (FISH_EYE).
        int perspectiveIndex = mPerspectiveIndex + 1;
        if (perspectiveIndex >= Perspective.values().length) {
            perspectiveIndex = 0;
        }
        setPerspectiveEffectStrategy(perspectiveIndex);
        updateUI();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLoginEvent(AirLoginEvent event) {
        // Acts only on the login started by the most recent share-target choice. Error code 0
        // releases the player's resources, hands the target to AirShareManager and opens the share
        // editor. Code 2 is dropped silently. Every other code shows a toast naming the platform,
        // with the error message appended when one is present.
        if (mShareLoginEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    mPlayer.destroyResources();
                    AirShareManager.getInstance().setShareTarget(mShareTarget);
                    Intent intent = new Intent(this, ShareEditActivity.class);
                    startActivityForResult(intent, 1003);
                    break;
                case 2:
                    break;
                default:
                    showToast(new AirToast().setErrorCode(event.getErrorCode())
                            .setInfoText(getString(R.string.login_tip, event.getPlatform()) + (TextUtils.isEmpty(event.getErrorMsg()) ? "" : event.getErrorMsg())));
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadCameraWorkProgressEvent(AirDownloadCameraWorkProgressEvent event) {
        // Progress for the current download only refreshes the settings popup; the progress value
        // reaches the popup through the work itself.
        if (mDownloadCameraWorkEventId == event.getEventId()) {
            sLogger.v("mAirWork(video) download progress, url:" + mAirWork.getUrl() + ", progress is " + event.getProgress());
            updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadCameraWorkResultEvent(AirDownloadCameraWorkResultEvent event) {
        // For a photo, the loading overlay shown by playSource is hidden, and a success replays
        // the work. For a video, a success refreshes the download status and replays. Any failure
        // shows a toast.
        if (event.getEventId() == mDownloadCameraWorkEventId) {
            if (mAirWork.isPhoto()) {
                sLogger.d("mAirWork(photo) download finish, url:" + mAirWork.getUrl() + ", errorCode: " + event.getErrorCode());
                hideLoading();
                if (event.getErrorCode() == 0) {
                    playSource(mAirWork);
                } else {
                    showToast(new AirToast().setInfoText(R.string.player_download_from_camera_fail));
                }
            } else {
                sLogger.d("mAirWork(video) download finish, url:" + mAirWork.getUrl() + ", errorCode: " + event.getErrorCode());
                if (event.getErrorCode() == 0) {
                    updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
                    playSource(mAirWork);
                } else {
                    showToast(new AirToast().setInfoText(R.string.player_download_from_camera_fail));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCategoryUpdateEvent(AirCategoryUpdateEvent airCategoryUpdateEvent) {
        // Only events with id -104 and error code 0 are handled. If any updated category is one of
        // this activity's categories, the list is rebuilt once; the return stops rebuilds for
        // further matches.
        if (airCategoryUpdateEvent.getEventId() == -104) {
            if (airCategoryUpdateEvent.getErrorCode() == 0) {
                if (mCategories != null) {
                    for (String category : mCategories) {
                        for (String updateCategory : airCategoryUpdateEvent.getCategoriesUpdated()) {
                            if (category.equals(updateCategory)) {
                                setCategories(mCategories);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAirWorkValidChangeEvent(AirAirWorkValidChangeEvent airAirWorkValidChangeEvent) {
        // Events with id -118 and error code 0 close the player when they report the work on
        // screen and that work is no longer valid.
        if (airAirWorkValidChangeEvent.getEventId() == -118) {
            if (airAirWorkValidChangeEvent.getErrorCode() == 0) {
                if (mAirWork == airAirWorkValidChangeEvent.getAirWork() && !mAirWork.isValid()) {
                    finish();
                }
            }
        }
    }

    /**
     * Drops the list under the current key, then concatenates each category's list in the given
     * order and skips categories with no list. For example, PHONE with 3 works and CAMERA with 2
     * gives 5 works, PHONE first. An empty result closes the player. Otherwise a fresh event id
     * forms a new key, and the merged list is stored under it.
     */
    private void setCategories(String[] categories) {
        AirFileManager.getInstance().removeAirWorkList(getCurrentCategory());
        mCategories = categories;
        ArrayList<AirWork> airWorkList = new ArrayList<>();
        for (String category : mCategories) {
            ArrayList<AirWork> airWorks = AirFileManager.getInstance().getAirWorkList(category);
            if (airWorks != null) {
                airWorkList.addAll(airWorks);
            }
        }
        if (airWorkList.size() == 0) {
            sLogger.d("finish activity for CATEGORY_PLAYER is empty");
            finish();
        } else {
            mPlayerCategoryEventId = AirApplication.getInstance().getEventId();
            AirFileManager.getInstance().setAirWorkList(getCurrentCategory(), airWorkList);
        }
    }

    private void deleteCurrentAirWork() {
        // Removes the work from the samples list, this instance's list and every source category.
        // Each category string must be a special category or a name of AirFileManager.Category, or
        // valueOf throws. mAirWork is then null, so callers must play another work or finish.
        Sample sample = AirGallerySamplesManager.getInstance().findSampleByAirWork(mAirWork);
        if (sample != null) {
            AirGallerySamplesManager.getInstance().removeSampleFromList(sample);
        }
        AirFileManager.getInstance().deleteAirWorkFromSpecial(getCurrentCategory(), mAirWork);
        for (String category : mCategories) {
            if (AirFileManager.getInstance().isSpecialCategory(category)) {
                AirFileManager.getInstance().deleteAirWorkFromSpecial(category, mAirWork);
            } else {
                AirFileManager.getInstance().deleteAirWorkFromCategory(AirFileManager.Category.valueOf(category), mAirWork);
            }
        }
        mAirWork = null;
    }

    /**
     * Returns the key of this instance's private work list in AirFileManager.
     */
    private String getCurrentCategory() {
        return CATEGORY_PLAYER + mPlayerCategoryEventId;
    }

    /**
     * Ignored when the work is null or a source is still loading. The outgoing work's settings are
     * saved and its end is reported before mAirWork changes. An in-flight camera download's event
     * id is adopted so its bus events still match. A photo with no local file is downloaded first,
     * and onAirDownloadCameraWorkResultEvent replays it once the download finishes.
     */
    private void playSource(AirWork airWork) {
        sLogger.d("try to play " + (airWork == null ? "null" : airWork.getUrl()));
        if (!mPlayer.isLoadingSource() && airWork != null) {
            // log素材给出提示
            if (airWork.getDetailType() == Work.DetailType.LOG) {
                showToast(new AirToast().setInfoText(R.string.play_log_source_tip));
            }
            // 播放前将当前的状态保存到SourceFile里
            saveSettingsToFile();
            UmengPlayerAnalytics.playerEnd(mAirWork, 1f * mPlayer.getVideoCurrentPosition() / mPlayer.getVideoTotalDuration());
            mAirWork = airWork;
            if (mAirWork.isDownloadingCameraWork()) {
                mDownloadCameraWorkEventId = mAirWork.getDownloadCameraWorkEventId();
            }
            // 如无文件且为图片，下载
            if (mAirWork.getLocalWork() == null && !mAirWork.isVideo()) {
                showLoading();
                mDownloadCameraWorkEventId = AirApplication.getInstance().getEventId();
                mAirWork.startDownloadCameraWork(mDownloadCameraWorkEventId);
            } else {
                mPlayer.playAirWork(mAirWork);
            }
        }
    }

    /**
     * Writes the player's settings into the work only when the player is showing that exact work
     * and at least one setting differs.
     */
    private void saveSettingsToFile() {
        if (mAirWork == null || mPlayer == null) {
            sLogger.d("skip save settings to file for air work is null, maybe deleted?");
            return;
        }
        if (mPlayer.getAirWork() == null || mPlayer.getAirWork() != mAirWork) {
            sLogger.d("skip save settings to file for the player source path and the air work path are not matched");
            sLogger.d("player air work path: " + mPlayer.getUrl());
            sLogger.d("current air work path: " + mAirWork.getUrl());
            return;
        }
        // The offset clause is true when exactly one side is null, or when both are set and
        // unequal. Two null offsets count as equal.
        if (mPlayer.isAntiShakeEnabled() != mAirWork.isAntiShakeEnabled()
                || mPlayer.isGyroAutoEnabled() != mAirWork.isGyroAutoEnabled()
                || mPlayer.isRemovePurpleEnabled() != mAirWork.isRemovePurpleBoundary()
                || mPlayer.getStyleFilter() != mAirWork.getStyleFilter()
                || mPlayer.getBeautyFilterLevel() != mAirWork.getBeautyFilterLevel()
                || mPlayer.isLogoEnabled() != mAirWork.isLogoEnabled()
                || (mPlayer.getOffset() != null || mAirWork.getOffset() != null)
                && (mPlayer.getOffset() == null || !mPlayer.getOffset().equals(mAirWork.getOffset()))) {

            if (mPlayer.getStyleFilter() != mAirWork.getStyleFilter()) {
                UmengPlayerAnalytics.playerStyleFilterApply(mAirWork, mPlayer.getStyleFilter());
            }
            if (mPlayer.getBeautyFilterLevel() != mAirWork.getBeautyFilterLevel()) {
                UmengPlayerAnalytics.playerBeautyFilterApply(mAirWork, mPlayer.getBeautyFilterLevel());
            }

            // Auto gyro is saved only for photos and anti-shake only for videos, matching where
            // the settings popup offers each switch.
            if (SystemUtils.isJpegOrInspOrPng(mAirWork.getUrl())) {
                mAirWork.setGyroAutoEnabled(mPlayer.isGyroAutoEnabled());
            } else {
                mAirWork.setAntiShakeEnabled(mPlayer.isAntiShakeEnabled());
            }
            // The seamless image is removed from the disk and memory caches, so the next display
            // reads the file again.
            if (mAirWork.isPhotoOpenSeamless()) {
                //清除磁盘缓存
                File cacheFile = ImageFetcher.getInstance().getImageCache().getFileFromDiskCache(ImageFetcher.getInstance().getFileKey(mAirWork.getSeamlessUrl()));
                if (cacheFile != null && cacheFile.exists()) {
                    boolean isDeleted = cacheFile.delete();
                    sLogger.e("delete cache file:" + mAirWork.getSeamlessUrl() + "," + isDeleted);
                }
                //清除内存缓存
                ImageFetcher.getInstance().getImageCache().clearMemoryCacheByKey(ImageFetcher.getInstance().getFileKey(mAirWork.getSeamlessUrl()));
            }
            // The first offset change keeps the previous offset as the original. For example, with
            // offset A and no original, a player offset of B stores original A and offset B. A
            // later change to C keeps original A. A null player offset is never written.
            if (mPlayer.getOffset() != null && !mPlayer.getOffset().equals(mAirWork.getOffset())) {
                String oldOffset = mAirWork.getOffset();
                String originalOffset = mAirWork.getOriginalOffset();
                if (originalOffset != null && !originalOffset.isEmpty()) {
                    mAirWork.setOriginalOffset(originalOffset);
                } else {
                    mAirWork.setOriginalOffset(oldOffset);
                }
                mAirWork.setOffset(mPlayer.getOffset());
            }
            mAirWork.setStyleFilter(mPlayer.getStyleFilter())
                    .setLogoEnabled(mPlayer.isLogoEnabled())
                    .setBeautyFilterLevel(mPlayer.getBeautyFilterLevel())
                    .save();
        }
    }

    /**
     * The player asks for the light toast theme.
     */
    @Override
    public AirToast.AirToastTheme getAirToastTheme() {
        return AirToast.AirToastTheme.light;
    }

    private void showNewFeatureDialogIfNeeded() {
        // Appears while the shared preference is unset and the sticker button is visible. Nothing
        // shown here sets that preference. Back inside the dialog closes the dialog and the
        // player, and it is the only place that clears mNewFeatureDialogShowing.
        if (!SharedPreferenceUtils.getBoolean("new_feature_sticker", false)) {
            if (mSticker.getVisibility() == View.VISIBLE) {
                if (!mNewFeatureDialogShowing) {
                    AirNewFeatureStickerDialog dialog = new AirNewFeatureStickerDialog();
                    dialog.setOnBackPressedListener(new AirNewFeatureStickerDialog.IOnBackPressedListener() {
                        @Override
                        public void onBackPressed() {
                            dialog.setOnBackPressedListener(null);
                            dialog.dismiss();
                            finish();
                            mNewFeatureDialogShowing = false;
                        }
                    });
                    mNewFeatureDialogShowing = true;
                    dialog.show(getSupportFragmentManager(), DIALOG_NEW_FEATURE_STICKER_TAG);
                }
            }
        }
    }
}
