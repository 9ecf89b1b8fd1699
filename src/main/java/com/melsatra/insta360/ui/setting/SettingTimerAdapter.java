/*
 * Renders SettingItem rows in three layouts (group titles, action rows and switch rows), chosen by
 * each item's runtime type. It keeps a reference to the list given through setData and to the
 * owning SettingTimerActivity. The activity's mCurrentMode decides each switch's checked state,
 * and the activity is passed to an action item when its row is tapped. Switch toggles are
 * forwarded with the holder's adapter position to the one listener set through
 * setOnItemSwitchChangeListenner, and the activity maps that position back into its own list.
 */
package com.melsatra.insta360.ui.setting;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.settingitem.SettingItem;
import com.melsatra.insta360.ui.setting.timer.SettingItemTimerAction;
import com.melsatra.insta360.ui.setting.timer.SettingItemTimerGroupTitle;
import com.melsatra.insta360.ui.setting.timer.SettingItemTimerSwitcher;

import java.util.ArrayList;
import java.util.List;

public class SettingTimerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType and switched on by both onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_GROUP_TITLE = 0;
    private static final int TYPE_DEFAULT = 1;
    private static final int TYPE_SWITCHER = 2;

    /**
     * Never null, because the constructor and setData replace null with an empty list. A non-null
     * list is stored by reference, so later changes the caller makes to it show up here.
     */
    private List<SettingItem> mData;
    private SettingTimerActivity mSettingTimerActivity;
    private OnItemSwitchChangeListener mOnItemSwitchChangeListener;

    public SettingTimerAdapter(SettingTimerActivity settingTimerActivity) {
        mSettingTimerActivity = settingTimerActivity;
        mData = new ArrayList<>();
    }

    /**
     * Does not call any notify method. A caller that replaces the data after the adapter is
     * attached must notify it separately.
     */
    public void setData(List<SettingItem> data) {
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
    }

    public void setOnItemSwitchChangeListenner(OnItemSwitchChangeListener listenner) {
        mOnItemSwitchChangeListener = listenner;
    }

    /**
     * Called from each switch's checked-change listener, which includes changes caused by
     * setChecked while binding, not only user taps.
     */
    public interface OnItemSwitchChangeListener {
        void onItemSwitchChange(int position, boolean isOn);
    }

    /**
     * The checks run in this order, so an item matching more than one type gets the first match.
     * An item of none of the three types gets -1, for which onCreateViewHolder builds no holder.
     */
    @Override
    public int getItemViewType(int position) {
        SettingItem data = mData.get(position);
        if (data instanceof SettingItemTimerGroupTitle) {
            return TYPE_GROUP_TITLE;
        }
        if (data instanceof SettingItemTimerAction) {
            return TYPE_DEFAULT; // 默认显示类型
        }
        if (data instanceof SettingItemTimerSwitcher) {
            return TYPE_SWITCHER; // 是开关
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the three constants.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_DEFAULT:
                holder = new DefaultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_setting_timer_default, parent, false));
                break;
            case TYPE_GROUP_TITLE:
                holder = new GroupTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_setting_timer_group_title, parent, false));
                break;
            case TYPE_SWITCHER:
                holder = new SwitcherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_setting_timer_switcher, parent, false));
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Child views are looked up once per holder and reused on every bind.
     */
    static class SwitcherViewHolder extends RecyclerView.ViewHolder {

        TextView mSecondaryText;
        SwitchCompat mSwitcher;
        TextView mPrimaryText;
        ImageView mRedDot;
        SwitcherViewHolder(View itemView) {
            super(itemView);
            mSecondaryText = (TextView)itemView.findViewById(R.id.setting_switcher_secondary_text);
            mSwitcher = (SwitchCompat)itemView.findViewById(R.id.setting_switcher_switcher);
            mPrimaryText = (TextView)itemView.findViewById(R.id.setting_switcher_primary_text);
            mRedDot = (ImageView)itemView.findViewById(R.id.setting_switcher_red_dot);
        }
    }

    static class DefaultViewHolder extends RecyclerView.ViewHolder {

        ImageView mArrow;
        TextView mSecondaryText;
        TextView mValueText;
        TextView mPrimaryText;
        RelativeLayout mLayout;
        ImageView mRedDot;

        DefaultViewHolder(View itemView) {
            super(itemView);
            mArrow = (ImageView)itemView.findViewById(R.id.setting_default_arrow);
            mSecondaryText = (TextView)itemView.findViewById(R.id.setting_default_secondary_text);
            mValueText = (TextView)itemView.findViewById(R.id.setting_default_value_text);
            mPrimaryText = (TextView)itemView.findViewById(R.id.setting_default_primary_text);
            mLayout = (RelativeLayout)itemView.findViewById(R.id.setting_default_layout);
            mRedDot = (ImageView)itemView.findViewById(R.id.setting_default_red_dot);
        }
    }

    static class GroupTitleViewHolder extends RecyclerView.ViewHolder {

        TextView mTitleText;

        GroupTitleViewHolder(View itemView) {
            super(itemView);
            mTitleText = (TextView)itemView.findViewById(R.id.setting_group_title_text);
            // A default title set when the holder is created. onBindViewHolder overwrites it with
            // the item's own title on every bind.
            mTitleText.setText(FrameworksStringUtils.getInstance().getString(R.string.shooting_set));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the item at this position, so each cast below matches the
        // holder that onCreateViewHolder built for that type.
        final SettingItem settingItem = mData.get(position);
        switch (getItemViewType(position)) {
            case TYPE_DEFAULT:
                final SettingItemTimerAction settingItemAction = (SettingItemTimerAction)settingItem;
                DefaultViewHolder defaultHolder = (DefaultViewHolder)holder;

                // 主标题
                defaultHolder.mPrimaryText.setText(settingItemAction.getPrimaryText());
                defaultHolder.mPrimaryText.setEnabled(settingItemAction.isEnabled());

                // 副标题
                String secondaryText = settingItemAction.getSecondaryText();
                // VISIBLE has to be set again in the else branch, because a recycled holder may
                // still have the subtitle hidden from a previous item whose text was null.
                if (secondaryText == null) {
                    defaultHolder.mSecondaryText.setVisibility(View.GONE);
                } else {
                    defaultHolder.mSecondaryText.setVisibility(View.VISIBLE);
                    defaultHolder.mSecondaryText.setText(secondaryText);
                }

                // 是否有红色小点
                defaultHolder.mRedDot.setVisibility(settingItemAction.hasUpdate() ? View.VISIBLE : View.GONE);

                // 显示的数据
                String valueText = settingItemAction.getValueText();
                // Same reset as the subtitle: null hides the value, and any text makes it visible
                // again on a reused holder.
                if (valueText == null) {
                    defaultHolder.mValueText.setVisibility(View.GONE);
                } else {
                    defaultHolder.mValueText.setVisibility(View.VISIBLE);
                    defaultHolder.mValueText.setText(valueText);
                }
                defaultHolder.mValueText.setEnabled(settingItemAction.isEnabled());

                // The listener is replaced on every bind, so a recycled row always acts on the
                // item now bound to it. It is attached even when the item is disabled, because
                // isEnabled only changes the look of the text.
                defaultHolder.mLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击调用Action
                        settingItemAction.doAction(mSettingTimerActivity);
                    }
                });
                break;
            case TYPE_GROUP_TITLE:
                SettingItemTimerGroupTitle settingItemGroupTitle = (SettingItemTimerGroupTitle)settingItem;
                GroupTitleViewHolder viewHolder = (GroupTitleViewHolder)holder;
                viewHolder.mTitleText.setText(settingItemGroupTitle.getGroupTitle());
                break;
            case TYPE_SWITCHER:
                final SettingItemTimerSwitcher settingItemSwitcher = (SettingItemTimerSwitcher)settingItem;
                final SwitcherViewHolder switcherViewHolder = (SwitcherViewHolder)holder;

                // 主标题
                switcherViewHolder.mPrimaryText.setText(settingItemSwitcher.getPrimaryText());

                // 副标题
                String switcherSecondaryText = settingItemSwitcher.getSecondaryText();
                if (switcherSecondaryText == null) {
                    switcherViewHolder.mSecondaryText.setVisibility(View.GONE);
                } else {
                    switcherViewHolder.mSecondaryText.setVisibility(View.VISIBLE);
                    switcherViewHolder.mSecondaryText.setText(switcherSecondaryText);
                }

                // 是否有红色小点
                switcherViewHolder.mRedDot.setVisibility(settingItemSwitcher.hasUpdate() ? View.VISIBLE : View.GONE);

                // 开关状态
                switcherViewHolder.mSwitcher.setChecked(settingItemSwitcher.isSwitcherOn(mSettingTimerActivity.mCurrentMode));
                // The setChecked call above runs while the previous bind's listener is still
                // attached, so on a recycled holder it can fire that old listener during layout.
                // The new listener reads getAdapterPosition at toggle time instead of capturing
                // position, so it follows the row if rows move.
                switcherViewHolder.mSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The listener is optional; with none set, a toggle changes only the
                        // switch's own look and the selected mode stays the same.
                        if (mOnItemSwitchChangeListener != null) {
                            mOnItemSwitchChangeListener.onItemSwitchChange(switcherViewHolder.getAdapterPosition(), isChecked);
                        }
                    }
                });
                break;

        }
    }
}
