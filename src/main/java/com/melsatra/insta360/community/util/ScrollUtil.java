/*
 * Tracks the scroll direction of a grid-backed RecyclerView and, while enabled, reports its
 * attached PostView children to a listener. The host forwards onScrolled on every scroll step.
 * That step always updates the stored direction and, when enabled, marks each PostView as into or
 * out of screen by whether its cover center is visible. A scroll settling to idle, or
 * setEnabled(true), walks the children in the current direction and reports each type-4 post that
 * is more than half visible. The previous first-visible position, child top and direction persist
 * between calls, so scroll steps must arrive in order for the direction to be right.
 */
package com.melsatra.insta360.community.util;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.frameworks.log.Logger;

public class ScrollUtil {

    /**
     * A PostView qualifies only when getVisibilityPercents() is strictly above this, so 51 passes
     * and 50 does not.
     */
    private static final int THRESHOLD_PRESENT = 50;

    public static final Logger logger =
            Logger.getLogger(ScrollUtil.class);

    private static enum ScrollDirection {UP, DOWN}

    /**
     * First visible adapter position seen by the previous onScrolled call; starts at 0.
     */
    private int mOldFirstVisibleItem;

    /**
     * Top pixel of child 0 at the previous onScrolled call; compared only when the first visible
     * position has not changed.
     */
    private int mOldTop;

    /**
     * Last detected direction; starts as DOWN and is kept when a scroll step shows no movement, so
     * it also carries over while reporting is disabled.
     */
    private ScrollDirection mOldScrollDirection = ScrollDirection.DOWN;

    /**
     * getChildCount and indexOfChild read from this view while getChildAt reads from
     * mLayoutManager, so both must belong to the same list for child indices to line up.
     */
    private RecyclerView mRecyclerView;

    private GridLayoutManager mLayoutManager;

    /**
     * Starts false; while false, scrolling still updates the direction but no visibility callbacks
     * are made.
     */
    private boolean mIsEnabled;

    /**
     * Does not turn reporting on; callers must call setEnabled(true) for any visibility callbacks.
     */
    public ScrollUtil(GridLayoutManager layoutManager, RecyclerView recyclerView) {
        mLayoutManager = layoutManager;
        mRecyclerView = recyclerView;
        mIsEnabled = false;
    }

