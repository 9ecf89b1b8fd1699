/*
 * Shows a profile list that mixes ProfileItem rows with spacer rows represented by Integer
 * entries. addItem accepts only these two kinds and skips duplicates. The view type is chosen by
 * checking whether the entry is a ProfileItem. Binding a profile row fills its texts, switches
 * between a text value and an avatar, sets the baseline and arrow, and passes clicks to the item's
 * own onClick.
 */
package com.melsatra.insta360one.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.ui.user.profileitem.ProfileItem;

import java.util.ArrayList;
import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int TYPE_PROFILE = 1;
    private final int TYPE_MARGIN = 2;
    private Context mContext;
    /**
     * Holds only ProfileItem and Integer entries, in the order they were added.
     */
    private List<Object> mItems;

    public ProfileAdapter(Context context) {
        this.mContext = context;
        mItems = new ArrayList<>();
    }

    public void addItem(Object object) {
        // contains compares with equals, so equal Integer values count as duplicates; adding 1
        // twice leaves one spacer row. The adapter is notified even when nothing was added.
        if ((object instanceof ProfileItem || object instanceof Integer) && !mItems.contains(object)) {
            mItems.add(object);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any view type other than TYPE_PROFILE gets the spacer layout.
        if (viewType == TYPE_PROFILE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_profile, parent, false);
            holder = new ProfileItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_margin, parent, false);
            holder = new MarginViewHolder(view);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every entry that is not a ProfileItem, meaning the Integer entries, becomes a spacer
        // row; the integer's value is never used when binding.
        return mItems.get(position) instanceof ProfileItem ? TYPE_PROFILE : TYPE_MARGIN;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_PROFILE) {
            final ProfileItem profileItem = (ProfileItem) mItems.get(position);
            ProfileItemViewHolder profileItemViewHolder = (ProfileItemViewHolder) holder;
            // TextUtils.isEmpty treats null as empty, and the text is set to "" explicitly so a
            // recycled holder does not keep the previous row's text.
            if (TextUtils.isEmpty(profileItem.getPrimaryText())) {
                profileItemViewHolder.mTvPrimary.setText("");
            } else {
                profileItemViewHolder.mTvPrimary.setText(profileItem.getPrimaryText());
            }

            // An empty sub text is also hidden with GONE so the row does not keep blank space for
            // it.
            if (TextUtils.isEmpty(profileItem.getSubText())) {
                profileItemViewHolder.mTvSub.setVisibility(View.GONE);
                profileItemViewHolder.mTvSub.setText("");
            } else {
                profileItemViewHolder.mTvSub.setVisibility(View.VISIBLE);
                profileItemViewHolder.mTvSub.setText(profileItem.getSubText());
            }
            // type 2 shows an avatar image instead of a text value
            if (profileItem.getType() == 2) {
                profileItemViewHolder.mTvInfo.setVisibility(View.GONE);
                profileItemViewHolder.mIvAvatar.setVisibility(View.VISIBLE);
                CommunityUtils.setAvatar(mContext, profileItem.getValue(), profileItemViewHolder.mIvAvatar, 24);
            } else {
                profileItemViewHolder.mTvInfo.setVisibility(View.VISIBLE);
                profileItemViewHolder.mIvAvatar.setVisibility(View.GONE);
                if (TextUtils.isEmpty(profileItem.getValue())) {
                    profileItemViewHolder.mTvInfo.setText("");
                } else {
                    profileItemViewHolder.mTvInfo.setText(profileItem.getValue());
                }
            }
            // The listener is replaced on every bind so a recycled row view calls the item now
            // bound to it.
            profileItemViewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    profileItem.onClick(mContext);
                }
            });

            if (profileItem.isShowBaseLine()) {
                profileItemViewHolder.mBaseLine.setVisibility(View.VISIBLE);
            } else {
                profileItemViewHolder.mBaseLine.setVisibility(View.GONE);
            }

            if (profileItem.mShowArrow) {
                profileItemViewHolder.mIvArrow.setBackgroundResource(R.drawable.arrow);
            } else {
                // With no arrow, a white background is set while the view stays visible, so the
                // row layout keeps the arrow's space.
                profileItemViewHolder.mIvArrow.setBackgroundResource(R.color.white);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ProfileItemViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_info_primary)
        TextView mTvPrimary;
        @Bind(R.id.tv_info_sub)
        TextView mTvSub;
        @Bind(R.id.tv_info_value)
        TextView mTvInfo;
        @Bind(R.id.iv_info_avatar)
        ImageView mIvAvatar;
        @Bind(R.id.ll_info_baseline)
        LinearLayout mBaseLine;
        @Bind(R.id.iv_info_arrow)
        ImageView mIvArrow;

        View mView;

        /**
         * mView is the row's root view; onBindViewHolder puts the click listener on it.
         */
        ProfileItemViewHolder(View view) {
            super(view);
            this.mView = view;
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Spacer rows have no fields and nothing is bound to them.
     */
    class MarginViewHolder extends RecyclerView.ViewHolder {
        MarginViewHolder(View view) {
            super(view);
        }
    }

    public void removeItem(ProfileItem item) {
        // Removes the first equal entry, or nothing if none matches. Unlike addItem, it does not
        // notify the adapter, so the screen changes only on a later notify call, such as the next
        // addItem.
        mItems.remove(item);
    }
}
