/*
 * Turns a popular-posts result or a Realm-cached list of DBPost rows into Post objects in the same
 * order, and remembers the id of the last post in the list.
 */
package com.melsatra.insta360one.ui.community.bean;

import com.melsatra.insta360one.model.api.airresult.PopularResultData;
import com.melsatra.insta360one.ui.community.bean.dbstruct.DBPost;
import com.melsatra.insta360one.ui.community.bean.struct.Post;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class HotPostsBean {

    private List<Post> mPosts = new ArrayList<>();

    private String lastId;

    public HotPostsBean(PopularResultData popularResultData) {
        for (int i = 0; i < popularResultData.shares.size(); i++) {
            Post post = new Post(popularResultData.shares.get(i));
            mPosts.add(post);
            // True only on the final pass, so lastId becomes the last post's id; with an empty
            // list the loop never runs and lastId stays null.
            if (i == popularResultData.shares.size() - 1) {
                lastId = post.getId();
            }
        }
    }

    public HotPostsBean(RealmList<DBPost> dbPosts) {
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
