/*
 * Renders the activity's setting items in a RecyclerView as two row kinds, group titles and action
 * rows. getItemViewType picks the kind from the item's type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills the row from the item and wires its click to the
 * item's doAction with the owning activity. The list is held by reference, so changes made inside
 * the items appear once the owner calls notifyDataSetChanged.
 */
package com.melsatra.insta360.ui.setting;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.settingitem.SettingItem;
import com.melsatra.insta360.ui.setting.timersetting.SettingItemTimerSettingAction;
import com.melsatra.insta360.ui.setting.timersetting.SettingItemTimerSettingGroupTitle;

import java.util.ArrayList;
import java.util.List;

public class SettingTimerSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GROUP_TITLE = 0;
    private static final int TYPE_DEFAULT = 1;

    /**
     * Passed to each item's doAction, giving the item the activity it acts on.
     */
    private SettingTimerSettingActivity mSettingTimerSettingActivity;

    private List<SettingItem> mData;

    public SettingTimerSettingAdapter(SettingTimerSettingActivity settingTimerSettingActivity) {
        mSettingTimerSettingActivity = settingTimerSettingActivity;
        mData = new ArrayList<>();
    }

    /**
     * Keeps the caller's list, not a copy, and does not notify; call it before attaching the
     * adapter or follow it with a notify call. Null becomes an empty list, so getItemCount returns
     * 0.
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
        // The title type is checked first, so an item of both types renders as a title; any other
        // item gets -1.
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
            case TYPE_GROUP_TITLE: {
                viewHolder = new GroupTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_setting_timer_setting_group_title, parent, false));
                break;
            }
            case TYPE_DEFAULT: {
                viewHolder = new DefaultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_setting_timer_setting_default, parent, false));
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SettingItem item = mData.get(position);
        // Dispatches on the same type test used at creation, so each cast below matches the holder
        // made for that row.
        switch (getItemViewType(position)) {
            case TYPE_GROUP_TITLE: {
                SettingItemTimerSettingGroupTitle itemGroupTitle = (SettingItemTimerSettingGroupTitle) item;
                GroupTitleViewHolder viewHolder = (GroupTitleViewHolder) holder;
                viewHolder.mTitleText.setText(itemGroupTitle.getGroupTitle());
                break;
            }
            case TYPE_DEFAULT: {
                final SettingItemTimerSettingAction itemAction = (SettingItemTimerSettingAction) item;
                DefaultViewHolder viewHolder = (DefaultViewHolder) holder;
                viewHolder.mPrimaryText.setText(itemAction.getPrimaryText());
                String secondaryText = itemAction.getSecondaryText();
                // Both branches set visibility because a recycled holder may still carry a
                // previous row's state; null hides the view and any other string shows it.
                if (secondaryText == null) {
                    viewHolder.mSecondaryText.setVisibility(View.GONE);
                } else {
                    viewHolder.mSecondaryText.setVisibility(View.VISIBLE);
                    viewHolder.mSecondaryText.setText(secondaryText);
                }
                // The red dot is visible only when the item reports hasUpdate().
                viewHolder.mRedDot.setVisibility(itemAction.hasUpdate() ? View.VISIBLE : View.GONE);
                String valueText = itemAction.getValueText();
                if (valueText == null) {
                    viewHolder.mValueText.setVisibility(View.GONE);
                } else {
                    viewHolder.mValueText.setVisibility(View.VISIBLE);
                    viewHolder.mValueText.setText(valueText);
                }
                // The listener is replaced on every bind, so a recycled row always triggers the
                // item now at its position.
                viewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemAction.doAction(mSettingTimerSettingActivity);
                    }
                });
                break;
            }
        }
    }

    class GroupTitleViewHolder extends RecyclerView.ViewHolder {

        TextView mTitleText;

        GroupTitleViewHolder(View itemView) {
            super(itemView);
            // The text set on the next line is only a default; onBindViewHolder overwrites it with
            // the item's getGroupTitle().
            mTitleText = (TextView) itemView.findViewById(R.id.setting_group_title_text);
            ((TextView) itemView.findViewById(R.id.setting_group_title_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.shooting_set));
        }

    }

    class DefaultViewHolder extends RecyclerView.ViewHolder {

        ImageView mArrow;
        TextView mSecondaryText;
        TextView mValueText;
        TextView mPrimaryText;
        RelativeLayout mLayout;
        ImageView mRedDot;

        /**
         * Looks up each child view once at creation, so binding does not search the view tree for
         * every row.
         */
        DefaultViewHolder(View itemView) {
            super(itemView);
            mArrow = (ImageView) itemView.findViewById(R.id.setting_default_arrow);
            mSecondaryText = (TextView) itemView.findViewById(R.id.setting_default_secondary_text);
            mValueText = (TextView) itemView.findViewById(R.id.setting_default_value_text);
            mPrimaryText = (TextView) itemView.findViewById(R.id.setting_default_primary_text);
            mLayout = (RelativeLayout) itemView.findViewById(R.id.setting_default_layout);
            mRedDot = (ImageView) itemView.findViewById(R.id.setting_default_red_dot);
        }

    }

}
