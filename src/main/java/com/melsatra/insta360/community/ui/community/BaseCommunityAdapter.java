/*
 * RecyclerView adapter that renders an AdapterData, a flat view over typed sections. Each position
 * resolves to an AdapterItem that pairs its section (mData) with the row's content (mContent) and
 * the row's index inside that section (mSubPosition). The section's getType picks the view holder,
 * and onBindViewHolder casts the content to the matching info class, so every section must pair
 * its type with the right content. The adapter also registers with EventBus to drop deleted posts
 * and refresh changed ones. An update event requests the post again, and the answer, matched by
 * event id, patches the shown Post objects in place.
 */
package com.melsatra.insta360.community.ui.community;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melsatra.insta360.R;
import com.melsatra.insta360.community.event.AirCommunityPostBeanEvent;
import com.melsatra.insta360.community.event.AirCommunityPostDeleteEvent;
import com.melsatra.insta360.community.event.AirCommunityPostUpdateEvent;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.community.model.struct.Banner;
import com.melsatra.insta360.community.model.struct.Comment;
import com.melsatra.insta360.community.model.struct.Feed;
import com.melsatra.insta360.community.model.struct.Notification;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.model.struct.User;
import com.melsatra.insta360.community.ui.community.bean.TagInfoBean;
import com.melsatra.insta360.community.ui.community.data.AdapterData;
import com.melsatra.insta360.community.ui.community.data.BannerData;
import com.melsatra.insta360.community.ui.community.data.EmptyData;
import com.melsatra.insta360.community.ui.community.data.EmptySyncData;
import com.melsatra.insta360.community.ui.community.data.FooterData;
import com.melsatra.insta360.community.ui.community.data.GroupHeaderData;
import com.melsatra.insta360.community.ui.community.data.ICommunityData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.data.PostImageData;
import com.melsatra.insta360.community.ui.community.data.RecommendUserData;
import com.melsatra.insta360.community.ui.community.data.TagData;
import com.melsatra.insta360.community.ui.community.data.TipData;
import com.melsatra.insta360.community.ui.community.data.UserData;
import com.melsatra.insta360.community.ui.community.data.ValuesData;
import com.melsatra.insta360.community.ui.community.view.ContentPublishedView;
import com.melsatra.insta360.community.ui.community.view.EmptyView;
import com.melsatra.insta360.community.ui.community.view.FooterView;
import com.melsatra.insta360.community.ui.community.view.NotificationView;
import com.melsatra.insta360.community.ui.community.view.PostImageView;
import com.melsatra.insta360.community.ui.community.view.PostView;
import com.melsatra.insta360.community.ui.community.view.UserView;
import com.melsatra.insta360.community.ui.community.viewholder.BannerViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.CommentViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.CommunityHeaderViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.ContentPublishedEntryViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.ContentPublishedViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.EmptySyncViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.EmptyViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.FollowViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.FooterViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.GroupHeaderViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.NotificationViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.PostImageViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.PostViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.RecommendUsersRecyclerViewHolder;
import com.melsatra.insta360.community.ui.community.adapter.RecommendUserAdapter;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.bgabanner.BGABanner;

/**
 * The one adapter of every community list: it shows the sections of an AdapterData in order, each
 * row by its section's type, and hands the rows' clicks to the screen's listeners.
 */
