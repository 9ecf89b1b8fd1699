/*
 * Caches community data from the server in a Realm database and reads it back. Every public method
 * does its work, reads included, inside write transactions on the Realm passed in. Lists of posts,
 * notifications, visits and search terms are kept as string ids on two kinds of holder row: one
 * shared stack row under a fixed id, and the account row of the uid that LoginUser reports. The
 * post writers first upsert the posts through dbAddPosts in their own transaction and then link
 * the returned ids. The readers resolve ids back to post rows and skip any id that has no row. The
 * follow, like and comment methods change the stored counters in place.
 */
package com.melsatra.insta360.community.ui;

import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.model.api.airresult.GetProfileResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;
import com.melsatra.insta360.model.api.airresult.struct.ApiAction;
import com.melsatra.insta360.model.api.airresult.struct.ApiBanner;
import com.melsatra.insta360.model.api.airresult.struct.ApiComment;
import com.melsatra.insta360.model.api.airresult.struct.ApiFeed;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;
import com.melsatra.insta360.model.setting.DBCameraWaterproofInfo;
import com.melsatra.insta360.community.model.dbstruct.DBAccount;
import com.melsatra.insta360.community.model.dbstruct.DBBanner;
import com.melsatra.insta360.community.model.dbstruct.DBComment;
import com.melsatra.insta360.community.model.dbstruct.DBFeed;
import com.melsatra.insta360.community.model.dbstruct.DBNotification;
import com.melsatra.insta360.community.model.dbstruct.DBPost;
import com.melsatra.insta360.community.model.dbstruct.DBStack;
import com.melsatra.insta360.community.model.dbstruct.DBString;
import com.melsatra.insta360.community.model.dbstruct.DBUser;
import com.melsatra.insta360.community.model.dbstruct.DBUserInfo;
import com.melsatra.insta360.frameworks.log.Logger;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.Iterator;
import java.util.List;

/**
 * Static helpers over a Realm store. Every method catches its own exceptions, prints them and
 * returns its default (null, 0, false or an empty list). Callers cannot tell a failed read from an
 * empty result.
 */
public class DBHelper {

    private static final Logger sLogger = Logger.getLogger(DBHelper.class);

    /**
     * Every catch block calls this, so a failure part-way through does not leave a write
     * transaction open on the Realm; the changes made before the failure are rolled back, not
     * committed. The check matters because the exception may come before beginTransaction opened
     * anything or after commitTransaction already closed it, and Realm throws when cancelling with
     * no transaction open.
     */
    private static void cancelOpenTransaction(Realm realm) {
        if (realm.isInTransaction()) {
            realm.cancelTransaction();
        }
    }

