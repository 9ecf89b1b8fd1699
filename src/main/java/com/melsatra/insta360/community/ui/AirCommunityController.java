/*
 * Runs the app's community features (profiles, posts, comments, feeds, follows, likes, search,
 * notices and recovery) on one background looper thread, and reports most outcomes as EventBus
 * events tagged with the caller's eventId. Nearly every public method packs its arguments into a
 * Bundle and enqueues a Message. CommunityHandler.handleMessage switches on the message code and
 * calls the private worker of the same name. A worker may first post a CACHE event read from Realm
 * through DBHelper, then start an AirApi call whose callbacks observeOn(Schedulers.from(this))
 * brings back onto this thread, post a NETWORK event, and write the server data to Realm. Many
 * successes also send one postUpdatePostEvent per affected post, so other listeners can re-read
 * those posts from the cache.
 */
package com.melsatra.insta360.community.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.melsatra.insta360.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360.analytics.umeng.UmengProfileEditPageAnalytics;
import com.melsatra.insta360.community.event.AirCommunityCommentBeanEvent;
import com.melsatra.insta360.community.event.AirCommunityCommentDeleteEvent;
import com.melsatra.insta360.community.event.AirCommunityCommentsBeanEvent;
import com.melsatra.insta360.community.event.AirCommunityContentPublishedEvent;
import com.melsatra.insta360.community.event.AirCommunityEvent;
import com.melsatra.insta360.community.event.AirCommunityGetBannersBeanEvent;
import com.melsatra.insta360.community.event.AirCommunityGetFeedRecommendUsersEvent;
import com.melsatra.insta360.community.event.AirCommunityGetFollowBeanEvent;
import com.melsatra.insta360.community.event.AirCommunityGetFollowPostsBeanEvent;
import com.melsatra.insta360.community.event.AirCommunityGetHotPostsBeanEvent;
import com.melsatra.insta360.community.event.AirCommunityGetNewPostsBeanEvent;
import com.melsatra.insta360.community.event.AirCommunityGetSearchHistoryEvent;
import com.melsatra.insta360.community.event.AirCommunityGetSearchTagInfoEvent;
import com.melsatra.insta360.community.event.AirCommunityGetTagPopularPostsEvent;
import com.melsatra.insta360.community.event.AirCommunityGetTagRecentPostsEvent;
import com.melsatra.insta360.community.event.AirCommunityGetUserEvent;
import com.melsatra.insta360.community.event.AirCommunityGetUserHomeAllBeanEvent;
import com.melsatra.insta360.community.event.AirCommunityGetUserHomePostsBeanEvent;
import com.melsatra.insta360.community.event.AirCommunityGetUserInfoEvent;
import com.melsatra.insta360.community.event.AirCommunityGetUserLikePostsBeanEvent;
import com.melsatra.insta360.community.event.AirCommunityGetUserNoticeListBeanEvent;
import com.melsatra.insta360.community.event.AirCommunityPostBeanEvent;
import com.melsatra.insta360.community.event.AirCommunityPostDeleteEvent;
import com.melsatra.insta360.community.event.AirCommunityPostUpdateEvent;
import com.melsatra.insta360.community.event.AirCommunityRecoverCountEvent;
import com.melsatra.insta360.community.event.AirCommunityRecoveryEvent;
import com.melsatra.insta360.community.event.AirCommunitySearchHistoryUpdateEvent;
import com.melsatra.insta360.community.event.AirCommunitySearchRecommendTagsEvent;
import com.melsatra.insta360.community.event.AirCommunitySearchRecommendUsersEvent;
import com.melsatra.insta360.community.event.AirCommunitySearchTagsEvent;
import com.melsatra.insta360.community.event.AirCommunitySearchUsersEvent;
import com.melsatra.insta360.community.event.AirCommunitySetPrivacyEvent;
import com.melsatra.insta360.community.event.AirCommunityUnReadActionEvent;
import com.melsatra.insta360.community.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.model.api.AirApi;
import com.melsatra.insta360.model.api.AirRxNetworkHelper;
import com.melsatra.insta360.model.api.airresult.BannerResultData;
import com.melsatra.insta360.model.api.airresult.CheckRecoverCountResultData;
import com.melsatra.insta360.model.api.airresult.CreateCommentResultData;
import com.melsatra.insta360.model.api.airresult.DeleteCommentResultData;
import com.melsatra.insta360.model.api.airresult.DeleteShareResultData;
import com.melsatra.insta360.model.api.airresult.DoFollowOfficialResultData;
import com.melsatra.insta360.model.api.airresult.DoFollowResultData;
import com.melsatra.insta360.model.api.airresult.DoLikeResultData;
import com.melsatra.insta360.model.api.airresult.EntryTagResultData;
import com.melsatra.insta360.model.api.airresult.FeedResultData;
import com.melsatra.insta360.model.api.airresult.GetAvatarUploadInfoResultData;
import com.melsatra.insta360.model.api.airresult.GetCommentsResultData;
import com.melsatra.insta360.model.api.airresult.GetMyFollowerResultData;
import com.melsatra.insta360.model.api.airresult.GetMyFollowsResultData;
import com.melsatra.insta360.model.api.airresult.GetPostInfoResultData;
import com.melsatra.insta360.model.api.airresult.GetProfileResultData;
import com.melsatra.insta360.model.api.airresult.GetRecommendUsersResultData;
import com.melsatra.insta360.model.api.airresult.GetSearchRecommendTagsResultData;
import com.melsatra.insta360.model.api.airresult.GetSearchRecommendUsersResultData;
import com.melsatra.insta360.model.api.airresult.GetSearchTagInfoResultData;
import com.melsatra.insta360.model.api.airresult.GetSearchTagsResultData;
import com.melsatra.insta360.model.api.airresult.GetSearchUsersResultData;
import com.melsatra.insta360.model.api.airresult.GetTagPopularPostsResultData;
import com.melsatra.insta360.model.api.airresult.GetTagRecentPostsResultData;
import com.melsatra.insta360.model.api.airresult.GetUnreadCountResultData;
import com.melsatra.insta360.model.api.airresult.GetUserFollowerResultData;
import com.melsatra.insta360.model.api.airresult.GetUserFollowsResultData;
import com.melsatra.insta360.model.api.airresult.GetUserPopularShareResultData;
import com.melsatra.insta360.model.api.airresult.ListMyShareResultData;
import com.melsatra.insta360.model.api.airresult.ListMyUnlistShareResultData;
import com.melsatra.insta360.model.api.airresult.ListUserLikeShareResultData;
import com.melsatra.insta360.model.api.airresult.ListUserNoticeResultData;
import com.melsatra.insta360.model.api.airresult.ListUserShareResultData;
import com.melsatra.insta360.model.api.airresult.PopularResultData;
import com.melsatra.insta360.model.api.airresult.RecentResultData;
import com.melsatra.insta360.model.api.airresult.RecordClickResultData;
import com.melsatra.insta360.model.api.airresult.RecordShareOutResultData;
import com.melsatra.insta360.model.api.airresult.RecordStayTimeResultData;
import com.melsatra.insta360.model.api.airresult.RecoverResultData;
import com.melsatra.insta360.model.api.airresult.ReportResultData;
import com.melsatra.insta360.model.api.airresult.SetProfileResultData;
import com.melsatra.insta360.model.api.airresult.SetPublicResultData;
import com.melsatra.insta360.model.api.airresult.SetReadResultData;
import com.melsatra.insta360.model.api.airresult.UndoFollowResultData;
import com.melsatra.insta360.model.api.airresult.UndoLikeResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiAccount;
import com.melsatra.insta360.model.api.airresult.struct.ApiFeed;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;
import com.melsatra.insta360.model.api.support.InstaApiError;
import com.melsatra.insta360.model.api.support.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.model.upload.OssSimpleUpload;
import com.melsatra.insta360.community.ui.community.bean.BannersBean;
import com.melsatra.insta360.community.ui.community.bean.CommentBean;
import com.melsatra.insta360.community.ui.community.bean.CommentsBean;
import com.melsatra.insta360.community.ui.community.bean.ContentPublishedsBean;
import com.melsatra.insta360.community.ui.community.bean.FollowBean;
import com.melsatra.insta360.community.ui.community.bean.FollowPostsBean;
import com.melsatra.insta360.community.ui.community.bean.HotPostsBean;
import com.melsatra.insta360.community.ui.community.bean.NewPostsBean;
import com.melsatra.insta360.community.ui.community.bean.NotificationsBean;
import com.melsatra.insta360.community.ui.community.bean.PostBean;
import com.melsatra.insta360.community.ui.community.bean.RecommendTagsBean;
import com.melsatra.insta360.community.ui.community.bean.RecommendUsersBean;
import com.melsatra.insta360.community.ui.community.bean.TagInfoBean;
import com.melsatra.insta360.community.ui.community.bean.TagPopularPostsBean;
import com.melsatra.insta360.community.ui.community.bean.TagRecentPostsBean;
import com.melsatra.insta360.community.ui.community.bean.TagsBean;
import com.melsatra.insta360.community.ui.community.bean.UserHomeAllBean;
import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360.community.ui.community.bean.UserHomePostsBean;
import com.melsatra.insta360.community.ui.community.bean.UserLikePostsBean;
import com.melsatra.insta360.community.ui.community.bean.UsersBean;
import com.melsatra.insta360.community.model.dbstruct.DBBanner;
import com.melsatra.insta360.community.model.dbstruct.DBFeed;
import com.melsatra.insta360.community.model.dbstruct.DBNotification;
import com.melsatra.insta360.community.model.dbstruct.DBPost;
import com.melsatra.insta360.community.model.dbstruct.DBString;
import com.melsatra.insta360.community.model.dbstruct.DBUser;
import com.melsatra.insta360.community.model.dbstruct.DBUserInfo;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.community.ui.user.BackgroundTaskController;
import com.melsatra.insta360.frameworks.log.Logger;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

import rx.schedulers.Schedulers;

/**
 * Single worker thread that runs every community request in order. Requests come in as Handler
 * messages, and network results are delivered back onto the same looper through the Executor
 * interface. This means all Realm access and event posting for one request happen on this one
 * thread.
 */
public class AirCommunityController extends HandlerThread implements Executor {

    /**
     * Static and shared by the whole class. It writes informational lines for requests that post
     * no event (official follow, tag entry, share-out, post visits, notice read) and one line for
     * each id handled by setPublic. For those requests the log is the only place their outcome
     * shows up.
     */
    private static final Logger sLogger = Logger.getLogger(AirCommunityController.class);

    /**
     * Assigned once in onLooperPrepared and only read after that. Public methods call it directly
     * from their callers' threads, so requests join the handler's queue in the order they were
     * sent. The Executor hop uses the same handler, which keeps requests and network callbacks in
     * one FIFO stream.
     */
    private CommunityHandler mHandler;
    /**
     * Opened lazily by getRealmInstance and reused afterwards. Every DBHelper call in this class
     * gets this same instance, so all cache reads and writes go through one Realm tied to the
     * controller thread. The CACHE events built from it are posted from that same thread.
     */
    private Realm mRealm;

    /**
     * Private so the only way to get an instance is getInstance(). The caller must still call
     * start() before sending any request, because the handler only exists once the looper is
     * running.
     */
    private AirCommunityController(String name, int priority) {
        // HandlerThread stores the priority and applies it to the thread only when run() starts,
        // so it takes effect after start(). getInstance always passes the name "Community" and
        // priority 5, so every caller shares one thread with those settings.
        super(name, priority);
    }

    /**
     * The single controller for the process. Only getInstance assigns it, and nothing in this
     * class resets it, so the looper thread, its handler and its Realm last as long as the
     * process.
     */
    private static AirCommunityController mInstance = null;
    /**
     * Creates the instance lazily on first call with no locking. The instance is not started here,
     * so whoever first obtains it must call start().
     */
    public static AirCommunityController getInstance() {
        // Only the first call constructs the thread. Later calls return the same object whether or
        // not start() has been called on it, so the returned instance alone does not show whether
        // requests can be sent yet.
        if (mInstance == null) {
            mInstance = new AirCommunityController("Community", 5);
        }
        return mInstance;
    }

    /**
     * Opens the default Realm on first use and reuses it afterwards. A Realm instance belongs to
     * the thread that opened it, so this must only be called from the controller's own thread. The
     * handler and the observeOn(Schedulers.from(this)) callbacks both run there.
     */
    private Realm getRealmInstance() {
        // A null field means no Realm has been opened on this thread yet. After the first call,
        // every worker and callback reuses this instance instead of opening a new one per request,
        // so objects read in one step are still valid in the next step on the same thread.
        if (mRealm == null) {
            mRealm = Realm.getDefaultInstance();
        }
        return mRealm;
    }

    /**
     * Lets RxJava's Schedulers.from(this) hop back onto this thread. Every network subscriber
     * below depends on this so that its Realm writes happen on the thread that owns mRealm. If
     * this is called before onLooperPrepared, mHandler is still null and the call fails.
     */
    @Override
    public void execute(Runnable r) {
        // post puts the Runnable at the end of the same queue that holds request messages, so a
        // network callback always runs between two handler steps and never inside one. For
        // example, a getPost reply that arrives while doLike is writing its cached like waits
        // until doLike returns.
        mHandler.post(r);
    }

    /**
     * The handler must be created here, on the new thread, so that it binds to this thread's
     * looper and not the caller's. Until this runs, every public request method and execute()
     * would hit a null mHandler.
     */
    @Override
    protected void onLooperPrepared() {
        mHandler = new CommunityHandler();
        super.onLooperPrepared();
    }

    /**
     * Bundle keys shared by the public request methods, which enqueue, and the private handlers,
     * which read. A request only works if both sides use the same key. KEY_PAGE also carries the
     * page size for tag posts, and KEY_POST_ID also carries "last id" cursors and comma-separated
     * id lists.
     */
    private static final String KEY_EVENT_ID = "event_id";
    private static final String KEY_POST_ID = "post_id";
    private static final String KEY_PAGE = "page";
    private static final String KEY_LIMIT = "limit";
    /**
     * An int read with getInt, which returns 0 when the key is absent. Besides the target user of
     * profile, follow and list requests, addPostVisit stores the post creator's id here, and that
     * value is used only in the analytics call after a recorded visit.
     */
    private static final String KEY_USER_ID = "user_id";
    /**
     * Read only by login, which passes it to DBHelper.dbAddAccount. None of the requests in this
     * class sends it to the server.
     */
    private static final String KEY_TOKEN = "token";
    private static final String KEY_NICK_NAME = "nick_name";
    private static final String KEY_DESCRIPTION = "description";
    /**
     * Asks for an early CACHE event. getBoolean returns false when the key is absent, so a request
     * that never puts this key gets no cache event at all and only sees the NETWORK reply.
     */
    private static final String KEY_USE_CACHE = "use_cache";
    /**
     * Read only by getPost and getHomeUserInfoBean. Every other worker starts its network call
     * unconditionally and never looks at this flag.
     */
    private static final String KEY_USE_NET = "use_net";
    private static final String KEY_COMMENT_ID = "comment_id";
    private static final String KEY_PARENT_ID = "parent_id";
    /**
     * The queue string for the recent-posts request. It is sent to AirApi.recent together with
     * KEY_QUEUE_INDEX, and the NETWORK event carries back whatever queue the server returned.
     */
    private static final String KEY_QUEUE = "queue";
    private static final String KEY_QUEUE_INDEX = "queue_index";
    private static final String KEY_REPORT_TYPE = "report_type";
    private static final String KEY_REPORT_CONTENT = "report_content";
    private static final String KEY_IS_PUBLIC = "is_public";
    /**
     * Set by addPostVisit. It chooses between recording a click on every call and recording a
     * single stay visit per post, which is tracked in the local database.
     */
    private static final String KEY_FROM_CLICK = "key_from_click";
    /**
     * The entry string goes to AirApi.entryTag together with KEY_ENTRY_TYPE. addPostVisit also
     * stores an entry here, but uses it only in its analytics call after success.
     */
    private static final String KEY_ENTRY = "entry";
    private static final String KEY_ENTRY_TYPE = "entry_type";
    private static final String KEY_COMMENT_CONTENT = "comment_content";
    /**
     * Carries a long cursor shared by the follow feed and the notice list. Both treat -1 as the
     * first page, whose result replaces the matching cache, and both must be read with getLong
     * because the value is stored as a long.
     */
    private static final String KEY_FEED_TIME = "feed_time";
    /**
     * The recovery serial. It is forwarded unchanged to both the recover-count request and the
     * recover request, and neither worker stores it.
     */
    private static final String KEY_SERIAL = "serial";
    /**
     * Written only by report. The handler reads the reported target id back from this key and not
     * from KEY_POST_ID, so the two sides must keep using this key.
     */
    private static final String KEY_TARGET_ID = "target_id";
    /**
     * The share-out platform name, forwarded unchanged to AirApi.recordShareOut. Nothing is cached
     * for it.
     */
    private static final String KEY_PLATFORM = "platform";
    /**
     * Result size requested from the search and search-recommend endpoints. It is forwarded as is
     * and never clamped here.
     */
    private static final String KEY_SIZE = "size";
    /**
     * A general string slot. It holds the search keyword, tag name or history entry, depending on
     * which request code the bundle travels with.
     */
    private static final String KEY_VALUE = "value";

