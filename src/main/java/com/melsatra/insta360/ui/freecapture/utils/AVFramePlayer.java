/*
 * Drives a video previewer and a background-music controller as a surface player, and lets a user
 * record, replay and delete speed-tagged segments of the source video. The constructor calls
 * initPlayer, which builds both engines, hooks their callbacks and starts a self-reposting tick
 * (run) on the main looper every 33 ms. Public calls such as startRecord, stopRecord and
 * startPreview switch the single OperationMode under mState's rules. The tick then extends the
 * open RecordItem or hops playback between recorded segments. Engine callbacks update mState and
 * forward events to the listeners.
 */
package com.melsatra.insta360.ui.freecapture.utils;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.arvpreviewer.INSBGMControler;
import com.melsatra.arvpreviewer.INSPreviewer;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.sdk.render.player.PLAYER_STATE;
import com.melsatra.insta360.sdk.render.player.PlayerCallback;
import com.melsatra.insta360.ui.freecapture.mode.RecordItem;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.materials.textures.ISurfacePlayer;

/**
 * 支持预览、录制等
 * <p>
 * 1.原视频
 * 2.BGM支持
 * 3.预览操作:根据当前视频进度进行实时预览
 * 4.录制操作:根据当前录制列表继续进行录制
 * 5.删除操作:删除当前位置或最近的录制片段
 */

public class AVFramePlayer implements ISurfacePlayer, Runnable {

    /**
     * Delay in milliseconds between ticks of run(), about thirty ticks per second.
     */
    private static final int PROGRESS_INTERVAL_CALLBACK = 33;
    private static final Logger sLogger = Logger.getLogger(AVFramePlayer.class);
    private boolean mLooping = false;
    private Handler mUiHandler;
    private PlayerCallback mPlayerCallback;
    private boolean mIsPlaying = false;
    private OnStateChangedListener mStateChangedListener;
    private OnPreparedListener mPreparedListener;
    private OnCompletionListener mCompletionListener;
    private OnErrorListener mErrorListener;
    private INSPreviewer mINSPreviewer;
    private INSBGMControler mINSBGMControler;
    private float mVolume = 1.0f;
    /**
     * Gate for every playback call: start, pause, resume and seekTo check it before touching the
     * previewer, and setState keeps ERROR until initPlayer or setDataSource assigns the field
     * directly.
     */
    private PLAYER_STATE mState = PLAYER_STATE.IDLE;
    /**
     * Only one mode is active at a time; every start method requires None and every stop method
     * returns the mode to None.
     */
    private OperationMode mOperationMode = OperationMode.None;
    /**
     * Finished segments; insertRecordItem keeps them ordered by midpoint, while resumeRecordItems
     * appends them as given.
     */
    private List<RecordItem> mRecordItems = new ArrayList<>();
    /**
     * Speed stamped on each new RecordItem and applied to the previewer when recording starts.
     */
    private double mSpeed = 1.0f;
    /**
     * Set only by a user-requested record stop, so that onPaused can report where the previewer
     * actually halted; cleared on every pause callback.
     */
    private boolean mIsRecordPausing = false;
    private OnModeChangedListener mModeChangedListener;

    /**
     * Segment being recorded; it stays referenced after recordEnd inserts it, which is why the
     * duration getters skip it when the list already contains it.
     */
    private RecordItem mCurrentRecordItem;
    /**
     * Segment found under the position on the previous preview tick, used to detect a change of
     * speed between segments.
     */
    private RecordItem mLastRecordItem;

    public AVFramePlayer(PlayerCallback playerCallback) {
        this.mPlayerCallback = playerCallback;
        this.mUiHandler = new Handler(Looper.getMainLooper());

        // Must run before the previewer is used; it also schedules the first tick.
        initPlayer();

        // Default source is one item with start and end left at -1 and video alignment;
        // setDataSource later fills in its file path.
        mMediaItems = new INSPreviewer.MediaItem[1];

        INSPreviewer.MediaItem previewMediaItem = new INSPreviewer.MediaItem();
        previewMediaItem.startTime = -1L;
        previewMediaItem.endTime = -1L;
        previewMediaItem.align = INSPreviewer.MediaItem.Align.Video;

        mMediaItems[0] = previewMediaItem;
    }