    /**
     * Runs the most-visible pass only when a scroll settles to idle and reporting is enabled;
     * other states are ignored.
     */
    public void onScrollStateChanged(int newState) {
        if (mIsEnabled) {
            if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                calculateMostVisibleItem();
            }
        }
    }

    /**
     * Direction detection runs before the enabled check so the stored direction stays current even
     * while disabled, which setEnabled(true) then relies on.
     */
    public void onScrolled() {
        detectScrollDirection(mLayoutManager.findFirstVisibleItemPosition());
        if (mIsEnabled) {
            calculateItemInScreen();
        }
    }

    public void setEnabled(boolean enabled) {
        mIsEnabled = enabled;

        // Adapter positions become child indices by subtracting the first visible position, so
        // position first maps to child 0.
        int firstVisiblePosition = getFirstVisiblePosition();
        int lastVisiblePosition = getLastVisiblePosition();
        for (int currentPosition = firstVisiblePosition; currentPosition <= lastVisiblePosition; currentPosition++) {
            View currentView = getChildAt(currentPosition - firstVisiblePosition);
            if (currentView != null && currentView instanceof PostView) {
                PostView currentPostView = (PostView) currentView;
                if (mScrollUtilListener != null) {
                    mScrollUtilListener.onPostViewEnableStatusChanged(currentPostView, enabled);
                }
            }
        }

        // Enabling picks video candidates from the current layout and stored direction right away
        // instead of waiting for the next idle state; disabling only sends the status callbacks
        // above.
        if (enabled) {
            calculateMostVisibleItem();
        }
    }

    /**
     * Decides UP or DOWN from two consecutive snapshots. With the same first visible position it
     * compares the top of child 0: if first stays 5 and top goes from -120 to -80, the content
     * moved down and the direction becomes UP, while an equal top keeps the old direction. With a
     * different position, a smaller index means UP and a larger one DOWN.
     */
    private void detectScrollDirection(int firstVisibleItem) {
        int top = 0;
        View view = getChildAt(0);
        if (view != null) {
            top = view.getTop();
        }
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

        // The snapshot is saved on every call, whichever branch ran, so the next call compares
        // against this step.
        mOldTop = top;
        mOldFirstVisibleItem = firstVisibleItem;
    }

    /**
     * Takes an anchor child from getMockCurrentItem and walks from it through the attached
     * children: for UP from the last child back to index 0, for DOWN from child 0 to the end.
     * Every PostView whose post type is 4 and whose visibility is above THRESHOLD_PRESENT is
     * reported, so one pass can report several views, in direction order.
     */
    private void calculateMostVisibleItem() {
        View currentItem = getMockCurrentItem();

        if (mOldScrollDirection == ScrollDirection.UP) {
            int indexOfCurrentItem = getLastVisiblePosition();
            int indexOfCurrentView = indexOfChild(currentItem);
            for (; indexOfCurrentView >= 0; indexOfCurrentView--) {
                View currentView = getChildAt(indexOfCurrentView);
                if (currentView != null && currentView instanceof PostView) {
                    PostView currentPostView = (PostView) currentView;
                    if (currentPostView.getPost().getType() == 4) {
                        int currentItemVisibilityPercents = currentPostView.getVisibilityPercents();
                        if (currentItemVisibilityPercents > THRESHOLD_PRESENT) {
                            if (mScrollUtilListener != null) {
                                mScrollUtilListener.onPostViewFor2DVideoCalculated(currentPostView);
                            }
                        }
                    }
                }
                indexOfCurrentItem--;
            }
        } else {
            int indexOfCurrentItem = getFirstVisiblePosition();
            int indexOfCurrentView = indexOfChild(currentItem);
            for (; indexOfCurrentView < getChildCount(); indexOfCurrentView++) {
                View currentView = getChildAt(indexOfCurrentView);
                if (currentView != null && currentView instanceof PostView) {
                    PostView currentPostView = (PostView) currentView;
                    if (currentPostView.getPost().getType() == 4) {
                        int currentItemVisibilityPercents = currentPostView.getVisibilityPercents();
                        if (currentItemVisibilityPercents > THRESHOLD_PRESENT) {
                            if (mScrollUtilListener != null) {
                                mScrollUtilListener.onPostViewFor2DVideoCalculated(currentPostView);
                            }
                        }
                    }
                }
                indexOfCurrentItem++;
            }
        }
    }

    /**
     * Runs on every enabled scroll step and visits each attached child from last to first. Each
     * PostView gets exactly one of into-screen or out-of-screen, based on isCoverCenterVisible, so
     * the listener hears the same status repeatedly while a view stays put and must tolerate
     * repeats.
     */
    private void calculateItemInScreen() {
        View currentItem = getMockCurrentItem();

        int indexOfCurrentItem = getLastVisiblePosition();
        int indexOfCurrentView = getChildCount() - 1;
        for (; indexOfCurrentView >= 0; indexOfCurrentView--) {
            View currentView = getChildAt(indexOfCurrentView);
            if (currentView != null && currentView instanceof PostView) {
                PostView currentPostView = (PostView) currentView;
                if (currentPostView.isCoverCenterVisible()) {
                    if (mScrollUtilListener != null) {
                        mScrollUtilListener.onPostViewIntoScreen(currentPostView);
                    }
                } else {
                    if (mScrollUtilListener != null) {
                        mScrollUtilListener.onPostViewOutOfScreen(currentPostView);
                    }
                }
            }
            indexOfCurrentItem--;
        }
    }

    /**
     * Returns the child at the leading edge for the stored direction: the last child for UP and
     * child 0 for DOWN.
     */
    private View getMockCurrentItem() {
        View currentItem;
        switch (mOldScrollDirection) {
            case UP:
                currentItem = getChildAt(getChildCount() - 1);
                break;
            case DOWN:
                currentItem = getChildAt(0);
                break;
            default:
                throw new RuntimeException("not handled mScrollDirection " + mOldScrollDirection);
        }
        return currentItem;
    }

    /**
     * Takes a child index among attached views, not an adapter position.
     */
    private View getChildAt(int position) {
        return mLayoutManager.getChildAt(position);
    }

    private int indexOfChild(View view) {
        return mRecyclerView.indexOfChild(view);
    }

    private int getChildCount() {
        return mRecyclerView.getChildCount();
    }

    private int getLastVisiblePosition() {
        return mLayoutManager.findLastVisibleItemPosition();
    }

    private int getFirstVisiblePosition() {
        return mLayoutManager.findFirstVisibleItemPosition();
    }

    ////////////////////////////////////////////////////////////////////////// Listener

    private ScrollUtil.IScrollUtilListener mScrollUtilListener;

    /**
     * Callbacks are made synchronously from the scroll and enable methods; each one is skipped
     * while no listener is set.
     */
    public interface IScrollUtilListener {

        /**
         * Called once for each qualifying type-4 PostView during a most-visible pass.
         */
        void onPostViewFor2DVideoCalculated(PostView postView);

        /**
         * Called for a PostView whose cover center is visible on an enabled scroll step.
         */
        void onPostViewIntoScreen(PostView postView);

        /**
         * Called for a PostView whose cover center is not visible on an enabled scroll step.
         */
        void onPostViewOutOfScreen(PostView postView);

        /**
         * Called for each attached PostView in the visible range whenever setEnabled runs, with
         * the new value.
         */
        void onPostViewEnableStatusChanged(PostView postView, boolean enabled);
    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks, since every call site
     * checks for null.
     */
    public void setScrollUtilListener(IScrollUtilListener listener) {
        mScrollUtilListener = listener;
    }
}
