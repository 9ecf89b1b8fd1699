package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.community.view.PostImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts shown as grid cells (PostImageView), under the sticky header headerId (-1: none).
 */
public class PostImageData extends ItemsData<PostImageData.PostImageInfo> {

    public static final int TYPE = 6;

    private final PostImageView.SelectMode mSelectMode;
    private final PostImageView.Mode mMode;

    public PostImageData(boolean isVisible, PostImageView.SelectMode selectMode, PostImageView.Mode mode, int headerId) {
        super(TYPE, isVisible, headerId);
        mSelectMode = selectMode;
        mMode = mode;
    }

    public PostImageView.SelectMode getSelectMode() {
        return mSelectMode;
    }

    public PostImageView.Mode getMode() {
        return mMode;
    }

    public void setPosts(List<Post> posts) {
        mItems.clear();
        addPosts(posts);
    }

    public void addPosts(List<Post> posts) {
        for (Post post : posts) {
            mItems.add(new PostImageInfo(post));
        }
    }

    public List<Post> getPostList() {
        List<Post> posts = new ArrayList<>();
        for (PostImageInfo info : mItems) {
            posts.add(info.getPost());
        }
        return posts;
    }

    public static class PostImageInfo implements ICommunityDataInfo {
        private final Post mPost;
        private boolean mIsSelected;

        PostImageInfo(Post post) {
            mPost = post;
        }

        public Post getPost() {
            return mPost;
        }

        public boolean isSelected() {
            return mIsSelected;
        }

        public void setSelected(boolean selected) {
            mIsSelected = selected;
        }
    }
}
