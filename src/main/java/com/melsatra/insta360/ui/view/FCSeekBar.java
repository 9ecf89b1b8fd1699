/*
 * Draws and drives a horizontal video seek bar. Its thumb, trim handles and sections all use 0–1
 * fractions of the inner width mWidth. Callers supply sections, trim limits, speed and music-point
 * timing through setters. onSizeChanged turns these fractions into drawable bounds, and onDraw
 * paints them from the bottom layer up. onTouchEvent fixes mTouchModel on ACTION_DOWN, routes
 * later MOVE and UP events by that mode, and reports changes to one OnThumbChangedListener. On
 * videos of at least 30 s, holding the dragged thumb still hands control to the inner RulerView,
 * which shares mThumbValue with the bar.
 */
package com.melsatra.insta360.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.ui.freecapture.mode.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class FCSeekBar extends View {
    private static final Logger sLogger = Logger.getLogger(FCSeekBar.class);

    /**
     * Milliseconds, read through mRulerAppearVideoDuration by checkRulerState. A video shorter
     * than 30 000 ms never switches to ruler mode.
     */
    private static final long RULER_APPEAR_SHORTEST_VIDEO_DURATION = 30 * 1000;//视频多长时间后再显示尺

    /**
     * 音乐点的默认大小dp
     */
    private static final int MUSIC_POINT_SIZE_DP = 24;

    /**
     * 游标宽度dp
     */
    private static final int TRIM_THUMB_WIDTH_DP = 16;

    /**
     * 片段一般的高度
     */
    public static final int PROGRESS_HEIGHT_DP = 8;

    /**
     * 拖动框的大小
     */
    private static final int THUMB_SIZE_DP = 28;

    /**
     * 音乐点的大小(如果没有音乐点,那么会设置为0)
     */
    private int mMusicPointSizeDp;

    /**
     * 标尺高度
     */
    private static final int RULER_VIEW_RULER_HEIGHT = 10;
    /**
     * 标尺时间文字大小
     */
    private static final int RULER_VIEW_TEXT_HEIGHT = 10;
    /**
     * 标尺上下边距（控制标尺时间字体层离thumb的高度）
     */
    private static final int RULER_VIEW_RULER_MARGIN_TOP = 25;
    /**
     * 标尺高度
     */
    private static final int RULER_VIEW_HEIGHT = 50;
    /**
     * 底部预留空间，防止底部是状态栏的情况
     */
    private static final int RULER_VIEW_MARGIN_BOTTOM = 16;
    /**
     * 标尺宽度
     */
    private static final int RULER_VIEW_WIDTH = 272;

    /**
     * Gesture state set on ACTION_DOWN and read by the MOVE and UP handling. Ruler is entered only
     * from Drag, and Click only from a tap on a section.
     */
    public enum TouchMode {
        Drag,
        Click,
        None,
        Ruler,
        Drag_Start_Trim, //裁切开始游标移动中
        Drag_Stop_Trim, //裁切停止游标移动中
    }

    /**
     * Static, so every instance shares it, and each init overwrites it. Before the first init it
     * is 0, so dp2px returns 0.
     */
    protected static float sDensity;

    /**
     * Reset to None by stopDragging, by the end of a trim drag, by a finished click and by a click
     * that leaves its section.
     */
    protected TouchMode mTouchModel = TouchMode.None;
    /*选中的位置*/
    protected float mThumbValue;
    /*裁剪开始时间*/
    private float mTrimStartPosition = 0;
    /**
     * Trim limits as 0–1 fractions; 0 and 1 leave the whole bar kept. The trim drag handlers keep
     * start ≤ stop by pushing the other limit along when they cross.
     */
    private float mTrimStopPosition = 1;
    /*拖动时候的实时位置*/
    protected int mDragOffset;
    private int mTrimStartDragOffset;
    private int mTrimStopDragOffset;
    /**
     * Content width, the view width minus left and right padding. Positions are multiplied by it
     * and then shifted by the left padding; mHeight is the full height, and the layout is measured
     * up from it.
     */
    protected int mWidth;
    protected int mHeight;
    /**
     * When true, onTouchEvent accepts touches even while the view is disabled.
     */
    private boolean mIsPreviewMode;
    /**
     * insertSection keeps the list ordered by each section's middle; drawing, snapping and
     * music-point timing walk it in this order.
     */
    protected ArrayList<Section> mSections = new ArrayList<>();
    private float mSpeed = 1.0f;//当前的播放倍数
    /**
     * Milliseconds within one audio loop; drawMusicPoints repeats them every mAudioDuration across
     * the real-time length of the sections.
     */
    private long[] mMusicPoints = new long[]{};//拍摄,编辑界面处于暂停状态时使用
    private long mVideoDuration;//视频的总时长
    private long mAudioDuration;//音频的总时长2s,3s,4s,5s
    /**
     * Subtracted from every repeated music time, which shifts the whole beat grid earlier.
     */
    private long mAudioOffset;
    /**
     * Scratch list, refilled on every draw with the repeated music times and then sorted.
     */
    private List<Long> mAllAudioDatas = new ArrayList<>();
    /**
     * Scratch copy of mSections plus one synthetic trailing section, rebuilt on every draw.
     */
    private List<Section> mTempSections = new ArrayList<>();
    /**
     * Position where the thumb last came to rest: finger up, ruler release or deleteSection.
     * drawMusicPoints uses it as the lower bound of the region it searches.
     */
    private float mTempThumbUpPosition;
    /**
     * Position of the last music point drawn; RulerView reads it to place its own marker. It keeps
     * its old value when no point is found.
     */
    private float mTempMusicPoint;
    private boolean mMusicPointVisible = true;//是否显示音乐点
    private boolean mShowTrim = false;//是否显示裁切游标
    private boolean mShowTrimArea = false;//是否显示裁剪区域

    private OnThumbChangedListener mThumbChangedListener;
    /**
     * Each drawable is read from styled attributes in init, with this view set as its callback.
     */
    private Drawable mThumbDrawable;
    private Drawable mProgressBackground;
    private Drawable mSectionDrawable;
    private Drawable mMusicPointDrawable;
    private Drawable mTrimStartDrawable;
    private Drawable mTrimStopDrawable;
    private Drawable mTrimAreaDrawable;

    public FCSeekBar(Context context) {
        this(context, null);
    }

    /**
     * The style is passed as the third constructor argument, and init hands it to
     * obtainStyledAttributes as the default style resource.
     */
    public FCSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.DefaultFCSeekBar);
    }

    public FCSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    /**
     * Density is stored first, because everything after it, including the RulerView constructor,
     * sizes itself through dp2px. Each drawable attribute must resolve, since setCallback is
     * called on the result at once.
     */
    private void init(AttributeSet attrs, int defStyleAttr) {
        // 获取当前屏幕的密度
        sDensity = getContext().getResources().getDisplayMetrics().density;

        // Values come from the XML attributes first, then the theme's FCSeekBarStyle, then the
        // style resource passed in.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FCSeekBar, R.attr.FCSeekBarStyle, defStyleAttr);

        // thumb Drawable
        mThumbDrawable = a.getDrawable(R.styleable.FCSeekBar_fc_seekbar_thumb);
        mThumbDrawable.setCallback(this);
        // Preview mode keeps the enabled state; capture mode switches the thumb to selected below.
        setThumbDrawableState(android.R.attr.state_enabled);

        // 进度条背景 Drawable
        mProgressBackground = a.getDrawable(R.styleable.FCSeekBar_fc_progress_background);
        mProgressBackground.setCallback(this);

        // 片段
        mSectionDrawable = a.getDrawable(R.styleable.FCSeekBar_section_bg);
        mSectionDrawable.setCallback(this);

        // 音乐图标
        mMusicPointDrawable = a.getDrawable(R.styleable.FCSeekBar_fc_music_point);
        mMusicPointDrawable.setCallback(this);

        // 开始裁切器
        mTrimStartDrawable = a.getDrawable(R.styleable.FCSeekBar_seek_bar_trim_start);
        mTrimStartDrawable.setCallback(this);

        // 结束裁切器
        mTrimStopDrawable = a.getDrawable(R.styleable.FCSeekBar_seek_bar_trim_stop);
        mTrimStopDrawable.setCallback(this);

        // 显示裁切区域
        mShowTrimArea = a.getBoolean(R.styleable.FCSeekBar_trim_area_show, false);

        // 裁切区域背景
        mTrimAreaDrawable = a.getDrawable(R.styleable.FCSeekBar_trim_area_background);
        mTrimAreaDrawable.setCallback(this);

        // 标尺
        mRulerView = new RulerView(a);

        // 默认为预览界面
        mIsPreviewMode = a.getBoolean(R.styleable.FCSeekBar_preview_mode, true);
        // Capture mode sets the music-point band to 0 dp. That drops the background, thumb and
        // handles to the bottom edge and removes the band from the height in onMeasure.
        if (mIsPreviewMode) {
            mMusicPointSizeDp = MUSIC_POINT_SIZE_DP;
        } else {
            mMusicPointSizeDp = 0; //拍摄界面没有音乐点
            setThumbDrawableState(android.R.attr.state_selected);
        }
    }

    /**
     * Adds up the section durations, which are fractions of the bar, and reports free space while
     * the total is under 0.95. Sections totalling 0.9 return true and 0.96 return false; an empty
     * list gives 0 and true.
     */
    public boolean checkHasIdleSection() {
        float duration = 0;
        for (Section section : mSections) {
            duration += section.getDuration();
        }
        return !(duration >= 0.95);
    }

    /**
     * 显示or隐藏裁切游标
     *
     * @param show
     */
    public void setShowTrim(boolean show) {
        mShowTrim = show;
        // Handle bounds are computed only while mShowTrim is set, so they are rebuilt after the
        // flag changes. The thumb then jumps to the trim start and the listener gets fromUser
        // false.
        setTrimStartBounds();
        setTrimStopBounds();
        setThumbValue(mTrimStartPosition);
        setThumbBounds();
        invalidate();
    }

    /**
     * 获取开始裁切产生的偏移位置
     *
     * @return
     */
    public float getTrimStartPosition() {
        return mTrimStartPosition;
    }

    /**
     * 获取停止裁切产生的偏移位置
     *
     * @return
     */
    public float getTrimStopPosition() {
        return mTrimStopPosition;
    }

    /**
     * 设置游标状态
     *
     * @param state
     */
    public void setThumbDrawableState(int state) {
        // Replaces the whole state set with this one state and redraws only the thumb's rectangle.
        mThumbDrawable.setState(new int[]{state});
        Rect rect = mThumbDrawable.getBounds();
        invalidate(rect);
    }

    /**
     * @param position 0-1
     * @return
     */
    public boolean isPositionInSection(float position) {
        // Ranges are half-open: begin is inside and end is not, so a thumb exactly at a section
        // end is outside it. No sections gives false.
        if (mSections == null || mSections.isEmpty()) {
            return false;
        }
        for (Section section : mSections) {
            if (section.getBegin() <= position && section.getEnd() > position) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前的游标是否在片段上
     *
     * @return
     */
    public boolean isPositionInSection() {
        return isPositionInSection(mThumbValue);
    }

    /**
     * 设置音乐点source
     *
     * @param musicPoints
     * @param duration
     */
    public void setMusicPoints(long[] musicPoints, long duration, long audioDuration, long audioOffset) {
        // A null array keeps the previous music points, while the durations and the offset are
        // always replaced.
        if (musicPoints != null) {
            mMusicPoints = musicPoints;
        }
        mVideoDuration = duration;
        mAudioDuration = audioDuration;
        mAudioOffset = audioOffset;
        invalidate();
    }

    /**
     * 设置速度
     *
     * @param speed
     */
    public void setSpeed(float speed) {
        // The speed is stored in sections created afterwards and in the synthetic section that
        // music-point timing appends.
        this.mSpeed = speed;
        invalidate();
    }

    /**
     * 添加裁切部分片段(用于编辑界面)
     *
     * @param sections
     */
    public void setSections(ArrayList<Section> sections) {
        // Copies the entries into the existing list, so adding to or removing from the caller's
        // list later does not change the bar. Section bounds wait for the next setSectionsBounds
        // pass.
        if (mSections != null) {
            mSections.clear();
            if (sections != null && !sections.isEmpty()) {
                mSections.addAll(sections);
                invalidate();
            }
        }
    }

    /**
     * 设置开始偏移值(编辑界面)
     *
     * @param time
     */
    public void setTrimStartPosition(float time) {
        // Sets the thumb field directly, with no clamping, bounds update, redraw or listener call.
        // The drawables move only on a later bounds pass, such as setShowTrim or onSizeChanged.
        mTrimStartPosition = time;
        mThumbValue = mTrimStartPosition;
    }

    /**
     * 设置结束偏移值(编辑界面)
     *
     * @param time
     */
    public void setTrimStopPosition(float time) {
        // Stored as given, with no redraw and no bounds update.
        this.mTrimStopPosition = time;
    }

    /**
     * 添加片段
     *
     * @param begin
     * @param end
     */
    public Section insertSection(float begin, float end) {
        Drawable sectionDrawable = mSectionDrawable.mutate().getConstantState().newDrawable();
        sectionDrawable.setCallback(this);
        // The section records the current speed, which later divides its duration when
        // drawMusicPoints converts it to real time.
        Section section = new Section(begin, end, mSpeed);
        insertSection(section);
        return section;
    }

    /**
     * 根据时刻点获取片段
     *
     * @param value float 0~1
     * @return
     */
    public Section getSection(float value) {
        // Uses the same half-open test as isPositionInSection and returns the first section that
        // matches.
        if (mSections == null || mSections.isEmpty()) {
            return null;
        }
        for (Section section : mSections) {
            if (section.getBegin() <= value && section.getEnd() > value) {
                return section;
            }
        }
        return null;
    }

    public ArrayList<Section> getSections() {
        // Returns the live list, so changes made through it alter what is drawn and hit-tested.
        return mSections;
    }

    /**
     * 删除片段
     *
     * @param begin
     * @param end
     */
    public void deleteSection(float begin, float end) {
        // Finds the first section whose half-open range covers end, removes it, and moves the
        // thumb to that section's begin as a user change. The same begin becomes the music-point
        // baseline. Nothing changes when no section covers end.
        if (mSections == null || mSections.isEmpty()) {
            return;
        }
        Section delSection = null;
        for (Section section : mSections) {
            if (section.getBegin() <= end && section.getEnd() > end) {
                delSection = section;
                break;
            }
        }
        if (delSection != null) {
            mSections.remove(delSection);
            float pos = delSection.getBegin();
            //删除片段后，更新游标位置
            setThumbValue(pos, true);

            //用于记录删除片段后的升起开始仅知，用来重绘音乐点，只有在游标升起时才会执行，但是下降不执行
            setTempThumbUpPosition(pos);
            invalidate();
        }
    }

    /**
     * 设置视频时长
     */
    public void setVideoDuration(long videoDuration) {
        mVideoDuration = videoDuration;
    }

    /**
     * Inserts at the first gap whose neighbours' middles strictly bracket the new middle; -1 and 2
     * stand in for a missing neighbour, so any 0–1 middle fits at either end. After an insert, the
     * new section is the left neighbour at the next index and its middle is not strictly less, so
     * it is added once. A middle equal to an existing one is not added. Example: middles 0.2 and
     * 0.6 with a new 0.4 puts it at index 1.
     */
    private void insertSection(Section section) {
        float middle = section.getMiddle();
        for (int i = 0; i <= mSections.size(); i++) {
            Section left = getSection(i - 1);
            Section right = getSection(i);
            float leftMiddle = left != null ? left.getMiddle() : -1;
            float rightMiddle = right != null ? right.getMiddle() : 2;
            if (leftMiddle < middle && rightMiddle > middle) {
                mSections.add(i, section);
            }
        }
    }

    private Section getSection(int index) {
        // Returns null outside 0..size-1, which lets insertSection probe index -1 and index size.
        return (index >= 0) && (index <= mSections.size() - 1) ? mSections.get(index) : null;
    }

    /**
     * Clamps to 0–1, so -0.2 gives 0 and 1.3 gives 1. Both the old and the new thumb rectangles
     * are invalidated so the old image is erased. The listener fires on every call, even when the
     * value is unchanged.
     */
    public void setThumbValue(float thumbValue, boolean fromUser) {
        Rect oldRect = mThumbDrawable.copyBounds();
        mThumbValue = Math.max(0, Math.min(thumbValue, 1));
        setThumbBounds();
        invalidate(oldRect);
        invalidate(mThumbDrawable.getBounds());
        if (mThumbChangedListener != null) {
            mThumbChangedListener.onThumbChanged(this, mThumbValue, fromUser);
        }
    }

    public void setThumbValue(float thumbValue) {
        setThumbValue(thumbValue, false);
    }

    /**
     * 剪裁后，更新游标位置。
     * 如果传入的position有值，说明裁剪后手动改变位置
     *
     * @param position
     */
    public void setTempThumbUpPosition(float position) {
        mTempThumbUpPosition = position;
    }

    /**
     * 裁剪后，更新游标位置
     */
    public void refreshSections() {
        // Moves the thumb to the end of the last section and rebuilds all bounds. It then
        // invalidates the union of the old and new section spans in the progress band, and of the
        // old and new thumb rectangles. Does nothing when there are no sections.
        List<Section> sections = mSections;
        if (sections.size() > 0) {
            int oldThumbBoundsLeft = mThumbDrawable.getBounds().left;
            int oldThumbBoundsRight = mThumbDrawable.getBounds().right;
            int oldSectionBoundLeft = (int) (sections.get(0).getBegin() * mWidth);
            int oldSectionBoundRight = (int) (sections.get(sections.size() - 1).getEnd() * mWidth);

            mThumbValue = sections.get(sections.size() - 1).getEnd();
            setSectionsBounds();
            setThumbBounds();
            setTrimStartBounds();
            setTrimStopBounds();

            oldSectionBoundLeft = Math.min(oldSectionBoundLeft, (int) (sections.get(0).getBegin() * mWidth));
            oldSectionBoundRight = Math.max(oldSectionBoundRight, (int) (sections.get(sections.size() - 1).getEnd() * mWidth));
            oldThumbBoundsLeft = Math.min(oldThumbBoundsLeft, mThumbDrawable.getBounds().left);
            oldThumbBoundsRight = Math.max(oldThumbBoundsRight, mThumbDrawable.getBounds().right);

            //刷新video右侧的空白区域
            invalidate(oldSectionBoundLeft, (int) (mHeight - dp2px(PROGRESS_HEIGHT_DP)), oldSectionBoundRight, mHeight);
            invalidate(oldThumbBoundsLeft, mThumbDrawable.getBounds().top, oldThumbBoundsRight, mThumbDrawable.getBounds().bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paint order sets the stacking: background, trim area, trim handles, sections, music
        // point, thumb, and last the ruler popup on top.
        mProgressBackground.draw(canvas);
        if (mShowTrimArea) {
            mTrimAreaDrawable.draw(canvas);
        }
        if (mShowTrim) {
            mTrimStopDrawable.draw(canvas);
            mTrimStartDrawable.draw(canvas);
        }
        for (Section section : mSections) {
            section.draw(canvas, mSectionDrawable);
        }
        if (mMusicPointVisible) {
            drawMusicPoints(canvas);
        }

        mThumbDrawable.draw(canvas);
        mRulerView.onDraw(canvas);
    }

    /**
     * 用于在拍摄，编辑界面绘制音乐点
     * 音乐点的坐标为视频的相对坐标，转换为真实坐标，也就是视频播放的时间
     *
     * @param canvas
     */
    private void drawMusicPoints(Canvas canvas) {
        // Builds a real-time timeline: each section lasts duration × mVideoDuration / speed ms and
        // they play back to back. A synthetic section from the baseline to 1 at the current speed
        // follows them. Music times are repeated across this timeline and sorted, and the first
        // one that falls in the synthetic section is drawn.
        mTempSections.clear();
        mTempSections.addAll(mSections);

        /*mTempThumbUpPosition用于处理裁切后游标的位置，这时计算音乐点需要减去的基准*/
        float begin = mTempThumbUpPosition;
        // The baseline is the later of the resting thumb position and the last section's end, so
        // the search region starts no earlier than that end.
        if (mTempSections.size() > 0) {
            float p = mTempSections.get(mTempSections.size() - 1).getEnd();
            if (p > begin) {
                begin = p;
            }
        }
        //模拟一个从基准到结尾的片段
        Section sec = new Section(begin, 1, mSpeed);
        mTempSections.add(sec);

        /*计算和游标有关系的所有片段加起来的视觉时长*/
        long allRTDuration = 0;
        // Example: mVideoDuration 60 000 with one section of duration 0.5 at speed 1, plus a
        // synthetic section of 0.5 at speed 1, gives 30 000 + 30 000 = 60 000 ms.
        for (Section section : mTempSections) {
            allRTDuration += (section.getDuration() * mVideoDuration / section.getSpeed());
        }

        /*将所有的音频平铺在有效的旋律（Section）上*/
        mAllAudioDatas.clear();
        // Number of audio loops needed to cover the timeline, rounded up, and the loop adds one
        // more copy. With 60 000 ms and a 4 000 ms loop, total is 15 and j runs 0..15, so a point
        // at 1 000 ms gives 1 000, 5 000 … 61 000.
        int total = (int) Math.ceil(allRTDuration * 1f / mAudioDuration);
        for (int j = 0; j < total + 1; j++) {
            for (int i = 0; i < mMusicPoints.length; i++) {
                //减去offset，如果是负值，那么就加上总时长
                long target = mMusicPoints[i] + j * mAudioDuration - mAudioOffset;
                // A time pushed below zero by the offset is moved forward by the whole repeated
                // length, total × mAudioDuration.
                if (target < 0) {
                    target += total * mAudioDuration;
                }
                mAllAudioDatas.add(target);
            }
        }
        // Sorting lets findNextMusicPointPosition return the earliest time that qualifies.
        Collections.sort(mAllAudioDatas);

        /*找出下一个音乐点应该出现的位置*/
        float position = findNextMusicPointPosition();
        // A result of -1 or outside 0–1 skips drawing and leaves mTempMusicPoint unchanged.
        if (position >= 0 && position <= 1) {
            mTempMusicPoint = position;
            drawPoint(position, canvas);
        }
    }

    /**
     * 去找到下一个音乐点应该出现的位置，相对坐标，0-1
     *
     * @return 下个音乐点的位置
     */
    private float findNextMusicPointPosition() {
        // Takes each music time in ascending order and walks mTempSections, adding up their
        // real-time lengths; only a hit in the last, synthetic section is accepted. In the example
        // above, 29 000 ms misses that section, which starts at 30 000. The next time, 33 000 ms,
        // is the first hit: 0.5 + 3 000 / 30 000 × 0.5 = 0.55.
        for (Long audioPoint : mAllAudioDatas) {//时间顺序进行排列
            long lastVideoRTDuration = 0;//之前片段的总时长
            for (int i = 0; i < mTempSections.size(); i++) {
                float position = findPositionInSection(lastVideoRTDuration, mTempSections.get(i), audioPoint);
                if (i == mTempSections.size() - 1) {
                    //判断是否精准的落入了队列中
                    if (position >= 0 && position <= 1) {
                        return position;
                    }
                }
                lastVideoRTDuration += (mTempSections.get(i).getDuration() * mVideoDuration / mTempSections.get(i).getSpeed());
            }
        }
        return -1.0f;
    }

    /**
     * 用于寻找音乐点所在的位置，实际上就是判断音频点在片段上的时候，以及计算片段上的百分比
     *
     * @param lastVideoRTDuration 上一个片段结尾的时间点，也就是当前片段开始的时间点
     * @param section             要判断的section
     * @param audioPoint          要判断的音平点
     * @return 返回-1，则说明不在这个片段中，否则返回0-1的一个真实位置
     */
    private float findPositionInSection(long lastVideoRTDuration, Section section, long audioPoint) {
        //轮询判断audioPoint所在的真是时间区间位于的片段
        long sectionRtDuration = (long) (section.getDuration() * mVideoDuration / section.getSpeed());
        // Real-time span of this section, starting where the sections before it end.
        long rtEndTime = lastVideoRTDuration + sectionRtDuration;
        // Both ends are inclusive, so a time exactly on a boundary fits the earlier section and
        // the later one. Inside the span the position is linear from the section's begin across
        // its duration.
        if (audioPoint >= lastVideoRTDuration && audioPoint <= rtEndTime) {
            float audioPointPercent = (float) (audioPoint - lastVideoRTDuration) / sectionRtDuration;//音频点在片段上的百分比
            return section.getBegin() + audioPointPercent * section.getDuration();//获取百分比
        }
        return -1.0f;
    }

    /**
     * 在指定的位置绘制点
     *
     * @param position 相对坐标
     * @param canvas
     */
    private void drawPoint(float position, Canvas canvas) {
        // Centres a square of mMusicPointSizeDp on the position, resting on the bottom edge; in
        // capture mode the size is 0 and the bounds are empty. Example: density 2, mWidth 1000,
        // position 0.55 gives 526 to 574 plus left padding, and mHeight-48 to mHeight.
        final int left = (int) (mWidth * position) - (int) dp2px(mMusicPointSizeDp) / 2 + getPaddingLeft();
        final int right = (int) (mWidth * position) + (int) dp2px(mMusicPointSizeDp) / 2 + getPaddingLeft();
        final int top = (int) (mHeight - dp2px(mMusicPointSizeDp));
        final int bottom = mHeight;
        mMusicPointDrawable.setBounds(left, top, right, bottom);
        mMusicPointDrawable.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        sLogger.i("onSizeChanged :" + w + "," + h);
        super.onSizeChanged(w, h, oldw, oldh);
        // Every bound depends on mWidth and mHeight, so all are recomputed here; until the first
        // size change the drawables keep their default empty bounds.
        mWidth = w - getPaddingLeft() - getPaddingRight();
        mHeight = h;
        setBackgroundBounds();
        setSectionsBounds();
        setThumbBounds();
        setTrimStartBounds();
        setTrimStopBounds();
        setTrimAreaBounds();
    }

    private void setBackgroundBounds() {
        // Progress band: PROGRESS_HEIGHT_DP tall, directly above the music-point band, across the
        // content width.
        mProgressBackground.setBounds(getPaddingLeft(), (int) (mHeight - dp2px(mMusicPointSizeDp + PROGRESS_HEIGHT_DP)), mWidth + getPaddingLeft(), (int) (mHeight - dp2px(mMusicPointSizeDp)));
    }

    private void setTrimAreaBounds() {
        if (mShowTrimArea) {
            // Computed only while the area is shown, and given the same vertical extent as the
            // progress band.
            int left = (int) ((mWidth - getPaddingLeft()) * mTrimStartPosition);
            int top = (int) (mHeight - dp2px(mMusicPointSizeDp + PROGRESS_HEIGHT_DP));
            int right = (int) ((mWidth + getPaddingLeft()) * mTrimStopPosition);
            int bottom = (int) (mHeight - dp2px(mMusicPointSizeDp));
            mTrimAreaDrawable.setBounds(left, top, right, bottom);
        }
    }

    private void setSectionsBounds() {
        if (mSections == null || mSections.isEmpty()) {
            return;
        }
        List<Section> sections = mSections;
        int top = 0;
        for (int i = 0; i < sections.size(); i++) {
            // Hands each section its index together with the width, height, left padding and
            // music-band size it uses to size its own drawable.
            sections.get(i).onSizeChanged(i, mWidth, mHeight, top, getPaddingLeft(), mMusicPointSizeDp);
        }
    }

    private void setThumbBounds() {
        // Square THUMB_SIZE_DP thumb centred on the position and resting on the music band.
        // Example: density 2, mWidth 1000, value 0.25 and music band 24 dp give left 222 and right
        // 278, plus left padding, with top mHeight-104 and bottom mHeight-48.
        float x = mWidth * mThumbValue;
        float drawableHalfSize = dp2px(THUMB_SIZE_DP) / 2f;
        int left = (int) (x - drawableHalfSize) + getPaddingLeft();
        int right = (int) (x + drawableHalfSize) + getPaddingLeft();
        int top = (int) (mHeight - dp2px(mMusicPointSizeDp + THUMB_SIZE_DP));
        mThumbDrawable.setBounds(left, top, right, top + (int) dp2px(THUMB_SIZE_DP));
    }

    //设置游标开始位置坐标
    private void setTrimStartBounds() {
        // The start handle's left edge sits on the trim start and the handle extends right.
        // setTrimStopBounds puts the stop handle's right edge on the trim stop, extending left.
        // Both begin at the top of the progress band and are THUMB_SIZE_DP tall.
        if (mShowTrim) {
            int left = (int) (mWidth * mTrimStartPosition) + getPaddingLeft();
            int right = left + (int) dp2px(TRIM_THUMB_WIDTH_DP) + getPaddingLeft();
            int top = mHeight - (int) dp2px(mMusicPointSizeDp + PROGRESS_HEIGHT_DP);
            int bottom = top + (int) dp2px(THUMB_SIZE_DP);
            mTrimStartDrawable.setBounds(left, top, right, bottom);
        }
    }

    //设置游标结束位置坐标
    private void setTrimStopBounds() {
        if (mShowTrim) {
            int right = (int) (mWidth * mTrimStopPosition) + getPaddingLeft();
            int left = right - (int) dp2px(TRIM_THUMB_WIDTH_DP) + getPaddingLeft();
            int top = mHeight - (int) dp2px(mMusicPointSizeDp + PROGRESS_HEIGHT_DP);
            int bottom = top + (int) dp2px(THUMB_SIZE_DP);
            mTrimStopDrawable.setBounds(left, top, right, bottom);
        }
    }

    public void setPreviewMode(boolean isPreviewMode) {
        // Afterwards only the touch gate reads this; the music-point size and thumb state chosen
        // in init stay as they are.
        mIsPreviewMode = isPreviewMode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure-spec modes are ignored. The height stacks the thumb, vertical padding, music
        // band, ruler popup and bottom margin: at density 2 in preview mode with no padding, 56 +
        // 2 × (24 + 50 + 16) = 236 px.
        int w = MeasureSpec.getSize(widthMeasureSpec) + getPaddingLeft() + getPaddingRight();
        int h = (int) (dp2px(THUMB_SIZE_DP)/*thumb的独占高度*/ + getPaddingTop() + getPaddingBottom())
                + (int) dp2px(mMusicPointSizeDp + RULER_VIEW_HEIGHT + RULER_VIEW_MARGIN_BOTTOM);
        sLogger.i("onMeasure :" + w + "," + h);
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        sLogger.i("onTouchEvent:" + mIsPreviewMode);
        // Preview mode lets touches through while disabled, but section clicks still check
        // isEnabled.
        if (isEnabled() || mIsPreviewMode) {
            final int action = MotionEventCompat.getActionMasked(ev);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Hit tests run in this order, so where the thumb overlaps a trim handle or a
                    // section, the thumb wins.
                    if (startDragging(ev)) {
                        // Seeds the time-and-x history that checkRulerState reads to detect a
                        // hold.
                        mTempMoveDxMaps.put(ev.getEventTime(), ev.getX());
                        if (mThumbChangedListener != null) {
                            mThumbChangedListener.onStartDraggingThumb(this);
                        }
                        handled = true;
                    } else if (startTrimStartDragging(ev)) {
                        handled = true;
                    } else if (startTrimStopDragging(ev)) {
                        handled = true;
                    } else if (clickDownSection(ev)) {
                        handled = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mTouchModel == TouchMode.Drag) {
                        mTempMoveDxMaps.clear();

                        if (mThumbChangedListener != null) {
                            mThumbChangedListener.onStopDraggingThumb(this);
                        }
                        stopDragging(ev);
                        // Becomes the music-point baseline, so the next point is searched for
                        // after the released thumb.
                        mTempThumbUpPosition = mThumbValue;
                        invalidate();
                        handled = true;
                    } else if (mTouchModel == TouchMode.Drag_Start_Trim || mTouchModel == TouchMode.Drag_Stop_Trim) {
                        mTouchModel = TouchMode.None;
                        invalidate();
                        handled = true;
                    } else if (mTouchModel == TouchMode.Click) {
                        // clickUpSection fires onClickSection only for ACTION_UP inside the
                        // section, so a CANCEL just clears the pending click.
                        clickUpSection(ev);
                        mTouchModel = TouchMode.None;
                    } else if (mTouchModel == TouchMode.Ruler) {
                        // Ending a ruler gesture hides the popup, records the resting position and
                        // reports the drag as stopped.
                        mTempMoveDxMaps.clear();
                        //标尺处理
                        mRulerView.hide();
                        mTempThumbUpPosition = mThumbValue;
                        if (mThumbChangedListener != null) {
                            mThumbChangedListener.onStopDraggingThumb(this);
                        }
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mTouchModel == TouchMode.Drag) {
                        mTempMoveDxMaps.put(ev.getEventTime(), ev.getX());
                        // The move is recorded first, so the hold check sees the current sample
                        // too. Once it succeeds, later moves drive the ruler instead of the bar.
                        if (checkRulerState(ev)) {
                            mTouchModel = TouchMode.Ruler;
                            mRulerView.show(ev.getX());
                        } else {
                            updateDragging(ev);
                            if (mThumbChangedListener != null) {
                                mThumbChangedListener.onThumbChanged(this, mThumbValue, true);
                            }
                        }
                        handled = true;
                    } else if (mTouchModel == TouchMode.Drag_Start_Trim) {
                        updateStartTrimDragging(ev);
                        handled = true;
                    } else if (mTouchModel == TouchMode.Drag_Stop_Trim) {
                        updateStopTrimDragging(ev);
                        handled = true;
                    } else if (mTouchModel == TouchMode.Click) {
                        clickMoveSection(ev);
                        handled = true;
                    } else if (mTouchModel == TouchMode.Ruler) {
                        mRulerView.move(ev);
                        handled = true;
                    }
                    break;
            }
        }
        return handled;
    }

    /**
     * Move history keyed by event time, in insertion order. It is cleared on finger up, when ruler
     * mode starts, and when checkRulerState succeeds.
     */
    private LinkedHashMap<Long, Float> mTempMoveDxMaps = new LinkedHashMap<>();

    /**
     * 手指在游标上停留足够长且移动很小时，切换为标尺模式
     */
    private boolean checkRulerState(MotionEvent ev) {
        // Walks the history newest to oldest, adding the current x minus each sample's x. It stops
        // if the finger is more than 50 px right of a sample, and succeeds when the running sum is
        // within ±50 px at a sample at least 1 000 ms old. Example: now 1 200 ms at x 300, samples
        // (1200, 300), (600, 300), (0, 290) give sums 0, 0 and 10; the last sample is 1 200 ms
        // old, so ruler mode starts.
        if (mVideoDuration < mRulerAppearVideoDuration) {
            return false;
        }
        float dx = 0;
        int move = 0;
        boolean result = false;
        // Copies the entries so they can be walked backwards from the end with a ListIterator.
        ListIterator<Map.Entry<Long, Float>> i = new ArrayList<>(mTempMoveDxMaps.entrySet()).listIterator(mTempMoveDxMaps.size());
        while (i.hasPrevious()) {
            Map.Entry<Long, Float> entry = i.previous();
            Long lastTime = entry.getKey();
            Float lastX = entry.getValue();
            dx += ev.getX() - lastX;
            if (ev.getX() - lastX > 50) {//放小手指，不显示标尺
                break;
            }
            if (Math.abs(dx) <= 50 && ev.getEventTime() - lastTime >= 1000) {
                result = true;
                break;
            }
            move++;
        }
        if (result) {
            // After success the history is emptied, so any later hold is judged only on new
            // samples.
            mTempMoveDxMaps.clear();
        }
        return result;
    }

    /**
     * Starts a thumb drag when ACTION_DOWN lands inside the thumb's current rectangle.
     */
    private boolean startDragging(MotionEvent ev) {
        Rect bounds = mThumbDrawable.getBounds();
        boolean down = bounds.contains((int) ev.getX(), (int) ev.getY());
        if (down) {
            mTouchModel = TouchMode.Drag;
            setPressed(true);
            // Finger distance from the thumb's left edge; updateDragging subtracts it so the thumb
            // keeps its grip point instead of jumping.
            mDragOffset = (int) (ev.getX() - bounds.left);
        }
        return down;
    }

    /**
     * Trim handles respond only while shown, since their bounds are maintained only then.
     */
    private boolean startTrimStartDragging(MotionEvent ev) {
        if (!mShowTrim) {
            return false;
        }
        Rect bounds = mTrimStartDrawable.getBounds();
        boolean result = bounds.contains((int) ev.getX(), (int) ev.getY());
        if (result) {
            mTouchModel = TouchMode.Drag_Start_Trim;
            setPressed(true);
            mTrimStartDragOffset = (int) (ev.getX() - bounds.left);
        }
        return result;
    }

    private boolean startTrimStopDragging(MotionEvent ev) {
        if (!mShowTrim) {
            return false;
        }
        Rect bounds = mTrimStopDrawable.getBounds();
        boolean result = bounds.contains((int) ev.getX(), (int) ev.getY());
        if (result) {
            mTouchModel = TouchMode.Drag_Stop_Trim;
            setPressed(true);
            mTrimStopDragOffset = (int) (ev.getX() - bounds.left);
        }
        return result;
    }

    //拖动开始游标
    private void updateStartTrimDragging(MotionEvent ev) {
        // Converts raw x to a fraction without subtracting padding or the grip offset, and clamps
        // it at 0. If it crosses the stop limit, the stop moves with it. A thumb left of the new
        // start is pulled onto it and reported as a user change. Sections are then clipped to the
        // new range before the redraw and onTrimPositionChange.
        float position = (ev.getX()) / mWidth;
        if (position < 0) {
            position = 0;
        }
        if (position >= mTrimStopPosition) {
            mTrimStopPosition = position;
            setTrimStopBounds();
        }
        mTrimStartPosition = position;
        if (mThumbValue < mTrimStartPosition) {
            mThumbValue = mTrimStartPosition;
            setThumbBounds();
            if (mThumbChangedListener != null) {
                mThumbChangedListener.onThumbChanged(this, mThumbValue, true);
            }
        }
        setTrimStartBounds();
        setTrimAreaBounds();

        //游标实时避开裁切片段
        checkSections();

        invalidate();
        if (mThumbChangedListener != null) {
            mThumbChangedListener.onTrimPositionChange(mTrimStartPosition, mTrimStopPosition);
        }
    }

    //拖动结束游标
    private void updateStopTrimDragging(MotionEvent ev) {
        // This handle adds its grip offset to x and clamps at 1. Crossing the start limit pushes
        // the start along, and a thumb right of the new stop is pulled back onto it.
        float position = (ev.getX() + mTrimStopDragOffset) / mWidth;
        if (position > 1) {
            position = 1;
        }
        if (position <= mTrimStartPosition) {
            mTrimStartPosition = position;
            setTrimStartBounds();
        }
        mTrimStopPosition = position;
        if (mThumbValue > mTrimStopPosition) {
            mThumbValue = mTrimStopPosition;
            setThumbBounds();
            if (mThumbChangedListener != null) {
                mThumbChangedListener.onThumbChanged(this, mThumbValue, true);
            }
        }
        setTrimStopBounds();
        setTrimAreaBounds();

        //游标实时避开裁切片段
        checkSections();

        invalidate();
        if (mThumbChangedListener != null) {
            mThumbChangedListener.onTrimPositionChange(mTrimStartPosition, mTrimStopPosition);
        }
    }

    /**
     * 处理裁切游标，影响区域范围变化之后的section
     */
    private void checkSections() {
        // Removes sections that lie wholly outside the trim range and clips a section that
        // straddles a limit. The start side is checked first, so a section spanning both limits
        // gets only its begin clipped in one pass. Removals are applied after the loop, because
        // removing inside the for-each would throw ConcurrentModificationException.
        if (mSections == null || mSections.isEmpty()) {
            return;
        }
        List<Section> deleteList = new ArrayList<Section>();
        for (Section section : mSections) {
            if (section.getBegin() >= mTrimStopPosition) {
                deleteList.add(section);
            } else if (section.getEnd() <= mTrimStartPosition) {
                deleteList.add(section);
            } else {
                if (section.getBegin() < mTrimStartPosition) {
                    section.setBegin(mTrimStartPosition);
                    section.onSizeChanged(0, mWidth, mHeight, 0, getPaddingLeft(), mMusicPointSizeDp);
                } else if (section.getEnd() > mTrimStopPosition) {
                    section.setEnd(mTrimStopPosition);
                    section.onSizeChanged(0, mWidth, mHeight, 0, getPaddingLeft(), mMusicPointSizeDp);
                }
            }
        }
        if (deleteList != null && !deleteList.isEmpty()) {
            mSections.removeAll(deleteList);
        }
    }

    private void stopDragging(MotionEvent ev) {
        setPressed(false);
        mTouchModel = TouchMode.None;
    }

    private void updateDragging(MotionEvent ev) {
        // Derives the thumb centre from the finger: x minus mDragOffset is the new left edge, and
        // half the thumb width makes it the centre, with padding not subtracted. The value is
        // clamped to 0–1. A value outside the trim range returns early and leaves the thumb in
        // place.
        final List<Section> sections = this.mSections;
        int x = (int) ev.getX();
        float thumbValue;
        Rect bounds = mThumbDrawable.copyBounds();
        int w = bounds.width() / 2;
        final int rightX = x - mDragOffset + w;
        final int available = mWidth;
        int minX = 0;
        int maxX = available;
        if (sections.size() == 0) {
            maxX = 1 * mWidth;
            if (rightX > maxX) {
                thumbValue = 1;
            } else if (rightX < minX) {
                thumbValue = 0;
            } else {
                thumbValue = (rightX * 1f) / mWidth;
            }
            if (thumbValue >= mTrimStartPosition && thumbValue <= mTrimStopPosition) {
                //在裁切范围内，继续更新
            } else {
                return;
            }
        } else {
            if (rightX > maxX) {
                thumbValue = 1;
            } else if (rightX < minX) {
                thumbValue = 0;
            } else {
                thumbValue = (rightX * 1f) / mWidth;
            }
            if (thumbValue >= mTrimStartPosition && thumbValue <= mTrimStopPosition) {
                //在裁切范围内，继续更新
            } else {
                return;
            }
            //靠近片段边界时吸附到边界
            float adsorb = 1 / 90f;
            float tempValue = 1;
            float foundValue = thumbValue;
            // Snaps to the nearest section begin or end within 1/90 of the width; on ties, <=
            // picks the boundary met later in the loop. Example: mWidth 900 gives a 10 px zone, so
            // a value of 0.505 lies 0.005 from an end at 0.5, under 0.0111, and becomes 0.5.
            for (Section section : sections) {
                float distance = Math.abs(section.getBegin() - thumbValue);
                if (distance <= tempValue) {
                    tempValue = distance;
                    foundValue = section.getBegin();
                }

                distance = Math.abs(section.getEnd() - thumbValue);
                if (distance <= tempValue) {
                    tempValue = distance;
                    foundValue = section.getEnd();
                }
            }
            if (tempValue <= adsorb) {
                thumbValue = foundValue;
            }
        }
        mThumbValue = thumbValue;
        setThumbBounds();
        setTrimStartBounds();
        setTrimStopBounds();
        // Old and new thumb areas are redrawn here, while onTouchEvent sends the listener call
        // after this returns.
        invalidate(bounds);
        invalidate(mThumbDrawable.getBounds());
    }

    /**
     * Section under the finger from ACTION_DOWN until the click ends; mClickSectionPressed drops
     * when the finger leaves it.
     */
    private Section mClickSection;
    private boolean mClickSectionPressed;

    /**
     * Hit-tests each section's drawable rectangle stretched up to the top of the view, so a tap
     * above the band still selects it. Requires the view to be enabled, even in preview mode.
     */
    private boolean clickDownSection(MotionEvent ev) {
        final List<Section> sections = this.mSections;
        for (Section section : sections) {
            Rect bounds = section.copyDrawableBounds();
            bounds.top = 0;
            boolean clickDown = bounds.contains((int) ev.getX(), (int) ev.getY());
            if (isEnabled() && clickDown) {
                mTouchModel = TouchMode.Click;
                mClickSection = section;
                mClickSectionPressed = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Leaving the stretched rectangle cancels the click and resets the mode, so the later
     * ACTION_UP takes no branch.
     */
    private void clickMoveSection(MotionEvent ev) {
        Rect bounds = mClickSection.copyDrawableBounds();
        bounds.top = 0;
        boolean clickMove = bounds.contains((int) ev.getX(), (int) ev.getY());
        if (isEnabled() && !clickMove && mClickSectionPressed) {
            mClickSectionPressed = false;
            mTouchModel = TouchMode.None;
        }
    }

    /**
     * Reports the click only when the finger lifts inside the section while it is still pressed;
     * the pending state is cleared either way.
     */
    private void clickUpSection(MotionEvent ev) {
        Rect bounds = mClickSection.copyDrawableBounds();
        bounds.top = 0;
        boolean clickUp = bounds.contains((int) ev.getX(), (int) ev.getY());
        boolean result = false;
        if (isEnabled() && clickUp && mClickSectionPressed) {
            mClickSectionPressed = false;
            result = (ev.getAction() == MotionEvent.ACTION_UP);
        }
        if (result && mThumbChangedListener != null) {
            mThumbChangedListener.onClickSection(this, mClickSection);
        }
        mClickSection = null;
        mClickSectionPressed = false;
    }

    public void setOnThumbChangedListener(OnThumbChangedListener listener) {
        mThumbChangedListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * onThumbChanged gets fromUser false from the one-argument setThumbValue and true from the
     * touch paths and deleteSection.
     */
    public interface OnThumbChangedListener {
        void onStartDraggingThumb(FCSeekBar seekBar);

        void onStopDraggingThumb(FCSeekBar seekBar);

        void onClickSection(FCSeekBar seekBar, Section section);

        void onThumbChanged(FCSeekBar seekBar, float thumbValue, boolean fromUser);

        void onTrimPositionChange(float startPosition, float stopPosition);
    }

    /**
     * Multiplies by the shared sDensity: at density 2.0, 8 dp becomes 16 px.
     */
    public static float dp2px(int dp) {
        return sDensity * dp;
    }

    /**
     * 是否显示音乐点
     *
     * @param visible
     */
    public void setMusicPointsVisible(boolean visible) {
        this.mMusicPointVisible = visible;
        invalidate();
    }

    /**
     * 需要检查裁切的正确性，保证游标不会进入逾越边界
     */
    public void checkSection() {
        // Drops empty or inverted sections, those with begin ≥ end; an empty list returns at once.
        if (mSections == null || mSections.isEmpty()) {
            return;
        }
        List<Section> deleteList = new ArrayList<Section>();
        for (Section section : mSections) {
            if (section.getBegin() >= section.getEnd()) {
                deleteList.add(section);
            }
        }
        if (!deleteList.isEmpty()) {
            mSections.removeAll(deleteList);
        }
    }

    private RulerView mRulerView;
    private long mRulerAppearVideoDuration = RULER_APPEAR_SHORTEST_VIDEO_DURATION;

    /**
     * Magnified scale popup at the top of the bar. The ruler bitmap is split into ten segments;
     * eight are shown across the background, and each stands for one second. It reads and writes
     * the outer mThumbValue directly.
     */
    class RulerView {

        Paint mPaint;
        Rect mTextRect;
        Bitmap mRuler;
        Rect mRulerRect;
        Rect mRulerDrawRect;

        Drawable mBackground;

        Drawable mThumb;

        Drawable mMusicPoint;

        /**
         * A tenth of the bitmap width; move also divides screen pixels by it, which sets how many
         * pixels one second takes.
         */
        float mRulerSegmentWidth;
        float mDownX;
        float mDownThumbPosition;
        float mMusicPointBetween;
        boolean mVisible = false;

        public RulerView(TypedArray typedArray) {

            // Text size is a fixed 30 px, not scaled by density. mTextRect holds the measured size
            // of a sample label and is used to centre the time.
            mPaint = new Paint();
            mPaint.setColor(Color.WHITE);
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setStrokeWidth(2);
            mPaint.setTextSize(30);
            mTextRect = new Rect();
            String testString = "00:00";
            mPaint.getTextBounds(testString, 0, testString.length(), mTextRect);

            mBackground = typedArray.getDrawable(R.styleable.FCSeekBar_ruler_bg);
            mBackground.setCallback(FCSeekBar.this);
            // 272 × 50 dp at the top-left; show moves it sideways only.
            mBackground.setBounds(0, 0, (int) dp2px(RULER_VIEW_WIDTH), (int) dp2px(RULER_VIEW_HEIGHT));

            mThumb = typedArray.getDrawable(R.styleable.FCSeekBar_ruler_thumb);
            mThumb.setCallback(FCSeekBar.this);
            // Ruler thumb: 11 dp wide and 21 dp tall, 18 dp from the top, centred on the
            // background.
            int halfWidthThumb = (int) (dp2px(THUMB_SIZE_DP - 17) / 2.0f);
            int heightThumb = (int) dp2px(THUMB_SIZE_DP - 7);
            int top = (int) dp2px(18);
            mThumb.setBounds(mBackground.getBounds().centerX() - halfWidthThumb,
                    top,
                    mBackground.getBounds().centerX() + halfWidthThumb,
                    top + heightThumb);

            mMusicPoint = typedArray.getDrawable(R.styleable.FCSeekBar_ruler_music_point);
            mMusicPoint.setCallback(FCSeekBar.this);
            // 12 dp tall with zero width until resetRuler places it.
            mMusicPoint.setBounds(0, top, 0, top + (int) dp2px(THUMB_SIZE_DP - 16));

            Drawable drawable = typedArray.getDrawable(R.styleable.FCSeekBar_ruler);
            // The ruler attribute must be a BitmapDrawable, otherwise this cast throws
            // ClassCastException.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            mRuler = bitmapDrawable.getBitmap();
            mRulerRect = new Rect();
            // The default source window skips one segment at each end, leaving eight segments, so
            // eight seconds are shown.
            mRulerSegmentWidth = mRuler.getWidth() / 10f;
            mRulerRect.left = (int) mRulerSegmentWidth;
            mRulerRect.right = (int) (mRuler.getWidth() - mRulerSegmentWidth);
            mRulerRect.top = 0;
            mRulerRect.bottom = mRuler.getHeight();
        }

        private void resetRuler() {
            // Picks the slice of the bitmap to show around the thumb time and where on screen to
            // draw it. Within 4 s of either end, the slice is cut to the time left plus 4 s, and
            // the destination shrinks on that side by the missing share of 8 s. Otherwise the
            // eight-segment window shifts by the fraction of the current second.
            long currentVideoPosition = (int) (mThumbValue * mVideoDuration);
            long endBetween = mVideoDuration - currentVideoPosition;
            long startBetween = currentVideoPosition - 0;

            mRulerDrawRect = mBackground.copyBounds();
            mRulerDrawRect.top = (int) dp2px(RULER_VIEW_RULER_MARGIN_TOP + RULER_VIEW_TEXT_HEIGHT);
            mRulerDrawRect.bottom = (int) (mRulerDrawRect.bottom - dp2px(6));

            // Example: 1 000 ms left gives time 5 000 and p 0.375, so the rightmost five segments
            // are drawn into a destination with 37.5 % trimmed off its right side.
            if (endBetween < 4000) {
                long time = 8000 - (4000 - endBetween);
                float p = (/*8s*/ 1f - time / 8000f);
                int bl = (int) (mRulerSegmentWidth * time / 1000f);
                mRulerRect.left = mRuler.getWidth() - bl;
                mRulerRect.right = mRuler.getWidth();

                mRulerDrawRect.right = (int) (mRulerDrawRect.right - mRulerDrawRect.width() * p);
            } else if (startBetween < 4000) {
                long time = 8000 - (4000 - startBetween);
                float p = (/*8s*/ 1f - time / 8000f);
                int br = (int) (mRulerSegmentWidth * time / 1000f);
                mRulerRect.left = 0;
                mRulerRect.right = br;

                mRulerDrawRect.left = (int) (mRulerDrawRect.left + mRulerDrawRect.width() * p);
            } else {
                // Example: 12 250 ms gives p 0.25, which shifts the window a quarter of a segment
                // right.
                float p = (currentVideoPosition % 1000) / 1000f;
                int offset = (int) (mRulerSegmentWidth * p);
                mRulerRect.left = (int) (mRulerSegmentWidth) + offset;
                mRulerRect.right = (int) (mRuler.getWidth() - mRulerSegmentWidth + offset);
            }

            Rect musicPointRect = mMusicPoint.copyBounds();
            // Milliseconds from the thumb to the last drawn music point. The marker is placed only
            // within 3 900 ms, which keeps it inside the ±4 s span.
            mMusicPointBetween = (mTempMusicPoint - mThumbValue) * mVideoDuration;
            float realWithRuler = dp2px(RULER_VIEW_WIDTH) / 8f;
            if (Math.abs(mMusicPointBetween) <= 3900) {
                // Offset in pixels is seconds × (ruler width / 8). At density 2 the ruler is 544
                // px wide, giving 68 px per second, so a point 1 500 ms ahead sits 102 px right of
                // centre.
                float offset = (mTempMusicPoint - mThumbValue) * mVideoDuration / 1000 * realWithRuler;
                int halfMusicPointWidth = (int) (dp2px(THUMB_SIZE_DP - 18) / 2.0f);
                musicPointRect.left = (int) (mBackground.getBounds().centerX() + offset - halfMusicPointWidth);
                musicPointRect.right = (int) (mBackground.getBounds().centerX() + offset + halfMusicPointWidth);
                mMusicPoint.setBounds(musicPointRect);
            } else {
                musicPointRect.left = 0;
                musicPointRect.right = 0;
                mMusicPoint.setBounds(musicPointRect);
            }
        }

        /**
         * Draws nothing while hidden; otherwise draws background, scale, music marker, time label
         * and then the thumb, each over the last.
         */
        public void onDraw(Canvas canvas) {
            if (!mVisible) {
                return;
            }

            mBackground.draw(canvas);

            canvas.drawBitmap(mRuler, mRulerRect, mRulerDrawRect, null);

            // Uses the same 3 900 ms limit as resetRuler, so a marker given zero width there is
            // not drawn.
            if (Math.abs(mMusicPointBetween) <= 3900) {
                mMusicPoint.draw(canvas);
            }

            drawTime(canvas);

            mThumb.draw(canvas);
        }

        private void drawTime(Canvas canvas) {
            // Formats the thumb time as mm:ss with minutes capped at 99, so 125 000 ms gives
            // 02:05. The label is centred using the sample string's measured width, with its
            // baseline 1.5 × that height from the top.
            long curPosition = (long) (mThumbValue * mVideoDuration);
            int minute = (int) (curPosition / 1000 / 60);
            int second = (int) (curPosition / 1000 % 60);
            if (minute > 99) {
                minute = 99;
            }
            String text = (minute < 10 ? "0" : "") + minute + ":" + (second < 10 ? "0" : "") + second;
            canvas.drawText(text, mBackground.getBounds().centerX() - mTextRect.width() / 2f, mTextRect.height() * 1.5f, mPaint);
        }

        public void show(float downX) {
            // Stores the finger x and the thumb value as the reference for move. It then centres
            // the popup on the finger, clamped to the view's full width including padding.
            // Background and thumb are shifted by the difference between centres, so repeated
            // shows stay consistent.
            mDownX = downX;
            mVisible = true;
            mDownThumbPosition = mThumbValue;

            float left = downX - dp2px(RULER_VIEW_WIDTH) / 2f;
            float right = downX + dp2px(RULER_VIEW_WIDTH) / 2f;
            float totalWidth = mWidth + getPaddingLeft() + getPaddingRight();

            if (left < 0) {
                left = 0;
                right = dp2px(RULER_VIEW_WIDTH);
            } else if (right > totalWidth) {
                left = totalWidth - dp2px(RULER_VIEW_WIDTH);
                right = totalWidth;
            }

            float middle = (left + right) / 2f;

            Rect rulerBounds = mBackground.copyBounds();
            rulerBounds.offset((int) (middle - mBackground.getBounds().centerX()), 0);
            mBackground.setBounds(rulerBounds);

            rulerBounds = mThumb.copyBounds();
            rulerBounds.offset((int) (middle - mThumb.getBounds().centerX()), 0);
            mThumb.setBounds(rulerBounds);


            resetRuler();
        }

        public void hide() {
            mVisible = false;
            // Only the popup's rectangle is invalidated, which is enough to erase it.
            FCSeekBar.this.invalidate(mBackground.getBounds());
        }

        public void move(MotionEvent event) {
            // Maps finger travel since show to time at one segment per second, then to a 0–1 share
            // of the video. Example: 60 px segments, a 60 000 ms video and the finger 120 px right
            // give -2 s, so the value rises by 0.0333. The result is clamped only to 0–1, with no
            // trim-range or section-edge checks as in updateDragging.
            float dx = mDownX - event.getX();
            float time = dx / mRulerSegmentWidth;
            float offset = time * 1000f / mVideoDuration;
            float value = mDownThumbPosition - offset;
            Rect oldRect = mThumbDrawable.copyBounds();
            mThumbValue = Math.max(0, Math.min(value, 1));
            setThumbBounds();
            invalidate(oldRect);
            invalidate(mThumbDrawable.getBounds());
            if (mThumbChangedListener != null) {
                mThumbChangedListener.onThumbChanged(FCSeekBar.this, mThumbValue, true);
            }

            resetRuler();
        }
    }
}
