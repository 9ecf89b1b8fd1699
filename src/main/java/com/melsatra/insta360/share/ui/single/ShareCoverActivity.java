/*
 * Shows a preview of the first work in the share manager's list so the user can choose a cover
 * frame, view angle and aspect ratio, then exports that cover and returns the chosen settings to
 * the caller. onCreate reads the ratio and any earlier cover settings from the intent, builds the
 * player with a render strategy picked from those values, and restores the earlier view if there
 * is one. The seek bar, the ratio button and the player's seek callback all call updateUI to keep
 * the controls in step with the player. The confirm button starts an export, and the export
 * callback finishes the activity with the gathered parameters or with a cancel.
 */
package com.melsatra.insta360.share.ui.single;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.strategy.BaseRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.share.analytics.UmengShareAnalytics;
import com.melsatra.insta360.share.analytics.UmengShareUtils;
import com.melsatra.insta360.share.model.AirShareManager;
import com.melsatra.insta360.share.model.single.ShareCoverParams;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.util.ShareAppConstants;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.melsatra.insta360.ui.view.player.BasePlayerView;
import com.melsatra.insta360.ui.view.player.CoverPlayerView;
import com.melsatra.insta360.ui.view.player.FishEye2LittleStartStrategy;
import com.melsatra.insta360.util.SystemUtils;

import discreteseekbar.DiscreteSeekBar;

/**
 * 封面预览页面
 */
public class ShareCoverActivity extends FrameworksActivity {

    public static Logger sLogger = Logger.getLogger(ShareCoverActivity.class);

    TextView mTvCurrentTime;

    TextView mTvTotalTime;

    DiscreteSeekBar mPlayerProgress;

    TextView mTvRatio;

    TextView mTvCoverTip;

    FrameLayout mFlPlayerContainer;

    HeaderBar mHeaderBar;

    TextView mTvConfirm;

    private CoverPlayerView mPlayer;

