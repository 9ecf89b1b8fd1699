/*
 * Shows one community post as a list item: it inflates the post layout, fills it from a Post or
 * from a Feed wrapping one, and turns taps into screen launches or controller requests. Data
 * enters through setPost or setFeed, which call updateUI. The payload passed to updateUI picks
 * which update steps run, so a caller can refresh only text, only resources or only the media
 * badge. Resource downloads, thumbnail downloads and delete requests carry event ids, and their
 * results arrive in the EventBus handlers, which filter them for this view. The bus registration
 * made at construction lasts until unregister is called.
 */
package com.melsatra.insta360one.ui.community.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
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

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengCommunityAnalytics;
import com.melsatra.insta360one.analytics.umeng.UmengProfilePageAnalytics;
import com.melsatra.insta360one.event.AirCommunityPostDeleteEvent;
import com.melsatra.insta360one.event.AirDownloadResultEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.application.GlideApp;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.model.manager.AirDownloadManager;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.model.manager.AirLanguageManager;
import com.melsatra.insta360one.model.manager.DownloadParams;
import com.melsatra.insta360one.model.manager.model.Language;
import com.melsatra.insta360one.model.share.ShareParamsLink;
import com.melsatra.insta360one.model.share.target.ShareTarget;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.community.AirCommunitySingleSelectDialog;
import com.melsatra.insta360one.ui.community.CommentActivity;
import com.melsatra.insta360one.ui.community.TagActivity;
import com.melsatra.insta360one.ui.community.bean.MenuItem;
import com.melsatra.insta360one.ui.community.bean.struct.Comment;
import com.melsatra.insta360one.ui.community.bean.struct.Feed;
import com.melsatra.insta360one.ui.community.bean.struct.Post;
import com.melsatra.insta360one.ui.community.bean.struct.User;
import com.melsatra.insta360one.ui.community.listener.TextClickableSpan;
import com.melsatra.insta360one.ui.community.util.CommunityDiskLruCache;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.ui.community.util.SpannableClickListener;
import com.melsatra.insta360one.ui.main.WebviewActivity;
import com.melsatra.insta360one.ui.share.SharePopupWindow;
import com.melsatra.insta360one.ui.user.UserHomeActivity;
import com.melsatra.insta360one.ui.view.CircularProgress;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.ui.view.popupwindow.PopupMenuWindow;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;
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
 * Mode decides which parts of the layout show. setMode re-renders the text parts at once, so it
 * may be called before or after setPost.
 */
public class PostView extends RelativeLayout {
    private static final Logger sLogger = Logger.getLogger(PostView.class);

    /**
     * These are fragment tags passed to show(), one per dialog kind.
     */
    private static final String DIALOG_TAG_COMMUNITY_DELETE = "community_delete";
    private static final String DIALOG_TAG_COMMUNITY_UNSUBMIT = "community_unsubmit";
    private static final String DIALOG_TAG_COMMUNITY_REPORT = "community_report";

    /**
     * These are payloads for updateUI: a caller passes one to refresh part of the view, and any
     * other string changes nothing.
     */
    public static final String PAYLOAD_ALL = "all";
    public static final String PAYLOAD_DATA = "data";
    public static final String PAYLOAD_RELOAD_RESOURCES = "reload_resources";
    public static final String PAYLOAD_MEDIATYPE_AND_LOADING = "mediatype_and_loading";

    private Context mContext;
    private String mAdapterName;
    private Mode mMode;
    private Post mPost;
    private Feed mFeed;
    /**
     * This holds the id of the current resource request. setPost sets it to -2 before
     * downloadCache assigns a new one.
     */
    private int mDownloadCacheEventId;
    private int mDownloadThumbnailEventId;
    private int mPostDeleteEventId;
    private ShareParamsLink mShareParamsLink;
    private ShareTarget mShareTarget;
    /**
     * Cache state of the current post's resource. downloadCache sets it, download results change
     * it, and updateMediaTypeAndLoading reads it to choose the icon and spinner.
     */
    private boolean mIsCacheExist;
    private boolean mIsCacheDownloading;
    /**
     * This rectangle is shared by getVisibilityPercents and isCoverCenterVisible, and each call
     * overwrites it with the current visible area.
     */
    private final Rect mCurrentViewRect = new Rect();
    private boolean mIsTitleExpanded;
    /**
     * The width stays 0 until the title has been laid out once, and the title and comment text
     * views both use it.
     */
    private int mExpandableTextViewWidth;

    /**
     * updateImages computes these. They feed the visibility thresholds and serve as the fallback
     * size for 2D video.
     */
    private int mCoverHeight;
    private int mCoverWidth;
    /**
     * This is the Glide request of the current cover. setPost clears it so that an earlier load
     * cannot finish into the view.
     */
    private Target mCoverTarget;
    /**
     * The listener may be null, and every use checks for that first.
     */
    private IOnPostViewListener mOnPostViewListener;

    @Bind(R.id.community_post_view_iv_avatar)
    public ImageView mIvAvatar;
    @Bind(R.id.community_post_view_tv_username)
    public TextView mTvUsername;
    @Bind(R.id.community_post_view_iv_more)
    public ImageView mIvMore;
    @Bind(R.id.community_post_view_iv_badge)
    public ImageView mIvBadge;

    @Bind(R.id.community_post_view_iv_media)
    public ImageView mIvMedia;
    @Bind(R.id.community_post_view_cp_media_progress)
    public CircularProgress mCpMediaProgress;
    @Bind(R.id.community_post_view_iv_media_type)
    public ImageView mIvMediaType;

    @Bind(R.id.community_post_view_btn_like)
    public LinearLayout mBtnLike;
    @Bind(R.id.community_post_view_tv_like)
    public TextView mTvLike;
    @Bind(R.id.community_post_view_tv_location)
    public TextView mTvLocation;
    @Bind(R.id.community_post_view_tv_title)
    public ExpandableTextView mTvTitle;
    @Bind(R.id.community_post_view_tv_timestamp)
    public TextView mTvTimestamp;
    @Bind(R.id.community_post_view_btn_comment)
    public LinearLayout mBtnComment;
    @Bind(R.id.community_post_view_tv_comment)
    public TextView mTvComment;
    /**
     * setCommentList shows comments.get(1) here, while mTvCommentOne shows comments.get(0).
     */
    @Bind(R.id.community_post_view_tv_comment_one)
    public ExpandableTextView mTvCommentTwo;
    @Bind(R.id.community_post_view_tv_comment_two)
    public ExpandableTextView mTvCommentOne;
    @Bind(R.id.community_post_view_tv_comment_more)
    public TextView mTvCommentMore;
    @Bind(R.id.community_post_view_follow)
    public FollowView mFollowView;
    @Bind(R.id.community_post_view_divider)
    public View mCommentDivider;
    @Bind(R.id.community_post_view_tv_visitor)
    public TextView mTvVisitor;
    /**
     * The frame holds the cover image at index 0 above any video player inserted behind it, and
     * updateImages sizes it.
     */
    @Bind(R.id.community_post_view_media)
    public FrameLayout mMedia;
    @Bind(R.id.community_post_view_iv_lock)
    public ImageView mIvLock;
    @Bind(R.id.community_post_view_iv_device)
    public ImageView mIvDevice;
    @Bind(R.id.community_post_view_iv_flag)
    public ImageView mIvFlag;
    @Bind(R.id.community_post_view_bottom)
    public LinearLayout mLlBottom;
    @Bind(R.id.community_post_view_ll_how_to_make_tag)
    public LinearLayout mLlHowToMakeTag;
    @Bind(R.id.community_post_view_tv_tag)
    public TextView mTvTagTitle;


