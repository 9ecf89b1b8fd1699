/*
 * Shows community posts one at a time, either a 360 photo or a panoramic video, in a full-screen
 * dialog with a player and its controls. The host passes in a starting position and a listener
 * that supplies posts by position. The flow for each post is this: updateSource picks the URLs,
 * downloadSource fetches mPhotoUrl, and the main-thread download event for that URL calls
 * playSource. A vertical fling runs the same chain for the next or previous post, with a slide
 * animation in between. All control visibility comes from four flags that updateUI reads:
 * mIsImage, isImageDownloading, isShowMediaIcon and isBuffering.
 */
package com.melsatra.insta360.community.ui.community;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.CommunityInstance;
import com.melsatra.insta360.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.event.AirDownloadResultEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.manager.AirDownloadManager;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.DownloadParams;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360.sdk.render.util.CoverParametersConverter;
import com.melsatra.insta360.ui.view.player.BasePlayerView;
import com.melsatra.insta360.ui.view.player.CommunityPlayerView;
import com.melsatra.insta360.ui.view.player.FishEye2LittleStartStrategy;
import com.melsatra.insta360.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The listener must be set with setOnCommunityPlayerDialogListener before the view is created,
 * because initData and updateSource call getPost on it without a null check.
 */
public class AirCommunityPlayerDialog extends DialogFragment {

    /**
     * This view is built in onCreateView and set to null in onDestroyView, so the delayed
     * callbacks (UI-thread posts and animator updates) check it for null before use.
     */
    private CommunityPlayerView mCommunityPlayerView;
    RelativeLayout mCornerBackground;
    RelativeLayout mBackground;
    CircularProgress mPlayBtnCircular;
    LinearLayout mLoadingBackground;
    CircularProgress mLoadingCircular;
    SeekBar mSeekBar;
    RadioButton mBtnPlay;
    TextView mTvTips;
    ImageView mLoadingImg;
    Button mBtnStrategy;
    RadioButton mBtnVoice;
    TextView mTvTime;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Index of the current post in the listener's list. It is read from the argument
     * "pano_community_player_position" and defaults to 0 when the key is absent.
     */
    private int mPosition;
    /**
     * Index into Perspective.values(), so 0 means FISH_EYE. playSource resets it to 0.
     */
    private int mPerspectiveIndex = 0;
    /**
     * Set to -1 after its download is stopped. downloadSource replaces it with a fresh id from
     * getEventId.
     */
    private int mDownLoadEventId;

    private boolean mIsImage = true;
    /**
     * Stays true from downloadSource until playSource runs. While true, the loading views show and
     * view-mode taps are ignored.
     */
    private boolean isImageDownloading = true;
    /**
     * Controls whether the video controls show. It is toggled by taps and set when the source
     * finishes loading.
     */
    private boolean isShowMediaIcon = false;
    private boolean isBuffering;
    /**
     * The URL that is downloaded and matched against download events. For a video post this is the
     * preview URL, not the video itself.
     */
    private String mPhotoUrl = "";
    private String mVideoUrl = "";
    /**
     * Local path of the downloaded file. Null means the current post has not been played yet, and
     * the download handler only acts while it is null.
     */
    private String mFilePath;

    private GestureDetector mGestureDetector;

    private IOnCommunityPlayerDialogListener mOnCommunityPlayerDialogListener;

