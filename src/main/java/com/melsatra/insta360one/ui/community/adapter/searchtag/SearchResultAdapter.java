/*
 * Lays out tag search results as a three-column grid split into two groups, each opened by a
 * header row, with a footer row last. Only the two group sizes are stored, and every position is
 * mapped to header, image, footer or empty view arithmetically from them. When both sizes are zero
 * the list is a single empty-view row. View types 10001 and 10002 and their holders come from the
 * base adapter, which gets the first chance to create and bind every row. getSpanSize gives
 * headers, footer and empty view the full width of three spans.
 */
package com.melsatra.insta360one.ui.community.adapter.searchtag;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.community.adapter.BaseCommunityAdapter;
import com.melsatra.insta360one.ui.community.viewholder.SearchResultHeaderViewHolder;
import com.melsatra.insta360one.ui.community.viewholder.SearchResultItemViewHolder;
import com.melsatra.insta360one.util.SystemUtils;

import java.util.List;

public class SearchResultAdapter extends BaseCommunityAdapter {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_IMAGE = 2;

    /**
     * The defaults give 6 + 40 items plus 2 headers and 1 footer, 49 rows, before setData is
     * called.
     */
    private int group1Size = 6;
    private int group2Size = 40;

    public SearchResultAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(int position) {
        // 10002: empty view type of the base adapter
        if (getEmptySize() == 1) {
            return 10002;
        }

        // With defaults, position 0 and position 7 (group1Size + 1) are headers; the second header
        // exists only when both groups are non-empty.
        if (group1Size == 0 && group2Size == 0 || position == 0 || (group1Size != 0 && group2Size != 0 && position == group1Size + 1)) {
            return TYPE_HEADER;
        }

        // 10001: footer view type of the base adapter
        if (position == getItemCount() - 1) {
            return 10001;
        }

        return TYPE_IMAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // When the base adapter supplies a holder for the type, it is used; only headers and image
        // cells are built here.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);

        if (holder != null) {
            return holder;
        }

        switch (viewType) {
            case TYPE_HEADER:
                holder = new SearchResultHeaderViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_community_search_result_header, parent, false)
                );
                break;
            case TYPE_IMAGE:
                holder = new SearchResultItemViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_community_search_result_item, parent, false)
                );
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);

        switch (getItemViewType(position)) {
            case TYPE_HEADER: {
                // Partial updates with payloads skip this sizing, which is needed only on a full
                // bind.
                if (payloads == null || payloads.isEmpty()) {
                    SearchResultHeaderViewHolder searchResultHeaderViewHolder = (SearchResultHeaderViewHolder) holder;
                    ViewGroup.LayoutParams headerLayoutParams = searchResultHeaderViewHolder.mTvHeader.getLayoutParams();
                    if (position == 0) {
                        headerLayoutParams.height = SystemUtils.dp2px(40);
                    } else {
                        headerLayoutParams.height = SystemUtils.dp2px(32);
                    }
                    searchResultHeaderViewHolder.mTvHeader.setLayoutParams(headerLayoutParams);

                    if (group1Size != 0 && position == 0) {
                    }
                }
                break;
            }
            case TYPE_IMAGE: {
                if (payloads == null || payloads.isEmpty()) {
                    SearchResultItemViewHolder itemViewHolder = (SearchResultItemViewHolder) holder;
                    int realPosition;
                    // Index within its own group: positions 1..group1Size map to 0..group1Size-1;
                    // with defaults, position 8 maps to 8 - 6 - 1 - 1 = 0 in the second group.
                    if (position > 0 && position <= group1Size) {
                        realPosition = position - 1;
                    } else {
                        realPosition = position - group1Size - (group1Size == 0 ? 0 : 1) - 1;
                    }

                    // Each cell is a square of one third of the screen width minus 16 dp.
                    int length = SystemUtils.getScreenSize()[0] / 3 - SystemUtils.dp2px(16);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(length, length);
                    layoutParams.bottomMargin = SystemUtils.dp2px(8);
                    itemViewHolder.mIvTag.setLayoutParams(layoutParams);
                    // The index modulo 3 sets the gravity: 0 aligns the cell to the end, 1 centres
                    // it, 2 aligns it to the start.
                    switch (realPosition % 3) {
                        case 0:
                            itemViewHolder.mLlTag.setGravity(Gravity.END);
                            break;
                        case 1:
                            itemViewHolder.mLlTag.setGravity(Gravity.CENTER);
                            break;
                        case 2:
                            itemViewHolder.mLlTag.setGravity(Gravity.START);
                            break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example with defaults: 6 + 40 + 2 + 1 + 0 = 49; with both sizes zero the result is 0 + 0
        // + 0 + 0 + 1 = 1.
        return group1Size + group2Size + getHeaderSize() + getFooterSize() + getEmptySize();
    }

    private int getHeaderSize() {
        return (group1Size == 0 ? 0 : 1) + (group2Size == 0 ? 0 : 1);
    }

    private int getFooterSize() {
        return group1Size == 0 && group2Size == 0 ? 0 : 1;
    }

    private int getEmptySize() {
        return group1Size == 0 && group2Size == 0 ? 1 : 0;
    }

    public int getSpanSize(int position) {
        // Image rows take one of the three spans each, so three images share a grid row; every
        // other type fills the row.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_HEADER:
            case 10001:
            case 10002:
                return 3;
            case TYPE_IMAGE:
            default:
                return 1;
        }
    }

    /**
     * Only the counts change; the whole list is redrawn because every position's type may shift.
     */
    public void setData(int g1, int g2) {
        group1Size = g1;
        group2Size = g2;

        notifyDataSetChanged();
    }

    @Override
    protected int getDefaultEmptyViewHeight() {
        return SystemUtils.getScreenSize()[1] - SystemUtils.getStatusBarHeight() - SystemUtils.getHeaderBarHeight();
    }
}
