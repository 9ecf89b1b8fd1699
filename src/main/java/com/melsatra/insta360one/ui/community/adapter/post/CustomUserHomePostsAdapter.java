/*
 * Lays out a user's home page as a header, an optional "hot" grid of popular posts, a group header
 * and a list of full posts. refresh reads the popular count and sets the group count before
 * delegating to the parent. getItemViewType uses the popular count to place the rows. Binding
 * first lets the parent fill each row, then sets the group title and the post view mode for this
 * layout.
 */
package com.melsatra.insta360one.ui.community.adapter.post;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.community.bean.UserHomeAllBean;
import com.melsatra.insta360one.ui.community.bean.struct.BasePostsData;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.ui.community.view.PostView;
import com.melsatra.insta360one.ui.community.viewholder.GroupHeaderViewHolder;
import com.melsatra.insta360one.ui.community.viewholder.PostViewHolder;

import java.util.List;

public class CustomUserHomePostsAdapter extends UserHomePostsAdapter {

    private int mPopularPostSize = 0;

    public CustomUserHomePostsAdapter(final Context context) {
        super(context);
        // Starts with a single group. refresh switches it to two groups when there are popular
        // posts.
        mGroupSize = 1;
        mAdapterName = "CustomUserHomePosts";
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
        // The parent binds first. The switch below then overrides the title and the post mode, so
        // it must run after the parent's bind.
        super.onBindViewHolder(holder, position, payloads);
        switch (getItemViewType(position)) {
            case 2:
                if (payloads != null && !payloads.isEmpty()) {
                } else {
                    GroupHeaderViewHolder groupHeaderViewHolder = (GroupHeaderViewHolder) holder;
                    // With two groups, the group row at list row 1 is the "hot" section. The other
                    // group row shows the total post count.
                    if (mGroupSize != 1 && position == 1) {
                        groupHeaderViewHolder.mTvTitle.setText(mContext.getResources().getString(R.string.hot));
                    } else {
                        groupHeaderViewHolder.mTvTitle.setText(mContext.getString(R.string.post_item, CommunityUtils.getCommunityCountFormat((int) mTotalCount)));
                    }
                    groupHeaderViewHolder.mIvExtraBtn.setVisibility(View.GONE);
                }
                break;
            case TYPE_POST:
                if (payloads != null && !payloads.isEmpty()) {
                } else {
                    PostViewHolder postViewHolder = (PostViewHolder) holder;
                    postViewHolder.mPostView.setMode(PostView.Mode.USER_CUSTOM);
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType;
        // With 4 popular posts, the rows are 0 header, 1 group, 2 to 5 image cells, 6 group, 7
        // onward full posts, and the last row is the footer. With no popular posts, row 1 is the
        // only group row and every later row is a full post.
        if (position == 0) {
            return 1; // 整个 header
        } else {
            if (position == getItemCount() - 1) {
                // FooterView
                itemViewType = ((BasePostsData) mData).size() == 0 ? 10002 : 10001;
            } else {
                if (mPopularPostSize == 0) {
                    if (position == 1) {
                        return 2; // group
                    }
                } else {
                    if (position == 1 || position == mPopularPostSize + 2) {
                        return 2; // group
                    }
                }

                itemViewType = position < mPopularPostSize + 2 ? TYPE_POST_IMAGE : TYPE_POST;
            }

            return itemViewType;
        }
    }

    @Override
    public void refresh(UserHomeAllBean userHomeAllBean) {
        // The popular count and group count are set before the parent refresh runs, so rows placed
        // afterwards use the new values.
        mPopularPostSize = userHomeAllBean.getUserHomePostsBean().getPopularSize();

        if (mPopularPostSize == 0) {
            mGroupSize = 1;
        } else {
            mGroupSize = 2;
        }
        super.refresh(userHomeAllBean);
    }

    @Override
    protected int getLastLineForImagePost() {
        // The last image row is based on the popular posts only, since the data after them is
        // shown as full posts. For example, 4 popular posts give row 1.
        return (mPopularPostSize - 1) / getSpanCount();
    }
}