    /**
     * All three constructors end in initView, so every instance inflates its layout and registers
     * on the bus as it is built.
     */
    public PostView(Context context) {
        super(context);
        initView(context);
    }

    public PostView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context);
    }

    public PostView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The layout must be inflated into this view before ButterKnife.bind runs, and the binding
     * must finish before the listeners below touch the bound fields.
     */
    private void initView(Context context) {
        setBackgroundColor(Color.WHITE);
        mContext = context;
        mMode = Mode.DEFAULT;
        mIsTitleExpanded = false;
        mShareParamsLink = new ShareParamsLink();
        // The default bus keeps this view and delivers download and delete events to it until
        // unregister is called.
        EventBus.getDefault().register(this);

        LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_community_post, this);
        ButterKnife.bind(this);

        // updateAvatar replaces this listener whenever it shows an avatar. This first version
        // reads mPost at tap time, so it needs a post to have been set.
        mIvAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPost.getUser() != null) {
                    UserHomeActivity.launch((Activity) mContext, mPost.getUser().getUserId(), mPost.getUser().getUsername(), mAdapterName);
                }
            }
        });
        mFollowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPost.getUser() != null) {
                    // Follow states 0 and 2 send a follow request and states 1 and 3 an unfollow
                    // request; any other value is ignored.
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
        // Expansion changes go only to the listener. mIsTitleExpanded changes only through
        // setTitleExpanded.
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
        mBtnLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current liked flag picks the request. The button background changes only
                // when updateGeneral runs again, not here.
                if (mPost.isLiking()) {
                    unLike();
                } else {
                    like();
                }
            }
        });
        mBtnComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comment button launches with true as the last argument, while the view-more
                // link and the comment texts pass false.
                CommentActivity.launch((Activity) mContext, mPost.getId(), getUserId(), mAdapterName, true);
                UmengCommunityAnalytics.Community_ClickCommentButton(mAdapterName, getUserId());
            }
        });
        mTvCommentMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view-more analytics event is logged only when the launch returns true.
                if (CommentActivity.launch((Activity) mContext, mPost.getId(), getUserId(), mAdapterName, false)) {
                    UmengCommunityAnalytics.Community_ClickViewMoreCommentButton(mAdapterName, getUserId());
                }
            }
        });
        mIvMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view);
            }
        });

        // This row is visible only when updateGeneral found a campaign tag, so the tag is present
        // whenever it can be tapped.
        mLlHowToMakeTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A campaign tag opens either the tag page or a web page
                if (mPost.getCampaignTag().getHandle_type() != null && mPost.getCampaignTag().getHandle_type().equals("share_tag")) {
                    AirCommunityController.getInstance().tagEntry(AirApplication.getInstance().getEventId(),
                            mPost.getCampaignTag().getTagValue(), "post_campaign_button", mPost.getId());
                    TagActivity.launch(mContext, mPost.getCampaignTag().getTagValue(), mPost.getCampaignTag().getTitle());
                } else {
                    Intent intent = new Intent(mContext, WebviewActivity.class);
                    intent.putExtra("webview_page_title", mPost.getCampaignTag().getTitle());
                    intent.putExtra("webview_page_url", CommunityUtils.appendParamsForTagUrl(mPost.getCampaignTag().getLink()));
                    mContext.startActivity(intent);
                }
                // The analytics event is logged for both branches, after the screen has been
                // started.
                UmengCommunityAnalytics.Community_ClickHowtomake(mPost.getCampaignTag().getTitle(), mPost.getCampaignTag().getTagValue());
            }
        });
    }

    /**
     * ButterKnife wires this to both media views. The tap goes to the listener together with this
     * view, and with no listener it is dropped.
     */
    @OnClick({R.id.community_post_view_media, R.id.community_post_view_iv_media_type})
    public void onMediaClicked() {
        if (mOnPostViewListener != null) {
            mOnPostViewListener.onMediaClick(this);
        }
    }

    /**
     * This must be called when the view is discarded, since the constructor registered it on the
     * default bus.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns without change when the data for the current mode is missing: a Feed in FOLLOW mode,
     * a Post otherwise. payLoad must not be null, because a switch on a null String throws.
     */
    public void updateUI(String payLoad) {
        switch (mMode) {
            case FOLLOW:
                if (mFeed == null) return;
                break;
            default:
                if (mPost == null) return;
                break;
        }
        switch (payLoad) {
            // In a full refresh downloadCache runs first and resets the cache flags, so the later
            // badge update reflects the new post.
            case PAYLOAD_ALL:
                downloadCache();
                updateImages();
                updateDatas();
                updateMediaTypeAndLoading();
                break;
            case PAYLOAD_DATA:
                updateDatas();
                break;
            // Re-requests the resource and refreshes the badge without touching images or text.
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
     * Each call takes a fresh event id. For types 3 to 5, only an event carrying that id marks the
     * cache as present.
     */
    private void downloadCache() {
        mIsCacheDownloading = true;
        mIsCacheExist = false;
        mDownloadCacheEventId = AirApplication.getInstance().getEventId();

        // A type outside 1 to 5 starts nothing, which leaves mIsCacheDownloading true.
        switch (mPost.getType()) {
            case 1:
            case 2:
                // getUrl gives the original photo for type 1 and the video preview for type 2.
                String url = getUrl();
                sLogger.d("download url is " + url);
                DownloadParams downloadParams = new DownloadParams();
                downloadParams.mUri = Uri.parse(url);
                downloadParams.mFilePath = AirFileManager.getInstance().getCommunityResourceDownloadPath(url);
                // The download is requested as Wi-Fi only.
                downloadParams.mOnlyDownloadWithWifi = true;
                AirDownloadManager.getInstance().startDownload(mDownloadCacheEventId, downloadParams);
                break;
            case 3:
            case 4:
            case 5:
                // Nothing to cache, report it as done
                AirDownloadResultEvent event = new AirDownloadResultEvent(mDownloadCacheEventId);
                event.setErrorCode(0);
                EventBus.getDefault().post(event);
                break;
        }
    }

    /**
     * Returns null for every type except 1 and 2. onAirDownloadResultEvent uses that null to tell
     * id-matched results from URL-matched ones.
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
        }
        return url;
    }

    /**
     * Sizes the media frame to the screen width with a height set by the post's cover shape. It
     * then rebuilds the cover image view and loads the cover and the location flag with Glide.
     */
    private void updateImages() {
        int placeHolderId;
        // Set media holder size
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mMedia.getLayoutParams();
        mCoverWidth = SystemUtils.getScreenSize()[0];
        // A missing shape is written back into the post as SHAPE_1_1, so later reads of the post
        // see it as well.
        if (mPost.getCover_shape() == null) mPost.setCover_shape("SHAPE_1_1");
        // On a 1080-pixel-wide screen the heights come out as 1080 for 1:1, 360 for 3:1, 810 for
        // 4:3 and 607 for 16:9, where integer division drops the half. SHAPE_9_16 gets 1440,
        // because it is sized and given a placeholder as 3:4.
        switch (mPost.getCover_shape()) {
            case "SHAPE_1_1":
                placeHolderId = R.drawable.daily_recommend_shape_1_1;
                mCoverHeight = mCoverWidth * 1 / 1;
                break;
            case "SHAPE_3_1":
                placeHolderId = R.drawable.daily_recommend_shape_3_1;
                mCoverHeight = mCoverWidth * 1 / 3;
                break;
            case "SHAPE_4_3":
                placeHolderId = R.drawable.daily_recommend_shape_4_3;
                mCoverHeight = mCoverWidth * 3 / 4;
                break;
            case "SHAPE_16_9":
                placeHolderId = R.drawable.daily_recommend_shape_16_9;
                mCoverHeight = mCoverWidth * 9 / 16;
                break;
            case "SHAPE_9_16":
                placeHolderId = R.drawable.daily_recommend_shape_3_4;
                mCoverHeight = mCoverWidth * 4 / 3;
                break;
            // An unknown shape is logged and then drawn as square.
            default:
                sLogger.e("post cover shape is invalid!!!");
                placeHolderId = R.drawable.daily_recommend_shape_1_1;
                mCoverHeight = mCoverWidth * 1 / 1;
                break;
        }
        layoutParams.width = mCoverWidth;
        layoutParams.height = mCoverHeight;
        mMedia.setLayoutParams(layoutParams);

        // The old image view is removed and a new one is added at index 0, so it is drawn beneath
        // the frame's other children. Nothing from the previous post's image or background carries
        // over. After this, mIvMedia no longer refers to the inflated view.
        mMedia.removeView(mIvMedia);
        mIvMedia = new ImageView(mContext);
        mIvMedia.setLayoutParams(new ViewGroup.LayoutParams(SystemUtils.getScreenSize()[0], ViewGroup.LayoutParams.MATCH_PARENT));
        mIvMedia.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mMedia.addView(mIvMedia, 0);

        // With a cover URL, Glide shows the shape placeholder first and falls back to it on error.
        // Without one, the placeholder becomes the background and there is no request for setPost
        // to clear.
        if (!TextUtils.isEmpty(mPost.getCover())) {
            mCoverTarget = GlideApp.with(mContext)
                    .load(mPost.getCover())
                    .placeholder(placeHolderId)
                    .error(placeHolderId)
                    .into(mIvMedia);
        } else {
            mCoverTarget = null;
            mIvMedia.setBackgroundResource(placeHolderId);
        }
        if (!TextUtils.isEmpty(mPost.getLocation_flag())) {
            GlideApp.with(mContext)
                    .load(mPost.getLocation_flag())
                    .placeholder(R.color.white)
                    .error(R.color.white)
                    .dontAnimate()
                    .into(mIvFlag);
        } else {
            // Without a flag URL, the add icon is shown in the flag's place.
            mIvFlag.setImageResource(R.drawable.community_ic_add);
        }
    }

    /**
     * updateGeneral lays out the comments before updateTitle runs, so the comments use the width
     * an earlier updateTitle recorded, which is 0 on the first bind.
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

    private void updateGeneral() {
        mTvComment.setText(CommunityUtils.getCommunityCommentsCountFormat(mPost.getCommentCount()));
        //如果使用默认title  无评论就隐藏底部
        if (mPost.isUsingDefaultTitle() && mPost.getComments() != null && mPost.getComments().size() == 0) {
            mLlBottom.setVisibility(View.GONE);
        } else {
            mLlBottom.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(mPost.getLocation())) {
            mTvLocation.setText("");
        } else {
            // Simplified Chinese shows the location field, and every other language shows its
            // English variant.
            if (AirLanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE)) {
                mTvLocation.setText(mPost.getLocation());
            } else {
                mTvLocation.setText(mPost.getLocationEn());
            }
        }
        // A liked post never shows 0 likes: the count is raised to 1 in the post itself.
        if (mPost.isLiking() && mPost.getLikeCount() == 0) {
            mPost.setLikeCount(1);
        }
        mTvLike.setText(CommunityUtils.getCommunityLikesCountFormat(mPost.getLikeCount()));
        if (mPost.isHasBadge()) {
            mIvBadge.setVisibility(View.VISIBLE);
        } else {
            mIvBadge.setVisibility(View.GONE);
        }
        setCommentList();
        if (mPost.isLiking()) {
            mBtnLike.setBackgroundResource(R.drawable.btn_community_yellow);
        } else {
            mBtnLike.setBackgroundResource(R.drawable.btn_communtiy_background);
        }
        if (mPost.getCampaignTag() != null) {
            mLlHowToMakeTag.setVisibility(View.VISIBLE);
            // An empty tag text falls back to the how-to-make string; otherwise the tag's title is
            // shown.
            if (TextUtils.isEmpty(mPost.getCampaignTag().getText())) {
                mTvTagTitle.setText(R.string.how_to_make_tag);
            } else {
                mTvTagTitle.setText(mPost.getCampaignTag().getTitle());
            }
        } else {
            mLlHowToMakeTag.setVisibility(View.GONE);
        }
    }

    /**
     * In FOLLOW mode the avatar belongs to the first feed subject rather than to the post author.
     * With no user or no avatar URL the avatar is hidden and its previous listener is left in
     * place. Otherwise a listener fixed to the resolved user replaces the earlier one.
     */
    private void updateAvatar() {
        User user = null;
        switch (mMode) {
            case FOLLOW:
                if (mFeed.getSubjects() != null && mFeed.getSubjects().size() > 0) {
                    user = mFeed.getSubjects().get(0);
                }
                break;
            default:
                user = mPost.getUser();
                break;
        }
        if (user == null || TextUtils.isEmpty(user.getAvatarUrl())) {
            mIvAvatar.setVisibility(View.GONE);
        } else {
            mIvAvatar.setVisibility(View.VISIBLE);
            CommunityUtils.setAvatar(mContext, user.getAvatarUrl(), mIvAvatar, 24);
            final User finalUser = user;
            mIvAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserHomeActivity.launch((Activity) mContext, finalUser.getUserId(), finalUser.getUsername(), mAdapterName);
                }
            });
        }
    }

    /**
     * In FOLLOW mode the name line shows the feed sentence, whose spans are tapped through a touch
     * listener. Otherwise it shows a plain name that opens the author on click. Each branch clears
     * the other's listener, so a reused view never keeps both.
     */
    private void updateUserName() {
        switch (mMode) {
            case FOLLOW:
                SpannableString spannableString = getFeedSpannable(mFeed);
                mTvUsername.setOnClickListener(null);
                mTvUsername.setText(spannableString);
                mTvUsername.setTextColor(getResources().getColor(R.color.replay_text_gray));
                mTvUsername.setOnTouchListener(new SpannableClickListener(spannableString));
                break;
            default:
                mTvUsername.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mPost.getUser() != null) {
                            UserHomeActivity.launch((Activity) mContext, mPost.getUser().getUserId(), mPost.getUser().getUsername(), mAdapterName);
                        }
                    }
                });
                if (mPost.getUser() == null) {
                    mTvUsername.setText(R.string.unknown_people);
                } else {
                    mTvUsername.setText(mPost.getUser().getUsername());
                }
                mTvUsername.setTextColor(getResources().getColor(R.color.community_black_dark));
                mTvUsername.setOnTouchListener(null);
                break;
        }
    }

    /**
     * The follow button appears only in DEFAULT mode and only on someone else's post, where it
     * shows the author's follow state.
     */
    private void updateFollow() {
        switch (mMode) {
            case FOLLOW:
            case FAVOURITE:
            case USER_MINE:
            case USER_CUSTOM:
                mFollowView.setVisibility(View.GONE);
                break;
            default:
                if (mPost.getUser() == null || CommunityUtils.isMySelf(mPost.getUser().getUserId())) {
                    mFollowView.setVisibility(View.GONE);
                } else {
                    mFollowView.setVisibility(View.VISIBLE);
                    mFollowView.setState(mPost.getUser().getFollowState());
                }
                break;
        }
    }

    private void updateTimestamp() {
        // Set timestamp text
        switch (mMode) {
            case FOLLOW:
                mTvTimestamp.setText(CommunityUtils.getCommunityTimeFormat(mFeed.getCreateTime()));
                break;
            default:
                mTvTimestamp.setText(CommunityUtils.getCommunityTimeFormat(mPost.getTimestamp()));
                break;
        }
        // The timestamp is hidden in DEFAULT mode and shown in all other modes.
        switch (mMode) {
            case FOLLOW:
            case FAVOURITE:
            case USER_MINE:
            case USER_CUSTOM:
                mTvTimestamp.setVisibility(View.VISIBLE);
                break;
            default:
                mTvTimestamp.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The lock appears only in USER_MINE mode, and only on a post that is not public.
     */
    private void updateLock() {
        // Set lock
        switch (mMode) {
            case USER_MINE:
                if (mPost.isPublic()) {
                    mIvLock.setVisibility(View.GONE);
                } else {
                    mIvLock.setVisibility(View.VISIBLE);
                    mIvLock.setImageResource(R.drawable.ic_public_lock);
                }
                break;
            default:
                mIvLock.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Outside USER_MINE mode, a share-source icon URL takes priority. Without one, a local
     * drawable is chosen from the share source, and the view is hidden when CommunityUtils returns
     * 0.
     */
    private void updateDevice() {
        // Set device
        switch (mMode) {
            case USER_MINE:
                mIvDevice.setVisibility(View.GONE);
                break;
            default:
                if (!TextUtils.isEmpty(mPost.getShareSourceIcon())) {
                    GlideApp.with(mContext)
                            .load(mPost.getShareSourceIcon())
                            .placeholder(R.color.white)
                            .error(R.color.white)
                            .dontAnimate()
                            .into(mIvDevice);
                } else {
                    int drawableResource = CommunityUtils.getDeviceMipmap(mPost.getShareSource());
                    if (drawableResource == 0) {
                        mIvDevice.setVisibility(View.GONE);
                    } else {
                        mIvDevice.setVisibility(View.VISIBLE);
                        mIvDevice.setImageResource(drawableResource);
                    }
                }

                break;
        }
    }

    /**
     * The visit count appears only in USER_MINE mode, and the text is cleared in all other modes.
     */
    private void updateVisit() {
        // Set visitor count
        switch (mMode) {
            case USER_MINE:
                mTvVisitor.setText(AirApplication.getInstance().getString(R.string.view_accounts, CommunityUtils.getCommunityCountFormat(mPost.getVisit_count())));
                break;
            default:
                mTvVisitor.setText("");
                break;
        }
    }

    /**
     * The title is hidden when the post uses the default title. Otherwise its language follows the
     * same rule as the location.
     */
    private void updateTitle() {
        //是否有自定义title
        if (mPost.isUsingDefaultTitle()) {
            mTvTitle.setVisibility(View.GONE);
        } else {
            mTvTitle.setVisibility(View.VISIBLE);
            SpannableString title;
            if (AirLanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE)) {
                title = getTitleSpan(mPost.getTitle());
            } else {
                title = getTitleSpan(mPost.getTitle_en());
            }
            // The width is measured only after layout. On the first bind it is still 0 when
            // updateForRecyclerView runs, and the posted runnable stores the real width for later
            // binds of this view.
            if (mExpandableTextViewWidth == 0) {
                mTvTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        mExpandableTextViewWidth = mTvTitle.getWidth();
                    }
                });
            }
            // Passes the remembered expansion state as 1 for expanded or 0 for shrunk.
            mTvTitle.updateForRecyclerView(title, mExpandableTextViewWidth, mIsTitleExpanded ? 1 : 0);
        }
    }

    /**
     * Types 1 and 2 pick between two icons by whether the resource is cached, and show the spinner
     * while it downloads. Type 3 shows no badge, while types 4 and 5 show a fixed badge with no
     * spinner. Any other type leaves both views as they were.
     */
    private void updateMediaTypeAndLoading() {
        switch (mPost.getType()) {
            case 1:
                if (mIsCacheExist) {
                    mIvMediaType.setImageResource(R.drawable.community_ic_360photo_n);
                } else {
                    mIvMediaType.setImageResource(R.drawable.community_ic_360photo_p);
                }
                mIvMediaType.setVisibility(View.VISIBLE);
                mCpMediaProgress.setVisibility(mIsCacheDownloading ? View.VISIBLE : View.GONE);
                break;
            case 2:
                if (mIsCacheExist) {
                    mIvMediaType.setImageResource(R.drawable.community_ic_360vedio_play_n);
                } else {
                    mIvMediaType.setImageResource(R.drawable.community_ic_360vedio_play_p);
                }
                mIvMediaType.setVisibility(View.VISIBLE);
                mCpMediaProgress.setVisibility(mIsCacheDownloading ? View.VISIBLE : View.GONE);
                break;
            case 3:
                mIvMediaType.setVisibility(View.GONE);
                mCpMediaProgress.setVisibility(View.GONE);
                break;
            case 4:
                mIvMediaType.setImageResource(R.drawable.community_ic_video_a);
                mIvMediaType.setVisibility(View.VISIBLE);
                mCpMediaProgress.setVisibility(View.GONE);
                break;
            case 5:
                mIvMediaType.setImageResource(R.drawable.community_ic_albums_n);
                mIvMediaType.setVisibility(View.VISIBLE);
                mCpMediaProgress.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * At most two comments are shown. With a commentCount of 5 and two loaded comments, both are
     * shown along with the view-more link. With two of two, both are shown without the link. With
     * one loaded comment only mTvCommentOne is shown, and with none the divider hides too. A count
     * of 3 or more with only one loaded comment shows no link.
     */
    private void setCommentList() {
        final List<Comment> comments = mPost.getComments();
        int count = mPost.getCommentCount();
        int realCount = comments != null ? comments.size() : 0;
        if (count >= 3 && realCount == 2) {
            mCommentDivider.setVisibility(View.VISIBLE);
            mTvCommentTwo.setVisibility(View.VISIBLE);
            mTvCommentOne.setVisibility(View.VISIBLE);
            mTvCommentMore.setVisibility(View.VISIBLE);
            updateCommentUI(mTvCommentTwo, comments.get(1));
            updateCommentUI(mTvCommentOne, comments.get(0));
        } else {
            mCommentDivider.setVisibility(View.VISIBLE);
            mTvCommentMore.setVisibility(View.GONE);
            if (realCount == 2) {
                mTvCommentTwo.setVisibility(View.VISIBLE);
                mTvCommentOne.setVisibility(View.VISIBLE);
                updateCommentUI(mTvCommentTwo, comments.get(1));
                updateCommentUI(mTvCommentOne, comments.get(0));
            } else {
                mTvCommentTwo.setVisibility(View.GONE);
                if (realCount == 1) {
                    mTvCommentOne.setVisibility(View.VISIBLE);
                    updateCommentUI(mTvCommentOne, comments.get(0));
                } else {
                    mCommentDivider.setVisibility(View.GONE);
                    mTvCommentOne.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A null comment just hides its view. Otherwise the view's click-end callback opens the
     * comment list, and the text is laid out at the shared width in state 0.
     */
    private void updateCommentUI(ExpandableTextView textView, final Comment comment) {
        if (comment != null) {
            textView.setVisibility(View.VISIBLE);

            textView.setOnClickEndListener(new ExpandableTextView.IOnClickEndListener() {
                @Override
                public void onClickEnd(int state) {
                    CommentActivity.launch((Activity) mContext, mPost.getId(), getUserId(), mAdapterName, false);
                }
            });
            SpannableString spannableString = getCommentSpan(comment);
            textView.updateForRecyclerView(spannableString, mExpandableTextViewWidth, 0);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds either "user content" or "user reply toUser content", then places spans by adding
     * each part's length plus one space. For user "amy" and content "nice", the name span is 0–3
     * and the content span 4–8. Replying to "bo" with the word "reply" gives "amy reply bo nice",
     * with spans at 0–3, 4–9, 10–12 and 13–17.
     */
    private SpannableString getCommentSpan(final Comment comment) {
        final OnClickListener contentClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommentActivity.launch((Activity) mContext, mPost.getId(), getUserId(), mAdapterName, false)) {
                    UmengCommunityAnalytics.Community_ClickCommetText(mAdapterName, getUserId());
                }
            }
        };
        OnClickListener usernameClick = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building the text already reads comment.getUser(), so it must be non-null.
                UserHomeActivity.launch((Activity) mContext, comment.getUser().getUserId(), comment.getUser().getUsername(), mAdapterName);
            }
        };
        OnClickListener toUsernameClick = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (comment.getToUser() != null) {
                    UserHomeActivity.launch((Activity) mContext, comment.getToUser().getUserId(), comment.getToUser().getUsername(), mAdapterName);
                }
            }
        };
        SpannableString spanableInfo;
        //-----------------------------------------赋值------------------------------------------------
        if (comment.getToUser() == null) {
            spanableInfo = new SpannableString(comment.getUser().getUsername() + " " + comment.getContent());
        } else {
            spanableInfo = new SpannableString(comment.getUser().getUsername() + " " + mContext.getString(R.string.reply) + " " + comment.getToUser().getUsername() + " " + comment.getContent());
        }
        //-----------------------------------------设置styleSpan----------------------------------------
        String str_tag = mContext.getString(R.string.reply);
        int start = 0;
        int end = comment.getUser().getUsername().length();
        int style = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        spanableInfo.setSpan(new TextClickableSpan(usernameClick, getResources().getColor(R.color.username_text_dark)), start, end, style);

        if (comment.getToUser() != null) {
            start = end + 1;
            end = start + str_tag.length();
            spanableInfo.setSpan(null, start, end, style);

            start = end + 1;
            end = start + comment.getToUser().getUsername().length();
            spanableInfo.setSpan(new TextClickableSpan(toUsernameClick, getResources().getColor(R.color.username_text_dark)), start, end, style);
        }
        start = end + 1;
        end = start + comment.getContent().length();
        spanableInfo.setSpan(new TextClickableSpan(contentClick, getResources().getColor(R.color.replay_text_gray)), start, end, style);
        return spanableInfo;
    }

    /**
     * An empty or null title gives an empty span string. Otherwise every hashtag in the title
     * becomes a clickable span that opens its tag page.
     */
    private SpannableString getTitleSpan(final String title) {
        SpannableString spanableInfo;
        if (TextUtils.isEmpty(title)) {
            spanableInfo = new SpannableString("");
        } else {
            // Trailing separator lets a tag at the very end match too
            String tempTitle = title + ",";
            spanableInfo = new SpannableString(title);
            // A tag is '#' followed by characters other than '#', '|' or whitespace, and it ends
            // at the first whitespace or listed punctuation mark.
            Pattern p = Pattern.compile("#([^#|\\s]+?)[\\s《》、】【）（…………￥！，。？\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]\\{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\,\\.\\|\\?]");
            Matcher m = p.matcher(tempTitle);
            while (m.find()) {
                final int start = m.start();
                final int end = m.end();
                // The span covers the match minus its terminator. For "go #sky", the padded text
                // matches at 3–8 and the span runs 3–7. The tag passed on keeps its '#', giving
                // "#sky", and end - 1 never goes past the original title's length.
                spanableInfo.setSpan(new TextClickableSpan(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String tag = title.substring(start, end - 1);
                        AirCommunityController.getInstance().tagEntry(AirApplication.getInstance().getEventId(), tag, "post_title", mPost.getId());
                        TagActivity.launch(mContext, tag, null);
                    }
                }, mContext.getResources().getColor(R.color.follow)), start, end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spanableInfo;
    }

    /**
     * This click target is fixed to one user, for the spans in the feed sentence, and opens that
     * user's home page.
     */
    private class UserClickListener implements OnClickListener {

        private User mUser;

        UserClickListener(User user) {
            mUser = user;
        }

        @Override
        public void onClick(View view) {
            UserHomeActivity.launch((Activity) mContext, mUser.getUserId(), mUser.getUsername(), mAdapterName);
        }

    }

    /******************************/
    // Getters & Setters
    /******************************/

    public int getUserId() {
        // Returns the author id of the post, or else the author of the feed's target post, or else
        // -1. Analytics and comment launches use it as the user id.
        if (mPost != null && mPost.getUser() != null) {
            return mPost.getUser().getUserId();
        } else {
            if (mFeed != null && mFeed.getTarget() != null && mFeed.getTarget() instanceof Post && ((Post) mFeed.getTarget()).getUser() != null) {
                return ((Post) mFeed.getTarget()).getUser().getUserId();
            }
        }
        return -1;
    }

    /**
     * The feed's target is cast to Post, so any other target type throws here. mFeed is set first
     * so that updateUI's FOLLOW check can see it.
     */
    public void setFeed(Feed feed) {
        mFeed = feed;
        setPost((Post) mFeed.getTarget());
    }

    public void setPost(Post post) {
        // Stops this view's previous resource download while its id is still known.
        AirDownloadManager.getInstance().stopDownload(mDownloadCacheEventId);
        // Results still arriving for the previous download must not match
        mDownloadCacheEventId = -2;
        // Clearing the old cover request stops a late result from landing on the new post's view.
        if (mCoverTarget != null) {
            GlideApp.with(mContext).clear(mCoverTarget);
        }
        this.mPost = post;
        updateUI(PAYLOAD_ALL);
    }

    public void setAdapterName(String adapterName) {
        mAdapterName = adapterName;
    }

    /**
     * Only the text parts are re-rendered, so the cover size, images and badge stay as they were.
     */
    public void setMode(Mode mode) {
        mMode = mode;
        updateUI(PAYLOAD_DATA);
    }

    public void setTitleExpanded(boolean titleExpanded) {
        // Only the title is redrawn with the new expansion state.
        mIsTitleExpanded = titleExpanded;
        updateTitle();
    }

    public void notifyDataChanged() {
        updateUI(PostView.PAYLOAD_DATA);
    }

    public void notifyReloadResources() {
        sLogger.d("notifyReloadResources() in " + mAdapterName);
        updateUI(PostView.PAYLOAD_RELOAD_RESOURCES);
    }

    public Post getPost() {
        return mPost;
    }

    public int getPosition() {
        // Returns -1 when no listener is set.
        return mOnPostViewListener != null ? mOnPostViewListener.getPosition() : -1;
    }

    public boolean isLoadCompleted() {
        // Becomes true once the current resource has been reported present, or at once for types 3
        // to 5.
        return mIsCacheExist;
    }

    /******************************/
    // Popup Menu & Action
    /******************************/

    private void showPopupMenu(View v) {
        // Own posts get Share and, in USER_MINE mode, Publish or Unpublish depending on
        // visibility, plus Delete. Other people's posts get Share and Report.
        List<MenuItem> menuItems = new ArrayList<>();
        final PopupMenuWindow popupWindow = new PopupMenuWindow(mContext);
        if (mPost.getUser() != null && CommunityUtils.isMySelf(mPost.getUser().getUserId())) {
            menuItems.add(new MenuItem(AirApplication.getInstance().getString(R.string.share), R.drawable.ic_share_n));
            // Visibility and delete options only on the own profile page
            if (mMode == Mode.USER_MINE) {
                if (!mPost.isPublic()) {
                    menuItems.add(new MenuItem(AirApplication.getInstance().getString(R.string.post_submit), R.drawable.ic_unlock_n));
                } else {
                    menuItems.add(new MenuItem(AirApplication.getInstance().getString(R.string.post_un_submit), R.drawable.ic_lock_n));
                }
                menuItems.add(new MenuItem(AirApplication.getInstance().getString(R.string.delete), R.drawable.ic_delete_n));
            }
            popupWindow.setItems(menuItems);
        } else {
            menuItems.add(new MenuItem(AirApplication.getInstance().getString(R.string.share), R.drawable.ic_share_n));
            menuItems.add(new MenuItem(AirApplication.getInstance().getString(R.string.report), R.drawable.ic_report_n));
            popupWindow.setItems(menuItems);
        }
        popupWindow.setOnItemClickListener(new PopupMenuWindow.onClickItemListener() {
            @Override
            public void onClickItem(int position, MenuItem menuItem) {
                popupWindow.dismiss();
                // Items are told apart by their icon resource, so each action needs its own
                // drawable.
                switch (menuItem.getResourceId()) {
                    case R.drawable.ic_delete_n:
                        delete();
                        break;
                    case R.drawable.ic_lock_n:
                        unSubmit();
                        break;
                    case R.drawable.ic_unlock_n:
                        submit();
                        break;
                    case R.drawable.ic_report_n:
                        report();
                        break;
                    case R.drawable.ic_share_n:
                        showSharePopupWindow();
                        break;
                    default:
                        break;
                }
            }
        });
        //判断popupWindow出现在菜单以上还是以下
        Rect rect = new Rect();
        v.getGlobalVisibleRect(rect);
        // The menu opens upward when its height (48dp per item plus 24dp) fits above the anchor's
        // top on screen. With two items at 3 px per dp that height is 360 px, so an anchor at
        // y=500 gets a y offset of -360. Otherwise the menu drops below the anchor.
        if (menuItems.size() * SystemUtils.dp2px(48) + SystemUtils.dp2px(24) < rect.top) {
            popupWindow.showAsDropDown(v, 0, -menuItems.size() * SystemUtils.dp2px(48) - SystemUtils.dp2px(24));
        } else {
            popupWindow.showAsDropDown(v);
        }
    }

    /**
     * The context must be a BaseActivity, and the login result decides whether the share goes
     * ahead.
     */
    private void showSharePopupWindow() {
        ((BaseActivity) mContext).showSharePopupWindow(SharePopupWindow.Type.RECOMMEND, new BaseActivity.IOnShareTargetLoginResultListener() {
            @Override
            public void onShareTargetLoginResult(ShareTarget shareTarget, int errorCode, String platform) {
                switch (errorCode) {
                    // -12011 ends silently, 0 goes on to share, and any other code shows a login
                    // tip naming the platform.
                    case -12011:
                        break;
                    case 0:
                        mShareTarget = shareTarget;
                        mShareParamsLink.mActivity = (Activity) mContext;
                        mShareParamsLink.mUrl = mPost.getShareUrl();
                        // Types 1 and 2 pass true when asking for the thumbnail kind. The kind
                        // picks the ball, star or flat image URL, and an unmatched kind leaves the
                        // previous URL in place.
                        ShareTarget.ThumbType thumbType = shareTarget.getThumbType(mPost.getType() == 2 || mPost.getType() == 1);
                        switch (thumbType) {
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
                        // Check thumb file exist, or download
                        File file = new File(SystemUtils.getShareThumbnailPath() + mPost.getId() + ".jpg");
                        // A thumbnail already stored under the post id is shared at once.
                        // Otherwise it is downloaded to that path, and sharing continues in
                        // onAirDownloadResultEvent when mDownloadThumbnailEventId comes back.
                        if (file.exists()) {
                            mShareParamsLink.mThumbnailPath = file.getPath();
                            shareTarget.shareAsLink(AirApplication.getInstance().getEventId(), mShareParamsLink);
                        } else {
                            File[] files = file.listFiles();
                            if (files != null) {
                                for (int i = 0; i < files.length; i++) {
                                    files[i].delete();
                                }
                            }
                            mDownloadThumbnailEventId = AirApplication.getInstance().getEventId();
                            DownloadParams downloadParams = new DownloadParams();
                            downloadParams.mUri = Uri.parse(mShareParamsLink.mThumbnailUrl);
                            downloadParams.mFilePath = SystemUtils.getShareThumbnailPath() + mPost.getId() + ".jpg";
                            AirDownloadManager.getInstance().startDownload(mDownloadThumbnailEventId, downloadParams);
                        }
                        UmengCommunityAnalytics.Community_ClickShare(mAdapterName, getUserId(), shareTarget.getName());

                        // The share-out record is sent as soon as a target is chosen, whether the
                        // share happens now or waits for the download.
                        AirCommunityController.getInstance().addRecordShareOut(AirApplication.getInstance().getEventId(),
                                mPost.getId(), platform);
                        break;
                    default:
                        ((BaseActivity) mContext).showToast(new AirToast().setInfoText(
                                AirApplication.getInstance().getString(R.string.login_tip, platform)));
                        break;
                }
            }
        });
    }

    /**
     * Confirming stores the request id, so onAirCommunityPostDeleteEvent reacts only to this
     * view's delete. Cancelling does nothing.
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
                        mPostDeleteEventId = AirApplication.getInstance().getEventId();
                        AirCommunityController.getInstance().deletePost(mPostDeleteEventId, mPost.getId());
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                })
                .show(((BaseActivity) mContext).getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_DELETE);
    }

    /**
     * The chosen reason, as shown in the current language, is sent as the report text. The success
     * toast appears immediately, without waiting for a reply.
     */
    private void report() {
        final String reason1 = mContext.getResources().getString(R.string.report_reason1),
                reason2 = mContext.getResources().getString(R.string.report_reason2),
                reason3 = mContext.getResources().getString(R.string.report_reason3),
                reason4 = mContext.getResources().getString(R.string.report_reason4);
        final String[] titles = {reason1, reason2, reason3, reason4};
        new AirCommunitySingleSelectDialog()
                .setTitles(titles)
                .setOnClickItemListener(new AirCommunitySingleSelectDialog.IOnClickItemListener() {
                    @Override
                    public void onClickItem(int position) {
                        sLogger.i("jdoe" + position);
                        AirCommunityController.getInstance().report(AirApplication.getInstance().getEventId(),
                                "post", mPost.getId(), titles[position]);
                        ((BaseActivity) mContext).showToast(new AirToast()
                                .setInfoText(R.string.report_success).setIconType(AirToast.IconType.Success));
                        UmengCommunityAnalytics.Community_ClickReport(mAdapterName, titles[position]);
                    }
                })
                .show(((BaseActivity) mContext).getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_REPORT);
    }

    /**
     * Makes the post public straight away, with no confirmation.
     */
    private void submit() {
        UmengProfilePageAnalytics.ProfilePage_ClickPublicPostToCommunity(mAdapterName);
        AirCommunityController.getInstance().setPublic(AirApplication.getInstance().getEventId(), mPost.getId(), true);
    }

    private void unSubmit() {
        // The analytics event is logged before the dialog opens, so it is counted even when the
        // user cancels.
        UmengProfilePageAnalytics.ProfilePage_ClickCancelPublicPost(mAdapterName);
        new AirConfirmDialog()
                .setIcon(R.drawable.all_ic_problem)
                .setTitle(R.string.un_submit_title)
                .setButtonCancel(R.string.cancel)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        AirCommunityController.getInstance().setPublic(AirApplication.getInstance().getEventId(), mPost.getId(), false);
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                })
                .show(((BaseActivity) mContext).getSupportFragmentManager(), DIALOG_TAG_COMMUNITY_UNSUBMIT);
    }

    /**
     * Only the request and the analytics event are sent. Neither mPost nor the like button changes
     * here.
     */
    private void like() {
        AirCommunityController.getInstance().doLike(AirApplication.getInstance().getEventId(), mPost.getId());
        UmengCommunityAnalytics.Community_ClickLike(mAdapterName, getUserId(), mPost.getType());
    }

    private void unLike() {
        AirCommunityController.getInstance().unLike(AirApplication.getInstance().getEventId(), mPost.getId());
        UmengCommunityAnalytics.Community_CancelLike(mAdapterName, getUserId(), mPost.getType());

    }

    private void follow() {
        // The analytics event is logged even when checkLogin returns false.
        if (CommunityUtils.checkLogin((Activity) mContext)) {
            AirCommunityController.getInstance().doFollow(AirApplication.getInstance().getEventId(), mPost.getUser().getUserId());
        }
        UmengCommunityAnalytics.Community_ClickFollowButton(mAdapterName, getUserId());

    }

    private void unFollow() {
        if (CommunityUtils.checkLogin((Activity) mContext)) {
            AirCommunityController.getInstance().unFollow(AirApplication.getInstance().getEventId(), mPost.getUser().getUserId());
        }
        UmengCommunityAnalytics.Community_ClickCancelFollowButton(mAdapterName, getUserId());

    }

    /******************************/
    // Video Methods
    /******************************/

    public Community2DVideoPlayerView getCommunity2DVideoPlayerView() {
        // Returns the first player child of the media frame, or null when none is present.
        for (int i = 0; i < mMedia.getChildCount(); i++) {
            View child = mMedia.getChildAt(i);
            if (child instanceof Community2DVideoPlayerView) {
                return (Community2DVideoPlayerView) child;
            }
        }
        return null;
    }

    /**
     * Adds a player at index 0, beneath the cover, and shows the spinner. When loading completes,
     * the player is brought to the front and the spinner is hidden. Zero video dimensions fall
     * back to the cover size, so a 16:9 post on a 1080 screen plays at 1080×607.
     */
    public void play2DVideo(float volume) {
        final Community2DVideoPlayerView community2DVideoPlayerView = new Community2DVideoPlayerView(mContext);
        mMedia.addView(community2DVideoPlayerView, 0);
        int width = mPost.getVideoWidth() != 0 ? mPost.getVideoWidth() : mCoverWidth;
        int height = mPost.getVideoHeight() != 0 ? mPost.getVideoHeight() : mCoverHeight;
        sLogger.d("play2DVideo " + this + width + "," + height);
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
                mCpMediaProgress.setVisibility(GONE);
            }

            @Override
            public void onClickSoundBtn(float volume) {
                // A volume of exactly 1 is reported as sound on, and any other value as sound off.
                UmengCommunityAnalytics.Community_ClickNormalSound(mAdapterName, getUserId(), volume == 1f ? true : false);
            }
        });
        UmengCommunityAnalytics.Community_ClickPlayNormalVideo(mAdapterName, getUserId());
        mCpMediaProgress.setVisibility(VISIBLE);
    }

    public void stop2DVideo() {
        // Hides the spinner, then stops each player child of the media frame and removes it.
        sLogger.d("stop2DVideo " + this);
        mCpMediaProgress.setVisibility(View.GONE);
        for (int i = 0; i < mMedia.getChildCount(); i++) {
            View child = mMedia.getChildAt(i);
            if (child instanceof Community2DVideoPlayerView) {
                Community2DVideoPlayerView community2DVideoPlayerView = (Community2DVideoPlayerView) child;
                community2DVideoPlayerView.stop();
                mMedia.removeView(community2DVideoPlayerView);
            }
        }
    }

    /**
     * Every PostView on the bus receives every download result, so each branch filters them. Types
     * without a URL match on the event id. Types 1 and 2 match on the URL, so any view showing the
     * same URL updates too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadResultEvent(AirDownloadResultEvent event) {
        if (mPost == null) return;
        if (getUrl() == null) {
            if (mDownloadCacheEventId == event.getEventId()) {
                mIsCacheExist = true;
                mIsCacheDownloading = false;
                updateUI(PAYLOAD_MEDIATYPE_AND_LOADING);
            }
        } else if (event.getDownloadParams() != null && getUrl().equals(event.getDownloadParams().mUri.toString())) {
            mIsCacheDownloading = false;
            // Error codes 0 and -13002 both mark the file as present and add it to the disk cache
            // under a key built from the URL.
            if (event.getErrorCode() == 0 || event.getErrorCode() == -13002) {
                mIsCacheExist = true;
                CommunityDiskLruCache.getInstance().add(SystemUtils.generateKeyByUrl(event.getDownloadParams().mUri.toString()), new File(event.getDownloadParams().mFilePath));
            } else {
                mIsCacheExist = false;
            }
            updateUI(PAYLOAD_MEDIATYPE_AND_LOADING);
        }

        // A successful thumbnail result sets the path. The share runs either way, and on failure
        // the path keeps whatever it held.
        if (mDownloadThumbnailEventId == event.getEventId()) {
            if (event.getErrorCode() == 0) {
                DownloadParams downloadParams = event.getDownloadParams();
                mShareParamsLink.mThumbnailPath = downloadParams.mFilePath;
            }
            mShareTarget.shareAsLink(AirApplication.getInstance().getEventId(), mShareParamsLink);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityPostDeleteEvent(AirCommunityPostDeleteEvent event) {
        // Only a failed delete of this view's own request is reported here; a success does nothing
        // in this view.
        if (mPostDeleteEventId == event.getEventId() && mPost.getId().equals(event.getPostId())) {
            if (event.getErrorCode() != 0) {
                ((BaseActivity) mContext).showToast(new AirToast().setInfoText(R.string.delete_fail));
            }
        }
    }

    /**
     * DEFAULT shows the follow button and hides the timestamp. FOLLOW renders the header from a
     * Feed. USER_MINE adds the lock, the visit count and the owner's menu items, and hides the
     * device icon. FAVOURITE and USER_CUSTOM differ from DEFAULT only in hiding the follow button
     * and showing the timestamp.
     */
    public enum Mode {
        DEFAULT,
        FOLLOW,
        FAVOURITE,
        USER_MINE,
        USER_CUSTOM
    }

    /**
     * Returns empty text unless the feed has at least one subject and a Post target, and unknown
     * actions also give empty text. publish_post reads as the first subject's name followed by the
     * posted-photo or posted-video text. comment_post and like_post list up to two subject names
     * joined by ',', add an "and N others" part for the rest, and end with action text naming the
     * post author. Types 1, 3 and 5 count as photos and all others as video.
     */
    private SpannableString getFeedSpannable(Feed feed) {
        SpannableString spanableInfo = new SpannableString("");
        if (feed != null && feed.getSubjects() != null && feed.getSubjects().size() > 0 && feed.getTarget() != null && feed.getTarget() instanceof Post) {
            String string;
            Post post = (Post) feed.getTarget();
            List<User> users = feed.getSubjects();
            User toUser = post.getUser();
            int start;
            int end;
            int style;
            switch (feed.getAction()) {
                case "publish_post":
                    if (post.getType() == 1 || post.getType() == 3 || post.getType() == 5) {
                        string = mContext.getString(R.string.post_photo);
                    } else {
                        string = mContext.getString(R.string.post_video);
                    }
                    spanableInfo = new SpannableString(users.get(0).getUsername() + " " + string);
                    start = 0;
                    end = users.get(0).getUsername().length();
                    style = Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
                    spanableInfo.setSpan(new TextClickableSpan(new UserClickListener(users.get(0)), getResources().getColor(R.color.username_text_dark)), start, end, style);

                    start = end + 1;
                    end = start + string.length();
                    spanableInfo.setSpan(new TextClickableSpan(null, getResources().getColor(R.color.replay_text_gray)), start, end, style);
                    break;
                case "comment_post":
                    int count = users.size();
                    User user1 = users.get(0);
                    User user2 = users.size() >= 2 ? users.get(1) : null;
                    // With four subjects ann, bo, cy and di, the names read "ann,bo" and
                    // userOtherCount is 2. The name spans are 0–3 and 4–6.
                    int userOtherCount = count - 2;
                    String userCommentName = (user1 == null ? "" : user1.getUsername())
                            + (user2 == null ? "" : "," + user2.getUsername())
                            + (userOtherCount > 0 ? mContext.getString(R.string.and_num_other_people, userOtherCount) : "")
                            + mContext.getString(post.getType() == 1 || post.getType() == 3 || post.getType() == 5 ? R.string.commented_photo : R.string.commented_video,
                            toUser == null ? "Unknown" : toUser.getUsername());
                    spanableInfo = new SpannableString(userCommentName);
                    start = 0;
                    end = user1 == null ? 0 : user1.getUsername().length();
                    style = Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
                    spanableInfo.setSpan(new TextClickableSpan(new UserClickListener(user1), getResources().getColor(R.color.username_text_dark)), start, end, style);
                    if (user2 != null) {
                        start = end + 1;
                        end = start + user2.getUsername().length();
                        style = Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
                        spanableInfo.setSpan(new TextClickableSpan(new UserClickListener(user2), getResources().getColor(R.color.username_text_dark)), start, end, style);
                    }
                    if (toUser != null) {
                        // The author's name is searched for only after the last subject span, so a
                        // subject with the same name is not matched twice.
                        start = userCommentName.indexOf(toUser.getUsername(), end);
                        end = start + toUser.getUsername().length();
                        style = Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
                        spanableInfo.setSpan(new TextClickableSpan(new UserClickListener(toUser), getResources().getColor(R.color.username_text_dark)), start, end, style);
                    }
                    break;
                case "like_post":
                    int count1 = users.size();
                    User user3 = users.get(0);
                    User user4 = users.size() >= 2 ? users.get(1) : null;
                    int userOtherCount2 = count1 - 2;
                    String userLikeName = (user3 == null ? "" : user3.getUsername())
                            + (user4 == null ? "" : "," + user4.getUsername())
                            + (userOtherCount2 > 0 ? mContext.getString(R.string.and_num_other_people, userOtherCount2) : "")
                            + mContext.getString(post.getType() == 1 || post.getType() == 3 || post.getType() == 5 ? R.string.like_photo : R.string.like_video,
                            toUser == null ? "Unknown" : toUser.getUsername());
                    spanableInfo = new SpannableString(userLikeName);
                    start = 0;
                    end = user3 == null ? 0 : user3.getUsername().length();
                    style = Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
                    spanableInfo.setSpan(new TextClickableSpan(new UserClickListener(user3), getResources().getColor(R.color.username_text_dark)), start, end, style);
                    if (user4 != null) {
                        start = end + 1;
                        end = start + user4.getUsername().length();
                        style = Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
                        spanableInfo.setSpan(new TextClickableSpan(new UserClickListener(user4), getResources().getColor(R.color.username_text_dark)), start, end, style);
                    }
                    if (toUser != null) {
                        start = userLikeName.indexOf(toUser.getUsername(), end);
                        end = start + toUser.getUsername().length();
                        style = Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
                        spanableInfo.setSpan(new TextClickableSpan(new UserClickListener(toUser), getResources().getColor(R.color.username_text_dark)), start, end, style);
                    }
                    break;
            }
        }
        return spanableInfo;
    }

    /**
     * threshold is 56dp plus half the cover height, and posHeight is the rest of the view. When
     * the top is cut off, the visible height maps to 0–50 across posHeight and to 50–100 across
     * threshold; a cut-off bottom maps the hidden height the same way, in reverse. At 3 px per dp
     * with a 1080 cover and a height of 1500, threshold is 708 and posHeight 792. A top cut at 300
     * gives 50 + 408*50/708 = 78, a bottom edge at 1000 hides 500 and gives 100 - 35 = 65, and a
     * fully shown view gives 100.
     */
    public int getVisibilityPercents() {
        getLocalVisibleRect(mCurrentViewRect);
        int height = getHeight();
        int threshold = SystemUtils.dp2px(56) + mCoverHeight / 2;
        int currentHeight;
        int percents;
        int posHeight = height - threshold;
        int upDownReverse = 50;
        if (mCurrentViewRect.top > 0) {
            currentHeight = height - mCurrentViewRect.top;
            if (currentHeight < posHeight) {
                percents = currentHeight * 50 / (posHeight);
            } else {
                percents = upDownReverse + ((currentHeight - posHeight) * 50) / (threshold);
            }
            return percents;
        } else if (mCurrentViewRect.bottom > 0 && mCurrentViewRect.bottom < height) {
            currentHeight = height - mCurrentViewRect.bottom;
            if (currentHeight > threshold) {
                percents = upDownReverse + ((currentHeight - threshold) * 50) / (posHeight);
            } else {
                percents = currentHeight * 50 / (threshold);
            }
            percents = 100 - percents;
            return percents;
        }
        return 100;
    }

    /**
     * With the top edge on screen, the result is true once more than threshold pixels show, so 709
     * visible pixels pass when threshold is 708. With the top cut off, it is true once the visible
     * height exceeds posHeight. The log line prints the rectangle from the previous call, because
     * it runs before the rectangle is refreshed.
     */
    public boolean isCoverCenterVisible() {
        sLogger.i("top:" + mCurrentViewRect.top + ", bottom:" + mCurrentViewRect.bottom);
        getLocalVisibleRect(mCurrentViewRect);
        boolean result;
        int height = getHeight();
        int threshold = SystemUtils.dp2px(56) + mCoverHeight / 2;
        int posHeight = height - threshold;
        if (mCurrentViewRect.top == 0) {
            result = mCurrentViewRect.bottom > threshold;
        } else {
            result = mCurrentViewRect.bottom - mCurrentViewRect.top > posHeight;
        }
        return result;
    }

    public void setOnPostViewListener(IOnPostViewListener onPostViewListener) {
        mOnPostViewListener = onPostViewListener;
    }

    /**
     * getPosition backs PostView.getPosition, onMediaClick receives media taps, and
     * onTitleExpandChanged reports title expansion and shrinking.
     */
    public interface IOnPostViewListener {
        int getPosition();

        void onMediaClick(PostView postView);

        void onTitleExpandChanged(boolean isExpand);
    }


}
