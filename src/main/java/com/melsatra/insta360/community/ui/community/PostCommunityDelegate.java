/*
 * Drives a community post feed in a RecyclerView, turning ScrollUtil's visibility callbacks into
 * muted inline 2D video autoplay, delayed visit counting and cover image preloading, and routing
 * taps on a post's media by post type. At most one PostView plays inline video at a time, held in
 * mPostViewFor2DVideo, and it is stopped when that view leaves the screen or is disabled. Visit
 * records go through a Handler: an on-screen visit is posted 3000 ms later and removed if the post
 * scrolls away first, while a tap is counted at once. ScrollUtil is switched off around data
 * changes, scrolls, pauses and the player dialog, and comes back on only when the delegate is not
 * loading, not refreshing and resumed. Preloaded covers are tracked by URL so each is requested
 * once until cancelPreLoad, which runs before every load, refresh and pause.
 */
package com.melsatra.insta360.community.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.melsatra.insta360.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.bumptech.glide.Glide;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.community.util.ScrollUtil;
import com.melsatra.insta360.community.ui.community.view.Community2DVideoPlayerView;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.ui.main.WebviewActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.util.SystemUtils;
import com.bumptech.glide.request.target.PreloadTarget;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PostCommunityDelegate extends BaseCommunityDelegate {

    private static final Logger sLogger = Logger.getLogger(PostCommunityDelegate.class);

    private static final String DIALOG_TAG_COMMUNITY_PLAYER = "community_player";

    /**
     * Milliseconds a post must stay on screen before its passive visit is sent; leaving the screen
     * earlier removes the pending message.
     */
    private static final int DEFAULT_DELAY_ADD_POST_VISIT = 3000;
    /**
     * Number of adapter positions, starting at the last visible one, whose covers are preloaded.
     */
    private static final int DEFAULT_PRELOAD_SIZE = 5;

    private ScrollUtil mScrollUtil;
    private CommunityDelegateHandler mCommunityDelegateHandler = new CommunityDelegateHandler(this);

    /**
     * Keyed by cover URL; an existing key skips a repeat request, and entries leave only when
     * cancelPreLoad clears them all.
     */
    private HashMap<String, PreloadTarget> mPreLoadTargetMap = new HashMap<>();

    /**
     * The one view playing inline 2D video, or null; autoplay starts it muted, a confirmed tap at
     * full volume.
     */
    private PostView mPostViewFor2DVideo;

    public PostCommunityDelegate(FrameworksActivity activity,
                                 RecyclerView recyclerView,
                                 BGARefreshLayout refreshLayout,
                                 final BaseCommunityAdapter adapter,
                                 IOnDataChangeListener onDataChangeListener) {
        super(activity, recyclerView, refreshLayout, adapter, onDataChangeListener);
        // Built from the base class's layout manager and RecyclerView; the listener set next is
        // how visibility changes reach this delegate.
        mScrollUtil = new ScrollUtil(mLayoutManager, mRecyclerView);
        mScrollUtil.setScrollUtilListener(new ScrollUtil.IScrollUtilListener() {
            @Override
            public void onPostViewFor2DVideoCalculated(PostView postView) {
                // Plays only if no other view is already playing and Wi-Fi is available, as
                // checked in tryPlay2DVideo.
                tryPlay2DVideo(postView);
            }

            @Override
            public void onPostViewOutOfScreen(PostView postView) {
                sLogger.d("post view out of screen: " + postView.getPost().getId());
                // 停止播放 2D 视频
                if (mPostViewFor2DVideo == postView) {
                    sLogger.d("stop 2D video for scroll: " + postView.getPost().getId());
                    mPostViewFor2DVideo.stop2DVideo();
                    mPostViewFor2DVideo = null;
                }
                // Cancels the pending passive visit, so a post shown for less than 3000 ms is not
                // counted.
                removePostVisitDelayed(postView.getPost().getId());
            }

            @Override
            public void onPostViewIntoScreen(PostView postView) {
                sLogger.d("post view into screen: " + postView.getPost().getId());
                addPostVisitDelayed(postView.getPost().getId(), postView.getUserId());
                // 启动预加载
                startPreLoad(mLayoutManager.findLastVisibleItemPosition(), DEFAULT_PRELOAD_SIZE);
            }

            @Override
            public void onPostViewEnableStatusChanged(PostView postView, boolean enabled) {
                // A re-enabled view reloads its resources; a disabled view is stopped only if it
                // is the one playing.
                if (enabled) {
                    postView.notifyReloadResources();
                } else {
                    // 停止播放 2D 视频
                    if (mPostViewFor2DVideo == postView) {
                        sLogger.d("stop 2D video for enable change: " + postView.getPost().getId());
                        mPostViewFor2DVideo.stop2DVideo();
                        mPostViewFor2DVideo = null;
                    }
                }
            }
        });
        adapter.setOnClickPostMediaListener(new BaseCommunityAdapter.IOnClickPostMediaListener() {
            @Override
            public void onPostMediaClick(final PostView postView) {
                // Only type 1 changes this state; every other type, including 2, reports
                // NO_NEED_TO_LOAD.
                UmengCommunityAnalytics.PostLoadState state = UmengCommunityAnalytics.PostLoadState.NO_NEED_TO_LOAD;
                final Post post = postView.getPost();
                // A tap is counted immediately with the click flag, before any type-specific
                // handling.
                addPostVisit(post.getId(), postView.getUserId());
                switch (post.getType()) {
                    case 1:
                        state = postView.isLoadCompleted() ? UmengCommunityAnalytics.PostLoadState.LOADED : UmengCommunityAnalytics.PostLoadState.LOADING;
                        // ScrollUtil is turned off while the player dialog is open; the dialog's
                        // onDismiss turns it back on.
                        setScrollUtilDisabled();
                        showAirCommunityPlayerDialog(postView.getPosition());
                        break;
                    case 2:
                        // Type 2 opens the same player dialog, but only after the confirm dialog
                        // is accepted; cancel does nothing.
                        CommunityUtils.showWifiConfirmDialog(mActivity.getSupportFragmentManager(), new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                            @Override
                            public void onConfirmClicked() {
                                setScrollUtilDisabled();
                                showAirCommunityPlayerDialog(postView.getPosition());
                            }

                            @Override
                            public void onCancelClicked() {
                            }
                        });
                        break;
                    case 4:
                        // Tapping the view that is already autoplaying only raises its volume if
                        // sound has not yet been opened, and the return skips the analytics event
                        // below.
                        if (mPostViewFor2DVideo == postView) {
                            Community2DVideoPlayerView community2DVideoPlayerView = postView.getCommunity2DVideoPlayerView();
                            if (community2DVideoPlayerView != null && !community2DVideoPlayerView.hasSetVolumeOpened()) {
                                community2DVideoPlayerView.setVolume(1.0f);
                            }
                            return;
                        } else {
                            CommunityUtils.showWifiConfirmDialog(mActivity.getSupportFragmentManager(), new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                                @Override
                                public void onConfirmClicked() {
                                    // The click visit was already sent above, so the pending
                                    // passive visit for this post is dropped.
                                    removePostVisitDelayed(post.getId());
                                    // 停止播放 2D 视频
                                    if (mPostViewFor2DVideo != null) {
                                        sLogger.d("stop 2D video for use click: " + mPostViewFor2DVideo.getPost().getId());
                                        // The previously playing view is stopped before being
                                        // replaced, keeping a single inline player.
                                        mPostViewFor2DVideo.stop2DVideo();
                                    }
                                    mPostViewFor2DVideo = postView;
                                    // 播放 2D 视频
                                    sLogger.d("play 2D video for use click: " + mPostViewFor2DVideo.getPost().getId());
                                    mPostViewFor2DVideo.play2DVideo(1.0f);
                                }

                                @Override
                                public void onCancelClicked() {
                                }
                            });
                        }
                        break;
                    case 5:
                        // 跳转至网页
                        Intent intent = new Intent(mActivity, WebviewActivity.class);
                        intent.putExtra("webview_page_title", post.getTitle());
                        intent.putExtra("webview_page_url", post.getShareUrl());
                        mActivity.startActivity(intent);
                        break;
                }
                // Sent once per tap for every type except a tap on the already-playing type 4
                // view; the user id falls back to 0 when the post has no user.
                UmengCommunityAnalytics.Community_ClickCover(
                        adapter.getAdapterName(),
                        post.getUser() != null ? post.getUser().getUserId() : 0,
                        post.getType(),
                        state
                );
            }
        });
    }

    @Override
    protected void onBeforeDataSetChanged() {
        // Disabled before the adapter changes and re-enabled 100 ms after, through the handler
        // message rather than directly.
        setScrollUtilDisabled();
    }

    @Override
    protected void onAfterDataSetChanged() {
        setScrollUtilEnabledIfAvailableDelayed();
    }

    @Override
    protected void onRecyclerViewScrollStateChanged(int newState) {
        // Scroll events during a refresh are not forwarded, so no visibility callbacks fire then.
        if (!mIsRefreshing) {
            mScrollUtil.onScrollStateChanged(newState);
        }
    }

    @Override
    protected void onRecyclerViewScrolled(int dx, int dy) {
        if (!mIsRefreshing) {
            mScrollUtil.onScrolled();
        }
    }

    /**
     * Does nothing while loading or refreshing; otherwise enables ScrollUtil when resumed and
     * disables it when paused.
     */
    private void setScrollUtilEnabledIfAvailable() {
        if (!mIsLoading && !mIsRefreshing) {
            mScrollUtil.setEnabled(mIsResumed);
        }
    }

    private void setScrollUtilEnabledIfAvailableDelayed() {
        Message msg = Message.obtain();
        msg.what = CommunityDelegateHandler.MSG_SCROLLUTIL_ENABLE;
        // Repeated calls can queue several enable messages; setScrollUtilDisabled removes them all
        // so an earlier scheduled enable cannot undo a later disable.
        mCommunityDelegateHandler.sendMessageDelayed(msg, 100);
    }

    private void setScrollUtilDisabled() {
        mCommunityDelegateHandler.removeMessages(CommunityDelegateHandler.MSG_SCROLLUTIL_ENABLE);
        mScrollUtil.setEnabled(false);
    }

    @Override
    protected void startLoad() {
        // A load is skipped while another load or a refresh is running, and pending preloads are
        // cleared before new data arrives.
        if (!mIsLoading && !mIsRefreshing) {
            cancelPreLoad();
            super.startLoad();
        }
    }

    @Override
    protected void startRefresh() {
        // Unlike startLoad, a refresh may start while a load is in progress.
        if (!mIsRefreshing) {
            cancelPreLoad();
            super.startRefresh();
        }
    }

    @Override
    public void onResume() {
        sLogger.i("onResume");
        // Set before the enable call, since setScrollUtilEnabledIfAvailable reads this flag.
        mIsResumed = true;
        setScrollUtilEnabledIfAvailable();
    }

    @Override
    public void onPause() {
        // Preloads are cleared and ScrollUtil turned off so nothing runs while paused.
        cancelPreLoad();
        sLogger.i("onPause");
        mIsResumed = false;
        setScrollUtilDisabled();
    }

    @Override
    public void destroy() {
        mAdapter.unregister();
        // Walks only the views currently attached as layout manager children, unregistering each
        // PostView among them.
        for (int i = 0; i < mRecyclerView.getLayoutManager().getChildCount(); i++) {
            View view = mRecyclerView.getLayoutManager().getChildAt(i);
            if (view != null && view instanceof PostView) {
                ((PostView) view).unregister();
            }
        }
        // Passing null drops every pending message, including queued visit counts and delayed
        // enables.
        mCommunityDelegateHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void scrollTo(int position) {
        setScrollUtilDisabled();
        // An offset of 0 places the target item at the top edge; ScrollUtil stays off during the
        // jump and resumes 100 ms later.
        mLayoutManager.scrollToPositionWithOffset(position, 0);
        setScrollUtilEnabledIfAvailableDelayed();
    }

    public void scrollToHeadAndRefresh() {
        setScrollUtilDisabled();
        mLayoutManager.scrollToPositionWithOffset(0, 0);
        // When idle, the refresh layout starts refreshing and ScrollUtil is left disabled in this
        // branch; otherwise it is re-enabled after the usual delay.
        if (!mIsRefreshing && !mIsLoading) {
            mRefreshLayout.beginRefreshing();
        } else {
            setScrollUtilEnabledIfAvailableDelayed();
        }
    }

    /**
     * Sent without delay and never cancelled, unlike the passive visit; the handler still runs it
     * later on its looper.
     */
    private void addPostVisit(String postId, int userId) {
        Message msg = Message.obtain();
        msg.what = CommunityDelegateHandler.MSG_VIEW_CLICK_COUNT;
        Bundle bundle = new Bundle();
        bundle.putString(CommunityDelegateHandler.PARAME_KEY_ENTRY, mAdapter.getAdapterName());
        bundle.putInt(CommunityDelegateHandler.PARAME_KEY_USERID, userId);
        msg.setData(bundle);
        msg.obj = postId;
        mCommunityDelegateHandler.sendMessage(msg);
    }

    private void addPostVisitDelayed(String postId, int userId) {
        // Skips queuing when a passive visit for this post is already pending, so repeated
        // into-screen events do not stack duplicates.
        if (!mCommunityDelegateHandler.hasMessages(CommunityDelegateHandler.MSG_VIEW_COUNT, postId)) {
            Message msg = Message.obtain();
            msg.what = CommunityDelegateHandler.MSG_VIEW_COUNT;
            Bundle bundle = new Bundle();
            bundle.putString(CommunityDelegateHandler.PARAME_KEY_ENTRY, mAdapter.getAdapterName());
            bundle.putInt(CommunityDelegateHandler.PARAME_KEY_USERID, userId);
            msg.setData(bundle);
            msg.obj = postId;
            mCommunityDelegateHandler.sendMessageDelayed(msg, DEFAULT_DELAY_ADD_POST_VISIT);
        }
    }

    private void removePostVisitDelayed(String postId) {
        // Removes only passive visit messages for this post; click visits already queued are
        // unaffected.
        mCommunityDelegateHandler.removeMessages(CommunityDelegateHandler.MSG_VIEW_COUNT, postId);
    }

    private void tryPlay2DVideo(PostView postView) {
        // Autoplay needs a non-null view, no current player and Wi-Fi; volume 0.0 starts it muted.
        if (postView != null && mPostViewFor2DVideo == null && SystemUtils.isWifiNetWorkAvailable()) {
            mPostViewFor2DVideo = postView;
            mPostViewFor2DVideo.play2DVideo(0.0f);
        }
    }

    private void showAirCommunityPlayerDialog(int position) {
        AirCommunityPlayerDialog dialog = new AirCommunityPlayerDialog();
        // The listener lets the dialog read posts from this adapter, step between playable posts
        // and report its entry name.
        dialog.setOnCommunityPlayerDialogListener(new AirCommunityPlayerDialog.IOnCommunityPlayerDialogListener() {

            @Override
            public Post getPost(int position) {
                return mAdapter.getPost(position);
            }

            @Override
            public int getPreviousPosition(int currentPosition) {
                // Walks backward to the nearest post of type 1 or 2, returning -1 if none; for
                // example, from 5 with types 5 at 4 and 1 at 3, it returns 3.
                int tempPosition = currentPosition - 1;
                while (tempPosition >= 0) {
                    Post post = getPost(tempPosition);
                    if (post != null && (post.getType() == 1 || post.getType() == 2)) {
                        sLogger.d("get previous position is " + tempPosition);
                        return tempPosition;
                    }
                    tempPosition--;
                }
                return -1;
            }

            @Override
            public int getNextPosition(int currentPosition) {
                int tempPosition = currentPosition + 1;
                // Same rule as getPreviousPosition going forward, bounded by the adapter's item
                // count.
                while (tempPosition < mAdapter.getItemCount()) {
                    Post post = mAdapter.getPost(tempPosition);
                    if (post != null && (post.getType() == 1 || post.getType() == 2)) {
                        sLogger.d("get next position is " + tempPosition);
                        return tempPosition;
                    }
                    tempPosition++;
                }
                return -1;
            }

            @Override
            public void onDismiss() {
                // Re-enables directly, without the delay, still subject to the loading, refreshing
                // and resumed checks.
                setScrollUtilEnabledIfAvailable();
            }

            @Override
            public String getEntryName() {
                return mAdapter.getAdapterName();
            }
        });
        Bundle bundle = new Bundle();
        // The tapped item's adapter position becomes the dialog's starting position.
        bundle.putInt("pano_community_player_position", position);
        dialog.setArguments(bundle);
        dialog.show(mActivity.getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_PLAYER);
    }

    public void startPreLoad(int start, int size) {
        // Runs only on Wi-Fi; positions with no post or an empty cover are skipped.
        if (SystemUtils.isWifiNetWorkAvailable()) {
            for (int position = start; position < start + size; position++) {
                Post post = mAdapter.getPost(position);
                String cover = post == null ? null : post.getCover();
                if (!TextUtils.isEmpty(cover) && !mPreLoadTargetMap.containsKey(cover)) {
                    // The preload target is kept so cancelPreLoad can clear it later.
                    mPreLoadTargetMap.put(cover, (PreloadTarget) Glide.with(mActivity).load(cover).preload());
                }
            }
            // Logs the total tracked, not only the covers added by this call.
            sLogger.i("ldh preLoad:" + mPreLoadTargetMap.size());
        }
    }

    public void cancelPreLoad() {
        for (Map.Entry<String, PreloadTarget> entry : mPreLoadTargetMap.entrySet()) {
            Glide.with(mActivity).clear(entry.getValue());
        }
        sLogger.i("ldh cancel preLoad:" + mPreLoadTargetMap.size());
        // Emptying the map lets a later startPreLoad request the same covers again.
        mPreLoadTargetMap.clear();
    }

    /**
     * Static, holding the delegate weakly, so messages queued up to 3000 ms ahead do not keep the
     * delegate reachable.
     */
    private static class CommunityDelegateHandler extends Handler {

        private static final int MSG_VIEW_COUNT = 0;
        private static final int MSG_VIEW_CLICK_COUNT = 2;
        private static final int MSG_SCROLLUTIL_ENABLE = 3;

        private static final String PARAME_KEY_ENTRY = "entry";
        private static final String PARAME_KEY_USERID = "userId";

        private WeakReference<PostCommunityDelegate> mWeakCommunityDelegate;

        public CommunityDelegateHandler(PostCommunityDelegate communityPostDelegate) {
            // The no-argument Handler constructor binds to the looper of the thread that creates
            // the delegate.
            super();
            mWeakCommunityDelegate = new WeakReference<PostCommunityDelegate>(communityPostDelegate);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Visit messages carry everything they need, so the delegate reference is not
                // consulted; the final false marks a passive view, true a click.
                case MSG_VIEW_COUNT: {
                    Bundle bundle = msg.getData();
                    String entry = bundle.getString(PARAME_KEY_ENTRY);
                    int userId = bundle.getInt(PARAME_KEY_USERID);
                    AirCommunityController.getInstance().addPostVisit(
                            FrameworksApplication.getInstance().getEventId(),
                            (String) msg.obj,
                            userId,
                            entry,
                            false
                    );
                    break;
                }
                case MSG_VIEW_CLICK_COUNT: {
                    Bundle bundle = msg.getData();
                    String entry = bundle.getString(PARAME_KEY_ENTRY);
                    int userId = bundle.getInt(PARAME_KEY_USERID);
                    AirCommunityController.getInstance().addPostVisit(
                            FrameworksApplication.getInstance().getEventId(),
                            (String) msg.obj,
                            userId,
                            entry,
                            true
                    );
                    break;
                }
                case MSG_SCROLLUTIL_ENABLE: {
                    // If the delegate has been collected the message is ignored.
                    PostCommunityDelegate communityPostDelegate = mWeakCommunityDelegate.get();
                    if (communityPostDelegate != null) {
                        communityPostDelegate.setScrollUtilEnabledIfAvailable();
                    }
                    break;
                }
            }
        }
    }
}
