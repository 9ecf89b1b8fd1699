/*
 * Shows timer setting items in a RecyclerView and picks one of three row layouts from each item's
 * runtime class. getItemViewType maps an item to a view type. onCreateViewHolder inflates the
 * matching layout into a holder whose fields ButterKnife binds, and onBindViewHolder casts both
 * the item and the holder by that same type to fill the row. A click on an action row calls the
 * item's doAction with the owning activity. A switch toggle is passed, with its row position, to a
 * listener set from outside, and the activity's mCurrentMode decides each switch's checked state.
 */
package com.melsatra.insta360one.ui.setting;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItem;
import com.melsatra.insta360one.ui.setting.timer.SettingItemTimerAction;
import com.melsatra.insta360one.ui.setting.timer.SettingItemTimerGroupTitle;
import com.melsatra.insta360one.ui.setting.timer.SettingItemTimerSwitcher;

import java.util.ArrayList;
import java.util.List;

public class SettingTimerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These constants tie getItemViewType, onCreateViewHolder and onBindViewHolder together, so
     * each value must mean the same layout and holder in all three.
     */
    private static final int TYPE_GROUP_TITLE = 0;
    private static final int TYPE_DEFAULT = 1;
    private static final int TYPE_SWITCHER = 2;

    /**
     * Never null, because both the constructor and setData fall back to an empty list.
     */
    private List<SettingItem> mData;
    /**
     * Serves as the argument to doAction and as the source of mCurrentMode when switches are
     * bound.
     */
    private SettingTimerActivity mSettingTimerActivity;
    private OnItemSwitchChangeListener mOnItemSwitchChangeListener;

    public SettingTimerAdapter(SettingTimerActivity settingActivity) {
        mSettingTimerActivity = settingActivity;
        mData = new ArrayList<>();
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to that list show up in the
     * adapter. A null list becomes an empty one, and getItemCount then returns 0.
     */
    public void setData(List<SettingItem> data) {
        if(data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
    }

    /**
     * Only one listener is held: a later call replaces it, and null stops switch events from being
     * forwarded.
     */
    public void setOnItemSwitchChangeListenner(OnItemSwitchChangeListener onItemSwitchChangeListener) {
        mOnItemSwitchChangeListener = onItemSwitchChangeListener;
    }

    @Override
    public int getItemViewType(int position) {
        SettingItem settingItem = mData.get(position);

        // The checks run in order and the first match wins. An item that is none of the three
        // timer classes keeps -1.
        int itemViewType = -1;

        if(settingItem instanceof SettingItemTimerGroupTitle) {
            itemViewType = TYPE_GROUP_TITLE;
        } else if(settingItem instanceof SettingItemTimerAction) {
            itemViewType = TYPE_DEFAULT;
        } else if(settingItem instanceof SettingItemTimerSwitcher) {
            itemViewType = TYPE_SWITCHER;
        }

        return itemViewType;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_GROUP_TITLE:
                // Passing attachToRoot false lets the RecyclerView attach the row itself while the
                // parent's layout params still apply.
                holder = new GroupTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_setting_timer_group_title, parent, false));
                break;
            case TYPE_DEFAULT:
                holder = new DefaultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_setting_timer_default, parent, false));
                break;
            case TYPE_SWITCHER:
                holder = new SwitcherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_setting_timer_switcher, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SettingItem settingItem = mData.get(position);
        SettingItemTimerGroupTitle settingItemGroupTitle;
        SettingItemTimerAction settingItemAction;
        SettingItemTimerSwitcher settingItemSwitcher;
        DefaultViewHolder defaultViewHolder;
        SwitcherViewHolder switcherViewHolder;
        GroupTitleViewHolder groupTitleViewHolder;
        // The type is recomputed from the item, so the casts below match the holder that
        // onCreateViewHolder built for this type.
        int itemViewType = getItemViewType(position);
        String secondaryText;
        String valueText;
        switch (itemViewType) {
            case TYPE_GROUP_TITLE:
                settingItemGroupTitle = (SettingItemTimerGroupTitle) settingItem;
                groupTitleViewHolder = (GroupTitleViewHolder) holder;
                groupTitleViewHolder.mTitleText.setText(settingItemGroupTitle.getGroupTitle());
                break;
            case TYPE_DEFAULT:
                settingItemAction = (SettingItemTimerAction) settingItem;
                defaultViewHolder = (DefaultViewHolder) holder;

                defaultViewHolder.mPrimaryText.setText(settingItemAction.getPrimaryText());
                // The primary and value texts both follow the item's isEnabled state.
                defaultViewHolder.mPrimaryText.setEnabled(settingItemAction.isEnabled());

                secondaryText = settingItemAction.getSecondaryText();
                // Null hides the line with GONE, which also frees its space, while any non-null
                // string, even an empty one, shows it. Visibility is set in both branches because
                // a recycled holder may still carry the previous row's state.
                if (secondaryText == null) {
                    defaultViewHolder.mSecondaryText.setVisibility(View.GONE);
                } else {
                    defaultViewHolder.mSecondaryText.setVisibility(View.VISIBLE);
                    defaultViewHolder.mSecondaryText.setText(secondaryText);
                }

                defaultViewHolder.mRedDot.setVisibility(settingItemAction.hasUpdate() ? View.VISIBLE : View.GONE);
                valueText = settingItemAction.getValueText();
                if (valueText == null) {
                    defaultViewHolder.mValueText.setVisibility(View.GONE);
                } else {
                    defaultViewHolder.mValueText.setVisibility(View.VISIBLE);
                    defaultViewHolder.mValueText.setText(valueText);
                }
                defaultViewHolder.mValueText.setEnabled(settingItemAction.isEnabled());

                // Each bind sets a new listener, which replaces the one from the row this holder
                // showed before, so a click acts on the current item.
                defaultViewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingItemAction.doAction(mSettingTimerActivity);
                    }
                });
                break;
            case TYPE_SWITCHER:
                settingItemSwitcher = (SettingItemTimerSwitcher) settingItem;
                switcherViewHolder = (SwitcherViewHolder) holder;

                switcherViewHolder.mPrimaryText.setText(settingItemSwitcher.getPrimaryText());

                secondaryText = settingItemSwitcher.getSecondaryText();
                if (secondaryText == null) {
                    switcherViewHolder.mSecondaryText.setVisibility(View.GONE);
                } else {
                    switcherViewHolder.mSecondaryText.setVisibility(View.VISIBLE);
                    switcherViewHolder.mSecondaryText.setText(secondaryText);
                }

                switcherViewHolder.mRedDot.setVisibility(settingItemSwitcher.hasUpdate() ? View.VISIBLE : View.GONE);
                // isSwitcherOn receives the activity's mCurrentMode, so the same item can show a
                // different checked state in each mode.
                switcherViewHolder.mSwitcher.setChecked(settingItemSwitcher.isSwitcherOn(mSettingTimerActivity.mCurrentMode));
                switcherViewHolder.mSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The position is read when the switch changes, not captured at bind time,
                        // so it reflects later moves. Without a listener, a toggle changes only
                        // the switch widget.
                        if (mOnItemSwitchChangeListener != null) {
                            mOnItemSwitchChangeListener.onItemSwitchChange(holder.getAdapterPosition(), isChecked);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Holder for group heading rows; ButterKnife.bind fills mTitleText during construction.
     */
    static class GroupTitleViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.setting_group_title_text)
        TextView mTitleText;

        GroupTitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for action rows; ButterKnife.bind fills its fields in the constructor, so they are
     * set before onBindViewHolder reads them.
     */
    static class DefaultViewHolder extends RecyclerView.ViewHolder {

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

        DefaultViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holder for switch rows, which have no value text and take input through the SwitchCompat
     * rather than a clickable row layout.
     */
    static class SwitcherViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.setting_switcher_primary_text)
        TextView mPrimaryText;
        @Bind(R.id.setting_switcher_secondary_text)
        TextView mSecondaryText;
        @Bind(R.id.setting_switcher_red_dot)
        ImageView mRedDot;
        @Bind(R.id.setting_switcher_switcher)
        SwitchCompat mSwitcher;

        SwitcherViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Receives the adapter position of a toggled switch row and its new checked state.
     */
    public interface OnItemSwitchChangeListener {
        void onItemSwitchChange(int position, boolean isChecked);
    }
}
