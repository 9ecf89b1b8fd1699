/*
 * A 2D video player with its own controls (a seek bar, play and sound toggles and a time label),
 * all driven by a CommunityPlayerView. play starts a source and attaches an
 * INormalVideoPlayerListener. The controls forward user actions to the player and to the listener.
 * updateUI redraws the controls from the player's state after each action and each progress event.
 * stop detaches the listener and frees the player.
 */
package com.melsatra.insta360one.ui.community.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.player.BasePlayerView;
import com.melsatra.insta360one.ui.view.player.CommunityPlayerView;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;

public class Community2DVideoPlayerView extends FrameLayout {

    private static final Logger sLogger = Logger.getLogger(Community2DVideoPlayerView.class);

    // ui
    @Bind(R.id.community_2d_video_player_player)
    CommunityPlayerView mPlayerView;
    @Bind(R.id.community_2d_video_player_voice)
    RadioButton mRBVoice;
    @Bind(R.id.community_2d_video_player_progress)
    SeekBar mSbProgress;
    @Bind(R.id.community_2d_video_player_play)
    RadioButton mRBPlay;
    @Bind(R.id.community_2d_video_player_time)
    TextView mTvTime;
    /**
     * Latches true once the volume is set to exactly 1.0 through this view and is never reset.
     */
    private boolean mHasSetVolumeOpened = false;

    private INormalVideoPlayerListener mNormalVideoPlayerListener;

    /**
     * Callbacks to the owner: loading finished, play or pause chosen on the play button, and the
     * new volume after the sound button toggles.
     */
    public interface INormalVideoPlayerListener {
        void onLoadingComplete();

        void onPlay();

        void onPause();

        void onClickSoundBtn(float volume);
    }

    public Community2DVideoPlayerView(@NonNull Context context) {
        super(context);
        // Makes the view fill its parent before the layout is inflated into it.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.view_normal_video_player, this);
        // Fields are bound before initViews because initViews attaches listeners to them.
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        mSbProgress.setPadding(0, 0, 0, 0);
        mSbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; programmatic setProgress calls from updateUI also fire
                // this callback and are skipped. A drag to the end seeks to 0: with max 120000,
                // progress 120000 seeks to 0.
                if (fromUser) {
                    mPlayerView.seekTo(seekBar.getProgress() >= seekBar.getMax() ? 0 : seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses while the thumb is held and resumes on release.
                mPlayerView.pause(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mPlayerView.resume();
            }
        });

        mRBPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears about play or pause before the player changes state.
                if (mPlayerView.isPlaying()) {
                    if (mNormalVideoPlayerListener != null)
                        mNormalVideoPlayerListener.onPause();
                    mPlayerView.pause(true);
                } else {
                    if (mNormalVideoPlayerListener != null)
                        mNormalVideoPlayerListener.onPlay();
                    mPlayerView.resume();
                }
                updateUI();
            }
        });

        mRBVoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between silent and full volume: 0 becomes 1, and any other value, such
                // as 0.5, becomes 0.
                if (getVolume() == 0) {
                    setVolumeInternal(1f);
                } else {
                    setVolumeInternal(0f);
                }

                if (mNormalVideoPlayerListener != null)
                    mNormalVideoPlayerListener.onClickSoundBtn(getVolume());

                updateUI();
            }
        });

        mPlayerView.setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {
            @Override
            public void onSourceLoadStatusChanged() {
                // Posting to the main looper runs the loading check and the callback on the main
                // thread, whatever thread reported the change; the callback fires only once
                // loading has ended.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mPlayerView.isLoadingSource() && mNormalVideoPlayerListener != null) {
                            mNormalVideoPlayerListener.onLoadingComplete();
                        }
                    }
                });
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
            }

            @Override
            public void onSourceLoadError() {
            }

            @Override
            public void onLoadExtraDataStatusChanged() {

            }

            @Override
            public void onVideoProgressChanged(long position, long length) {
                // Each progress event redraws the seek bar, play state, time label and sound
                // toggle.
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
        });

    }

    public void play(String url, int width, int height, float volume, INormalVideoPlayerListener normalVideoPlayerListener) {
        mNormalVideoPlayerListener = normalVideoPlayerListener;
        // The video loops only if Wi-Fi is available at the moment play is called.
        mPlayerView.setLooping(SystemUtils.isWifiNetWorkAvailable());
        mPlayerView.playVideo2DSource(url, width, height);
        mPlayerView.setInterceptTouchEvent(false);
        // Volume is applied after the source starts and sets the opened latch if it is 1.
        setVolumeInternal(volume);
    }

    public void stop() {
        // The listener is dropped before resources are freed, so later loading callbacks, which
        // check the field when they run, reach no owner.
        mNormalVideoPlayerListener = null;
        mPlayerView.destroyResources();
    }

    public float getVolume() {
        return mPlayerView.getVolume();
    }

    public void setVolume(float volume) {
        setVolumeInternal(volume);
    }

    public boolean isLoadingSource() {
        return mPlayerView.isLoadingSource();
    }

    public void updateUI() {
        // Player positions are cast to int for the seek bar, and divided by 1000 and rounded for
        // the label: a position of 65400 and a duration of 120000 give 65 and 120.
        mSbProgress.setProgress((int) mPlayerView.getVideoCurrentPosition());
        mSbProgress.setMax((int) mPlayerView.getVideoTotalDuration());
        mRBPlay.setChecked(mPlayerView.isPlaying());
        mTvTime.setText(SystemUtils.getFormattedTime(Math.round(mPlayerView.getVideoCurrentPosition() / 1000f), Math.round(mPlayerView.getVideoTotalDuration() / 1000f)));
        // The sound toggle shows checked for any nonzero volume.
        mRBVoice.setChecked(getVolume() != 0);
    }

    private void setVolumeInternal(float volume) {
        // Exact comparison: 0.99 leaves the latch unchanged.
        if (volume == 1.0f) mHasSetVolumeOpened = true;
        mPlayerView.setVolume(volume);
    }

    /**
     * Tells whether sound was ever opened fully through this view, by play, setVolume or the sound
     * button.
     */
    public boolean hasSetVolumeOpened() {
        return mHasSetVolumeOpened;
    }
}
