/*
 * Adapter for one user's posts, built on BasePostsAdapter. It reports no header rows and adds a
 * single footer row only when the user being shown is the signed-in user, who also gets post views
 * in USER_MINE mode. Pages of posts from a UserHomePostsBean are either appended or, on refresh,
 * put in place of everything already loaded.
 */
package com.melsatra.insta360one.ui.community.adapter.post;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360one.ui.community.bean.UserHomePostsBean;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.ui.community.view.PostView;
import com.melsatra.insta360one.ui.community.viewholder.PostViewHolder;

import java.util.List;

public class UserPostListAdapter extends BasePostsAdapter {

    private int mUserId;

    public UserPostListAdapter(Context context, int userId) {
        super(context);
        mAdapterName = "UserPostList";
        mUserId = userId;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads) {
        super.onBindViewHolder(viewHolder, position, payloads);

        switch (getItemViewType(position)) {
            // post item
            case 101:
                // The mode is set only on a full bind. Partial updates that carry payloads leave
                // the view's current mode as it is.
                if (payloads == null || payloads.isEmpty()) {
                    PostViewHolder postViewHolder = (PostViewHolder) viewHolder;
                    if (CommunityUtils.isMySelf(mUserId)) {
                        postViewHolder.mPostView.setMode(PostView.Mode.USER_MINE);
                    }
                }
                break;
        }
    }

    @Override
    int getHeaderSize() {
        return 0;
    }

    @Override
    int getFooterSize() {
        // The footer row exists only on the user's own list: 1 for self, 0 for anyone else.
        return CommunityUtils.isMySelf(mUserId) ? 1 : 0;
    }

    public void addUserHomePostsBean(UserHomePostsBean profileBean) {
        addItems(profileBean.getPosts(), profileBean.getPage());
    }

    public void refresh(UserHomePostsBean profileBean) {
        // Clearing first makes the page replace the loaded posts rather than follow them.
        clearItems();
        addItems(profileBean.getPosts(), profileBean.getPage());
    }

}
