/*
 * Runs a full-screen viewer for a list of works gathered from the categories named in the
 * launching intent. setCategories merges those lists under a key unique to this instance. The
 * first window focus plays the work held in AirFileManager's cache. Player callbacks, taps, button
 * handlers and main-thread bus events all change a few fields (mAirWork, mIsOperationBarVisiable,
 * mPerspectiveIndex) and then call updateUI, which rebuilds every control from that state. The
 * settings popup toggles player options and switches between two mutually exclusive offset modes,
 * seamless and waterproof stitch. saveSettingsToFile writes the player's options back into the
 * AirWork before another source is played and on pause.
 */
package com.melsatra.insta360.ui.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.IGroupsDependency;
import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengPlayerAnalytics;
import com.melsatra.insta360.arutils.vo.LENSTYPE;
import com.melsatra.insta360.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360.event.AirCategoryUpdateEvent;
import com.melsatra.insta360.event.AirDownloadCameraWorkProgressEvent;
import com.melsatra.insta360.event.AirDownloadCameraWorkResultEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.AirGallerySamplesManager;
import com.melsatra.insta360.model.manager.AirWorkUtils;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.Sample;
import com.melsatra.insta360.model.manager.model.Work;
import com.melsatra.insta360.mvp.view.FreeCaptureActivity;
import com.melsatra.insta360.mvp.view.SettingWaterproofCaseStitchActivity;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.MagicBallStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360.ui.main.WebviewActivity;
import com.melsatra.insta360.ui.player.sticker.StickerActivity;
import com.melsatra.insta360.ui.view.dialog.AirNewFeatureStickerDialog;
import com.melsatra.insta360.ui.view.dialog.PlayerWaterproofConfirmDialog;
import com.melsatra.insta360.ui.view.player.BasePlayerView;
import com.melsatra.insta360.ui.view.player.FishEye2LittleStartStrategy;
import com.melsatra.insta360.ui.view.player.PlayerPlayerView;
import com.melsatra.insta360.ui.view.popupwindow.BeautyFilterPopupWindow;
import com.melsatra.insta360.ui.view.popupwindow.PlayerSettingPopupWindow;
import com.melsatra.insta360.ui.view.popupwindow.StyleFilterPopupWindow;
import com.melsatra.insta360.util.AirDBHelper;
import com.melsatra.insta360.util.SystemUtils;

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
 * The layout views used by the handlers are the package-private fields at the end of the class,
 * bound by id in onCreate. The rest of the screen state lives in the private fields below.
 */
@NoOrientationControl
public class PlayerActivity extends FrameworksActivity {

    private final static Logger sLogger = Logger.getLogger(PlayerActivity.class);

    /**
     * Prefix joined with mPlayerCategoryEventId in getCurrentCategory, so each instance registers
     * its merged list under its own key, for example "category_player" plus 42 gives
     * "category_player42".
     */
    private static final String CATEGORY_PLAYER = "category_player";
    /**
     * Fragment tags for the dialogs shown through getSupportFragmentManager.
     */
    private static final String DIALOG_DELETE_TAG = "dialog_delete_tag";
    private static final String DIALOG_FILE_NOT_EXIST_TAG = "dialog_file_not_exist_tag";
    private static final String DIALOG_FILE_DAMAGE_TAG = "dialog_file_damage_tag";
    private static final String DIALOG_WATERPROOF_CONFIRM_TAG = "dialog_waterproof_confirm_tag";
    private static final String DIALOG_NEW_FEATURE_STICKER_TAG = "dialog_new_feature_sticker_tag";

    /**
     * Stays true until the first onWindowFocusChanged, which starts playback once; later focus
     * changes, such as dialogs closing or returning from another screen, do not replay.
     */
    private boolean mIsInit = true;
    private PlayerPlayerView mPlayer;
    /**
     * Records whether the two filter popups were last asked to show; onFilterClicked toggles from
     * this value rather than from the popups' own state.
     */
    private boolean mIsFilterPopupVisible;
    /**
     * Whether the header and bottom bars are shown. A tap flips it, share and settings clear it,
     * and updateUI reads it for every bar and button.
     */
    private boolean mIsOperationBarVisiable;
    private PlayerSettingPopupWindow mPlayerSettingPopupWindow;
    private PlayerWaterproofConfirmDialog mPlayerWaterproofConfirmDialog;
    private StyleFilterPopupWindow mStyleFilterPopupWindow;
    private BeautyFilterPopupWindow mBeautyFilterPopupWindow;
    /**
     * Category names from the intent, or only PHONE after a sticker save. Category update events
     * and deleteCurrentAirWork walk this array.
     */
    private String[] mCategories;
    /**
     * Part of the list key; it is 0 until setCategories first succeeds, so the removeAirWorkList
     * call at the start of the first setCategories uses the key "category_player0".
     */
    private int mPlayerCategoryEventId;
    /**
     * Work currently shown; deleteCurrentAirWork sets it to null, and updateUI and
     * saveSettingsToFile return early until playSource assigns another.
     */
    private AirWork mAirWork;
    /**
     * Index into Perspective.values(); starts at 0 (FISH_EYE) and only changes through
     * setPerspectiveEffectStrategy.
     */
    private int mPerspectiveIndex;
    /**
     * Id of the camera download being watched. Both download event handlers ignore events with a
     * different id. It is set when a download starts here, or taken from a work that is already
     * downloading when playSource selects it.
     */
    private int mDownloadCameraWorkEventId;
    /**
     * updateUI runs showNewFeatureDialogIfNeeded on every refresh; this flag keeps a second
     * sticker dialog from being stacked on the first.
     */
    private boolean mNewFeatureDialogShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        ((TextView) findViewById(R.id.player_perspective_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.fisheye));
        ((TextView) findViewById(R.id.player_filter_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.filter));
        ((TextView) findViewById(R.id.player_sticker_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.sticker));
        // Views are bound before any listener is attached or updateUI runs, because every handler
        // below dereferences them.
        mVideoProgress = (DiscreteSeekBar) findViewById(R.id.player_video_progress);
        mStickerText = (TextView) findViewById(R.id.player_sticker_text);
        mPlayerContainer = (FrameLayout) findViewById(R.id.player_player_container);
        mVideoTime = (TextView) findViewById(R.id.player_video_time);
        mSticker = (LinearLayout) findViewById(R.id.player_sticker);
        mFilterText = (TextView) findViewById(R.id.player_filter_text);
        mPrevious = (ImageView) findViewById(R.id.player_previous);
        mPerspective = (LinearLayout) findViewById(R.id.player_perspective);
        mFreeCapture = (ImageView) findViewById(R.id.player_free_capture);
        mNext = (ImageView) findViewById(R.id.player_next);
        mFilter = (LinearLayout) findViewById(R.id.player_filter);
        mStickerImage = (ImageView) findViewById(R.id.player_sticker_image);
        mPerspectiveImage = (ImageView) findViewById(R.id.player_perspective_image);
        mVideoControl = (ImageView) findViewById(R.id.player_video_control);
        mTitle = (TextView) findViewById(R.id.player_title);
        mPerspectiveText = (TextView) findViewById(R.id.player_perspective_text);
        mBottomBar = (LinearLayout) findViewById(R.id.player_bottom_bar);
        mHeaderBar = (LinearLayout) findViewById(R.id.player_header_bar);
        setFullScreen(true);
        // Categories come from the "file_list_categories" string-array extra; setCategories
        // finishes the activity when their combined list is empty.
        String[] categories = getIntent().getStringArrayExtra("file_list_categories");
        setCategories(categories);

