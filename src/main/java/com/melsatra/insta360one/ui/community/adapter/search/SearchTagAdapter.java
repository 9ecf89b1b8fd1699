/*
 * Search tag list with two modes. HISTORY_RECOMMEND shows recent search history rows followed by
 * recommended tags. TAG shows search results. In either mode the list falls back to a single
 * empty-state row when there is nothing to show. Sticky headers from the timehop library label the
 * history and recommended groups. The history header's button first expands the history past its
 * two-row limit and, once expanded, deletes all history. Clicking any tag row records a tag entry
 * and a history entry through AirCommunityController, then opens TagActivity. The list setters
 * notify the view; setMode and clear do not, so a refresh must follow them.
 */
package com.melsatra.insta360one.ui.community.adapter.search;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengCommunityAnalytics;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.community.TagActivity;
import com.melsatra.insta360one.ui.community.bean.struct.Tag;
import com.melsatra.insta360one.ui.community.view.EmptyView;
import com.melsatra.insta360one.ui.community.viewholder.EmptyViewHolder;
import com.melsatra.insta360one.ui.community.viewholder.SearchRecommendTagViewHolder;
import com.melsatra.insta360one.ui.community.viewholder.SearchTagHeaderViewHolder;
import com.melsatra.insta360one.ui.community.viewholder.SearchTagHistoryViewHolder;
import com.melsatra.insta360one.ui.community.viewholder.SearchTagViewHolder;
import com.melsatra.insta360one.util.SystemUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {

    /**
     * These view types also act as sticky header ids, through getHeaderId.
     */
    private static final int TYPE_HISTORY = 1;
    private static final int TYPE_RECOMMEND_TAG = 2;
    private static final int TYPE_TAG = 3;
    private static final int TYPE_EMPTY = 4;
    /**
     * The number of history rows shown while isShowMoreHistory is false.
     */
    private static final int DEFAULT_HISTORY_LIMIT = 2;

    public enum Mode {
        HISTORY_RECOMMEND,
        TAG,
    }

    public enum EmptyState {
        LOADING,
        ERROR,
        NO_RESULT,
    }

    /**
     * Starts as LOADING, so the empty row shows a spinner until setEmptyState changes it.
     */
    private EmptyState mEmptyState = EmptyState.LOADING;
    private List<Tag> mRecommendTagList;
    private Context mContext;
    private IOnClickRefreshListener mListener;
    private List<Tag> mTagList;
    private List<String> mHistoryList;
    private Mode mMode;
    /**
     * True while all history is shown. The history header button flips it.
     */
    private boolean isShowMoreHistory;

    public SearchTagAdapter(Context context) {
        mContext = context;
        mRecommendTagList = new ArrayList<>();
        mTagList = new ArrayList<>();
        mHistoryList = new ArrayList<>();
        mMode = Mode.HISTORY_RECOMMEND;
        isShowMoreHistory = false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HISTORY:
                return new SearchTagHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_history, parent, false));
            case TYPE_RECOMMEND_TAG:
                return new SearchRecommendTagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_recommend_tag, parent, false));
            case TYPE_TAG:
                return new SearchTagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_tag, parent, false));
            case TYPE_EMPTY:
                return new EmptyViewHolder(new EmptyView(mContext));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (getItemViewType(position)) {
            case TYPE_HISTORY:
                SearchTagHistoryViewHolder searchTagHistoryViewHolder = (SearchTagHistoryViewHolder) holder;
                // History rows take the first getHistoryShowSize positions, so the position is the
                // history index itself.
                final String history = mHistoryList.get(position);
                searchTagHistoryViewHolder.mTvHistoryName.setText(history);
                searchTagHistoryViewHolder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AirCommunityController.getInstance().deleteSearchTagHistory(AirApplication.getInstance().getEventId(), mHistoryList.get(position));
                        UmengCommunityAnalytics.Community_DeleteHistory();
                    }
                });
                searchTagHistoryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AirCommunityController.getInstance().tagEntry(AirApplication.getInstance().getEventId(), history, "search_history", null);
                        AirCommunityController.getInstance().addSearchTagHistory(AirApplication.getInstance().getEventId(), history);
                        TagActivity.launch(mContext, history, null);
                        UmengCommunityAnalytics.Community_ClickHistory();
                    }
                });
                break;
            case TYPE_RECOMMEND_TAG:
                SearchRecommendTagViewHolder searchRecommendTagViewHolder = (SearchRecommendTagViewHolder) holder;
                // Recommended rows come after the shown history rows. With 5 history entries
                // collapsed to 2, position 2 maps to recommended index 0.
                final Tag recommendTag = mRecommendTagList.get(position - getHistoryShowSize());
                searchRecommendTagViewHolder.mTvTag.setText(recommendTag.getValue());
                searchRecommendTagViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AirCommunityController.getInstance().tagEntry(AirApplication.getInstance().getEventId(), recommendTag.getValue(), "search_recommend", null);
                        AirCommunityController.getInstance().addSearchTagHistory(AirApplication.getInstance().getEventId(), recommendTag.getValue());
                        TagActivity.launch(mContext, recommendTag.getValue(), null);
                        UmengCommunityAnalytics.Community_ClickPopularTag(recommendTag.getValue());
                    }
                });
                break;
            case TYPE_TAG:
                SearchTagViewHolder searchTagViewHolder = (SearchTagViewHolder) holder;
                final Tag tag = mTagList.get(position);
                searchTagViewHolder.mTvTagName.setText(tag.getValue());
                searchTagViewHolder.mTvTagCount.setText(AirApplication.getInstance().getString(R.string.post_count, String.valueOf(tag.getPost_count())));
                searchTagViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AirCommunityController.getInstance().tagEntry(AirApplication.getInstance().getEventId(), tag.getValue(), "search", null);
                        AirCommunityController.getInstance().addSearchTagHistory(AirApplication.getInstance().getEventId(), tag.getValue());
                        TagActivity.launch(mContext, tag.getValue(), null);
                    }
                });
                break;
            case TYPE_EMPTY:
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                // Tapping the error view asks the listener, if one is set, to load again.
                emptyViewHolder.mEmptyView.mErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mListener) {
                            mListener.onClickRefresh();
                        }
                    }
                });
                // The empty row is made to fill the screen height less 92dp.
                emptyViewHolder.mEmptyView.setHeight(getDefaultEmptyViewHeight());
                switch (mEmptyState) {
                    case LOADING:
                        emptyViewHolder.mEmptyView.setStatus(EmptyView.Status.LOADING);
                        break;
                    case ERROR:
                        emptyViewHolder.mEmptyView.setStatus(EmptyView.Status.ERROR);
                        break;
                    case NO_RESULT:
                        emptyViewHolder.mEmptyView.setStatus(EmptyView.Status.EMPTY);
                        break;
                }
                break;
        }
    }

    @Override
    public long getHeaderId(int position) {
        int type = getItemViewType(position);
        // Tag and empty rows return -1, so they get no sticky header. History rows and recommended
        // rows each share their view type as an id, which gives one header per group.
        return type == TYPE_TAG || type == TYPE_EMPTY ? -1 : type;
    }

    @Override
    public int getItemIndexInRow(int i) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_tag_header, parent, false);
        return new SearchTagHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchTagHeaderViewHolder headerViewHolder = (SearchTagHeaderViewHolder) holder;
        if (getHeaderId(position) == TYPE_HISTORY) {
            headerViewHolder.tvHeaderName.setText(AirApplication.getInstance().getString(R.string.recent_history));
            // The button reads "more" while collapsed and "clear history" while expanded.
            headerViewHolder.btnHeaderExtra.setText(isShowMoreHistory ? AirApplication.getInstance().getString(R.string.clear_history) : AirApplication.getInstance().getString(R.string.more));
            headerViewHolder.btnHeaderExtra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When expanded, a tap deletes all history. The flip that follows then
                    // collapses the list again.
                    if (isShowMoreHistory) {
                        AirCommunityController.getInstance().deleteAllSearchTagsHistory(AirApplication.getInstance().getEventId());
                        UmengCommunityAnalytics.Community_DeleteAllHistory();
                    } else {
                        UmengCommunityAnalytics.Community_MoreHistory();
                    }
                    isShowMoreHistory = !isShowMoreHistory;
                    // A full refresh is needed because the flag changes getHistoryShowSize, and
                    // with it both the item count and every recommended row's index.
                    notifyDataSetChanged();
                }
            });
        } else if (getHeaderId(position) == TYPE_RECOMMEND_TAG) {
            headerViewHolder.tvHeaderName.setText(AirApplication.getInstance().getString(R.string.popular_search));
            headerViewHolder.btnHeaderExtra.setText("");
        }
    }

    @Override
    public int getItemCount() {
        int size;
        if (mMode == Mode.HISTORY_RECOMMEND) {
            size = getHistoryShowSize() + mRecommendTagList.size();
        } else {
            size = mTagList.size();
        }
        // An empty list still reports 1 item, so the empty row can show. For example, no history
        // and no recommendations give a size of 0, so the count is 1.
        return size == 0 ? 1 : size;
    }

    @Override
    public int getItemViewType(int position) {
        if (mMode == Mode.HISTORY_RECOMMEND) {
            // Only when both lists are empty does the single row become the empty view.
            if (mHistoryList.size() == 0 && mRecommendTagList.size() == 0 && position == 0) {
                return TYPE_EMPTY;
            }
            if (mHistoryList.size() == 0) {
                return TYPE_RECOMMEND_TAG;
            }
            if (mRecommendTagList.size() == 0) {
                return TYPE_HISTORY;
            }
            // Collapsed, with 5 history entries and 3 recommendations, the count is 2 + 3 = 5.
            // Positions 0 and 1 are history and positions 2 to 4 are recommended.
            if (position < getHistoryShowSize()) {
                return TYPE_HISTORY;
            }
            return TYPE_RECOMMEND_TAG;
        } else {
            // In TAG mode an empty result list turns the sole row into the empty view. Otherwise
            // every row is a tag.
            return mTagList.size() == 0 ? TYPE_EMPTY : TYPE_TAG;
        }
    }

    private int getDefaultEmptyViewHeight() {
        // mContext must be an Activity here, or the cast throws. The second element of the
        // returned array is used as the height.
        return SystemUtils.getApplicationSize((Activity) mContext)[1] - SystemUtils.dp2px(92);
    }

    public void setMode(Mode mode) {
        // No notify is sent here. The caller must refresh the list, for example through one of the
        // setters.
        mMode = mode;
    }

    public void setEmptyState(EmptyState emptyState) {
        mEmptyState = emptyState;
        notifyDataSetChanged();
    }

    public void clear() {
        // History is kept, and the view is not told to refresh.
        mRecommendTagList.clear();
        mTagList.clear();
    }

    public void setHistory(List<String> historyList) {
        // The caller's list object is kept as is, so later changes to it show on the next bind.
        mHistoryList = historyList;
        notifyDataSetChanged();
    }

    public void setTagList(List<Tag> tagList) {
        mTagList = tagList;
        notifyDataSetChanged();
    }

    public void setRecommendTagList(List<Tag> recommendTagList) {
        mRecommendTagList = recommendTagList;
        notifyDataSetChanged();
    }

    private int getHistoryShowSize() {
        // Collapsed, this is at most 2: 5 entries show 2 and 1 entry shows 1. Expanded, it is the
        // full size.
        return isShowMoreHistory ? mHistoryList.size() : Math.min(DEFAULT_HISTORY_LIMIT, mHistoryList.size());
    }

    public interface IOnClickRefreshListener {

        void onClickRefresh();

    }

    public void setOnClickRefreshListener(IOnClickRefreshListener listener) {
        mListener = listener;
    }

}
