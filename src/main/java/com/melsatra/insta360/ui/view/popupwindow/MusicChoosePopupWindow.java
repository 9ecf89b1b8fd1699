/*
 * Lets the user pick a background music track, its start offset and its volume in a full-screen
 * popup, with a live preview of playback while they change. The chosen track, offset and volume,
 * together with the parsed track config, live in static fields that every instance shares and that
 * the static getters expose. getDataFromLocalForce reloads them from the stored settings. Showing
 * the popup reloads that state and starts playback. Tapping a list item swaps the playing track,
 * scrolling the waveform sets the offset, and the seekbar sets the volume. Confirming saves and
 * reports the values, while any other dismissal reloads the stored ones and drops the edits.
 */
package com.melsatra.insta360.ui.view.popupwindow;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengFreeCaptureAnalytics;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.freecapture.mode.Music;
import com.melsatra.insta360.ui.freecapture.mode.MusicConfig;
import com.melsatra.insta360.ui.freecapture.utils.MusicChooseLocalConfig;
import com.melsatra.insta360.ui.view.FreeCaptureHScrollView;

import discreteseekbar.DiscreteSeekBar;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

public class MusicChoosePopupWindow extends PopupWindow {


    public interface OnMusicChooseCallback {

        /**
         * Receives the confirmed track, offset fraction and volume after they have been saved
         * locally.
         */
        public void clickSure(Music music, float offset, float volume);
    }

