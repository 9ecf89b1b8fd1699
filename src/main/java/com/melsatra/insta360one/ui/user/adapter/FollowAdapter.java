/*
 * Shows a list of followed users plus one trailing row, which is the empty view when there are no
 * users and the footer otherwise. The base community adapter is asked first to build and bind each
 * holder, and follow rows are handled here only after that. Users arrive page by page through
 * addItems: page 1 replaces the list, and any later page is appended. Tapping a row opens that
 * user's home screen and logs an analytics event.
 */
package com.melsatra.insta360one.ui.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.community.adapter.BaseCommunityAdapter;
import com.melsatra.insta360one.ui.community.bean.FollowBean;
import com.melsatra.insta360one.ui.community.bean.struct.User;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.ui.user.UserHomeActivity;
import com.melsatra.insta360one.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class FollowAdapter extends BaseCommunityAdapter {
    private static final int TYPE_FOLLOW = 1;
    private List<User> mUsers;
    /**
     * Starts at 1, and addItems sets it to the page of the batch added most recently;
     * setCurrentPage lets callers override it.
     */
    private int mCurrentPage = 1;

    public FollowAdapter(Context context) {
        super(context);
        this.mContext = context;
        mUsers = new ArrayList<>();
        mAdapterName = "FollowList";
    }

    @Override
    public int getItemViewType(int position) {
        // the last row is the empty view when there are no users, the footer otherwise
        if (position == mUsers.size()) {
            return mUsers.size() == 0 ? 10002 : 10001;
        }
        return TYPE_FOLLOW;
    }

    @Override
    public int getItemCount() {
        // The extra slot is the trailing row, so an empty list still has a count of 1 and shows
        // its empty row at position 0.
        return mUsers.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base adapter gets the first chance to build a holder; a follow row is inflated only
        // when it returns null, and any other unhandled type returns null.
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (holder == null) {
            switch (viewType) {
                case TYPE_FOLLOW:
                    holder = new FollowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_follow, parent, false));
                    break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List<Object> payloads) {
        // The base bind runs for every position, including the trailing row, before follow rows
        // are filled in.
        super.onBindViewHolder(viewHolder, i, payloads);
        if (getItemViewType(i) == TYPE_FOLLOW) {
            final FollowViewHolder holder = (FollowViewHolder) viewHolder;
            holder.tvUserName.setText(mUsers.get(i).getUsername());
            CommunityUtils.setAvatar(mContext, mUsers.get(i).getAvatarUrl(), holder.ivAvatar, 32);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not taken from the bind-time
                    // index, so the lookup follows the holder's current place in the list.
                    int position = holder.getAdapterPosition();
                    UserHomeActivity.launch(mContext, getUserId(position), getUserName(position), mAdapterName);
                    CommunityUtils.AnalyticsEntryUserHomePage("FOLLOW_PAGE", getUserId(position));
                }
            });
        }
    }

    public void refresh(FollowBean bean) {
        mUsers.clear();
        // addItems also clears on page 1, so for page 1 this behaves like addFollowBean; for a
        // later page, refresh leaves only that page's users.
        addItems(bean.getUsers(), bean.getPage());
    }

    public void addFollowBean(FollowBean bean) {
        addItems(bean.getUsers(), bean.getPage());
    }

    /**
     * Example: page 1 with 10 users and then page 2 with 10 users gives 20 rows plus the trailing
     * row, and mCurrentPage is 2.
     */
    void addItems(List<User> users, int page) {
        mCurrentPage = page;
        if (page == 1) {
            mUsers.clear();
            mUsers.addAll(users);
        } else {
            mUsers.addAll(users);
        }
        notifyDataSetChanged();
    }

    private int getUserId(int index) {
        return mUsers.get(index).getUserId();
    }

    private String getUserName(int index) {
        return mUsers.get(index).getUsername();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.mCurrentPage = currentPage;
    }

    class FollowViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_follow_name)
        TextView tvUserName;
        @Bind(R.id.iv_follow_avatar)
        ImageView ivAvatar;
        View mView;

        FollowViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            this.mView = view;
        }
    }

    @Override
    protected int getDefaultEmptyViewHeight() {
        // The empty view fills the application height minus 64dp; the cast means the adapter must
        // have been created with an Activity context.
        int screenHeight = SystemUtils.getApplicationSize((Activity) mContext)[1];
        return screenHeight - SystemUtils.dp2px(64);
    }
}
