/*
 * Shows a tag's page as an optional tag info row, a three-column grid of popular posts, a
 * one-pixel spacer row and a grid of recent posts, followed by the base adapter's footer or empty
 * view. Popular and recent posts share one data list. Popular posts sit at its front and are
 * counted by mPopularCount, and recent posts are appended after them and counted by mRecentCount.
 * Row types, sticky header ids, grid columns and margins are all derived from these two counts and
 * the header size. setTagInfo clears the data and both counts, so it has to be called before
 * addTagPopularPosts and addTagRecentPosts.
 */
package com.melsatra.insta360one.ui.community.adapter.post;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengCommunityAnalytics;
import com.melsatra.insta360one.model.application.GlideApp;
import com.melsatra.insta360one.ui.community.bean.TagInfoBean;
import com.melsatra.insta360one.ui.community.bean.TagPopularPostsBean;
import com.melsatra.insta360one.ui.community.bean.TagRecentPostsBean;
import com.melsatra.insta360one.ui.community.bean.struct.BasePostsData;
import com.melsatra.insta360one.ui.community.bean.struct.Post;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.ui.community.viewholder.FooterViewHolder;
import com.melsatra.insta360one.ui.community.viewholder.PostImageViewHolder;
import com.melsatra.insta360one.ui.community.viewholder.TagInfoViewHolder;
import com.melsatra.insta360one.ui.main.WebviewActivity;
import com.melsatra.insta360one.ui.user.UserHomeActivity;
import com.melsatra.insta360one.util.SystemUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