    /**
     * Gender travels as an int. The profile setters that do not change gender pass -2 in that slot
     * instead.
     */
    private static final String KEY_GENDER = "gender";

    /**
     * Message "what" codes. Each must be unique because handleMessage dispatches on them. Values
     * 18 and 30 are not used. A code with no case in handleMessage is dropped silently.
     */
    private static final int COMMUNITY_REQUEST_LOGIN = 0;
    private static final int COMMUNITY_REQUEST_GET_SELF_HOME_ALL_BEAN = 1;
    private static final int COMMUNITY_REQUEST_GET_SELF_HOME_POSTS_BEAN = 2;
    private static final int COMMUNITY_REQUEST_GET_CUSTOM_HOME_ALL_BEAN = 3;
    private static final int COMMUNITY_REQUEST_GET_CUSTOM_HOME_POSTS_BEAN = 4;
    private static final int COMMUNITY_REQUEST_GET_FOLLOWERS = 5;
    private static final int COMMUNITY_REQUEST_GET_FOLLOWINGS = 6;
    /**
     * The avatar upload runs several network steps for this one message. Each callback is posted
     * back separately, so later queued requests can run between the steps.
     */
    private static final int COMMUNITY_REQUEST_UPLOAD_AVATAR = 7;
    private static final int COMMUNITY_REQUEST_SET_NICKNAME = 8;
    private static final int COMMUNITY_REQUEST_SET_DESCRIPTION = 9;
    private static final int COMMUNITY_REQUEST_SET_GENDER = 10;
    private static final int COMMUNITY_REQUEST_GET_COMMENT = 11;
    private static final int COMMUNITY_REQUEST_CREATE_COMMENT = 12;
    private static final int COMMUNITY_REQUEST_DELETE_COMMENT = 13;
    private static final int COMMUNITY_REQUEST_GET_USER_LIKE_POSTS_BEAN = 14;
    private static final int COMMUNITY_REQUEST_GET_NEW_POSTS_BEAN = 15;
    private static final int COMMUNITY_REQUEST_GET_HOT_POSTS_BEAN = 16;
    private static final int COMMUNITY_REQUEST_GET_FOLLOW_POSTS_BEAN = 17;
    private static final int COMMUNITY_REQUEST_DELETE_POST = 19;
    /**
     * Dispatched to getHomeUserInfoBean. The public getUserInfo sends this code, and the worker
     * reads the cached DBUserInfo profile, not the DBUser row that getUser reads.
     */
    private static final int COMMUNITY_REQUEST_GET_HOME_USER_BEAN = 20;
    private static final int COMMUNITY_REQUEST_DO_LIKE = 21;
    private static final int COMMUNITY_REQUEST_UN_LIKE = 22;
    private static final int COMMUNITY_REQUEST_DO_FOLLOW = 23;
    private static final int COMMUNITY_REQUEST_UN_FOLLOW = 24;
    private static final int COMMUNITY_REQUEST_REPORT = 25;
    private static final int COMMUNITY_REQUEST_SET_PUBLIC = 26;
    private static final int COMMUNITY_REQUEST_GET_BANNER = 27;
    private static final int COMMUNITY_REQUEST_GET_POST_BEAN = 28;
    private static final int COMMUNITY_REQUEST_ADD_POST_VISIT = 29;
    private static final int COMMUNITY_REQUEST_GET_UNREAD_ACTION_COUNT = 31;
    private static final int COMMUNITY_REQUEST_GET_LIST_USER_NOTICE = 32;
    private static final int COMMUNITY_REQUEST_GET_CONTENT_PUBLISHED = 33;
    private static final int COMMUNITY_REQUEST_GET_RECOVER_COUNT = 34;
    private static final int COMMUNITY_REQUEST_RECOVER = 35;
    private static final int COMMUNITY_REQUEST_ADD_SHARE_OUT_RECORD = 36;
    /**
     * Dispatched to the public getUser(Bundle). That method reads only the cache and has no
     * network step.
     */
    private static final int COMMUNITY_REQUEST_GET_USER_BEAN = 37;
    private static final int COMMUNITY_REQUEST_DO_FOLLOW_OFFICIAL = 38;
    private static final int COMMUNITY_REQUEST_GET_SEARCH_RECOMMEND_TAGS = 39;
    private static final int COMMUNITY_REQUEST_GET_SEARCH_TAGS = 40;
    private static final int COMMUNITY_REQUEST_GET_SEARCH_TAG_INFO = 41;
    private static final int COMMUNITY_REQUEST_GET_SEARCH_RECOMMEND_USERS = 42;
    private static final int COMMUNITY_REQUEST_GET_SEARCH_USERS = 43;
    private static final int COMMUNITY_REQUEST_ADD_SEARCH_TAG_HISTORY = 44;
    private static final int COMMUNITY_REQUEST_GET_SEARCH_TAG_HISTORY = 45;
    private static final int COMMUNITY_REQUEST_DELETE_SEARCH_TAG_HISTORY = 46;
    private static final int COMMUNITY_REQUEST_DELETE_ALL_SEARCH_TAGS_HISTORY = 47;
    private static final int COMMUNITY_REQUEST_GET_TAG_POPULAR_POSTS = 48;
    private static final int COMMUNITY_REQUEST_GET_TAG_RECENT_POSTS = 49;
    private static final int COMMUNITY_REQUEST_TAG_ENTRY = 50;
    /**
     * The highest code in use. A new request type needs an unused value, including one of the
     * unused gaps, and a case in handleMessage.
     */
    private static final int COMMUNITY_REQUEST_GET_FEED_RECOMMEND_USERS = 51;
    /**
     * Logout uses a negative code, kept apart from the request codes that count up from 0.
     */
    private static final int COMMUNITY_REQUEST_LOGOUT = -1;