        mIsOperationBarVisiable = true;
        mIsFilterPopupVisible = false;
        mPerspectiveIndex = 0;
        // The player view is built in code rather than inflated, and is added to mPlayerContainer
        // once both listeners are attached.
        mPlayer = new PlayerPlayerView(this);
        mPlayer.setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {

            // When loading finishes, the start of playback is reported to analytics. The UI work
            // is posted with runOnUiThread, but the analytics call is not.
            @Override
            public void onSourceLoadStatusChanged() {
                if (!mPlayer.isLoadingSource()) {
                    UmengPlayerAnalytics.playerStart(mAirWork);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayerSettingPopupWindow != null) {
                            // The seamless switch is disabled while a source is loading, so a
                            // toggle cannot begin another offset change mid-load; updateUI also
                            // disables previous and next for the same period.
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
            public void onLoadExtraDataStatusChanged() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayer.isLoadingExtraData()) {
                            showLoading(true, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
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
            public void onSourceLoadError() {
                UmengPlayerAnalytics.playerLoadSourceError(mAirWork);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mAirWork.isPhotoOpenSeamless()) {  // drop the seamless file and play the original
                            String filePath = mAirWork.getSeamlessUrl();
                            File file = new File(filePath);
                            if (file.exists()) {
                                file.delete();
                            }

                            // Clearing the seamless URL before playSource makes the player load
                            // the original file, and the switch is turned off to match.
                            mAirWork.setSeamlessUrl(null);
                            playSource(mAirWork);
                            if(mPlayerSettingPopupWindow != null){
                                mPlayerSettingPopupWindow.setSeamlessOn(false);
                            }
                        } else if (mAirWork.getLocalWork() != null) {
                            showFileDamageDialog();
                        }
                    }
                });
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
            public void onVideoProgressChanged(long currentTime, long totalTime) {
                updateUI();
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {

            }

        });
        mPlayer.setPlayerPlayerViewListener(new PlayerPlayerView.IPlayerPlayerViewListener() {

            @Override
            public void onTapUp() {
                mIsOperationBarVisiable = !mIsOperationBarVisiable;
                setFilterPopupVisible(false);
                updateUI();
            }

        });
        mPlayerContainer.addView(mPlayer);

