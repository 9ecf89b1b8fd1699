/*
 * Shows the timer settings list as two kinds of rows: group titles and action rows.
 * getItemViewType sorts each item by its class, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills the row from the item and sends taps to the item's doAction with the
 * owning activity. The adapter keeps the caller's list rather than a copy, so it and the activity
 * read the same items.
 */
package com.melsatra.insta360one.ui.setting;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItem;
import com.melsatra.insta360one.ui.setting.timersetting.SettingItemTimerSettingAction;
import com.melsatra.insta360one.ui.setting.timersetting.SettingItemTimerSettingGroupTitle;

import java.util.ArrayList;
import java.util.List;

public class SettingTimerSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_GROUP_TITLE = 0;
    private static final int TYPE_DEFAULT = 1;

    private List<SettingItem> mData;
    /**
     * Passed to each item's doAction when its row is tapped.
     */
    private SettingTimerSettingActivity mSettingTimerSettingActivity;

    class GroupTitleViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.setting_group_title_text)
        TextView mTitleText;

        GroupTitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class DefaultViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.setting_default_primary_text)
        TextView mPrimaryText;

        @Bind(R.id.setting_default_secondary_text)
        TextView mSecondaryText;

        @Bind(R.id.setting_default_value_text)
        TextView mValueText;

        @Bind(R.id.setting_default_red_dot)
        ImageView mRedDot;

        @Bind(R.id.setting_default_arrow)
        ImageView mArrow;

        @Bind(R.id.setting_default_layout)
        RelativeLayout mLayout;

        DefaultViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public SettingTimerSettingAdapter(SettingTimerSettingActivity activity) {
        mSettingTimerSettingActivity = activity;
        mData = new ArrayList<>();
    }

    /**
     * A null list becomes an empty one, so getItemCount returns 0 instead of throwing. No change
     * notification is sent; the activity calls this before setAdapter.
     */
    public void setData(List<SettingItem> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
    }

    @Override
    public int getItemViewType(int position) {
        SettingItem item = mData.get(position);
        if (item instanceof SettingItemTimerSettingGroupTitle) {
            return TYPE_GROUP_TITLE;
        } else if (item instanceof SettingItemTimerSettingAction) {
            return TYPE_DEFAULT;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_GROUP_TITLE:
                viewHolder = new GroupTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_setting_timer_setting_group_title, parent, false));
                break;
            case TYPE_DEFAULT:
                viewHolder = new DefaultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_setting_timer_setting_default, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingItem item = mData.get(position);
        // The type is worked out again from the item, so each cast below matches the holder that
        // was created for that type.
        switch (getItemViewType(position)) {
            case TYPE_GROUP_TITLE:
                SettingItemTimerSettingGroupTitle groupTitle = (SettingItemTimerSettingGroupTitle) item;
                GroupTitleViewHolder groupTitleViewHolder = (GroupTitleViewHolder) holder;
                groupTitleViewHolder.mTitleText.setText(groupTitle.getGroupTitle());
                break;
            case TYPE_DEFAULT:
                final SettingItemTimerSettingAction itemAction = (SettingItemTimerSettingAction) item;
                DefaultViewHolder defaultViewHolder = (DefaultViewHolder) holder;
                defaultViewHolder.mPrimaryText.setText(itemAction.getPrimaryText());
                String secondaryText = itemAction.getSecondaryText();
                // Visibility is set in both branches because holders are reused; setting only one
                // would leave a previous row's state behind.
                if (secondaryText == null) {
                    defaultViewHolder.mSecondaryText.setVisibility(View.GONE);
                } else {
                    defaultViewHolder.mSecondaryText.setVisibility(View.VISIBLE);
                    defaultViewHolder.mSecondaryText.setText(secondaryText);
                }
                // The red dot shows only when hasUpdate() is true; otherwise it is removed from
                // layout.
                defaultViewHolder.mRedDot.setVisibility(itemAction.hasUpdate() ? View.VISIBLE : View.GONE);
                String valueText = itemAction.getValueText();
                if (valueText == null) {
                    defaultViewHolder.mValueText.setVisibility(View.GONE);
                } else {
                    defaultViewHolder.mValueText.setVisibility(View.VISIBLE);
                    defaultViewHolder.mValueText.setText(valueText);
                }
                // A new listener is set on every bind, replacing the one from any earlier row this
                // holder showed, so a tap always acts on the item now at this position. itemAction
                // is final so the listener can capture it.
                defaultViewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemAction.doAction(mSettingTimerSettingActivity);
                    }
                });
                break;
        }
    }
}
