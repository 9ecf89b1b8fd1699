/*
 * Builds a feed as Feed objects from a network result or from Realm-cached DBFeed rows, leaving
 * out follow_user entries, and records a feed time that getFeedTime hands back to the caller.
 */
package com.melsatra.insta360one.ui.community.bean;

import com.melsatra.insta360one.model.api.airresult.FeedResultData;
import com.melsatra.insta360one.model.api.airresult.struct.ApiFeed;
import com.melsatra.insta360one.ui.community.bean.dbstruct.DBFeed;
import com.melsatra.insta360one.ui.community.bean.struct.Feed;
import com.melsatra.insta360one.util.Logger;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class FollowPostsBean {

    private static final Logger sLogger = Logger.getLogger(FollowPostsBean.class);

    private List<Feed> mFeeds = new ArrayList<>();
    private long mFeedTime;

    public FollowPostsBean(FeedResultData resultData) {
        for (ApiFeed apiFeed : resultData.list) {
            // A network entry is kept only when its action is not follow_user and it has a target;
            // action must be non-null here or equals throws.
            if (!apiFeed.action.equals("follow_user") && null != apiFeed.target) {
                Feed feed = new Feed(apiFeed);
                mFeeds.add(feed);
            }
        }
        // The server's feeds_time is used as is, not derived from the entries that were kept.
        mFeedTime = resultData.feeds_time;
    }

    public FollowPostsBean(RealmList<DBFeed> dbFeeds) {
        for (DBFeed dbFeed : dbFeeds) {
            if (null == dbFeed) {
                continue;
            }
            if (!dbFeed.realmGet$type().equals("follow_user")) {
                Feed feed = new Feed(dbFeed);
                mFeeds.add(feed);
                // Overwritten on each kept row, so it ends as the create time of the last
                // non-follow_user row, or stays 0 if none is kept.
                mFeedTime = feed.getCreateTime();
            }
        }
    }

    public List<Feed> getFeeds() {
        return mFeeds;
    }

    public long getFeedTime() {
        return mFeedTime;
    }
}