public class TagPostAdapter extends BasePostImagesAdapter implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    protected static final int TYPE_TAG_INFO = 10004;
    /**
     * View type of the spacer row that separates the popular grid from the recent grid; the row
     * exists only while recent posts are present.
     */
    private static final int TYPE_FADE_DESPERATE = 10005; //隐藏类型
    /**
     * Sticky header ids for the two post groups; getHeaderId gives -1 to non-post rows.
     */
    private static final int ID_POPULAR = 1;
    private static final int ID_RECENT = 2;
    /**
     * Number of popular posts at the front of the data list; recent posts start at this data
     * index.
     */
    private int mPopularCount = 0;
    /**
     * Number of recent posts after the popular ones; it grows with each appended page and is reset
     * only by setTagInfo.
     */
    private int mRecentCount = 0;
    /**
     * Kept only when the tag carries a campaign tag with content; null removes the tag info row.
     */
    private TagInfoBean mTagInfo;

    public TagPostAdapter(Context context) {
        super(context);
        mAdapterName = "TagPostList";
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        if (viewHolder == null) {
            switch (viewType) {
                case TYPE_TAG_INFO:
                    return new TagInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_tag_info, parent, false));
                case TYPE_FADE_DESPERATE:
                    // The spacer is a full-width row one pixel high (-1 is MATCH_PARENT), wrapped
                    // in an anonymous holder because RecyclerView.ViewHolder is abstract.
                    LinearLayout linearLayout = new LinearLayout(mContext);
                    linearLayout.setLayoutParams(new RecyclerView.LayoutParams(-1, 1));
                    return new RecyclerView.ViewHolder(linearLayout) {
                    };
                default:
                    return null;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // These type-specific adjustments run first, and the base binding runs after the switch
        // for every type.
        switch (getItemViewType(position)) {
            case 102: // post item
                PostImageViewHolder postViewHolder = (PostImageViewHolder) holder;
                postViewHolder.mPostImageView.setLockVisibility(false);
                break;
            case TYPE_TAG_INFO:
                TagInfoViewHolder tagInfoViewHolder = (TagInfoViewHolder) holder;
                // A missing description is shown as an empty string. Tapping the cover opens the
                // campaign's content link in the web view, titled with the content text, and logs
                // a banner click.
                if (mTagInfo.getCampaignTag() != null && mTagInfo.getCampaignTag().getContent() != null) {
                    tagInfoViewHolder.mIvTagCover.setVisibility(View.VISIBLE);
                    GlideApp.with(mContext)
                            .load(mTagInfo.getCampaignTag().getContent().getCover())
                            .centerCrop()
                            .placeholder(R.color.color_grey)
                            .into(tagInfoViewHolder.mIvTagCover);
                    tagInfoViewHolder.setDescription(TextUtils.isEmpty(mTagInfo.getCampaignTag().getContent().getDescription()) ? "" : mTagInfo.getCampaignTag().getContent().getDescription());
                    tagInfoViewHolder.mIvTagCover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, WebviewActivity.class);
                            intent.putExtra("webview_page_title", mTagInfo.getCampaignTag().getContent().getText());
                            intent.putExtra("webview_page_url", mTagInfo.getCampaignTag().getContent().getLink());
                            mContext.startActivity(intent);

                            UmengCommunityAnalytics.Community_SearchPageClickBanner(mTagInfo.getCampaignTag().getLink(), mTagInfo.getCampaignTag().getTagValue());
                        }
                    });
                } else {
                    tagInfoViewHolder.mIvTagCover.setVisibility(View.GONE);
                }
                // The initiator block is hidden when the tag has no initiator. Otherwise both the
                // avatar and the name open that user's home page, tagged with this adapter's name.
                if (mTagInfo.getInitiator() != null) {
                    tagInfoViewHolder.mRlInitiator.setVisibility(View.VISIBLE);
                    CommunityUtils.setAvatar(mContext, mTagInfo.getInitiator().getAvatarUrl(), tagInfoViewHolder.mIvAvatar, 24);
                    tagInfoViewHolder.mTvNickName.setText(mTagInfo.getInitiator().getUsername());
                    tagInfoViewHolder.mIvAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UserHomeActivity.launch(mContext, mTagInfo.getInitiator().getUserId(), mTagInfo.getInitiator().getUsername(), mAdapterName);
                        }
                    });
                    tagInfoViewHolder.mTvNickName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UserHomeActivity.launch(mContext, mTagInfo.getInitiator().getUserId(), mTagInfo.getInitiator().getUsername(), mAdapterName);
                        }
                    });
                } else {
                    tagInfoViewHolder.mRlInitiator.setVisibility(View.GONE);
                }
                break;
            case 10001: // footer
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                // The footer background is set to white on every bind.
                footerViewHolder.mFooterView.setFooterBackgroundColor(mContext.getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    protected void calculateLayout(int position, PostImageViewHolder postViewHolder) {
        // Column and row are counted within each group, so the recent grid starts again at column
        // 0 and row 0 instead of continuing the popular grid. Example with 4 popular posts: for
        // getDataPosition 4, (4 - 4) % 3 = 0 and (4 - 4) / 3 = 0.
        int positionInGroup;
        if (getHeaderId(position) == ID_POPULAR) {
            positionInGroup = getDataPosition(position) % 3;
        } else {
            positionInGroup = (getDataPosition(position) - mPopularCount) % 3;
        }
        int rowNum;
        if (getHeaderId(position) == ID_POPULAR) {
            rowNum = getDataPosition(position) / 3;
        } else {
            rowNum = (getDataPosition(position) - mPopularCount) / 3;
        }
        int width;
        int height;
        int marginTop;
        int marginLeft;
        // Each cell is a third of the screen width. The first row loses 16 dp of height and has no
        // top margin; later rows lose 8 dp and get an 8 dp top margin.
        width = SystemUtils.getScreenSize()[0] / 3;
        height = SystemUtils.getScreenSize()[0] / 3;
        boolean isFirst = rowNum==0;
        if (isFirst) {
            marginTop = 0;
            height -= SystemUtils.dp2px(16);
        } else {
            marginTop = 8;
            height -= SystemUtils.dp2px(8);
        }
        // Columns 0, 1 and 2 get left margins of 16, 8 and 0 dp.
        switch (positionInGroup) {
            case 0:
                marginLeft = 16;
                break;
            case 1:
                marginLeft = 8;
                break;
            case 2:
                marginLeft = 0;
                break;
            default:
                marginLeft = 0;
                break;
        }
        LinearLayout.LayoutParams linearParams3 = new LinearLayout.LayoutParams(width, height);
        postViewHolder.mPostImageView.mLlBackground.setLayoutParams(linearParams3);

        // The inner square is a third of the screen minus 16 dp. Example: on a 1080 px screen
        // where 16 dp is 48 px, cells are 360 px wide, the square is 312 px, and columns 0, 1 and
        // 2 start it at 48, 24 and 0 px.
        int wh = SystemUtils.getScreenSize()[0] / 3 - SystemUtils.dp2px(16);
        LinearLayout.LayoutParams linearParams4 = new LinearLayout.LayoutParams(wh, wh);
        linearParams4.setMargins(SystemUtils.dp2px(marginLeft), SystemUtils.dp2px(marginTop), 0, 0);
        postViewHolder.mPostImageView.mFlBackground.setLayoutParams(linearParams4);
    }

    @Override
    public int getItemCount() {
        // Adds the spacer row to the base count.
        return super.getItemCount() + getFadeDesperationSize();
    }

    @Override
    public int getItemViewType(int position) {
        // Rows run tag info, popular posts, spacer, recent posts, then the empty view or the
        // footer. Example with tag info, 4 popular and 5 recent posts: position 0 is tag info, 1
        // to 4 are popular, 5 is the spacer, 6 to 10 are recent (10 < 1 + 9 + 1 = 11), and 11 is
        // the footer.
        if (position < getHeaderSize()) {
            return TYPE_TAG_INFO;
        }
        // The spacer sits right after the last popular post, and only while mRecentCount is
        // non-zero.
        if (position == getHeaderSize() + mPopularCount && getFadeDesperationSize() == 1) {
            return TYPE_FADE_DESPERATE;
        }
        if (position < getHeaderSize() + ((BasePostsData) mData).size() + getFadeDesperationSize()) {
            return 102; // post item
        }
        // With no posts, the first row after the header is the empty view; otherwise it is the
        // footer.
        if (((BasePostsData) mData).size() == 0) {
            return 10002; // empty view
        }
        return 10001; // footer
    }

    @Override
    public int getHeaderSize() {
        // The tag info row exists only when setTagInfo kept a campaign tag with content.
        return mTagInfo == null ? 0 : 1;
    }

    public int getFadeDesperationSize() {
        return mRecentCount == 0 ? 0 : 1;
    }

    /**
     * Starts a new tag page by resetting both counts and the shared data list. A banner impression
     * is logged whenever a campaign tag exists, even one without content, which leaves the info
     * row hidden.
     */
    public void setTagInfo(TagInfoBean tagInfo) {
        if (tagInfo.getCampaignTag() != null && tagInfo.getCampaignTag().getContent() != null) {
            mTagInfo = tagInfo;
        } else {
            mTagInfo = null;
        }
        mPopularCount = 0;
        mRecentCount = 0;
        ((BasePostsData) mData).clear();
        if (tagInfo.getCampaignTag() != null) {
            UmengCommunityAnalytics.Community_SearchPageBanner(tagInfo.getCampaignTag().getLink(), tagInfo.getCampaignTag().getTagValue());
        }
        notifyDataSetChanged();
    }

    public void addTagPopularPosts(TagPopularPostsBean tagPopularPostsBean) {
        // The popular count is replaced, not added to, and the posts are inserted at the front so
        // they precede any recent posts already present.
        mPopularCount = tagPopularPostsBean.getPosts().size();
        ((BasePostsData) mData).addAll(0, tagPopularPostsBean.getPosts());
        notifyDataSetChanged();
    }

    public void addTagRecentPosts(TagRecentPostsBean tagRecentPostsBean) {
        // Recent posts accumulate across pages and are appended at the end, which keeps them after
        // the popular block.
        mRecentCount += tagRecentPostsBean.getPosts().size();
        ((BasePostsData) mData).addAll(tagRecentPostsBean.getPosts());
        notifyDataSetChanged();
    }

    public String getLastId() {
        // Returns null until recent posts exist. After that it returns the id of the last item in
        // the data list, the most recently appended recent post, for use as the next page cursor.
        if (mRecentCount == 0) {
            return null;
        }
        return ((Post) ((BasePostsData) mData).getData(((BasePostsData) mData).size() - 1)).getId();
    }

    public boolean isPositionInPopularOrRecent(int position) {
        // True for popular-post positions; false for recent posts and for every row that gets -1
        // from getHeaderId.
        return getHeaderId(position) == ID_POPULAR;
    }

    public int getIndexInGroup(int position) {
        // Converts an adapter position to an index within its group. Example with tag info and 4
        // popular posts: position 3 gives 2 in the popular group, and position 6 gives 6 - 1 - 4 -
        // 1 = 0 in the recent group.
        return isPositionInPopularOrRecent(position) ? position - getHeaderSize() : position - getHeaderSize() - mPopularCount - getFadeDesperationSize();
    }

    public BasePostsData getPostsData(boolean isPopularOrRecent) {
        // Copies out one group: popular posts from data index 0 to mPopularCount, or recent posts
        // from mPopularCount to mPopularCount + mRecentCount. The copy's current id is set to the
        // group's last post, so the chosen group must not be empty.
        BasePostsData basePostsData;
        if (isPopularOrRecent) {
            basePostsData = ((BasePostsData) mData).subDatas(0, mPopularCount);
            basePostsData.setCurrentId(((Post) basePostsData.getData(basePostsData.getDataList().size() - 1)).getId());
        } else {
            basePostsData = ((BasePostsData) mData).subDatas(mPopularCount, mPopularCount + mRecentCount);
            basePostsData.setCurrentId(((Post) basePostsData.getData(basePostsData.getDataList().size() - 1)).getId());
        }
        return basePostsData;
    }

    @Override
    public int getItemIndexInRow(int position) {
        // Column of a post tile within its group's grid, 0 to 2; non-post rows report 0. Recent
        // positions also subtract the spacer: with tag info and 4 popular posts, position 6 gives
        // (6 - 1 - 1 - 4) % 3 = 0.
        int positionInRow = 0;
        switch (getItemViewType(position)) {
            case 102: // post item
                if (getHeaderId(position) == ID_POPULAR) { //表面上是新旧Group但实际变的只是index而不是Data本身
                    positionInRow = (position - getHeaderSize()) % 3;
                } else {
                    positionInRow = (position - getHeaderSize() - getFadeDesperationSize() - mPopularCount) % 3;
                }
                break;
            default:
                break;
        }
        return positionInRow;
    }

    @Override
    public long getHeaderId(int position) {
        // Post rows before the spacer are popular and those after it are recent; every other row
        // gets -1.
        if (getItemViewType(position) != 102) {
            return -1;
        }
        if (position - getHeaderSize() > mPopularCount) {
            return ID_RECENT;
        } else if (position - getHeaderSize() < mPopularCount) {
            return ID_POPULAR;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return new TagPostHeaderViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recyclerview_item_tag_header, viewGroup, false));
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The text is chosen by the group of the row at this position; an id of -1 leaves the
        // view's current text unchanged.
        TagPostHeaderViewHolder tagPostHeaderViewHolder = (TagPostHeaderViewHolder) viewHolder;
        long headerId = getHeaderId(position);
        if (headerId == ID_POPULAR) {
            tagPostHeaderViewHolder.mTvTagHeader.setText(R.string.hot_topic);
        } else if (headerId == ID_RECENT) {
            tagPostHeaderViewHolder.mTvTagHeader.setText(R.string.most_recent);
        }
    }

    /**
     * Holder for the sticky group title; ButterKnife fills mTvTagHeader from tag_header_title
     * through the generated view binder.
     */
    public class TagPostHeaderViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tag_header_title)
        public TextView mTvTagHeader;

        public TagPostHeaderViewHolder(View inflate) {
            super(inflate);
            ButterKnife.bind(this, inflate);
        }
    }
}
