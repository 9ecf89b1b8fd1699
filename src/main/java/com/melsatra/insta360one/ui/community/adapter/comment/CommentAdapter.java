/*
 * Lists the comments of one post, followed by one extra row that is an empty view when there are
 * no comments and a footer otherwise, with the base adapter given each view type and position
 * first. Pages of comments arrive through refresh (replace) and addCommentsBean (append), which
 * also record the page number carried by the bean, while addCommentBean puts a new comment at the
 * top. Each comment row shows avatar, time, content and a clickable author line, and forwards
 * reply and more taps to the listener set through setOnClickItemListener.
 */
package com.melsatra.insta360one.ui.community.adapter.comment;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.account.LoginUser;
import com.melsatra.insta360one.ui.community.adapter.BaseCommunityAdapter;
import com.melsatra.insta360one.ui.community.bean.CommentBean;
import com.melsatra.insta360one.ui.community.bean.CommentsBean;
import com.melsatra.insta360one.ui.community.bean.struct.Comment;
import com.melsatra.insta360one.ui.community.listener.TextClickableSpan;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.ui.community.viewholder.CommentViewHolder;
import com.melsatra.insta360one.ui.user.UserHomeActivity;
import com.melsatra.insta360one.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseCommunityAdapter {

    private final int TYPE_COMMENT = 1;

    private List<Comment> mComments;
    /**
     * Page number from the most recent CommentsBean; 0 until a page is loaded or setCurrentPage is
     * called.
     */
    private int mCurrentPage = 0;

    public CommentAdapter(Context context) {
        super(context);
        mContext = context;
        mComments = new ArrayList<Comment>();
    }

    /**
     * With 3 comments, positions 0 to 2 are comments and position 3 gets 10001; with none,
     * position 0 is the only row and gets 10002.
     */
    @Override
    public int getItemViewType(int position) {
        // The position after the last comment is the empty view (no comments) or the footer
        if (position == mComments.size()) {
            return mComments.size() == 0 ? 10002 : 10001;
        } else {
            return TYPE_COMMENT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base adapter builds holders for the view types it knows; a null result means this
        // adapter must build one, and only TYPE_COMMENT is handled here.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (holder == null) {
            switch (viewType) {
                case TYPE_COMMENT:
                    holder = new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                            .view_community_comment, parent, false));
                    break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // The base class sees every position first; the switch below only fills comment rows.
        super.onBindViewHolder(holder, position, payloads);
        switch (getItemViewType(position)) {
            case TYPE_COMMENT:
                final CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
                commentViewHolder.mTvContent.setText(mComments.get(position).getContent());
                CommunityUtils.setAvatar(mContext, mComments.get(position).getUser().getAvatarUrl(),
                        commentViewHolder.mIvAvatar, 32);

                commentViewHolder.mTvTimeStamp.setText(CommunityUtils.getCommunityTimeFormat(mComments.get(position).getCreateTime()));

                commentViewHolder.mTvTitle.setText(getCommentSpan(mComments.get(position)));
                commentViewHolder.mTvTitle.setMovementMethod(LinkMovementMethod.getInstance());

                commentViewHolder.mIvAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read again at click time because comments inserted or
                        // removed after binding shift this row; a row with no valid adapter
                        // position ignores the tap.
                        int pos = commentViewHolder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION) return;
                        UserHomeActivity.launch(((Activity) mContext), mComments.get(pos).getUser().getUserId(), mComments.get(pos).getUser().getUsername(), "COMMENT_PAGE");
                    }
                });

                // The reply control is hidden on the logged-in user's own comments and shown on
                // all others; both branches are set because holders are reused.
                if (mComments.get(position).getUser().getUserId() == LoginUser.getInstance().getUid()) {
                    commentViewHolder.mTvReply.setVisibility(View.GONE);
                } else {
                    commentViewHolder.mTvReply.setVisibility(View.VISIBLE);
                }
                commentViewHolder.mTvReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setOnClickItemListener stores a listener of this interface type, which
                        // the cast relies on.
                        if (mOnClickBaseCommunityAdapterItemListener != null) {
                            int pos = commentViewHolder.getAdapterPosition();
                            if (pos == RecyclerView.NO_POSITION) return;
                            ((IOnClickCommunityAdapterItemListener) mOnClickBaseCommunityAdapterItemListener).onClickReply(mComments.get(pos));
                        }
                    }
                });
                commentViewHolder.mIvMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnClickBaseCommunityAdapterItemListener != null) {
                            int pos = commentViewHolder.getAdapterPosition();
                            if (pos == RecyclerView.NO_POSITION) return;
                            ((IOnClickCommunityAdapterItemListener) mOnClickBaseCommunityAdapterItemListener).onClickMore(mComments.get(pos), commentViewHolder.mIvMore);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One row more than the comment count, for the trailing empty view or footer, so the count
        // is never zero.
        return mComments.size() + 1;
    }

    /**
     * Replaces all comments with the bean's page and records its page number; addCommentsBean
     * appends instead.
     */
    public void refresh(CommentsBean commentsBean) {
        mComments.clear();
        mComments.addAll(commentsBean.getComments());
        mCurrentPage = commentsBean.getPage();
        notifyDataSetChanged();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int page) {
        mCurrentPage = page;
    }

    public void addCommentsBean(CommentsBean mCommentsBean) {
        mComments.addAll(mCommentsBean.getComments());
        mCurrentPage = mCommentsBean.getPage();
        notifyDataSetChanged();
    }

    public void addCommentBean(CommentBean commentBean) {
        // New comments go to the top, and only that insertion is announced, so existing rows just
        // shift down.
        mComments.add(0, commentBean.getComment());
        notifyItemInserted(0);
    }

    public void removeComment(Comment comment) {
        // Looks the comment up by equality before removing it, because the removal notification
        // needs its index.
        int position = mComments.indexOf(comment);
        mComments.remove(comment);
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    public void setOnClickItemListener(IOnClickCommunityAdapterItemListener onClickItemListener) {
        mOnClickBaseCommunityAdapterItemListener = onClickItemListener;
    }

    public interface IOnClickCommunityAdapterItemListener extends BaseCommunityAdapter.IOnClickBaseCommunityAdapterItemListener {

        void onClickReply(Comment comment);

        void onClickMore(Comment comment, View view);
    }

    /**
     * Builds the author line with clickable names that open the user's home page. For author "amy"
     * replying to "bob", the text is "amy", a space, the reply string, a space and "bob"; if the
     * reply string has 5 characters, the spans cover 0 to 3 for amy and 10 to 13 for bob.
     */
    private SpannableString getCommentSpan(final Comment comment) {

        View.OnClickListener usernameClick = new View.OnClickListener() {

            @Override

            public void onClick(View widget) {
                UserHomeActivity.launch(((Activity) mContext), comment.getUser().getUserId(), comment.getUser().getUsername(), "COMMENT_PAGE");
            }

        };

        View.OnClickListener toUsernameClick = new View.OnClickListener() {

            @Override

            public void onClick(View widget) {
                if (comment.getToUser() != null) {
                    UserHomeActivity.launch(((Activity) mContext), comment.getToUser().getUserId(), comment.getToUser().getUsername(), "COMMENT_PAGE");
                }
            }

        };
        SpannableString spanableInfo;
        if (comment.getToUser() == null) {
            // Without a reply target the line holds just the author's name, and only that name
            // gets a span.
            spanableInfo = new SpannableString(comment.getUser().getUsername());
        } else {
            spanableInfo = new SpannableString(comment.getUser().getUsername() + " " + mContext.getString(R.string.reply) + " " + comment.getToUser().getUsername());
        }
        String reply = mContext.getString(R.string.reply);
        int start = 0;
        int end = comment.getUser().getUsername().length();
        spanableInfo.setSpan(
                new TextClickableSpan(usernameClick, mContext.getResources().getColor(R.color.username_text_dark)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (comment.getToUser() != null) {
            // Each step skips the single space placed between parts when the text was built.
            start = end + 1;
            end = start + reply.length();
            spanableInfo.setSpan(null, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            start = end + 1;
            end = start + comment.getToUser().getUsername().length();
            spanableInfo.setSpan(
                    new TextClickableSpan(toUsernameClick, mContext.getResources().getColor(R.color.username_text_dark)),
                    start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spanableInfo;
    }

    @Override
    protected int getDefaultEmptyViewHeight() {
        // Index 1 of the returned size is taken as the screen height; the empty view fills that
        // height minus 56 dp and 48 dp.
        int screenHeight = SystemUtils.getApplicationSize((Activity) mContext)[1];
        return screenHeight - SystemUtils.dp2px(56) - SystemUtils.dp2px(48);
    }
}
