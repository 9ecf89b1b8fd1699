/*
 * Adapter that shows a user's posts as image cells so they can be picked, built on
 * BasePostImagesAdapter. Every post image is bound in SELECT mode. The selected flag of each post
 * lives in the per-item attributes of mData, read through a cast to BasePostsData. The select
 * methods change those flags and then call notifyDataSetChangedWithCallback, and
 * getSelectedPostList gathers the flagged posts. No header or footer rows are reported, yet
 * getItemViewType still gives a type to any position past the data.
 */
package com.melsatra.insta360one.ui.community.adapter.post;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360one.ui.community.bean.UserHomePostsBean;
import com.melsatra.insta360one.ui.community.bean.struct.BasePostsData;
import com.melsatra.insta360one.ui.community.bean.struct.Post;
import com.melsatra.insta360one.ui.community.view.PostImageView;
import com.melsatra.insta360one.ui.community.viewholder.PostImageViewHolder;

import java.util.ArrayList;
import java.util.List;

public class UserPostSelectAdapter extends BasePostImagesAdapter {

    public UserPostSelectAdapter(Context context) {
        super(context);
        mAdapterName = "UserPostSelect";
    }

    // 10002: full screen tip when empty, 10001: load more footer, 102: post image
    @Override
    public int getItemViewType(int position) {
        // With 0 header rows and 3 posts, positions 0 to 2 give 102 and position 3 gives 10001.
        // With no posts, position 0 gives 10002.
        return position >= getHeaderSize() + mData.size() ? (mData.size() == 0 ? 10002 : 10001) : 102;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);

        switch (getItemViewType(position)) {
            case 102:
                // A payload other than "PAYLOAD_DATA" is a partial update, so the mode is not set
                // again. A full bind or a data payload sets SELECT.
                if (payloads != null && !payloads.isEmpty() && !payloads.get(0).equals("PAYLOAD_DATA")) {
                    return;
                }
                PostImageViewHolder postViewHolder = (PostImageViewHolder) holder;
                postViewHolder.mPostImageView.setMode(PostImageView.Mode.SELECT);
                break;
        }
    }

    @Override
    int getHeaderSize() {
        return 0;
    }

    @Override
    int getFooterSize() {
        return 0;
    }

    public void addUserHomePostsBean(UserHomePostsBean profileBean) {
        addItems(profileBean.getPosts(), profileBean.getPage());
    }

    public void refresh(UserHomePostsBean profileBean) {
        clearItems();
        addItems(profileBean.getPosts(), profileBean.getPage());
    }

    /**
     * The adapter position goes through getDataPosition to get the data index before the flag is
     * set. select, unselect and isSelected all take adapter positions.
     */
    public void select(int position) {
        ((BasePostsData) mData).getAttributes(getDataPosition(position)).setSelected(true);
        notifyDataSetChangedWithCallback();
    }

    public void unselect(int position) {
        ((BasePostsData) mData).getAttributes(getDataPosition(position)).setSelected(false);
        notifyDataSetChangedWithCallback();
    }

    public boolean isSelected(int position) {
        return ((BasePostsData) mData).getAttributes(getDataPosition(position)).isSelected();
    }

    public void selectAll() {
        // Unlike select, this loop uses data indexes directly, because it walks mData itself.
        for (int i = 0; i < mData.size(); ++i) {
            ((BasePostsData) mData).getAttributes(i).setSelected(true);
        }
        notifyDataSetChangedWithCallback();
    }

    public void unselectAll() {
        for (int i = 0; i < mData.size(); ++i) {
            ((BasePostsData) mData).getAttributes(i).setSelected(false);
        }
        notifyDataSetChangedWithCallback();
    }

    public boolean isAllSelected() {
        // With no posts the loop never runs, so an empty list counts as all selected.
        for (int i = 0; i < mData.size(); ++i) {
            if (!((BasePostsData) mData).getAttributes(i).isSelected()) {
                return false;
            }
        }
        return true;
    }

    public List<Post> getSelectedPostList() {
        List<Post> postList = new ArrayList<>();
        // Selected posts come back in data order, each turned into a Post by getPostFromData.
        for (int i = 0; i < mData.size(); ++i) {
            if (((BasePostsData) mData).getAttributes(i).isSelected()) {
                postList.add(getPostFromData(mData.getData(i)));
            }
        }
        return postList;
    }

}
