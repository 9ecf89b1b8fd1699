/*
 * Lists the user's published posts followed by one extra row. That row is the footer when posts
 * exist and the empty view when there are none. refresh replaces and addItems appends a page of
 * posts, and both record the page number that getPage returns. When the empty view's status is
 * EMPTY, its bottom button opens a recovery dialog.
 */
package com.melsatra.insta360one.ui.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.community.AirCommunityRecoveryDialog;
import com.melsatra.insta360one.ui.community.bean.ContentPublishedsBean;
import com.melsatra.insta360one.ui.community.bean.struct.Post;
import com.melsatra.insta360one.ui.community.view.ContentPublishedView;
import com.melsatra.insta360one.ui.community.view.EmptyView;
import com.melsatra.insta360one.ui.community.viewholder.ContentPublishedViewHolder;
import com.melsatra.insta360one.ui.community.viewholder.EmptyViewHolder;
import com.melsatra.insta360one.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class ContentPublishedAdapter extends BaseCommunityAdapter {

    /**
     * This is the fragment tag used when showing the recovery dialog.
     */
    private static final String DIALOG_RECOVERY_UNLIST = "dialog_recovery_unlist";
    private static final int TYPE_CONTENT_PUBLISHED = 10003;
    /**
     * This list hides the base class's mData, so inside this class mData means the posts, while
     * the base keeps footer and empty statuses in its own field.
     */
    private List<Post> mData;
    private int mLastPage;

    public ContentPublishedAdapter(Context context) {
        super(context);
        mData = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // The header size is 0, so with 3 posts positions 0 to 2 are posts and position 3 is the
        // footer. With no posts, position 0 is the empty row.
        if (position >= mData.size() + getHeaderSize()) {
            return mData.size() == 0 ? TYPE_EMPTY : TYPE_FOOTER;
        } else {
            return TYPE_CONTENT_PUBLISHED;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = super.onCreateViewHolder(parent, viewType);
        if (vh == null) {
            switch (viewType) {
                case TYPE_CONTENT_PUBLISHED:
                    ContentPublishedView contentPublishedView = new ContentPublishedView(mContext);
                    vh = new ContentPublishedViewHolder(contentPublishedView);
                    break;
            }
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
        // super first binds the base footer or empty state, then this method adds the post content
        // or the empty-view button.
        super.onBindViewHolder(holder, position, payloads);

        switch (getItemViewType(position)) {
            case TYPE_CONTENT_PUBLISHED:
                // Post rows redraw only on a full bind, so the footer and empty payloads sent to
                // every position leave them alone.
                if (payloads == null || payloads.isEmpty()) {
                    ContentPublishedViewHolder viewHolder = (ContentPublishedViewHolder) holder;
                    Post contentPublished = mData.get(position - getHeaderSize());
                    viewHolder.mContentPublishedView.setPost(contentPublished);
                }
                break;
            case TYPE_EMPTY:
                // Only the first payload is compared here, while the base class scans all
                // payloads.
                if (payloads == null || payloads.isEmpty() || payloads.get(0).equals(PAYLOAD_EMPTY)) {
                    EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                    // This reads the status that super just set on the same view.
                    if (emptyViewHolder.mEmptyView.mStatus == EmptyView.Status.EMPTY) {
                        emptyViewHolder.mEmptyView.mBottomBtn.setVisibility(View.VISIBLE);
                        emptyViewHolder.mEmptyView.mBottomBtn.setText(R.string.recovery_share);
                        emptyViewHolder.mEmptyView.mBottomBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AirCommunityRecoveryDialog recoveryDialog =
                                        new AirCommunityRecoveryDialog();
                                // The dialog needs a fragment manager, so the adapter must be
                                // built with a BaseActivity as its context.
                                recoveryDialog.show(((BaseActivity) mContext).getFragmentManager()
                                        , DIALOG_RECOVERY_UNLIST);
                            }
                        });
                    } else {
                        emptyViewHolder.mEmptyView.mBottomBtn.setVisibility(View.GONE);
                    }
                }
                break;
            default:
        }
    }

    @Override
    public int getItemCount() {
        // The count always includes one extra row, so it is at least 1.
        return mData.size() + getHeaderSize() + getFooterSize();
    }

    private int getHeaderSize() {
        return 0;
    }

    private int getFooterSize() {
        return 1;
    }

    public void refresh(ContentPublishedsBean contentPublishedsBean) {
        mData.clear();
        mData.addAll(contentPublishedsBean.getPosts());
        // Each page response replaces the stored page number.
        mLastPage = contentPublishedsBean.getPage();
        notifyDataSetChanged();
    }

    public void addItems(ContentPublishedsBean contentPublishedsBean) {
        mData.addAll(contentPublishedsBean.getPosts());
        mLastPage = contentPublishedsBean.getPage();
        notifyDataSetChanged();
    }

    public int getPage() {
        return mLastPage;
    }

    public void setPage(int page) {
        this.mLastPage = page;
    }

    @Override
    protected int getDefaultEmptyViewHeight() {
        // The height is the second value of the application size minus 56dp, so the empty view
        // fills the area below the bar. The context must be an Activity.
        int height = SystemUtils.getApplicationSize((Activity) mContext)[1] - SystemUtils.dp2px(56.0F);
        return height;
    }
}