public class BaseCommunityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Row kinds as returned by each section's getType. Both onCreateViewHolder and
     * onBindViewHolder switch on them, and TYPE_FEED reuses the post view.
     */
    private static final int TYPE_BANNER = 1;
    private static final int TYPE_EMPTY = 2;
    private static final int TYPE_POST = 3;
    private static final int TYPE_FOOTER = 4;
    private static final int TYPE_SEARCH = 5;
    private static final int TYPE_POST_IMAGE = 6;
    private static final int TYPE_USER = 7;
    private static final int TYPE_GROUP_HEADER = 8;
    private static final int TYPE_EMPTY_SYNC = 9;
    private static final int TYPE_TIP = 10;
    private static final int TYPE_TAG = 11;
    private static final int TYPE_COMMENT = 12;
    private static final int TYPE_FEED = 13;
    private static final int TYPE_FOLLOW = 14;
    private static final int TYPE_NOTIFICATION = 15;
    private static final int TYPE_CONTENT_PUBLISHED = 16;
    private static final int TYPE_CONTENT_PUBLISHED_ENTRY = 17;
    private static final int TYPE_RECOMMEND_USERS = 18;
    private static final int TYPE_FADE_LINE = 19;

    /**
     * Grid cells take one of three columns, every other row the whole width.
     */
    private static final int SPAN_COUNT = 3;

    private final Context mContext;
    /**
     * Passed to every PostView so that it knows which list it is shown in.
     */
    private final String mAdapterName;
    /**
     * Null until setData; meanwhile getItemCount reports 0 and the event handlers return early.
     */
    private AdapterData mData;

    /**
     * Each listener may be null; every click path checks before calling it.
     */
    private IBaseCommunityAdapterListener mBaseCommunityAdapterListener;
    private IOnClickBannerListener mOnClickBannerListener;
    private IOnClickCommentViewListener mOnClickCommentViewListener;
    private IOnClickContentPublishedListener mOnClickContentPublishedListener;
    private IOnClickEmptyViewExtraListener mOnClickEmptyViewExtraListener;
    private IOnClickFollowViewListener mOnClickFollowViewListener;
    private IOnClickPostImageViewListener mOnClickPostImageViewListener;
    private IOnClickPostMediaListener mOnClickPostMediaListener;
    private IOnClickListener mOnClickEmptySyncListener;
    private IOnClickListener mOnClickGroupTitleExtraBtnListener;
    private IOnClickListener mOnClickTipViewListener;

    /**
     * Event ids of post requests this adapter issued. onAirCommunityPostBeanEvent acts only on
     * answers whose id it finds and removes here, so answers to other screens' requests are
     * ignored. An id stays in the list if no answer ever arrives.
     */
    private final List<Integer> mGetPostEventIdList = new ArrayList<>();

    public BaseCommunityAdapter(Context context, String adapterName) {
        mContext = context;
        mAdapterName = adapterName;
        // Registered in the constructor; the owner must call unregister when done, or the bus
        // keeps a reference to this adapter and its context.
        EventBus.getDefault().register(this);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public String getAdapterName() {
        return mAdapterName;
    }

    /**
     * Replaces the data with a full redraw, but without the before and after callbacks that
     * notifyDataChanged sends.
     */
    public void setData(AdapterData data) {
        mData = data;
        notifyDataSetChanged();
    }

    public AdapterData getData() {
        return mData;
    }

    /**
     * Redraws the whole list, telling the delegate before and after.
     */
    public void notifyDataChanged() {
        if (mBaseCommunityAdapterListener != null) {
            mBaseCommunityAdapterListener.onBeforeDataSetChanged();
        }
        notifyDataSetChanged();
        if (mBaseCommunityAdapterListener != null) {
            mBaseCommunityAdapterListener.onAfterDataSetChanged();
        }
    }

    public int getSpanCount() {
        return SPAN_COUNT;
    }

    /**
     * For a grid span lookup. With 3 columns, a TYPE_POST_IMAGE row gets 1, so three cells share a
     * line; any other type gets 3 and fills the line.
     */
    public int getSpanByPosition(int position) {
        return getItemViewType(position) == TYPE_POST_IMAGE ? 1 : SPAN_COUNT;
    }

    /**
     * The post shown at position, whole or as a grid cell; null for other rows.
     */
    public Post getPost(int position) {
        // Range is checked first; with mData null the count is 0, so every position returns null.
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        // Both whole-post rows and grid cells are matched so that delete and update events reach
        // either kind.
        AdapterData.AdapterItem item = mData.getItem(position);
        if (item.mContent instanceof PostData.PostInfo) {
            return ((PostData.PostInfo) item.mContent).getPost();
        }
        if (item.mContent instanceof PostImageData.PostImageInfo) {
            return ((PostImageData.PostImageInfo) item.mContent).getPost();
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Needs mData set; RecyclerView asks only for positions below getItemCount.
        return mData.getItem(position).mData.getType();
    }

    private View inflate(int layout, ViewGroup parent) {
        // attachToRoot is false so the layout gets the parent's layout params while RecyclerView
        // does the attaching.
        return LayoutInflater.from(mContext).inflate(layout, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_BANNER:
                return new BannerViewHolder(inflate(R.layout.recyclerview_item_community_banner, parent));
            case TYPE_EMPTY:
                return new EmptyViewHolder(new EmptyView(mContext));
            case TYPE_POST:
            case TYPE_FEED:
                return new PostViewHolder(new PostView(mContext));
            case TYPE_FOOTER:
                return new FooterViewHolder(new FooterView(mContext));
            case TYPE_POST_IMAGE:
                return new PostImageViewHolder(new PostImageView(mContext));
            case TYPE_USER:
                return new SimpleViewHolder(new UserView(mContext));
            case TYPE_GROUP_HEADER:
                return new GroupHeaderViewHolder(inflate(R.layout.recyclerview_item_community_group_header, parent));
            case TYPE_EMPTY_SYNC:
                return new EmptySyncViewHolder(inflate(R.layout.recyclerview_item_community_empty_sync, parent));
            case TYPE_COMMENT:
                return new CommentViewHolder(inflate(R.layout.recyclerview_item_community_comment, parent));
            case TYPE_FOLLOW:
                return new FollowViewHolder(inflate(R.layout.recyclerview_item_community_follow, parent));
            case TYPE_NOTIFICATION:
                return new NotificationViewHolder(new NotificationView(mContext));
            case TYPE_CONTENT_PUBLISHED:
                return new ContentPublishedViewHolder(new ContentPublishedView(mContext));
            case TYPE_CONTENT_PUBLISHED_ENTRY:
                return new ContentPublishedEntryViewHolder(inflate(R.layout.recyclerview_item_community_content_published_entry, parent));
            // The inner horizontal list and its adapter are made once per holder; binding only
            // swaps the users.
            case TYPE_RECOMMEND_USERS: {
                RecommendUsersRecyclerViewHolder holder = new RecommendUsersRecyclerViewHolder(
                        inflate(R.layout.recyclerview_item_community_recommend_recycler_users, parent));
                holder.mAdapter = new RecommendUserAdapter(mContext);
                holder.mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                holder.mRecyclerView.setAdapter(holder.mAdapter);
                return holder;
            }
            case TYPE_SEARCH:
                return new SimpleViewHolder(inflate(R.layout.recyclerview_item_community_search, parent));
            case TYPE_TIP:
                return new SimpleViewHolder(inflate(R.layout.recyclerview_item_community_tip, parent));
            case TYPE_TAG:
                return new SimpleViewHolder(inflate(R.layout.recyclerview_item_community_tag_info, parent));
            // Unknown types, including TYPE_FADE_LINE, fall back to the fade-line layout, which
            // needs no binding.
            default:
                return new SimpleViewHolder(inflate(R.layout.recyclerview_item_community_fade_line, parent));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final AdapterData.AdapterItem item = mData.getItem(position);
        // Switches on the section type again and casts the content to the class that type carries;
        // a mismatch throws ClassCastException.
        switch (item.mData.getType()) {
            case TYPE_BANNER:
                bindBanner((BannerViewHolder) holder, ((BannerData.BannerInfo) item.mContent).getBanners());
                break;
            case TYPE_EMPTY:
                bindEmpty(((EmptyViewHolder) holder).mEmptyView, (EmptyData.EmptyInfo) item.mContent);
                break;
            case TYPE_POST:
            case TYPE_FEED:
                bindPost((PostViewHolder) holder, item);
                break;
            case TYPE_FOOTER: {
                FooterData.FooterInfo info = (FooterData.FooterInfo) item.mContent;
                FooterView footerView = ((FooterViewHolder) holder).mFooterView;
                // Applied only when given; otherwise the view keeps the color set earlier,
                // possibly by another row that used this recycled holder.
                if (info.getBackgroundColor() != null) {
                    footerView.setFooterBackgroundColor(info.getBackgroundColor());
                }
                footerView.setStatus(info.getStatus());
                break;
            }
            case TYPE_POST_IMAGE:
                bindPostImage((PostImageViewHolder) holder, item);
                break;
            case TYPE_USER:
                ((UserView) holder.itemView).setUserHomeInfoBean(((UserData.UserInfo) item.mContent).getUserHomeInfoBean());
                break;
            case TYPE_GROUP_HEADER: {
                GroupHeaderData.GroupHeaderInfo info = (GroupHeaderData.GroupHeaderInfo) item.mContent;
                GroupHeaderViewHolder groupHeaderViewHolder = (GroupHeaderViewHolder) holder;
                groupHeaderViewHolder.mTvTitle.setText(info.getTitle());
                groupHeaderViewHolder.mIvExtraBtn.setVisibility(info.hasExtraBtn() ? View.VISIBLE : View.GONE);
                // Listeners are set on every bind because holders are recycled. clickOf captures
                // the listener's value now, so a listener set later reaches only rows bound after
                // that.
                groupHeaderViewHolder.mIvExtraBtn.setOnClickListener(clickOf(mOnClickGroupTitleExtraBtnListener));
                break;
            }
            case TYPE_EMPTY_SYNC: {
                EmptySyncViewHolder emptySyncViewHolder = (EmptySyncViewHolder) holder;
                // Height comes from the section info and is applied through the layout params on
                // each bind.
                setHeight(emptySyncViewHolder.mEmptySyncView, ((EmptySyncData.EmptySyncInfo) item.mContent).getHeight());
                emptySyncViewHolder.mBtnSync.setOnClickListener(clickOf(mOnClickEmptySyncListener));
                break;
            }
            case TYPE_COMMENT:
                bindComment((CommentViewHolder) holder, (Comment) ((ValuesData.Item) item.mContent).getValue());
                break;
            case TYPE_FOLLOW: {
                final User user = (User) ((ValuesData.Item) item.mContent).getValue();
                FollowViewHolder followViewHolder = (FollowViewHolder) holder;
                followViewHolder.tvUserName.setText(user.getUsername());
                CommunityUtils.setAvatar(mContext, user.getAvatarUrl(), followViewHolder.ivAvatar, 32);
                // Unlike clickOf, these anonymous listeners read the field when clicked, so a
                // listener set later applies at once.
                followViewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnClickFollowViewListener != null) {
                            mOnClickFollowViewListener.onUserClick(user);
                        }
                    }
                });
                break;
            }
            case TYPE_NOTIFICATION:
                ((NotificationViewHolder) holder).mNotificationView.setNotification(
                        (Notification) ((ValuesData.Item) item.mContent).getValue());
                break;
            case TYPE_CONTENT_PUBLISHED: {
                final Post post = (Post) ((ValuesData.Item) item.mContent).getValue();
                ContentPublishedView view = ((ContentPublishedViewHolder) holder).mContentPublishedView;
                view.setPost(post);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnClickContentPublishedListener != null) {
                            mOnClickContentPublishedListener.onClick(post);
                        }
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mOnClickContentPublishedListener != null) {
                            mOnClickContentPublishedListener.onLongClick(post);
                        }
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
                break;
            }
            case TYPE_CONTENT_PUBLISHED_ENTRY:
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the screen directly; no listener is involved.
                        mContext.startActivity(new Intent(mContext, ContentPublishedActivity.class));
                    }
                });
                break;
            case TYPE_RECOMMEND_USERS:
                ((RecommendUsersRecyclerViewHolder) holder).mAdapter.setUsers(
                        ((RecommendUserData.RecommendUser) item.mContent).getUsers());
                break;
            case TYPE_SEARCH:
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the search screen directly from the search row.
                        mContext.startActivity(new Intent(mContext, SearchActivity.class));
                    }
                });
                break;
            case TYPE_TIP:
                ((TextView) holder.itemView.findViewById(R.id.community_tip_text)).setText(((TipData.TipInfo) item.mContent).getTip());
                holder.itemView.findViewById(R.id.community_tip_close).setOnClickListener(clickOf(mOnClickTipViewListener));
                break;
            case TYPE_TAG: {
                TagInfoBean tagInfoBean = ((TagData.TagDataInfo) item.mContent).getTagInfoBean();
                // A missing bean or tag leaves the texts of whatever row this holder showed
                // before.
                if (tagInfoBean != null && tagInfoBean.getTag() != null) {
                    ((TextView) holder.itemView.findViewById(R.id.community_tag_info_title)).setText("#" + tagInfoBean.getTag().getValue());
                    ((TextView) holder.itemView.findViewById(R.id.community_tag_info_count)).setText(FrameworksStringUtils.getInstance().getString(
                            R.string.user_post_count, CommunityUtils.getCommunityCountFormat(tagInfoBean.getTag().getPost_count())));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * A null listener gives a click that does nothing.
     */
    private View.OnClickListener clickOf(final IOnClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        };
    }

    /**
     * The view must already have layout params, or this throws.
     */
    private void setHeight(View view, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    private void bindBanner(BannerViewHolder holder, List<Banner> banners) {
        holder.mBgaBanner.setAdapter(new BGABanner.Adapter<ImageView, Banner>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, Banner model, int position) {
                Glide.with(mContext).load(model.getCover()).into(itemView);
            }
        });
        holder.mBgaBanner.setDelegate(new BGABanner.Delegate<ImageView, Banner>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, Banner model, int position) {
                if (mOnClickBannerListener != null) {
                    mOnClickBannerListener.onBannerClick(banner, itemView, model, position);
                }
            }
        });
        // The third argument, the tip texts, is null, so banners show images only; Glide fills
        // each item from its cover.
        holder.mBgaBanner.setData(R.layout.view_community_banner_item, banners, null);
    }

    private void bindEmpty(EmptyView emptyView, EmptyData.EmptyInfo info) {
        emptyView.setHeight(info.getHeight());
        emptyView.setStatus(info.getStatus());
        emptyView.setOnErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBaseCommunityAdapterListener != null) {
                    mBaseCommunityAdapterListener.onEmptyViewClickListener();
                }
            }
        });
        // The extra button shows only when its text is non-null.
        emptyView.mBottomBtn.setVisibility(info.getExtraBtnText() == null ? View.GONE : View.VISIBLE);
        emptyView.mBottomBtn.setText(info.getExtraBtnText());
        emptyView.mBottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickEmptyViewExtraListener != null) {
                    mOnClickEmptyViewExtraListener.onClickExtraBtn();
                }
            }
        });
    }

    /**
     * Handles two row kinds. A PostData row takes its mode from its section; a feed row's content
     * is a ValuesData item holding a Feed, shown in FOLLOW mode.
     */
    private void bindPost(final PostViewHolder holder, AdapterData.AdapterItem item) {
        PostView postView = holder.mPostView;
        postView.setAdapterName(mAdapterName);
        final PostData.PostInfo info;
        if (item.mContent instanceof PostData.PostInfo) {
            info = (PostData.PostInfo) item.mContent;
            postView.setMode(((PostData) item.mData).getMode());
            postView.setPost(info.getPost());
        } else {
            info = null;
            postView.setMode(PostView.Mode.FOLLOW);
            postView.setFeed((Feed) ((ValuesData.Item) item.mContent).getValue());
        }
        // Feed rows have no info, so their title always starts collapsed and its state is not kept
        // across binds.
        postView.setTitleExpanded(info != null && info.isTitleExpanded());
        postView.setOnPostViewListener(new PostView.IOnPostViewListener() {
            @Override
            public int getPosition() {
                // Read at call time, since the bound position can shift after inserts or deletes.
                return holder.getAdapterPosition();
            }

            @Override
            public void onMediaClick(PostView view) {
                if (mOnClickPostMediaListener != null) {
                    mOnClickPostMediaListener.onPostMediaClick(view);
                }
            }

            @Override
            public void onTitleExpandChanged(boolean expanded) {
                if (info != null) {
                    // Kept on the row info so a recycled, rebound view restores the expansion.
                    info.setTitleExpanded(expanded);
                }
            }
        });
    }

    private void bindPostImage(final PostImageViewHolder holder, final AdapterData.AdapterItem item) {
        PostImageData data = (PostImageData) item.mData;
        final PostImageData.PostImageInfo info = (PostImageData.PostImageInfo) item.mContent;
        PostImageView view = holder.mPostImageView;
        view.setSelectMode(data.getSelectMode());
        view.setMode(data.getMode());
        // Selection comes from the row info, so it survives recycling.
        view.setSelected(info.isSelected());
        view.setPost(info.getPost());
        view.setOnPostImageViewListener(new PostImageView.IOnPostImageViewListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickPostImageViewListener != null) {
                    // Passes the holder's position at click time and the item captured at bind
                    // time.
                    mOnClickPostImageViewListener.onPostImageViewClick(holder.getAdapterPosition(), item);
                }
            }

            @Override
            public boolean onLongClick(View v) {
                if (mOnClickPostImageViewListener != null) {
                    mOnClickPostImageViewListener.onPostImageViewLongClick(holder.getAdapterPosition(), item);
                }
                return true;
            }
        });
    }

    private void bindComment(CommentViewHolder holder, final Comment comment) {
        User user = comment.getUser();
        if (user != null) {
            holder.mTvTitle.setText(user.getUsername());
            CommunityUtils.setAvatar(mContext, user.getAvatarUrl(), holder.mIvAvatar, 32);
        }
        // A reply to another user is shown as "@name text"; otherwise only the text is shown.
        holder.mTvContent.setText(comment.getToUser() == null ? comment.getContent()
                : "@" + comment.getToUser().getUsername() + " " + comment.getContent());
        holder.mTvTimeStamp.setText(FrameworksSystemUtils.getDefaultTimeFormat(comment.getCreateTime()));
        holder.mIvAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickCommentViewListener != null) {
                    mOnClickCommentViewListener.onAvatarClick(comment);
                }
            }
        });
        holder.mTvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickCommentViewListener != null) {
                    mOnClickCommentViewListener.onReplyClick(comment);
                }
            }
        });
        holder.mIvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickCommentViewListener != null) {
                    mOnClickCommentViewListener.onMoreClick(comment, v);
                }
            }
        });
    }

    @Override
    public long getHeaderId(int position) {
        // The section decides the header id; consecutive rows with the same id share one sticky
        // header.
        return mData.getItem(position).mData.getHeaderId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Every header uses the same layout; only its text differs.
        return new CommunityHeaderViewHolder(inflate(R.layout.view_community_tag_post_header, parent));
    }

    /**
     * Header 1 stands over a tag's popular posts, 2 over its recent posts.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CommunityHeaderViewHolder) holder).mTvTagHeader.setText(FrameworksStringUtils.getInstance().getString(
                getHeaderId(position) == 1 ? R.string.community_tag_popular : R.string.community_tag_recent));
    }

    /**
     * A deleted post leaves every list that shows it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityPostDeleteEvent(AirCommunityPostDeleteEvent event) {
        // Ignores failed deletes and events that arrive before data is set.
        if (event.getErrorCode() != 0 || mData == null) {
            return;
        }
        boolean removed = false;
        // Walks from the end, so removing a row does not shift positions still to be checked.
        for (int position = getItemCount() - 1; position >= 0; position--) {
            Post post = getPost(position);
            if (post != null && post.getId().equals(event.getPostId())) {
                AdapterData.AdapterItem item = mData.getItem(position);
                // Removes the row from its own section by its index there, not by its adapter
                // position.
                item.mData.remove(item.mSubPosition);
                removed = true;
            }
        }
        if (removed) {
            // One full redraw after all removals; onItemDeleted is sent only if something was
            // removed.
            notifyDataChanged();
            if (mBaseCommunityAdapterListener != null) {
                mBaseCommunityAdapterListener.onItemDeleted();
            }
        }
    }

    /**
     * A post changed (liked, commented, made public): it is read again from the cache.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityPostUpdateEvent(AirCommunityPostUpdateEvent event) {
        // Only the first matching row triggers a request; the answer then updates every row with
        // that id.
        if (event.getErrorCode() == 0 && mData != null) {
            for (int position = 0; position < getItemCount(); position++) {
                Post post = getPost(position);
                if (post != null && post.getId().equals(event.getPostId())) {
                    // A fresh event id tags the request so its answer can be told apart from
                    // others on the bus.
                    int eventId = FrameworksApplication.getInstance().getEventId();
                    mGetPostEventIdList.add(eventId);
                    AirCommunityController.getInstance().getPost(eventId, post.getId(), true, false);
                    return;
                }
            }
        }
    }

    /**
     * Copies the social fields of the post read again onto each row that shows it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityPostBeanEvent(AirCommunityPostBeanEvent event) {
        // Integer.valueOf selects List.remove(Object); with a plain int it would remove by index.
        // The id is removed even when the answer failed.
        if (mGetPostEventIdList.remove(Integer.valueOf(event.getEventId())) && event.getErrorCode() == 0) {
            Post newPost = event.getPostBean().getPost();
            for (int position = 0; position < getItemCount(); position++) {
                Post post = getPost(position);
                if (post != null && post.getId().equals(newPost.getId())) {
                    // Only the social and owner fields are copied; title, media and the rest of
                    // each shown Post stay as they were.
                    post.setLiking(newPost.isLiking());
                    post.setLikeCount(newPost.getLikeCount());
                    post.setCommentCount(newPost.getCommentCount());
                    post.setComments(newPost.getComments());
                    post.setPublic(newPost.isPublic());
                    post.setUser(newPost.getUser());
                }
            }
            // Redraws even when no shown row matched the post.
            notifyDataChanged();
        }
    }

    /**
     * For rows whose views are set up in onBindViewHolder without fields stored on the holder.
     */
    private static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setBaseCommunityAdapterListener(IBaseCommunityAdapterListener listener) {
        mBaseCommunityAdapterListener = listener;
    }

    public void setOnClickBannerListener(IOnClickBannerListener listener) {
        mOnClickBannerListener = listener;
    }

    public void setOnClickCommentViewListener(IOnClickCommentViewListener listener) {
        mOnClickCommentViewListener = listener;
    }

    public void setOnClickContentPublishListener(IOnClickContentPublishedListener listener) {
        mOnClickContentPublishedListener = listener;
    }

    public void setOnClickEmptyViewExtraListener(IOnClickEmptyViewExtraListener listener) {
        mOnClickEmptyViewExtraListener = listener;
    }

    public void setOnClickFollowViewListener(IOnClickFollowViewListener listener) {
        mOnClickFollowViewListener = listener;
    }

    public void setOnClickPostImageViewListener(IOnClickPostImageViewListener listener) {
        mOnClickPostImageViewListener = listener;
    }

    public void setOnClickPostMediaListener(IOnClickPostMediaListener listener) {
        mOnClickPostMediaListener = listener;
    }

    public void setOnClickEmptySyncListener(IOnClickListener listener) {
        mOnClickEmptySyncListener = listener;
    }

    public void setOnClickGroupTitleExtraBtnListener(IOnClickListener listener) {
        mOnClickGroupTitleExtraBtnListener = listener;
    }

    public void setOnClickTipViewListener(IOnClickListener listener) {
        mOnClickTipViewListener = listener;
    }

    /**
     * onBeforeDataSetChanged and onAfterDataSetChanged bracket every notifyDataChanged.
     * onItemDeleted follows a delete event that removed rows. onEmptyViewClickListener is the
     * empty view's error click.
     */
    public interface IBaseCommunityAdapterListener {
        void onEmptyViewClickListener();

        void onBeforeDataSetChanged();

        void onAfterDataSetChanged();

        void onItemDeleted();
    }

    /**
     * Shared by the empty-sync button, the group header's extra button and the tip's close button.
     */
    public interface IOnClickListener {
        void onClick();
    }

    public interface IOnClickBannerListener {
        void onBannerClick(BGABanner banner, ImageView view, Banner model, int position);
    }

    public interface IOnClickCommentViewListener {
        void onAvatarClick(Comment comment);

        void onReplyClick(Comment comment);

        void onMoreClick(Comment comment, View view);
    }

    public interface IOnClickContentPublishedListener {
        void onClick(Post post);

        void onLongClick(Post post);
    }

    public interface IOnClickEmptyViewExtraListener {
        void onClickExtraBtn();
    }

    public interface IOnClickFollowViewListener {
        void onUserClick(User user);
    }

    /**
     * position is the holder's position at click time; adapterItem is the row bound to it.
     */
    public interface IOnClickPostImageViewListener {
        void onPostImageViewClick(int position, AdapterData.AdapterItem adapterItem);

        void onPostImageViewLongClick(int position, AdapterData.AdapterItem adapterItem);
    }

    public interface IOnClickPostMediaListener {
        void onPostMediaClick(PostView postView);
    }
}
