/*
 * Shows one community post's panorama photo or video in a full-window dialog. It first downloads
 * the photo, or the video's preview, and plays once an EventBus download result for that URL
 * arrives. A host listener supplies posts by position, neighbouring positions for vertical flings,
 * an entry name for analytics and a dismiss callback. Switching posts runs in a fixed order:
 * updateSource swaps the position and URLs, startAnimator slides the view out, the animation end
 * calls downloadSource, and the result handler calls playSource. updateUI derives every control's
 * visibility from the shared flags mIsImage, isImageDownloading, isShowMediaIcon and isBuffering,
 * so a flag change only shows after the next updateUI call.
 */
package com.melsatra.insta360one.ui.community;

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

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360.sdk.render.util.CoverParametersConverter;
import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengCommunityAnalytics;
import com.melsatra.insta360one.event.AirDownloadResultEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirDownloadManager;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.model.manager.DownloadParams;
import com.melsatra.insta360one.ui.community.bean.struct.Post;
import com.melsatra.insta360one.ui.community.bean.struct.User;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.ui.view.CircularProgress;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.ui.view.player.BasePlayerView;
import com.melsatra.insta360one.ui.view.player.CommunityPlayerView;
import com.melsatra.insta360one.ui.view.player.FishEye2LittleStartStrategy;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SharedPreferenceUtils;
import com.melsatra.insta360one.util.SystemUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 广场播放弹窗
 */
public class AirCommunityPlayerDialog extends DialogFragment {

    /**
     * Full-window layer behind the player; tapping it records that the tip has been seen and
     * dismisses the dialog.
     */
    @Bind(R.id.dialog_community_player_background)
    RelativeLayout mBackground;

    /**
     * Holds the player view at child index 0. Its height, set to 70% of the screen in
     * onCreateView, is also the slide distance used by startAnimator.
     */
    @Bind(R.id.dialog_community_corner_background)
    RelativeLayout mCornerBackground;

    @Bind(R.id.dialog_community_loading_img)
    ImageView mLoadingImg;

    @Bind(R.id.dialog_community_loading_progress)
    CircularProgress mLoadingCircular;

    @Bind(R.id.dialog_community_player_voice)
    RadioButton mBtnVoice;

    @Bind(R.id.dialog_community_player_progress)
    SeekBar mSeekBar;

    @Bind(R.id.dialog_community_player_play)
    RadioButton mBtnPlay;

    /**
     * Spinner shown over the play button while buffering, or for a downloaded video whose controls
     * are hidden.
     */
    @Bind(R.id.dialog_community_player_play_circular_progress)
    CircularProgress mPlayBtnCircular;

    @Bind(R.id.dialog_community_player_time)
    TextView mTvTime;

    @Bind(R.id.dialog_community_player_strategy)
    Button mBtnStrategy;

    @Bind(R.id.dialog_community_loading_background)
    LinearLayout mLoadingBackground;

    /**
     * Blanked in onCreateView once a background tap in any earlier dialog has set the shared
     * preference flag.
     */
    @Bind(R.id.dialog_community_tips)
    TextView mTvTips;

    /**
     * The ordinal is what mPerspectiveIndex stores, and the strategy button cycles in declaration
     * order: FISH_EYE, PERSPECTIVE, LITTLE_STAR, then back to FISH_EYE.
     */
    private enum Perspective {
        FISH_EYE, PERSPECTIVE, LITTLE_STAR
    }

    /**
     * Created in onCreateView and nulled in onDestroyView. Animator updates and UI-thread
     * runnables check it for null because they can run after the view is destroyed.
     */
    private CommunityPlayerView mCommunityPlayerView;

    /**
     * Fed every touch by the player view's dispatchTouchEvent override. Only its onFling callback
     * acts on the events.
     */
    private GestureDetector mGestureDetector;

    // 当前位置
    private int mPosition;

    // 视角效果顺序
    private int mPerspectiveIndex = 0;

    // 是否为 Image 类型
    private boolean mIsImage = true;

    // 是否正在下载中
    private boolean isImageDownloading = true;