        mVideoProgress.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Only user drags seek; the programmatic setProgress calls in updateUI arrive with
                // fromUser false and are ignored, so they cannot trigger seeks.
                if (fromUser && mPlayer != null) {
                    // Reaching the end wraps to the start: with max 60000, progress 60000 seeks to
                    // 0, while 59000 seeks to 59000. The bar's current progress is used, not the
                    // value argument.
                    mPlayer.seekTo(seekBar.getProgress() >= seekBar.getMax() ? 0 : seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                // Playback is paused for the whole drag and resumed on release, so frames do not
                // advance under the user's thumb.
                if (mPlayer != null) {
                    mPlayer.pause(false);
                }
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                if (mPlayer != null) {
                    mPlayer.resume();
                }
            }
        });

        mFreeCapture.setOnClickListener(new View.OnClickListener() {
            // The work travels to FreeCaptureActivity through AirFileManager's cache, and only its
            // URL goes in the intent. The player's resources are released right after the launch.
            @Override
            public void onClick(View view) {
                if (mAirWork == null) {
                    sLogger.e("start free capture, but AirWork is null");
                } else {
                    AirFileManager.getInstance().setAirWorkCache(mAirWork);

                    Intent intent = new Intent();
                    intent.putExtra("videoPath", mAirWork.getUrl());
                    intent.setClass(PlayerActivity.this, FreeCaptureActivity.class);
                    startActivity(intent);
                    if (mPlayer != null) {
                        mPlayer.destroyResources();
                    }
                }
            }
        });

        // Each button delegates to a private handler below; the handlers share state only through
        // the fields above.
        findViewById(R.id.player_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        // Previous and next share onPreviousNextClick, which tells them apart by view id.
        mPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPreviousNextClick(v);
            }
        });
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPreviousNextClick(v);
            }
        });
        findViewById(R.id.player_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick();
            }
        });
        findViewById(R.id.player_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSettingsClicked();
            }
        });
        mVideoControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoControlClicked();
            }
        });
        mFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterClicked();
            }
        });
        mSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStickerClicked();
            }
        });
        mPerspective.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPerspectiveClicked();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1006: // sticker
                // After a sticker save, the list shrinks to the PHONE category alone, and whatever
                // work AirFileManager's cache holds at that point is played.
                if (resultCode == 1004) {
                    setCategories(new String[]{AirFileManager.Category.PHONE.name()});
                    playSource(AirFileManager.getInstance().getAirWorkCache());
                } else if (resultCode == 1005) {
                    showToast(new AirToast().setInfoText(R.string.sticker_save_fail));
                }
                break;
            case 1007: // manual fix
                // Manual fix result 1006 resets the player's manual gyro matrix to its default;
                // any other result leaves it unchanged.
                if (resultCode == 1006) {
                    mPlayer.setGyroManualMatrix(mPlayer.getGyroManualMatrixDefault());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setScreenAlwaysWaked(true);

        mPlayer.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(mIsInit){
            mIsInit = false;
            playSource(AirFileManager.getInstance().getAirWorkCache());
        }
    }

    @Override
    protected void onPause() {
        mPlayer.onPause();
        setScreenAlwaysWaked(false);
        setFilterPopupVisible(false);
        saveSettingsToFile();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        UmengPlayerAnalytics.playerEnd(mAirWork, (float)mPlayer.getVideoCurrentPosition() / mPlayer.getVideoTotalDuration());
        mPlayer.setBasePlayerViewListener(null);
        mPlayer.onDestroy();
        AirFileManager.getInstance().removeAirWorkList(getCurrentCategory());
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateUI();
    }

    /**
     * Recomputes every control from mAirWork, player state and mIsOperationBarVisiable with
     * nothing kept between calls, so it can be called after any change. Does nothing without a
     * work or while the activity is ending.
     */
    private void updateUI() {
        if (mAirWork == null || isFinishing() || isDestroyed()) {
            return;
        }

        // A URL accepted by isJpegOrInspOrPng is treated as a still image: video controls are
        // hidden, and the labels under filter, sticker and perspective are shown.
        boolean isOriginImage = SystemUtils.isJpegOrInspOrPng(mAirWork.getUrl());

        // title
        if (AirGallerySamplesManager.getInstance().findSampleByAirWork(mAirWork) != null) {
            mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.sample));
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Date date = new Date(mAirWork.getCreationTime());

                // Simplified Chinese uses a fixed numeric year/month/day hour:minute:second
                // pattern; every other language gets the English medium date and time format.
                if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    mTitle.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date));
                } else {
                    mTitle.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH).format(date));
                }
            } else {
                mTitle.setText(mAirWork.getName());
            }
        }

        // video progress and time
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((LinearLayout.LayoutParams) mVideoTime.getLayoutParams()).weight = 5;
        } else {
            ((LinearLayout.LayoutParams) mVideoTime.getLayoutParams()).weight = 10;
        }
        mVideoProgress.setVisibility(isOriginImage ? View.GONE : View.VISIBLE);
        // Progress and max are the player's millisecond positions cast to int.
        mVideoProgress.setProgress((int) mPlayer.getVideoCurrentPosition());
        mVideoProgress.setMax((int) mPlayer.getVideoTotalDuration());
        mVideoControl.setVisibility(isOriginImage ? View.GONE : View.VISIBLE);
        mVideoControl.setImageResource(mPlayer.isPlaying() ? R.drawable.btn_player_pause : R.drawable.btn_player_play);
        mVideoTime.setVisibility(isOriginImage ? View.GONE : View.VISIBLE);
        // Milliseconds are rounded to whole seconds, e.g. 12499 ms shows 12 and 12500 ms shows 13.
        mVideoTime.setText(SystemUtils.getFormattedTime(Math.round(mPlayer.getVideoCurrentPosition() / 1000f), Math.round(mPlayer.getVideoTotalDuration() / 1000f)));

        // filter, sticker and perspective
        mFilter.setVisibility(mAirWork.isUnPanorama() ? View.GONE : View.VISIBLE);
        mFilterText.setVisibility(isOriginImage ? View.VISIBLE : View.GONE);
        // Stickers are offered only for panoramic still images; showNewFeatureDialogIfNeeded
        // checks this visibility.
        mSticker.setVisibility((isOriginImage && !mAirWork.isUnPanorama()) ? View.VISIBLE : View.GONE);
        mStickerText.setVisibility(isOriginImage ? View.VISIBLE : View.GONE);
        mStickerText.setTextColor(getResources().getColorStateList(R.drawable.player_button_text));
        mPerspective.setVisibility(mAirWork.isUnPanorama() ? View.GONE : View.VISIBLE);
        mPerspectiveText.setVisibility(isOriginImage ? View.VISIBLE : View.GONE);

        // visibility and enable
        mHeaderBar.setVisibility(mIsOperationBarVisiable ? View.VISIBLE : View.GONE);
        // The condition reduces to bars visible and (panorama or video): a flat photo hides the
        // bottom bar, while a flat video keeps it for its playback controls.
        mBottomBar.setVisibility(mIsOperationBarVisiable && (!mAirWork.isUnPanorama() || mAirWork.isUnPanorama() && mAirWork.isVideo()) ? View.VISIBLE : View.GONE);
        // Previous and next appear only when a neighbour exists in this instance's list, and are
        // disabled during loading, when playSource would ignore the click anyway.
        mPrevious.setVisibility(mIsOperationBarVisiable && AirFileManager.getInstance().getPreviousAirWork(getCurrentCategory(), mAirWork) != null ? View.VISIBLE : View.GONE);
        mPrevious.setEnabled(!mPlayer.isLoadingSource());
        mNext.setVisibility(mIsOperationBarVisiable && AirFileManager.getInstance().getNextAirWork(getCurrentCategory(), mAirWork) != null ? View.VISIBLE : View.GONE);
        mNext.setEnabled(!mPlayer.isLoadingSource());
        // Free capture is shown only for panoramic videos while the bars are visible.
        mFreeCapture.setVisibility(!mIsOperationBarVisiable || mAirWork.isUnPanorama() || !mAirWork.isVideo() ? View.GONE : View.VISIBLE);

        // perspective icon
        switch (Perspective.values()[mPerspectiveIndex]) {
            case FISH_EYE:
                mPerspectiveImage.setImageResource(R.drawable.player_fish_eye);
                mPerspectiveText.setText(FrameworksStringUtils.getInstance().getString(R.string.fisheye));
                break;
            case PERSPECTIVE:
                mPerspectiveImage.setImageResource(R.drawable.player_perspective);
                mPerspectiveText.setText(FrameworksStringUtils.getInstance().getString(R.string.selection_perspective));
                break;
            case LITTLE_STAR:
                mPerspectiveImage.setImageResource(R.drawable.player_little_star);
                mPerspectiveText.setText(FrameworksStringUtils.getInstance().getString(R.string.little_star));
                break;
            case MAGIC_BALL:
                mPerspectiveImage.setImageResource(R.drawable.player_magic_ball);
                mPerspectiveText.setText(FrameworksStringUtils.getInstance().getString(R.string.magicball));
                break;
            default:
                break;
        }

        // Checked on every refresh because the sticker button's visibility changes with the work
        // being shown.
        showNewFeatureDialogIfNeeded();
    }

    /**
     * Showing builds fresh style and beauty popups preloaded with the player's current values.
     * Hiding dismisses whichever of them is showing. A pick is applied to the player at once, and
     * saveSettingsToFile later stores it in the work.
     */
    private void setFilterPopupVisible(boolean visible) {
        mIsFilterPopupVisible = visible;

        if (mIsFilterPopupVisible) { // show style filter and beauty filter
            mStyleFilterPopupWindow = new StyleFilterPopupWindow(SystemUtils.getSupportedStyleFilterList(), new StyleFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {

                @Override
                public void onItemClick(int index, StyleFilter filter) {
                    UmengPlayerAnalytics.playerStyleFilterClick(filter);

                    if (mPlayer != null) {
                        mPlayer.setStyleFilter(filter);
                    }
                }
            });
            // These popups stay open on outside touches; they close on a tap on the player, a
            // second filter click, share, settings, previous/next or onPause.
            mStyleFilterPopupWindow.doNotDisappearWhenTouchOutside();

            mBeautyFilterPopupWindow = new BeautyFilterPopupWindow(SystemUtils.getSupportedBeautyFilterLevelList(), new BeautyFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {

                @Override
                public void onItemClick(int index, int level) {
                    UmengPlayerAnalytics.playerBeautyFilterClick(level);

                    if (mPlayer != null) {
                        mPlayer.setBeautyFilterLevel(level);
                    }
                }
            });
            mBeautyFilterPopupWindow.doNotDisappearWhenTouchOutside();

            if (!mStyleFilterPopupWindow.isShowing()) {
                mStyleFilterPopupWindow.setValue(mPlayer.getStyleFilter());
                // The y offset equals the bottom bar's measured height, so the style popup sits
                // just above the bar; the beauty popup sits a further 116 dp higher.
                mStyleFilterPopupWindow.showAtLocation(mBottomBar, Gravity.BOTTOM | Gravity.LEFT, 0, mBottomBar.getMeasuredHeight());
            }
            if (!mBeautyFilterPopupWindow.isShowing()) {
                mBeautyFilterPopupWindow.setValue(mPlayer.getBeautyFilterLevel());
                mBeautyFilterPopupWindow.showAtLocation(mBottomBar, Gravity.BOTTOM | Gravity.LEFT, 0, mBottomBar.getMeasuredHeight() + SystemUtils.dp2px(116));
            }
        } else { // dismiss style filter and beauty filter
            if (mStyleFilterPopupWindow != null && mStyleFilterPopupWindow.isShowing()) {
                mStyleFilterPopupWindow.dismiss();
            }
            if (mBeautyFilterPopupWindow != null && mBeautyFilterPopupWindow.isShowing()) {
                mBeautyFilterPopupWindow.dismiss();
            }
        }
    }

    private void setPerspectiveEffectStrategy(int index) {
        // Picking the current perspective is a no-op, so analytics and the renderer strategy
        // change only on a real switch.
        if (index == mPerspectiveIndex)
            return;

        // Analytics receives the enum constant's name, for example "LITTLE_STAR".
        UmengPlayerAnalytics.playerStrategyChanged(mAirWork, Perspective.values()[index].name());
        mPerspectiveIndex = index;

        // Each Perspective constant maps to a new render strategy instance passed to the player.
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

    private void showFileDamageDialog() {
        // Expects a local work, which the only caller checks. A missing file gets a dialog with
        // only a confirm button, which deletes the entry and finishes. An existing but unreadable
        // file offers delete or cancel, and cancel also finishes but keeps the file.
        if (!mAirWork.getLocalWork().getFile().exists()) {
            (new AirConfirmDialog())
                    .setIcon(R.drawable.delete_file_icon)
                    .setTitle(R.string.file_damage)
                    .setCancelBtnVisible(false)
                    .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                        @Override
                        public void onConfirmClicked() {
                            deleteCurrentAirWork();
                            finish();
                        }

                        @Override
                        public void onCancelClicked() {
                        }
                    })
                    .show(getSupportFragmentManager(), DIALOG_FILE_NOT_EXIST_TAG);
        } else {
            (new AirConfirmDialog())
                    .setIcon(R.drawable.delete_file_icon)
                    .setTitle(R.string.file_damage)
                    .setButtonConfirm(R.string.delete)
                    .setButtonCancel(R.string.cancel)
                    .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                        @Override
                        public void onConfirmClicked() {
                            deleteCurrentAirWork();
                            finish();
                        }

                        @Override
                        public void onCancelClicked() {
                            finish();
                        }
                    })
                    .show(getSupportFragmentManager(), DIALOG_FILE_DAMAGE_TAG);
        }
    }

    private void onBackClick() {
        onBackPressed();
    }

    private void onPreviousNextClick(View view) {
        // Looks up the neighbour in this instance's list. A null neighbour makes playSource return
        // without changes, but the popups still close and the UI still refreshes.
        AirWork airWork = null;
        switch (view.getId()) {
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

    private void onShareClick() {
        // The "player_activity_from" extra defaults to 0 for this analytics call.
        UmengPlayerAnalytics.playerShareClicked(getIntent().getIntExtra("player_activity_from", 0), mAirWork);

        // Hides the bars and popups, asks the user for a target of the kind suited to this work,
        // then shares the single work to it.
        mIsOperationBarVisiable = false;
        setFilterPopupVisible(false);
        updateUI();
        Groups.getInstance().shareSelectShareTarget(this, Groups.getInstance().shareGetShareTargetTypeByAirWork(mAirWork), FrameworksStringUtils.getInstance().getString(R.string.export_share_to), new IGroupsDependency.IOnShareTargetSelectListener() {

            @Override
            public void onShareTargetSelected(final String shareTarget, String sharePlatform) {
                UmengPlayerAnalytics.playerSelectShareTarget(mAirWork, shareTarget);

                Groups.getInstance().shareShareSingle(PlayerActivity.this, shareTarget, mAirWork, new IGroupsDependency.IOnShareListener() {

                    @Override
                    public void onLoginResult(int errorCode, String shareTarget, String sharePlatform) {
                        // Only error code 0 from the login step releases the player's resources;
                        // other codes leave the player as it is.
                        switch (errorCode) {
                            case 0:
                                mPlayer.destroyResources();
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onShareResult(int errorCode, String shareTarget, String sharePlatform, String toast) {

                    }

                });
            }

        });
    }

    private void onSettingsClicked() {
        // One popup instance is reused across opens, but on each open every switch is re-read from
        // the player, every row's visibility is re-derived from the work, and the listener is
        // replaced.
        mIsOperationBarVisiable = false;
        setFilterPopupVisible(false);
        updateUI();

        if (mPlayerSettingPopupWindow == null) {
            mPlayerSettingPopupWindow = new PlayerSettingPopupWindow();
        }

        // Rotation (head tracking) cannot be toggled while VR is on; onVRModeChanged keeps this in
        // step when VR is switched.
        mPlayerSettingPopupWindow.setRotationEnabled(!mPlayer.isVREnabled());
        mPlayerSettingPopupWindow.setRotationOn(mPlayer.isHeadTrackerEnabled());
        mPlayerSettingPopupWindow.setVRModeOn(mPlayer.isVREnabled());
        mPlayerSettingPopupWindow.setAntiShakeOn(mPlayer.isAntiShakeEnabled());
        mPlayerSettingPopupWindow.setAutoFixOn(mPlayer.isGyroAutoEnabled());
        mPlayerSettingPopupWindow.setRemovePurpleOn(mPlayer.isRemovePurpleEnabled());
        // isSeamlessOpen reads a photo's seamless file and a video's optimised offset differently,
        // so one switch covers both kinds.
        mPlayerSettingPopupWindow.setSeamlessOn(isSeamlessOpen());
        updatePlayerSettingPopupWindowCameraWorkDownloadStatus();

        // Anti-shake needs a panoramic video with anti-shake data, and auto-fix needs a panoramic
        // photo with an offset. Seamless and waterproof stitch both need a panorama with an
        // offset. Manual fix and remove-purple are hidden here.
        mPlayerSettingPopupWindow.setAntiShakeVisibility(!mAirWork.isUnPanorama() && mAirWork.isVideo() && mAirWork.hasAntiShakeData());
        mPlayerSettingPopupWindow.setAutoFixVisibility(!mAirWork.isUnPanorama() && !mAirWork.isVideo() && mAirWork.hasOffset());
        mPlayerSettingPopupWindow.setLogoOn(mPlayer.isLogoEnabled());
        mPlayerSettingPopupWindow.setManualFixVisibility(false);
        mPlayerSettingPopupWindow.setRotationVisibility(!mAirWork.isUnPanorama());
        mPlayerSettingPopupWindow.setVRModeVisibility(!mAirWork.isUnPanorama());
        mPlayerSettingPopupWindow.setRemovePurpleVisibility(false);
        mPlayerSettingPopupWindow.setDownloadFromCameraVisibility(mAirWork.getCameraWork() != null);
        mPlayerSettingPopupWindow.setFileInfoVisibility(mAirWork.isUnPanorama());
        // The logo row is hidden for names that isJpegOrPng accepts.
        mPlayerSettingPopupWindow.setLogoVisibility(!mAirWork.isUnPanorama() && !SystemUtils.isJpegOrPng(mAirWork.getName()));
        mPlayerSettingPopupWindow.setSeamlessVisibility(!mAirWork.isUnPanorama() && mAirWork.hasOffset());
        mPlayerSettingPopupWindow.setSeamlessText(mAirWork.isPhoto() ?
                FrameworksStringUtils.getInstance().getString(R.string.settings_seamless) : FrameworksStringUtils.getInstance().getString(R.string.settings_seamless_video));
        mPlayerSettingPopupWindow.setWaterproofCaseStitchVisibility(
                !mAirWork.isUnPanorama() && mAirWork.hasOffset()
        );
        mPlayerSettingPopupWindow.setPlayerSettingChangedListener(new PlayerSettingPopupWindow.IPlayerSettingChanged() {

            @Override
            public void onRotationChanged(boolean isOn) {
                UmengPlayerAnalytics.playerSwitchHeaderTracker(isOn);
                SharedPreferenceUtils.setBoolean("player_rotation", isOn);
                mPlayer.setHeadTrackerEnabled(isOn);
            }

            @Override
            public void onVRModeChanged(boolean isOn) {
                UmengPlayerAnalytics.playerSwitchVR(isOn);
                SharedPreferenceUtils.setBoolean("player_vrmode", isOn);
                mPlayerSettingPopupWindow.setRotationEnabled(!isOn);
                mPlayer.setVREnabled(isOn);
            }

            @Override
            public void onAntiShakeChanged(boolean isOn) {
                mPlayer.setAntishakeEnabled(isOn);
            }

            @Override
            public void onGyroAutoChanged(boolean isOn) {
                UmengPlayerAnalytics.playerSwitchAutoGyro(isOn);
                mPlayer.setGyroAutoEnabled(isOn);
            }

            @Override
            public void onGyroManualClicked() {
                mPlayerSettingPopupWindow.dismiss();
                Intent intent = new Intent(PlayerActivity.this, ManualFixActivity.class);
                intent.putExtra("manual_fix_file_path", mAirWork.getUrl());
                startActivityForResult(intent, 1007);
            }

            @Override
            public void onRemovePurpleChanged(boolean isOn) {
                mPlayer.setRemovePurpleEnabled(isOn);
            }

            @Override
            public void onLogoChanged(boolean isOn) {
                mPlayer.setLogoEnabled(isOn);
            }

            @Override
            public void onDeleteClicked() {
                mPlayerSettingPopupWindow.dismiss();
                AirConfirmDialog deleteDialog = new AirConfirmDialog();
                deleteDialog.setIcon(R.drawable.delete_file_icon)
                        .setTitle(FrameworksStringUtils.getInstance().getString(R.string.delete_files_confirm_tips, "1"))
                        .setButtonConfirm(R.string.delete)
                        .setButtonCancel(R.string.cancel)
                        .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                            @Override
                            public void onConfirmClicked() {
                                // play the next work after deleting, or the previous one if there is no next
                                AirWork next = AirFileManager.getInstance().getNextAirWork(getCurrentCategory(), mAirWork);
                                // The neighbour is found before deleting, because
                                // deleteCurrentAirWork removes the work from the list and nulls
                                // mAirWork. With [A, B, C], deleting C plays B; deleting the only
                                // entry finishes.
                                final AirWork toBePlay = next != null ?
                                        next :
                                        AirFileManager.getInstance().getPreviousAirWork(getCurrentCategory(), mAirWork);
                                deleteCurrentAirWork();
                                if (toBePlay == null) {
                                    finish();
                                } else {
                                    playSource(toBePlay);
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

                String creationTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.ENGLISH).format(mAirWork.getCreationTime());

                if (AirLanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE)) {
                    creationTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.CHINESE).format(mAirWork.getCreationTime());
                }

                new AlertDialog.Builder(PlayerActivity.this, R.style.file_info_dialog)
                        .setTitle(R.string.player_set_file_info)
                        .setMessage(FrameworksStringUtils.getInstance().getString(R.string.live_date) + ":" + creationTime + "\n" +
                                FrameworksStringUtils.getInstance().getString(R.string.player_file_info_size) + ":" + SystemUtils.formatFileSize(mAirWork.getSize()) + "\n" +
                                FrameworksStringUtils.getInstance().getString(R.string.resolution) + ":" + mAirWork.getWidth() + "x" + mAirWork.getHeight() + "\n" +
                                FrameworksStringUtils.getInstance().getString(R.string.player_file_info_path) + ":" + mAirWork.getUrl() + "\n")
                        .setPositiveButton(R.string.close_btn, null)
                        .show();
            }

            @Override
            public void onDownloadCameraWorkClicked() {
                mPlayer.pause(true);
                mDownloadCameraWorkEventId = FrameworksApplication.getInstance().getEventId();
                mAirWork.startDownloadCameraWork(mDownloadCameraWorkEventId);
                updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
            }

            @Override
            public void onSeamlessChanged(boolean isOn) {
                if (!mPlayer.isLoadingSource()) {
                    if (isOn) {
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
                if (isWaterproofCaseStitchOpen()) {
                    String offsetInCache = AirDBHelper.dbQueryCameraWaterproofOffset(Realm.getDefaultInstance(), mAirWork.getSerial());
                    if (offsetInCache != null && offsetInCache.equals(mPlayer.getOffset())) {
                        showWaterproofConfirmDialog(PlayerWaterproofConfirmDialog.Type.OffsetHasBeenOptimized_with_ExistOffset);
                    } else {
                        showWaterproofConfirmDialog(PlayerWaterproofConfirmDialog.Type.OffsetHasBeenOptimized_without_ExistOffset);
                    }
                } else {
                    String offsetInCache = AirDBHelper.dbQueryCameraWaterproofOffset(Realm.getDefaultInstance(), mAirWork.getSerial());
                    if (offsetInCache == null) {
                        showWaterproofConfirmDialog(PlayerWaterproofConfirmDialog.Type.NoExistingWaterproofCaseOffset);
                    } else {
                        openWaterproofCaseStitch(true);
                    }
                }
            }
        });

        // Anchored at the top of the header bar; reopening while it is shown only refreshes its
        // contents.
        if (!mPlayerSettingPopupWindow.isShowing()) {
            mPlayerSettingPopupWindow.showAtLocation(mHeaderBar, Gravity.TOP, 0, 0);
        }
    }

    private boolean isWaterproofCaseStitchOpen() {
        // Judged only from the offset currently loaded in the player, not from the work's saved
        // offset.
        return AirWorkUtils.getInstance().isWaterproofOffset(mPlayer.getOffset());
    }

    private boolean isSeamlessOpen() {
        // && binds tighter than ||, so this is photo seamless OR (video offset changed AND not a
        // waterproof offset); a video changed by waterproof stitch is not counted as seamless.
        return mAirWork.isPhotoOpenSeamless() || isVideoOffsetOptimizedWhileIsPlaying() && !isWaterproofCaseStitchOpen();
    }

    private boolean isVideoOffsetOptimizedWhileIsPlaying() {
        // Photos return false here. A video counts as optimised when the player's offset is
        // non-null and differs from the work's original; a null player offset yields false.
        boolean result = false;
        if (mAirWork.isVideo()) {
            String metaDataOffset = mPlayer.getOffset();
            String currentOffset = AirWorkUtils.getInstance().getOriginalOffsetForWork(mAirWork);
            // 判断当前offset与Origional相同 不认为offset被优化过
            if (metaDataOffset != null && !metaDataOffset.equals(currentOffset)) {
                result = true;
            }
        }
        return result;
    }

    private void showWaterproofConfirmDialog(PlayerWaterproofConfirmDialog.Type type) {
        // One dialog instance is reused; setType chooses its content, and the listener sends each
        // button to the stitch open/close paths or to the stitch settings screen.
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
                // The settings popup is dismissed before leaving for the stitch settings screen.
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
     * Undoes seamless first. A photo drops its seamless file and is marked for replay; a video
     * returns to its original offset. The case offset is then applied, either from the per-serial
     * cache or computed asynchronously with the waterproof lens type.
     */
    private void openWaterproofCaseStitch(boolean withExistingOffset) {

        boolean shouldCallPlaySource = false;
        if (isSeamlessOpen()) { // 原本seamless是开的，先要关闭再算
            if (mAirWork.isPhoto()) {
                AirWorkUtils.getInstance().closeSeamlessForPhoto(mAirWork);
                shouldCallPlaySource = true;
            } else {
                String originOffset = AirWorkUtils.getInstance().getOriginalOffsetForWork(mAirWork);
                mPlayer.setOffset(originOffset);
            }
            if (mPlayerSettingPopupWindow != null)
                mPlayerSettingPopupWindow.setSeamlessOn(false);
        } else {
            if (mAirWork.isPhoto()) {
                // Even with seamless off, a photo's seamless file is deleted before the case
                // offset is applied.
                mAirWork.deleteSeamless();
            }
        }

        if (withExistingOffset) {
            String offsetInCache = AirDBHelper.dbQueryCameraWaterproofOffset(Realm.getDefaultInstance(), mAirWork.getSerial());
            // When nothing is cached for this serial, the offset is left as it is and no toast
            // appears, but the replay and popup dismissal below still run.
            if (offsetInCache != null) {
                mPlayer.setOffset(offsetInCache);
                showWaterproofCaseStitchOpenSuccessToast();
            }

            if (shouldCallPlaySource) {
                playSource(mAirWork);
            }

            if (mPlayerSettingPopupWindow.isShowing()) {
                mPlayerSettingPopupWindow.dismiss();
            }
        } else {
            showLoading();
            mPlayer.pause(true);
            // shouldCallPlaySource is reassigned above, so it is not effectively final; the
            // lambdas below need this copy to capture it.
            boolean finalShouldCallPlaySource = shouldCallPlaySource;
            // Both callbacks post to the UI thread, hide loading, replay a photo if needed and
            // close the settings popup. Only success applies the new offset and resumes, so after
            // an error the player stays paused.
            AirWorkUtils.getInstance().getOptimizedOffsetForWork(
                    PlayerActivity.this,
                    mAirWork,
                    LENSTYPE.ONE_WATERPROOF,
                    new AirWorkUtils.IOnOptimizedOffsetGotCallback() {
                        @Override
                        public void onError(Exception e) {
                            runOnUiThread(() -> {
                                hideLoading();

                                showToast(new AirToast()
                                        .setType(AirToast.Type.Error)
                                        .setInfoText(R.string.setting_waterproof_stitch_fail));

                                e.printStackTrace();

                                if (finalShouldCallPlaySource) {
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

                                if (finalShouldCallPlaySource) {
                                    playSource(mAirWork);
                                }

                                if (mPlayerSettingPopupWindow.isShowing()) {
                                    mPlayerSettingPopupWindow.dismiss();
                                }
                            });
                        }
                    }
            );
        }
    }

    private void closeWaterproofCaseStitch() {
        // Restores the work's original offset without resuming or replaying; callers decide what
        // happens to playback.
        String offsetWithoutWaterproof = AirWorkUtils.getInstance().getOriginalOffsetForWork(mAirWork);
        mPlayer.setOffset(offsetWithoutWaterproof);

        if (mPlayerSettingPopupWindow.isShowing()) {
            mPlayerSettingPopupWindow.dismiss();
        }
    }

    private void showWaterproofCaseStitchOpenSuccessToast() {
        // The toast's action opens a help page in WebviewActivity, with one page for Simplified
        // Chinese, one for Japanese and one for every other language.
        AirToast airToast = new AirToast();
        airToast.setType(AirToast.Type.Info)
                .setInfoText(R.string.waterproof_stitch_finish)
                .setOperationText(R.string.waterproof_stitch_bad)
                .setOnOperationClicked(() -> {
                    Language currentLanguage = AirLanguageManager.getInstance().getCurrentLanguage();
                    String url;
                    switch (currentLanguage) {
                        case SIMPLIFIED_CHINESE:
                            url = "https://help.example/supportcourse?post_id=4992";
                            break;
                        case JAPANESE:
                            url = "https://help.example/supportcourse?post_id=5002";
                            break;
                        default:
                            url = "https://help.example/supportcourse?post_id=4997";
                            break;
                    }
                    // Inside the lambda, this still refers to the activity, since lambdas do not
                    // rebind this.
                    Intent intent = new Intent(this, WebviewActivity.class);
                    intent.putExtra("webview_page_url", url);
                    startActivity(intent);
                });

        showToast(airToast);
    }

    private void openSeamless() {
        // Turns waterproof stitch off first, so the two offset modes are never on together. A
        // photo gets a generated seamless file and is replayed; a video gets an offset optimised
        // for the plain lens type and resumes.
        if (isWaterproofCaseStitchOpen()) { //需要关闭带壳优化
            closeWaterproofCaseStitch();
        }

        if (mAirWork.isPhoto()) {
            showLoading();
            AirWorkUtils.getInstance().openSeamlessForPhoto(mAirWork, new AirWorkUtils.IOpenSeamlessCallback() {
                @Override
                public void onError(Exception e) {
                    runOnUiThread(() -> {
                        hideLoading();

                        showToast(new AirToast()
                                .setType(AirToast.Type.Error)
                                .setInfoText(R.string.seamless_create_fail));

                        e.printStackTrace();
                    });
                }

                @Override
                public void onSuccess(AirWork airWork) {
                    runOnUiThread(() -> {
                        hideLoading();

                        // The replay is skipped when the user has moved to another work while the
                        // file was being generated.
                        if (airWork == mAirWork) {
                            playSource(mAirWork);
                        }
                    });
                }
            });
        }
        // A separate if, not an else: each branch runs when its own check on the work is true.
        if (mAirWork.isVideo()) {
            showLoading();
            AirWorkUtils.getInstance().getOptimizedOffsetForWork(
                    PlayerActivity.this,
                    mAirWork,
                    LENSTYPE.ONE,
                    new AirWorkUtils.IOnOptimizedOffsetGotCallback() {
                        @Override
                        public void onError(Exception e) {
                            // On error, the player stays paused from onSeamlessChanged, and only
                            // the failure toast is shown.
                            runOnUiThread(() -> {
                                hideLoading();

                                showToast(new AirToast()
                                        .setType(AirToast.Type.Error)
                                        .setInfoText(R.string.seamless_create_fail));

                                e.printStackTrace();
                            });
                        }

                        @Override
                        public void onSuccess(AirWork airWork, String optimizedOffset) {
                            runOnUiThread(() -> {
                                hideLoading();
                                mPlayer.setOffset(optimizedOffset);
                                mPlayer.resume();
                            });
                        }
                    }
            );
        }
    }

    private void closeSeamless() {
        // A photo drops its seamless file and is reloaded; a video returns to its original offset
        // and resumes. A work that is neither is left unchanged.
        if (mAirWork.isPhoto()) {
            AirWorkUtils.getInstance().closeSeamlessForPhoto(mAirWork);
            playSource(mAirWork);
        } else if (mAirWork.isVideo()) {
            String offsetWithoutSeamless = AirWorkUtils.getInstance().getOriginalOffsetForWork(mAirWork);
            mPlayer.setOffset(offsetWithoutSeamless);
            mPlayer.resume();
        }
    }

    private void updatePlayerSettingPopupWindowCameraWorkDownloadStatus() {
        // Local copy present gives DOWNLOADED; a running download gives DOWNLOADING with the
        // work's own progress value; anything else gives UNDOWNLOADED. Nothing happens while the
        // popup has never been created.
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

    private void onVideoControlClicked() {
        // Play/pause toggle; the refresh swaps the play and pause icons.
        if (mPlayer.isPlaying()) {
            mPlayer.pause(true);
        } else {
            mPlayer.resume();
        }
        updateUI();
    }

    private void onFilterClicked() {
        // Flips the popups from the stored flag, then refreshes the UI.
        setFilterPopupVisible(!mIsFilterPopupVisible);
        updateUI();
    }

    private void onStickerClicked() {
        // Passes the work plus the player's current gesture matrix, field of view and distance;
        // request code 1006 is answered in onActivityResult.
        StickerActivity.launchForResult(
                PlayerActivity.this,
                mAirWork,
                mPlayer.getGestureMatrix(),
                mPlayer.getFov(),
                mPlayer.getDistance(),
                1006
        );
    }

    private void onPerspectiveClicked() {
        // Cycles through the enum: from MAGIC_BALL (index 3), 4 reaches values().length and wraps
        // to 0, FISH_EYE.
        int nextStrategyIndex = mPerspectiveIndex + 1;
        if (nextStrategyIndex >= Perspective.values().length) {
            nextStrategyIndex = 0;
        }
        setPerspectiveEffectStrategy(nextStrategyIndex);
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadCameraWorkProgressEvent(AirDownloadCameraWorkProgressEvent event) {
        // Progress for other downloads is ignored; the popup row re-reads progress from the work
        // instead of from the event.
        if (mDownloadCameraWorkEventId == event.getEventId()) {
            sLogger.v("mAirWork(video) download progress, url:" + mAirWork.getUrl() + ", progress is " + event.getProgress());
            updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadCameraWorkResultEvent(AirDownloadCameraWorkResultEvent event) {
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
    public void onAirCategoryUpdateEvent(AirCategoryUpdateEvent event) {
        // Reacts only to successful events with id -104. If any updated category is one this
        // screen shows, the merged list is rebuilt under a new key, which can finish the activity
        // when it is now empty.
        if (event.getEventId() == -104 && event.getErrorCode() == 0 && mCategories != null) {
            for (String currentCategory : mCategories) {
                for (String updateCategory : event.getCategoriesUpdated()) {
                    if (currentCategory.equals(updateCategory)) {
                        setCategories(mCategories);
                        return;
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAirWorkValidChangeEvent(AirAirWorkValidChangeEvent event) {
        // Finishes only when the successful event (id -118) concerns the very work on screen and
        // that work is no longer valid.
        if (event.getEventId() == -118 && event.getErrorCode() == 0) {
            if (mAirWork == event.getAirWork() && !mAirWork.isValid()) {
                finish();
            }
        }
    }

    private void setCategories(String[] categories) {
        // Drops the list registered under the old key before a new id is taken, then merges lists
        // in category order, skipping nulls and keeping duplicates. E.g. categories of 3 and 2
        // works give a 5-entry list under a fresh key. An empty result finishes without
        // registering.
        AirFileManager.getInstance().removeAirWorkList(getCurrentCategory());
        mCategories = categories;

        ArrayList<AirWork> list = new ArrayList<>();
        for (String category : mCategories) {
            ArrayList<AirWork> oneList = AirFileManager.getInstance().getAirWorkList(category);
            if (oneList != null) {
                list.addAll(oneList);
            }
        }

        if (list.size() == 0) {
            sLogger.d("finish activity for CATEGORY_PLAYER is empty");
            finish();
        } else {
            mPlayerCategoryEventId = FrameworksApplication.getInstance().getEventId();
            AirFileManager.getInstance().setAirWorkList(getCurrentCategory(), list);
        }
    }

    private void deleteCurrentAirWork() {
        // Removes the work from the samples, from this instance's list and from each source
        // category. Special categories go through deleteAirWorkFromSpecial. Others go through
        // Category.valueOf, which throws IllegalArgumentException for a name that is not a
        // constant.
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

        // Clearing the field makes updateUI and saveSettingsToFile no-ops until playSource sets a
        // new work.
        mAirWork = null;
    }

    /**
     * Key for this instance's merged list in AirFileManager; it changes each time setCategories
     * succeeds.
     */
    private String getCurrentCategory() {
        return CATEGORY_PLAYER + mPlayerCategoryEventId;
    }

    private void playSource(AirWork airWork) {
        // Ignores null and any request while a source is still loading. Before switching, it saves
        // the outgoing work's settings and reports its end. It adopts a download already running
        // for the new work.
        sLogger.d("try to play " + (airWork == null ? "null" : airWork.getUrl()));
        if (mPlayer.isLoadingSource() || airWork == null) {
            return;
        }

        // LOG works only get an informational toast and are still played.
        if (airWork.getDetailType() == Work.DetailType.LOG) {
            showToast(new AirToast().setInfoText(R.string.play_log_source_tip));
        }

        saveSettingsToFile();
        UmengPlayerAnalytics.playerEnd(mAirWork, (float)mPlayer.getVideoCurrentPosition() / mPlayer.getVideoTotalDuration());

        mAirWork = airWork;

        if (mAirWork.isDownloadingCameraWork()) {
            mDownloadCameraWorkEventId = mAirWork.getDownloadCameraWorkEventId();
        }

        // A photo without a local copy is downloaded first behind a loading overlay, and
        // onAirDownloadCameraWorkResultEvent plays it afterwards. Videos go to the player even
        // without a local copy.
        if (mAirWork.getLocalWork() == null && !mAirWork.isVideo()) {
            showLoading();
            mDownloadCameraWorkEventId = FrameworksApplication.getInstance().getEventId();
            mAirWork.startDownloadCameraWork(mDownloadCameraWorkEventId);
        } else {
            mPlayer.playAirWork(mAirWork);
        }
    }

    private void saveSettingsToFile() {
        // Skips when there is no work, or when the player holds a different work. For example,
        // after playSource starts a download, the player still holds the previous work, so nothing
        // is written into the new one.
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

        // The offset clause is true when either side is non-null and they differ: player null with
        // work "x" is true, both null is false, and player "x" with work null is true.
        if (
            // check if any settings are changed
                mPlayer.isAntiShakeEnabled() != mAirWork.isAntiShakeEnabled() ||
                        mPlayer.isGyroAutoEnabled() != mAirWork.isGyroAutoEnabled() ||
                        mPlayer.isRemovePurpleEnabled() != mAirWork.isRemovePurpleBoundary() ||
                        mPlayer.getStyleFilter() != mAirWork.getStyleFilter() ||
                        mPlayer.getBeautyFilterLevel() != mAirWork.getBeautyFilterLevel() ||
                        mPlayer.isLogoEnabled() != mAirWork.isLogoEnabled() || ((mPlayer.getOffset() != null || mAirWork.getOffset() != null) && (mPlayer.getOffset() == null || !mPlayer.getOffset().equals(mAirWork.getOffset())))) {

            if (mPlayer.getStyleFilter() != mAirWork.getStyleFilter()) {
                UmengPlayerAnalytics.playerStyleFilterApply(mAirWork, mPlayer.getStyleFilter());
            }
            if (mPlayer.getBeautyFilterLevel() != mAirWork.getBeautyFilterLevel()) {
                UmengPlayerAnalytics.playerBeautyFilterApply(mAirWork, mPlayer.getBeautyFilterLevel());
            }
            // Image URLs store the gyro auto-fix flag, and other works store anti-shake; each kind
            // keeps only its own option.
            if (SystemUtils.isJpegOrInspOrPng(mAirWork.getUrl())) {
                mAirWork.setGyroAutoEnabled(mPlayer.isGyroAutoEnabled());
            } else {
                mAirWork.setAntiShakeEnabled(mPlayer.isAntiShakeEnabled());
            }

            // For a photo shown through its seamless file, the disk and memory cache entries keyed
            // by that URL are evicted, so later loads of it do not come from the cache.
            if (mAirWork.isPhotoOpenSeamless()) { //delete cache
                File cachePic = ImageFetcher.getInstance().getImageCache().getFileFromDiskCache(ImageFetcher.getInstance().getFileKey(mAirWork.getSeamlessUrl()));
                if (cachePic != null && cachePic.exists()) {
                    boolean deleteCache = cachePic.delete();
                    sLogger.e("delete cache file:" + mAirWork.getSeamlessUrl() + "," + deleteCache);
                }
                ImageFetcher.getInstance().getImageCache().clearMemoryCacheByKey(ImageFetcher.getInstance().getFileKey(mAirWork.getSeamlessUrl()));
            }

            // The offset is written only when the player has a non-null, different one. The
            // original is recorded once: original empty, offset A, player B gives original A and
            // offset B; a later C keeps original A.
            if (mPlayer.getOffset() != null && !mPlayer.getOffset().equals(mAirWork.getOffset())) {

                String offsetInAirwork = mAirWork.getOffset();
                String orientationOffset = mAirWork.getOriginalOffset();

                if (orientationOffset == null || orientationOffset.isEmpty()) {
                    mAirWork.setOriginalOffset(offsetInAirwork);
                } else {
                    mAirWork.setOriginalOffset(orientationOffset);
                }

                mAirWork.setOffset(mPlayer.getOffset());
            }

            // The remaining player values are copied into the work and save() is called on it.
            mAirWork
                    .setStyleFilter(mPlayer.getStyleFilter())
                    .setLogoEnabled(mPlayer.isLogoEnabled())
                    .setBeautyFilterLevel(mPlayer.getBeautyFilterLevel())
                    .save();
        }
    }

    @Override
    public AirToast.AirToastTheme getAirToastTheme() {
        return AirToast.AirToastTheme.light;
    }

    private void showNewFeatureDialogIfNeeded() {
        // Shown when the preference flag is false, the sticker button is visible and no such
        // dialog is open. Pressing back in the dialog closes it and also finishes the activity.
        if (!SharedPreferenceUtils.getBoolean("new_feature_sticker", false)
                && mSticker.getVisibility() == View.VISIBLE
                && !mNewFeatureDialogShowing) {
            AirNewFeatureStickerDialog dialog = new AirNewFeatureStickerDialog();
            dialog.setOnBackPressedListener(new AirNewFeatureStickerDialog.IOnBackPressedListener() {
                @Override
                public void onBackPressed() {
                    dialog.setOnBackPressedListener(null);
                    dialog.dismiss();
                    PlayerActivity.this.finish();
                    mNewFeatureDialogShowing = false;
                }
            });
            mNewFeatureDialogShowing = true;
            dialog.show(getSupportFragmentManager(), DIALOG_NEW_FEATURE_STICKER_TAG);
        }
    }

    /**
     * Constant order defines the perspective cycle and the meaning of mPerspectiveIndex; both
     * updateUI and setPerspectiveEffectStrategy switch on it.
     */
    private enum Perspective {
        FISH_EYE,
        PERSPECTIVE,
        LITTLE_STAR,
        MAGIC_BALL
    }

    /**
     * Layout views bound by id in onCreate; updateUI sets their visibility, text and enabled state
     * on each refresh.
     */
    FrameLayout mPlayerContainer;

    TextView mFilterText;

    TextView mStickerText;

    LinearLayout mHeaderBar;

    LinearLayout mBottomBar;

    ImageView mPrevious;

    ImageView mNext;

    ImageView mFreeCapture;

    LinearLayout mFilter;

    LinearLayout mSticker;

    LinearLayout mPerspective;

    TextView mPerspectiveText;

    ImageView mVideoControl;

    TextView mVideoTime;

    TextView mTitle;

    ImageView mStickerImage;

    ImageView mPerspectiveImage;

    DiscreteSeekBar mVideoProgress;
}
