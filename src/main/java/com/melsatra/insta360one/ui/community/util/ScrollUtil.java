/*
 * Tracks a RecyclerView's scroll direction and, while enabled, reports PostView children to a
 * listener. On every scroll event each PostView is reported as into or out of the screen by
 * whether its cover center is visible. When scrolling stops, the type 4 PostViews that are more
 * than half visible are reported for playback. The owner must forward both RecyclerView scroll
 * callbacks to onScrolled and onScrollStateChanged. Direction is updated on every scroll even
 * while disabled, so it is current when setEnabled(true) runs an immediate calculation.
 */
package com.melsatra.insta360one.ui.community.util;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsatra.insta360one.ui.community.view.PostView;
import com.melsatra.insta360one.util.Logger;

public class ScrollUtil {

    public static final Logger logger = Logger.getLogger(ScrollUtil.class);

    /**
     * Visibility percentage a type 4 post must strictly exceed to be reported: 51 passes, 50 does
     * not.
     */
    private static final int THRESHOLD_PRESENT = 50;

    private GridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private boolean mIsEnabled;
    private ScrollDirection mOldScrollDirection;         // 上次滑动的方向
    /**
     * First visible adapter position and top pixel of child 0 from the previous scroll event;
     * detectScrollDirection compares the current event against these two values.
     */
    private int mOldFirstVisibleItem;
    private int mOldTop;

    private IScrollUtilListener mScrollUtilListener;

    /**
     * Starts disabled with direction DOWN, so the first calculation begins from child 0, and
     * nothing is reported until setEnabled(true) is called.
     */
    public ScrollUtil(GridLayoutManager layoutManager, RecyclerView recyclerView) {
        mOldScrollDirection = ScrollDirection.DOWN;
        mLayoutManager = layoutManager;
        mRecyclerView = recyclerView;
        mIsEnabled = false;
    }