    private final Logger sLogger = Logger.getLogger(AirCommunityPlayerDialog.class);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The wake lock keeps the screen bright while the dialog is in the foreground; it is
        // released in onPause() and onDestroy(). ON_AFTER_RELEASE lets the screen stay on a little
        // longer after release.
        PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.toString());
        mWakeLock.acquire();

        // Only onFling does anything here. The caller ignores the detector's return value, so the
        // other callbacks simply report false.
        mGestureDetector = new GestureDetector(FrameworksApplication.getInstance(), new GestureDetector.OnGestureListener() {
            private static final int FLING_DISTANCE = 50;

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only the vertical travel is compared with the 50 px threshold. For example, a
                // fling from y=600 to y=520 moves 80 up and loads the next post, while a fling
                // from 600 to 630 does nothing.
                if (e1.getY() - e2.getY() > FLING_DISTANCE) {
                    isUseFlingFlag = true;
                    sLogger.d("onFling, Up");
                    onFlingUp();
                    return true;
                } else if (e2.getY() - e1.getY() > FLING_DISTANCE) {
                    isUseFlingFlag = true;
                    sLogger.d("onFling, Down");
                    onFlingDown();
                    return true;
                }
                return false;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.dialog_community_player, container, false);
        TextView tips = (TextView) relativeLayout.findViewById(R.id.dialog_community_tips);
        // The tips text is set here and cleared again further down once the user has closed a
        // dialog by tapping the background.
        tips.setText(FrameworksStringUtils.getInstance().getString(R.string.community_dialog_tips));

        mBackground = (RelativeLayout)relativeLayout.findViewById(R.id.dialog_community_player_background);
        mPlayBtnCircular = (CircularProgress) relativeLayout.findViewById(R.id.dialog_community_player_play_circular_progress);
        mLoadingBackground = (LinearLayout) relativeLayout.findViewById(R.id.dialog_community_loading_background);
        mLoadingCircular = (CircularProgress) relativeLayout.findViewById(R.id.dialog_community_loading_progress);
        mSeekBar = (SeekBar)relativeLayout.findViewById(R.id.dialog_community_player_progress);
        mBtnPlay = (RadioButton) relativeLayout.findViewById(R.id.dialog_community_player_play);
        mTvTips = (TextView)relativeLayout.findViewById(R.id.dialog_community_tips);
        mLoadingImg = (ImageView)relativeLayout.findViewById(R.id.dialog_community_loading_img);
        mBtnStrategy = (Button)relativeLayout.findViewById(R.id.dialog_community_player_strategy);
        mCornerBackground = (RelativeLayout)relativeLayout.findViewById(R.id.dialog_community_corner_background);
        mBtnVoice = (RadioButton)relativeLayout.findViewById(R.id.dialog_community_player_voice);
        mTvTime = (TextView)relativeLayout.findViewById(R.id.dialog_community_player_time);

        // Tapping the blank background records that the tips were seen, so later dialogs start
        // with empty tips. It then reports the close and dismisses.
        mBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferenceUtils.setBoolean("is_shown_tips_for_player_dialog", true);
                UmengCommunityAnalytics.CommunityPlay_ClickBlankClose(mOnCommunityPlayerDialogListener.getEntryName());
                AirCommunityPlayerDialog.this.dismiss();
            }
        });

        mBtnVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The voice state is a shared setting, not dialog state. It is flipped here and
                // applied as volume 1 or 0, and the same value is reused by playSource for later
                // videos.
                CommunityInstance.getInstance().getCommunityDependency().setCommunityPanoVideoVoiceAvailable(
                        !CommunityInstance.getInstance().getCommunityDependency().isCommunityPanoVideoVoiceAvailable());
                mCommunityPlayerView.setVolume(CommunityInstance.getInstance().getCommunityDependency().
                        isCommunityPanoVideoVoiceAvailable() ? 1f : 0f);
                // The analytics user id falls back to -1 when the post has no user.
                User user = mOnCommunityPlayerDialogListener.getPost(mPosition).getUser();
                UmengCommunityAnalytics.Community_Click360Sound(mOnCommunityPlayerDialogListener.getEntryName(),
                        user == null ? -1 : user.getUserId(),
                        CommunityInstance.getInstance().getCommunityDependency().isCommunityPanoVideoVoiceAvailable());
                updateUI();
            }
        });

        mBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play toggles between pause and resume, and updateUI then syncs the checked state
                // from the player.
                if (mCommunityPlayerView.isPlaying()) {
                    mCommunityPlayerView.pause(true);
                } else {
                    mCommunityPlayerView.resume();
                }
                updateUI();
            }
        });

        mBtnStrategy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // View-mode taps are ignored until the media has been downloaded and handed to the
                // player.
                if (isImageDownloading) {
                    return;
                }
                // The index cycles through the enum in order and wraps: 0 goes to 1, 1 goes to 2,
                // and 2 becomes 3, which is not below values().length (3), so it returns to 0.
                int perspectiveIndex = mPerspectiveIndex + 1;
                if (perspectiveIndex >= Perspective.values().length) {
                    perspectiveIndex = 0;
                }
                setPerspectiveEffectStrategy(perspectiveIndex);

                User user = mOnCommunityPlayerDialogListener.getPost(mPosition).getUser();
                if (mIsImage) {
                    UmengCommunityAnalytics.Community_ClickPhotoViewMode(mOnCommunityPlayerDialogListener.getEntryName(),
                            user != null ? user.getUserId() : -1);
                } else {
                    UmengCommunityAnalytics.Community_ClickVideoViewMode(mOnCommunityPlayerDialogListener.getEntryName(),
                            user != null ? user.getUserId() : -1);
                }
                // The active strategy's class name is reported, which reflects the mode just
                // applied.
                UmengCommunityAnalytics.CommunityPlay_ClickViewMode(mCommunityPlayerView.getRenderEffectStrategy().getClass().getName());
                updateUI();
            }
        });

        //ratio 0.7
        mCornerBackground.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (CommunityUtils.getScreenSize()[1] * 0.7)));

        // The player is created in code and added at child index 0, so the overlay controls from
        // the layout draw on top of it.
        mCommunityPlayerView = new CommunityPlayerView(getActivity()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // The panorama view inside consumes the touches, so the detector sees them here.
                mGestureDetector.onTouchEvent(event);
                return super.dispatchTouchEvent(event);
            }
        };
        mCornerBackground.addView(mCommunityPlayerView, 0);

        if (SharedPreferenceUtils.getBoolean("is_shown_tips_for_player_dialog", false)) {
            mTvTips.setText("");
        }

        // requestFeature has to run before the dialog's content view is set, and DialogFragment
        // sets it only after onCreateView returns. The window is also made transparent and
        // undimmed.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setDimAmount(0);
        // Touches outside the window do not cancel the dialog, so the background click handler
        // above is the tap-to-close path.
        getDialog().setCanceledOnTouchOutside(false);

        // initData needs both the looked-up views and mCommunityPlayerView, so it runs only after
        // they exist.
        initData();

        return relativeLayout;
    }

    @Override
    public void onStart() {
        // The window size is written into the attributes before super.onStart() shows the dialog,
        // so it fills the application area.
        int[] screenSize = SystemUtils.getApplicationSize(getActivity());
        int width = screenSize[0];
        int height = screenSize[1];
        getDialog().getWindow().getAttributes().width = width;
        getDialog().getWindow().getAttributes().height = height;
        getDialog().getWindow().setGravity(Gravity.CENTER);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lock is acquired again here because onPause releases it.
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        if (mCommunityPlayerView != null) {
            mCommunityPlayerView.onResume();
        }
    }

    @Override
    public void onPause() {
        // The player is paused before the wake lock is released.
        if (mCommunityPlayerView != null) {
            mCommunityPlayerView.onPause();
        }
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        super.onPause();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Each dismissal, including a tap on the background, is passed on to the host.
        if (mOnCommunityPlayerDialogListener != null) {
            mOnCommunityPlayerDialogListener.onDismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Stopping the download here prevents a late result for this view from reaching playSource
        // after the player is gone.
        AirDownloadManager.getInstance().stopDownload(mDownLoadEventId);
        mDownLoadEventId = -1;

        if (mCommunityPlayerView != null) {
            mCornerBackground.removeView(mCommunityPlayerView);
            mCommunityPlayerView.onDestroy();
        }
        mCommunityPlayerView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // This unregister pairs with the register in onCreate and releases the lock in case
        // onPause did not.
        EventBus.getDefault().unregister(this);
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        super.onDestroy();
    }

    /**
     * The order here matters: updateSource must set mPhotoUrl before downloadSource parses and
     * fetches it.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPosition = bundle.getInt("pano_community_player_position");
        }

        mSeekBar.setPadding(0, 0, 0, 0);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress uses the player's position units, which updateUI divides by 1000 to
                    // show seconds. Dragging to the very end seeks to 0 instead: with max 60000, a
                    // progress of 60000 calls seekTo(0).
                    mCommunityPlayerView.seekTo(seekBar.getProgress() >= seekBar.getMax() ? 0 : seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is paused for the whole drag and resumed when the thumb is released.
                mCommunityPlayerView.pause(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mCommunityPlayerView.resume();
            }
        });

        mCommunityPlayerView.setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {
            @Override
            public void onSourceLoadStatusChanged() {
                // The work is posted to the UI thread before any view is touched.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCommunityPlayerView != null) {
                            // When loading ends, the player is put back at Y 0, since
                            // startAnimator may have left it off screen. The media controls are
                            // also shown.
                            if (!mCommunityPlayerView.isLoadingSource()) {
                                mCommunityPlayerView.setY(0);
                            }
                            isShowMediaIcon = !mCommunityPlayerView.isLoadingSource();
                            updateUI();
                        }
                    }
                });
            }

            @Override
            public void onLoadExtraDataStatusChanged() {

            }

            @Override
            public void onSourceLoadError() {
            }

            // Each progress tick refreshes the seek bar, play state and time text.
            @Override
            public void onVideoProgressChanged(long currentPosition, long totalDuration) {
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
            public void onRenderSurfaceSizeChanged(int width, int height) {
            }
        });

        mCommunityPlayerView.setCommunityPlayerViewListener(new CommunityPlayerView.ICommunityPlayerViewListener() {
            @Override
            public void onBufferingStatusChanged(boolean isFinished) {
                // The flag only takes effect at the next updateUI call, for example on the next
                // progress tick.
                isBuffering = !isFinished;
            }

            @Override
            public void onTapUp() {
                // A tap on the player shows or hides the video controls.
                isShowMediaIcon = !isShowMediaIcon;
                updateUI();
            }
        });

        // The first updateUI uses the initial image state, which shows the loading views until the
        // source is known.
        updateUI();

        updateSource(mPosition);

        downloadSource();
    }

    /**
     * Runs on the main thread. It plays the source only for a success or already-downloaded result
     * whose URI matches the current mPhotoUrl, and only the first time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadResultEvent(AirDownloadResultEvent event) {
        // 0: success, -13002: file already downloaded
        if (event.getErrorCode() == -13002 || event.getErrorCode() == 0) {
            if (event.getDownloadParams() != null && event.getDownloadParams().mUri.toString().equals(mPhotoUrl)) {
                // The null check ignores repeated events for the same URL. updateSource clears
                // mFilePath so that the next post can be played.
                if (mFilePath == null) {
                    mFilePath = event.getDownloadParams().mFilePath;
                    CoverParametersConverter.LocalParameters parameters = null;

                    // The post's stored cover view (distance, vertical fov and Euler angles) is
                    // converted into local renderer parameters. Without cover data, null is passed
                    // on to the player.
                    Post post = mOnCommunityPlayerDialogListener.getPost(mPosition);
                    if (post.getCoverData() != null) {
                        CoverParametersConverter.OnlineParameters oParameters = new CoverParametersConverter.OnlineParameters();
                        oParameters.distance = post.getCoverData().distance;
                        oParameters.fov = post.getCoverData().yfov;
                        oParameters.euler = new double[]{post.getCoverData().eulerx, post.getCoverData().eulery, post.getCoverData().eulerz};
                        parameters = new CoverParametersConverter.LocalParameters();
                        CoverParametersConverter.convertFrom(oParameters, parameters);
                    }

                    playSource(parameters);
                }
            }
        }
    }

    private void updateUI() {
        if (mCommunityPlayerView != null) {
            mSeekBar.setProgress((int) mCommunityPlayerView.getVideoCurrentPosition());
            mSeekBar.setMax((int) mCommunityPlayerView.getVideoTotalDuration());
            mBtnPlay.setChecked(mCommunityPlayerView.isPlaying());
            // Milliseconds are rounded to whole seconds. For example, 65400 and 120000 become 65
            // and 120 before formatting.
            mTvTime.setText(SystemUtils.getFormattedTime(Math.round(mCommunityPlayerView.getVideoCurrentPosition() / 1000.0f),
                    Math.round(mCommunityPlayerView.getVideoTotalDuration() / 1000.0f)));
            mBtnVoice.setChecked(CommunityInstance.getInstance().
                    getCommunityDependency().isCommunityPanoVideoVoiceAvailable());
        }

        // Photos never show the video controls. Only the view-mode button appears, and only once
        // the download is done.
        if (mIsImage) {
            mLoadingImg.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mLoadingImg.setBackgroundResource(R.drawable.community_ic_360photo_d);
            mLoadingCircular.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mLoadingBackground.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mBtnStrategy.setVisibility(isImageDownloading ? View.GONE : View.VISIBLE);
            mSeekBar.setVisibility(View.GONE);
            mTvTime.setVisibility(View.GONE);
            mBtnVoice.setVisibility(View.GONE);
            mBtnPlay.setVisibility(View.GONE);
            mPlayBtnCircular.setVisibility(View.GONE);
        } else {
            mLoadingImg.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mLoadingImg.setBackgroundResource(R.drawable.community_ic_panovideo_d);
            mLoadingCircular.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mLoadingBackground.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mBtnStrategy.setVisibility(isShowMediaIcon ? View.VISIBLE : View.GONE);
            mSeekBar.setVisibility(isShowMediaIcon ? View.VISIBLE : View.GONE);
            mTvTime.setVisibility(isShowMediaIcon ? View.VISIBLE : View.GONE);
            mBtnVoice.setVisibility(isShowMediaIcon ? View.VISIBLE : View.GONE);
            mBtnPlay.setVisibility(isImageDownloading ? View.GONE : View.VISIBLE);
            // In video mode, the round progress shows while buffering, or after download while the
            // controls are hidden. With isImageDownloading false and isShowMediaIcon false it is
            // visible; once the controls show and buffering ends it hides.
            mPlayBtnCircular.setVisibility((isBuffering || (!isImageDownloading && !isShowMediaIcon)) ? View.VISIBLE : View.GONE);
        }

        // The button icon follows mPerspectiveIndex, even when that index was reset without
        // changing the strategy.
        switch (Perspective.values()[mPerspectiveIndex]) {
            case PERSPECTIVE:
                mBtnStrategy.setBackgroundResource(R.drawable.community_strategy_perspective);
                break;
            case FISH_EYE:
                mBtnStrategy.setBackgroundResource(R.drawable.community_strategy_fisheye);
                break;
            case LITTLE_STAR:
                mBtnStrategy.setBackgroundResource(R.drawable.community_strategy_planet);
                break;
        }
    }

    /**
     * A new strategy object is created and applied only when the index actually changes.
     */
    private void setPerspectiveEffectStrategy(int perspectiveIndex) {
        if (perspectiveIndex != mPerspectiveIndex) {
            mPerspectiveIndex = perspectiveIndex;
            switch (Perspective.values()[mPerspectiveIndex]) {
                case PERSPECTIVE:
                    mCommunityPlayerView.setRenderEffectStrategy(new PerspectiveStrategy(), true);
                    break;
                case FISH_EYE:
                    mCommunityPlayerView.setRenderEffectStrategy(new FishEye2LittleStartStrategy(), true);
                    break;
                case LITTLE_STAR:
                    mCommunityPlayerView.setRenderEffectStrategy(new LittleStarStrategy(), true);
                    break;
            }
        }
    }

    private boolean isUseFlingFlag = false;

    /**
     * A negative position from the listener means there is no next post, so nothing happens.
     */
    private void onFlingUp() {
        if (mOnCommunityPlayerDialogListener != null) {
            final int position = mOnCommunityPlayerDialogListener.getNextPosition(mPosition);
            if (position >= 0) {
                tryUpdateSource(position, true);
            }
        }
    }

    /**
     * A downward fling moves to the previous post, and a negative position again means there is
     * none.
     */
    private void onFlingDown() {
        if (mOnCommunityPlayerDialogListener != null) {
            final int position = mOnCommunityPlayerDialogListener.getPreviousPosition(mPosition);
            if (position >= 0) {
                tryUpdateSource(position, false);
            }
        }
    }

    /**
     * isUp selects the direction of the slide. For type 2 posts, cancelling the confirm dialog
     * leaves the current post playing and unchanged.
     */
    private void tryUpdateSource(final int position, final boolean isUp) {
        Post post = mOnCommunityPlayerDialogListener.getPost(position);
        // type 2: panoramic video, ask for confirmation before loading
        if (post != null && post.getType() == 2) {
            CommunityUtils.showWifiConfirmDialog(getFragmentManager(), new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                @Override
                public void onConfirmClicked() {
                    updateSource(position);
                    startAnimator(isUp);
                }

                @Override
                public void onCancelClicked() {
                }
            });
        } else {
            updateSource(position);
            startAnimator(isUp);
        }
    }

    /**
     * This only switches state. It stops the old download, pauses the player and picks the URLs,
     * and the caller must then start downloadSource. If getPost returns null, mPosition still
     * moves but the URLs stay as they were.
     */
    private void updateSource(int position) {
        AirDownloadManager.getInstance().stopDownload(mDownLoadEventId);
        mDownLoadEventId = -1;

        mCommunityPlayerView.pause(false);

        mPosition = position;
        Post post = mOnCommunityPlayerDialogListener.getPost(mPosition);
        if (post != null) {
            // Type 1 is treated as a photo. Any other type downloads the video preview as its file
            // and streams the origin URL.
            mIsImage = post.getType() == 1;
            if (!mIsImage) {
                mPhotoUrl = post.getVideoPreviewUrl();
                mVideoUrl = post.getOriginUrl();
            } else {
                mPhotoUrl = post.getOriginUrl();
                mVideoUrl = null;
            }
            mFilePath = null;
        }
    }

    private void downloadSource() {
        // Each download starts from the loading state: loading views visible, controls hidden and
        // no buffering spinner.
        isImageDownloading = true;
        isShowMediaIcon = false;
        isBuffering = false;
        updateUI();

        if (mDownLoadEventId != -1) {
            AirDownloadManager.getInstance().stopDownload(mDownLoadEventId);
            mDownLoadEventId = -1;
        }

        DownloadParams params = new DownloadParams();
        params.mUri = Uri.parse(mPhotoUrl);
        params.mFilePath = AirFileManager.getInstance().getCommunityResourceDownloadPath(mPhotoUrl);
        // Downloads are allowed on any network. For type 2 posts, tryUpdateSource has already
        // asked for confirmation first.
        params.mOnlyDownloadWithWifi = false;
        mDownLoadEventId = FrameworksApplication.getInstance().getEventId();
        AirDownloadManager.getInstance().startDownload(mDownLoadEventId, params);
    }

    /**
     * Photos play from the local file alone. Videos get both the remote URL and the downloaded
     * preview path, loop only on Wi-Fi, and take their volume from the shared voice setting.
     */
    private void playSource(CoverParametersConverter.LocalParameters parameters) {
        isImageDownloading = false;
        if (mIsImage) {
            mCommunityPlayerView.playImageSource(mFilePath, parameters);
        } else {
            mCommunityPlayerView.setY(0);
            mCommunityPlayerView.setLooping(SystemUtils.isWifiNetWorkAvailable());
            mCommunityPlayerView.playVideoSource(mVideoUrl, mFilePath, parameters);
            mCommunityPlayerView.setVolume(CommunityInstance.getInstance().getCommunityDependency()
                    .isCommunityPanoVideoVoiceAvailable() ? 1f : 0f);
        }
        mPerspectiveIndex = 0;
        updateUI();
    }

    /**
     * The player slides up by the corner height plus the status bar for the next post, or down by
     * the corner height for the previous one, over 250 ms. The download of the new post starts
     * only when the slide ends.
     */
    public void startAnimator(boolean isUp) {
        ValueAnimator animator;
        if (isUp) {
            animator = ValueAnimator.ofFloat(0f, -mCornerBackground.getHeight() - SystemUtils.getStatusBarHeight());
        } else {
            animator = ValueAnimator.ofFloat(0f, mCornerBackground.getHeight());
        }
        animator.setRepeatCount(0);
        animator.setDuration(250);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        // The player keeps its final off-screen Y until the load-status callback or playSource
        // sets it back to 0.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mCommunityPlayerView != null) {
                    mCommunityPlayerView.setY((Float) animation.getAnimatedValue());
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                downloadSource();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * This must be called before the dialog's view is created.
     */
    public void setOnCommunityPlayerDialogListener(IOnCommunityPlayerDialogListener listener) {
        mOnCommunityPlayerDialogListener = listener;
    }

    /**
     * The dialog calls getPost for the current and target positions and handles null in
     * updateSource and tryUpdateSource. getNextPosition and getPreviousPosition return a negative
     * value when no neighbour exists.
     */
    public interface IOnCommunityPlayerDialogListener {
        void onDismiss();

        Post getPost(int position);

        int getNextPosition(int currentPosition);

        int getPreviousPosition(int currentPosition);

        String getEntryName();
    }

    /**
     * The declared order sets both the tap cycle and the meaning of index 0, which is FISH_EYE.
     */
    private enum Perspective {
        FISH_EYE,
        PERSPECTIVE,
        LITTLE_STAR;
    }
}
