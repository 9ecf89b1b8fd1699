/*
 * Builds the feed items to show from either a feed API result or feeds stored in Realm, dropping
 * follow_user entries on both paths. It also records a feed time: the server's feeds_time for API
 * data, or the create time of the last stored feed kept.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.dbstruct.DBFeed;
import com.melsatra.insta360.community.model.struct.Feed;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.model.api.airresult.FeedResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiFeed;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class FollowPostsBean {

    private final static Logger sLogger = Logger.getLogger(FollowPostsBean.class);

    private List<Feed> mFeeds = new ArrayList<>();
    private long mFeedTime;

    public FollowPostsBean(FeedResultData data) {
        for (ApiFeed apiFeed : data.list) {
            // API entries are kept only when their action is not follow_user and they have a
            // target.
            if (!apiFeed.action.equals("follow_user") && apiFeed.target != null) {
                Feed feed = new Feed(apiFeed);
                mFeeds.add(feed);
            }
        }
        mFeedTime = data.feeds_time;
    }

    public FollowPostsBean(RealmList<DBFeed> dbFeeds) {
        // Holds the last feed kept, so after the loop its create time becomes mFeedTime; if none
        // was kept, mFeedTime stays 0.
        Feed feed = null;
        for (DBFeed dbFeed : dbFeeds) {
            if (dbFeed == null || dbFeed.realmGet$type().equals("follow_user")) {
                continue;
            }
            feed = new Feed(dbFeed);
            mFeeds.add(feed);
        }
        if (feed != null) {
            mFeedTime = feed.getCreateTime();
        }
    }

    public List<Feed> getFeeds() {
        return mFeeds;
    }

    public long getFeedTime() {
        return mFeedTime;
    }

}
