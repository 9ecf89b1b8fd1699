/*
 * Renders one community post as a list card and routes the user's actions on it. setPost, or
 * setFeed, which binds the feed's target post, cancels the previous cache download and cover
 * request. It then calls updateUI(PAYLOAD_ALL), which starts a media cache download, rebuilds the
 * sized cover, refreshes text and controls, and draws the media-type badge and spinner. Download
 * results come back through EventBus to onAirDownloadResultEvent, which matches them to this view
 * by URL or event id, updates mIsCacheExist and mIsCacheDownloading, and redraws only the badge.
 * The view registers with EventBus when it is constructed, so its owner must call unregister when
 * discarding it. Mode decides which parts are shown and whether the header comes from a Feed;
 * actions go to AirCommunityController, and media taps and title expansion go to the host through
 * IOnPostViewListener.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.IGroupsDependency;
import com.melsatra.insta360.analytics.umeng.UmengProfilePageAnalytics;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360.community.event.AirCommunityPostDeleteEvent;
import com.melsatra.insta360.community.model.struct.Comment;
import com.melsatra.insta360.community.model.struct.Feed;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.AirCommunitySingleSelectDialog;
import com.melsatra.insta360.community.ui.community.CommentActivity;
import com.melsatra.insta360.community.ui.community.TagActivity;
import com.melsatra.insta360.community.ui.community.bean.MenuItem;
import com.melsatra.insta360.community.ui.community.listener.SpannableClickListener;
import com.melsatra.insta360.community.ui.community.listener.TextClickableSpan;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.community.ui.view.popupwindow.PopupMenuWindow;
import com.melsatra.insta360.community.util.CommunityDiskLruCache;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.event.AirDownloadResultEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.model.manager.AirDownloadManager;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.DownloadParams;
import com.melsatra.insta360.ui.main.WebviewActivity;
import com.melsatra.insta360.util.SystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A white card built from the post layout. The public view fields let the host adapter reach its
 * parts. The private fields hold the bound post, the download state and the pending event ids that
 * incoming EventBus events are compared against.
 */
public class PostView extends RelativeLayout {

    /**
     * Keys for updateUI, from widest to narrowest. "all" redoes the download, cover, data and
     * badge; "data" redoes only text and controls; "reload_resources" restarts the download and
     * redraws the badge; "mediatype_and_loading" redraws only the badge and spinners.
     */
    public static final String PAYLOAD_ALL = "all";
    public static final String PAYLOAD_DATA = "data";
    public static final String PAYLOAD_RELOAD_RESOURCES = "reload_resources";
    public static final String PAYLOAD_MEDIATYPE_AND_LOADING = "mediatype_and_loading";

    private static final Logger sLogger = Logger.getLogger(PostView.class);

    /**
     * Fragment tags for the report, unpublish and delete dialogs, shown on the host activity's
     * fragment manager.
     */
    private static final String DIALOG_TAG_COMMUNITY_REPORT = "community_report";
    private static final String DIALOG_TAG_COMMUNITY_UNSUBMIT = "community_unsubmit";
    private static final String DIALOG_TAG_COMMUNITY_DELETE = "community_delete";

    /**
     * mIvMedia is replaced by a new ImageView on each updateImages, so a reference to it taken
     * before a rebind points at a view that is no longer in the layout.
     */
    public LinearLayout mLlHowToMakeTag;
    public ImageView mIvMedia;
    public ImageView mIvAvatar;
    public FrameLayout mMedia;
    public FollowView mFollowView;
    public TextView mTvTagTitle;
    public LinearLayout mLlBottom;
    public ExpandableTextView mTvCommentOne;
    public LinearLayout mBtnComment;
    public ImageView mIvDevice;
    public ImageView mIvMore;
    public TextView mTvTimestamp;
    public TextView mTvLike;
    public ImageView mIvBadge;
    public TextView mTvCommentMore;
    public TextView mTvVisitor;
    public View mCommentDivider;
    public ExpandableTextView mTvCommentTwo;
    public LinearLayout mBtnLike;
    public ExpandableTextView mTvTitle;
    public ImageView mIvLock;
    public ImageView mIvFlag;
    public TextView mTvLocation;
    public CircularProgress mCpMediaProgressCenter;
    public ImageView mIvMediaTypeCenter;
    public TextView mTvUsername;
    public CircularProgress mCpMediaProgress;
    public ImageView mIvMediaType;
    public TextView mTvComment;
    /**
     * Several actions cast this context to Activity or FrameworksActivity, so the view must be
     * created with such an activity as its context.
     */
    private Context mContext;
    /**
     * Starts as DEFAULT; FOLLOW makes the header read from mFeed, and the other values only change
     * which parts are shown.
     */
    private Mode mMode;
    private Post mPost;
    /**
     * Set only by setFeed, and read only in FOLLOW mode and as a fallback in getUserId.
     */
    private Feed mFeed;
    /**
     * True from the start of downloadCache until a matching result event arrives; together with
     * mIsCacheExist it picks the badge icon and decides whether the spinner shows.
     */
    private boolean mIsCacheDownloading;
    /**
     * Id of the current cache download, or -2 after stopDownload. Results for posts without a
     * download URL are matched against it.
     */
    private int mDownloadCacheEventId;
    /**
     * Cover size in pixels, computed in updateImages; also used as the video size fallback in
     * play2DVideo and in the visibility math.
     */
    private int mCoverWidth;
    private int mCoverHeight;
    private boolean mIsCacheExist;
    /**
     * Title width in pixels, 0 until measured once after layout in updateTitle; shared by the
     * title and both comment rows.
     */
    private int mExpandableTextViewWidth;
    /**
     * Whether the title is drawn expanded; it changes only through setTitleExpanded, not through
     * the title's own expand listener.
     */
    private boolean mIsTitleExpanded;
    private IOnPostViewListener mOnPostViewListener;
    /**
     * One link object reused for every share, so any field not overwritten keeps its value from an
     * earlier share.
     */
    private IGroupsDependency.ShareParamsLink mShareParamsLink;
    /**
     * Id of a pending share-thumbnail download; when its result arrives, the share is sent.
     */
    private int mDownloadThumbnailEventId;
    private String mShareTargetId;
    /**
     * Id of the last delete request, compared in onAirCommunityPostDeleteEvent.
     */
    private int mPostDeleteEventId;
    private String mAdapterName;
    /**
     * Reused by the visibility checks, so each call fills the same Rect instead of allocating a
     * new one.
     */
    private final Rect mCurrentViewRect = new Rect();

    /**
     * Glide target of the current cover load, or null when the post has no cover; cleared in
     * setPost so a late load does not land on a rebound view.
     */
    private Target mCoverTarget;

