/*
 * Shows a headerless list of posts supplied directly as lists. addPosts appends only a non-empty
 * list and uses its last post's id as the paging cursor. refresh clears the list first, so
 * refreshing with a null or empty list leaves the adapter empty.
 */
package com.melsatra.insta360one.ui.community.adapter.post;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360one.ui.community.bean.struct.Post;

import java.util.List;

public class TagPostListAdapter extends BasePostsAdapter {

    public TagPostListAdapter(Context context) {
        super(context);
        mAdapterName = "TagPostList";
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads) {
        super.onBindViewHolder(viewHolder, position, payloads);
    }

    @Override
    int getHeaderSize() {
        return 0;
    }

    public void addPosts(List<Post> posts) {
        if (posts == null || posts.size() == 0) {
            return;
        }
        String lastId = posts.get(posts.size() - 1).getId();
        addItems(posts, lastId);
    }

    public void refresh(List<Post> posts) {
        clearItems();
        addPosts(posts);
    }
}
