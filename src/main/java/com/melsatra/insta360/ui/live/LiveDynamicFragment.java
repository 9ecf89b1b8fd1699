/*
 * Shows a live broadcast's comments, reaction count and viewer count, polled through FbUtil, in a
 * panel that can be collapsed. setId builds three java.util.Timer objects and three listeners.
 * Each fetch result either schedules a retry after Time ms or, for comments and reactions, hands
 * the batch to a CommentTask or ReactionTask chain. Those tasks post slices of the batch over
 * three one-second steps as FbCommentAddEvent and FbReactionAddEvent on the default EventBus, and
 * the @Subscribe methods apply them on the main thread to the adapter, counters and reaction
 * animator. Polling stops when a Timer field is nulled, which the listeners check before
 * rescheduling and the tasks check before scheduling their next step.
 */
package com.melsatra.insta360.ui.live;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.model.thirdparty.facebook.Comment;
import com.melsatra.insta360.model.thirdparty.facebook.Cursors;
import com.melsatra.insta360.model.thirdparty.facebook.FbUtil;
import com.melsatra.insta360.model.thirdparty.facebook.LiveViews;
import com.melsatra.insta360.model.thirdparty.facebook.Reaction;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveDynamicFragment extends FrameworksFragment {

    RelativeLayout mLiveTab;
    ImageView mExpandArrow;
    RecyclerView mCommendList;
    LinearLayout mExpandCtrlPanel;
    LiveReactionAnimator mLikeAnimator;
    TextView tvLiveViews;
    TextView tvReactions;
    TextView tvComments;
    private Timer mReactionTimer;
    private Timer mLiveViewsTimer;
    private Timer mCommentTimer;

    private Cursors mCommentCursors;
    private Cursors mReactionCursors;

    private List<Comment> mCurrentComments;
    private List<Reaction> mCurrentReactions;
    /**
     * Delay in milliseconds before a fetch is repeated after an empty or failed result, and
     * between viewer-count fetches.
     */
    private final int Time=3000;
    /**
     * Sum of the sizes of all reaction slices received, shown in tvReactions and returned by
     * getLikes.
     */
    private int likeTotal=0;
    private String mLiveId;

    private LiveCommentAdapter mAdapter;

    private FbUtil.FbCommentListener mCommentListener;
    private FbUtil.FbReactionListener mReactionListener;
    private FbUtil.FbLiveViewsListener mLiveViewsListener;

    /**
     * Start of the next slice of mCurrentReactions to post; reset to 0 with each new non-empty
     * batch.
     */
    private int mCurrentReactionIndex=0;
    private int mCurrentCommentIndex=0;

    /**
     * Step count within the current batch, running 0 to 3; at 3 the next fetch starts.
     */
    private int mCurrentReactionSecond=0;
    private int mCurrentCommentSecond=0;

    private Paint mPaint;
    private LinearGradient linearGradient;
    /**
     * Save count returned by saveLayer in the decoration's onDraw and used by restoreToCount in
     * onDrawOver of the same frame.
     */
    private int layerId;
    private LiveViews liveViews;

    /**
     * Stays null until the avatar fetch succeeds.
     */
    private String avatarUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_live_dynamic_panel, container, false);
        mExpandArrow = (ImageView)view.findViewById(R.id.iv_expand_arrow);
        mCommendList = (RecyclerView)view.findViewById(R.id.rv_commend_list);
        mLiveTab = (RelativeLayout) view.findViewById(R.id.live_comment_tab);
        tvLiveViews = (TextView) view.findViewById(R.id.viewers_count);
        tvComments = (TextView) view.findViewById(R.id.comments_count);
        tvReactions = (TextView) view.findViewById(R.id.reactions_count);
        mExpandCtrlPanel = (LinearLayout) view.findViewById(R.id.rl_expand_ctrl);
        mLikeAnimator = (LiveReactionAnimator) view.findViewById(R.id.ll_likeAnimator);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Stacking from the end keeps a short list pinned to the bottom, where onCommentAddEvent
        // adds and scrolls to new comments.
        mLinearLayoutManager.setStackFromEnd(true);
        mAdapter=new LiveCommentAdapter(getActivity(), mLinearLayoutManager);
        mCommendList.setAdapter(mAdapter);
        mCommendList.setLayoutManager(mLinearLayoutManager);
        mCommendList.setItemAnimator(new DefaultItemAnimator());
        doTopGradualEffect();
        // Returning true for every event, ACTION_DOWN included, is what lets this listener receive
        // the following ACTION_UP. DOWN only swaps in the pressed arrow for the current state, and
        // UP does the toggle.
        mExpandCtrlPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mCommendList.getVisibility() == View.VISIBLE) {
                            mExpandArrow.setBackground(getResources().getDrawable( R.drawable.ic_close_comment_arrow_p));
                        } else {
                            mExpandArrow.setBackground(getResources().getDrawable(R.drawable.ic_open_comment_arrow_p));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mCommendList.getVisibility() == View.VISIBLE) {
                            doCloseCommendList();
                        } else {
                            doExpandCommendList();
                        }
                        break;
                }
                return true;
            }
        });
        return view;
    }
    /**
     * Call this only after onCreateView, because it touches views and opens the list. It starts
     * three timers and their listeners. An empty id creates the timers but starts no fetches. The
     * live it already follows keeps its fetches: a second set would show everything twice.
     */
    public void setId(String id){
        // id must not be null, since equals is called on it. After stopGetComment has nulled the
        // comment timer, the same id passes this check and everything restarts.
        if (id.equals(mLiveId) && mCommentTimer != null) {
            return;
        }
        mLiveTab.setVisibility(View.VISIBLE);
        doExpandCommendList();
        // The listeners below read the timer fields when each callback fires, not when they are
        // created, so stopping a timer later also silences callbacks already in flight.
        mReactionTimer=new Timer();
        mCommentTimer=new Timer();
        mLiveViewsTimer=new Timer();
        mCommentListener=new FbUtil.FbCommentListener(){

            @Override
            public void onGetCommentSuccess(List<Comment> comments, Cursors cursors) {
                if(mCommentTimer!=null){
                    // An empty batch keeps the old cursors and asks again after Time ms.
                    if(comments.size()==0){
                        mCommentTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                startGetComment();
                            }
                        },Time);
                    }else{
                        // The cursors are kept for the next startGetComment, and index and step
                        // are reset so CommentTask starts at the head of the new batch; delay 0
                        // runs the first step on the timer thread at once.
                        mCommentCursors=cursors;
                        mCurrentComments=comments;
                        mCurrentCommentIndex=0;
                        mCurrentCommentSecond =0;
                        mCommentTimer.schedule(new CommentTask(),0);
                    }
                }
            }

            @Override
            public void onGetCommentError(Exception e) {
                if(mCommentTimer!=null){
                    // Failures retry after Time ms with unchanged cursors, with no limit on
                    // attempts.
                    mCommentTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            startGetComment();
                        }
                    },Time);
                }
            }
        };
        mReactionListener=new FbUtil.FbReactionListener() {
            @Override
            public void onGetReactionSuccess(List<Reaction> reactions, Cursors cursors) {
                if(mReactionTimer!=null){
                    if(reactions.size()==0){
                        mReactionTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                startGetReaction();
                            }
                        },Time);
                    }else{
                        mReactionCursors=cursors;
                        mCurrentReactions=reactions;
                        mCurrentReactionIndex=0;
                        mCurrentReactionSecond=0;
                        // From here on the reaction chain runs on this new Timer, so
                        // stopGetReaction and ReactionTask's null check act on it.
                        mReactionTimer=new Timer();
                        mReactionTimer.schedule(new ReactionTask(),0);
                    }
                }
            }

            @Override
            public void onGetReactionError(Exception e) {
                if(mReactionTimer!=null){
                    mReactionTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            startGetReaction();
                        }
                    },Time);
                }

            }
        };
        mLiveViewsListener=new FbUtil.FbLiveViewsListener() {
            @Override
            public void onGetViewsSuccess(LiveViews aliveViews) {
                if(mLiveViewsTimer!=null){
                    // The latest LiveViews replaces the previous one. The next fetch is scheduled
                    // Time ms after each answer, so viewer fetches never overlap.
                    liveViews=aliveViews;
                    onViewsAddEvent();
                    mLiveViewsTimer.schedule(new TimerTask() {
                                                 @Override
                                                 public void run() {
                                                     startGetViews();
                                                 }
                                             },
                            Time);
                }

            }

            @Override
            public void onErrorCode(int code) {
                if(mLiveViewsTimer!=null){
                    mLiveViewsTimer.schedule(new TimerTask() {
                                                 @Override
                                                 public void run() {
                                                     startGetViews();
                                                 }
                                             },
                            Time);
                }

            }
        };
        mLiveId =id;
        if(!TextUtils.isEmpty(mLiveId)){
            startGetComment();
            startGetReaction();
            startGetViews();
            // The avatar is fetched once per setId and never repeated.
            startGetAvatar();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReactionAddEvent(FbReactionAddEvent event) {
        List<Reaction> data = event.getReactions();
        if(data !=null){
            likeTotal+=data.size();
            tvReactions.setText(FbUtil.getNumStrK(likeTotal));
        }
        if (data != null && mLikeAnimator.getVisibility() == View.VISIBLE) {
            for(int i=0;i<data.size()&&i<10;i++){
                mLikeAnimator.addReaction(data.get(i).getType(),data.get(i).getName());
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentAddEvent(FbCommentAddEvent event) {
        List<Comment> data = event.getComments();
        if(data !=null && mAdapter!=null){
            mAdapter.addItems(data);
            mCommendList.scrollToPosition(mAdapter.getItemCount() - 1);
            tvComments.setText(FbUtil.getNumStrK(mAdapter.getItemCount()));
        }
    }
    /**
     * Shows the current viewer count, while getViews returns the total-views figure of the same
     * LiveViews.
     */
    public void onViewsAddEvent() {
        if(liveViews!=null){
            tvLiveViews.setText(FbUtil.getNumStrK(liveViews.getCurViews()));
        }
    }
    private void doExpandCommendList() {
        mCommendList.setVisibility(View.VISIBLE);
        // The animator is shown and hidden with the list, and its visibility decides whether
        // onReactionAddEvent animates anything.
        mLikeAnimator.setVisibility(View.VISIBLE);
        mExpandArrow.setBackground(getResources().getDrawable(R.drawable.ic_close_comment_arrow_n));
    }

    private void doCloseCommendList() {
        mCommendList.setVisibility(View.GONE);
        mLikeAnimator.setVisibility(View.GONE);
        mExpandArrow.setBackground(getResources().getDrawable(R.drawable.ic_open_comment_arrow_n));
    }

    public void startGetComment(){
        // Passes the cursors saved from the last non-empty batch, which are null before the first
        // one.
        FbUtil.getComments(mCommentListener, mLiveId, 100, mCommentCursors);
    }
    public void startGetReaction(){
        FbUtil.getReactions(mReactionListener, mLiveId, 100, mReactionCursors);
    }
    private void startGetAvatar() {
        FbUtil.getUserAvatar(new FbUtil.FbUserAvatarListener() {
            @Override
            public void onGetAvatarSuccess(String url) {
                avatarUrl=url;
            }

            // Errors are ignored, so avatarUrl keeps its previous value.
            @Override
            public void onErrorCode(int code) {

            }
        });
    }
    public void startGetViews(){
        FbUtil.getViews(mLiveViewsListener, mLiveId);
    }

    public void stopGetReaction(){
        if(mReactionTimer!=null){
            // Cancelling discards the timer's queued tasks. Nulling the field is the signal the
            // listeners and the tasks look for, and a second call does nothing.
            mReactionTimer.cancel();
            mReactionTimer=null;
        }
    }
    public void stopGetComment(){
        if(mCommentTimer!=null){
            mCommentTimer.cancel();
            mCommentTimer=null;
        }
    }
    public void stopGetLiveViews(){
        if(mLiveViewsTimer!=null){
            mLiveViewsTimer.cancel();
            mLiveViewsTimer=null;
        }
    }
    /**
     * Runs from both onDestroyView and onDestroy; the null checks in the stop methods make the
     * second run a no-op.
     */
    private void clear() {
        stopGetComment();
        stopGetReaction();
        stopGetLiveViews();
    }

    /**
     * Carries a subList view of the current reaction batch, posted by ReactionTask.
     */
    public static class FbReactionAddEvent {
        private List<Reaction> reactions;

        public FbReactionAddEvent(List<Reaction> reactions) {
            this.reactions = reactions;
        }

        public List<Reaction> getReactions() {
            return reactions;
        }

        public void setReactions(List<Reaction> reactions) {
            this.reactions = reactions;
        }
    }
    /**
     * Carries a subList view of the current comment batch, posted by CommentTask.
     */
    public static class FbCommentAddEvent {
        private List<Comment> comments;

        public FbCommentAddEvent(List<Comment> comments) {
            this.comments = comments;
        }

        public List<Comment> getComments() {
            return comments;
        }

        public void setReactions(List<Comment> comments) {
            this.comments = comments;
        }
    }
    // Spreads the fetched reactions over three one-second steps, then fetches again.
    private class ReactionTask extends TimerTask{
        @Override
        public void run() {
            // Each step posts ceil(remaining / steps left), so the batch ends on step three. With
            // 10 reactions the steps post 4, 3 and 3 (ceil(10/3), ceil(6/2), ceil(3/1)); with 2
            // they post 1, 1 and an empty slice.
            int s=(int)Math.ceil((mCurrentReactions.size()-mCurrentReactionIndex)/(3-mCurrentReactionSecond*1.0));
            int endPosition=mCurrentReactionIndex+s;
            if(endPosition<= mCurrentReactions.size()){
                EventBus.getDefault().post(new LiveDynamicFragment.FbReactionAddEvent(mCurrentReactions.subList(mCurrentReactionIndex, endPosition)));
            }
            mCurrentReactionIndex=endPosition;
            mCurrentReactionSecond++;
            if(mCurrentReactionSecond<3){
                // Reading the field once into a local means a stop between the null check and
                // schedule cannot become a call on null.
                Timer timer=mReactionTimer;
                if(timer!=null){
                    timer.schedule(new ReactionTask(),1000);
                }
            }else{
                // After the third step the next fetch starts at once, with no Time delay and no
                // timer check. The listener's own null check then ends the cycle if polling was
                // stopped.
                startGetReaction();
            }
        }
    }
    // Spreads the fetched comments over three one-second steps, then fetches again.
    private class CommentTask extends TimerTask{
        @Override
        public void run() {
            // Same split as ReactionTask: 5 comments post 2, 2 and 1.
            int s=(int)Math.ceil((mCurrentComments.size()-mCurrentCommentIndex)/(3-mCurrentCommentSecond*1.0));
            int endPosition=mCurrentCommentIndex+s;
            if(endPosition<= mCurrentComments.size()){
                EventBus.getDefault().post(new LiveDynamicFragment.FbCommentAddEvent(mCurrentComments.subList(mCurrentCommentIndex, endPosition)));
            }
            mCurrentCommentIndex=endPosition;
            mCurrentCommentSecond++;
            if(mCurrentCommentSecond<3){
                // Once stopGetComment has cleared the timer no step is scheduled, so a step that
                // runs late stops the chain.
                Timer timer=mCommentTimer;
                if(timer!=null){
                    timer.schedule(new CommentTask(),1000);
                }
            }else{
                // The next fetch is issued from the timer thread right after the last slice is
                // posted.
                startGetComment();
            }
        }
    }
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Polling stops with the view, since every callback updates views made in onCreateView.
        clear();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        clear();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    public long getViews(){
        // 0 until the first successful viewer-count fetch.
        return liveViews==null?0:liveViews.getTotalViews();
    }
    public long getComments(){
        // Needs onCreateView to have run, since mAdapter is created there.
        return mAdapter.getItemCount();
    }
    public long getLikes(){
        return likeTotal;
    }
    public String getUrl(){
        // null until the avatar fetch succeeds.
        return avatarUrl;
    }
    // Fades the top edge of the comment list out with a gradient mask.
    public void doTopGradualEffect() {
        mPaint = new Paint();
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        mPaint.setXfermode(xfermode);
        // The gradient runs from transparent at y=0 to opaque black at y=100 pixels, and CLAMP
        // keeps it black below that.
        linearGradient = new LinearGradient(0, 0, 0, 100, new int[]{Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP);
        mCommendList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                // Drawn after the items, DST_IN keeps item pixels only as far as the gradient is
                // opaque. Rows fade out over the top 100 pixels and stay unchanged from 100 down
                // to 200, the bottom of the rectangle.
                mPaint.setXfermode(xfermode);
                mPaint.setShader(linearGradient);
                c.drawRect(0, 0, parent.getRight(), 200, mPaint);
                // The xfermode is cleared before restoring, so restoreToCount composites the layer
                // opened in onDraw back onto the list. onDraw must run first in the same frame for
                // layerId to be valid.
                mPaint.setXfermode(null);
                c.restoreToCount(layerId);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                // Opening the offscreen layer before the items draw limits the DST_IN pass in
                // onDrawOver to item pixels instead of whatever lies behind the list.
                layerId = c.saveLayer(0, 0, parent.getWidth(), parent.getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
    }
}