    public OperationMode getOperationMode() {
        return mOperationMode;
    }

    /**
     * Applies at once to the previewer and is recorded on the next segment started by startRecord.
     */
    public void setSpeed(final float speed) {
        this.mSpeed = speed;
        getINSPreviewer().setPlaybackSpeed(mSpeed);
    }

    /**
     * Succeeds only away from the end, outside every recorded segment and with no mode active. A
     * new segment opens at the current position, the music resumes at the matching offset, and
     * playback resumes. Returns whether the state reached STARTED.
     */
    public synchronized boolean startRecord() {
        boolean result = false;
        if (!isComplete() && canRecord() && mOperationMode == OperationMode.None) {
            mOperationMode = OperationMode.Record;
            if (null != mModeChangedListener) {
                mModeChangedListener.startChanged(OperationMode.Record);
            }

            mCurrentRecordItem = new RecordItem();
            mCurrentRecordItem.setBegin(getCurrentPosition());
            mCurrentRecordItem.setSpeed(mSpeed);
            getINSPreviewer().setPlaybackSpeed(mSpeed);
            startBgm();
            resume();

            if (mState == PLAYER_STATE.STARTED) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The music is positioned by the recorded time already played rather than by the video
     * position, because segments play at different speeds.
     */
    private void startBgm() {
        long position = getCurrentPosition();
        long audioDuration = getCurrentPositionAudioDuration();
        mINSBGMControler.seekTo(audioDuration);
        mINSBGMControler.startPlay(position);
    }

    /**
     * Sums the real-time length of all recording before the position. A segment wholly before it
     * adds duration divided by speed, the segment containing it adds the elapsed part divided by
     * speed, and later segments add nothing. Example: a segment of duration 2000 at speed 2 ending
     * before the position, plus a segment beginning at 3000 at speed 1 with the position at 3500,
     * gives 1000 + 500 = 1500.
     */
    private long getCurrentPositionAudioDuration() {
        long audioDuration = 0;
        for (RecordItem recordItem : mRecordItems) {
            if (getCurrentPosition() >= recordItem.getEnd()) {
                audioDuration += recordItem.getDuration() / recordItem.getSpeed();
            } else if (recordItem.getBegin() <= getCurrentPosition() && recordItem.getEnd() > getCurrentPosition()) {
                audioDuration += (getCurrentPosition() - recordItem.getBegin()) / recordItem.getSpeed();
            }
        }
        return audioDuration;
    }

    /**
     * Output length: each segment's duration divided by its speed, plus the open segment while it
     * is not yet in the list.
     */
    public long getRTVideoDuration() {
        long rtVideoDuration = 0l;
        for (RecordItem recordItem : mRecordItems) {
            rtVideoDuration += recordItem.getDuration() / recordItem.getSpeed();
        }
        if (mCurrentRecordItem != null && !mRecordItems.contains(mCurrentRecordItem)) {
            rtVideoDuration += mCurrentRecordItem.getDuration() / mCurrentRecordItem.getSpeed();
        }
        return rtVideoDuration;
    }

    /**
     * Same sum as getRTVideoDuration but without dividing by speed, giving source-time length.
     */
    public long getRecordVideoOriginalDuration() {
        long videoOriginalDuration = 0l;
        for (RecordItem recordItem : mRecordItems) {
            videoOriginalDuration += recordItem.getDuration();
        }
        if (mCurrentRecordItem != null && !mRecordItems.contains(mCurrentRecordItem)) {
            videoOriginalDuration += mCurrentRecordItem.getDuration();
        }
        return videoOriginalDuration;
    }

    /**
     * 检查录制片段
     */
    public void checkRecordItem(final long startTime, final long endTime) {
        if (null == mRecordItems || mRecordItems.isEmpty())
            return;
        if (startTime == endTime) {
            mRecordItems.clear();
        }

        // Removals are gathered and applied after the loop so the list is not changed while it is
        // being iterated.
        List<RecordItem> deleteRecordItems = new ArrayList<>();
        for (RecordItem recordItem : mRecordItems) {
            if (recordItem.getBegin() >= endTime) {
                deleteRecordItems.add(recordItem);
            } else if (recordItem.getEnd() <= startTime) {
                deleteRecordItems.add(recordItem);
            } else {
                if (recordItem.getBegin() < startTime) {
                    recordItem.setBegin(startTime);
                }
                if (recordItem.getEnd() > endTime) {
                    recordItem.setEnd(endTime);
                }
            }
        }

        if (null != deleteRecordItems && !deleteRecordItems.isEmpty()) {
            mRecordItems.removeAll(deleteRecordItems);
        }
    }

    /**
     * Closes the open segment at the current position, pauses the music and files the segment.
     * operation is true for a user stop and false when playback hit a recorded segment or the end
     * of the video.
     */
    private void recordEnd(boolean operation) {
        if (mCurrentRecordItem != null) {
            synchronized (mCurrentRecordItem) {
                if (null != mModeChangedListener) {
                    mModeChangedListener.stopChanged(OperationMode.Record, operation);
                }

                if (operation) {
                    mIsRecordPausing = true;
                }

                mINSBGMControler.pausePlay();
                int position = getCurrentPosition();
                sLogger.d("recordEnd position = " + position);
                mCurrentRecordItem.setEnd(position);
                insertRecordItem(mCurrentRecordItem);
            }
        }
    }

    /**
     * The mode is cleared before recordEnd so later ticks stop moving the segment's end; returns
     * false when not recording.
     */
    public synchronized boolean stopRecord() {
        boolean result = true;
        if (mOperationMode != OperationMode.Record) {
            result = false;
            return result;
        }

        mOperationMode = OperationMode.None;
        recordEnd(true);
        pause();
        return result;
    }

    /**
     * Only allowed when the position lies inside a recorded segment; that same condition makes
     * getPositionRecordItem non-null here. Playback then runs at that segment's speed.
     */
    public synchronized boolean startPreview() {
        boolean result = false;
        if (!isComplete() && !canRecord() && mOperationMode == OperationMode.None) {
            mOperationMode = OperationMode.Preview;
            if (null != mModeChangedListener) {
                mModeChangedListener.startChanged(OperationMode.Preview);
            }

            RecordItem recordItem = getPositionRecordItem();
            getINSPreviewer().setPlaybackSpeed(recordItem.getSpeed());
            startBgm();
            resume();
            if (mState == PLAYER_STATE.STARTED) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Unlike preview, no position or segment checks are made; it only needs an idle mode and
     * reports whether playback started.
     */
    public synchronized boolean startExportPreview() {
        boolean result = false;
        if (mOperationMode != OperationMode.None)
            return result;
        mOperationMode = OperationMode.ExportPreview;
        if (null != mModeChangedListener) {
            mModeChangedListener.startChanged(OperationMode.ExportPreview);
        }

        resume();
        if (mState == PLAYER_STATE.STARTED) {
            result = true;
        }
        return result;
    }

    /**
     * The listener is told OperationMode.Preview with a user-initiated flag before playback pauses
     * and the mode returns to None.
     */
    public synchronized boolean stopExportPreview() {
        boolean result = true;
        if (mOperationMode != OperationMode.ExportPreview) {
            result = false;
            return result;
        }

        if (null != mModeChangedListener) {
            mModeChangedListener.stopChanged(OperationMode.Preview, true);
        }
        pause();

        mOperationMode = OperationMode.None;
        return result;
    }

    public synchronized boolean stopPreview() {
        boolean result = true;
        if (mOperationMode != OperationMode.Preview) {
            result = false;
            return result;
        }

        previewEnd(true);
        pause();
        mOperationMode = OperationMode.None;
        return result;
    }

    private void previewEnd(boolean operation) {
        if (null != mModeChangedListener) {
            mModeChangedListener.stopChanged(OperationMode.Preview, operation);
        }
        mINSBGMControler.pausePlay();
    }

    public INSBGMControler getINSBGMControler() {
        return mINSBGMControler;
    }

    /**
     * Passes the music path, volume and duration straight to the music controller.
     */
    public void setBGMItem(String bgmPath, double volume, long duration) {
        sLogger.i("setBGMItem");
        mINSBGMControler.setItem(bgmPath, volume, duration);
    }

    public List<RecordItem> getRecordItems() {
        return mRecordItems;
    }

    /**
     * Appends in the given order without sorting or null and empty-list checks on the items; a
     * null or empty list is ignored.
     */
    public void resumeRecordItems(List<RecordItem> recordItems) {
        if (null == recordItems || recordItems.isEmpty())
            return;
        mRecordItems.addAll(recordItems);
    }

    /**
     * 插入录制段
     */
    private void insertRecordItem(RecordItem item) {
        if (item == null || item.getDuration() == 0)
            return;
        long middle = item.getMiddle();
        RecordItem leftRecordItem;
        RecordItem rightRecordItem;
        // Runs one past the last index so the gap after the final segment is tested.
        for (int i = 0; i <= mRecordItems.size(); i++) {
            leftRecordItem = getRecordItem(i - 1);
            rightRecordItem = getRecordItem(i);
            long left = 0;
            long rigth = 0;
            if (leftRecordItem != null)
                left = leftRecordItem.getMiddle();
            rigth = rightRecordItem != null ? rightRecordItem.getMiddle() : getDuration();
            if (left < middle && rigth > middle) {
                mRecordItems.add(i, item);
            }
        }
    }

    /**
     * Finds a segment with begin < position <= end. Unlike canRecord, the segment's exact end
     * counts, so a segment that was just stopped can be removed from its end position.
     */
    public RecordItem canDelete() {
        RecordItem recordItem = null;
        for (RecordItem item : mRecordItems) {
            if (item.getBegin() < getCurrentPosition() && item.getEnd() >= getCurrentPosition()) {
                recordItem = item;
                break;
            }
        }
        return recordItem;
    }

    /**
     * Removes the segment under the position or, failing that, the nearest one. If it is the open
     * segment that reference is cleared. Playback then seeks to its begin so recording can restart
     * where it was.
     */
    public RecordItem deleteRecordItem() {
        RecordItem recordItem = canDelete();

        if (recordItem == null) {
            recordItem = findNearRecordItem();
        }

        if (recordItem != null) {
            if (recordItem == mCurrentRecordItem) {
                mCurrentRecordItem = null;
            }
            mRecordItems.remove(recordItem);
            seekTo((int) recordItem.getBegin());
        }

        sLogger.i("mRecordItems.size:" + mRecordItems.size());

        return recordItem;
    }

    /**
     * Measures distance to the end of segments before the position and to the begin of segments at
     * or after it, keeping the minimum. On a tie the later segment wins, because it replaces with
     * >= while earlier ones replace only with >. Example: at position 5000, a segment ending at
     * 4000 and one beginning at 6000 are both 1000 away, and the later one is returned. Segments
     * straddling the position are ignored.
     */
    private RecordItem findNearRecordItem() {
        RecordItem recordItem = null;
        int temp = 0;
        int distance = 0;
        for (RecordItem item : mRecordItems) {
            if (item.getEnd() < getCurrentPosition()) {
                temp = (int) (getCurrentPosition() - item.getEnd());
                if (recordItem == null || distance > temp) {
                    recordItem = item;
                    distance = temp;
                }
            } else if (item.getBegin() >= getCurrentPosition()) {
                temp = (int) (item.getBegin() - getCurrentPosition());
                if (recordItem == null || distance >= temp) {
                    recordItem = item;
                    distance = temp;
                }
            }
        }
        return recordItem;
    }

    /**
     * Returns null for any index outside the list, which insertRecordItem uses for its open-ended
     * gaps.
     */
    private RecordItem getRecordItem(int position) {
        return position >= 0 && position <= mRecordItems.size() - 1 ? mRecordItems.get(position) : null;
    }

    public RecordItem getCurrentRecordItem() {
        return mCurrentRecordItem;
    }

    /**
     * Treats a position within 5 of the duration, on either side, as the end.
     */
    public boolean isComplete() {
        sLogger.i("isComplete:" + getCurrentPosition() + " getDuration:" + getDuration());
        return Math.abs(getCurrentPosition() - getDuration()) <= 5;
    }

    /**
     * True when no segment covers the position with begin <= position < end; an empty list or a
     * position exactly at a segment's end allows recording.
     */
    public boolean canRecord() {
        boolean result = true;
        for (RecordItem item : mRecordItems) {
            if (item.getBegin() <= getCurrentPosition() && item.getEnd() > getCurrentPosition()) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Same covering test as canRecord, returning the first matching segment or null.
     */
    public RecordItem getPositionRecordItem() {
        RecordItem currentItem = null;
        for (RecordItem item : mRecordItems) {
            if (item.getBegin() <= getCurrentPosition() && item.getEnd() > getCurrentPosition()) {
                currentItem = item;
                break;
            }
        }
        return currentItem;
    }

    /**
     * Returns the first segment in list order that begins after the position, which is the next
     * one when the list is in time order.
     */
    public RecordItem getNearPositionRecordItem() {
        RecordItem nearItem = null;
        for (RecordItem item : mRecordItems) {
            if (item.getBegin() > getCurrentPosition()) {
                nearItem = item;
                break;
            }
        }
        return nearItem;
    }

    @Override
    public void run() {
        if (mOperationMode == OperationMode.Record) {
            if (!canRecord()) {
                mOperationMode = OperationMode.None;
                recordEnd(false);
                pause();
            } else {
                if (mCurrentRecordItem.getBegin() > getCurrentPosition())
                    mCurrentRecordItem.setBegin(getCurrentPosition());
                mCurrentRecordItem.setEnd(getCurrentPosition());
            }
        } else if (mOperationMode == OperationMode.Preview) {
            if (canRecord()) {
                pause();
                RecordItem nearRecordItem = getNearPositionRecordItem();
                if (null == nearRecordItem) {
                    previewEnd(false);
                    mOperationMode = OperationMode.None;
                } else {
                    seekTo((int) nearRecordItem.getBegin());
                    getINSPreviewer().setPlaybackSpeed(nearRecordItem.getSpeed());
                    resume();
                }
            } else {
                RecordItem recordItem = getPositionRecordItem();
                if (mLastRecordItem != null && recordItem != null &&
                        mLastRecordItem.getSpeed() != recordItem.getSpeed()) {
                    getINSPreviewer().setPlaybackSpeed(recordItem.getSpeed());
                }
                mLastRecordItem = recordItem;
            }
        }
        // Listeners hear about the position only while the state is STARTED.
        if (null != mModeChangedListener && isPlaying()) {
            mModeChangedListener.positionChanged(mOperationMode);
        }
        // Reposts itself, so the tick runs until destroy removes it from the handler.
        mUiHandler.postDelayed(this, PROGRESS_INTERVAL_CALLBACK);
    }

    public INSPreviewer getINSPreviewer() {
        return mINSPreviewer;
    }

    public PlayerCallback getPlayerCallback() {
        return mPlayerCallback;
    }

    @Override
    public void initPlayer() {
        mUiHandler.postDelayed(this, PROGRESS_INTERVAL_CALLBACK);

        if (null != mINSPreviewer) {
            try {
                mINSPreviewer.stop();
                mINSPreviewer.addCallback(null);

                setState(PLAYER_STATE.STOPPED);

                mINSPreviewer.release();
                mINSBGMControler.release();
                mINSPreviewer = null;
                mIsPlaying = false;
            } catch (Exception e) {
                sLogger.e("INSPreviewer release has error !!!");
            }
        }

        mINSPreviewer = new INSPreviewer();
        // Assigned directly instead of through setState so that a previous ERROR state is
        // replaced.
        mState = PLAYER_STATE.INITIALIZED;

        mINSPreviewer.init();

        mINSBGMControler = new INSBGMControler();
        mINSBGMControler.init();
        mINSPreviewer.setBGM(mINSBGMControler);

        mINSPreviewer.addCallback(new INSPreviewer.Callback() {

            @Override
            public void onPrepared() {
                // Prepared, completion and error callbacks are posted to the main looper before
                // touching state and listeners.
                runOnUIThread(new Runnable() {

                    @Override
                    public void run() {
                        sLogger.i("setOnPreparedListener:" + mIsPlaying);
                        setState(PLAYER_STATE.PREPARED);
                        if (null != getPlayerCallback()) {
                            getPlayerCallback().onPlayerPrepareOK();
                        }

                        if (null != mPreparedListener) {
                            mPreparedListener.onPrepared(AVFramePlayer.this);
                        }
                    }
                });
            }

            @Override
            public void onSeekComplete(long lastExecDuration) {

            }

            @Override
            public void onSeekIgnored(long lastExecDuration) {

            }

            @Override
            public void onCompletion() {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        sLogger.i("onCompletion:" + mIsPlaying);

                        if (null != mCompletionListener) {
                            mCompletionListener.onCompletion(AVFramePlayer.this);
                        }
                        setState(PLAYER_STATE.PLAYBACKCOMPLETED);

                        // When looping, both video and music are rewound to 0 and playback
                        // restarts; otherwise an active recording is closed as non-user-initiated
                        // and every mode flag is cleared.
                        if (mLooping) {
                            seekTo(0);
                            mINSBGMControler.seekTo(0L);
                            start();
                        } else {
                            boolean wasRecording = mOperationMode == OperationMode.Record;
                            mIsPlaying = false;
                            mOperationMode = OperationMode.None;
                            mIsRecordPausing = false;
                            if (wasRecording) {
                                recordEnd(false);
                            }
                            pause();
                        }

                    }
                });

            }

            @Override
            public void onError(final int error) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The single engine error code is reported as both what and extra.
                        sLogger.i("(what, extra)=(" + error + "," + error + ")");
                        setState(PLAYER_STATE.ERROR);
                        if (null != getPlayerCallback()) {
                            getPlayerCallback().onPlayerError(error, error);
                        }

                        if (null != mErrorListener) {
                            mErrorListener.onError(AVFramePlayer.this, error, error);
                        }
                    }
                });
            }

            @Override
            public void onNewItem(int index) {
                if (null != mModeChangedListener) {
                    mModeChangedListener.onNewItem(mOperationMode, index);
                }

                sLogger.i("onNewItem:" + index);
            }

            @Override
            public void onPaused() {
                mIsPlaying = false;
                if (null != mStateChangedListener) {
                    mStateChangedListener.onPaused();
                }

                final long position = getCurrentPosition();
                sLogger.d("onPause position = " + position);
                // A user-stopped recording whose actual pause position differs from the stored end
                // is reported through fixRecordEnd on the main looper.
                if (null != mModeChangedListener && mIsRecordPausing && null != mCurrentRecordItem && position != mCurrentRecordItem.getEnd()) {
                    mIsRecordPausing = false;
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mModeChangedListener) {
                                mModeChangedListener.fixRecordEnd(position);
                            }
                        }
                    });
                }
                mIsRecordPausing = false;
            }

            @Override
            public void onPlaying() {
                mIsPlaying = true;
                if (null != mStateChangedListener) {
                    mStateChangedListener.onPlaying();
                }
            }

        });
    }

    /**
     * ERROR is sticky here: once set, later transitions are only logged.
     */
    private void setState(PLAYER_STATE state) {
        if (mState != PLAYER_STATE.ERROR) {
            this.mState = state;
            sLogger.i("mState =  :" + mState);
        } else {
            stateError(" can't set player state to " + state);
        }
    }

    @Override
    public boolean useGLTarget() {
        return true;
    }

    @Override
    public void onCreateGLTarget(GlTarget target) {
        if (mINSPreviewer != null)
            mINSPreviewer.setGlTarget(target);
    }

    @Override
    public void onReleaseGLTarget(GlTarget target) {
        if (mINSPreviewer != null)
            mINSPreviewer.setGlTarget(null);
    }

    @Override
    public void onCreateSurface(Surface surface) {
        sLogger.i("onCreateSurface :" + surface);
        if (mINSPreviewer != null) {
            mINSPreviewer.setSurface(surface);
        }
    }

    @Override
    public void onReleaseSurface(Surface surface) {
        sLogger.i("onReleaseSurface :" + surface);
        if (mINSPreviewer != null) {
            mINSPreviewer.setSurface(null);
        }
    }

    @Override
    public boolean isPlaying() {
        if (mINSPreviewer != null) {
            return mState == PLAYER_STATE.STARTED
                    || mState == PLAYER_STATE.PAUSED
                    || mState == PLAYER_STATE.PLAYBACKCOMPLETED
                    ? mState == PLAYER_STATE.STARTED : false;
        }
        return false;
    }

    @Override
    public String getGyro() {
        return null;
    }

    @Override
    public void destroy() {
        sLogger.i("destroy");
        if (mINSPreviewer != null) {

            if (mUiHandler != null) {
                mUiHandler.removeCallbacks(this);
            }

            try {
                mINSPreviewer.stop();
                mINSPreviewer.addCallback(null);
                mINSPreviewer.setSurface(null);
                mINSPreviewer.release();
                mINSBGMControler.release();
                mState = PLAYER_STATE.IDLE;
                mINSPreviewer = null;
                mIsPlaying = false;
            } catch (Exception e) {
                sLogger.e("INSPreviewer release has error !!!");
            }
        }
    }

    private INSPreviewer.MediaItem[] mMediaItems;

    /**
     * A null array is ignored and keeps the current items.
     */
    public void setMediaItem(INSPreviewer.MediaItem[] mediaItems) {
        if (null != mediaItems) {
            mMediaItems = mediaItems;
        }
    }

    @Override
    public void setDataSource(String path) throws Throwable {
        sLogger.i("setDataSource :" + path);

        if (mINSPreviewer != null) {
            if (null != getPlayerCallback()) {
                AudioManager audioManager = (AudioManager) getPlayerCallback().getContext().getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int originVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                sLogger.i("current:" + originVolume + " max:" + maxVolume);
            }

            for (INSPreviewer.MediaItem mediaItem : mMediaItems) {
                mediaItem.fileUrl = path;
                sLogger.i("mediaItem:" + mediaItem.startTime + "," + mediaItem.endTime);
            }

            mINSPreviewer.setMediaItems(mMediaItems);
            mINSPreviewer.setEnableHwaccel(true);

            if (mState == PLAYER_STATE.INITIALIZED
                    || mState == PLAYER_STATE.ERROR) {
                mINSPreviewer.prepare();
                mState = PLAYER_STATE.PREPARING;
                sLogger.i("mState =  :" + mState);
            } else {
                stateError(" can't to prepareAsync!!");
            }
        }
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws Throwable {
        sLogger.i("setDataSource :" + uri.toString());

        throw new IllegalAccessException(
                "INSPreviewer can't support uri!!!");
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws Throwable {
        sLogger.i("setDataSource :" + fd.toString());

        throw new IllegalAccessException(
                "INSPreviewer can't support FileDescriptor!!!");
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length)
            throws Throwable {
        sLogger.i("setDataSource :" + fd.toString());

        throw new IllegalAccessException(
                "INSPreviewer can't support FileDescriptor!!!");
    }

    @Override
    public void start() {
        sLogger.i("start");
        if (mINSPreviewer != null) {
            if (mState == PLAYER_STATE.PREPARED
                    || mState == PLAYER_STATE.PAUSED
                    || mState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                mINSPreviewer.start();
                setState(PLAYER_STATE.STARTED);
            } else {
                stateError(" can't to start!!");
            }
        }
    }

    @Override
    public void stop() {
        sLogger.i("stop");
        if (mINSPreviewer != null) {
            seekTo(0);
            setState(PLAYER_STATE.STARTED);
            pause();
            setState(PLAYER_STATE.PAUSED);
        }
    }

    @Override
    public void setLooping(boolean looping) {
        mLooping = looping;

    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.mStateChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        this.mErrorListener = listener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.mPreparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {

    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.mCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {

    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {

    }

    @Override
    public void setOnRenderingFpsUpdateListener(OnRenderingFpsUpdateListener listener) {

    }

    @Override
    public void setOnRendererFpsReportListener(OnRendererFpsReportListener onRendererFpsReportListener) {

    }

    public void setOnModeChangedListener(OnModeChangedListener modeChangedListener) {
        this.mModeChangedListener = modeChangedListener;
    }

    @Override
    public void setOption(String name, boolean value) {

    }

    @Override
    public void setOption(String name, int value) {

    }

    @Override
    public void setOption(String name, long value) {

    }

    @Override
    public void setOption(String name, double value) {

    }

    @Override
    public void seekTo(int pos) {
        if (mINSPreviewer != null) {
            if (mState == PLAYER_STATE.PREPARED
                    || mState == PLAYER_STATE.STARTED
                    || mState == PLAYER_STATE.PAUSED
                    || mState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                mINSPreviewer.seekTo(pos);
            } else if (mState == PLAYER_STATE.INITIALIZED) {
                sLogger.e("mState:" + mState + " can't seekto position!!");
            } else {
                stateError(" can't seekto position!!");
            }
        }
    }

    private void stateError(String msg) {
        sLogger.e("========================================");
        sLogger.e("====mState:" + mState + msg);
        sLogger.e("========================================");
    }

    @Override
    public long getDuration() {
        if (mINSPreviewer != null) {
            long duration = mINSPreviewer.getDuration();
            return (int) duration;
        }

        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (mINSPreviewer != null) {
            long duration = mINSPreviewer.getCurrentPosition();
            return (int) duration;
        }
        return 0;
    }

    @Override
    public void pause() {
        if (mINSPreviewer != null) {
            if (mState == PLAYER_STATE.STARTED) {
                sLogger.i("pause");
                mINSPreviewer.pause();
                setState(PLAYER_STATE.PAUSED);
            } else {
                sLogger.e("can't pause");
                stateError(" can't to pause!!");
            }
        } else {
            sLogger.e("mINSPreviewer == null");
        }
    }

    @Override
    public void resume() {
        sLogger.i("resume");
        if (mINSPreviewer != null) {
            if (mState == PLAYER_STATE.PREPARED
                    || mState == PLAYER_STATE.PAUSED
                    || mState == PLAYER_STATE.PLAYBACKCOMPLETED) {
                mINSPreviewer.resume();
                setState(PLAYER_STATE.STARTED);
            }
        }
    }

    @Override
    public void setVolume(float volume) {
        sLogger.i("setVolume");
        sLogger.i("setVolume:" + volume);
        // Stored and returned by getVolume.
        this.mVolume = volume;
    }

    @Override
    public float getVolume() {
        sLogger.i("getVolume");
        sLogger.i("getVolume:" + mVolume);
        return mVolume;
    }

    @Override
    public Bundle getExtra() {
        return mExtra;
    }

    private Bundle mExtra = new Bundle();

    @Override
    public boolean readExtras() {

        if (mINSPreviewer != null) {
            if (mState == PLAYER_STATE.PREPARED
                    || mState == PLAYER_STATE.PAUSED
                    || mState == PLAYER_STATE.PLAYBACKCOMPLETED
                    || mState == PLAYER_STATE.STARTED
                    || mState == PLAYER_STATE.STOPPED) {
                INSPreviewer.FrameInfo frameInfo = new INSPreviewer.FrameInfo();
                mINSPreviewer.getFrameInfo(frameInfo);
                mExtra.putLong("originalPts", frameInfo.rawPts * 1000L);
                return true;
            }
        }

        return false;
    }

    private void runOnUIThread(Runnable runnable) {
        mUiHandler.post(runnable);
    }

    /**
     * stopFrom is true for stops requested through stopRecord, stopPreview or stopExportPreview,
     * and false for automatic stops from the tick or completion. fixRecordEnd carries the real
     * pause position after a user record stop.
     */
    public interface OnModeChangedListener {
        void onNewItem(OperationMode operationMode, int index);

        void startChanged(OperationMode operationMode);

        void stopChanged(OperationMode operationMode, boolean stopFrom);

        void fixRecordEnd(long pos);

        void positionChanged(OperationMode operationMode);
    }

    public enum OperationMode {
        Preview, Record, None, ExportPreview
    }

}
