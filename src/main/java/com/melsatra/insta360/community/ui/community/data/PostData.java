package com.melsatra.insta360.community.ui.community.data;

import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.community.view.PostView;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts shown whole (PostView), in the given mode.
 */
public class PostData extends ItemsData<PostData.PostInfo> {

    public static final int TYPE = 3;

    private final PostView.Mode mMode;

    public PostData(boolean isVisible, PostView.Mode mode) {
        super(TYPE, isVisible, -1);
        mMode = mode;
    }

    public PostView.Mode getMode() {
        return mMode;
    }

    public void setPosts(List<Post> posts) {
        mItems.clear();
        addPosts(0, posts);
    }

    public void addPosts(int index, List<Post> posts) {
        for (Post post : posts) {
            mItems.add(index++, new PostInfo(post));
        }
    }

    public List<Post> getPostList() {
        List<Post> posts = new ArrayList<>();
        for (PostInfo info : mItems) {
            posts.add(info.getPost());
        }
        return posts;
    }

    public static class PostInfo implements ICommunityDataInfo {
        private final Post mPost;
        private boolean mIsTitleExpanded;

        PostInfo(Post post) {
            mPost = post;
        }

        public Post getPost() {
            return mPost;
        }

        public boolean isTitleExpanded() {
            return mIsTitleExpanded;
        }

        public void setTitleExpanded(boolean expanded) {
            mIsTitleExpanded = expanded;
        }
    }
}