    // 是否显示 seekbar, play button 等
    private boolean isShowMediaIcon = false;

    // 是否正在 buffer 中
    private boolean isBuffering;

    // 图片地址
    private String mPhotoUrl = "";

    // 视频地址
    private String mVideoUrl = "";

    // 本地文件地址
    private String mFilePath;

    /**
     * Id of the download in flight, or -1 when none. It is passed to stopDownload before each new
     * download and when the view is destroyed.
     */
    private int mDownLoadEventId;

    /**
     * Must be set before onCreateView, because initData calls updateSource, which calls getPost on
     * this listener without a null check.
     */
    private IOnCommunityPlayerDialogListener mOnCommunityPlayerDialogListener;

    private final Logger sLogger = Logger.getLogger(AirCommunityPlayerDialog.class);

    private boolean isUseFlingFlag = false;

    /**
     * Created and acquired in onCreate. onResume and onPause acquire and release it, and onDestroy
     * releases it if still held.
     */
    private PowerManager.WakeLock mWakeLock;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onAirDownloadResultEvent receive download results until onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT keeps the display bright while held, and ON_AFTER_RELEASE restarts the
        // screen timeout on release. The tag is this instance's string.
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, this.toString());
        // Because it is acquired here, the first onResume finds the lock already held and does not
        // acquire it a second time.
        mWakeLock.acquire();
        mGestureDetector = new GestureDetector(AirApplication.getInstance(), new GestureDetector.OnGestureListener() {
            // Minimum vertical travel, in pixels, between the down and up events for a swipe to
            // count.
            private static final int FLING_DISTANCE = 50;

            @Override
            public boolean onDown(MotionEvent motionEvent) {
                // Returning false here does not stop later events, because the detector is fed
                // straight from dispatchTouchEvent rather than through a touch listener.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // Only vertical travel counts, and velocity is ignored. For example, a down event
                // at y=900 and an up event at y=820 gives 80 > 50, so the dialog moves to the next
                // post. A travel of 30 either way returns false and nothing happens.
                if (e1.getY() - e2.getY() > FLING_DISTANCE) {
                    // 上滑
                    isUseFlingFlag = true;
                    sLogger.d("onFling, Up");
                    onFlingUp();
                    return true;
                } else if (e2.getY() - e1.getY() > FLING_DISTANCE) {
                    // 下滑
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
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout dialogContent = (RelativeLayout) inflater.inflate(R.layout.dialog_community_player, container, false);
        ButterKnife.bind(this, dialogContent);
        // Fixes the content height at 70% of the screen height, for example 1920 × 0.7 = 1344 px.
        mCornerBackground.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (SystemUtils.getScreenSize()[1] * 0.7)));
        mCommunityPlayerView = new CommunityPlayerView(getActivity()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                // The panorama view inside consumes the touches, so the detector sees them here.
                mGestureDetector.onTouchEvent(event);
                return super.dispatchTouchEvent(event);
            }
        };
        // Index 0 puts the player beneath the loading overlay and controls declared in the layout.
        mCornerBackground.addView(mCommunityPlayerView, 0);
        // The background click handler sets this flag, so the tip text appears only until the user
        // first closes a dialog that way.
        if (SharedPreferenceUtils.getBoolean("is_shown_tips_for_player_dialog", false)) {
            mTvTips.setText("");
        }
        // requestFeature has to run before the dialog's content is set, which DialogFragment does
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent background and zero dim leave only the layout visible. Outside-touch
        // cancel is off, so the background view handles taps itself.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setDimAmount(0f);
        getDialog().setCanceledOnTouchOutside(false);
        // Runs last because it needs both the bound views and the player view created above.
        initData();
        return dialogContent;
    }

    @Override
    public void onStart() {
        int[] size = SystemUtils.getApplicationSize(getActivity());
        int widthPixels = size[0];
        int heightPixels = size[1];
        // The window size is set before super.onStart, which is where DialogFragment shows the
        // dialog.
        getDialog().getWindow().getAttributes().width = widthPixels;
        getDialog().getWindow().getAttributes().height = heightPixels;
        getDialog().getWindow().setGravity(Gravity.CENTER);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Wake locks are reference-counted by default, so the isHeld check keeps acquire and
        // release calls matched.
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        if (mCommunityPlayerView != null) {
            mCommunityPlayerView.onResume();
        }
    }

    @Override
    public void onPause() {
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
        // The host is notified only after the framework has handled the dismissal.
        super.onDismiss(dialog);
        if (mOnCommunityPlayerDialogListener != null) {
            mOnCommunityPlayerDialogListener.onDismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops any pending download before the view goes away.
        AirDownloadManager.getInstance().stopDownload(mDownLoadEventId);
        mDownLoadEventId = -1;
        if(mCommunityPlayerView != null) {
            // The player is detached before onDestroy and then nulled, so late callbacks see null
            // and skip their work.
            mCornerBackground.removeView(mCommunityPlayerView);
            mCommunityPlayerView.onDestroy();
        }
        mCommunityPlayerView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        super.onDestroy();
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, or without the key, the position stays at 0.
            mPosition = bundle.getInt("pano_community_player_position");
        }
        // 去掉 SeekBar 自带的 padding
        mSeekBar.setPadding(0, 0, 0, 0);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // updateUI calls setProgress on every refresh, which fires this callback with
                // fromUser false, so only user drags seek the player.
                if (fromUser) {
                    // Dropping the thumb at the end restarts playback from the start. For example,
                    // with max 10000 and progress 10000, it seeks to 0.
                    mCommunityPlayerView.seekTo(seekBar.getProgress() >= seekBar.getMax() ?
                            0 : seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The player is held paused for the length of the drag and resumed when the finger
                // lifts.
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
                // The listener's work is posted to the main thread, and the runnable checks for
                // null because the view may be destroyed before it runs.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCommunityPlayerView != null) {
                            // 加载完成后复位播放视图位置
                            if(!mCommunityPlayerView.isLoadingSource()) {
                                mCommunityPlayerView.setY(0f);
                            }
                            // The controls become visible exactly when loading finishes and hide
                            // again whenever loading restarts.
                            isShowMediaIcon = !mCommunityPlayerView.isLoadingSource();
                            AirCommunityPlayerDialog.this.updateUI();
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

            @Override
            public void onVideoProgressChanged(long current, long total) {
                // Each progress tick refreshes the seek bar, time label and play state.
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
            public void onBufferingStatusChanged(boolean finished) {
                // The flag is only stored here; the spinner changes on the next updateUI call.
                isBuffering = !finished;
            }

            @Override
            public void onTapUp() {
                // Tapping the player toggles the controls on and off.
                isShowMediaIcon = !isShowMediaIcon;
                updateUI();
            }
        });

        // First shows the loading state, then loads the post's URLs for the starting position,
        // then starts the download that leads to playback.
        updateUI();
        updateSource(mPosition);
        downloadSource();
    }

    private void updateUI() {
        if (mCommunityPlayerView != null) {
            mSeekBar.setProgress((int) mCommunityPlayerView.getVideoCurrentPosition());
            mSeekBar.setMax((int) mCommunityPlayerView.getVideoTotalDuration());
            mBtnPlay.setChecked(mCommunityPlayerView.isPlaying());
            // Both values are divided by 1000 and rounded, so 65400 becomes 65 and 65600 becomes
            // 66.
            mTvTime.setText(SystemUtils.getFormattedTime(Math.round(mCommunityPlayerView.getVideoCurrentPosition() / 1000f),
                    Math.round(mCommunityPlayerView.getVideoTotalDuration() / 1000f)));
            // The voice flag lives on the application object, so the on/off choice carries over
            // between dialogs.
            mBtnVoice.setChecked(AirApplication.getInstance().mIsCommunityPanoVideoVoiceAvailable);
        }
        // For photos every video control stays hidden, and the strategy button appears once the
        // download finishes.
        if (mIsImage) {
            mLoadingImg.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mLoadingImg.setBackgroundResource(R.drawable.community_ic_360photo_n);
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
            mLoadingImg.setBackgroundResource(R.drawable.community_ic_360vedio_play_n);
            mLoadingCircular.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mLoadingBackground.setVisibility(isImageDownloading ? View.VISIBLE : View.GONE);
            mBtnStrategy.setVisibility(isShowMediaIcon ? View.VISIBLE : View.GONE);
            mSeekBar.setVisibility(isShowMediaIcon ? View.VISIBLE : View.GONE);
            mTvTime.setVisibility(isShowMediaIcon ? View.VISIBLE : View.GONE);
            mBtnVoice.setVisibility(isShowMediaIcon ? View.VISIBLE : View.GONE);
            // A downloaded video with hidden controls shows both the play button and the spinner;
            // tapping the player hides the spinner unless buffering.
            mBtnPlay.setVisibility(isImageDownloading ? View.GONE : View.VISIBLE);
            mPlayBtnCircular.setVisibility((isBuffering || (!isImageDownloading && !isShowMediaIcon)) ? View.VISIBLE : View.GONE);
        }
        // The strategy button's icon follows mPerspectiveIndex.
        switch (Perspective.values()[mPerspectiveIndex]) {
            case FISH_EYE:
                mBtnStrategy.setBackgroundResource(R.drawable.community_strategy_fisheye);
                break;
            case PERSPECTIVE:
                mBtnStrategy.setBackgroundResource(R.drawable.community_strategy_perspective);
                break;
            case LITTLE_STAR:
                mBtnStrategy.setBackgroundResource(R.drawable.community_strategy_planet);
                break;
        }
    }

    @OnClick({R.id.dialog_community_player_background, R.id.dialog_community_player_play
            , R.id.dialog_community_player_voice
            , R.id.dialog_community_player_strategy})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_community_player_voice:
                // Toggles the application-wide flag, then applies it as volume 1 or 0.
                AirApplication.getInstance().mIsCommunityPanoVideoVoiceAvailable = !AirApplication.getInstance().mIsCommunityPanoVideoVoiceAvailable;
                mCommunityPlayerView.setVolume(AirApplication.getInstance().mIsCommunityPanoVideoVoiceAvailable ? 1.0f : 0.0f);
                User user3 = mOnCommunityPlayerDialogListener.getPost(mPosition).getUser();
                // A post without a user is logged with user id -1.
                UmengCommunityAnalytics.Community_Click360Sound(mOnCommunityPlayerDialogListener.getEntryName(), user3 == null ? -1 : user3.getUserId(), AirApplication.getInstance().mIsCommunityPanoVideoVoiceAvailable);
                updateUI();
                break;
            case R.id.dialog_community_player_play:
                if (mCommunityPlayerView.isPlaying()) {
                    mCommunityPlayerView.pause(true);
                } else {
                    mCommunityPlayerView.resume();
                }
                updateUI();
                break;
            case R.id.dialog_community_player_strategy:
                // Strategy clicks are ignored until the current download finishes.
                if (!isImageDownloading) {
                    // Wraps around past the last entry. For example, index 2 becomes 3, which is
                    // at least 3 values, so it resets to 0.
                    int index = mPerspectiveIndex + 1;
                    if (index >= Perspective.values().length) {
                        index = 0;
                    }
                    setPerspectiveEffectStrategy(index);
                    User user1 = mOnCommunityPlayerDialogListener.getPost(mPosition).getUser();
                    if (mIsImage) {
                        UmengCommunityAnalytics.Community_ClickPhotoViewMode(mOnCommunityPlayerDialogListener.getEntryName(),
                                user1 != null ? user1.getUserId() : -1);
                    } else {
                        UmengCommunityAnalytics.Community_ClickVideoViewMode(mOnCommunityPlayerDialogListener.getEntryName(),
                                user1 != null ? user1.getUserId() : -1);
                    }
                    // Logs the class name of the strategy now in effect.
                    UmengCommunityAnalytics.CommunityPlay_ClickViewMode(mCommunityPlayerView.getRenderEffectStrategy().getClass().getName());
                    updateUI();
                }
                break;
            case R.id.dialog_community_player_background:
                // Remembering the tap makes later dialogs blank the tip text.
                SharedPreferenceUtils.setBoolean("is_shown_tips_for_player_dialog", true);
                UmengCommunityAnalytics.CommunityPlay_ClickBlankClose(mOnCommunityPlayerDialogListener.getEntryName());
                dismiss();
                break;
            default:
                break;
        }
    }

    private void setPerspectiveEffectStrategy(int index) {
        // Choosing the current index does nothing, so the same strategy is not set again.
        if (index != mPerspectiveIndex) {
            mPerspectiveIndex = index;
            switch (Perspective.values()[mPerspectiveIndex]) {
                case FISH_EYE:
                    mCommunityPlayerView.setRenderEffectStrategy(new FishEye2LittleStartStrategy(), true);
                    break;
                case PERSPECTIVE:
                    mCommunityPlayerView.setRenderEffectStrategy(new PerspectiveStrategy(), true);
                    break;
                case LITTLE_STAR:
                    mCommunityPlayerView.setRenderEffectStrategy(new LittleStarStrategy(), true);
                    break;
                default:
                    break;
            }
        }
    }

    private void onFlingUp() {
        if (mOnCommunityPlayerDialogListener != null) {
            // A negative position means there is no neighbour, and the current post stays.
            int position = mOnCommunityPlayerDialogListener.getNextPosition(mPosition);
            if (position >= 0) {
                tryUpdateSource(position, true);
            }
        }
    }

    private void onFlingDown() {
        if (mOnCommunityPlayerDialogListener != null) {
            int position = mOnCommunityPlayerDialogListener.getPreviousPosition(mPosition);
            if (position >= 0) {
                tryUpdateSource(position, false);
            }
        }
    }

    /**
     * isUp picks the slide direction. If the confirmation is cancelled, the position, URLs and
     * view all stay unchanged.
     */
    private void tryUpdateSource(final int position, final boolean isUp) {
        final Post post = mOnCommunityPlayerDialogListener.getPost(position);
        // 视频类型先确认网络
        if (post != null && post.getType() == 2) {
            CommunityUtils.showWifiConfirmDialog(getFragmentManager(), new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                @Override
                public void onConfirmClicked() {
                    updateSource(position);
                    // 继续滑动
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

    private void updateSource(int position) {
        // Stops the old download and pauses the player, but does not start the new download. The
        // caller does that through initData or the animation end.
        AirDownloadManager.getInstance().stopDownload(mDownLoadEventId);
        mDownLoadEventId = -1;
        mCommunityPlayerView.pause(false);
        mPosition = position;
        Post post = mOnCommunityPlayerDialogListener.getPost(mPosition);
        if (post != null) {
            // Type 1 downloads the origin URL as the photo. Any other type downloads the preview
            // URL and passes the origin URL to the player as the video.
            mIsImage = post.getType() == 1;
            if (!mIsImage) {
                this.mPhotoUrl = post.getVideoPreviewUrl();
                this.mVideoUrl = post.getOriginUrl();
            } else {
                this.mPhotoUrl = post.getOriginUrl();
                this.mVideoUrl = null;
            }
            // Resetting the path re-arms the result handler, which only plays when the path is
            // null. If the post is null, the previous URLs and path remain.
            this.mFilePath = null;
        }
    }

    private void downloadSource() {
        // These resets show the loading overlay and hide the controls while the file is fetched.
        isImageDownloading = true;
        isShowMediaIcon = false;
        isBuffering = false;

        updateUI();
        if (mDownLoadEventId != -1) {
            AirDownloadManager.getInstance().stopDownload(mDownLoadEventId);
            mDownLoadEventId = -1;
        }
        DownloadParams downloadParams = new DownloadParams();
        downloadParams.mUri = Uri.parse(mPhotoUrl);
        // The local path is derived from the URL, so repeat requests for the same URL target the
        // same file.
        downloadParams.mFilePath = AirFileManager.getInstance().getCommunityResourceDownloadPath(mPhotoUrl);
        // The download is allowed on mobile data as well as Wi-Fi.
        downloadParams.mOnlyDownloadWithWifi = false;
        // Each download takes a new id from the application, and result events are matched by URL
        // rather than by id.
        mDownLoadEventId = AirApplication.getInstance().getEventId();
        AirDownloadManager.getInstance().startDownload(mDownLoadEventId, downloadParams);
    }

    private void playSource(CoverParametersConverter.LocalParameters localParameters) {
        isImageDownloading = false;
        if (mIsImage) {
            mCommunityPlayerView.playImageSource(mFilePath, localParameters);
        } else {
            // 复位播放视图位置
            mCommunityPlayerView.setY(0f);
            // The video loops only when Wi-Fi is available, and the saved volume is applied after
            // the source is set.
            mCommunityPlayerView.setLooping(SystemUtils.isWifiNetWorkAvailable());
            mCommunityPlayerView.playVideoSource(mVideoUrl, mFilePath, localParameters);
            mCommunityPlayerView.setVolume(AirApplication.getInstance().mIsCommunityPanoVideoVoiceAvailable ? 1.0f : 0f);
        }
        // Resetting the index to 0 makes the next strategy click select PERSPECTIVE.
        mPerspectiveIndex = 0;
        updateUI();
    }

    public void startAnimator(final boolean isUp) {
        ValueAnimator valueAnimator;
        if (isUp) {
            // Slides the player fully past the top edge. For example, a height of 1344 and a 72 px
            // status bar animate from 0 to -1416.
            valueAnimator = ValueAnimator.ofFloat(0f, -mCornerBackground.getHeight() - SystemUtils.getStatusBarHeight());
        } else {
            valueAnimator = ValueAnimator.ofFloat(0f, mCornerBackground.getHeight());
        }
        valueAnimator.setRepeatCount(0);
        valueAnimator.setDuration(250);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mCommunityPlayerView != null) {
                    // Only the player view moves, and it returns to 0 when the new source finishes
                    // loading or starts playing.
                    mCommunityPlayerView.setY((Float) animation.getAnimatedValue());
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The next download begins only after the slide finishes, with the URLs already
                // switched by updateSource.
                downloadSource();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        valueAnimator.start();
    }

    /**
     * Delivered on the main thread, so the handler can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadResultEvent(AirDownloadResultEvent event) {
        // 0: 成功, -13002: 已下载
        if (event.getErrorCode() == 0
                || event.getErrorCode() == -13002) {
            // The URL check drops results from downloads of earlier posts, and the null path check
            // lets only the first matching result start playback.
            if (event.getDownloadParams().mUri.toString().equals(mPhotoUrl) && mFilePath == null) {
                mFilePath = event.getDownloadParams().mFilePath;
                CoverParametersConverter.LocalParameters localParameters = null;
                Post post = mOnCommunityPlayerDialogListener.getPost(mPosition);
                // When the post has cover data, its distance, field of view and Euler angles are
                // converted into local parameters for the starting view; otherwise they stay null.
                if (post.getCoverData() != null) {
                    CoverParametersConverter.OnlineParameters op = new CoverParametersConverter.OnlineParameters();
                    op.distance = post.getCoverData().distance;
                    op.fov = post.getCoverData().yfov;
                    op.euler = new double[]{post.getCoverData().eulerx, post.getCoverData().eulery, post.getCoverData().eulerz};
                    localParameters = new CoverParametersConverter.LocalParameters();
                    CoverParametersConverter.convertFrom(op, localParameters);
                    sLogger.i("ldhlocalParameters" + localParameters.distance + "," + localParameters.fov + "," + localParameters.matrix);

                }
                playSource(localParameters);
            }
        }
    }

    public void setOnCommunityPlayerDialogListener(IOnCommunityPlayerDialogListener listener) {
        mOnCommunityPlayerDialogListener = listener;
    }

    /**
     * Implemented by the host that owns the post list; positions it returns are passed back
     * unchanged to getPost.
     */
    public interface IOnCommunityPlayerDialogListener {
        String getEntryName();

        int getNextPosition(int currentPosition);

        int getPreviousPosition(int currentPosition);

        Post getPost(int position);

        void onDismiss();
    }
}