    /**
     * 使用时注意，一定要在 recyclerView 的 setOnScrollListener 中调用
     */
    public void onScrollStateChanged(int newState) {

        // While disabled, stopping the scroll reports nothing.
        if (!mIsEnabled) {
            return;
        }

        // Only the idle state picks a video; the dragging and settling states are ignored.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            calculateMostVisibleItem();
        }
    }

    /**
     * 使用时注意，一定要在 recyclerView 的 setOnScrollListener 中调用
     */
    public void onScrolled() {
        int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
        detectScrollDirection(firstVisibleItem);
        // In and out reports run on every scroll event, so the listener gets repeated calls for
        // the same view and must tolerate them.
        if (mIsEnabled) {
            calculateItemInScreen();
        }
    }

    /**
     * 更新 postViewEnabledStatus 使得 onPostViewEnableStatusChanged 在内部 和 播放视频 回调出去的时候一致
     */
    public void setEnabled(boolean enabled) {
        mIsEnabled = enabled;
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();
        // Each visible position maps to child slot i - first; for example, positions 7 to 9 map to
        // children 0 to 2, and each PostView among them is told the new state.
        for (int i = first; i <= last; i++) {
            View view = getChildAt(i - first);
            if (view != null && view instanceof PostView) {
                PostView postView = (PostView) view;
                if (mScrollUtilListener != null)
                    mScrollUtilListener.onPostViewEnableStatusChanged(postView, enabled);
            }
        }
        // Enabling picks a video right away instead of waiting for the next scroll to stop;
        // disabling reports nothing beyond the status change.
        if (enabled) {
            calculateMostVisibleItem();
        }
    }

    /**
     * 判断当前滑动方向
     */
    private void detectScrollDirection(int firstVisibleItem) {
        // With no children, top stays 0.
        View child = getChildAt(0);
        int top = 0;
        if (child != null) {
            top = child.getTop();
        }
        // With the same first item, the tops decide. A top rising from -120 to -80 means the
        // content moved down, giving UP; a falling top gives DOWN; an equal top keeps the old
        // direction.
        if (firstVisibleItem == mOldFirstVisibleItem) {
            if (top > mOldTop) {
                if (mOldScrollDirection != ScrollDirection.UP) {
                    mOldScrollDirection = ScrollDirection.UP;
                }
            } else if (top < mOldTop) {
                if (mOldScrollDirection != ScrollDirection.DOWN) {
                    mOldScrollDirection = ScrollDirection.DOWN;
                }
            }
        } else {
            // A different first item decides on its own: 5 after 3 gives DOWN, and 3 after 5 gives
            // UP.
            if (firstVisibleItem < mOldFirstVisibleItem) {
                if (mOldScrollDirection != ScrollDirection.UP) {
                    mOldScrollDirection = ScrollDirection.UP;
                }
            } else {
                if (mOldScrollDirection != ScrollDirection.DOWN) {
                    mOldScrollDirection = ScrollDirection.DOWN;
                }
            }
        }
        // Saved on every call so the next event compares against this one.
        mOldTop = top;
        mOldFirstVisibleItem = firstVisibleItem;
    }

    /**
     * 停止滚动时，计算应该显示哪个 item
     */
    private void calculateMostVisibleItem() {

        // UP starts from the last child and walks back to 0, while DOWN starts from child 0 and
        // walks to the end. Every child is checked either way and only the order differs, so more
        // than one post can be reported.
        View current = getMockCurrentItem();

        if (mOldScrollDirection == ScrollDirection.UP) {
            int position = getLastVisiblePosition();
            for (int i = indexOfChild(current); i >= 0; i--, position--) {

                View child = getChildAt(i);
                if (child == null || !(child instanceof PostView)) {
                    continue;
                }

                PostView postView = (PostView) child;

                if (postView.getPost().getType() == 4) {
                    int present = postView.getVisibilityPercents();
                    if (present > THRESHOLD_PRESENT && mScrollUtilListener != null)
                        // 只有是 2d 视频才回调
                        mScrollUtilListener.onPostViewFor2DVideoCalculated(postView);
                }
            }
        } else {
            int position = getFirstVisiblePosition();
            for (int i = indexOfChild(current); i < getChildCount(); i++, position++) {
                View child = getChildAt(i);
                if (child == null || !(child instanceof PostView)) {
                    continue;
                }
                PostView postView = (PostView) child;

                if (postView.getPost().getType() == 4) {
                    int present = postView.getVisibilityPercents();
                    if (present > THRESHOLD_PRESENT && mScrollUtilListener != null)
                        // 只有是 2d 视频才回调
                        mScrollUtilListener.onPostViewFor2DVideoCalculated(postView);
                }
            }
        }
    }

    /**
     * 在滑动过程中，根据中心线判断 item 是否在屏幕里
     */
    private void calculateItemInScreen() {

        View current = getMockCurrentItem();

        int position = getLastVisiblePosition();
        // Walks every child from the last back to 0.
        for (int i = getChildCount() - 1; i >= 0; i--, position--) {

            View child = getChildAt(i);
            if (child == null || !(child instanceof PostView)) {
                continue;
            }

            PostView postView = (PostView) child;

            // Each PostView gets exactly one of the two callbacks per pass, chosen by whether its
            // cover center is visible.
            if (postView.isCoverCenterVisible()) {

                if (mScrollUtilListener != null) {
                    mScrollUtilListener.onPostViewIntoScreen(postView);
                }

            } else {

                if (mScrollUtilListener != null) {
                    mScrollUtilListener.onPostViewOutOfScreen(postView);
                }
            }

        }
    }

    /**
     * 获取假设此刻停止滚动时，应该显示的 item
     */
    private View getMockCurrentItem() {

        View current;
        // Every assignment in this class sets UP or DOWN, so the default branch is not reached.
        switch (mOldScrollDirection) {
            case UP:
                current = getChildAt(getChildCount() - 1);
                break;

            case DOWN:
                current = getChildAt(0);
                break;

            default:
                throw new RuntimeException("not handled mScrollDirection " + mOldScrollDirection);
        }
        return current;
    }

    /**
     * The index is a slot among the attached children, not an adapter position.
     */
    private View getChildAt(int position) {
        return mLayoutManager.getChildAt(position);
    }

    /**
     * Returns -1 if the view is not a child of the RecyclerView.
     */
    private int indexOfChild(View current) {
        return mRecyclerView.indexOfChild(current);
    }

    private int getChildCount() {
        return mRecyclerView.getChildCount();
    }

    /**
     * These two return adapter positions, or RecyclerView.NO_POSITION when nothing is laid out.
     */
    private int getLastVisiblePosition() {
        return mLayoutManager.findLastVisibleItemPosition();
    }

    private int getFirstVisiblePosition() {
        return mLayoutManager.findFirstVisibleItemPosition();
    }

    /**
     * Replaces any previous listener; null silences every callback, since each call site checks
     * for it.
     */
    public void setScrollUtilListener(IScrollUtilListener ScrollUtilListener) {
        mScrollUtilListener = ScrollUtilListener;
    }

    private enum ScrollDirection {
        UP,
        DOWN
    }

    public interface IScrollUtilListener {

        /**
         * Called from setEnabled for each PostView in the visible range, with the new flag.
         */
        void onPostViewEnableStatusChanged(PostView item, boolean enabled);

        /**
         * 视频开始播放的回调
         */
        void onPostViewFor2DVideoCalculated(PostView item);

        /**
         * Called on each scroll event while enabled for PostViews whose cover center is visible;
         * the others get onPostViewOutOfScreen.
         */
        void onPostViewIntoScreen(PostView item);

        void onPostViewOutOfScreen(PostView item);

    }

}
