/*
 * Turns a recent-posts result or a Realm-cached list of DBPost rows into Post objects in source
 * order, and remembers the id of the final post.
 */
package com.melsatra.insta360one.ui.community.bean;

import com.melsatra.insta360one.model.api.airresult.RecentResultData;
import com.melsatra.insta360one.ui.community.bean.dbstruct.DBPost;
import com.melsatra.insta360one.ui.community.bean.struct.Post;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class NewPostsBean {

    private List<Post> mPosts = new ArrayList<>();

    private String lastId;

    public NewPostsBean(RecentResultData recentResultData) {
        for (int i = 0; i < recentResultData.shares.size(); i++) {
            Post post = new Post(recentResultData.shares.get(i));
            mPosts.add(post);
            // Matches only when i is the last index, e.g. with 3 shares at i == 2; an empty list
            // skips the loop and leaves lastId null.
            if (i == recentResultData.shares.size() - 1) {
                lastId = post.getId();
            }
        }
    }

    public NewPostsBean(RealmList<DBPost> dbPosts) {
        for (int i = 0; i < dbPosts.size(); i ++) {
            Post post = new Post(dbPosts.get(i));
            mPosts.add(post);
            if (i == dbPosts.size() - 1) {
                lastId = post.getId();
            }
        }
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public String getLastId() {
        return lastId;
    }
}