    /**
     * Cache and network are chosen independently. When both are set, the listener gets a CACHE
     * event first (possibly with error -9997 for a cache miss) and a NETWORK event later, both
     * with the same eventId.
     */
    public void getPost(int eventId, String postId, boolean useCache, boolean useNet) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_POST_ID, postId);
        bundle.putBoolean(KEY_USE_CACHE, useCache);
        bundle.putBoolean(KEY_USE_NET, useNet);
        // Only building the Bundle and this enqueue run on the caller's thread. The cache read and
        // network call happen later on the controller thread, so the method returns before any
        // event is posted.
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_POST_BEAN, bundle);
    }

    /**
     * Same cache-then-network pattern as getPost. Both results arrive as
     * AirCommunityGetUserInfoEvent with the given eventId.
     */
    public void getUserInfo(int eventId, int userId, boolean needCache, boolean needNet) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_USER_ID, userId);
        bundle.putBoolean(KEY_USE_CACHE, needCache);
        bundle.putBoolean(KEY_USE_NET, needNet);
        // Handled by getHomeUserInfoBean. With needCache and needNet both true, the caller gets
        // two AirCommunityGetUserInfoEvent instances with this eventId, and the CACHE one comes
        // first.
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_HOME_USER_BEAN, bundle);
    }

    /**
     * Reads only the local database and never touches the network. The reply is always a CACHE
     * event.
     */
    public void getUser(int eventId, int userId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_USER_ID, userId);
        // This code reaches the public getUser(Bundle) through handleMessage, so that method runs
        // on the controller thread, where reading getRealmInstance is allowed.
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_USER_BEAN, bundle);
    }

    /**
     * The network part always runs. useCache only adds an earlier CACHE event, and only when a
     * cached profile for the logged-in user exists.
     */
    public void getSelfHomeAllBean(int eventId, boolean useCache) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putBoolean(KEY_USE_CACHE, useCache);
        // No page or limit is passed. The worker's network step always asks listMyShare for page 1
        // with 21 items, whatever the caller's own page size is.
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SELF_HOME_ALL_BEAN, bundle);
    }

    /**
     * With page == 1, the network result replaces the cached list of own posts. Later pages are
     * added to it.
     */
    public void getSelfHomePostsBean(int eventId, boolean useCache, int page, int limit) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putBoolean(KEY_USE_CACHE, useCache);
        bundle.putInt(KEY_PAGE, page);
        bundle.putInt(KEY_LIMIT, limit);
        // limit is forwarded unchanged to listMyShare. The CACHE event ignores both page and limit
        // and holds every cached own post.
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SELF_HOME_POSTS_BEAN, bundle);
    }

    /**
     * Network only. It chains three requests, and one event is posted at the end with either the
     * result or the first failure.
     */
    public void getCustomHomeAllBean(int eventId, int userId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_USER_ID, userId);
        // The reply is an AirCommunityGetUserHomeAllBeanEvent, the same type the own-home request
        // uses, but here it always has result type NETWORK because this request has no cache path.
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_CUSTOM_HOME_ALL_BEAN, bundle);
    }

    /**
     * Network-only paging of another user's posts. The reply is a NETWORK
     * AirCommunityGetUserHomePostsBeanEvent. Every returned post is then merged into the general
     * post cache, and each gets its own NETWORK post update event. page and limit reach the server
     * unchanged.
     */
    public void getCustomHomePostsBean(int eventId, int userId, int page, int limit) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_USER_ID, userId);
        bundle.putInt(KEY_PAGE, page);
        bundle.putInt(KEY_LIMIT, limit);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_CUSTOM_HOME_POSTS_BEAN, bundle);
    }

    /**
     * Only stores the account in the local database. Nothing is sent to the server.
     */
    public void loginAccount(int eventId, int userId, String token) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_USER_ID, userId);
        bundle.putString(KEY_TOKEN, token);
        // Handled by login on the controller thread, which writes the account with
        // DBHelper.dbAddAccount and posts no event. Requests queued after this one see the stored
        // account.
        mHandler.enqueueMsg(COMMUNITY_REQUEST_LOGIN, bundle);
    }

    /**
     * Only updates the local database for userId.
     */
    public void logoutAccount(int eventId, int userId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_USER_ID, userId);
        // The negative logout code uses the same queue as every request, so a logout sent after
        // other requests runs only when those have been dispatched.
        mHandler.enqueueMsg(COMMUNITY_REQUEST_LOGOUT, bundle);
    }

    /**
     * The page size is fixed at 20 in the handler, so only the page index is passed.
     */
    public void getFollowerBean(int eventId, int userId, int page) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_USER_ID, userId);
        bundle.putInt(KEY_PAGE, page);
        // Handled by getFollowerBean, which picks the own-follower endpoint or the per-user
        // endpoint by comparing userId with the logged-in uid.
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_FOLLOWERS, bundle);
    }

    /**
     * Lists the accounts userId follows. The handler fixes the page size at 20 and picks the own
     * or per-user endpoint just as the follower request does. The list still arrives through the
     * event's followers field, and API failures are reported as -16003.
     */
    public void getFollowingBean(int eventId, int userId, int page) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_USER_ID, userId);
        bundle.putInt(KEY_PAGE, page);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_FOLLOWINGS, bundle);
    }

    /**
     * The path must point to a readable local file. It is opened only after upload credentials
     * have come back from the server.
     */
    public void uploadAvatar(int eventId, String customAvatarPath) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        // This key is a literal string, not a KEY_ constant. The handler reads the same literal
        // back, so the two strings must stay identical or the handler gets a null path.
        bundle.putString("custom_avatar_path", customAvatarPath);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_UPLOAD_AVATAR, bundle);
    }

    /**
     * Sends only a new nickname. On success the nickname the server returns is cached, an
     * AirCommunityUserUpdateEvent naming the logged-in user is posted, and analytics records the
     * outcome, which it also does on any failure.
     */
    public void setProfileNickName(int eventId, String nickName) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_NICK_NAME, nickName);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_SET_NICKNAME, bundle);
    }

    /**
     * Sends only a new description. On success the server's returned description is cached and a
     * NETWORK user update event for the logged-in user is posted. Analytics records success or
     * failure.
     */
    public void setProfileDescription(int eventId, String description) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_DESCRIPTION, description);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_SET_DESCRIPTION, bundle);
    }

    /**
     * Sends only the gender, as an int. On success the server's gender value is cached through
     * dbUpdateUserSex and a NETWORK user update event follows. API failures are reported as
     * -16007.
     */
    public void setProfileGender(int eventId, int gender) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_GENDER, gender);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_SET_GENDER, bundle);
    }

    /**
     * Network only, with no cached comments. page and limit are passed to the server unchanged.
     */
    public void getComments(int eventId, String postId, int page, int limit) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_POST_ID, postId);
        bundle.putInt(KEY_PAGE, page);
        bundle.putInt(KEY_LIMIT, limit);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_COMMENT, bundle);
    }

    /**
     * parentId is forwarded as is. On success the comment is written to the cache under postId,
     * and a post update event follows.
     */
    public void createComment(int eventId, String postId, String content, int parentId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_POST_ID, postId);
        bundle.putString(KEY_COMMENT_CONTENT, content);
        bundle.putInt(KEY_PARENT_ID, parentId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_CREATE_COMMENT, bundle);
    }

    /**
     * postId is needed only to fix up the local cache and send the post update event. The server
     * call uses commentId alone.
     */
    public void deleteComment(int eventId, int commentId, String postId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_COMMENT_ID, commentId);
        bundle.putString(KEY_POST_ID, postId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_DELETE_COMMENT, bundle);
    }

    /**
     * Network-only list of the posts userId has liked, with the page size fixed at 20 in the
     * handler. The posts are merged into the general post cache, and each gets a NETWORK post
     * update.
     */
    public void getUserLikePostsBean(int eventId, int userId, int page) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_USER_ID, userId);
        bundle.putInt(KEY_PAGE, page);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_USER_LIKE_POSTS_BEAN, bundle);
    }

    /**
     * lastId is the paging cursor. Passing null asks for the first page, and on success that page
     * replaces the cached recent list. queue and queueIndex are passed through to the server, and
     * the NETWORK event carries back the queue the server returns.
     */
    public void getNewPostsBean(int eventId, String lastId, String queue, int queueIndex, boolean needCache) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_POST_ID, lastId);
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putBoolean(KEY_USE_CACHE, needCache);
        bundle.putString(KEY_QUEUE, queue);
        bundle.putInt(KEY_QUEUE_INDEX, queueIndex);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_NEW_POSTS_BEAN, bundle);
    }

    /**
     * Same cursor rule as getNewPostsBean: a null lastId means first page, and that page replaces
     * the cached hot list.
     */
    public void getHotPostsBean(int eventId, String lastId, boolean needCache) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_POST_ID, lastId);
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putBoolean(KEY_USE_CACHE, needCache);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_HOT_POSTS_BEAN, bundle);
    }

    /**
     * Takes only eventId. The reply carries the server's raw account list rather than a bean, and
     * the accounts are then stored as cached users.
     */
    public void getFeedRecommendUsers(int eventId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_FEED_RECOMMEND_USERS, bundle);
    }

    /**
     * postId may hold several ids joined by commas. After success each one is removed from the
     * cached own posts, and the event carries the whole joined string.
     */
    public void deletePost(int eventId, String postId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_POST_ID, postId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_DELETE_POST, bundle);
    }

    /**
     * Optimistic: the cached like is written and a CACHE post update is sent before the server
     * call. Whether the server call fails or succeeds, nothing is reported to listeners and the
     * local change is not undone.
     */
    public void doLike(int eventId, String postId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_POST_ID, postId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_DO_LIKE, bundle);
    }

    /**
     * The mirror of doLike: the like is removed locally right away, and the server outcome is only
     * logged.
     */
    public void unLike(int eventId, String postId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_POST_ID, postId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_UN_LIKE, bundle);
    }

    /**
     * Optimistic like doLike: the cache is updated and a CACHE user update event is sent before
     * the server answers. This does nothing at all when LoginUser.getInstance() returns null.
     */
    public void doFollow(int eventId, int userId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_USER_ID, userId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_DO_FOLLOW, bundle);
    }

    /**
     * The mirror of doFollow. The follow is removed from the cache and a CACHE user update naming
     * userId is posted before the server call, whose outcome is only logged. Nothing happens at
     * all when LoginUser.getInstance() is null.
     */
    public void unFollow(int eventId, int userId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_USER_ID, userId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_UN_FOLLOW, bundle);
    }

    /**
     * feedTime == -1 requests the first page, and that result replaces the cached feed. Any other
     * value is a cursor, and results from it are added to the cache.
     */
    public void getFollowPostsBeans(int eventId, long feedTime, boolean needCache) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        // Stored with putLong, so the handler must read it with getLong. Bundle returns the
        // default rather than the value when the getter type does not match the stored type.
        bundle.putLong(KEY_FEED_TIME, feedTime);
        bundle.putBoolean(KEY_USE_CACHE, needCache);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_FOLLOW_POSTS_BEAN, bundle);
    }

    /**
     * Fire and forget: no event is posted for this request in any outcome.
     */
    public void doFollowOfficial(int eventId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_DO_FOLLOW_OFFICIAL, bundle);
    }

    /**
     * size goes to the server unchanged. This request is network only, and the recommended tags
     * are neither read from nor written to the cache.
     */
    public void getSearchRecommendTags(int eventId, int size) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_SIZE, size);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SEARCH_RECOMMEND_TAGS, bundle);
    }

    /**
     * keyWord goes under KEY_VALUE and size under KEY_SIZE. Both are forwarded unchanged, and the
     * matching tags are not cached.
     */
    public void getSearchTags(int eventId, String keyWord, int size) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_SIZE, size);
        bundle.putString(KEY_VALUE, keyWord);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SEARCH_TAGS, bundle);
    }

    /**
     * Network only. A tag the server reports as missing comes back as a success event with a null
     * TagInfoBean, not as an error event.
     */
    public void getSearchTagInfo(int eventId, String keyWord) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_VALUE, keyWord);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SEARCH_TAG_INFO, bundle);
    }

    /**
     * Network only. The recommended accounts are stored as cached users after the event is posted,
     * unless the list is empty.
     */
    public void getSearchRecommendUsers(int eventId, int size) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_SIZE, size);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SEARCH_RECOMMEND_USERS, bundle);
    }

    /**
     * keyWord and size are forwarded unchanged. Matching accounts are cached after the event, with
     * the same empty-list rule as the recommended users.
     */
    public void getSearchUsers(int eventId, String keyWord, int size) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_SIZE, size);
        bundle.putString(KEY_VALUE, keyWord);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SEARCH_USERS, bundle);
    }

    /**
     * Local only. The tag is written to the stored search history, and an
     * AirCommunitySearchHistoryUpdateEvent with no data tells listeners to re-query.
     */
    public void addSearchTagHistory(int eventId, String tag) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_VALUE, tag);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_ADD_SEARCH_TAG_HISTORY, bundle);
    }

    /**
     * Local only. The stored history is read on the controller thread and sent as a plain
     * List<String> in a CACHE event.
     */
    public void getSearchTagHistory(int eventId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_SEARCH_TAG_HISTORY, bundle);
    }

    /**
     * Local only. tagName is removed from the stored history, followed by the same data-free
     * update event that an add produces.
     */
    public void deleteSearchTagHistory(int eventId, String tagName) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_VALUE, tagName);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_DELETE_SEARCH_TAG_HISTORY, bundle);
    }

    /**
     * Local only. All stored search history is cleared, followed by the same data-free update
     * event.
     */
    public void deleteAllSearchTagsHistory(int eventId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_DELETE_ALL_SEARCH_TAGS_HISTORY, bundle);
    }

    /**
     * pageSize is carried under KEY_PAGE and lastId under KEY_POST_ID. The handler reads them back
     * from those same keys.
     */
    public void getTagPopularPosts(int eventId, String tagName, int pageSize, String lastId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_VALUE, tagName);
        bundle.putInt(KEY_PAGE, pageSize);
        bundle.putString(KEY_POST_ID, lastId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_TAG_POPULAR_POSTS, bundle);
    }

    /**
     * The same key reuse as getTagPopularPosts: pageSize travels under KEY_PAGE and lastId under
     * KEY_POST_ID. The returned posts are merged into the general post cache.
     */
    public void getTagRecentPosts(int eventId, String tagName, int pageSize, String lastId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_VALUE, tagName);
        bundle.putInt(KEY_PAGE, pageSize);
        bundle.putString(KEY_POST_ID, lastId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_TAG_RECENT_POSTS, bundle);
    }

    /**
     * The analytics call runs on the caller's thread at enqueue time. It is recorded even if the
     * server request later fails.
     */
    public void tagEntry(int eventId, String tag, String entryType, String entry) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_VALUE, tag);
        bundle.putString(KEY_ENTRY, entry);
        bundle.putString(KEY_ENTRY_TYPE, entryType);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_TAG_ENTRY, bundle);
        UmengCommunityAnalytics.Community_EnterSearchResult(entry, tag);
    }

    /**
     * The target id is sent under KEY_TARGET_ID, not KEY_POST_ID. No event is posted for any
     * outcome.
     */
    public void report(int eventId, String type, String postId, String content) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_REPORT_TYPE, type);
        bundle.putString(KEY_TARGET_ID, postId);
        bundle.putString(KEY_REPORT_CONTENT, content);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_REPORT, bundle);
    }

    /**
     * postId may be a comma-separated list. On success each id is updated locally and gets its own
     * CACHE post update, followed by one AirCommunitySetPrivacyEvent for the whole batch.
     */
    public void setPublic(int eventId, String postId, boolean isPublic) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_POST_ID, postId);
        bundle.putBoolean(KEY_IS_PUBLIC, isPublic);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_SET_PUBLIC, bundle);
    }

    /**
     * Fire and forget. postId and platform go to the server, success is only logged, and no event
     * is posted in any outcome.
     */
    public void addRecordShareOut(int eventId, String postId, String platform) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_POST_ID, postId);
        bundle.putString(KEY_PLATFORM, platform);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_ADD_SHARE_OUT_RECORD, bundle);
    }

    /**
     * When fromClickEvent is true, a click is recorded every time it is called. Otherwise a
     * stay-time visit is recorded at most once per post, tracked in the local database. creatorId
     * and entry are used only for analytics after success.
     */
    public void addPostVisit(int eventId, String postId, int creatorId, String entry, boolean fromClickEvent) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_POST_ID, postId);
        bundle.putInt(KEY_USER_ID, creatorId);
        bundle.putString(KEY_ENTRY, entry);
        bundle.putBoolean(KEY_FROM_CLICK, fromClickEvent);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_ADD_POST_VISIT, bundle);
    }

    /**
     * Network only. The NETWORK reply carries just the unread count, and nothing is cached.
     */
    public void getUnReadActionCount(int eventId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_UNREAD_ACTION_COUNT, bundle);
    }

    /**
     * Stores the account of a sign-in in the user info cache, on the controller thread.
     */
    public void addUserInfo(int eventId, final ApiAccount apiAccount) {
        // Posts a Runnable instead of a coded message, so the work bypasses handleMessage, uses no
        // bundle and posts no event. It still runs in FIFO order with the coded requests.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Adds or updates the cached profile for this account. The Runnable runs on the
                // controller thread, so the Realm from getRealmInstance is used on the thread that
                // owns it.
                DBHelper.dbAddOrUpdateUserInfo(getRealmInstance(), apiAccount);
            }
        });
    }

    /**
     * lastTime == -1 means first page. That page replaces the cached notifications and also marks
     * all notices read on the server.
     */
    public void getUserNoticeList(int eventId, long lastTime, boolean needCache) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putLong(KEY_FEED_TIME, lastTime);
        bundle.putBoolean(KEY_USE_CACHE, needCache);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_LIST_USER_NOTICE, bundle);
    }

    /**
     * Always posts the cached banners first (the list may be empty), then the network result.
     */
    public void getBanners(int eventId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_BANNER, bundle);
    }

    /**
     * Despite the name, lastPage is sent as the page index with a fixed page size of 20.
     */
    public void getContentPublished(int eventId, int lastPage) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putInt(KEY_PAGE, lastPage);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_CONTENT_PUBLISHED, bundle);
    }

    /**
     * serial is passed to the server unchanged. Only the count comes back in the event.
     */
    public void getRecoverCount(int eventId, String serial) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_SERIAL, serial);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_GET_RECOVER_COUNT, bundle);
    }

    /**
     * serial is forwarded unchanged. On success the NETWORK AirCommunityRecoveryEvent carries the
     * server's recover_count, and on failure it carries -16021 or the transport error code.
     */
    public void recover(int eventId, String serial) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_SERIAL, serial);
        mHandler.enqueueMsg(COMMUNITY_REQUEST_RECOVER, bundle);
    }

    /**
     * Created on the controller thread in onLooperPrepared, so handleMessage and every helper it
     * calls run on that thread.
     */
    private class CommunityHandler extends Handler {

        /**
         * The hasMessages check has no effect, so duplicate requests with the same code are all
         * queued and each one runs.
         */
        public boolean enqueueMsg(int what, Bundle bundle) {
            if (hasMessages(what)) {
            }
            // obtainMessage takes a Message from the global pool with this handler as target and
            // sets what, so sendMessage delivers it to handleMessage on the controller thread.
            Message msg = obtainMessage(what);
            // Each public method builds a new Bundle for every call, so once it is attached here
            // no caller touches it, and the controller thread reads it alone.
            msg.setData(bundle);
            // sendMessage returns false when the looper is quitting. Every public method ignores
            // the result, so a request sent then simply does not run and no event follows.
            return sendMessage(msg);
        }

        /**
         * Unknown codes fall through the switch without any action or reply.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // getData never returns null. A message without data gets an empty Bundle, and its
            // getInt, getBoolean and getString return 0, false and null, which the workers then
            // treat as real arguments.
            Bundle bundle = msg.getData();
            // Dispatch depends only on the code. Each case passes the bundle to one worker and
            // returns, and that worker's network callbacks come back later as separate Runnables
            // on the same queue.
            switch (msg.what) {
                case COMMUNITY_REQUEST_LOGIN: {
                    login(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_LOGOUT: {
                    logout(bundle);
                    break;
                }
                // The public getUserInfo sends this code. The worker name differs from the public
                // name, but the two share the bundle keys.
                case COMMUNITY_REQUEST_GET_HOME_USER_BEAN: {
                    getHomeUserInfoBean(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_SELF_HOME_ALL_BEAN: {
                    getSelfHomeAllBean(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_SELF_HOME_POSTS_BEAN: {
                    getSelfHomePostsBean(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_CUSTOM_HOME_ALL_BEAN: {
                    getCustomHomeAllBean(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_CUSTOM_HOME_POSTS_BEAN: {
                    getCustomHomePostsBean(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_FOLLOWERS: {
                    getFollowerBean(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_FOLLOWINGS: {
                    getFollowingBean(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_UPLOAD_AVATAR: {
                    uploadAvatar(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_SET_NICKNAME: {
                    setProfileNickName(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_SET_DESCRIPTION: {
                    setProfileDescription(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_SET_GENDER: {
                    setProfileGender(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_COMMENT: {
                    getComments(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_CREATE_COMMENT: {
                    createComment(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_BANNER: {
                    getBanners(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_DELETE_COMMENT: {
                    deleteComment(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_USER_LIKE_POSTS_BEAN: {
                    getUserLikePostsBean(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_NEW_POSTS_BEAN: {
                    getNewPostsBean(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_HOT_POSTS_BEAN: {
                    getHotPostsBean(bundle);
                    break;
                }
                // This case has no braces, unlike the others. It declares no locals, so no scoping
                // problem comes from that.
                case COMMUNITY_REQUEST_GET_FEED_RECOMMEND_USERS:
                    getFeedRecommendUsers(bundle);
                    break;
                case COMMUNITY_REQUEST_GET_FOLLOW_POSTS_BEAN: {
                    getFollowPostsBean(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_DELETE_POST: {
                    deletePost(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_REPORT: {
                    report(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_SET_PUBLIC: {
                    setPublic(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_POST_BEAN: {
                    getPost(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_ADD_SHARE_OUT_RECORD: {
                    addRecordShareOut(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_DO_LIKE: {
                    doLike(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_UN_LIKE: {
                    unLike(bundle);
                    break;
                }
                // Calls the public getUser(Bundle) overload, here on the controller thread as that
                // method requires.
                case COMMUNITY_REQUEST_GET_USER_BEAN: {
                    getUser(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_DO_FOLLOW: {
                    doFollow(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_UN_FOLLOW: {
                    unFollow(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_DO_FOLLOW_OFFICIAL: {
                    doFollowOfficial(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_SEARCH_RECOMMEND_TAGS: {
                    getSearchRecommendTags(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_SEARCH_TAGS: {
                    getSearchTags(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_SEARCH_TAG_INFO: {
                    getSearchTagInfo(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_SEARCH_RECOMMEND_USERS: {
                    getSearchRecommendUsers(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_SEARCH_USERS: {
                    getSearchUsers(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_ADD_SEARCH_TAG_HISTORY: {
                    addSearchTagHistory(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_SEARCH_TAG_HISTORY: {
                    getSearchTagHistory(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_DELETE_SEARCH_TAG_HISTORY: {
                    deleteSearchTagHistory(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_DELETE_ALL_SEARCH_TAGS_HISTORY: {
                    deleteAllSearchTagHistory(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_TAG_POPULAR_POSTS: {
                    getTagPopularPosts(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_TAG_RECENT_POSTS: {
                    getTagRecentPosts(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_TAG_ENTRY: {
                    tagEntry(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_ADD_POST_VISIT: {
                    addPostVisit(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_UNREAD_ACTION_COUNT: {
                    getUnReadActionCount(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_LIST_USER_NOTICE: {
                    getUserNoticeList(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_CONTENT_PUBLISHED: {
                    getContentPublished(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_GET_RECOVER_COUNT: {
                    getRecoverCount(bundle);
                    break;
                }
                case COMMUNITY_REQUEST_RECOVER: {
                    recover(bundle);
                    break;
                }
            }
        }
    }

    /**
     * The token is stored locally only. Errors from the DB helper are not caught here.
     */
    private void login(Bundle bundle) {
        int userId = bundle.getInt(KEY_USER_ID);
        String token = bundle.getString(KEY_TOKEN);
        // No event follows. A caller that needs the account stored before a later step can rely on
        // queue order: anything it enqueues afterwards runs after this write.
        DBHelper.dbAddAccount(getRealmInstance(), userId, token);
    }

    /**
     * Local only. dbLogoutAccount updates the cached account for userId with no server call and no
     * event, and requests queued after it see the updated account.
     */
    private void logout(Bundle bundle) {
        int userId = bundle.getInt(KEY_USER_ID);
        DBHelper.dbLogoutAccount(getRealmInstance(), userId);
    }


    /**
     * Error codes used throughout: 0 means success, -9997 means the requested item is not in the
     * cache, -9998 means the request failed before an API response (transport or parse failure),
     * and -16xxx identifies which API request failed. In the -16xxx case the server's own code
     * goes into setError.
     */
    private void getHomeUserInfoBean(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final int userId = bundle.getInt(KEY_USER_ID);
        // Both flags default to false when absent. With both false, nothing at all is posted for
        // this eventId.
        boolean needCache = bundle.getBoolean(KEY_USE_CACHE);
        boolean needNet = bundle.getBoolean(KEY_USE_NET);
        if (needCache) {
            // Reads the cached profile written by earlier network replies of this request, by
            // addUserInfo, or by the own-home and custom-home requests.
            DBUserInfo dbUserInfo = DBHelper.dbQueryUserInfo(getRealmInstance(), userId);
            AirCommunityGetUserInfoEvent event = new AirCommunityGetUserInfoEvent(eventId);
            // A cache miss is still reported as an event with -9997, so a listener waiting on the
            // CACHE result always gets one.
            if (dbUserInfo == null) {
                event.setErrorCode(FrameworksAppConstants.ErrorCode.DB_ERROR);
            } else {
                event.setErrorCode(0);
                event.setUserHomeInfoBean(new UserHomeInfoBean(dbUserInfo));
            }
            // The result type is set on both branches, so a cache miss is still a CACHE event that
            // a listener can tell apart from the later NETWORK reply.
            event.setResultType(AirCommunityGetUserInfoEvent.ResultType.CACHE);
            EventBus.getDefault().post(event);
        }
        // Independent of the cache branch. With both flags set, the CACHE event is always posted
        // first, because it is sent synchronously before this request even starts.
        if (needNet) {
            AirRxNetworkHelper.<GetProfileResultData>pack(AirApi.getProfile(userId), GetProfileResultData.class)
                    .observeOn(Schedulers.from(AirCommunityController.this))
                    .subscribe(new InstaApiSubscriber<GetProfileResultData>() {
                        // Runs on the controller thread through observeOn, which is what allows
                        // the cache write below to use getRealmInstance.
                        @Override
                        public void onApiSuccess(GetProfileResultData data) {
                            AirCommunityGetUserInfoEvent event = new AirCommunityGetUserInfoEvent(eventId);
                            event.setErrorCode(0);
                            // The bean is built from the network data directly, not re-read from
                            // the cache, because the cache write happens only after the event.
                            event.setUserHomeInfoBean(new UserHomeInfoBean(data));
                            event.setResultType(AirCommunityGetUserInfoEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                            // The event is posted before the cache is written. A listener that
                            // re-reads the cache straight from the event may still see the old
                            // profile.
                            DBHelper.dbAddUserInfo(AirCommunityController.this.getRealmInstance(), data);
                        }

                        @Override
                        public void onApiError(InstaApiError error) {
                            AirCommunityGetUserInfoEvent event = new AirCommunityGetUserInfoEvent(eventId);
                            // -16000 marks a failed profile request. The own-home and custom-home
                            // requests use the same code for their profile step.
                            event.setErrorCode(-16000);
                            // error.errorCode is the server's own code. Listeners read it from the
                            // event's error field, while the errorCode field names the failed
                            // request.
                            event.setError(error.errorCode);
                            event.setResultType(AirCommunityGetUserInfoEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onPlainError(Throwable e) {
                            AirCommunityGetUserInfoEvent event = new AirCommunityGetUserInfoEvent(eventId);
                            // A transport or parse failure has no server code, so the error field
                            // is left unset and only the request-level code is filled.
                            event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                            event.setResultType(AirCommunityGetUserInfoEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }
                    });
        }
    }


    /**
     * Unlike getHomeUserInfoBean, a cache miss here posts nothing. Callers must not wait for a
     * CACHE event.
     */
    private void getSelfHomeAllBean(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        boolean needCache = bundle.getBoolean(KEY_USE_CACHE);
        // With needCache false, or no cached profile for the logged-in uid, the first event the
        // caller sees is the NETWORK one.
        if (needCache) {
            // Requires a logged-in LoginUser. Its uid selects the cached profile here and is also
            // the id sent to the network profile request below.
            DBUserInfo dbUserInfo = DBHelper.dbQueryUserInfo(getRealmInstance(), LoginUser.getInstance().getUid());
            if (dbUserInfo != null) {
                // Own posts and their total count are kept in separate cache entries. The CACHE
                // bean combines both with the cached profile.
                RealmList<DBPost> dbPosts = DBHelper.dbQuerySelfPosts(getRealmInstance());
                long myPostCount = DBHelper.dbQueryMyPostCount(getRealmInstance());
                AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                event.setErrorCode(0);
                event.setResultType(AirCommunityGetUserHomeAllBeanEvent.ResultType.CACHE);
                event.setUserHomeAllBean(new UserHomeAllBean(dbUserInfo, dbPosts, myPostCount));
                EventBus.getDefault().post(event);
            }
        }
        // Two chained calls: profile first, then the first page of own posts. The NETWORK event is
        // posted only when both succeed.
        AirRxNetworkHelper.<GetProfileResultData>pack(AirApi.getProfile(LoginUser.getInstance().getUid()), GetProfileResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<GetProfileResultData>() {
                    // The profile result is declared final so the nested post-list callbacks can
                    // combine it with the list into one bean.
                    @Override
                    public void onApiSuccess(final GetProfileResultData getProfileResultData) {
                        // This requests page 1 with 21 items, one more than the 20 used by other
                        // lists in this class.
                        AirRxNetworkHelper.<ListMyShareResultData>pack(AirApi.listMyShare(1, 21), ListMyShareResultData.class)
                                .observeOn(Schedulers.from(AirCommunityController.this))
                                .subscribe(new InstaApiSubscriber<ListMyShareResultData>() {
                                    @Override
                                    public void onApiSuccess(ListMyShareResultData listMyShareResultData) {
                                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                                        event.setErrorCode(0);
                                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                                        // Built only from the two network results, without reading
                                        // the cache, so it can differ from the CACHE bean posted
                                        // earlier.
                                        event.setUserHomeAllBean(new UserHomeAllBean(getProfileResultData, listMyShareResultData));
                                        EventBus.getDefault().post(event);
                                        // Order: the post count, profile and own posts are stored
                                        // after the event is sent. The final true means this first
                                        // page replaces the cached own posts. One NETWORK post
                                        // update follows for each post.
                                        DBHelper.dbAddMyPostCount(AirCommunityController.this.getRealmInstance(), listMyShareResultData.total_count);
                                        DBHelper.dbAddUserInfo(getRealmInstance(), getProfileResultData);
                                        DBHelper.dbAddSelfPosts(getRealmInstance(), listMyShareResultData.postList, true);
                                        // One NETWORK update per returned post, sent after the
                                        // posts are stored, so a listener that re-reads a post
                                        // sees the new data.
                                        for (ApiPost apiPost : listMyShareResultData.postList) {
                                            postUpdatePostEvent(eventId, apiPost.id, true);
                                        }
                                    }

                                    @Override
                                    public void onApiError(InstaApiError error) {
                                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                                        // -16001 marks the post-list step, so a listener can tell
                                        // it apart from a profile failure, which uses -16000.
                                        event.setErrorCode(-16001);
                                        event.setError(error.errorCode);
                                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                                        EventBus.getDefault().post(event);
                                    }

                                    @Override
                                    public void onPlainError(Throwable e) {
                                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                                        EventBus.getDefault().post(event);
                                    }
                                });
                        // The profile is cached as soon as the profile call succeeds, even if the
                        // post list call then fails. On full success it is therefore written
                        // twice.
                        DBHelper.dbAddUserInfo(getRealmInstance(), getProfileResultData);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        // A profile failure ends the chain here. The post list is never requested,
                        // and this is the only network event for the eventId.
                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                        event.setErrorCode(-16000);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Optionally posts every cached own post as a CACHE event, then fetches the requested page.
     * The NETWORK event carries only that page, while the cache keeps the combined list.
     */
    private void getSelfHomePostsBean(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        boolean needCache = bundle.getBoolean(KEY_USE_CACHE);
        final int page = bundle.getInt(KEY_PAGE);
        final int limit = bundle.getInt(KEY_LIMIT);
        if (needCache) {
            // The CACHE event holds all cached own posts, whatever page and limit are. For
            // example, page 3 with limit 20 still gets the whole cached list and not items 41 to
            // 60.
            RealmList<DBPost> dbPosts = DBHelper.dbQuerySelfPosts(getRealmInstance());
            AirCommunityGetUserHomePostsBeanEvent event = new AirCommunityGetUserHomePostsBeanEvent(eventId);
            event.setErrorCode(0);
            event.setResultType(AirCommunityEvent.ResultType.CACHE);
            event.setUserHomePostsBean(new UserHomePostsBean(dbPosts));
            EventBus.getDefault().post(event);
        }
        // page and limit are forwarded unchanged to listMyShare. The network step runs even when a
        // cache event was just posted.
        AirRxNetworkHelper.<ListMyShareResultData>pack(AirApi.listMyShare(page, limit), ListMyShareResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<ListMyShareResultData>() {
                    @Override
                    public void onApiSuccess(ListMyShareResultData listMyShareResultData) {
                        AirCommunityGetUserHomePostsBeanEvent event = new AirCommunityGetUserHomePostsBeanEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setUserHomePostsBean(new UserHomePostsBean(listMyShareResultData));
                        EventBus.getDefault().post(event);
                        // Only page 1 replaces the cached own posts, so a refresh drops posts the
                        // server no longer returns. Later pages add to the cache.
                        DBHelper.dbAddSelfPosts(getRealmInstance(), listMyShareResultData.postList, page == 1);
                        // Runs after dbAddSelfPosts, so each update describes posts that are
                        // already stored.
                        for (ApiPost apiPost : listMyShareResultData.postList) {
                            postUpdatePostEvent(eventId, apiPost.id, true);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityGetUserHomePostsBeanEvent event = new AirCommunityGetUserHomePostsBeanEvent(eventId);
                        // The same -16001 code as the post-list step of getSelfHomeAllBean,
                        // because both call listMyShare.
                        event.setErrorCode(-16001);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityGetUserHomePostsBeanEvent event = new AirCommunityGetUserHomePostsBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * There is no cache path. This chains profile, then popular posts, then the first 20 posts.
     * Any step that fails ends the chain with its own error event.
     */
    private void getCustomHomeAllBean(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final int userId = bundle.getInt(KEY_USER_ID);
        // Step one fetches the user's profile, and an API failure here is reported as -16000.
        AirRxNetworkHelper.<GetProfileResultData>pack(AirApi.getProfile(userId), GetProfileResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<GetProfileResultData>() {
                    @Override
                    public void onApiSuccess(final GetProfileResultData getProfileResultData) {
                        // Step two starts only after the profile succeeds and fetches the user's
                        // popular posts. A failure here is reported as -16001.
                        AirRxNetworkHelper.<GetUserPopularShareResultData>pack(AirApi.getUserPopularShare(userId), GetUserPopularShareResultData.class)
                                .observeOn(Schedulers.from(AirCommunityController.this))
                                .subscribe(new InstaApiSubscriber<GetUserPopularShareResultData>() {
                                    @Override
                                    public void onApiSuccess(final GetUserPopularShareResultData getUserPopularShareResultData) {
                                        // Page 1 with 20 items, fetched only after the popular
                                        // posts succeed.
                                        AirRxNetworkHelper.<ListUserShareResultData>pack(AirApi.listUserShare(1, 20, userId), ListUserShareResultData.class)
                                                .observeOn(Schedulers.from(AirCommunityController.this))
                                                .subscribe(new InstaApiSubscriber<ListUserShareResultData>() {
                                                    @Override
                                                    public void onApiSuccess(ListUserShareResultData listUserShareResultData) {
                                                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                                                        event.setErrorCode(0);
                                                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                                                        // The bean receives all three results. This
                                                        // constructor takes the popular list as well, which
                                                        // the own-home bean does not.
                                                        event.setUserHomeAllBean(new UserHomeAllBean(getProfileResultData, listUserShareResultData, getUserPopularShareResultData));
                                                        EventBus.getDefault().post(event);
                                                        // The profile is cached only here, at the very end,
                                                        // so a failure in any step leaves the user's cached
                                                        // profile as it was.
                                                        DBHelper.dbAddUserInfo(getRealmInstance(), getProfileResultData);
                                                        // Both lists are added to the general post cache
                                                        // without replacing anything. Each post gets a
                                                        // NETWORK update event, including posts that appear
                                                        // in both lists.
                                                        DBHelper.dbAddPosts(getRealmInstance(), getUserPopularShareResultData.list);
                                                        DBHelper.dbAddPosts(getRealmInstance(), listUserShareResultData.postList);
                                                        for (ApiPost apiPost : getUserPopularShareResultData.list) {
                                                            postUpdatePostEvent(eventId, apiPost.id, true);
                                                        }
                                                        for (ApiPost apiPost : listUserShareResultData.postList) {
                                                            postUpdatePostEvent(eventId, apiPost.id, true);
                                                        }
                                                    }

                                                    @Override
                                                    public void onApiError(InstaApiError error) {
                                                        // The error is printed to the log as well as
                                                        // reported to listeners, which the single-request
                                                        // workers above do not do.
                                                        error.printStackTrace();
                                                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                                                        // The popular-posts step and the list step both
                                                        // report -16001, so a listener cannot tell which of
                                                        // the two failed.
                                                        event.setErrorCode(-16001);
                                                        event.setError(error.errorCode);
                                                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                                                        EventBus.getDefault().post(event);
                                                    }

                                                    @Override
                                                    public void onPlainError(Throwable e) {
                                                        e.printStackTrace();
                                                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                                                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                                                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                                                        EventBus.getDefault().post(event);
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onApiError(InstaApiError error) {
                                        error.printStackTrace();
                                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                                        event.setErrorCode(-16001);
                                        event.setError(error.errorCode);
                                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                                        EventBus.getDefault().post(event);
                                    }

                                    @Override
                                    public void onPlainError(Throwable e) {
                                        e.printStackTrace();
                                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                                        EventBus.getDefault().post(event);
                                    }
                                });
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                        event.setErrorCode(-16000);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityGetUserHomeAllBeanEvent event = new AirCommunityGetUserHomeAllBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Network only. Results are merged into the general post cache and never replace it, whatever
     * the page.
     */
    private void getCustomHomePostsBean(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final int userId = bundle.getInt(KEY_USER_ID);
        // page and limit go to listUserShare unchanged. Unlike getSelfHomePostsBean, page 1 clears
        // nothing in the cache.
        int page = bundle.getInt(KEY_PAGE);
        int limit = bundle.getInt(KEY_LIMIT);
        AirRxNetworkHelper.<ListUserShareResultData>pack(AirApi.listUserShare(page, limit, userId), ListUserShareResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<ListUserShareResultData>() {
                    @Override
                    public void onApiSuccess(ListUserShareResultData listUserShareResultData) {
                        AirCommunityGetUserHomePostsBeanEvent event = new AirCommunityGetUserHomePostsBeanEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setUserHomePostsBean(new UserHomePostsBean(listUserShareResultData));
                        EventBus.getDefault().post(event);
                        // Merges into the general post cache, not the own-posts list, even when
                        // userId is the logged-in user.
                        DBHelper.dbAddPosts(getRealmInstance(), listUserShareResultData.postList);
                        for (ApiPost apiPost : listUserShareResultData.postList) {
                            postUpdatePostEvent(eventId, apiPost.id, true);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityGetUserHomePostsBeanEvent event = new AirCommunityGetUserHomePostsBeanEvent(eventId);
                        // Also -16001, the same code as the post-list steps of the home requests,
                        // so listeners tell these apart by event type and eventId.
                        event.setErrorCode(-16001);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityGetUserHomePostsBeanEvent event = new AirCommunityGetUserHomePostsBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * The logged-in user's own id goes to the "my follower" endpoint. Every other id, including
     * all ids when LoginUser.getInstance() is null, goes to the per-user endpoint. The page size
     * is 20 in both cases.
     */
    private void getFollowerBean(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final int userId = bundle.getInt(KEY_USER_ID);
        int page = bundle.getInt(KEY_PAGE);
        // The null check guards the second getInstance call. For example, with uid 42 logged in,
        // userId 42 goes to getMyFollower and userId 7 goes to getUserFollower.
        if (LoginUser.getInstance() != null && userId == LoginUser.getInstance().getUid()) {
            // page comes from the caller and the page size is 20. No user id is sent, because the
            // endpoint serves the logged-in account.
            AirRxNetworkHelper.<GetMyFollowerResultData>pack(AirApi.getMyFollower(page, 20), GetMyFollowerResultData.class)
                    .observeOn(Schedulers.from(AirCommunityController.this))
                    .subscribe(new InstaApiSubscriber<GetMyFollowerResultData>() {
                        @Override
                        public void onApiSuccess(GetMyFollowerResultData getMyFollowerResultData) {
                            FollowBean followBean = new FollowBean(getMyFollowerResultData);
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(0);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            // Both branches return the same event type with the same setter, so
                            // listeners do not need to know which endpoint answered.
                            event.setFollowersBean(followBean);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onApiError(InstaApiError error) {
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            // -16002 in both branches, so the error code does not show which
                            // endpoint failed.
                            event.setErrorCode(-16002);
                            event.setError(error.errorCode);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onPlainError(Throwable e) {
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }
                    });
        } else {
            // The per-user endpoint receives userId, the caller's page and page size 20.
            AirRxNetworkHelper.<GetUserFollowerResultData>pack(AirApi.getUserFollower(userId, page, 20), GetUserFollowerResultData.class)
                    .observeOn(Schedulers.from(AirCommunityController.this))
                    .subscribe(new InstaApiSubscriber<GetUserFollowerResultData>() {
                        @Override
                        public void onApiSuccess(GetUserFollowerResultData getUserFollowerResultData) {
                            FollowBean followBean = new FollowBean(getUserFollowerResultData);
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(0);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            event.setFollowersBean(followBean);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onApiError(InstaApiError error) {
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(-16002);
                            event.setError(error.errorCode);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onPlainError(Throwable e) {
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }
                    });
        }
    }

    /**
     * Same split as getFollowerBean, with followings in place of followers. The API error code
     * here is -16003.
     */
    private void getFollowingBean(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final int userId = bundle.getInt(KEY_USER_ID);
        int page = bundle.getInt(KEY_PAGE);
        // The same own-id test as getFollowerBean: the logged-in uid goes to getMyFollows and
        // every other id goes to getUserFollows.
        if (LoginUser.getInstance() != null && userId == LoginUser.getInstance().getUid()) {
            AirRxNetworkHelper.<GetMyFollowsResultData>pack(AirApi.getMyFollows(page, 20), GetMyFollowsResultData.class)
                    .observeOn(Schedulers.from(AirCommunityController.this))
                    .subscribe(new InstaApiSubscriber<GetMyFollowsResultData>() {
                        @Override
                        public void onApiSuccess(GetMyFollowsResultData getMyFollowsResultData) {
                            FollowBean followBean = new FollowBean(getMyFollowsResultData);
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(0);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            // The following list is also delivered through setFollowersBean, so
                            // listeners read followers and followings from the same field.
                            event.setFollowersBean(followBean);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onApiError(InstaApiError error) {
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(-16003);
                            event.setError(error.errorCode);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onPlainError(Throwable e) {
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }
                    });
        } else {
            AirRxNetworkHelper.<GetUserFollowsResultData>pack(AirApi.getUserFollows(userId, page, 20), GetUserFollowsResultData.class)
                    .observeOn(Schedulers.from(AirCommunityController.this))
                    .subscribe(new InstaApiSubscriber<GetUserFollowsResultData>() {
                        @Override
                        public void onApiSuccess(GetUserFollowsResultData getUserFollowsResultData) {
                            FollowBean followBean = new FollowBean(getUserFollowsResultData);
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(0);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            event.setFollowersBean(followBean);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onApiError(InstaApiError error) {
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(-16003);
                            event.setError(error.errorCode);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onPlainError(Throwable e) {
                            AirCommunityGetFollowBeanEvent event = new AirCommunityGetFollowBeanEvent(eventId);
                            event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }
                    });
        }
    }

    /**
     * Three steps in sequence: get temporary upload credentials and a target from the server,
     * upload the file to OSS with them, then point the profile at uploadInfo.url. A failure at any
     * step posts -16004 or -9998 and records a failed avatar change in analytics.
     */
    private void uploadAvatar(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        // Read with the same literal key the public uploadAvatar uses. The path is only held until
        // the credentials arrive.
        final String avatarPath = bundle.getString("custom_avatar_path");
        // Step one asks the server for a region, bucket, key, target URL and temporary
        // credentials. Nothing is uploaded before this succeeds.
        AirRxNetworkHelper.<GetAvatarUploadInfoResultData>pack(AirApi.getAvatarUploadInfo(), GetAvatarUploadInfoResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<GetAvatarUploadInfoResultData>() {
                    // Runs on the controller thread. Every later step depends on fields of
                    // uploadInfo, which is final so the nested callbacks can use it.
                    @Override
                    public void onApiSuccess(final GetAvatarUploadInfoResultData uploadInfo) {
                        // The region, key id, secret and security token all come from the upload
                        // info response. Nothing is stored in this class.
                        OssSimpleUpload ossSimpleUpload = new OssSimpleUpload(FrameworksApplication.getInstance(), uploadInfo.region, uploadInfo.accessKeyId, uploadInfo.accessKeySecret, uploadInfo.securityToken);
                        // These callbacks are handed to OssSimpleUpload, and nothing here moves
                        // them onto the controller thread. onSuccess does no Realm work itself. It
                        // only starts a request whose results observeOn brings back to the
                        // controller.
                        ossSimpleUpload.setSuccessCallback(new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                            @Override
                            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                // The profile is updated only after the upload has completed.
                                // Passing -2 and nulls leaves gender, nickname and description
                                // unchanged.
                                AirRxNetworkHelper.<SetProfileResultData>pack(AirApi.setProfile(-2, null, null, uploadInfo.url, null), SetProfileResultData.class)
                                        .observeOn(Schedulers.from(AirCommunityController.this))
                                        .subscribe(new InstaApiSubscriber<SetProfileResultData>() {
                                            // The setProfile reply returns to the controller
                                            // thread through observeOn, so the avatar write below
                                            // uses the controller's own Realm.
                                            @Override
                                            public void onApiSuccess(SetProfileResultData setProfileResultData) {
                                                // The cached avatar takes the value the server
                                                // returns, not uploadInfo.url.
                                                DBHelper.dbUpdateUserAvatar(AirCommunityController.this.getRealmInstance(), setProfileResultData.account.avatar);
                                                AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                                                event.setErrorCode(0);
                                                // Needs a logged-in LoginUser. The event names the
                                                // current user as the one whose profile changed.
                                                event.setUserId(LoginUser.getInstance().getUid());
                                                event.setResultType(AirCommunityUserUpdateEvent.ResultType.NETWORK);
                                                EventBus.getDefault().post(event);
                                                // Success is recorded only after both the upload and
                                                // the profile change have succeeded. Every failure
                                                // path records false.
                                                UmengProfileEditPageAnalytics.ProfileEditPage_ChangeAvatar(true);
                                            }

                                            @Override
                                            public void onApiError(InstaApiError error) {
                                                AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                                                // -16004 covers every API-level failure in this
                                                // chain: the credential request and the final
                                                // profile change both use it.
                                                event.setErrorCode(-16004);
                                                event.setError(error.errorCode);
                                                event.setResultType(AirCommunityUserUpdateEvent.ResultType.NETWORK);
                                                EventBus.getDefault().post(event);
                                                UmengProfileEditPageAnalytics.ProfileEditPage_ChangeAvatar(false);
                                            }

                                            @Override
                                            public void onPlainError(Throwable e) {
                                                AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                                                event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                                                event.setResultType(AirCommunityUserUpdateEvent.ResultType.NETWORK);
                                                EventBus.getDefault().post(event);
                                                UmengProfileEditPageAnalytics.ProfileEditPage_ChangeAvatar(false);
                                            }
                                        });
                            }

                            // An OSS failure has no API code of its own, so -9998 is placed in
                            // setError under the -16004 request code.
                            @Override
                            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                                AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                                event.setErrorCode(-16004);
                                event.setError(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                                event.setResultType(AirCommunityUserUpdateEvent.ResultType.NETWORK);
                                EventBus.getDefault().post(event);
                                UmengProfileEditPageAnalytics.ProfileEditPage_ChangeAvatar(false);
                            }
                        });
                        // The file is read only here, after credentials arrive. A path that no
                        // longer exists shows up as an OSS failure.
                        ossSimpleUpload.uploadFile(uploadInfo.bucket, uploadInfo.key, new File(avatarPath));
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                        event.setErrorCode(-16004);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityUserUpdateEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        UmengProfileEditPageAnalytics.ProfileEditPage_ChangeAvatar(false);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityUserUpdateEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        UmengProfileEditPageAnalytics.ProfileEditPage_ChangeAvatar(false);
                    }
                });
    }

    /**
     * Handler side of the nickname change. Its API failure code is -16005, and analytics records
     * every outcome.
     */
    private void setProfileNickName(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final String nickName = bundle.getString(KEY_NICK_NAME);
        // -2 in the gender slot and nulls elsewhere mean only the nickname is sent for change.
        AirRxNetworkHelper.<SetProfileResultData>pack(AirApi.setProfile(-2, nickName, null, null, null), SetProfileResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<SetProfileResultData>() {
                    @Override
                    public void onApiSuccess(SetProfileResultData setProfileResultData) {
                        // The cache stores the nickname echoed back by the server, not the value
                        // that was requested.
                        DBHelper.dbUpdateUserNickName(getRealmInstance(), setProfileResultData.account.nickname);
                        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                        // The event names the logged-in user, while doFollow's events name the
                        // followed user instead.
                        event.setUserId(LoginUser.getInstance().getUid());
                        event.setResultType(AirCommunityUserUpdateEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        UmengProfileEditPageAnalytics.ProfileEditPage_ChangeNickname(true);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                        event.setErrorCode(-16005);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityUserUpdateEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        UmengProfileEditPageAnalytics.ProfileEditPage_ChangeNickname(false);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityUserUpdateEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        UmengProfileEditPageAnalytics.ProfileEditPage_ChangeNickname(false);
                    }
                });
    }

    /**
     * Handler side of the description change, with API failure code -16006. On success it stores
     * the value the server returns.
     */
    private void setProfileDescription(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final String description = bundle.getString(KEY_DESCRIPTION);
        // Only the description is sent for change. -2 leaves gender unchanged.
        AirRxNetworkHelper.<SetProfileResultData>pack(AirApi.setProfile(-2, null, description, null, null), SetProfileResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<SetProfileResultData>() {
                    @Override
                    public void onApiSuccess(SetProfileResultData setProfileResultData) {
                        // Stores the description the server returned, not the requested one, just
                        // as the nickname setter does.
                        DBHelper.dbUpdateUserDescription(getRealmInstance(), setProfileResultData.account.description);
                        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                        event.setUserId(LoginUser.getInstance().getUid());
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityUserUpdateEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        UmengProfileEditPageAnalytics.ProfileEditPage_ChangeDescription(true);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                        event.setErrorCode(-16006);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityUserUpdateEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        UmengProfileEditPageAnalytics.ProfileEditPage_ChangeDescription(false);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityUserUpdateEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        UmengProfileEditPageAnalytics.ProfileEditPage_ChangeDescription(false);
                    }
                });
    }

    /**
     * Handler side of the gender change, with API failure code -16007.
     */
    private void setProfileGender(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        // Read with getInt. A bundle without this key would give 0, so 0 would be sent as the
        // gender rather than the -2 value that leaves gender unchanged.
        final int gender = bundle.getInt(KEY_GENDER);
        // The gender is passed straight into the slot that other setters fill with -2.
        AirRxNetworkHelper.<SetProfileResultData>pack(AirApi.setProfile(gender, null, null, null, null), SetProfileResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<SetProfileResultData>() {
                    @Override
                    public void onApiSuccess(SetProfileResultData setProfileResultData) {
                        // Caches the server's returned gender through dbUpdateUserSex before the
                        // event is posted.
                        DBHelper.dbUpdateUserSex(getRealmInstance(), setProfileResultData.account.gender);
                        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                        event.setUserId(LoginUser.getInstance().getUid());
                        event.setResultType(AirCommunityUserUpdateEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        UmengProfileEditPageAnalytics.ProfileEditPage_ChangeSex(true);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                        event.setErrorCode(-16007);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityUserUpdateEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        UmengProfileEditPageAnalytics.ProfileEditPage_ChangeSex(false);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityUserUpdateEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        UmengProfileEditPageAnalytics.ProfileEditPage_ChangeSex(false);
                    }
                });
    }

    /**
     * Network only. The final true is passed straight to the API call.
     */
    private void getComments(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final String postId = bundle.getString(KEY_POST_ID);
        int page = bundle.getInt(KEY_PAGE);
        int limit = bundle.getInt(KEY_LIMIT);
        // page and limit are forwarded unchanged, along with the fixed true argument.
        AirRxNetworkHelper.<GetCommentsResultData>pack(AirApi.getComments(postId, page, limit, true), GetCommentsResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<GetCommentsResultData>() {
                    @Override
                    public void onApiSuccess(GetCommentsResultData getCommentsResultData) {
                        AirCommunityCommentsBeanEvent event = new AirCommunityCommentsBeanEvent(eventId);
                        // The bean is built from the network reply. This request never writes
                        // comments to the cache.
                        event.setCommentBeans(new CommentsBean(getCommentsResultData));
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityCommentsBeanEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityCommentsBeanEvent event = new AirCommunityCommentsBeanEvent(eventId);
                        // -16008 identifies the comment list request.
                        event.setErrorCode(-16008);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityCommentsBeanEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityCommentsBeanEvent event = new AirCommunityCommentsBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityCommentsBeanEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Network first, then local. The comment reaches the cache only after the server accepts it,
     * and the cached copy is the server's returned comment.
     */
    private void createComment(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final String postId = bundle.getString(KEY_POST_ID);
        String content = bundle.getString(KEY_COMMENT_CONTENT);
        int parentId = bundle.getInt(KEY_PARENT_ID);
        // postId, content and parentId are forwarded unchanged.
        AirRxNetworkHelper.<CreateCommentResultData>pack(AirApi.createComment(postId, content, parentId), CreateCommentResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<CreateCommentResultData>() {
                    @Override
                    public void onApiSuccess(CreateCommentResultData createCommentResultData) {
                        AirCommunityCommentBeanEvent event = new AirCommunityCommentBeanEvent(eventId);
                        // The success event sets no result type, unlike this request's error
                        // events.
                        event.setCommentBean(new CommentBean(createCommentResultData));
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        // The new comment is cached under postId before the post update event, so
                        // a listener that re-reads the post sees the comment.
                        DBHelper.dbAddComments(AirCommunityController.this.getRealmInstance(), createCommentResultData.comment, postId);
                        postUpdatePostEvent(eventId, postId, true);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityCommentBeanEvent event = new AirCommunityCommentBeanEvent(eventId);
                        // -16009 for a failed create. No failure path touches the cache or posts a
                        // post update.
                        event.setErrorCode(-16009);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityCommentsBeanEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityCommentBeanEvent event = new AirCommunityCommentBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityCommentsBeanEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Server first, then cache. On failure the comment stays cached and only an error event is
     * posted.
     */
    private void deleteComment(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final int commentId = bundle.getInt(KEY_COMMENT_ID);
        final String postId = bundle.getString(KEY_POST_ID);
        AirRxNetworkHelper.<DeleteCommentResultData>pack(AirApi.deleteComment(commentId), DeleteCommentResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<DeleteCommentResultData>() {
                    @Override
                    public void onApiSuccess(DeleteCommentResultData deleteCommentResultData) {
                        AirCommunityCommentDeleteEvent event = new AirCommunityCommentDeleteEvent(eventId);
                        // The server's flag is forwarded unchanged. The local delete and post
                        // update run no matter what the flag says.
                        event.setFlag(deleteCommentResultData.flag);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        // Removal happens after the delete event but before the post update. Only
                        // a listener reacting to the post update is certain the cache no longer
                        // holds the comment.
                        DBHelper.dbDeleteComment(AirCommunityController.this.getRealmInstance(), commentId, postId);
                        postUpdatePostEvent(eventId, postId, true);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityCommentDeleteEvent event = new AirCommunityCommentDeleteEvent(eventId);
                        // -16010 for a failed delete.
                        event.setErrorCode(-16010);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityCommentsBeanEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityCommentDeleteEvent event = new AirCommunityCommentDeleteEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityCommentsBeanEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * The page size is fixed at 20. Liked posts are merged into the general post cache.
     */
    private void getUserLikePostsBean(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final int userId = bundle.getInt(KEY_USER_ID);
        int page = bundle.getInt(KEY_PAGE);
        // Sends the caller's page with page size 20 for userId's liked posts.
        AirRxNetworkHelper.<ListUserLikeShareResultData>pack(AirApi.listUserLikeShare(page, 20, userId), ListUserLikeShareResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<ListUserLikeShareResultData>() {
                    @Override
                    public void onApiSuccess(ListUserLikeShareResultData listUserLikeShareResultData) {
                        AirCommunityGetUserLikePostsBeanEvent event = new AirCommunityGetUserLikePostsBeanEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setUserLikePostsBean(new UserLikePostsBean(listUserLikeShareResultData));
                        EventBus.getDefault().post(event);
                        // No cached liked-posts list is kept by this request. The posts are merged
                        // into the general post cache, so no CACHE event exists for likes.
                        DBHelper.dbAddPosts(getRealmInstance(), listUserLikeShareResultData.postList);
                        for (ApiPost apiPost : listUserLikeShareResultData.postList) {
                            postUpdatePostEvent(eventId, apiPost.id, true);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityGetUserLikePostsBeanEvent event = new AirCommunityGetUserLikePostsBeanEvent(eventId);
                        // -16011 for the liked-posts request.
                        event.setErrorCode(-16011);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityGetUserLikePostsBeanEvent event = new AirCommunityGetUserLikePostsBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * A cache event is optional. The network call always runs with a page size of 20.
     */
    private void getNewPostsBean(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final String postId = bundle.getString(KEY_POST_ID);
        String queue = bundle.getString(KEY_QUEUE);
        int index = bundle.getInt(KEY_QUEUE_INDEX);
        boolean needCache = bundle.getBoolean(KEY_USE_CACHE);
        if (needCache) {
            // Reads the cached recent list, as built up by earlier first pages and later appended
            // pages.
            RealmList<DBPost> dbPosts = DBHelper.dbQueryNewPosts(getRealmInstance());
            AirCommunityGetNewPostsBeanEvent event = new AirCommunityGetNewPostsBeanEvent(eventId);
            event.setErrorCode(0);
            event.setResultType(AirCommunityEvent.ResultType.CACHE);
            event.setNewPostsBean(new NewPostsBean(dbPosts));
            EventBus.getDefault().post(event);
        }
        // Page size 20 with the cursor, queue and index as given. A null cursor asks for the first
        // page.
        AirRxNetworkHelper.<RecentResultData>pack(AirApi.recent(20, postId, queue, index), RecentResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<RecentResultData>() {
                    @Override
                    public void onApiSuccess(RecentResultData recentResultData) {
                        AirCommunityGetNewPostsBeanEvent event = new AirCommunityGetNewPostsBeanEvent(eventId);
                        event.setErrorCode(0);
                        // The queue in the event is the server's reply, which may differ from the
                        // queue that was sent.
                        event.setQueue(recentResultData.queue);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setNewPostsBean(new NewPostsBean(recentResultData));
                        EventBus.getDefault().post(event);
                        // postId == null marks a first-page load, which replaces the cached recent
                        // list. Paging with a cursor adds to it.
                        DBHelper.dbAddNewPosts(getRealmInstance(), recentResultData.shares, postId == null);
                        // Each share gets a NETWORK update after the cache write, so re-reads see
                        // the stored data.
                        for (ApiPost apiPost : recentResultData.shares) {
                            postUpdatePostEvent(eventId, apiPost.id, true);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunityGetNewPostsBeanEvent event = new AirCommunityGetNewPostsBeanEvent(eventId);
                        // -16012 for the recent-posts request.
                        event.setErrorCode(-16012);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunityGetNewPostsBeanEvent event = new AirCommunityGetNewPostsBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Page size 20. A null postId means the first page, which replaces the cached hot list on
     * success.
     */
    private void getHotPostsBean(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final String postId = bundle.getString(KEY_POST_ID);
        boolean needCache = bundle.getBoolean(KEY_USE_CACHE);
        if (needCache) {
            // The cached hot list, in whatever state the last first page and any later pages left
            // it.
            RealmList<DBPost> dbPosts = DBHelper.dbQueryHotPosts(getRealmInstance());
            AirCommunityGetHotPostsBeanEvent event = new AirCommunityGetHotPostsBeanEvent(eventId);
            event.setErrorCode(0);
            event.setResultType(AirCommunityEvent.ResultType.CACHE);
            event.setHotPostsBeans(new HotPostsBean(dbPosts));
            EventBus.getDefault().post(event);
        }
        // popular receives only the page size 20 and the cursor. It has no queue arguments, unlike
        // the recent request.
        AirRxNetworkHelper.<PopularResultData>pack(AirApi.popular(20, postId), PopularResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<PopularResultData>() {
                    @Override
                    public void onApiSuccess(PopularResultData popularResultData) {
                        AirCommunityGetHotPostsBeanEvent event = new AirCommunityGetHotPostsBeanEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setHotPostsBeans(new HotPostsBean(popularResultData));
                        EventBus.getDefault().post(event);
                        // The first page (postId null) replaces the cached hot list. For example,
                        // a cursor of "abc" appends the next 20 posts instead.
                        DBHelper.dbAddHotPosts(getRealmInstance(), popularResultData.shares, postId == null);
                        for (ApiPost apiPost : popularResultData.shares) {
                            postUpdatePostEvent(eventId, apiPost.id, true);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunityGetHotPostsBeanEvent event = new AirCommunityGetHotPostsBeanEvent(eventId);
                        // -16013 for the hot-posts request.
                        event.setErrorCode(-16013);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunityGetHotPostsBeanEvent event = new AirCommunityGetHotPostsBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * feedTime == -1 marks the first page.
     */
    private void getFollowPostsBean(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final long feedTime = bundle.getLong(KEY_FEED_TIME);
        boolean needCache = bundle.getBoolean(KEY_USE_CACHE);
        if (needCache) {
            // Cached feed entries, whose targets may be types other than posts.
            RealmList<DBFeed> dbFeeds = DBHelper.dbQueryFeeds(getRealmInstance());
            AirCommunityGetFollowPostsBeanEvent event = new AirCommunityGetFollowPostsBeanEvent(eventId);
            event.setErrorCode(0);
            event.setResultType(AirCommunityEvent.ResultType.CACHE);
            event.setFollowPostsBean(new FollowPostsBean(dbFeeds));
            EventBus.getDefault().post(event);
        }
        // Page size 20 with feedTime as the cursor.
        AirRxNetworkHelper.<FeedResultData>pack(AirApi.feed(20, feedTime), FeedResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<FeedResultData>() {
                    @Override
                    public void onApiSuccess(FeedResultData result) {
                        AirCommunityGetFollowPostsBeanEvent event = new AirCommunityGetFollowPostsBeanEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setFollowPostsBean(new FollowPostsBean(result));
                        EventBus.getDefault().post(event);
                        // Replaces the cache only when feedTime is -1. Any other cursor value
                        // appends the returned page to the cached feed.
                        DBHelper.dbAddFeeds(getRealmInstance(), result.list, feedTime == -1);
                        for (ApiFeed apiFeed : result.list) {
                            // Only feed entries whose target is an ApiPost get a post update
                            // event. Other target types are cached and nothing more.
                            if (apiFeed.target instanceof ApiPost) {
                                postUpdatePostEvent(eventId, ((ApiPost) apiFeed.target).id, true);
                            }
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunityGetFollowPostsBeanEvent event = new AirCommunityGetFollowPostsBeanEvent(eventId);
                        // -16014 for the follow-feed request.
                        event.setErrorCode(-16014);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunityGetFollowPostsBeanEvent event = new AirCommunityGetFollowPostsBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Network only. The recommended users are sent as a raw list and then cached.
     */
    private void getFeedRecommendUsers(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        AirRxNetworkHelper.<GetRecommendUsersResultData>pack(AirApi.getFeedRecommendUser(), GetRecommendUsersResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<GetRecommendUsersResultData>() {
                    @Override
                    public void onApiSuccess(GetRecommendUsersResultData result) {
                        AirCommunityGetFeedRecommendUsersEvent event = new AirCommunityGetFeedRecommendUsersEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        // The event carries the raw account list, not a bean, so listeners work
                        // with the API structs directly.
                        event.setRecommendUsers(result.accountsList);
                        EventBus.getDefault().post(event);
                        // Cached with no empty-list check, unlike the two search-user requests, so
                        // dbAddUsers receives whatever list came back.
                        DBHelper.dbAddUsers(getRealmInstance(), result.accountsList);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunityGetFeedRecommendUsersEvent event = new AirCommunityGetFeedRecommendUsersEvent(eventId);
                        // -16030, the largest code in the -16xxx range used by this class.
                        event.setErrorCode(-16030);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunityGetFeedRecommendUsersEvent event = new AirCommunityGetFeedRecommendUsersEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    private void doLike(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final String postId = bundle.getString(KEY_POST_ID);
        // The local write and the CACHE update come before the network call, so the UI changes
        // right away. The result of doLike is never reported.
        DBHelper.dbAddLike(getRealmInstance(), postId);
        // false gives a CACHE update, because only the local write has happened so far.
        postUpdatePostEvent(eventId, postId, false);
        AirRxNetworkHelper.<DoLikeResultData>pack(AirApi.doLike(postId), DoLikeResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<DoLikeResultData>() {
                    // Nothing to do on success, because the cache already holds the like.
                    @Override
                    public void onApiSuccess(DoLikeResultData doLikeResultData) {
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    private void unLike(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final String postId = bundle.getString(KEY_POST_ID);
        // Removes the like locally before the server call, just as doLike adds it first.
        DBHelper.dbDeleteLike(getRealmInstance(), postId);
        postUpdatePostEvent(eventId, postId, false);
        AirRxNetworkHelper.<UndoLikeResultData>pack(AirApi.undoLike(postId), UndoLikeResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<UndoLikeResultData>() {
                    // No action on success, because the cache already lacks the like.
                    @Override
                    public void onApiSuccess(UndoLikeResultData doLikeResultData) {
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    private void doFollow(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final int userId = bundle.getInt(KEY_USER_ID);
        // With no logged-in user instance, nothing happens and no event is posted.
        if (LoginUser.getInstance() != null) {
            // Marks userId as followed in the cache before the server confirms.
            DBHelper.dbAddFollow(getRealmInstance(), userId);
            AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
            event.setErrorCode(0);
            event.setResultType(AirCommunityUserUpdateEvent.ResultType.CACHE);
            // The event names the followed user, not the logged-in one that the profile setters
            // name.
            event.setUserId(userId);
            EventBus.getDefault().post(event);
            AirRxNetworkHelper.<DoFollowResultData>pack(AirApi.doFollow(userId), DoFollowResultData.class)
                    .observeOn(Schedulers.from(AirCommunityController.this))
                    .subscribe(new InstaApiSubscriber<DoFollowResultData>() {
                        // Neither success nor failure posts anything, so the earlier CACHE event
                        // is the caller's only reply.
                        @Override
                        public void onApiSuccess(DoFollowResultData result) {
                        }

                        @Override
                        public void onApiError(InstaApiError error) {
                            error.printStackTrace();
                        }

                        @Override
                        public void onPlainError(Throwable e) {
                            e.printStackTrace();
                        }
                    });
        }
    }

    private void unFollow(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final int userId = bundle.getInt(KEY_USER_ID);
        if (LoginUser.getInstance() != null) {
            // Removes the follow locally first. The server outcome is only logged.
            DBHelper.dbDeleteFollow(getRealmInstance(), userId);
            AirCommunityUserUpdateEvent event = new AirCommunityUserUpdateEvent(eventId);
            event.setErrorCode(0);
            event.setResultType(AirCommunityUserUpdateEvent.ResultType.CACHE);
            event.setUserId(userId);
            EventBus.getDefault().post(event);
            AirRxNetworkHelper.<UndoFollowResultData>pack(AirApi.undoFollow(userId), UndoFollowResultData.class)
                    .observeOn(Schedulers.from(AirCommunityController.this))
                    .subscribe(new InstaApiSubscriber<UndoFollowResultData>() {
                        @Override
                        public void onApiSuccess(UndoFollowResultData result) {
                        }

                        @Override
                        public void onApiError(InstaApiError error) {
                            error.printStackTrace();
                        }

                        @Override
                        public void onPlainError(Throwable e) {
                            e.printStackTrace();
                        }
                    });
        }
    }

    private void doFollowOfficial(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        // AirApi.doFollowOfficial takes no arguments, so apart from eventId nothing is read from
        // the bundle for this request.
        AirRxNetworkHelper.<DoFollowOfficialResultData>pack(AirApi.doFollowOfficial(), DoFollowOfficialResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<DoFollowOfficialResultData>() {
                    @Override
                    public void onApiSuccess(DoFollowOfficialResultData result) {
                        // The server data is only logged.
                        sLogger.i("DoFollowOfficialResultData " + result.getData().toString());
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    private void getSearchRecommendTags(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        int size = bundle.getInt(KEY_SIZE);
        // size is forwarded unchanged. Nothing is read from or written to the cache.
        AirRxNetworkHelper.<GetSearchRecommendTagsResultData>pack(AirApi.getSearchRecommendTags(size), GetSearchRecommendTagsResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<GetSearchRecommendTagsResultData>() {
                    @Override
                    public void onApiSuccess(GetSearchRecommendTagsResultData result) {
                        AirCommunitySearchRecommendTagsEvent event = new AirCommunitySearchRecommendTagsEvent(eventId);
                        event.setRecommendTagsBean(new RecommendTagsBean(result));
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunitySearchRecommendTagsEvent event = new AirCommunitySearchRecommendTagsEvent(eventId);
                        // -16023 for the recommended-tags request.
                        event.setErrorCode(-16023);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunitySearchRecommendTagsEvent event = new AirCommunitySearchRecommendTagsEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    private void getSearchTags(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        String keyWord = bundle.getString(KEY_VALUE);
        int size = bundle.getInt(KEY_SIZE);
        // keyWord and size are forwarded unchanged, and the matching tags are not cached.
        AirRxNetworkHelper.<GetSearchTagsResultData>pack(AirApi.getSearchTags(keyWord, size), GetSearchTagsResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<GetSearchTagsResultData>() {
                    @Override
                    public void onApiSuccess(GetSearchTagsResultData result) {
                        AirCommunitySearchTagsEvent event = new AirCommunitySearchTagsEvent(eventId);
                        event.setTagsBean(new TagsBean(result));
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunitySearchTagsEvent event = new AirCommunitySearchTagsEvent(eventId);
                        // -16024 for the tag search.
                        event.setErrorCode(-16024);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunitySearchTagsEvent event = new AirCommunitySearchTagsEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    private void getSearchRecommendUsers(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        int size = bundle.getInt(KEY_SIZE);
        // size is forwarded unchanged.
        AirRxNetworkHelper.<GetSearchRecommendUsersResultData>pack(AirApi.getSearchRecommendUsers(size), GetSearchRecommendUsersResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<GetSearchRecommendUsersResultData>() {
                    @Override
                    public void onApiSuccess(GetSearchRecommendUsersResultData result) {
                        AirCommunitySearchRecommendUsersEvent event = new AirCommunitySearchRecommendUsersEvent(eventId);
                        event.setRecommendUsersBean(new RecommendUsersBean(result));
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        // The cache write is skipped for an empty list. The event is still posted.
                        if (result.accountsList.size() > 0) {
                            DBHelper.dbAddUsers(AirCommunityController.this.getRealmInstance(), result.accountsList);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunitySearchRecommendUsersEvent event = new AirCommunitySearchRecommendUsersEvent(eventId);
                        // -16026 for the recommended-users request.
                        event.setErrorCode(-16026);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunitySearchRecommendUsersEvent event = new AirCommunitySearchRecommendUsersEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    private void getSearchUsers(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        String keyWord = bundle.getString(KEY_VALUE);
        int size = bundle.getInt(KEY_SIZE);
        AirRxNetworkHelper.<GetSearchUsersResultData>pack(AirApi.getSearchUsers(keyWord, size), GetSearchUsersResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<GetSearchUsersResultData>() {
                    @Override
                    public void onApiSuccess(GetSearchUsersResultData result) {
                        AirCommunitySearchUsersEvent event = new AirCommunitySearchUsersEvent(eventId);
                        event.setUsersBean(new UsersBean(result));
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        // The same empty-list rule as the recommended users: an empty result still
                        // posts the event but writes nothing to the cache.
                        if (result.accountsList.size() > 0) {
                            DBHelper.dbAddUsers(AirCommunityController.this.getRealmInstance(), result.accountsList);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunitySearchUsersEvent event = new AirCommunitySearchUsersEvent(eventId);
                        // -16027 for the user search.
                        event.setErrorCode(-16027);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunitySearchUsersEvent event = new AirCommunitySearchUsersEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Local only. The event carries no data, and listeners re-query the history with
     * getSearchTagHistory.
     */
    private void addSearchTagHistory(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        String value = bundle.getString(KEY_VALUE);
        // No de-duplication happens here. How a repeated tag is stored is decided by
        // dbAddSearchTagHistory.
        DBHelper.dbAddSearchTagHistory(getRealmInstance(), value);
        AirCommunitySearchHistoryUpdateEvent event = new AirCommunitySearchHistoryUpdateEvent(eventId);
        event.setErrorCode(0);
        event.setResultType(AirCommunitySearchHistoryUpdateEvent.ResultType.CACHE);
        EventBus.getDefault().post(event);
    }

    /**
     * Copies the values into a plain list so the event does not carry Realm objects out of this
     * thread.
     */
    private void getSearchTagHistory(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        RealmList<DBString> dbHistory = DBHelper.dbQuerySearchTagHistory(getRealmInstance());
        List<String> history = new ArrayList<>();
        // Each value is read while still on the controller thread, before the list leaves in the
        // event.
        for (DBString dbString : dbHistory) {
            history.add(dbString.realmGet$value());
        }
        AirCommunityGetSearchHistoryEvent event = new AirCommunityGetSearchHistoryEvent(eventId);
        event.setTagList(history);
        event.setErrorCode(0);
        event.setResultType(AirCommunityGetSearchHistoryEvent.ResultType.CACHE);
        EventBus.getDefault().post(event);
    }

    /**
     * Local only. Removes the given tag from the stored history and posts the same data-free
     * update event, so listeners re-query.
     */
    private void deleteSearchTagHistory(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        String value = bundle.getString(KEY_VALUE);
        DBHelper.dbDeleteSearchTagHistory(getRealmInstance(), value);
        AirCommunitySearchHistoryUpdateEvent event = new AirCommunitySearchHistoryUpdateEvent(eventId);
        event.setErrorCode(0);
        event.setResultType(AirCommunitySearchHistoryUpdateEvent.ResultType.CACHE);
        EventBus.getDefault().post(event);
    }

    /**
     * Local only. Clears the whole stored history, then posts the same update event as a single
     * delete.
     */
    private void deleteAllSearchTagHistory(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        DBHelper.dbDeleteAllSearchTagHistory(getRealmInstance());
        AirCommunitySearchHistoryUpdateEvent event = new AirCommunitySearchHistoryUpdateEvent(eventId);
        event.setErrorCode(0);
        event.setResultType(AirCommunitySearchHistoryUpdateEvent.ResultType.CACHE);
        EventBus.getDefault().post(event);
    }

    private void getSearchTagInfo(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        String tag = bundle.getString(KEY_VALUE);
        // The tag name is forwarded unchanged, and the result is not cached.
        AirRxNetworkHelper.<GetSearchTagInfoResultData>pack(AirApi.getSearchTagInfo(tag), GetSearchTagInfoResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<GetSearchTagInfoResultData>() {
                    @Override
                    public void onApiSuccess(GetSearchTagInfoResultData getSearchTagInfoResultData) {
                        AirCommunityGetSearchTagInfoEvent event = new AirCommunityGetSearchTagInfoEvent(eventId);
                        event.setTagInfoBean(new TagInfoBean(getSearchTagInfoResultData));
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        // Server code 5006 is turned into a successful event with a null bean, so
                        // listeners must treat errorCode 0 with no TagInfoBean as "no such tag".
                        // All other API errors post -16025.
                        if (error.errorCode == 5006) {
                            //标签不存在
                            AirCommunityGetSearchTagInfoEvent event = new AirCommunityGetSearchTagInfoEvent(eventId);
                            event.setTagInfoBean(null);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            event.setErrorCode(0);
                            EventBus.getDefault().post(event);
                        } else {
                            error.printStackTrace();
                            AirCommunityGetSearchTagInfoEvent event = new AirCommunityGetSearchTagInfoEvent(eventId);
                            // -16025 for every API error other than the missing-tag code.
                            event.setErrorCode(-16025);
                            event.setError(error.errorCode);
                            event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                            EventBus.getDefault().post(event);
                        }
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunityGetSearchTagInfoEvent event = new AirCommunityGetSearchTagInfoEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    private void getTagPopularPosts(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        String tag = bundle.getString(KEY_VALUE);
        int page = bundle.getInt(KEY_PAGE);
        String lastId = bundle.getString(KEY_POST_ID);
        // page here is the page size stored under KEY_PAGE, and lastId is the cursor.
        AirRxNetworkHelper.<GetTagPopularPostsResultData>pack(AirApi.getTagPopularPosts(tag, page, lastId), GetTagPopularPostsResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<GetTagPopularPostsResultData>() {
                    @Override
                    public void onApiSuccess(GetTagPopularPostsResultData result) {
                        AirCommunityGetTagPopularPostsEvent event = new AirCommunityGetTagPopularPostsEvent(eventId);
                        event.setTagPopularPostsBean(new TagPopularPostsBean(result));
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        // Merged into the general post cache with no tag-specific list. Each post
                        // then gets a NETWORK update.
                        DBHelper.dbAddPosts(AirCommunityController.this.getRealmInstance(), result.apiPosts);
                        for (ApiPost apiPost : result.apiPosts) {
                            postUpdatePostEvent(eventId, apiPost.id, true);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunityGetTagPopularPostsEvent event = new AirCommunityGetTagPopularPostsEvent(eventId);
                        // -16028 for the tag's popular posts.
                        event.setErrorCode(-16028);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunityGetTagPopularPostsEvent event = new AirCommunityGetTagPopularPostsEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    private void getTagRecentPosts(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        String tag = bundle.getString(KEY_VALUE);
        // As in getTagPopularPosts, KEY_PAGE holds the page size here, not a page index.
        int page = bundle.getInt(KEY_PAGE);
        String lastId = bundle.getString(KEY_POST_ID);
        AirRxNetworkHelper.<GetTagRecentPostsResultData>pack(AirApi.getTagRecentPosts(tag, page, lastId), GetTagRecentPostsResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<GetTagRecentPostsResultData>() {
                    @Override
                    public void onApiSuccess(GetTagRecentPostsResultData result) {
                        AirCommunityGetTagRecentPostsEvent event = new AirCommunityGetTagRecentPostsEvent(eventId);
                        event.setTagRecentPostsBean(new TagRecentPostsBean(result));
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                        DBHelper.dbAddPosts(AirCommunityController.this.getRealmInstance(), result.apiPosts);
                        for (ApiPost apiPost : result.apiPosts) {
                            postUpdatePostEvent(eventId, apiPost.id, true);
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunityGetTagRecentPostsEvent event = new AirCommunityGetTagRecentPostsEvent(eventId);
                        // -16029 for the tag's recent posts.
                        event.setErrorCode(-16029);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunityGetTagRecentPostsEvent event = new AirCommunityGetTagRecentPostsEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Only the log shows the result, and no event is posted. The analytics for this request
     * already ran in the public tagEntry.
     */
    private void tagEntry(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        String tag = bundle.getString(KEY_VALUE);
        String entry = bundle.getString(KEY_ENTRY);
        String entryType = bundle.getString(KEY_ENTRY_TYPE);
        // tag, entryType and entry are forwarded unchanged. Success is only logged.
        AirRxNetworkHelper.<EntryTagResultData>pack(AirApi.entryTag(tag, entryType, entry), EntryTagResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<EntryTagResultData>() {
                    @Override
                    public void onApiSuccess(EntryTagResultData result) {
                        sLogger.i("entryTagResult:" + result.toString());
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * No event is posted for any outcome. The caller only learns that the request was queued.
     */
    private void report(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        String type = bundle.getString(KEY_REPORT_TYPE);
        String targetId = bundle.getString(KEY_TARGET_ID);
        String content = bundle.getString(KEY_REPORT_CONTENT);
        // type, target id and content are forwarded unchanged. Success and failure are both silent
        // to listeners.
        AirRxNetworkHelper.<ReportResultData>pack(AirApi.report(type, targetId, content), ReportResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<ReportResultData>() {
                    @Override
                    public void onApiSuccess(ReportResultData reportResultData) {
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    private void setPublic(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final String postId = bundle.getString(KEY_POST_ID);
        final boolean isPublic = bundle.getBoolean(KEY_IS_PUBLIC);
        // The comma-joined postId goes out in one server call, so on failure none of the ids is
        // changed locally.
        AirRxNetworkHelper.<SetPublicResultData>pack(AirApi.setPublic(postId, isPublic), SetPublicResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<SetPublicResultData>() {
                    @Override
                    public void onApiSuccess(SetPublicResultData result) {
                        // Splits the same comma-joined id string that was sent to the server, so
                        // each post is updated locally.
                        if (postId != null) {
                            // For example, "a,b" yields a and b, and each is written and
                            // announced. A trailing comma adds no empty id, because split drops
                            // trailing empty strings.
                            String[] postIds = postId.split(",");
                            for (String str : postIds) {
                                AirCommunityController.sLogger.i("dbgpostId:" + str);
                                DBHelper.dbSetPublic(getRealmInstance(), str, isPublic);
                                // false makes these CACHE updates even though the server has
                                // already confirmed the change.
                                postUpdatePostEvent(eventId, str, false);
                            }
                        }
                        // One privacy event for the whole batch, posted after every per-id update.
                        AirCommunitySetPrivacyEvent event = new AirCommunitySetPrivacyEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunitySetPrivacyEvent event = new AirCommunitySetPrivacyEvent(eventId);
                        // -16022, and on failure the cached visibility stays as it was.
                        event.setErrorCode(-16022);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunitySetPrivacyEvent event = new AirCommunitySetPrivacyEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        e.printStackTrace();
                    }
                });
    }

    private void getBanners(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        RealmList<DBBanner> dbBanners = DBHelper.dbQueryBanners(getRealmInstance());
        AirCommunityGetBannersBeanEvent event = new AirCommunityGetBannersBeanEvent(eventId);
        event.setErrorCode(0);
        event.setResultType(AirCommunityGetBannersBeanEvent.ResultType.CACHE);
        event.setBannersBean(new BannersBean(dbBanners));
        EventBus.getDefault().post(event);
        // The platform string passed here selects which banners the server returns.
        AirRxNetworkHelper.<BannerResultData>pack(AirApi.banner("one_android"), BannerResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<BannerResultData>() {
                    @Override
                    public void onApiSuccess(BannerResultData result) {
                        AirCommunityGetBannersBeanEvent event = new AirCommunityGetBannersBeanEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityGetBannersBeanEvent.ResultType.NETWORK);
                        event.setBannersBean(new BannersBean(result));
                        EventBus.getDefault().post(event);
                        // Banners are cached only after the NETWORK event. The next getBanners
                        // call will send them as its CACHE result.
                        DBHelper.dbAddBanners(AirCommunityController.this.getRealmInstance(), result.banners);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunityGetBannersBeanEvent event = new AirCommunityGetBannersBeanEvent(eventId);
                        // -16016 for the banner request. The CACHE event already posted is not
                        // withdrawn.
                        event.setErrorCode(-16016);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunityGetBannersBeanEvent event = new AirCommunityGetBannersBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    private void deletePost(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final String postIds = bundle.getString(KEY_POST_ID);
        // The whole joined string goes to the server in one call.
        AirRxNetworkHelper.<DeleteShareResultData>pack(AirApi.deleteShare(postIds), DeleteShareResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<DeleteShareResultData>() {
                    @Override
                    public void onApiSuccess(DeleteShareResultData deleteShareResultData) {
                        // This assumes postIds is not null, which holds when deletePost was called
                        // with an id string.
                        for (String postId : postIds.split(",")) {
                            // Removes each id from the own-posts cache only. For example, "a,b"
                            // removes a and then b, and the event that follows carries "a,b".
                            DBHelper.dbDeleteSelfPost(AirCommunityController.this.getRealmInstance(), postId);
                        }
                        AirCommunityPostDeleteEvent event = new AirCommunityPostDeleteEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setPostId(postIds);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunityPostDeleteEvent event = new AirCommunityPostDeleteEvent(eventId);
                        // -16015, and on failure no id is removed from the cache.
                        event.setErrorCode(-16015);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunityPostDeleteEvent event = new AirCommunityPostDeleteEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * Same cache/network flags as getHomeUserInfoBean. A cache miss is reported as -9997 on the
     * CACHE event.
     */
    private void getPost(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final String postId = bundle.getString(KEY_POST_ID);
        boolean needCache = bundle.getBoolean(KEY_USE_CACHE);
        boolean needNet = bundle.getBoolean(KEY_USE_NET);
        if (needCache) {
            // Looked up by id in the general post cache that list, tag and post requests fill.
            DBPost dbPost = DBHelper.dbQueryPost(getRealmInstance(), postId);
            AirCommunityPostBeanEvent event = new AirCommunityPostBeanEvent(eventId);
            event.setResultType(AirCommunityPostBeanEvent.ResultType.CACHE);
            if (dbPost == null) {
                event.setErrorCode(FrameworksAppConstants.ErrorCode.DB_ERROR);
            } else {
                Post post = new Post(dbPost);
                event.setErrorCode(0);
                event.setPostBean(new PostBean(post));
            }
            EventBus.getDefault().post(event);
        }
        if (needNet) {
            AirRxNetworkHelper.<GetPostInfoResultData>pack(AirApi.getPostInfo(postId), GetPostInfoResultData.class)
                    .observeOn(Schedulers.from(AirCommunityController.this))
                    .subscribe(new InstaApiSubscriber<GetPostInfoResultData>() {
                        @Override
                        public void onApiSuccess(GetPostInfoResultData result) {
                            AirCommunityPostBeanEvent event = new AirCommunityPostBeanEvent(eventId);
                            event.setResultType(AirCommunityPostBeanEvent.ResultType.NETWORK);
                            event.setErrorCode(0);
                            // Built from the API post directly, not re-read from the cache, which
                            // is written only afterwards.
                            event.setPostBean(new PostBean(new Post(result.apiPost)));
                            EventBus.getDefault().post(event);
                            // Wrapped in a one-item list so the shared list-based cache helper can
                            // be reused.
                            List<ApiPost> apiPosts = new ArrayList<>();
                            apiPosts.add(result.apiPost);
                            DBHelper.dbAddPosts(AirCommunityController.this.getRealmInstance(), apiPosts);
                        }

                        @Override
                        public void onApiError(InstaApiError error) {
                            AirCommunityPostBeanEvent event = new AirCommunityPostBeanEvent(eventId);
                            event.setResultType(AirCommunityPostBeanEvent.ResultType.NETWORK);
                            // -16018 for the single-post request.
                            event.setErrorCode(-16018);
                            event.setError(error.errorCode);
                            EventBus.getDefault().post(event);
                            error.printStackTrace();
                        }

                        @Override
                        public void onPlainError(Throwable e) {
                            AirCommunityPostBeanEvent event = new AirCommunityPostBeanEvent(eventId);
                            event.setResultType(AirCommunityPostBeanEvent.ResultType.NETWORK);
                            event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                            EventBus.getDefault().post(event);
                            e.printStackTrace();
                        }
                    });
        }
    }

    private void addRecordShareOut(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final String postId = bundle.getString(KEY_POST_ID);
        String platform = bundle.getString(KEY_PLATFORM);
        // postId and platform are forwarded unchanged, and nothing is cached.
        AirRxNetworkHelper.<RecordShareOutResultData>pack(AirApi.recordShareOut(postId, platform), RecordShareOutResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<RecordShareOutResultData>() {
                    @Override
                    public void onApiSuccess(RecordShareOutResultData result) {
                        // Share-out recording is only logged, and no event is posted.
                        sLogger.i("dbg add Record count from shareOut" + postId);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    private void addPostVisit(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final String postId = bundle.getString(KEY_POST_ID);
        // Chooses between two independent paths. A missing key reads as false and selects the
        // stay-visit path.
        boolean fromClick = bundle.getBoolean(KEY_FROM_CLICK);
        final int userId = bundle.getInt(KEY_USER_ID);
        final String entry = bundle.getString(KEY_ENTRY);
        // Clicks are always sent to the server and are not tracked locally.
        if (fromClick) {
            // Every click call reaches the server. For example, three calls for one post record
            // three clicks.
            AirRxNetworkHelper.<RecordClickResultData>pack(AirApi.recordClick(postId), RecordClickResultData.class)
                    .observeOn(Schedulers.from(AirCommunityController.this))
                    .subscribe(new InstaApiSubscriber<RecordClickResultData>() {
                        @Override
                        public void onApiSuccess(RecordClickResultData result) {
                            sLogger.i("dbg add visit count from click" + postId + "," + result.count + ".");
                        }

                        @Override
                        public void onApiError(InstaApiError error) {
                            error.printStackTrace();
                        }

                        @Override
                        public void onPlainError(Throwable e) {
                            e.printStackTrace();
                        }
                    });
        } else if (!DBHelper.dbQueryExistPostForVisit(getRealmInstance(), postId)) {
            // The mark is written before the request, so a repeat call while this one is in flight
            // finds it and sends nothing.
            DBHelper.dbAddPostForVisit(getRealmInstance(), postId);
            AirRxNetworkHelper.<RecordStayTimeResultData>pack(AirApi.recordStayTime(postId), RecordStayTimeResultData.class)
                    .observeOn(Schedulers.from(AirCommunityController.this))
                    .subscribe(new InstaApiSubscriber<RecordStayTimeResultData>() {
                        @Override
                        public void onApiSuccess(RecordStayTimeResultData result) {
                            // Marks the post again after success, on top of the mark set before
                            // sending.
                            DBHelper.dbAddPostForVisit(getRealmInstance(), postId);
                            // Analytics runs only on success, using the creator id and entry from
                            // the bundle.
                            UmengCommunityAnalytics.Community_ViewCover(entry, userId);
                            sLogger.i("dbg add visit count from delay" + postId + "," + result.count + ".");
                        }

                        @Override
                        public void onApiError(InstaApiError error) {
                            // Removing the mark on failure lets a later visit to this post try
                            // again.
                            DBHelper.dbDeletePostForVisit(getRealmInstance(), postId);
                            error.printStackTrace();
                        }

                        @Override
                        public void onPlainError(Throwable e) {
                            DBHelper.dbDeletePostForVisit(getRealmInstance(), postId);
                            e.printStackTrace();
                        }
                    });
        }
    }

    private void getUnReadActionCount(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        AirRxNetworkHelper.<GetUnreadCountResultData>pack(AirApi.getUnreadCount(), GetUnreadCountResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<GetUnreadCountResultData>() {
                    @Override
                    public void onApiSuccess(GetUnreadCountResultData getUnreadCountResultData) {
                        AirCommunityUnReadActionEvent event = new AirCommunityUnReadActionEvent(eventId);
                        event.setResultType(AirCommunityUnReadActionEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        // Only the count goes to listeners, and nothing is cached.
                        event.setCount(getUnreadCountResultData.count);
                        EventBus.getDefault().post(event);
                        sLogger.i("dbggetUnReadActionCount" + event.getCount());
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                        AirCommunityUnReadActionEvent event = new AirCommunityUnReadActionEvent(eventId);
                        event.setResultType(AirCommunityUnReadActionEvent.ResultType.NETWORK);
                        event.setError(error.errorCode);
                        // This request reports an API failure as -9999, not a -16xxx code.
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.ERROR);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        AirCommunityUnReadActionEvent event = new AirCommunityUnReadActionEvent(eventId);
                        event.setResultType(AirCommunityUnReadActionEvent.ResultType.NETWORK);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    private void getUserNoticeList(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final long lastTime = bundle.getLong(KEY_FEED_TIME);
        boolean needCache = bundle.getBoolean(KEY_USE_CACHE);
        if (needCache) {
            // Cached notifications from earlier first pages and appended pages.
            RealmList<DBNotification> dbNotifications = DBHelper.dbQueryNotifications(getRealmInstance());
            AirCommunityGetUserNoticeListBeanEvent event = new AirCommunityGetUserNoticeListBeanEvent(eventId);
            event.setErrorCode(0);
            event.setResultType(AirCommunityGetUserNoticeListBeanEvent.ResultType.CACHE);
            event.setNotificationsBean(new NotificationsBean(dbNotifications));
            EventBus.getDefault().post(event);
        }
        // Sends lastTime as the cursor with page size 20.
        AirRxNetworkHelper.<ListUserNoticeResultData>pack(AirApi.listUserNotice(lastTime, 20), ListUserNoticeResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<ListUserNoticeResultData>() {
                    @Override
                    public void onApiSuccess(ListUserNoticeResultData result) {
                        AirCommunityGetUserNoticeListBeanEvent event = new AirCommunityGetUserNoticeListBeanEvent(eventId);
                        event.setErrorCode(0);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        event.setNotificationsBean(new NotificationsBean(result));
                        EventBus.getDefault().post(event);
                        // lastTime == -1 is the first page: it replaces the cached notifications
                        // and triggers setNoticeRead. Older pages only add to the cache.
                        DBHelper.dbAddNotifications(getRealmInstance(), result.notices, lastTime == -1);
                        if (lastTime == -1) {
                            // Called only after the first page has been stored, so the read mark
                            // follows a successful refresh.
                            setNoticeRead();
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityGetUserNoticeListBeanEvent event = new AirCommunityGetUserNoticeListBeanEvent(eventId);
                        // -16017, and on failure nothing is marked read.
                        event.setErrorCode(-16017);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityGetUserNoticeListBeanEvent event = new AirCommunityGetUserNoticeListBeanEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Marks all notices read on the server. On success it asks BackgroundTaskController to refresh
     * the unread count right away.
     */
    private void setNoticeRead() {
        // Sends the literal "all" as the setRead argument. Failures are only printed and never
        // reach the notice listener.
        AirRxNetworkHelper.<SetReadResultData>pack(AirApi.setRead("all"), SetReadResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<SetReadResultData>() {
                    @Override
                    public void onApiSuccess(SetReadResultData result) {
                        BackgroundTaskController.getInstance().getUnReadNotificationCountNow();
                        sLogger.i("dbgsuccess");
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Page size is fixed at 20, and there is no caching.
     */
    private void getContentPublished(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        int page = bundle.getInt(KEY_PAGE);
        // Sends the caller's page with 20 items per page to listMyUnlistShare.
        AirRxNetworkHelper.<ListMyUnlistShareResultData>pack(AirApi.listMyUnlistShare(page, 20), ListMyUnlistShareResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<ListMyUnlistShareResultData>() {
                    @Override
                    public void onApiSuccess(ListMyUnlistShareResultData result) {
                        AirCommunityContentPublishedEvent event = new AirCommunityContentPublishedEvent(eventId);
                        event.setResultType(AirCommunityContentPublishedEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        ContentPublishedsBean contentPublishedsBean = new ContentPublishedsBean(result);
                        event.setContentPublishedsBean(contentPublishedsBean);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityContentPublishedEvent event = new AirCommunityContentPublishedEvent(eventId);
                        // -16019 for the content-published request.
                        event.setErrorCode(-16019);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityContentPublishedEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityContentPublishedEvent event = new AirCommunityContentPublishedEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityContentPublishedEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        e.printStackTrace();
                    }
                });
    }

    private void getRecoverCount(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        String serial = bundle.getString(KEY_SERIAL);
        AirRxNetworkHelper.<CheckRecoverCountResultData>pack(AirApi.checkRecoverCount(serial), CheckRecoverCountResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<CheckRecoverCountResultData>() {
                    @Override
                    public void onApiSuccess(CheckRecoverCountResultData result) {
                        AirCommunityRecoverCountEvent event = new AirCommunityRecoverCountEvent(eventId);
                        event.setResultType(AirCommunityRecoverCountEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        // The server's count is the only payload, so listeners get no post data
                        // from this request.
                        event.setCount(result.count);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityRecoverCountEvent event = new AirCommunityRecoverCountEvent(eventId);
                        // -16020 for the recover-count request.
                        event.setErrorCode(-16020);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityRecoverCountEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityRecoverCountEvent event = new AirCommunityRecoverCountEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityRecoverCountEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        e.printStackTrace();
                    }
                });
    }

    private void recover(Bundle bundle) {
        final int eventId = bundle.getInt(KEY_EVENT_ID);
        final String serial = bundle.getString(KEY_SERIAL);
        AirRxNetworkHelper.<RecoverResultData>pack(AirApi.recover(serial), RecoverResultData.class)
                .observeOn(Schedulers.from(AirCommunityController.this))
                .subscribe(new InstaApiSubscriber<RecoverResultData>() {
                    @Override
                    public void onApiSuccess(RecoverResultData result) {
                        AirCommunityRecoveryEvent event = new AirCommunityRecoveryEvent(eventId);
                        event.setResultType(AirCommunityRecoveryEvent.ResultType.NETWORK);
                        event.setErrorCode(0);
                        // The server's recover_count becomes the event's count.
                        event.setCount(result.recover_count);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AirCommunityRecoveryEvent event = new AirCommunityRecoveryEvent(eventId);
                        // -16021 for the recover request.
                        event.setErrorCode(-16021);
                        event.setError(error.errorCode);
                        event.setResultType(AirCommunityRecoveryEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        error.printStackTrace();
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        AirCommunityRecoveryEvent event = new AirCommunityRecoveryEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        // For a transport failure, -9998 is placed in both the request code and
                        // the error field.
                        event.setError(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        event.setResultType(AirCommunityRecoveryEvent.ResultType.NETWORK);
                        EventBus.getDefault().post(event);
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Public, but it reads the controller's Realm, so it must run on the controller thread;
     * outside code should use getUser(int, int). The result goes into setError and not
     * setErrorCode: 0 when the user is cached, -9997 when not.
     */
    public void getUser(Bundle bundle) {
        int eventId = bundle.getInt(KEY_EVENT_ID);
        int userId = bundle.getInt(KEY_USER_ID);
        // Looks up the DBUser row, which is separate from the DBUserInfo profile that
        // getHomeUserInfoBean reads.
        DBUser dbUser = DBHelper.dbQueryUser(getRealmInstance(), userId);
        AirCommunityGetUserEvent event;
        if (dbUser != null) {
            User user = new User(dbUser);
            event = new AirCommunityGetUserEvent(eventId);
            event.setUser(user);
            event.setError(0);
            event.setResultType(AirCommunityGetUserEvent.ResultType.CACHE);
        } else {
            event = new AirCommunityGetUserEvent(eventId);
            event.setError(FrameworksAppConstants.ErrorCode.DB_ERROR);
            event.setResultType(AirCommunityGetUserEvent.ResultType.CACHE);
        }
        // One event in either case. With no network step, this is the only reply for the eventId.
        EventBus.getDefault().post(event);
    }

    /**
     * Tells listeners that postId may have changed, so they should re-read it. isNet chooses a
     * NETWORK or CACHE result type: false for optimistic local edits, true after server data has
     * been stored.
     */
    private static void postUpdatePostEvent(int eventId, String postId, boolean isNet) {
        // Static and stateless. Every caller in this class runs it on the controller thread, after
        // its own cache write or optimistic edit.
        AirCommunityPostUpdateEvent postUpdateEvent = new AirCommunityPostUpdateEvent(eventId);
        postUpdateEvent.setPostId(postId);
        postUpdateEvent.setResultType(isNet ? AirCommunityEvent.ResultType.NETWORK : AirCommunityEvent.ResultType.CACHE);
        // Uses setError(0), as getUser does, rather than setErrorCode.
        postUpdateEvent.setError(0);
        EventBus.getDefault().post(postUpdateEvent);
    }
}
