/*
 * Builds a profile screen from a mixed list in which ProfileItem entries become labelled rows and
 * Integer entries become spacer rows. getItemViewType picks the row kind from the entry's class,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only profile rows,
 * since spacers carry no data. Each row's label, sub text, value or avatar, arrow and divider come
 * from its ProfileItem. A tap on a row calls that item's onClick with the adapter's context.
 */
package com.melsatra.insta360.community.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItem;
import com.melsatra.insta360.community.util.CommunityUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType; any entry that is not a ProfileItem gets
     * TYPE_MARGIN.
     */
    private final int TYPE_PROFILE = 1;
    private final int TYPE_MARGIN = 2;
    private Context mContext;
    /**
     * Holds ProfileItem and Integer entries in display order; addItem ignores any other type.
     */
    private List<Object> mItems;

    public ProfileAdapter(Context context) {
        mContext = context;
        mItems = new ArrayList<>();
    }

    /**
     * Appends only if no equal entry exists. ProfileItem does not override equals, so items are
     * compared by identity, while Integers are compared by value: adding 10 twice gives one
     * spacer. Other object types are dropped, yet notifyDataSetChanged still runs on every call.
     */
    public void addItem(Object object) {
        if (object instanceof ProfileItem) {
            if (!mItems.contains(object))
                mItems.add(object);
        } else if (object instanceof Integer) {
            if (!mItems.contains(object))
                mItems.add(object);
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's subviews once, so binding does not search the view tree again.
     */
    class ProfileItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTvPrimary;
        LinearLayout mBaseLine;
        TextView mTvInfo;
        ImageView mIvAvatar;
        TextView mTvSub;
        ImageView mIvArrow;
        View mView;

        ProfileItemViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mTvPrimary = (TextView) itemView.findViewById(R.id.tv_info_primary);
            mBaseLine = (LinearLayout) itemView.findViewById(R.id.ll_info_baseline);
            mTvInfo = (TextView) itemView.findViewById(R.id.tv_info_value);
            mIvAvatar = (ImageView) itemView.findViewById(R.id.iv_info_avatar);
            mTvSub = (TextView) itemView.findViewById(R.id.tv_info_sub);
            mIvArrow = (ImageView) itemView.findViewById(R.id.iv_info_arrow);
        }
    }

    class MarginViewHolder extends RecyclerView.ViewHolder {
        MarginViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Any viewType other than TYPE_PROFILE inflates the spacer layout.
        if (viewType == TYPE_PROFILE) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_item_profile, parent, false);
            holder = new ProfileItemViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyclerview_item_margin, parent, false);
            holder = new MarginViewHolder(v);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position) instanceof ProfileItem ? TYPE_PROFILE : TYPE_MARGIN;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Spacer rows have nothing to bind, so only profile rows are filled.
        if (viewType == TYPE_PROFILE) {
            final ProfileItem profileItem = (ProfileItem) mItems.get(position);
            ProfileItemViewHolder viewHolder = (ProfileItemViewHolder) holder;
            // Every view is set in both branches because holders are reused; leaving one untouched
            // would show text from an earlier row.
            if (TextUtils.isEmpty(profileItem.getPrimaryText())) {
                viewHolder.mTvPrimary.setText("");
            } else {
                viewHolder.mTvPrimary.setText(profileItem.getPrimaryText());
            }
            // An empty sub text hides its view entirely, so the row has no blank line.
            if (TextUtils.isEmpty(profileItem.getSubText())) {
                viewHolder.mTvSub.setVisibility(View.GONE);
                viewHolder.mTvSub.setText("");
            } else {
                viewHolder.mTvSub.setVisibility(View.VISIBLE);
                viewHolder.mTvSub.setText(profileItem.getSubText());
            }
            // Image-type items pass their value to CommunityUtils.setAvatar and hide the text
            // value; every other type shows the value as text.
            if (profileItem.getType() == ProfileItem.TYPE_IMAGE) {
                viewHolder.mTvInfo.setVisibility(View.GONE);
                viewHolder.mIvAvatar.setVisibility(View.VISIBLE);
                CommunityUtils.setAvatar(mContext, profileItem.getValue(), viewHolder.mIvAvatar, 24);
            } else {
                viewHolder.mTvInfo.setVisibility(View.VISIBLE);
                viewHolder.mIvAvatar.setVisibility(View.GONE);
                if (TextUtils.isEmpty(profileItem.getValue())) {
                    viewHolder.mTvInfo.setText("");
                } else {
                    viewHolder.mTvInfo.setText(profileItem.getValue());
                }
            }

            // The listener is replaced on each bind so a tap reaches the item currently shown in
            // the reused view.
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    profileItem.onClick(mContext);
                }
            });
            if (profileItem.isShowBaseLine()) {
                viewHolder.mBaseLine.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mBaseLine.setVisibility(View.GONE);
            }
            // The arrow is switched by changing the background, either the arrow drawable or plain
            // white, rather than by changing visibility.
            if (profileItem.mShowArrow) {
                viewHolder.mIvArrow.setBackgroundResource(R.drawable.arrow);
            } else {
                viewHolder.mIvArrow.setBackgroundResource(R.color.white);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Removes the first entry equal to item; for ProfileItem that means the same instance.
     */
    public void removeItem(ProfileItem item) {
        mItems.remove(item);
    }
}
