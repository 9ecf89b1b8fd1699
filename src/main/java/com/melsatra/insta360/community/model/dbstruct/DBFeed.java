/*
 * Turns a server feed entry (ApiFeed) into a Realm row keyed by its key string, recording the
 * action type, the post or account it points at, the accounts that performed it and the feed time.
 * The target becomes either a DBPost or a DBUser depending on its runtime class. Each subject
 * account becomes a new DBUser in the subjects list. Fields are reached through
 * realmGet$/realmSet$ pairs for DBFeedRealmProxyInterface.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;
import com.melsatra.insta360.model.api.airresult.struct.ApiFeed;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;

import io.realm.DBFeedRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;

public class DBFeed extends RealmObject implements DBFeedRealmProxyInterface {

    @PrimaryKey public String          feedId;
    @Required public String            type;
                 /**
                  * At most one of targetPost and targetUser is set; both stay null when the target
                  * is null or of another class.
                  */
                 public DBPost         targetPost;
                 public DBUser         targetUser;
                 public RealmList<DBUser> subjects;
                 public long           createdTime;

    public DBFeed() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public DBFeed(ApiFeed info) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$feedId(info.key);
        // Example: a target that is an ApiPost fills targetPost and leaves targetUser null; a
        // target of any other class leaves both null.
        if (info.target != null && info.target instanceof ApiPost) {
            realmSet$targetPost(new DBPost((ApiPost) info.target));
        } else if (info.target != null && info.target instanceof ApiAccount) {
            realmSet$targetUser(new DBUser((ApiAccount) info.target));
        }
        realmSet$type(info.action);

        // The list is created before the loop so the adds below have somewhere to go; info.subject
        // must be non-null or the loop throws, and an empty subject collection leaves an empty
        // list.
        realmSet$subjects(new RealmList<>());
        for (ApiAccount subjectInfo : info.subject) {
            DBUser dbUser = new DBUser(subjectInfo);
            realmGet$subjects().add(dbUser);
        }
        // createdTime takes feed_time unchanged.
        realmSet$createdTime(info.feed_time);
    }

    @Override
    public String toString() {
        // Nested post, user and subject list are printed through their own toString.
        return "DBFeed{" +
                "feedId='" + realmGet$feedId() + '\'' +
                ", type='" + realmGet$type() + '\'' +
                ", targetPost=" + realmGet$targetPost() +
                ", targetUser=" + realmGet$targetUser() +
                ", createdTime=" + realmGet$createdTime() +
                ", subjects=" + realmGet$subjects() +
                '}';
    }

    @Override
    public long realmGet$createdTime() {
        return createdTime;
    }

    @Override
    public String realmGet$feedId() {
        return feedId;
    }

    @Override
    public RealmList realmGet$subjects() {
        return subjects;
    }

    @Override
    public DBPost realmGet$targetPost() {
        return targetPost;
    }

    @Override
    public DBUser realmGet$targetUser() {
        return targetUser;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$createdTime(long createdTime) {
        this.createdTime = createdTime;
    }

    @Override
    public void realmSet$feedId(String feedId) {
        this.feedId = feedId;
    }

    @Override
    public void realmSet$subjects(RealmList subjects) {
        this.subjects = subjects;
    }

    @Override
    public void realmSet$targetPost(DBPost targetPost) {
        this.targetPost = targetPost;
    }

    @Override
    public void realmSet$targetUser(DBUser targetUser) {
        this.targetUser = targetUser;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}