    // User
    public static DBUserInfo dbQueryUserInfo(Realm realm, int userId) {
        // The returned row is a managed Realm object, so it shows later writes to the same user.
        // Null means no row has this id or the query threw.
        DBUserInfo dbUserInfo = null;
        try {
            realm.beginTransaction();
            dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", userId).findFirst();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return dbUserInfo;
    }

    /**
     * Same pattern as dbQueryUserInfo, against the DBUser table that dbAddUsers fills and the
     * follow and profile update methods edit.
     */
    public static DBUser dbQueryUser(Realm realm, int userId) {
        DBUser dbUser = null;
        try {
            realm.beginTransaction();
            dbUser = realm.where(DBUser.class).equalTo("userId", userId).findFirst();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return dbUser;
    }

    // Stack
    public static RealmList<DBPost> dbQuerySelfPosts(Realm realm) {
        // Starts as an unmanaged empty list, so a failure returns a list rather than null. Rows
        // added before a failure stay in it.
        RealmList<DBPost> dbPosts = new RealmList<>();
        try {
            realm.beginTransaction();
            // If the current uid has no account row, reading its ids throws. The catch then
            // cancels the transaction and the caller gets the empty list.
            DBAccount dbAccount = realm.where(DBAccount.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            // Ids are resolved in stored order, so the result follows the order in which
            // dbAddSelfPosts appended them. An id whose post row no longer exists is skipped, not
            // returned as null.
            for (DBString postId : (RealmList<DBString>) dbAccount.realmGet$postIds()) {
                DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId.realmGet$value()).findFirst();
                if (dbPost != null) {
                    dbPosts.add(dbPost);
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return dbPosts;
    }

    public static RealmList<DBPost> dbQueryHotPosts(Realm realm) {
        RealmList<DBPost> dbPosts = new RealmList<>();
        try {
            // The transaction wraps a pure read, like the other query methods, so this must not be
            // called while the same Realm already has a transaction open.
            realm.beginTransaction();
            // Lists that are not per-account live in one shared stack row under this fixed id.
            // Every reader and writer must use the same key.
            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            // Falls back to an unsaved empty stack so the loop simply yields nothing before the
            // first write.
            if (dbStack == null) dbStack = new DBStack();
            // Example: hots holding ids a, b and c, where only a and c have post rows, gives a
            // list of two posts, a then c.
            for (DBString postId : dbStack.realmGet$hots()) {
                DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId.realmGet$value()).findFirst();
                if (dbPost != null) {
                    dbPosts.add(dbPost);
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return dbPosts;
    }

    /**
     * Returns the account's stored feed list itself when an account exists, otherwise a new empty
     * list.
     */
    public static RealmList<DBFeed> dbQueryFeeds(Realm realm) {
        // When the account exists, this variable is replaced by the account's managed list, so
        // changing the returned list outside a write transaction makes Realm throw.
        RealmList<DBFeed> dbFeeds = new RealmList<>();
        try {
            realm.beginTransaction();
            DBAccount dbAccount = realm.where(DBAccount.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbAccount != null) {
                dbFeeds = dbAccount.realmGet$feeds();
            }
            if (dbFeeds != null) {
                Iterator<DBFeed> iterator = dbFeeds.iterator();
                // This runs inside the write transaction, so feeds whose target post is missing
                // are removed from storage, not just from the returned list.
                while (iterator.hasNext()) {
                    DBFeed dbFeed = iterator.next();
                    // Example: feeds f1 linked to p1, f2 with no target and f3 linked to p3 leave
                    // f1 and f3, both in storage and in the returned list.
                    if (dbFeed.realmGet$targetPost() == null) {
                        iterator.remove();
                    }
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }

        return dbFeeds;
    }

    /**
     * Mirrors dbQueryHotPosts for the news list that dbAddNewPosts fills. The order is the append
     * order, and a refresh starts it over.
     */
    public static RealmList<DBPost> dbQueryNewPosts(Realm realm) {
        RealmList<DBPost> dbPosts = new RealmList<>();
        try {
            realm.beginTransaction();
            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (dbStack == null) dbStack = new DBStack();
            for (DBString postId : dbStack.realmGet$news()) {
                DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId.realmGet$value()).findFirst();
                if (dbPost != null) {
                    dbPosts.add(dbPost);
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return dbPosts;
    }

    /**
     * Copies the rows into a list. The caller gets a fixed snapshot in table order rather than
     * live query results.
     */
    public static RealmList<DBBanner> dbQueryBanners(Realm realm) {
        RealmList<DBBanner> dbBanners = new RealmList<>();
        try {
            realm.beginTransaction();
            // No sort is applied, so the order is whatever the table query gives. dbAddBanners
            // writes the rows in the order the server sent them, after deleting the old ones.
            RealmResults<DBBanner> dbBannerRealmResults = realm.where(DBBanner.class).findAll();
            for (DBBanner dbBanner : dbBannerRealmResults) {
                dbBanners.add(dbBanner);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return dbBanners;
    }

    // Post
    public static DBPost dbQueryPost(Realm realm, String postId) {
        DBPost dbPost = null;
        try {
            realm.beginTransaction();
            // Null is returned both for an id that was linked in some list but whose row was never
            // stored or was deleted, and for a failed query.
            dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return dbPost;
    }

    /**
     * Logged-out visits are recorded on the shared stack, logged-in visits on the account row.
     * This and the matching add and delete methods must pick the same branch.
     */
    public static boolean dbQueryExistPostForVisit(Realm realm, String postId) {
        boolean result = false;
        try {
            realm.beginTransaction();
            // The branch depends only on whether the LoginUser singleton exists. It does not look
            // at the account's login flag, which dbAddAccount sets and dbLogoutAccount clears.
            if (LoginUser.getInstance() == null) {
                DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
                if (dbStack == null) dbStack = new DBStack();
                if (dbStack.realmGet$postIdsForVisit().contains(new DBString(postId))) {
                    result = true;
                }
            } else {
                // With a login but no account row for its uid, the next line throws and false
                // comes back after the catch.
                DBAccount dbAccount = realm.where(DBAccount.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
                if (dbAccount.realmGet$postIdsForVisit().contains(new DBString(postId))) {
                    result = true;
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return result;
    }

    // Others
    public static RealmList<DBNotification> dbQueryNotifications(Realm realm) {
        RealmList<DBNotification> dbNotifications = new RealmList<>();
        try {
            realm.beginTransaction();
            // When logged out, the list comes back empty and the account table is not read.
            if (LoginUser.getInstance() != null) {
                DBAccount dbAccount = realm.where(DBAccount.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
                if (dbAccount != null) {
                    for (DBString notificationId : (RealmList<DBString>) dbAccount.realmGet$notificationsIds()) {
                        // dbAddNotifications stores ids as decimal strings, and they are parsed
                        // back to integers here. A value that does not parse throws and ends the
                        // loop, but the notifications collected before it are still returned.
                        DBNotification dbNotification = realm.where(DBNotification.class).equalTo("id", Integer.valueOf(notificationId.realmGet$value())).findFirst();
                        if (dbNotification != null) {
                            dbNotifications.add(dbNotification);
                        }
                    }
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return dbNotifications;
    }

    /**
     * Returns 0 when nobody is logged in or the lookup fails.
     */
    public static long dbQueryMyPostCount(Realm realm) {
        long count = 0;
        try {
            realm.beginTransaction();
            if (LoginUser.getInstance() != null) {
                DBAccount dbAccount = realm.where(DBAccount.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
                // The value is whatever dbAddMyPostCount last stored. It is not the size of the
                // account's postIds list.
                count = dbAccount.realmGet$postCount();
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return count;
    }

    /**
     * Returns the stored history list, newest first, at most 10 entries (see
     * dbAddSearchTagHistory).
     */
    public static RealmList<DBString> dbQuerySearchTagHistory(Realm realm) {
        RealmList<DBString> dbHistory = new RealmList<>();
        try {
            realm.beginTransaction();
            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (dbStack == null) dbStack = new DBStack();
            // When the stack exists, this is its managed history list, so it changes as later
            // calls edit the history. Before the first write it is the empty list of an unsaved
            // stack.
            dbHistory = dbStack.realmGet$history();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return dbHistory;
    }

    /**
     * Returns null when no record exists for this serial.
     */
    public static String dbQueryCameraWaterproofOffset(Realm realm, String serial) {
        String offset = null;
        try {
            realm.beginTransaction();
            // The serial must match exactly. A serial never written by dbAddCameraWaterproofInfo
            // gives null, the same result as a failed query.
            DBCameraWaterproofInfo dbCameraWaterproofInfo = realm.where(DBCameraWaterproofInfo.class).equalTo("serial", serial).findFirst();
            if (dbCameraWaterproofInfo != null) {
                offset = dbCameraWaterproofInfo.realmGet$waterproofOffset();
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
        return offset;
    }

    // Add

    public static void dbAddAccount(Realm realm, int userId, String token) {
        try {
            realm.beginTransaction();

            DBAccount dbAccount = realm.where(DBAccount.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();

            // An existing row keeps all its lists and only has its login flag and token refreshed,
            // so data stored under an earlier login is found again.
            if (dbAccount != null) {
                dbAccount.realmSet$loginStatus(true);
                dbAccount.realmSet$token(token);
            } else {
                // A new row is built unmanaged from the given id and token, and it only enters the
                // database through the upsert below.
                dbAccount = new DBAccount(userId, token);
            }

            // copyToRealmOrUpdate matches on the primary key: a managed row is written back in
            // place and a new one is inserted.
            realm.copyToRealmOrUpdate(dbAccount);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Only clears the login flag. The account row and its lists stay, so logging back in finds
     * them again.
     */
    public static void dbLogoutAccount(Realm realm, int userId) {
        try {
            realm.beginTransaction();

            // This looks up the id passed in, not the current login. An unknown id commits an
            // empty transaction.
            DBAccount dbAccount = realm.where(DBAccount.class).equalTo("userId", userId).findFirst();

            if (dbAccount != null) dbAccount.realmSet$loginStatus(false);

            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * The row is keyed by the profile's account id. The profile data is written onto an existing
     * row or a new one, then upserted.
     */
    public static void dbAddUserInfo(Realm realm, GetProfileResultData getProfileResultData) {
        try {
            realm.beginTransaction();

            // If the profile carries no account object, reading its id throws, and nothing is
            // written.
            final int userId = getProfileResultData.account.id;

            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", userId).findFirst();

            if (dbUserInfo == null) {
                dbUserInfo = new DBUserInfo(getProfileResultData.account.id);
            }
            // The profile data is applied after the lookup so that an existing managed row is
            // changed inside the open transaction. A new row picks it up before the upsert.
            dbUserInfo.setGetProfileResultData(getProfileResultData);

            realm.copyToRealmOrUpdate(dbUserInfo);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Upserts in one transaction. An empty list commits nothing but still succeeds.
     */
    public static void dbAddUsers(Realm realm, List<ApiAccount> userList) {
        try {
            realm.beginTransaction();

            RealmList<DBUser> dbUsers = new RealmList<>();
            for (ApiAccount account : userList) {
                // Each server account becomes an unmanaged DBUser. The upsert then replaces every
                // field of a stored row with the same key, so values set locally, such as follow
                // state or avatar, take whatever the new object holds.
                final DBUser dbUser = new DBUser(account);
                dbUsers.add(dbUser);
            }
            // One upsert covers the whole list. A failure on any element cancels all of them,
            // because the catch rolls back the single transaction.
            realm.copyToRealmOrUpdate(dbUsers);

            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Like dbAddUserInfo, but it is fed from a bare account record instead of a full profile. For
     * a given user id both methods write the same DBUserInfo row.
     */
    public static void dbAddOrUpdateUserInfo(Realm realm, ApiAccount apiAccount) {
        try {
            realm.beginTransaction();

            final int userId = apiAccount.id;

            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", userId).findFirst();

            if (dbUserInfo == null) {
                dbUserInfo = new DBUserInfo(userId);
            }
            dbUserInfo.setApiAccount(apiAccount);

            realm.copyToRealmOrUpdate(dbUserInfo);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * dbAddPosts opens and commits its own transaction, so it must be called before
     * beginTransaction here. Realm throws if a transaction is begun while one is already open.
     */
    public static void dbAddNewPosts(Realm realm, List<ApiPost> apiPosts, boolean refresh) {
        try {
            // If dbAddPosts fails, it has already cancelled its own transaction and still returns
            // the ids. The news list can therefore link ids that have no post row, and
            // dbQueryNewPosts skips them.
            RealmList<DBString> dbPostIds = dbAddPosts(realm, apiPosts);

            realm.beginTransaction();
            DBStack stack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            // A stack created here is unmanaged until the upsert below writes it. Later readers
            // find it only after that commit.
            if (stack == null) stack = new DBStack();
            // With refresh the list is replaced; otherwise the new ids are appended after the
            // existing ones, in the order the server gave them.
            if (refresh) {
                stack.realmGet$news().clear();
            }
            stack.realmGet$news().addAll(dbPostIds);
            // For a stack that was found, this writes it back. For a new stack it is the insert
            // that makes the list visible to dbQueryNewPosts.
            realm.copyToRealmOrUpdate(stack);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    public static void dbAddHotPosts(Realm realm, List<ApiPost> apiPosts, boolean refresh) {
        try {
            RealmList<DBString> dbPostIds = dbAddPosts(realm, apiPosts);

            // Same pattern as dbAddNewPosts: store the posts first in their own transaction, then
            // link the ids.
            realm.beginTransaction();
            DBStack stack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (stack == null) stack = new DBStack();
            if (refresh) {
                // Example: hots holding a and b plus new ids c. With refresh the result is c
                // alone; without refresh it is a, b, c.
                stack.realmGet$hots().clear();
            }
            stack.realmGet$hots().addAll(dbPostIds);
            realm.copyToRealmOrUpdate(stack);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * The posts are stored even when nobody is logged in. In that case they are just not linked to
     * any account.
     */
    public static void dbAddSelfPosts(Realm realm, List<ApiPost> apiPosts, boolean refresh) {
        try {
            RealmList<DBString> dbPostIds = dbAddPosts(realm, apiPosts);

            realm.beginTransaction();

            DBAccount dbAccount = null;
            if (LoginUser.getInstance() != null) {
                dbAccount = realm.where(DBAccount.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            }
            if (null != dbAccount) {

                if (refresh) {
                    // Same replace-or-append rule as the stack lists. Example: postIds p1 and p2
                    // plus new p3 give p3 with refresh, or p1, p2, p3 without. Repeated ids are
                    // not filtered out.
                    dbAccount.realmGet$postIds().clear();
                }
                dbAccount.realmGet$postIds().addAll(dbPostIds);

                realm.copyToRealmOrUpdate(dbAccount);
            }

            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Returns one id per input post, in input order. The ids are built before the copy, so they
     * are returned even if the copy fails.
     */
    public static RealmList<DBString> dbAddPosts(Realm realm, List<ApiPost> apiPosts) {

        RealmList<DBString> dbPostsId = new RealmList<>();
        try {
            realm.beginTransaction();

            RealmList<DBPost> dbPosts = new RealmList<>();
            for (ApiPost apiPost : apiPosts) {
                // The id comes from the built DBPost rather than the server object, so each index
                // in the returned list matches the same index in the input.
                DBPost dbPost = new DBPost(apiPost);
                dbPosts.add(dbPost);
                dbPostsId.add(new DBString(dbPost.realmGet$postId()));
            }
            // An upsert, so a post stored before is overwritten by the new server copy. That
            // includes like and comment counters that were changed locally.
            realm.copyToRealmOrUpdate(dbPosts);

            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }

        return dbPostsId;
    }

    /**
     * Feeds are embedded in the account row rather than stored by id. Without a logged-in account
     * row nothing is written.
     */
    public static void dbAddFeeds(Realm realm, List<ApiFeed> apiFeeds, boolean refresh) {
        try {
            realm.beginTransaction();

            DBAccount dbAccount = null;
            if (LoginUser.getInstance() != null) {
                dbAccount = realm.where(DBAccount.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            }
            if (null != dbAccount) {

                if (refresh) {
                    dbAccount.realmGet$feeds().clear();
                }

                for (ApiFeed apiFeed : apiFeeds) {

                    // Each feed is created unmanaged and added to the account's managed list,
                    // which stores it as part of the account. Without refresh, new feeds are
                    // appended after the old ones.
                    DBFeed dbFeed = new DBFeed(apiFeed);
                    dbAccount.realmGet$feeds().add(dbFeed);
                }
                // The account is already managed and the list adds above already recorded the
                // change, so this upsert writes the same row back.
                realm.copyToRealmOrUpdate(dbAccount);

            }

            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    public static void dbAddComments(Realm realm, ApiComment apiComment, String postId) {
        try {
            realm.beginTransaction();

            DBComment dbComment = new DBComment(apiComment);
            // The comment is also stored as its own row so dbDeleteComment can find it by
            // commentId.
            realm.copyToRealmOrUpdate(dbComment);

            // A comment on a post that is not stored is still kept as its own row, but no preview
            // or counter changes.
            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            if (null != dbPost) {
                // The post keeps at most two preview comments, newest first. Example: [B, A] plus
                // C becomes [C, B]. The count field tracks the full total.
                if (dbPost.realmGet$dbComments().size() == 2) {
                    dbPost.realmGet$dbComments().remove(1);
                }
                dbPost.realmGet$dbComments().add(0, new DBComment(apiComment));
                dbPost.realmSet$commentCount(dbPost.realmGet$commentCount() + 1);
                realm.copyToRealmOrUpdate(dbPost);
            }

            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Marks the post as liked and adds one to the count. The change only happens if the post is
     * cached.
     */
    public static void dbAddLike(Realm realm, String postId) {
        try {
            realm.beginTransaction();
            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            if (dbPost != null) {
                // The count rises on every call, whatever liking was before, so two calls add two.
                // dbDeleteLike subtracts in the same unconditional way.
                dbPost.realmSet$liking(true);
                dbPost.realmSet$likes(dbPost.realmGet$likes() + 1);
                realm.copyToRealmOrUpdate(dbPost);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Follow state moves 0 to 1 and 2 to 3. Other values stay as they are. dbDeleteFollow reverses
     * the same pairs.
     */
    public static void dbAddFollow(Realm realm, int userId) {
        try {
            realm.beginTransaction();
            // Nothing changes unless the current user has an account row. The account itself is
            // only a gate and is never modified.
            DBAccount dbAccount = realm.where(DBAccount.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbAccount != null) {
                // The followed user's state is held separately in DBUser and in DBUserInfo, and
                // both are updated in step. Either row may be missing, and each is handled on its
                // own.
                DBUser dbUser = realm.where(DBUser.class).equalTo("userId", userId).findFirst();
                if (dbUser != null) {
                    if (dbUser.realmGet$followState() == 0) {
                        dbUser.realmSet$followState(1);
                    } else if (dbUser.realmGet$followState() == 2) {
                        dbUser.realmSet$followState(3);
                    }
                    realm.copyToRealmOrUpdate(dbUser);
                }

                DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", userId).findFirst();
                if (dbUserInfo != null) {
                    // The follower count goes up whatever the previous state was.
                    dbUserInfo.realmSet$follower(dbUserInfo.realmGet$follower() + 1);
                    if (dbUserInfo.realmGet$follow_state() == 0) {
                        dbUserInfo.realmSet$follow_state(1);
                    } else if (dbUserInfo.realmGet$follow_state() == 2) {
                        dbUserInfo.realmSet$follow_state(3);
                    }
                    realm.copyToRealmOrUpdate(dbUserInfo);
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * A full replacement: every stored banner is deleted before the new set is written, in the
     * same transaction.
     */
    public static void dbAddBanners(Realm realm, List<ApiBanner> apiBanners) {
        try {
            realm.beginTransaction();
            RealmResults<DBBanner> dbBannerRealmResults = realm.where(DBBanner.class).findAll();
            for (DBBanner dbBanner : dbBannerRealmResults) {
                dbBanner.deleteFromRealm();
            }
            // An empty input list leaves no banners at all after the commit, because the deletion
            // above already ran in the same transaction.
            for (ApiBanner apiBanner : apiBanners) {
                DBBanner dbBanner = new DBBanner(apiBanner);
                realm.copyToRealmOrUpdate(dbBanner);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Adds the id without checking whether it is already there, so the list can hold repeats.
     */
    public static void dbAddPostForVisit(Realm realm, String postId) {
        try {
            realm.beginTransaction();
            // Uses the same branch test as dbQueryExistPostForVisit and dbDeletePostForVisit:
            // whether the LoginUser singleton exists.
            if (LoginUser.getInstance() == null) {
                DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
                if (dbStack == null) dbStack = new DBStack();
                dbStack.realmGet$postIdsForVisit().add(new DBString(postId));
            } else {
                DBAccount dbAccount = realm.where(DBAccount.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
                // A logged-in user with no account row throws here, and the catch rolls back so
                // nothing is stored.
                dbAccount.realmGet$postIdsForVisit().add(new DBString(postId));
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Ids are built from the notifications in the order given and stored as strings.
     * dbQueryNotifications parses them back.
     */
    public static void dbAddNotifications(Realm realm, List<ApiAction> apiActions, boolean refresh) {
        try {
            RealmList<DBNotification> dbNotifications = new RealmList<>();
            RealmList<DBString> dbStrings = new RealmList<>();

            realm.beginTransaction();
            for (ApiAction apiAction : apiActions) {
                DBNotification dbNotification = new DBNotification(apiAction);
                // The id is read from the built notification and stored as its decimal string.
                // Example: id 42 becomes "42", which dbQueryNotifications turns back into 42.
                dbStrings.add(new DBString(String.valueOf(dbNotification.realmGet$id())));
                dbNotifications.add(dbNotification);
            }
            // Notification rows are upserted before the account lookup, in the same transaction,
            // so a failure in the lookup also cancels them.
            realm.copyToRealmOrUpdate(dbNotifications);

            // With no LoginUser instance, this call throws, and the catch cancels the whole
            // transaction.
            DBAccount dbAccount = realm.where(DBAccount.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbAccount != null) {
                if (refresh) {
                    dbAccount.realmGet$notificationsIds().clear();
                }
                dbAccount.realmGet$notificationsIds().addAll(dbStrings);
                realm.copyToRealmOrUpdate(dbAccount);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Does nothing when logged out. With a login but no account row, it throws and nothing is
     * committed.
     */
    public static void dbAddMyPostCount(Realm realm, long total_count) {
        try {
            realm.beginTransaction();
            if (LoginUser.getInstance() != null) {
                DBAccount dbAccount = realm.where(DBAccount.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
                // The caller's total replaces the stored value. dbDeleteSelfPost lowers the count
                // on DBUserInfo, not this field on the account.
                dbAccount.realmSet$postCount(total_count);
                realm.copyToRealmOrUpdate(dbAccount);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * The search history is most-recent-first and capped at 10 entries. A repeated term moves to
     * the front instead of being added twice.
     */
    public static void dbAddSearchTagHistory(Realm realm, String value) {
        try {
            realm.beginTransaction();

            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();

            if (dbStack == null) dbStack = new DBStack();

            boolean contains = false;
            // Removing while iterating is only tolerated because the loop breaks right after the
            // removal.
            for (DBString dbString : dbStack.realmGet$history()) {
                // equals is case-sensitive, so "Cat" and "cat" are separate entries. A null value
                // makes this throw.
                if (value.equals(dbString.realmGet$value())) {
                    dbStack.realmGet$history().remove(dbString);
                    contains = true;
                    break;
                }
            }

            if (contains) {
                // Example: history a, b, c plus b becomes b, a, c, and the size does not change.
                dbStack.realmGet$history().add(0, new DBString(value));
            } else {
                // Drops the oldest entry (last) before inserting. Example: 10 entries plus a new
                // term leaves the old tenth gone and the new term at index 0.
                if (dbStack.realmGet$history().size() >= 10) {
                    dbStack.realmGet$history().remove(dbStack.realmGet$history().size() - 1);
                }
                dbStack.realmGet$history().add(0, new DBString(value));
            }

            // Persists a stack created above; for one that was found, it writes it back.
            realm.copyToRealmOrUpdate(dbStack);

            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Upserts by serial; a later call overwrites the earlier offset.
     */
    public static void dbAddCameraWaterproofInfo(Realm realm, String serial, String offset) {
        try {
            realm.beginTransaction();
            DBCameraWaterproofInfo dbCameraWaterproofInfo = realm.where(DBCameraWaterproofInfo.class).equalTo("serial", serial).findFirst();
            if (dbCameraWaterproofInfo == null) {
                // A new record is keyed by serial, and the offset is set on it before the upsert
                // inserts it.
                dbCameraWaterproofInfo = new DBCameraWaterproofInfo(serial);
            }
            dbCameraWaterproofInfo.realmSet$waterproofOffset(offset);
            realm.copyToRealmOrUpdate(dbCameraWaterproofInfo);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    // Update
    public static void dbUpdateUserAvatar(Realm realm, String avatarUrl) {
        try {
            realm.beginTransaction();
            // The avatar goes to both the profile row and the user row of the current user, so
            // screens that read either one agree. Each row is skipped if missing. Found rows are
            // managed, so no upsert is needed.
            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbUserInfo != null) {
                dbUserInfo.realmSet$avatarUrl(avatarUrl);
            }

            DBUser dbUser = realm.where(DBUser.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbUser != null) {
                dbUser.realmSet$avatarUrl(avatarUrl);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * The same name is stored under different field names in the two rows.
     */
    public static void dbUpdateUserNickName(Realm realm, String nickName) {
        try {
            realm.beginTransaction();
            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbUserInfo != null) {
                dbUserInfo.realmSet$nickName(nickName);
            }

            // Without a DBUser row for the current uid, only the profile row changes.
            DBUser dbUser = realm.where(DBUser.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbUser != null) {
                dbUser.realmSet$userName(nickName);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    public static void dbUpdateUserDescription(Realm realm, String description) {
        try {
            realm.beginTransaction();
            // Only the profile row carries a description. If that row is missing, the call commits
            // nothing.
            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbUserInfo != null) {
                dbUserInfo.realmSet$description(description);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    public static void dbUpdateUserSex(Realm realm, int sex) {
        try {
            realm.beginTransaction();
            // The value is stored as given, without any range check.
            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbUserInfo != null) {
                dbUserInfo.realmSet$sex(sex);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    public static void dbSetPublic(Realm realm, String postId, boolean isPublic) {
        try {
            realm.beginTransaction();
            // Only the stored post's visibility flag changes. A post that is not stored stays
            // absent, and no row is created.
            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            if (dbPost != null) {
                dbPost.realmSet$isPublic(isPublic);
                realm.copyToRealmOrUpdate(dbPost);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    // Delete
    public static void dbDeleteSelfPost(Realm realm, String postId) {
        try {
            realm.beginTransaction();
            DBAccount dbAccount = realm.where(DBAccount.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            // Both the account and the profile row must exist, or nothing is deleted, not even the
            // post row.
            if (dbAccount != null && dbUserInfo != null) {
                DBString dbString = new DBString(postId);
                // The count drops only when the id was in the account's list. Example: count 5
                // with the id present becomes 4; an id not in the list leaves 5.
                if (dbAccount.realmGet$postIds().contains(dbString)) {
                    dbAccount.realmGet$postIds().remove(dbString);
                    dbUserInfo.realmSet$postCount(dbUserInfo.realmGet$postCount() - 1);
                }
                DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
                if (dbPost != null) {
                    // The post row is deleted even when its id was not in the account list. Other
                    // lists that hold the id, such as hots or news, keep it, and their readers
                    // skip it.
                    dbPost.deleteFromRealm();
                }
                realm.copyToRealmOrUpdate(dbAccount);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    public static void dbDeleteComment(Realm realm, int commentId, String postId) {
        try {
            realm.beginTransaction();
            DBComment dbComment = realm.where(DBComment.class).equalTo("commentId", commentId).findFirst();
            // Counts are clamped at zero here, even if the comment row was not cached.
            if (dbComment != null) dbComment.deleteFromRealm();

            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            if (dbPost != null) {
                // Example: 3 becomes 2, and 0 stays 0.
                if (dbPost.realmGet$commentCount() > 0) {
                    dbPost.realmSet$commentCount(dbPost.realmGet$commentCount() - 1);
                }
                realm.copyToRealmOrUpdate(dbPost);
            }

            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    public static void dbDeleteLike(Realm realm, String postId) {
        try {
            realm.beginTransaction();
            DBPost dbPost = realm.where(DBPost.class).equalTo("postId", postId).findFirst();
            if (dbPost != null) {
                // Example: 5 likes with liking true become 4 with liking false, and a second call
                // goes on to 3.
                dbPost.realmSet$liking(false);
                // Mirrors dbAddLike and has no lower bound on the count.
                dbPost.realmSet$likes(dbPost.realmGet$likes() - 1);
                realm.copyToRealmOrUpdate(dbPost);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Reverses dbAddFollow: 3 goes to 2 and 1 goes to 0, and the follower count drops by one.
     */
    public static void dbDeleteFollow(Realm realm, int userId) {
        try {
            realm.beginTransaction();
            DBAccount dbAccount = realm.where(DBAccount.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
            if (dbAccount != null) {
                DBUser dbUser = realm.where(DBUser.class).equalTo("userId", userId).findFirst();
                if (dbUser != null) {
                    if (dbUser.realmGet$followState() == 3) {
                        dbUser.realmSet$followState(2);
                    } else if (dbUser.realmGet$followState() == 1) {
                        dbUser.realmSet$followState(0);
                    }
                    realm.copyToRealmOrUpdate(dbUser);
                }

                DBUserInfo dbUserInfo = realm.where(DBUserInfo.class).equalTo("userId", userId).findFirst();
                if (dbUserInfo != null) {
                    // Unlike the state, the follower count drops on every call. Example: 10
                    // becomes 9 even when the state was already 0.
                    dbUserInfo.realmSet$follower(dbUserInfo.realmGet$follower() - 1);
                    if (dbUserInfo.realmGet$follow_state() == 3) {
                        dbUserInfo.realmSet$follow_state(2);
                    } else if (dbUserInfo.realmGet$follow_state() == 1) {
                        dbUserInfo.realmSet$follow_state(0);
                    }
                    realm.copyToRealmOrUpdate(dbUserInfo);
                }
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Must choose the same stack-or-account branch as dbAddPostForVisit. Removing an id that is
     * not present leaves the list unchanged.
     */
    public static void dbDeletePostForVisit(Realm realm, String postId) {
        try {
            realm.beginTransaction();
            if (LoginUser.getInstance() == null) {
                DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
                if (dbStack == null) dbStack = new DBStack();
                // Removal goes by equality with a new DBString. If the id is present more than
                // once, List.remove takes out only the first occurrence.
                dbStack.realmGet$postIdsForVisit().remove(new DBString(postId));
            } else {
                DBAccount dbAccount = realm.where(DBAccount.class).equalTo("userId", LoginUser.getInstance().getUid()).findFirst();
                dbAccount.realmGet$postIdsForVisit().remove(new DBString(postId));
            }
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    public static void dbDeleteSearchTagHistory(Realm realm, String value) {
        try {
            realm.beginTransaction();

            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (dbStack == null) dbStack = new DBStack();

            // Removes only the first match; break ends the loop right after the list is changed.
            for (DBString dbString : dbStack.realmGet$history()) {
                // The value is compared with equals, case included. A null value throws, and the
                // catch rolls back.
                if (value.equals(dbString.realmGet$value())) {
                    dbStack.realmGet$history().remove(dbString);
                    break;
                }
            }
            // This also saves a freshly made stack when none existed, so the stack row can be
            // created by a delete.
            realm.copyToRealmOrUpdate(dbStack);

            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

    /**
     * Clears only the search history; the other lists on the shared stack are kept.
     */
    public static void dbDeleteAllSearchTagHistory(Realm realm) {
        try {
            realm.beginTransaction();
            DBStack dbStack = realm.where(DBStack.class).equalTo("id", "DBSTACK_DEFAULT_ID").findFirst();
            if (dbStack == null) dbStack = new DBStack();
            // A missing stack is created here with empty lists and saved by the upsert below.
            dbStack.realmGet$history().clear();
            realm.copyToRealmOrUpdate(dbStack);

            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            cancelOpenTransaction(realm);
        }
    }

}
