/*
 * Wraps a CommunityPlayerView with play, sound, seek bar and time controls for playing a flat
 * video from a URL. play stores the listener, sets looping from the Wi-Fi check, starts the source
 * and applies the volume; stop clears the listener and releases the player. Control clicks and the
 * player's progress callbacks both lead to updateUI, which redraws the controls from the player's
 * current state. The listener is told about pause, play, sound changes and load completion.
 */
package com.melsatra.insta360.community.ui.community.view;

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

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.ui.view.player.BasePlayerView;
import com.melsatra.insta360.ui.view.player.CommunityPlayerView;
import com.melsatra.insta360.util.SystemUtils;

public class Community2DVideoPlayerView extends FrameLayout {

    private static final Logger sLogger = Logger.getLogger(Community2DVideoPlayerView.class);
    RadioButton mRBPlay;
    RadioButton mRBVoice;
    SeekBar mSbProgress;
    CommunityPlayerView mPlayerView;
    TextView mTvTime;
    private INormalVideoPlayerListener mNormalVideoPlayerListener;
    /**
     * Becomes true the first time the volume is set to exactly 1, whether through play, setVolume
     * or the sound button, and is never reset here; other values such as 0.5 leave it unchanged.
     */
    private boolean mHasSetVolumeOpened = false;

    public Community2DVideoPlayerView(@NonNull Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(context).inflate(R.layout.view_normal_video_player, this);
        mRBPlay = (RadioButton) findViewById(R.id.community_2d_video_player_play);
        mRBVoice = (RadioButton) findViewById(R.id.community_2d_video_player_voice);
        mSbProgress = (SeekBar) findViewById(R.id.community_2d_video_player_progress);
        mPlayerView = (CommunityPlayerView) findViewById(R.id.community_2d_video_player_player);
        mTvTime = (TextView) findViewById(R.id.community_2d_video_player_time);
        initViews();
    }

    private void initViews() {
        mSbProgress.setPadding(0, 0, 0, 0);
        mSbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, because setProgress calls from updateUI also fire this
                // callback with fromUser false. Dragging to the end, where progress equals max,
                // seeks to 0 instead, so a 10000 ms video dragged to 10000 restarts from the
                // beginning.
                if (fromUser) {
                    mPlayerView.seekTo(seekBar.getProgress() >= seekBar.getMax() ? 0 : seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses while the thumb is held and resumes on release, whatever state
                // it was in before the drag.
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
                // Toggles on the player's actual playing state rather than the button's checked
                // state, then updateUI syncs the button to the result.
                if (mPlayerView.isPlaying()) {
                    if (mNormalVideoPlayerListener != null) {
                        mNormalVideoPlayerListener.onPause();
                    }
                    mPlayerView.pause(true);
                } else {
                    if (mNormalVideoPlayerListener != null) {
                        mNormalVideoPlayerListener.onPlay();
                    }
                    mPlayerView.resume();
                }
                updateUI();
            }
        });
        mRBVoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sound is a two-state toggle: a volume of zero goes to full volume 1, and any
                // other value, including 0.5, goes to 0.
                if (getVolume() == 0) {
                    setVolumeInternal(1f);
                } else {
                    setVolumeInternal(0f);
                }

                if (mNormalVideoPlayerListener != null) {
                    mNormalVideoPlayerListener.onClickSoundBtn(getVolume());
                }
                updateUI();
            }
        });
        mPlayerView.setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {
            @Override
            public void onSourceLoadError() {

            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {

            }

            @Override
            public void onSourceLoadStatusChanged() {
                // The listener call is posted to the main thread, and loading is checked again
                // when the runnable runs, so onLoadingComplete fires only if the source has
                // finished loading at that moment.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mPlayerView.isLoadingSource()) {
                            if (mNormalVideoPlayerListener != null) {
                                mNormalVideoPlayerListener.onLoadingComplete();
                            }
                        }
                    }
                });
            }

            @Override
            public void onVideoProgressChanged(long position, long length) {
                updateUI();
            }

            @Override
            public void onLoadExtraDataStatusChanged() {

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


    public void play(String mFileUrl, int width, int height, float volume, INormalVideoPlayerListener listener) {

        // The listener is stored before the source starts, so callbacks raised during loading can
        // reach it.
        mNormalVideoPlayerListener = listener;

        // 加载网络视频时，wifi 下自动循环，流量网络下不循环
        mPlayerView.setLooping(SystemUtils.isWifiNetWorkAvailable());
        mPlayerView.playVideo2DSource(mFileUrl, width, height);
        mPlayerView.setInterceptTouchEvent(false);

        // Going through setVolumeInternal means a volume of exactly 1 also marks the volume as
        // opened.
        setVolumeInternal(volume);
    }

    public void stop() {
        // Clearing the listener first means any later callback handled here finds it null and
        // notifies nobody.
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
        mSbProgress.setProgress((int) mPlayerView.getVideoCurrentPosition());
        mSbProgress.setMax((int) mPlayerView.getVideoTotalDuration());
        mRBPlay.setChecked(mPlayerView.isPlaying());
        // The time label uses whole seconds rounded to the nearest value: a position of 1500 ms
        // becomes 2, and a duration of 61499 ms becomes 61.
        mTvTime.setText(SystemUtils.getFormattedTime(Math.round(mPlayerView.getVideoCurrentPosition() / 1000f),
                Math.round(mPlayerView.getVideoTotalDuration() / 1000f)));
        mRBVoice.setChecked(getVolume() != 0);
    }

    private void setVolumeInternal(float volume) {
        if (volume == 1f) {
            mHasSetVolumeOpened = true;
        }

        mPlayerView.setVolume(volume);
    }

    public boolean hasSetVolumeOpened() {
        return mHasSetVolumeOpened;
    }

    public interface INormalVideoPlayerListener {
        void onClickSoundBtn(float volume);

        void onLoadingComplete();

        void onPause();

        void onPlay();
    }
}