    /**
     * Current preview aspect ratio as width and height parts, such as 16 and 9; it drives both the
     * ratio label and the player's size.
     */
    private int mRatioWidth;
    private int mRatioHeight;
    private AirWork mAirWork;
    private ShareCoverParams mShareCoverParams;
    /**
     * One-shot flag so the first window focus applies the saved ratio once, after the container
     * has been measured.
     */
    private boolean mIsInit;
    private ShareType mShareType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_cover);

        ((TextView)findViewById(R.id.share_cover_confirm)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        ((TextView)findViewById(R.id.share_cover_tip)).setText(FrameworksStringUtils.getInstance().getString(R.string.share_export_covet_tip));

        mTvRatio = (TextView) findViewById(R.id.share_cover_ratio);
        mTvTotalTime = (TextView) findViewById(R.id.share_cover_player_total_time);
        mPlayerProgress = (DiscreteSeekBar) findViewById(R.id.share_cover_player_progress);
        mTvCoverTip = (TextView) findViewById(R.id.share_cover_tip);
        mFlPlayerContainer = (FrameLayout) findViewById(R.id.share_cover_player_container);
        mHeaderBar = (HeaderBar) findViewById(R.id.share_cover_headerBar);
        mTvCurrentTime = (TextView) findViewById(R.id.share_cover_player_current_time);
        mTvConfirm = (TextView) findViewById(R.id.share_cover_confirm);

        mIsInit = true;


        Intent intent = getIntent();
        // The work always comes from index 0 of the share manager's list, so that list must be
        // non-empty before this screen opens.
        mAirWork = AirShareManager.getInstance().getAirWorkList().get(0);
        mShareType = (ShareType) intent.getSerializableExtra("share_single_sharetype");
        mShareCoverParams = (ShareCoverParams) intent.getSerializableExtra("share_cover_params");
        // Earlier cover settings supply the ratio only for 360 panorama shares; every other case
        // reads the intent extras, which default to 1:1.
        if (mShareType == ShareType.PANORAMA360 && mShareCoverParams != null) {
            mRatioWidth = mShareCoverParams.mRatioWidth;
            mRatioHeight = mShareCoverParams.mRatioHeight;
        } else {
            mRatioWidth = intent.getIntExtra("share_single_ratio_width", 1);
            mRatioHeight = intent.getIntExtra("share_single_ratio_height", 1);
        }
        sLogger.i("shareCoverParams: " + (mShareCoverParams == null ? "null" : mShareCoverParams.toString()));



        // Must run after the intent is read, because getStrategy inspects mAirWork,
        // mShareCoverParams and mShareType.
        initPlayer();

        mPlayerProgress.setPadding(0, 0, 0, 0);
        mPlayerProgress.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    // A drag to the very end seeks back to the start instead: with max 10000 and
                    // progress 10000 the player seeks to 0.
                    mPlayer.seekTo(seekBar.getProgress() >= seekBar.getMax() ? 0 : seekBar.getProgress());
                    updateUI();
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        mPlayer.setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {
            @Override
            public void onLoadExtraDataStatusChanged() {

            }

            @Override
            public void onSourceLoadStatusChanged() {
                
            }

            @Override
            public void onSourceLoadError() {
                
            }

            @Override
            public void onVideoProgressChanged(long position, long length) {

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

        mPlayer.setCoverPlayerViewListener(new CoverPlayerView.ICoverPlayerViewListener() {
            @Override
            public void onCoverSourceExported(String path, int errorCode) {
                // An error code of 0 means success; any other value returns RESULT_CANCELED with
                // no data.
                if (errorCode == 0) {
                    // Reuses the incoming parameters when present, so any fields not set below
                    // keep their earlier values.
                    if (mShareCoverParams == null) {
                        mShareCoverParams = new ShareCoverParams();
                    }

                    mShareCoverParams.mCoverSourcePath = path;
                    mShareCoverParams.mRatioWidth = mRatioWidth;
                    mShareCoverParams.mRatioHeight = mRatioHeight;
                    mShareCoverParams.mFov = mPlayer.getFov();
                    mShareCoverParams.mDistance = mPlayer.getDistance();
                    mShareCoverParams.mSeekPosition = (int) mPlayer.getVideoCurrentPosition();

                    GestureController gestureController = mPlayer.getGestureController();
                    // The view matrix and quaternion are saved only when the player has a gesture
                    // controller; otherwise the earlier values stay in place.
                    if (gestureController != null) {
                        mShareCoverParams.mExtraMatrix = gestureController.getTraceMatrix();
                        mShareCoverParams.mQuaternion = gestureController.getHolderQuaternion();
                    }

                    Intent intent = new Intent();
                    intent.putExtra("share_cover_params", mShareCoverParams);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }

            @Override
            public void onCoverSeekComplete() {
                updateUI();
            }
        });

        // Restores the earlier field of view, distance, view matrix and seek position so the user
        // resumes editing where they left off.
        if (mShareCoverParams != null) {
            BasePlayerView.RestoreStateParams restoreStateParams = new BasePlayerView.RestoreStateParams();
            restoreStateParams.mFov = mShareCoverParams.mFov;
            restoreStateParams.mDistance = mShareCoverParams.mDistance;
            restoreStateParams.mExtraMatrix = mShareCoverParams.mExtraMatrix;
            restoreStateParams.mSeekPosition = mShareCoverParams.mSeekPosition;

            mPlayer.playAirWork(mAirWork, restoreStateParams);
        } else {
            mPlayer.playAirWork(mAirWork,null);
        }

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_edit_cover_entry_title));

        mTvRatio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap moves to the next ratio in the cycle 1:1, 4:3, 16:9, 9:16 and back to
                // 1:1; any other ratio, such as one from the intent, resets to 1:1.
                if (mRatioWidth == 1 && mRatioHeight == 1) {
                    setPreviewRatio(4, 3);
                } else if (mRatioWidth == 4 && mRatioHeight == 3) {
                    setPreviewRatio(16, 9);
                } else if (mRatioWidth == 16 && mRatioHeight == 9) {
                    setPreviewRatio(9, 16);
                } else if (mRatioWidth == 9 && mRatioHeight == 16) {
                    setPreviewRatio(1, 1);
                } else {
                    setPreviewRatio(1, 1);
                }

                updateUI();
            }
        });

        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                // The export finishes asynchronously through onCoverSourceExported, which also
                // closes the activity; the loading indicator stays until then.
                mPlayer.export(Environment.getExternalStorageDirectory() + ShareAppConstants.Constants.DIR_MAIN_CACHE_COVER_COVERSOURCE);

                UmengShareAnalytics.countShareCoverConfirm(UmengShareUtils.getShareType(!mAirWork.isUnPanorama(), mAirWork.isPhoto(), mShareType)
                        , AirShareManager.getInstance().getShareTarget().getId());
            }
        });

        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPlayer.onResume();
    }

    @Override
    public void onPause() {

        // The player is paused before the activity's own pause and destroyed before the activity's
        // destroy, so it releases its resources while the activity is still valid.
        mPlayer.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mPlayer.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Measured sizes are known only once the layout has run, so the first focus is the
        // earliest point at which setPreviewRatio can fit the player.
        if (hasFocus && mIsInit) {
            mIsInit = false;
            setPreviewRatio(mRatioWidth, mRatioHeight);
        }
    }

    private void initPlayer() {
        mPlayer = new CoverPlayerView(this);
        mPlayer.setRenderInitEffectStrategy(getStrategy());
        mFlPlayerContainer.addView(mPlayer);
    }

    /**
     * Refreshes every player control from the player's current state; photos hide the seek bar and
     * time label because they have no timeline.
     */
    private void updateUI() {
        mPlayerProgress.setVisibility(mAirWork.isPhoto() ? View.GONE : View.VISIBLE);
        mPlayerProgress.setMax((int) mPlayer.getVideoTotalDuration());
        mPlayerProgress.setProgress((int) mPlayer.getVideoCurrentPosition());

        mTvCurrentTime.setVisibility(mAirWork.isPhoto() ? View.GONE : View.VISIBLE);
        // Milliseconds are rounded to whole seconds: a position of 12600 ms becomes 13 s, while
        // the total is divided as a long first, so 65900 ms becomes 65 s.
        mTvCurrentTime.setText(
                SystemUtils.getFormattedTime(Math.round(mPlayer.getVideoCurrentPosition() / 1000f))
                        + "/" + SystemUtils.getFormattedTime(Math.round(mPlayer.getVideoTotalDuration() / 1000)));

        mTvTotalTime.setVisibility(View.GONE);
        // The ratio button is shown only for 360 panorama shares.
        mTvRatio.setVisibility(mShareType == ShareType.PANORAMA360 ? View.VISIBLE : View.GONE);
    }

    /**
     * Fits the largest box of the given ratio inside the container and centres it. Example with a
     * 1080 by 1500 container: 16:9 gives 1080/16 = 67 times 9 = 603, which fits, so the size is
     * 1080 by 607; 9:16 gives 120 times 16 = 1920, which is over 1500, so the size is 843 by 1500.
     */
    private void setPreviewRatio(int width, int height) {
        mRatioWidth = width;
        mRatioHeight = height;

        mTvRatio.setText(mRatioWidth + ":" + mRatioHeight);

        int maxWidth = mFlPlayerContainer.getMeasuredWidth();
        int maxHeight = mFlPlayerContainer.getMeasuredHeight();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPlayer.getLayoutParams();
        params.gravity = Gravity.CENTER;
        if (maxWidth / mRatioWidth * mRatioHeight > maxHeight) {
            params.width = mRatioWidth * maxHeight / mRatioHeight;
            params.height = maxHeight;
        } else {
            params.width = maxWidth;
            params.height = mRatioHeight * maxWidth / mRatioWidth;
        }
        mPlayer.setLayoutParams(params);
    }

    /**
     * Non-panorama works use the fish-eye strategy, 360 panorama shares use the
     * fish-eye-to-little-star strategy, and other panorama shares use little star; when earlier
     * cover settings exist, the X angle of the panorama strategies is set to 0.
     */
    private IRenderEffectStrategy getStrategy() {
        BaseRenderEffectStrategy strategy = null;
        if (!mAirWork.isUnPanorama()) {
            if (mShareCoverParams != null) {
                if (mShareType == ShareType.PANORAMA360) {
                    FishEye2LittleStartStrategy fishEye2LittleStartStrategy = new FishEye2LittleStartStrategy();
                    strategy = fishEye2LittleStartStrategy;
                    fishEye2LittleStartStrategy.setDegreeX(0.0);
                } else {
                    LittleStarStrategy littleStarStrategy = new LittleStarStrategy();
                    strategy = littleStarStrategy;
                    littleStarStrategy.setDegreeX(0.0);
                }
            } else {
                if (mShareType == ShareType.PANORAMA360) {
                    strategy = new FishEye2LittleStartStrategy();
                } else {
                    strategy = new LittleStarStrategy();
                }
            }
        } else {
            strategy = new FishEyeStrategy();
        }
        return strategy;
    }

}