    /**
     * Every constructor funnels into initView, so all instances get the same layout, listeners and
     * EventBus registration.
     */
    public PostView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Passes 0 as the default style attribute.
     */
    public PostView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context);
    }

    public PostView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Sets default state, registers for events, inflates the post layout into this view, looks up
     * the children and attaches click listeners. The listeners read mPost when clicked, so they
     * act on whatever post is bound at that moment.
     */
    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        mContext = context;
        mMode = Mode.DEFAULT;
        mIsTitleExpanded = false;
        mShareParamsLink = new IGroupsDependency.ShareParamsLink();

        // From here on this view receives every download and delete event on the bus, not only its
        // own. The handlers filter them, and unregister must be called to stop delivery.
        EventBus.getDefault().register(this);

        // inflate view
        LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_community_post, this);

        // findViewById
        mIvAvatar = (ImageView) findViewById(R.id.community_post_view_iv_avatar);
        // The lookups below depend on the ids in the inflated layout; a missing id yields null,
        // and a wrong widget type fails the cast at once.
        mFollowView = (FollowView) findViewById(R.id.community_post_view_follow);
        mTvTagTitle = (TextView) findViewById(R.id.community_post_view_tv_tag);
        mLlBottom = (LinearLayout) findViewById(R.id.community_post_view_bottom);
        mTvCommentOne = (ExpandableTextView) findViewById(R.id.community_post_view_tv_comment_two);
        mLlHowToMakeTag = (LinearLayout) findViewById(R.id.community_post_view_ll_how_to_make_tag);
        mIvDevice = (ImageView) findViewById(R.id.community_post_view_iv_device);
        mIvMore = (ImageView) findViewById(R.id.community_post_view_iv_more);
        mTvTimestamp = (TextView) findViewById(R.id.community_post_view_tv_timestamp);
        mTvLike = (TextView) findViewById(R.id.community_post_view_tv_like);
        mCommentDivider = findViewById(R.id.community_post_view_divider);
        mIvBadge = (ImageView) findViewById(R.id.community_post_view_iv_badge);
        mTvCommentMore = (TextView) findViewById(R.id.community_post_view_tv_comment_more);
        mTvVisitor = (TextView) findViewById(R.id.community_post_view_tv_visitor);
        mTvUsername = (TextView) findViewById(R.id.community_post_view_tv_username);
        mTvComment = (TextView) findViewById(R.id.community_post_view_tv_comment);
        mCpMediaProgress = (CircularProgress) findViewById(R.id.community_post_view_cp_media_progress);
        mCpMediaProgressCenter = (CircularProgress) findViewById(R.id.community_post_view_cp_media_progress_center);
        mTvCommentTwo = (ExpandableTextView) findViewById(R.id.community_post_view_tv_comment_one);
        mTvTitle = (ExpandableTextView) findViewById(R.id.community_post_view_tv_title);
        mIvMediaType = (ImageView) findViewById(R.id.community_post_view_iv_media_type);
        mIvMediaTypeCenter = (ImageView) findViewById(R.id.community_post_view_iv_media_type_center);
        mIvMedia = (ImageView) findViewById(R.id.community_post_view_iv_media);
        mMedia = (FrameLayout) findViewById(R.id.community_post_view_media);
        mBtnLike = (LinearLayout) findViewById(R.id.community_post_view_btn_like);
        mIvLock = (ImageView) findViewById(R.id.community_post_view_iv_lock);
        mTvLocation = (TextView) findViewById(R.id.community_post_view_tv_location);
        mBtnComment = (LinearLayout) findViewById(R.id.community_post_view_btn_comment);
        mIvFlag = (ImageView) findViewById(R.id.community_post_view_iv_flag);
        // Static labels; the tag label is overwritten per post in updateGeneral.
        mTvCommentMore.setText(FrameworksStringUtils.getInstance().getString(R.string.comment_more));
        mTvTagTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.how_to_make_tag));

        // Provisional avatar handler that uses the post owner. updateAvatar replaces it on each
        // data refresh with a handler bound to the user chosen for the mode.
        mIvAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPost.getUser() != null) {
                    UserHomeActivity.launch(mContext, mPost.getUser().getUserId(),
                        mPost.getUser().getUsername(), mAdapterName);
                }
            }
        });
        mFollowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPost.getUser() != null) {
                    // Follow states 0 and 2 send a follow request, and states 1 and 3 an unfollow
                    // request; any other value does nothing.
                    switch (mPost.getUser().getFollowState()) {
                        case 0:
                        case 2:
                            follow();
                            break;
                        case 1:
                        case 3:
                            unFollow();
                            break;
                    }
                }
            }
        });
        // Only reports expand and shrink to the host; the stored expansion flag is updated only if
        // the host calls setTitleExpanded.
        mTvTitle.setExpandListener(new ExpandableTextView.OnExpandListener() {
            @Override
            public void onExpand(ExpandableTextView view) {
                if (mOnPostViewListener != null) {
                    mOnPostViewListener.onTitleExpandChanged(true);
                }
            }

            @Override
            public void onShrink(ExpandableTextView view) {
                if (mOnPostViewListener != null) {
                    mOnPostViewListener.onTitleExpandChanged(false);
                }
            }
        });
        // Sends like or unlike based on the post's current flag. The button's look changes only
        // when the data is refreshed later, for example through notifyDataChanged.
        mBtnLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPost.isLiking()) {
                    unLike();
                } else {
                    like();
                }
            }
        });
        mBtnComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final true sets this entry apart from the "more" link and comment taps,
                // which pass false.
                CommentActivity.launch((Activity) mContext, mPost.getId(), getUserId(), mAdapterName, true);
                UmengCommunityAnalytics.Community_ClickCommentButton(mAdapterName, getUserId());
            }
        });
        mTvCommentMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics are logged only when CommentActivity.launch reports that it started.
                if (CommentActivity.launch((Activity) mContext, mPost.getId(), getUserId(), mAdapterName, false)) {
                    UmengCommunityAnalytics.Community_ClickViewMoreCommentButton(mAdapterName, getUserId());
                }
            }
        });
        mIvMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
        mLlHowToMakeTag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A share_tag campaign records a tag entry and opens the tag page for the tag
                // value. Any other handle type, null included, opens the campaign link in a web
                // page after passing it through CommunityUtils.appendParamsForTagUrl. The
                // analytics call runs in both cases.
                if (mPost.getCampaignTag().getHandle_type() != null
                    && mPost.getCampaignTag().getHandle_type().equals("share_tag")) {
                    AirCommunityController.getInstance().tagEntry(FrameworksApplication.getInstance().getEventId(), mPost.getCampaignTag().getTagValue(), "post_campaign_button", mPost.getId());
                    TagActivity.launch(mContext, mPost.getCampaignTag().getTagValue(), mPost.getCampaignTag().getTitle());
                } else {
                    Intent intent = new Intent(mContext, WebviewActivity.class);
                    intent.putExtra("webview_page_title", mPost.getCampaignTag().getTitle());
                    intent.putExtra("webview_page_url", CommunityUtils.appendParamsForTagUrl(mPost.getCampaignTag().getLink()));
                    mContext.startActivity(intent);
                }

                // umeng analytics
                UmengCommunityAnalytics.Community_ClickHowtomake(mPost.getCampaignTag().getTitle(), mPost.getCampaignTag().getTagValue());
            }
        });
        // The media frame and both type badges forward taps to the host, which decides what a
        // media tap does.
        mMedia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPostViewListener != null) {
                    mOnPostViewListener.onMediaClick(PostView.this);
                }
            }
        });
        mIvMediaType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPostViewListener != null) {
                    mOnPostViewListener.onMediaClick(PostView.this);
                }
            }
        });
        mIvMediaTypeCenter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPostViewListener != null) {
                    mOnPostViewListener.onMediaClick(PostView.this);
                }
            }
        });
    }

    /**
     * Cancels the current cache download and sets the id to -2. Results for posts with a download
     * URL are matched by URL instead, so this reset only affects the id-matched path.
     */
    public void stopDownload() {
        AirDownloadManager.getInstance().stopDownload(mDownloadCacheEventId);
        mDownloadCacheEventId = -2;
    }

    /**
     * Undoes the registration made in initView; EventBus keeps a reference to a registered
     * subscriber until this is called.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public void updateUI(String payLoad) {
        // FOLLOW mode requires a bound feed, and other modes a bound post. Without one nothing is
        // refreshed, which lets setMode run before any data is set.
        switch (mMode) {
            case FOLLOW:
                if (mFeed == null) {
                    return;
                }
                break;
            default:
                if (mPost == null) {
                    return;
                }
                break;
        }
        // For PAYLOAD_ALL the download starts first, so mIsCacheDownloading is already true when
        // the badge is drawn last. For post types 3 to 5, the synthetic result posted by
        // downloadCache is handled at once when posted on the main thread, so the badge is drawn
        // inside downloadCache and again at the end. An unknown payload does nothing.
        switch (payLoad) {
            case PAYLOAD_ALL:
                downloadCache();
                updateImages();
                updateDatas();
                updateMediaTypeAndLoading();
                break;
            case PAYLOAD_DATA:
                updateDatas();
                break;
            case PAYLOAD_RELOAD_RESOURCES:
                downloadCache();
                updateMediaTypeAndLoading();
                break;
            case PAYLOAD_MEDIATYPE_AND_LOADING:
                updateMediaTypeAndLoading();
                break;
        }
    }

    /**
     * Marks the cache as downloading and absent, and takes a fresh event id. Types 1 and 2
     * download their URL into the community resource path with mOnlyDownloadWithWifi set. Types 3
     * to 5 have nothing to fetch and post a successful result at once. Any other type leaves the
     * flags at downloading and absent.
     */
    private void downloadCache() {
        // setup load image from url
        mIsCacheDownloading = true;
        mIsCacheExist = false;

        mDownloadCacheEventId = FrameworksApplication.getInstance().getEventId();
        switch (mPost.getType()) {
            case 1:
            case 2: {
                String url = getUrl();
                sLogger.d("download url is " + url);
                DownloadParams downloadParams = new DownloadParams();
                downloadParams.mUri = Uri.parse(url);
                downloadParams.mFilePath = AirFileManager.getInstance().getCommunityResourceDownloadPath(url);
                downloadParams.mOnlyDownloadWithWifi = true;
                AirDownloadManager.getInstance().startDownload(mDownloadCacheEventId, downloadParams);
                break;
            }
            case 3:
            case 4:
            case 5: {
                // nothing to download: report a finished download right away
                AirDownloadResultEvent event = new AirDownloadResultEvent(mDownloadCacheEventId);
                event.setDownloadParams(DownloadParams.getNullDownloadParams());
                event.setErrorCode(0);
                EventBus.getDefault().post(event);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns the origin URL for type 1, the video preview URL for type 2, and null otherwise; the
     * result handler treats null as the sign to match by event id.
     */
    private String getUrl() {
        String url = null;
        switch (mPost.getType()) {
            case 1:
                url = mPost.getOriginUrl();
                break;
            case 2:
                url = mPost.getVideoPreviewUrl();
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * Sizes the media frame to the screen width and a height derived from the cover shape, then
     * loads the cover. On a 1080 px wide screen, SHAPE_1_1 gives 1080, SHAPE_4_3 gives 810,
     * SHAPE_3_1 gives 360, SHAPE_9_16 gives 1440, and SHAPE_16_9 gives 607, since integer division
     * truncates 1080 * 9 / 16 = 607.5. A null shape is written back to the post as SHAPE_1_1, and
     * an unknown shape is logged and drawn square.
     */
    private void updateImages() {
        int placeHolderId = R.drawable.daily_recommend_shape_1_1;


        // The cast requires the media frame's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mMedia.getLayoutParams();
        mCoverWidth = CommunityUtils.getScreenSize()[0];
        if (mPost.getCover_shape() == null) {
            mPost.setCover_shape("SHAPE_1_1");
        }
        switch (mPost.getCover_shape()) {
            case "SHAPE_1_1":
                placeHolderId = R.drawable.daily_recommend_shape_1_1;
                mCoverHeight = mCoverWidth * 1 / 1;
                break;
            case "SHAPE_4_3":
                placeHolderId = R.drawable.daily_recommend_shape_4_3;
                mCoverHeight = mCoverWidth * 3 / 4;
                break;
            case "SHAPE_3_1":
                placeHolderId = R.drawable.daily_recommend_shape_3_1;
                mCoverHeight = mCoverWidth * 1 / 3;
                break;
            case "SHAPE_9_16":
                // This shape uses the 3:4 placeholder and a height of four thirds of the width.
                placeHolderId = R.drawable.daily_recommend_shape_3_4;
                mCoverHeight = mCoverWidth * 4 / 3;
                break;
            case "SHAPE_16_9":
                placeHolderId = R.drawable.daily_recommend_shape_16_9;
                mCoverHeight = mCoverWidth * 9 / 16;
                break;
            default:
                sLogger.e("post cover shape is invalid!!!");
                placeHolderId = R.drawable.daily_recommend_shape_1_1;
                mCoverHeight = mCoverWidth * 1 / 1;
                break;
        }
        params.width = mCoverWidth;
        params.height = mCoverHeight;
        mMedia.setLayoutParams(params);

        // A new ImageView is made on each bind and placed at index 0, beneath the badges and
        // spinners in the frame. A video player added later by play2DVideo also goes to index 0,
        // behind the cover, until it is brought forward.
        mMedia.removeView(mIvMedia);
        mIvMedia = new ImageView(mContext);
        // Uses the screen width rather than the frame width, and the height follows the frame.
        mIvMedia.setLayoutParams(new ViewGroup.LayoutParams(CommunityUtils.getScreenSize()[0], ViewGroup.LayoutParams.MATCH_PARENT));
        mIvMedia.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mMedia.addView(mIvMedia, 0);


        // The same placeholder covers both loading and failure; the target is kept so setPost can
        // cancel the load.
        if (!TextUtils.isEmpty(mPost.getCover())) {
            mCoverTarget = Glide.with(mContext)
                    .load(mPost.getCover())
                    .apply(new RequestOptions().placeholder(placeHolderId).error(placeHolderId))
                    .into(mIvMedia);
        } else {
            // special: media cover can be null
            mCoverTarget = null;
            // With no cover, the placeholder is set as the background of the new, empty ImageView.
            mIvMedia.setBackgroundResource(placeHolderId);
        }
        // The flag shows plain white while loading or on failure; with no flag URL, the
        // community_ic_add drawable is shown instead.
        if (!TextUtils.isEmpty(mPost.getLocation_flag())) {
            Glide.with(mContext)
                .load(mPost.getLocation_flag())
                .apply(new RequestOptions().placeholder(R.color.white).error(R.color.white).dontAnimate())
                .into(mIvFlag);
        } else {
            mIvFlag.setImageResource(R.drawable.community_ic_add);
        }
    }

    /**
     * Refreshes every text and control part. Each step reads mMode, and in FOLLOW mode the avatar,
     * name and timestamp steps read mFeed.
     */
    private void updateDatas() {
        updateGeneral();
        updateAvatar();
        updateUserName();
        updateFollow();
        updateTimestamp();
        updateLock();
        updateDevice();
        updateVisit();
        updateTitle();
    }

    /**
     * Covers the comment count, bottom area, location, like count and button, badge, comment
     * previews and campaign tag.
     */
    private void updateGeneral() {
        // comment
        mTvComment.setText(CommunityUtils.getCommunityCommentsCountFormat(mPost.getCommentCount()));

        // bottom
        if (mPost.isUsingDefaultTitle() && mPost.getComments() != null && mPost.getComments().size() == 0) {
            // Hidden only when the post uses its default title and has a non-null, empty comment
            // list; a null list keeps the area visible.
            mLlBottom.setVisibility(GONE);
        } else {
            mLlBottom.setVisibility(VISIBLE);
        }

        // location
        if (TextUtils.isEmpty(mPost.getLocation())) {
            mTvLocation.setText("");
        } else {
            // Simplified Chinese shows the stored location; every other language shows the English
            // one.
            if (AirLanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE)) {
                mTvLocation.setText(mPost.getLocation());
            } else {
                mTvLocation.setText(mPost.getLocationEn());
            }
        }

        // like
        if (mPost.isLiking() && mPost.getLikeCount() == 0) {
            // A post this user likes is never shown with zero likes: a count of 0 is raised to 1
            // and written back to the post.
            mPost.setLikeCount(1);
        }
        mTvLike.setText(CommunityUtils.getCommunityLikesCountFormat(mPost.getLikeCount()));
        if (mPost.isHasBadge()) {
            mIvBadge.setVisibility(VISIBLE);
        } else {
            mIvBadge.setVisibility(GONE);
        }

        setCommentList();

        if (mPost.isLiking()) {
            mBtnLike.setBackgroundResource(R.drawable.btn_community_yellow);
        } else {
            mBtnLike.setBackgroundResource(R.drawable.btn_communtiy_background);
        }
        if (mPost.getCampaignTag() != null) {
            mLlHowToMakeTag.setVisibility(VISIBLE);
            // The default label is shown when the tag has no text; otherwise the tag's title is
            // shown.
            if (TextUtils.isEmpty(mPost.getCampaignTag().getText())) {
                mTvTagTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.how_to_make_tag));
            } else {
                mTvTagTitle.setText(mPost.getCampaignTag().getTitle());
            }
        } else {
            mLlHowToMakeTag.setVisibility(GONE);
        }
    }

    private void updateAvatar() {
        // FOLLOW mode shows the feed's first subject, and other modes show the post owner.
        final User user;

        switch (mMode) {
            case FOLLOW:
                if (mFeed.getSubjects() != null && mFeed.getSubjects().size() > 0) {
                    user = mFeed.getSubjects().get(0);
                } else {
                    user = null;
                }
                break;
            default:
                user = mPost.getUser();
                break;
        }

        // Hidden when there is no user or no avatar URL. The click handler captures the chosen
        // user and replaces the one from initView, so in FOLLOW mode it opens the subject's page
        // rather than the owner's.
        if (user != null && !TextUtils.isEmpty(user.getAvatarUrl())) {
            mIvAvatar.setVisibility(VISIBLE);
            CommunityUtils.setAvatar(mContext, user.getAvatarUrl(), mIvAvatar, 24);
            mIvAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserHomeActivity.launch(mContext, user.getUserId(), user.getUsername(), mAdapterName);
                }
            });
        } else {
            mIvAvatar.setVisibility(GONE);
        }
    }

    private void updateUserName() {
        switch (mMode) {
            // The name view becomes a summary sentence with clickable names. Its click handler is
            // removed, and touches go through SpannableClickListener so the spans receive taps.
            case FOLLOW: {
                SpannableString spanableInfo = getFeedSpannable(mFeed);
                mTvUsername.setOnClickListener(null);
                mTvUsername.setText(spanableInfo);
                mTvUsername.setTextColor(getResources().getColor(R.color.replay_text_gray));
                mTvUsername.setOnTouchListener(new SpannableClickListener(spanableInfo));
            }
            break;
            default: {
                // Both listeners are reset here because a recycled view may arrive from FOLLOW
                // mode with span touch handling still attached.
                mTvUsername.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPost.getUser() != null) {
                            UserHomeActivity.launch(mContext, mPost.getUser().getUserId(), mPost.getUser().getUsername(), mAdapterName);
                        }
                    }
                });
                // With no owner, the unknown_people string is shown.
                if (mPost.getUser() == null) {
                    mTvUsername.setText(FrameworksStringUtils.getInstance().getString(R.string.unknown_people));
                } else {
                    mTvUsername.setText(mPost.getUser().getUsername());
                }
                mTvUsername.setTextColor(getResources().getColor(R.color.community_black_dark));
                mTvUsername.setOnTouchListener(null);
            }
            break;
        }
    }

    private void updateFollow() {
        switch (mMode) {
            // The follow button shows only in DEFAULT mode, and there only for another user's post
            // with a known owner, drawn in the owner's current follow state.
            case FOLLOW:
            case FAVOURITE:
            case USER_MINE:
            case USER_CUSTOM:
                mFollowView.setVisibility(GONE);
                break;
            default:
                if (mPost.getUser() != null && !CommunityUtils.isMySelf(mPost.getUser().getUserId())) {
                    mFollowView.setVisibility(VISIBLE);
                    mFollowView.setState(mPost.getUser().getFollowState());
                } else {
                    mFollowView.setVisibility(GONE);
                }
                break;
        }
    }

    private void updateTimestamp() {
        switch (mMode) {
            // The four non-default modes show a date: FOLLOW uses the feed's creation time, and
            // the rest use the post's timestamp. DEFAULT hides and clears it.
            case FOLLOW:
            case FAVOURITE:
            case USER_MINE:
            case USER_CUSTOM:
                mTvTimestamp.setVisibility(VISIBLE);
                if (mMode == Mode.FOLLOW) {
                    mTvTimestamp.setText(FrameworksSystemUtils.getDefaultTimeFormat(mFeed.getCreateTime()));
                } else {
                    mTvTimestamp.setText(FrameworksSystemUtils.getDefaultTimeFormat(mPost.getTimestamp()));
                }
                break;
            default:
                mTvTimestamp.setVisibility(GONE);
                mTvTimestamp.setText("");
                break;
        }
    }

    private void updateLock() {
        switch (mMode) {
            // A lock icon appears only in USER_MINE mode, on a post that is not public.
            case USER_MINE:
                if (mPost.isPublic()) {
                    mIvLock.setVisibility(GONE);
                } else {
                    mIvLock.setVisibility(VISIBLE);
                    mIvLock.setImageResource(R.drawable.ic_public_lock);
                }
                break;
            default:
                mIvLock.setVisibility(GONE);
                break;
        }
    }

    private void updateDevice() {
        switch (mMode) {
            // Hidden in USER_MINE mode. Elsewhere a remote share-source icon is preferred; without
            // one, the share source is mapped to a local drawable, where 0 means none and hides
            // the icon.
            case USER_MINE:
                mIvDevice.setVisibility(GONE);
                break;
            default:
                if (!TextUtils.isEmpty(mPost.getShareSourceIcon())) {
                    Glide.with(mContext)
                            .load(mPost.getShareSourceIcon())
                            .apply(new RequestOptions().placeholder(R.color.white).error(R.color.white).dontAnimate())
                            .into(mIvDevice);
                } else {
                    int deviceMipmap = CommunityUtils.getDeviceMipmap(mPost.getShareSource());
                    if (deviceMipmap == 0) {
                        mIvDevice.setVisibility(GONE);
                    } else {
                        mIvDevice.setVisibility(VISIBLE);
                        mIvDevice.setBackgroundResource(deviceMipmap);
                    }
                }

                break;
        }
    }

    private void updateVisit() {
        switch (mMode) {
            // The visit count is shown only in USER_MINE mode; other modes clear the text.
            case USER_MINE:
                mTvVisitor.setText(FrameworksStringUtils.getInstance().getString(R.string.view_accounts, CommunityUtils.getCommunityCountFormat(mPost.getVisit_count())));
                break;
            default:
                mTvVisitor.setText("");
                break;
        }
    }

    /**
     * Hidden when the post uses its default title. Otherwise the Chinese or English title is
     * turned into a span with clickable hashtags and laid out at the stored width, in the stored
     * expansion state.
     */
    private void updateTitle() {
        if (mPost.isUsingDefaultTitle()) {
            mTvTitle.setVisibility(GONE);
        } else {
            mTvTitle.setVisibility(VISIBLE);
            final String title;
            SpannableString titleSpan;
            if (AirLanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE)) {
                title = mPost.getTitle();
                titleSpan = getTitleSpan(title);
            } else {
                title = mPost.getTitle_en();
                titleSpan = getTitleSpan(title);
            }
            // The first bind has no measured width yet and passes 0. The posted task reads the
            // real width after layout, and later binds use it, so the width is measured only once
            // per view.
            if (mExpandableTextViewWidth == 0) {
                mTvTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        mExpandableTextViewWidth = mTvTitle.getWidth();
                    }
                });
            }
            mTvTitle.updateForRecyclerView(titleSpan, mExpandableTextViewWidth, mIsTitleExpanded ? ExpandableTextView.STATE_EXPAND : ExpandableTextView.STATE_SHRINK);
        }
    }

    /**
     * Type 1 uses the corner badge and corner spinner, and type 2 the centre badge and centre
     * spinner. Each picks the _n icon when the cache exists and _d otherwise, and shows its
     * spinner while downloading. Type 3 hides everything, type 4 shows a centre play icon and type
     * 5 a corner album icon, neither with a spinner. Other types leave the views as they were.
     */
    private void updateMediaTypeAndLoading() {
        switch (mPost.getType()) {
            case 1:
                if (mIsCacheExist) {
                    mIvMediaType.setImageResource(R.drawable.community_ic_360photo_n);
                } else {
                    mIvMediaType.setImageResource(R.drawable.community_ic_360photo_d);
                }
                mIvMediaType.setVisibility(VISIBLE);
                mIvMediaTypeCenter.setVisibility(GONE);
                mCpMediaProgress.setVisibility(mIsCacheDownloading ? VISIBLE : GONE);
                mCpMediaProgressCenter.setVisibility(GONE);
                break;
            case 2:
                if (mIsCacheExist) {
                    mIvMediaTypeCenter.setImageResource(R.drawable.community_ic_panovideo_n);
                } else {
                    mIvMediaTypeCenter.setImageResource(R.drawable.community_ic_panovideo_d);
                }
                mIvMediaTypeCenter.setVisibility(VISIBLE);
                mIvMediaType.setVisibility(GONE);
                mCpMediaProgressCenter.setVisibility(mIsCacheDownloading ? VISIBLE : GONE);
                mCpMediaProgress.setVisibility(GONE);
                break;
            case 3:
                mIvMediaType.setVisibility(GONE);
                mCpMediaProgress.setVisibility(GONE);
                mIvMediaTypeCenter.setVisibility(GONE);
                mCpMediaProgressCenter.setVisibility(GONE);
                break;
            case 4:
                mIvMediaTypeCenter.setImageResource(R.drawable.community_ic_videoplay_n);
                mIvMediaTypeCenter.setVisibility(VISIBLE);
                mIvMediaType.setVisibility(GONE);
                mCpMediaProgress.setVisibility(GONE);
                mCpMediaProgressCenter.setVisibility(GONE);
                break;
            case 5:
                mIvMediaType.setImageResource(R.drawable.community_ic_albums_n);
                mIvMediaType.setVisibility(VISIBLE);
                mIvMediaTypeCenter.setVisibility(GONE);
                mCpMediaProgress.setVisibility(GONE);
                mCpMediaProgressCenter.setVisibility(GONE);
                break;
        }
    }

    /**
     * Shows up to two preview comments from the post's preview list, compared against its total
     * comment count. With a total of 5 and two previews, both rows and the "more" link show. With
     * a total of 2 and two previews, both rows show without the link. One preview shows one row.
     * Any other preview count, zero or above two, hides the divider and both rows.
     */
    private void setCommentList() {
        List<Comment> commentList = mPost.getComments();
        int count = mPost.getCommentCount();
        int requestNumber = mPost.getComments().size();

        if (count >= 3 && requestNumber == 2) {
            mCommentDivider.setVisibility(VISIBLE);
            mTvCommentTwo.setVisibility(VISIBLE);
            mTvCommentOne.setVisibility(VISIBLE);
            mTvCommentMore.setVisibility(VISIBLE);
            // The second preview fills mTvCommentTwo, and the first fills mTvCommentOne.
            updateCommentUI(mTvCommentTwo, commentList.get(1));
            updateCommentUI(mTvCommentOne, commentList.get(0));
            return;
        }

        // Defaults for the remaining cases: divider on, "more" link off.
        mCommentDivider.setVisibility(VISIBLE);
        mTvCommentMore.setVisibility(GONE);

        if (requestNumber == 2) {
            mTvCommentTwo.setVisibility(VISIBLE);
            mTvCommentOne.setVisibility(VISIBLE);
            updateCommentUI(mTvCommentTwo, commentList.get(1));
            updateCommentUI(mTvCommentOne, commentList.get(0));
            return;
        }
        mTvCommentTwo.setVisibility(GONE);

        if (requestNumber == 1) {
            mTvCommentOne.setVisibility(VISIBLE);
            updateCommentUI(mTvCommentOne, commentList.get(0));
            return;
        }
        mCommentDivider.setVisibility(GONE);
        mTvCommentOne.setVisibility(GONE);
    }

    /**
     * A null comment hides its row. Otherwise the row's click-end callback opens the full comment
     * list. The row is laid out shrunk at the shared title width, which stays 0 until the title
     * has been measured.
     */
    private void updateCommentUI(ExpandableTextView textView, final Comment comment) {
        if (comment == null) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);

            textView.setOnClickEndListener(new ExpandableTextView.IOnClickEndListener() {
                @Override
                public void onClickEnd(int id) {
                    CommentActivity.launch((Activity) mContext, mPost.getId(), getUserId(), mAdapterName, false);
                }
            });
            SpannableString spanableInfo = getCommentSpan(comment);
            textView.updateForRecyclerView(spanableInfo, mExpandableTextViewWidth, ExpandableTextView.STATE_SHRINK);
        }
    }

    /**
     * Builds "name content", or "name reply-word target content" when the comment replies to
     * someone, and places spans by counting lengths plus one space between parts. For name "amy",
     * reply word "reply", target "bo" and content "hi", the text "amy reply bo hi" gets the name
     * span at 0 to 3, the reply word at 4 to 9, the target at 10 to 12 and the content at 13 to
     * 15. The offsets hold only while the text is joined with single spaces from these same
     * strings.
     */
    private SpannableString getCommentSpan(final Comment comment) {
        SpannableString spanableInfo;
        View.OnClickListener contentClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Content taps open the comment list, and analytics are logged only when the
                // launch succeeds.
                if (CommentActivity.launch((Activity) mContext, mPost.getId(), getUserId(), mAdapterName, false)) {
                    UmengCommunityAnalytics.Community_ClickCommetText(mAdapterName, getUserId());
                }
            }
        };
        View.OnClickListener usernameClick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UserHomeActivity.launch(mContext, comment.getUser().getUserId(), comment.getUser().getUsername(), mAdapterName);
            }

        };
        View.OnClickListener toUsernameClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (comment.getToUser() != null) {
                    UserHomeActivity.launch(mContext, comment.getToUser().getUserId(), comment.getToUser().getUsername(), mAdapterName);
                }
            }
        };

        if (comment.getToUser() == null) {
            spanableInfo = new SpannableString(
                comment.getUser().getUsername() + " " + comment.getContent());
        } else {
            spanableInfo = new SpannableString(
                comment.getUser().getUsername()
                    + " " + FrameworksStringUtils.getInstance().getString(R.string.reply) + " "
                    + comment.getToUser().getUsername()
                    + " " + comment.getContent());
        }
        // The same string used in the text, so its length matches the range skipped below.
        String keyword = FrameworksStringUtils.getInstance().getString(R.string.reply);
        int start = 0;
        int end = comment.getUser().getUsername().length();
        spanableInfo.setSpan(
            new TextClickableSpan(usernameClick, mContext.getResources().getColor(R.color.username_text_dark)),
            start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (comment.getToUser() != null) {
            start = end + 1;
            end = start + keyword.length();
            spanableInfo.setSpan(null, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = end + 1;
            end = start + comment.getToUser().getUsername().length();
            spanableInfo.setSpan(
                new TextClickableSpan(toUsernameClick, mContext.getResources().getColor(R.color.username_text_dark)),
                start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        start = end + 1;
        end = start + comment.getContent().length();
        spanableInfo.setSpan(
            new TextClickableSpan(contentClick, mContext.getResources().getColor(R.color.replay_text_gray)), start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    /**
     * Makes each hashtag in the title tappable. A comma is appended before matching so a tag at
     * the very end still has the delimiter the pattern needs. The match offsets stay valid for the
     * original title because only a suffix was added. A match is '#' followed by one or more
     * characters other than '#', '|' or whitespace, stopping at the first whitespace or listed
     * punctuation character.
     */
    private SpannableString getTitleSpan(final String title) {
        SpannableString spanableInfo;
        if (TextUtils.isEmpty(title)) {
            spanableInfo = new SpannableString("");
        } else {
            String tempTitle = title + ",";
            spanableInfo = new SpannableString(title);
            // For "Go #sky now", the match is "#sky " at 3 to 8. The span covers 3 to 7, and
            // tapping opens the tag "#sky", hash included. Because '_' and '-' are delimiters,
            // "#my_tag" yields only "#my".
            Pattern p = Pattern.compile("#([^#|\\s]+?)[\\s\\《\\》\\、\\】\\【\\）\\（\\……\\…\\￥\\！\\，\\。\\？\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]\\{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\,\\.\\|\\?]");
            Matcher m = p.matcher(tempTitle);
            while (m.find()) {
                final int start = m.start();
                final int end = m.end();
                spanableInfo.setSpan(new TextClickableSpan(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // end - 1 drops the delimiter; the tag is cut from the original title,
                        // which has the same offsets as the matched text.
                        String tag = title.substring(start, end - 1);
                        AirCommunityController.getInstance().tagEntry(FrameworksApplication.getInstance().getEventId(), tag, "post_title", mPost.getId());
                        TagActivity.launch(mContext, tag, null);
                    }
                }, mContext.getResources().getColor(R.color.follow)), start, end - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spanableInfo;
    }

    /**
     * Returns the post owner's id, else the id of the feed target post's owner, else -1. Used for
     * analytics and for opening comments.
     */
    public int getUserId() {
        if (mPost != null && mPost.getUser() != null) {
            return mPost.getUser().getUserId();
        } else if (mFeed != null
            && mFeed.getTarget() != null
            && mFeed.getTarget() instanceof Post
            && ((Post) mFeed.getTarget()).getUser() != null) {
            return ((Post) mFeed.getTarget()).getUser().getUserId();
        } else {
            return -1;
        }
    }

    /**
     * The feed's target must be a Post or null, because it is cast before binding. The feed is
     * stored first so FOLLOW mode finds it during the refresh.
     */
    public void setFeed(Feed feed) {
        mFeed = feed;
        setPost((Post) mFeed.getTarget());
    }

    /**
     * Binds a post. The previous post's download and cover load are stopped before the new post is
     * drawn, then everything is refreshed.
     */
    public void setPost(Post post) {
        stopDownload();
        if (mCoverTarget != null) {
            Glide.with(mContext).clear(mCoverTarget);
        }
        mPost = post;
        updateUI(PAYLOAD_ALL);
    }

    public void setAdapterName(String name) {
        mAdapterName = name;
    }

    /**
     * Redraws text and controls only; the cover, download and badge keep their state.
     */
    public void setMode(Mode mode) {
        mMode = mode;
        updateUI(PAYLOAD_DATA);
    }

    /**
     * Redraws only the title, so a post must already be bound.
     */
    public void setTitleExpanded(boolean expanded) {
        mIsTitleExpanded = expanded;
        updateTitle();
    }

    public void notifyDataChanged() {
        updateUI(PAYLOAD_DATA);
    }

    /**
     * Restarts the cache download and redraws the badge without rebuilding the cover or the text.
     */
    public void notifyReloadResources() {
        sLogger.d("notifyReloadResources() in " + mAdapterName);
        updateUI(PAYLOAD_RELOAD_RESOURCES);
    }

    public Post getPost() {
        return mPost;
    }

    /**
     * The host adapter's position for this view, or -1 when no listener is set.
     */
    public int getPosition() {
        return mOnPostViewListener != null ? mOnPostViewListener.getPosition() : -1;
    }

    /**
     * True once the media cache is present; for types 3 to 5 this happens as soon as the synthetic
     * result from downloadCache is handled.
     */
    public boolean isLoadCompleted() {
        return mIsCacheExist;
    }

    /**
     * Builds the overflow menu. For the user's own post it offers share, plus, in USER_MINE mode,
     * a publish or unpublish entry chosen by the post's public flag, and delete. For anyone else's
     * post it offers share and report. Taps are dispatched by each item's icon resource, so every
     * action needs a distinct icon.
     */
    private void showPopupMenu(View view) {
        final List<MenuItem> items = new ArrayList<>();
        final PopupMenuWindow popupWindow = new PopupMenuWindow(mContext);
        if (mPost.getUser() != null && CommunityUtils.isMySelf(mPost.getUser().getUserId())) {
            items.add(new MenuItem(FrameworksStringUtils.getInstance().getString(R.string.share),
                R.drawable.ic_share_n));
            if (mMode == Mode.USER_MINE) {
                if (!mPost.isPublic()) {
                    items.add(new MenuItem(FrameworksStringUtils.getInstance().getString(R.string.post_submit),
                        R.drawable.ic_unlock_n));
                } else {
                    items.add(new MenuItem(FrameworksStringUtils.getInstance().getString(R.string.post_un_submit),
                        R.drawable.ic_lock_n));
                }

                items.add(new MenuItem(FrameworksStringUtils.getInstance().getString(R.string.delete),
                    R.drawable.ic_delete_n));
            }
            popupWindow.setItems(items);
        } else {
            items.add(new MenuItem(FrameworksStringUtils.getInstance().getString(R.string.share),
                R.drawable.ic_share_n));
            items.add(new MenuItem(FrameworksStringUtils.getInstance().getString(R.string.report),
                R.drawable.ic_report_n));
            popupWindow.setItems(items);
        }
        popupWindow.setOnItemClickListener(new PopupMenuWindow.onClickItemListener() {
            @Override
            public void onClickItem(int position, MenuItem item) {
                popupWindow.dismiss();
                if (item.getResourceId() == R.drawable.ic_share_n) {
                    showSharePopupWindow();
                } else if (item.getResourceId() == R.drawable.ic_delete_n) {
                    delete();
                } else if (item.getResourceId() == R.drawable.ic_report_n) {
                    report();
                } else if (item.getResourceId() == R.drawable.ic_lock_n) {
                    unSubmit();
                } else if (item.getResourceId() == R.drawable.ic_unlock_n) {
                    submit();
                }
            }
        });
        // Opens above the anchor when the menu's height, 48 dp per item plus 24 dp, is less than
        // the anchor's top in window coordinates, and below it otherwise. At a density of 3, two
        // items need 2 * 144 + 72 = 360 px, so an anchor with rect.top above 360 gets the menu
        // shifted up by 360 px.
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // show the menu above the anchor when there is room for it
        if (items.size() * SystemUtils.dp2px(48f) + SystemUtils.dp2px(24f) < rect.top) {
            popupWindow.showAsDropDown(view, 0, -items.size() * SystemUtils.dp2px(48f) - SystemUtils.dp2px(24f));
        } else {
            popupWindow.showAsDropDown(view);
        }
    }

    /**
     * Opens the share target picker. On selection it fills the reused link object with the post's
     * share URL, a thumbnail URL picked by the thumbnail type for that target, and prefixed
     * Chinese and English titles. Any other thumb type leaves the thumbnail URL from an earlier
     * share in place.
     */
    private void showSharePopupWindow() {
        Groups.getInstance().shareSelectShareTarget(
            (FrameworksActivity) mContext,
            IGroupsDependency.ShareTargetType.COMMUNITY,
            null,
            new IGroupsDependency.IOnShareTargetSelectListener() {
                @Override
                public void onShareTargetSelected(String shareTargetId, String sharePlatform) {
                    mShareTargetId = shareTargetId;

                    mShareParamsLink.mUrl = mPost.getShareUrl();
                    switch (Groups.getInstance().shareGetShareThumbType(mShareTargetId,
                        mPost.getType() == 2 || mPost.getType() == 1)) {
                        case MAGIC_BALL:
                            mShareParamsLink.mThumbnailUrl = mPost.getBall_image();
                            break;
                        case LITTLE_STAR:
                            mShareParamsLink.mThumbnailUrl = mPost.getStar_image();
                            break;
                        case THUMB_2D:
                            mShareParamsLink.mThumbnailUrl = mPost.getThumb_2d_image();
                            break;
                        default:
                            break;
                    }
                    mShareParamsLink.mTitle_cn = "Insta360One " + mPost.getTitle();
                    mShareParamsLink.mTitle_en = "Insta360One " + mPost.getTitle_en();

                    // A thumbnail already saved under the post id is shared at once. Otherwise it
                    // is downloaded, and the share is sent from onAirDownloadResultEvent when
                    // mDownloadThumbnailEventId matches.
                    File file = new File(SystemUtils.getShareThumbnailPath() + mPost.getId() + ".jpg");
                    if (file.exists()) {
                        mShareParamsLink.mThumbnailPath = file.getPath();
                        Groups.getInstance().shareShareLink((FrameworksActivity) mContext, mShareTargetId, mShareParamsLink, null);
                    } else {
                        File[] files = file.listFiles();
                        if (null != files) {
                            for (int i = 0; i < files.length; i++) {
                                files[i].delete();
                            }
                        }

                        mDownloadThumbnailEventId = FrameworksApplication.getInstance().getEventId();
                        DownloadParams downloadParams = new DownloadParams();
                        downloadParams.mUri = Uri.parse(mShareParamsLink.mThumbnailUrl);
                        downloadParams.mFilePath = SystemUtils.getShareThumbnailPath() + mPost.getId() + ".jpg";
                        AirDownloadManager.getInstance().startDownload(mDownloadThumbnailEventId, downloadParams);
                    }

                    // Analytics and the share-out record are sent as soon as a target is picked,
                    // before any thumbnail download finishes.
                    UmengCommunityAnalytics.Community_ClickShare(mAdapterName, getUserId(), sharePlatform);
                    AirCommunityController.getInstance().addRecordShareOut(FrameworksApplication.getInstance().getEventId(), mPost.getId(), sharePlatform);
                }
            });
    }

    /**
     * Asks for confirmation, then sends the delete request with an id saved for
     * onAirCommunityPostDeleteEvent; cancel does nothing.
     */
    private void delete() {
        new AirConfirmDialog()
            .setIcon(R.drawable.all_ic_problem)
            .setTitle(R.string.delete_post)
            .setDescription(R.string.delete_post_desc)
            .setButtonCancel(R.string.cancel)
            .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                @Override
                public void onConfirmClicked() {
                    mPostDeleteEventId = FrameworksApplication.getInstance().getEventId();
                    AirCommunityController.getInstance().deletePost(mPostDeleteEventId, mPost.getId());
                }

                @Override
                public void onCancelClicked() {

                }
            })
            .show(((FrameworksActivity) mContext).getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_DELETE);
    }

    /**
     * Offers four localized reasons and sends the chosen reason's text, not its index. The success
     * toast is shown right after the request is sent, without waiting for a result.
     */
    private void report() {
        final String reason1 = FrameworksStringUtils.getInstance().getString(R.string.report_reason1);
        final String reason2 = FrameworksStringUtils.getInstance().getString(R.string.report_reason2);
        final String reason3 = FrameworksStringUtils.getInstance().getString(R.string.report_reason3);
        final String reason4 = FrameworksStringUtils.getInstance().getString(R.string.report_reason4);
        final String[] titles = {reason1, reason2, reason3, reason4};
        new AirCommunitySingleSelectDialog()
            .setTitles(titles)
            .setOnClickItemListener(new AirCommunitySingleSelectDialog.IOnClickItemListener() {
                @Override
                public void onClickItem(int position) {
                    AirCommunityController.getInstance().report(FrameworksApplication.getInstance().getEventId(), "post", mPost.getId(), titles[position]);
                    ((FrameworksActivity) mContext).showToast(
                        new AirToast().setInfoText(R.string.report_success).setIconType(AirToast.IconType.Success));

                    UmengCommunityAnalytics.Community_ClickReport(mAdapterName, titles[position]);
                }
            })
            .show(((FrameworksActivity) mContext).getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_REPORT);
    }

    /**
     * Makes the post public without a confirmation step.
     */
    private void submit() {
        // umeng analytics
        UmengProfilePageAnalytics.ProfilePage_ClickPublicPostToCommunity(mAdapterName);

        AirCommunityController.getInstance().setPublic(FrameworksApplication.getInstance().getEventId(), mPost.getId(), true);
    }

    /**
     * Logs analytics before asking, so a cancelled dialog is still counted; only confirming makes
     * the post private.
     */
    private void unSubmit() {
        // umeng analytics
        UmengProfilePageAnalytics.ProfilePage_ClickCancelPublicPost(mAdapterName);

        new AirConfirmDialog()
            .setIcon(R.drawable.all_ic_problem)
            .setTitle(R.string.un_submit_title)
            .setButtonCancel(R.string.cancel)
            .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                @Override
                public void onConfirmClicked() {
                    AirCommunityController.getInstance().setPublic(FrameworksApplication.getInstance().getEventId(), mPost.getId(), false);
                }

                @Override
                public void onCancelClicked() {

                }
            })
            .show(((FrameworksActivity) mContext).getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_UNSUBMIT);
    }

    /**
     * Sends the like request; the counts and button look change only when the host refreshes the
     * data.
     */
    private void like() {
        AirCommunityController.getInstance().doLike(FrameworksApplication.getInstance().getEventId(), mPost.getId());

        UmengCommunityAnalytics.Community_ClickLike(mAdapterName, getUserId(), mPost.getType());
    }

    private void unLike() {
        AirCommunityController.getInstance().unLike(FrameworksApplication.getInstance().getEventId(), mPost.getId());

        UmengCommunityAnalytics.Community_CancelLike(mAdapterName, getUserId(), mPost.getType());
    }

    /**
     * The request is sent only after checkLogin passes, but the analytics event is logged either
     * way; unFollow below follows the same pattern.
     */
    private void follow() {
        if (CommunityUtils.checkLogin((Activity) mContext)) {
            AirCommunityController.getInstance().doFollow(FrameworksApplication.getInstance().getEventId(), mPost.getUser().getUserId());
        }

        UmengCommunityAnalytics.Community_ClickFollowButton(mAdapterName, getUserId());
    }

    private void unFollow() {
        if (CommunityUtils.checkLogin((Activity) mContext)) {
            AirCommunityController.getInstance().unFollow(FrameworksApplication.getInstance().getEventId(), mPost.getUser().getUserId());
        }

        UmengCommunityAnalytics.Community_ClickCancelFollowButton(mAdapterName, getUserId());
    }

    /**
     * Returns the first video player child of the media frame, or null when there is none.
     */
    public Community2DVideoPlayerView getCommunity2DVideoPlayerView() {
        for (int i = 0; i < mMedia.getChildCount(); i++) {
            View child = mMedia.getChildAt(i);
            if (child instanceof Community2DVideoPlayerView) {
                return (Community2DVideoPlayerView) child;
            }
        }
        return null;
    }

    /**
     * Adds a new player at index 0, behind the cover, sized by the post's video dimensions, or by
     * the cover size where a dimension is 0, and shows the centre spinner. When loading completes,
     * the player is brought in front of the cover and the spinner is hidden. Each call adds
     * another player; stop2DVideo removes them.
     */
    public void play2DVideo(float volume) {
        final Community2DVideoPlayerView community2DVideoPlayerView = new Community2DVideoPlayerView(mContext);
        mMedia.addView(community2DVideoPlayerView, 0);
        int width = mPost.getVideoWidth() != 0 ? mPost.getVideoWidth() : mCoverWidth;
        int height = mPost.getVideoHeight() != 0 ? mPost.getVideoHeight() : mCoverHeight;
        sLogger.d("play2DVideo " + PostView.this + width + "," + height);
        community2DVideoPlayerView.play(mPost.getOriginUrl(), width, height, volume, new Community2DVideoPlayerView.INormalVideoPlayerListener() {
            @Override
            public void onPlay() {
                UmengCommunityAnalytics.Community_ClickNormalVideoPlay(mAdapterName, getUserId());
            }

            @Override
            public void onPause() {
                UmengCommunityAnalytics.Community_ClickNormalVideoPause(mAdapterName, getUserId());
            }

            @Override
            public void onLoadingComplete() {
                community2DVideoPlayerView.bringToFront();
                mCpMediaProgressCenter.setVisibility(GONE);
            }

            @Override
            public void onClickSoundBtn(float currentPlayingVolume) {
                // Reports true only when the volume is exactly 1.
                UmengCommunityAnalytics.Community_ClickNormalSound(mAdapterName, getUserId(), currentPlayingVolume == 1);
            }
        });
        UmengCommunityAnalytics.Community_ClickPlayNormalVideo(mAdapterName, getUserId());
        mCpMediaProgressCenter.setVisibility(VISIBLE);
    }

    /**
     * Hides the corner spinner, then stops and removes the player children of the media frame.
     */
    public void stop2DVideo() {
        sLogger.d("stop2DVideo " + PostView.this);
        mCpMediaProgress.setVisibility(GONE);
        for (int i = 0; i < mMedia.getChildCount(); i++) {
            View view = mMedia.getChildAt(i);
            if (view instanceof Community2DVideoPlayerView) {
                Community2DVideoPlayerView communityVideoPlayerView = (Community2DVideoPlayerView) view;
                communityVideoPlayerView.stop();
                mMedia.removeView(communityVideoPlayerView);
            }
        }
    }

    /* ******************************************************************
     * eventBus
     ****************************************************************** */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadResultEvent(AirDownloadResultEvent event) {
        // Ignored when no post is bound. Posts without a download URL match by the event id from
        // downloadCache. Posts with a URL match any event whose URI equals their URL, whichever
        // view started it, so every registered view showing the same media updates together. Error
        // code 0 or -13002 counts as cached, and the file is added to the disk LRU cache under a
        // key made from the URL; any other code marks it missing.
        if (mPost != null) {
            if (getUrl() == null) {
                if (mDownloadCacheEventId == event.getEventId()) {
                    mIsCacheExist = true;
                    mIsCacheDownloading = false;
                    updateUI(PAYLOAD_MEDIATYPE_AND_LOADING);
                }
            } else if (event.getDownloadParams() != null && getUrl().equals(event.getDownloadParams().mUri.toString())) {
                mIsCacheDownloading = false;
                if (event.getErrorCode() == 0 || event.getErrorCode() == -13002) {
                    mIsCacheExist = true;
                    CommunityDiskLruCache.getInstance().add(
                        SystemUtils.generateKeyByUrl(event.getDownloadParams().mUri.toString()),
                        new File(event.getDownloadParams().mFilePath));
                } else {
                    mIsCacheExist = false;
                }
                updateUI(PAYLOAD_MEDIATYPE_AND_LOADING);
            }
            // A finished share-thumbnail download sends the pending share. On success the
            // downloaded path is used; on failure the link keeps whatever thumbnail path it
            // already held.
            if (mDownloadThumbnailEventId == event.getEventId()) {
                if (event.getErrorCode() == 0) {
                    DownloadParams downloadParams = event.getDownloadParams();
                    mShareParamsLink.mThumbnailPath = downloadParams.mFilePath;
                }

                Groups.getInstance().shareShareLink((FrameworksActivity) mContext, mShareTargetId, mShareParamsLink, null);
            }
        }
    }

    /**
     * Only failures of this view's own delete request, for the bound post, produce a message here;
     * success is not handled in this view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityPostDeleteEvent(AirCommunityPostDeleteEvent event) {
        if (mPostDeleteEventId == event.getEventId() && mPost.getId().equals(event.getPostId())) {
            if (event.getErrorCode() != 0) {
                ((FrameworksActivity) mContext).showToast(new AirToast().setInfoText(R.string.delete_fail));
            }
        }
    }

    /* ******************************************************************
     * feed
     ****************************************************************** */

    private SpannableString getFeedSpannable(Feed feed) {
        // Builds the FOLLOW-mode header from the feed. It stays empty unless the feed has subjects
        // and a Post target, and also for any action other than like_post, comment_post and
        // publish_post.
        SpannableString spanableInfo = new SpannableString("");
        if (feed != null
            && feed.getSubjects() != null
            && feed.getSubjects().size() > 0
            && feed.getTarget() != null
            && feed.getTarget() instanceof Post) {
            Post entry = (Post) feed.getTarget();
            List<User> users = feed.getSubjects();
            int count = users.size();
            User user1 = users.get(0);
            User user2 = null;
            if (users.size() >= 2) {
                user2 = users.get(1);
            }
            int startIndex = 0;
            int endIndex = 0;

            User toUser = entry.getUser();

            // The like and comment cases list the first two subjects separated by a comma and add
            // the and_num_other_people string when there are more than two; four subjects pass 2.
            // Then comes the photo template for post types 1, 3 and 5, or the video template
            // otherwise, filled with the owner's name or "Unknown". With subjects "amy" and "bo",
            // the name spans are 0 to 3 and 4 to 6.
            switch (feed.getAction()) {
                case "like_post":
                    int otherPeopleCount = count - 2;
                    String likePhotoString = (user1 != null ? user1.getUsername() : "")
                        + (user2 != null ? "," + user2.getUsername() : "")
                        + (otherPeopleCount > 0 ? FrameworksStringUtils.getInstance().getString(R.string.and_num_other_people, otherPeopleCount) : "")
                        + FrameworksStringUtils.getInstance().getString(
                        (entry.getType() == 1
                            || entry.getType() == 3
                            || entry.getType() == 5) ? R.string.like_photo : R.string.like_video,
                        (toUser != null ? toUser.getUsername() : "Unknown"));
                    spanableInfo = new SpannableString(likePhotoString);
                    startIndex = 0;
                    endIndex = startIndex + (user1 != null ? user1.getUsername().length() : 0);
                    spanableInfo.setSpan(
                        new TextClickableSpan(new UserClickListener(user1),
                            mContext.getResources().getColor(R.color.username_text_dark)), startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    if (user2 != null) {
                        startIndex = endIndex + 1;
                        endIndex = startIndex + user2.getUsername().length();
                        spanableInfo.setSpan(
                            new TextClickableSpan(new UserClickListener(user2),
                                mContext.getResources().getColor(R.color.username_text_dark)),
                            startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    if (toUser != null) {
                        // The owner's name is found by searching from the end of the last subject
                        // name, so its span lands on the first occurrence after the subject names.
                        startIndex = likePhotoString.indexOf(toUser.getUsername(), endIndex);
                        endIndex = startIndex + toUser.getUsername().length();
                        spanableInfo.setSpan(
                            new TextClickableSpan(new UserClickListener(toUser),
                                mContext.getResources().getColor(R.color.username_text_dark)),
                            startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    break;
                case "comment_post":
                    int commentOtherPeopleCount = count - 2;
                    String commentPhotoString = (user1 != null ? user1.getUsername() : "")
                        + (user2 != null ? "," + user2.getUsername() : "")
                        + (commentOtherPeopleCount > 0 ? FrameworksStringUtils.getInstance().getString(R.string.and_num_other_people, commentOtherPeopleCount) : "")
                        + FrameworksStringUtils.getInstance().getString(
                        (entry.getType() == 1
                            || entry.getType() == 3
                            || entry.getType() == 5) ? R.string.commented_photo
                            : R.string.commented_video, (toUser != null ? toUser.getUsername() : "Unknown"));
                    spanableInfo = new SpannableString(commentPhotoString);
                    startIndex = 0;
                    endIndex = startIndex + (user1 != null ? user1.getUsername().length() : 0);
                    spanableInfo.setSpan(
                        new TextClickableSpan(new UserClickListener(user1),
                            mContext.getResources().getColor(R.color.username_text_dark)), startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    if (user2 != null) {
                        startIndex = endIndex + 1;
                        endIndex = startIndex + user2.getUsername().length();
                        spanableInfo.setSpan(
                            new TextClickableSpan(new UserClickListener(user2),
                                mContext.getResources().getColor(R.color.username_text_dark)),
                            startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    if (toUser != null) {
                        startIndex = commentPhotoString.indexOf(toUser.getUsername(), endIndex);
                        endIndex = startIndex + toUser.getUsername().length();
                        spanableInfo.setSpan(
                            new TextClickableSpan(new UserClickListener(toUser),
                                mContext.getResources().getColor(R.color.username_text_dark)),
                            startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    break;
                // Shows the first subject's name and a posted-photo or posted-video phrase. The
                // name is clickable, and the phrase is gray with a null listener.
                case "publish_post":
                    String postMediaTypeString;
                    if (entry.getType() == 1
                        || entry.getType() == 3
                        || entry.getType() == 5) {
                        postMediaTypeString = FrameworksStringUtils.getInstance().getString(R.string.post_photo);
                    } else {
                        postMediaTypeString = FrameworksStringUtils.getInstance().getString(R.string.post_video);
                    }
                    spanableInfo = new SpannableString(users.get(0).getUsername() + " " + postMediaTypeString);
                    startIndex = 0;
                    endIndex = startIndex + users.get(0).getUsername().length();
                    spanableInfo.setSpan(
                        new TextClickableSpan(new UserClickListener(users.get(0)),
                            mContext.getResources().getColor(R.color.username_text_dark)), startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    startIndex = endIndex + 1;
                    endIndex = startIndex + postMediaTypeString.length();
                    spanableInfo.setSpan(
                        new TextClickableSpan(null,
                            mContext.getResources().getColor(R.color.replay_text_gray)), startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    break;
                default:
                    break;
            }
        }
        return spanableInfo;
    }

    /**
     * Opens the home page of the user captured when the listener was created.
     */
    private class UserClickListener implements OnClickListener {

        private User mUser;

        UserClickListener(User mUser) {
            this.mUser = mUser;
        }

        @Override
        public void onClick(View v) {
            UserHomeActivity.launch(mContext, mUser.getUserId(), mUser.getUsername(), mAdapterName);
        }
    }

    /**
     * Returns 100 when the view is not clipped. Otherwise it maps how far the cover's centre is
     * from the viewport edge to a percentage, where 50 means the centre sits on the edge. The
     * centre is taken as 56 dp plus half the cover height from the top, and the part below it as
     * the rest of the height. With density 3, a 1080 px cover and a 1400 px view, middle is 168 +
     * 540 = 708 and bottomFifty is 692. Clipped 400 px at the top, 1000 px show and the result is
     * 50 + 50 * 308 / 708 = 71; clipped 400 px at the bottom, the result is 100 - 50 * 400 / 708 =
     * 72.
     */
    public int getVisibilityPercents() {
        int visibilityPercents = 100;
        getLocalVisibleRect(mCurrentViewRect);
        final int topFifty = getHeight();
        final int middle = SystemUtils.dp2px(56f) + mCoverHeight / 2;
        final int bottomFifty = getHeight() - (mCoverHeight / 2 + SystemUtils.dp2px(56f));
        if (mCurrentViewRect.top > 0) {
            final int visibleHeihgt = topFifty - mCurrentViewRect.top;
            if (visibleHeihgt < bottomFifty) {
                visibilityPercents = 50 * visibleHeihgt / bottomFifty;
            } else {
                visibilityPercents = 50 + 50 * (visibleHeihgt - bottomFifty) / middle;
            }
        } else if (mCurrentViewRect.bottom > 0 && mCurrentViewRect.bottom < topFifty) {
            final int visibleHeihgt = topFifty - mCurrentViewRect.bottom;
            if (visibleHeihgt > middle) {
                visibilityPercents = 50 + 50 * (visibleHeihgt - middle) / bottomFifty;
            } else {
                visibilityPercents = 50 * visibleHeihgt / middle;
            }
            visibilityPercents = 100 - visibilityPercents;
        }
        return visibilityPercents;
    }

    /**
     * The log line prints the rect from the previous measurement, since it runs before the
     * refresh. With the top edge unclipped, the cover centre counts as visible when the visible
     * bottom passes 56 dp plus half the cover height. With the top clipped, it counts as visible
     * when the visible height exceeds the part of the view below that centre. With the numbers
     * above, a visible bottom of 800 px on an unclipped top gives true, since 800 > 708.
     */
    public boolean isCoverCenterVisible() {
        sLogger.i("top:" + mCurrentViewRect.top + ", bottom:" + mCurrentViewRect.bottom);
        getLocalVisibleRect(mCurrentViewRect);
        final int middle = mCoverHeight / 2;
        final int bottomFifty = getHeight() - (mCoverHeight / 2 + SystemUtils.dp2px(56f));
        boolean isCoverCenterVisible;
        if (mCurrentViewRect.top == 0) {
            isCoverCenterVisible = mCurrentViewRect.bottom > middle + SystemUtils.dp2px(56f);
        } else {
            isCoverCenterVisible = mCurrentViewRect.bottom - mCurrentViewRect.top > bottomFifty;
        }
        return isCoverCenterVisible;
    }

    /**
     * The listener is the only link to the host for positions, media taps and title expansion;
     * with none set, those calls are skipped.
     */
    public void setOnPostViewListener(IOnPostViewListener onPostViewListener) {
        mOnPostViewListener = onPostViewListener;
    }

    /**
     * Host callbacks: the adapter position of this view, a tap on the media, and a change of the
     * title's expanded state.
     */
    public interface IOnPostViewListener {

        int getPosition();

        void onMediaClick(PostView view);

        void onTitleExpandChanged(boolean expanded);
    }

    /**
     * DEFAULT shows the follow button and hides the date. FOLLOW reads the header from the feed.
     * USER_MINE adds the lock, visit count and publish menu entries, and hides the device icon.
     * FAVOURITE and USER_CUSTOM only hide the follow button and show the date.
     */
    public enum Mode {
        DEFAULT, FOLLOW, FAVOURITE, USER_MINE, USER_CUSTOM;
    }
}
