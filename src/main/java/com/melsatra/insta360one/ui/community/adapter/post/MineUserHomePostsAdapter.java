/*
 * Shows the signed-in user's own home-page post list. It sets a fixed row layout: a top row, a
 * group header with the post count and a button, the posts, then one trailing row. When the list
 * is empty, that trailing row is chosen by a stored "is_has_recovery" flag: either a generic empty
 * type, or a sync row whose button is reported through the extended listener interface. Both
 * callbacks go through the inherited mOnClickUserHomeItemListener.
 */
package com.melsatra.insta360one.ui.community.adapter.post;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.ui.community.viewholder.EmptySyncViewHolder;
import com.melsatra.insta360one.ui.community.viewholder.GroupHeaderViewHolder;
import com.melsatra.insta360one.util.SharedPreferenceUtils;

import java.util.List;

public class MineUserHomePostsAdapter extends UserHomePostsAdapter {
    /**
     * Type value for the empty row that offers a sync button.
     */
    private final int TYPE_EMPTY_SYNC = 6;

    public MineUserHomePostsAdapter(Context context) {
        super(context);
        // 自己的个人主页有一个头部
        mGroupSize = 1;
        mAdapterName = "MineUserHomePosts";
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);

        // Built only when the parent class returned no holder for this type. Other unknown types
        // stay null.
        if (viewHolder == null) {
            switch (viewType) {
                case TYPE_EMPTY_SYNC:
                    viewHolder = new EmptySyncViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_community_empty_sync, parent, false));
                    break;
                default:
                    break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads) {
        super.onBindViewHolder(viewHolder, position, payloads);
        switch (getItemViewType(position)) {
            case 2: {
                if (payloads == null || payloads.isEmpty()) {
                    final GroupHeaderViewHolder groupHeaderViewHolder = (GroupHeaderViewHolder) viewHolder;
                    // The title shows mTotalCount formatted by CommunityUtils, and it is refreshed
                    // only on full binds.
                    groupHeaderViewHolder.mTvTitle.setText(mContext.getResources().getString(R.string.my_posts, CommunityUtils.getCommunityCountFormat(mTotalCount)));
                    groupHeaderViewHolder.mIvExtraBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnClickUserHomeItemListener != null) {
                                mOnClickUserHomeItemListener.onClickGroupHeaderBtn();
                            }
                        }
                    });
                }
            }
            break;
            case TYPE_EMPTY_SYNC:
                if (payloads != null && !payloads.isEmpty()) {
                    return;
                }

                EmptySyncViewHolder emptySyncViewHolder = (EmptySyncViewHolder) viewHolder;
                ViewGroup.LayoutParams layoutParams = emptySyncViewHolder.itemView.getLayoutParams();
                // The empty row is stretched to the default empty-view height so it fills the
                // space below the headers.
                layoutParams.height = getDefaultEmptyViewHeight();
                emptySyncViewHolder.itemView.setLayoutParams(layoutParams);

                emptySyncViewHolder.mBtnSync.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sync click is forwarded only when the listener implements
                        // IOnClickMineUserHomePostsListener. Other listeners ignore it.
                        if (mOnClickUserHomeItemListener != null && mOnClickUserHomeItemListener instanceof IOnClickMineUserHomePostsListener) {
                            ((IOnClickMineUserHomePostsListener) mOnClickUserHomeItemListener).onClickEmptySync();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The layout here is fixed by position. Row 0 is type 1, row 1 is the group header (type
        // 2), the last row is a trailing type, and every row in between is type 102. For example,
        // with getItemCount() at 5 and data present, rows 2 and 3 are 102 and row 4 is 10001.
        if (position == 0) {
            return 1;
        } else if (position == 1) {
            //下面的头部
            return 2;
        } else {
            // 如果是最后一个
            if (position == getItemCount() - 1) {
                // 如果数据为空
                if (mData.size() == 0) {
                    // With no posts, a stored recovery flag set to true gives type 10002.
                    // Otherwise (the default is false) the sync row is shown.
                    if (SharedPreferenceUtils.getBoolean("is_has_recovery", false)) {
                        return 10002;
                    } else {
                        return TYPE_EMPTY_SYNC;
                    }
                } else {
                    return 10001;
                }
            } else {
                return 102;
            }
        }
    }

    /**
     * Listener for this page, adding the empty-row sync button to the callbacks of the general
     * user-home listener.
     */
    public interface IOnClickMineUserHomePostsListener extends IOnClickUserHomeItemListener {
        // 待同步资源查看按钮
        void onClickEmptySync();
    }
}