    /**
     * Binds each icon from mImageIds to the title of the Music at the same index and highlights
     * mSelectPosition. The item count comes from the icon list, so mMusics must hold at least as
     * many entries.
     */
    public static class MusicAdapter extends
            RecyclerView.Adapter<MusicAdapter.MusicHolder> {

        private List<Integer> mImageIds;
        private List<Music> mMusics;
        private int mSelectPosition;
        private MusicItemOnClickListener mMusicItemOnClickListener;

        /**
         * Only stores the index. Callers must call notifyDataSetChanged themselves to repaint, as
         * showAtLocation does.
         */
        public void setSelectPosition(int selectPosition) {
            this.mSelectPosition = selectPosition;
        }

        public MusicAdapter(List<Integer> imageids, List<Music> musics) {
            mImageIds = imageids;
            mMusics = musics;
        }

        public interface MusicItemOnClickListener {
            public void onItemClick(int position);
        }

        @Override
        public MusicHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
            View contentView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.recyclerview_item_music, parent, false);
            return new MusicHolder(contentView);
        }

        @Override
        public void onBindViewHolder(MusicHolder holder, final int position) {
            // 设置每个item显示图片
            holder.mImage.setImageResource(mImageIds.get(position));
            // 设置每个item显示文字
            holder.mText.setText(mMusics.get(position).getTitle());
            // Only the selected row gets the highlight background. Every other row has its
            // background cleared, because holders are reused.
            if (position == mSelectPosition) {
                holder.mImage.setBackgroundResource(R.drawable.recyclerview_music_item_background);
            } else {
                holder.mImage.setBackground(null);
            }
            holder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is updated before the listener runs. The listener must already
                    // be set, or the click throws. The full rebind then moves the highlight to the
                    // new row.
                    mSelectPosition = position;
                    mMusicItemOnClickListener.onItemClick(position);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mImageIds.size();
        }

        public void setmMusicItemOnClickListener(
                MusicItemOnClickListener mMusicItemOnClickListener) {
            this.mMusicItemOnClickListener = mMusicItemOnClickListener;
        }

        /**
         * Returns null when there is no list or when the index is past its end.
         */
        public Music getCurrentMusic() {
            if (mMusics != null && mSelectPosition < mMusics.size()) {
                return mMusics.get(mSelectPosition);
            }
            return null;
        }

        // 自定义的ViewHolder，减少findViewById调用次数
        public class MusicHolder extends RecyclerView.ViewHolder {
            public ImageView mImage;

            public TextView mText;

            public LinearLayout mLayout;

            public MusicHolder(View view) {
                super(view);
                mImage = (ImageView) view
                        .findViewById(R.id.recyclerview_item_music_image);
                mText = (TextView) view
                        .findViewById(R.id.recyclerview_item_music_text);
                mLayout = (LinearLayout) view
                        .findViewById(R.id.recyclerview_item_music_layout);
            }
        }
    }

    private LinearLayout mSeekbarLayout;
    private FrameLayout mWaveForm;
    private TextView mTimeText;
    /**
     * Parsed track list shared by all instances. It stays null until the first load.
     */
    private static MusicConfig sMusicConfig;
    private RecyclerView mMusicRecyclerview;
    private FreeCaptureHScrollView mMusicScrollview;
    private ImageView mMusicImage;
    private ImageView mMusicImage2;
    private DiscreteSeekBar mAudioSeekbar;
    private MusicAdapter mMusicAdapter;
    private static Music sMusic;
    /**
     * Volume as a fraction of the seekbar maximum, from 0 to 1. The 0.5 applies only until the
     * stored settings are loaded.
     */
    private static float sVolume = 0.5f;
    /**
     * Start position as a fraction of the waveform scroll view's width.
     */
    private static float sOffset;
    /**
     * Set when onPause pauses a playing track. onResume restarts playback only while this is set,
     * and showAtLocation clears it.
     */
    private boolean mIsPauseByWindowPause;
    /**
     * True only between a tap on the confirm button and the dismiss callback that follows it.
     */
    private boolean mConfirmModify;
    /**
     * One icon per list position, in the same order as the config's track list. Index 0 uses the
     * none icon and hides the offset and volume controls.
     */
    private List<Integer> imageIds = Arrays.asList(
            R.drawable.ic_capture_none,
            R.drawable.capture_ic_music_ad1127w_oclickloop,
            R.drawable.capture_ic_music_adrennalinereplacefineversion,
            R.drawable.capture_ic_music_happysummer,
            R.drawable.capture_ic_music_indierockloop,
            R.drawable.capture_ic_music_urbandubstep_shortreplacefineversion,
            R.drawable.capture_ic_music_willrockyou);

    public MusicChoosePopupWindow(final Context context, final OnMusicChooseCallback callback) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_music_choose, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ((TextView) getContentView().findViewById(R.id.popup_music_choose_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.music));
        ((TextView) getContentView().findViewById(R.id.video_edit_save)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        // Starts each popup unconfirmed, so the dismiss listener reloads stored values unless
        // confirm is tapped.
        mConfirmModify = false;
        //初始化的时候就去从本地获取信息
        getDataFromLocal(context);
        mMusicRecyclerview = ((RecyclerView) getContentView()
                .findViewById(R.id.video_edit_music_recyclerview));
        mMusicScrollview = (FreeCaptureHScrollView) getContentView()
                .findViewById(R.id.video_edit_music_scrollview);
        mMusicImage = (ImageView) getContentView()
                .findViewById(R.id.video_edit_music_image);
        mMusicImage2 = (ImageView) getContentView()
                .findViewById(R.id.video_edit_music_image2);
        mSeekbarLayout = (LinearLayout) getContentView().findViewById(R.id.video_edit_music_seekbar_layout);
        mWaveForm = (FrameLayout) getContentView().findViewById(R.id.video_edit_music_waveform);
        mTimeText = (TextView) getContentView().findViewById(R.id.music_time_text);
        // Saves the current static track, offset and volume, then passes the same values to the
        // callback.
        getContentView().findViewById(R.id.video_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before dismiss() so that the dismiss listener skips reloading
                // the stored values over the choices about to be saved.
                mConfirmModify = true;
                dismiss();
                // 点击确定的时候存一下信息
                MusicChooseLocalConfig.save(sMusic, sOffset, sVolume);
                callback.clickSure(sMusic, sOffset, sVolume);
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Playback stops on every dismissal. Without confirmation, the stored track,
                // offset and volume are reloaded and unsaved changes are dropped.
                sMusic.release();
                if (!mConfirmModify) {
                    // 没有点击确定的时候要重新从本地获取一下信息
                    Log.i("tttt", "reset music");
                    getDataFromLocalForce(context);
                }
                mConfirmModify = false;
            }
        });
        getContentView().findViewById(R.id.video_edit_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mAudioSeekbar = (DiscreteSeekBar) getContentView().findViewById(R.id.video_edit_audio_seekbar);
        // This runs before the change listener is attached, so the initial value does not write
        // back to sVolume. Example: a max of 100 and a volume of 0.5 give 50.
        mAudioSeekbar.setProgress((int) (mAudioSeekbar.getMax() * sVolume));
        initImageSize(context);
        // Highlights the loaded track. The adapter gets the config's own track list, so a list
        // index and a track position refer to the same track.
        final int selectPosition = sMusicConfig.getMusicPosition(sMusic);
        mMusicAdapter = new MusicAdapter(imageIds, sMusicConfig.getMusics());
        mMusicAdapter.setSelectPosition(selectPosition);
        mMusicAdapter
                .setmMusicItemOnClickListener(new MusicAdapter.MusicItemOnClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        // 选择音乐后，取消上一首音乐，播放选中的音乐
                        sMusic.release();
                        // Releases the previous track before switching, so only the newly chosen
                        // one plays, starting from the current offset.
                        sMusic = sMusicConfig.getMusics().get(position);
                        UmengFreeCaptureAnalytics.selectMusic(sMusic.getTitle());
                        sMusic.play(context, sOffset);
                        // If the volume is 0 and a real track is picked, the seekbar moves to
                        // full. If the volume is full and index 0 is picked, it moves to zero.
                        // Otherwise the stored volume is applied to the new track.
                        if (sVolume == 0 && position != 0) {
                            mAudioSeekbar.setProgress(mAudioSeekbar.getMax());
                        } else if (sVolume == 1 && position == 0) {
                            mAudioSeekbar.setProgress(0);
                        } else {
                            sMusic.setVolume(sVolume);
                        }
                        if (position == 0) {
                            setMusicVisable(View.GONE);
                        } else {
                            setMusicVisable(View.VISIBLE);
                        }
                    }
                });
        if (selectPosition == 0) {
            setMusicVisable(View.GONE);
        } else {
            setMusicVisable(View.VISIBLE);
        }
        mMusicRecyclerview.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false));
        mMusicRecyclerview.setAdapter(mMusicAdapter);
        mMusicScrollview
                .setFreeCaptureHScrollChangeListener(new FreeCaptureHScrollView.FreeCaptureHScrollChangeListener() {
                    @Override
                    public void onScrollChanged(int l, int t, int oldl, int oldt) {
                        // Updates the time label live from the scroll fraction. Example: scrollX
                        // 250 in a 1000-pixel view gives 0.25.
                        showTimeText((l * 1.0f) / mMusicScrollview.getWidth());
                    }

                    @Override
                    public void onScrollEnd(float positionScale) {
                        // The offset is stored and playback restarted there only when scrolling
                        // ends, and the volume is applied again to the restarted track.
                        sOffset = positionScale;
                        sMusic.play(context, sOffset);
                        sMusic.setVolume(sVolume);
                        showTimeText(sOffset);
                    }
                });
        // Posted so it runs after layout, when the measured width is known. Example: a width of
        // 1000 and an offset of 0.3 scroll to 300.
        mMusicScrollview.post(new Runnable() {
            @Override
            public void run() {
                mMusicScrollview.setScrollX((int) (mMusicScrollview
                        .getMeasuredWidth() * sOffset));
                Log.i("tttt", "offset:" + (int) (mMusicScrollview
                        .getMeasuredWidth() * sOffset));
            }
        });
        mAudioSeekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value,
                                          boolean fromUser) {
                // Turns progress back into a fraction from 0 to 1 and applies it at once. Example:
                // 25 of 100 gives 0.25.
                sVolume = value * 1.0f / seekBar.getMax();
                sMusic.setVolume(sVolume);
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });
    }

    // 如果有配置读取过直接返回回来
    public static void getDataFromLocal(final Context context) {
        // Loads only the first time; later calls reuse the static state that is already set.
        if (sMusicConfig == null) {
            getDataFromLocalForce(context);
        }
    }

    /**
     * Parses the config asset again and reads the stored track, offset and volume on every call.
     * When no track is stored, it falls back to the config's first track.
     */
    public static void getDataFromLocalForce(Context context) {
        sMusicConfig = MusicConfig
                .createFromAssets(context, "musicpoints/config.xml");
        sMusic = MusicChooseLocalConfig.getMusicFromLocal();
        sOffset = MusicChooseLocalConfig.getOffsetFromLocal();
        sVolume = MusicChooseLocalConfig.getVolumeFromLocal();
        if (sMusic == null) {
            sMusic = sMusicConfig.getMusics().get(0);
        }
        Log.i("tttt", "sMusic:" + sMusic + " sOffset:" + sOffset + " sVolume:" + sVolume);
    }

    public static Music getMusic() {
        return sMusic;
    }

    public static float getOffset() {
        return sOffset;
    }

    public static float getVolume() {
        return sVolume;
    }

    public void onPause() {
        // Pauses only a track that is playing, and records that this window paused it.
        if (sMusic != null && sMusic.isPlaying()) {
            sMusic.pause();
            mIsPauseByWindowPause = true;
        }
    }

    public void onResume() {
        if (sMusic != null && mIsPauseByWindowPause) {
            sMusic.start();
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // After showing, the state is reloaded from storage, so in-memory values that were never
        // saved are dropped. Playback then starts from the stored offset at the stored volume, and
        // the label and seekbar are synced.
        super.showAtLocation(parent, gravity, x, y);
        // 显示的时候每次都去重新获取状态值
        getDataFromLocalForce(parent.getContext());
        mIsPauseByWindowPause = false;
        if (sMusic != null && sMusicConfig != null) {
            sMusic.play(parent.getContext(), sOffset);
            sMusic.setVolume(sVolume);
            showTimeText(sOffset);

            mAudioSeekbar.setProgress((int) (mAudioSeekbar.getMax() * sVolume));

            final int selectPosition = sMusicConfig.getMusicPosition(sMusic);
            // The adapter is repainted and the controls' visibility changed only when the stored
            // track differs from the highlighted one.
            if (mMusicAdapter != null && mMusicAdapter.mSelectPosition != selectPosition) {
                mMusicAdapter.setSelectPosition(selectPosition);
                mMusicAdapter.notifyDataSetChanged();
                if (selectPosition == 0) {
                    setMusicVisable(View.GONE);
                } else {
                    setMusicVisable(View.VISIBLE);
                }
            }
        }
    }

    public void doNotDisappearWhenTouchOutside() {
        setOutsideTouchable(false);
        setFocusable(false);
        setTouchable(true);
    }

    /**
     * Sizes both waveform images to the full screen width and 56 dp tall, stretched to fit and
     * centered vertically. At a density of 3, the height is 168 pixels.
     */
    private void initImageSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        float linearHight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, dm);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels, (int) linearHight);
        params.gravity = Gravity.CENTER_VERTICAL;
        mMusicImage.setLayoutParams(params);
        mMusicImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mMusicImage2.setLayoutParams(params);
        mMusicImage2.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    private void showTimeText(float position) {
        if (sMusic != null) {
            // Multiplies the duration by the position and divides by 1000. Example: a duration of
            // 40000 and a position of 0.25 give 10, shown as "10.00s". A negative result becomes
            // 0.
            float time = sMusic.getDuration() * position / 1000;

            if (time < 0) {
                time = 0;
            }
            DecimalFormat decimalFormat = new DecimalFormat("00.00");
            String str = decimalFormat.format(time);
            mTimeText.setText(str + "s");
        }
    }

    /**
     * Shows or hides the volume seekbar, waveform and time label together, and refreshes the label
     * when they become visible.
     */
    public void setMusicVisable(int visable) {
        mSeekbarLayout.setVisibility(visable);
        mWaveForm.setVisibility(visable);
        mTimeText.setVisibility(visable);
        if (visable == View.VISIBLE) {
            showTimeText(sOffset);
        }
    }
}
