/*
 * Shows the user's liked posts, with a dismissible tip row placed above them. Whether the tip is
 * shown is read from shared preferences when the adapter is built, and it is written back when the
 * user closes it. The tip's presence sets getHeaderSize, which the base adapter's positions depend
 * on. The refresh method replaces the list and addUserLikePostsBean appends a page; both drop
 * non-public posts before calling addItems.
 */
package com.melsatra.insta360one.ui.community.adapter.post;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.community.bean.UserLikePostsBean;
import com.melsatra.insta360one.ui.community.bean.struct.Post;
import com.melsatra.insta360one.ui.community.view.PostView;
import com.melsatra.insta360one.ui.community.viewholder.PostViewHolder;
import com.melsatra.insta360one.ui.community.viewholder.TipViewHolder;
import com.melsatra.insta360one.util.SharedPreferenceUtils;

import java.util.Iterator;
import java.util.List;

public class FavouritePostsAdapter extends BasePostsAdapter {
    private static final int TYPE_TIP = 1;

    /**
     * Controls whether the tip header exists. The header count from getHeaderSize (1 or 0) follows
     * this flag, so every data position shifts by one when it changes.
     */
    private boolean mShowHeader;

    public FavouritePostsAdapter(Context context) {
        super(context);
        // Defaults to true, so the tip shows until the user has closed it once.
        mShowHeader = SharedPreferenceUtils.getBoolean("favourite_post_list_header_tip_is_show", true);
        mAdapterName = "FavouritePosts";
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is the tip only while the header exists; with the tip hidden, row 0 falls through
        // to the base class's types.
        if (position < getHeaderSize()) {
            if (position == 0) {
                return TYPE_TIP;
            }
        }

        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);

        // The base class gets the first chance to create a holder. The tip holder is made only for
        // types it did not handle.
        if (holder == null) {
            switch (viewType) {
                case TYPE_TIP:
                    holder = new TipViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_community_tip, parent, false));
                    break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads) {
        super.onBindViewHolder(viewHolder, position, payloads);
        switch (getItemViewType(position)) {
            case TYPE_TIP: {
                // A non-empty payload means a partial update, so the listener already set on this
                // reused holder is left in place.
                if (payloads != null && !payloads.isEmpty()) {
                    return;
                }
                TipViewHolder tipViewHolder = (TipViewHolder) viewHolder;
                tipViewHolder.mTipClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the flag before notifyItemRemoved(0) makes getHeaderSize return
                        // 0 by the time RecyclerView asks for the new layout. The removal of one
                        // row then matches the drop in header count.
                        mShowHeader = false;
                        SharedPreferenceUtils.setBoolean("favourite_post_list_header_tip_is_show", false);
                        notifyItemRemoved(0);
                    }
                });
            }
            break;
            case 101: {
                if (payloads != null && !payloads.isEmpty()) {
                    return;
                }
                PostViewHolder postViewHolder = (PostViewHolder) viewHolder;
                // Liked posts are drawn in FAVOURITE mode. This is set only on a full bind.
                postViewHolder.mPostView.setMode(PostView.Mode.FAVOURITE);
            }
            break;
        }
    }

    @Override
    int getHeaderSize() {
        return mShowHeader ? 1 : 0;
    }

    public void refresh(UserLikePostsBean userLikePostsBean) {
        // Old items are cleared first, so this call replaces the list instead of extending it.
        clearItems();

        // 删除不公开的帖子
        for (Iterator<Post> iterator = userLikePostsBean.getPosts().iterator(); iterator.hasNext(); ) {
            Post post = iterator.next();
            // Non-public posts are dropped from the bean's own list before it reaches addItems, so
            // the caller's bean is changed as well. Later pages added through addUserLikePostsBean
            // are filtered the same way.
            if (!post.isPublic()) {
                iterator.remove();
            }
        }

        addItems(userLikePostsBean.getPosts(), userLikePostsBean.getPage());
    }

    public void addUserLikePostsBean(UserLikePostsBean userLikePostsBean) {
        // Same filter as in refresh, but without clearing, so the next page is appended after the
        // current items.
        for (Iterator<Post> iterator = userLikePostsBean.getPosts().iterator(); iterator.hasNext(); ) {
            if (!iterator.next().isPublic()) {
                iterator.remove();
            }
        }
        addItems(userLikePostsBean.getPosts(), userLikePostsBean.getPage());
    }

}
