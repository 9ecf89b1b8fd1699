/*
 * Converts popular posts, from an API result or from Realm, into Post objects in order, and
 * remembers the id of the last one.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.dbstruct.DBPost;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.model.api.airresult.PopularResultData;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class HotPostsBean {

    private List<Post> mPosts = new ArrayList<>();
    /**
     * Id of the final post in the list; stays null when the source list is empty, since the
     * assignment only runs on the last index.
     */
    private String lastId;

    public HotPostsBean(PopularResultData data) {
        for (int i = 0; i < data.shares.size(); i++) {
            Post post = new Post(data.shares.get(i));
            mPosts.add(post);
            // For three shares, i runs 0 to 2 and only i == 2 sets lastId.
            if (i == data.shares.size() - 1) {
                lastId = post.getId();
            }
        }
    }

    public HotPostsBean(RealmList<DBPost> dbPosts) {
        for (int i = 0; i < dbPosts.size(); i++) {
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
