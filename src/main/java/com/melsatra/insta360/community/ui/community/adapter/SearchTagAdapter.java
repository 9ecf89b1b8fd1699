/*
 * Feeds a sticky-header RecyclerView for tag search in one of two modes: HISTORY_RECOMMEND lists
 * recent search history (first two entries, or all once expanded) followed by recommended tags,
 * while TAG lists search-result tags. getItemCount and getItemViewType derive each row's kind from
 * the mode, the three lists and the expand flag, and onBindViewHolder maps positions back into the
 * lists by the same rules, so the three must stay in agreement. When the active mode has nothing
 * to show, one empty row shows the loading, error or no-result state. Clicking a tag or history
 * row records it through AirCommunityController and opens TagActivity.
 */
package com.melsatra.insta360.community.ui.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.UmengCommunityAnalytics;
import com.melsatra.insta360.community.model.struct.Tag;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.TagActivity;
import com.melsatra.insta360.community.ui.community.view.EmptyView;
import com.melsatra.insta360.community.ui.community.viewholder.EmptyViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.SearchRecommendTagViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.SearchTagHeaderViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.SearchTagHistoryViewHolder;
import com.melsatra.insta360.community.ui.community.viewholder.SearchTagViewHolder;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.util.SystemUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {

    /**
     * View-type ids; TYPE_HISTORY and TYPE_RECOMMEND_TAG also serve as sticky-header ids in
     * getHeaderId, so they must stay distinct and non-negative.
     */
    private static final int TYPE_HISTORY = 1;
    private static final int TYPE_RECOMMEND_TAG = 2;
    private static final int TYPE_TAG = 3;
    private static final int TYPE_EMPTY = 4;

    /**
     * Number of history rows shown while collapsed: with 5 history entries and the list collapsed,
     * only the first 2 appear.
     */
    private static final int DEFAULT_HISTORY_LIMIT = 2;

    /**
     * Chooses the status the single empty row shows; it starts as LOADING, so an empty list shows
     * loading until setEmptyState changes it.
     */
    private EmptyState mEmptyState = EmptyState.LOADING;
    public enum EmptyState {
        LOADING,
        ERROR,
        NO_RESULT
    }

    /**
     * HISTORY_RECOMMEND shows history then recommended tags; TAG shows search-result tags only.
     */
    public enum Mode {
        HISTORY_RECOMMEND,
        TAG
    }

    private Context mContext;
    private IOnClickRefreshListener mListener;

    /**
     * Held by reference: the setters store the caller's list objects, and clear() empties the
     * current recommend and tag lists in place.
     */
    private List<Tag> mRecommendTagList;
    private List<Tag> mTagList;
    private List<String> mHistoryList;
    private Mode mMode;
    private boolean isShowMoreHistory; // 点击更多后，展示所有历史

    /**
     * Starts in HISTORY_RECOMMEND with empty lists and history collapsed, so before any data
     * arrives there is one empty row in LOADING state.
     */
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
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case TYPE_RECOMMEND_TAG:
                viewHolder = new SearchRecommendTagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_recommend_tag, parent, false));
                break;
            case TYPE_TAG:
                viewHolder = new SearchTagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_tag, parent, false));
                break;
            case TYPE_HISTORY:
                viewHolder = new SearchTagHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_history, parent, false));
                break;
            case TYPE_EMPTY:
                viewHolder = new EmptyViewHolder(new EmptyView(mContext));
                break;
            default:
                viewHolder = null;
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_RECOMMEND_TAG:
                SearchRecommendTagViewHolder recommendViewHolder = (SearchRecommendTagViewHolder) holder;
                // Recommended rows follow the visible history rows, so their count is subtracted:
                // with 2 visible history entries, position 3 reads recommend index 1.
                final Tag recommendTag = mRecommendTagList.get(position - getHistoryShowSize());
                recommendViewHolder.mTvTag.setText(recommendTag.getValue());
                recommendViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each controller call takes a fresh event id from FrameworksApplication;
                        // the source label passed to tagEntry names the list the click came from.
                        AirCommunityController.getInstance().tagEntry(FrameworksApplication.getInstance().getEventId(), recommendTag.getValue(), "search_recommend", null);
                        AirCommunityController.getInstance().addSearchTagHistory(FrameworksApplication.getInstance().getEventId(), recommendTag.getValue());
                        TagActivity.launch(mContext, recommendTag.getValue(), null);
                        UmengCommunityAnalytics.Community_ClickPopularTag(recommendTag.getValue());
                    }
                });

                break;
            case TYPE_TAG:
                SearchTagViewHolder tagViewHolder = (SearchTagViewHolder) holder;
                // TAG mode has no history rows, so the position indexes mTagList directly.
                final Tag tag = mTagList.get(position);
                tagViewHolder.mTvTagName.setText(tag.getValue());
                tagViewHolder.mTvTagCount.setText(FrameworksStringUtils.getInstance().getString(R.string.post_count, String.valueOf(tag.getPost_count())));
                tagViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AirCommunityController.getInstance().tagEntry(FrameworksApplication.getInstance().getEventId(), tag.getValue(), "search", null);
                        AirCommunityController.getInstance().addSearchTagHistory(FrameworksApplication.getInstance().getEventId(), tag.getValue());
                        TagActivity.launch(mContext, tag.getValue(), null);
                    }
                });

                break;
            case TYPE_HISTORY:
                SearchTagHistoryViewHolder historyViewHolder = (SearchTagHistoryViewHolder) holder;
                // History rows always take the first positions, so the position indexes
                // mHistoryList directly.
                final String history = mHistoryList.get(position);
                historyViewHolder.mTvHistoryName.setText(history);

                historyViewHolder.mBtnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only asks the controller to delete the entry; this adapter's own list
                        // changes when setHistory is called again.
                        AirCommunityController.getInstance().deleteSearchTagHistory(FrameworksApplication.getInstance().getEventId(), mHistoryList.get(position));
                        UmengCommunityAnalytics.Community_DeleteHistory();
                    }
                });

                historyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AirCommunityController.getInstance().tagEntry(FrameworksApplication.getInstance().getEventId(), history, "search_history", null);
                        AirCommunityController.getInstance().addSearchTagHistory(FrameworksApplication.getInstance().getEventId(), history);
                        TagActivity.launch(mContext, history, null);
                        UmengCommunityAnalytics.Community_ClickHistory();
                    }
                });

                break;
            case TYPE_EMPTY:
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                // Retry on the error view asks the owner to reload; nothing happens when no
                // listener is set.
                emptyViewHolder.mEmptyView.mErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClickRefresh();
                        }
                    }
                });
                // The height is recomputed on every bind; see getDefaultEmptyViewHeight.
                emptyViewHolder.mEmptyView.setHeight(getDefaultEmptyViewHeight());
                // NO_RESULT maps to EmptyView's EMPTY status; the other two map by name.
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
    public int getItemCount() {
        // In HISTORY_RECOMMEND the count is visible history plus recommended tags: 5 history and 3
        // recommended give 2 + 3 = 5 rows collapsed and 8 expanded. A count of 0 becomes 1 so the
        // empty row can show.
        int count = 0;
        if (mMode == Mode.HISTORY_RECOMMEND) {
            count += mRecommendTagList.size();
            count += getHistoryShowSize();
        } else {
            count = mTagList.size();
        }
        return count != 0 ? count : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Must mirror getItemCount and onBindViewHolder. With no history every row is a
        // recommended tag, with no recommended tags every row is history, and only when both are
        // empty is position 0 the empty row.
        if (mMode == Mode.HISTORY_RECOMMEND) {
            if (mHistoryList.size() == 0 && mRecommendTagList.size() == 0 && position == 0) {
                return TYPE_EMPTY;
            } else if (mHistoryList.size() == 0) {
                return TYPE_RECOMMEND_TAG;
            } else if (mRecommendTagList.size() == 0) {
                return TYPE_HISTORY;
            }

            return position < getHistoryShowSize() ? TYPE_HISTORY : TYPE_RECOMMEND_TAG;
        } else {
            // With no tags the only row (count 1) is the empty row.
            if (mTagList.size() == 0) {
                return TYPE_EMPTY;
            }
            return TYPE_TAG;
        }
    }

    @Override
    public long getHeaderId(int position) {
        int type = getItemViewType(position);
        if (type == TYPE_TAG || type == TYPE_EMPTY) {
            return -1;
        }

        return type;
    }

    public int getItemIndexInRow(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // One header layout serves both sections; onBindHeaderViewHolder fills it according to the
        // header id.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_community_search_tag_header, parent, false);
        return new SearchTagHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchTagHeaderViewHolder headerViewHolder = (SearchTagHeaderViewHolder) holder;
        // The history header's button reads "more" while collapsed and "clear history" while
        // expanded.
        if (getHeaderId(position) == TYPE_HISTORY) {
            headerViewHolder.tvHeaderName.setText(FrameworksStringUtils.getInstance().getString(R.string.recent_history));
            headerViewHolder.btnHeaderExtra.setText(isShowMoreHistory ? FrameworksStringUtils.getInstance().getString(R.string.clear_history) : FrameworksStringUtils.getInstance().getString(R.string.more));
            headerViewHolder.btnHeaderExtra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When expanded, the click deletes all history through the controller; when
                    // collapsed it only logs. Either way the flag flips and a full refresh
                    // recomputes getHistoryShowSize, the row count and this button's text.
                    if (isShowMoreHistory) {
                        AirCommunityController.getInstance().deleteAllSearchTagsHistory(FrameworksApplication.getInstance().getEventId());
                        UmengCommunityAnalytics.Community_DeleteAllHistory();
                    } else {
                        UmengCommunityAnalytics.Community_MoreHistory();
                    }
                    isShowMoreHistory = !isShowMoreHistory;
                    notifyDataSetChanged();
                }
            });
            return;
        }
        if (getHeaderId(position) == TYPE_RECOMMEND_TAG) {
            headerViewHolder.tvHeaderName.setText(FrameworksStringUtils.getInstance().getString(R.string.popular_search));
            // The recommended-tag header has no extra action, so the button text is blanked.
            headerViewHolder.btnHeaderExtra.setText("");
        }
    }

    private int getDefaultEmptyViewHeight() {
        // Casts the context to Activity, so the adapter must be built with an Activity. Takes the
        // second value of the application size and subtracts 48 + 44 = 92 dp converted to pixels.
        return SystemUtils.getApplicationSize((Activity)mContext)[1] - SystemUtils.dp2px(48 + 44);
    }

    /**
     * Does not refresh the list; the new mode appears on the next notify, for example from
     * setTagList or setEmptyState.
     */
    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setEmptyState(EmptyState emptyState) {
        mEmptyState = emptyState;
        notifyDataSetChanged();
    }

    /**
     * Empties the recommend and tag lists in place but keeps history, and does not notify, so
     * callers refresh afterwards.
     */
    public void clear() {
        mRecommendTagList.clear();
        mTagList.clear();
    }

    /**
     * Keeps the caller's list itself; it must not be null, since size() is called on it in
     * HISTORY_RECOMMEND mode.
     */
    public void setHistory(List<String> historyList) {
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
        // Visible history count: every entry once expanded, otherwise at most
        // DEFAULT_HISTORY_LIMIT; 1 entry gives 1, and 4 entries give 2.
        return isShowMoreHistory ? mHistoryList.size() : Math.min(DEFAULT_HISTORY_LIMIT, mHistoryList.size());
    }

    /**
     * Implemented by the owner to reload after an error; registered with
     * setOnClickRefreshListener.
     */
    public interface IOnClickRefreshListener {
        void onClickRefresh();
    }

    public void setOnClickRefreshListener(IOnClickRefreshListener listener) {
        this.mListener = listener;
    }

}
