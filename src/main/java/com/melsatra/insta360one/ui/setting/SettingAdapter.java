/*
 * Shows a settings screen as a RecyclerView list, with one row per SettingItem in mData.
 * getItemViewType maps each item's class to one of six row types, and onCreateViewHolder builds
 * the holder for that type. onBindViewHolder casts both item and holder by the same type and
 * copies texts, visibility and checked state into the row. Taps on action rows and switch changes
 * go back to the item together with mSettingFragment. setData only swaps the list, so the
 * RecyclerView shows the change after a notify call.
 */
package com.melsatra.insta360one.ui.setting;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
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
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItem;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemAction;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemDisplay;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemFooter;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemGroupTitle;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemSwitcher;
import com.melsatra.insta360one.ui.setting.settingitem.SettingItemUser;
import com.melsatra.insta360one.ui.user.SettingUserView;
import com.melsatra.insta360one.util.RedDotSpan;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row type ids. getItemViewType, onCreateViewHolder and onBindViewHolder all switch on these
     * values, so each must stay unique and be handled in all three.
     */
    private static final int TYPE_USER = 0;
    private static final int TYPE_GROUP_TITLE = 1;
    private static final int TYPE_DEFAULT = 2;
    private static final int TYPE_SWITCHER = 3;
    private static final int TYPE_FOOTER = 4;
    private static final int TYPE_DISPLAY = 5;
    /**
     * Never null: the constructor starts it empty and setData replaces null with an empty list, so
     * getItemCount and get(position) need no null checks.
     */
    private List<SettingItem> mData;
    private SettingFragment mSettingFragment;

    public SettingAdapter(SettingFragment settingFragment) {
        mSettingFragment = settingFragment;
        mData = new ArrayList<>();
    }

    /**
     * Keeps the given list itself rather than a copy, so later edits by the caller change what the
     * adapter reads. Null yields an empty list and a count of 0.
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
        SettingItem settingItem = mData.get(position);
        // The first matching instanceof decides, so if one item class extends another, the order
        // of these checks picks the type. An item of none of these classes gets -1.
        return settingItem instanceof SettingItemUser ? TYPE_USER :
                settingItem instanceof SettingItemGroupTitle ? TYPE_GROUP_TITLE :
                        settingItem instanceof SettingItemAction ? TYPE_DEFAULT :
                                settingItem instanceof SettingItemSwitcher ? TYPE_SWITCHER :
                                        settingItem instanceof SettingItemFooter ? TYPE_FOOTER :
                                                settingItem instanceof SettingItemDisplay ? TYPE_DISPLAY : -1;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_USER:
                // The user row is a SettingUserView built in code; the other five rows are
                // inflated from their layouts.
                viewHolder = new SettingUserViewHolder(new SettingUserView(parent.getContext()));
                break;
            case TYPE_GROUP_TITLE:
                // Inflating with attachToRoot false gives the row the parent's layout params
                // without adding it, since RecyclerView adds rows itself.
                viewHolder = new GroupTitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_setting_group_title, parent, false));
                break;
            case TYPE_DEFAULT:
                viewHolder = new DefaultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_setting_default, parent, false));
                break;
            case TYPE_SWITCHER:
                viewHolder = new SwitcherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_setting_switcher, parent, false));
                break;
            case TYPE_FOOTER:
                viewHolder = new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_setting_footer, parent, false));
                break;
            case TYPE_DISPLAY:
                viewHolder = new DisplayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_setting_display, parent, false));
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SettingItem settingItem = mData.get(position);

        // The type is worked out again from the item, so each case casts the item and the holder
        // to the classes that getItemViewType and onCreateViewHolder pair with this type.
        switch (getItemViewType(position)) {
            case TYPE_USER: {
                // 用户信息条目
                SettingUserViewHolder settingUserViewHolder = (SettingUserViewHolder) holder;
                // Only refreshes the view; the SettingItemUser itself is not read.
                settingUserViewHolder.mSettingUserView.updateUI();
                break;
            }

            case TYPE_GROUP_TITLE: {
                // 一个组的标题条目
                SettingItemGroupTitle settingItemGroupTitle = (SettingItemGroupTitle) settingItem;
                GroupTitleViewHolder groupTitleViewHolder = (GroupTitleViewHolder) holder;
                groupTitleViewHolder.mTitleText.setText(settingItemGroupTitle.getGroupTitle());
                break;
            }

            case TYPE_DEFAULT: {
                // 可点击执行操作的条目
                final SettingItemAction settingItemAction = (SettingItemAction) settingItem;
                DefaultViewHolder defaultViewHolder = (DefaultViewHolder) holder;

                // Adds a red dot after the title when the item reports an update.
                defaultViewHolder.mPrimaryText.setText(getTitleWithRedDot(settingItemAction.getPrimaryText(), settingItemAction.hasUpdate()));

                String secondaryText = settingItemAction.getSecondaryText();
                // Visibility is set in both branches because holders are reused: a row last bound
                // with no secondary text would otherwise stay GONE for an item that has one.
                if (secondaryText == null) {
                    defaultViewHolder.mSecondaryText.setVisibility(View.GONE);
                } else {
                    defaultViewHolder.mSecondaryText.setVisibility(View.VISIBLE);
                    defaultViewHolder.mSecondaryText.setText(secondaryText);
                }

                String valueText = settingItemAction.getValueText();
                // Same rule as for the secondary text: a null value hides the value view.
                if (valueText == null) {
                    defaultViewHolder.mValueText.setVisibility(View.GONE);
                } else {
                    defaultViewHolder.mValueText.setVisibility(View.VISIBLE);
                    defaultViewHolder.mValueText.setText(valueText);
                }

                // A new listener replaces the old one on each bind, so a tap always runs the
                // action of the item now shown in this row.
                defaultViewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingItemAction.doAction(mSettingFragment);
                    }
                });
                break;
            }

            case TYPE_SWITCHER: {
                // 开关条目
                final SettingItemSwitcher settingItemSwitcher = (SettingItemSwitcher) settingItem;
                SwitcherViewHolder switcherViewHolder = (SwitcherViewHolder) holder;

                switcherViewHolder.mPrimaryText.setText(getTitleWithRedDot(settingItemSwitcher.getPrimaryText(), settingItemSwitcher.hasUpdate()));

                String secondaryText = settingItemSwitcher.getSecondaryText();
                if (secondaryText == null) {
                    switcherViewHolder.mSecondaryText.setVisibility(View.GONE);
                } else {
                    switcherViewHolder.mSecondaryText.setVisibility(View.VISIBLE);
                    switcherViewHolder.mSecondaryText.setText(secondaryText);
                }

                // setChecked runs before the new listener is attached. The listener from the
                // holder's previous bind is removed first, so a change in check state is not
                // sent to the previous item.
                switcherViewHolder.mSwitcher.setOnCheckedChangeListener(null);
                switcherViewHolder.mSwitcher.setChecked(settingItemSwitcher.isSwitcherOn());
                switcherViewHolder.mSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Passes the fragment, the switch view and the new state to the item.
                        settingItemSwitcher.setSwitcherOn(mSettingFragment, buttonView, isChecked);
                    }
                });
                break;
            }

            case TYPE_FOOTER: {
                // 隐私和服务协议条目
                SettingItemFooter settingItemFooter = (SettingItemFooter) settingItem;
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                // A transparent highlight stops the tapped part of the footer from showing a
                // colored background.
                footerViewHolder.mFooterText.setHighlightColor(mSettingFragment.getResources().getColor(android.R.color.transparent));
                // setText first clears whatever an earlier bind appended, so the four parts do not
                // pile up on reuse. They are joined in the order pre, service, mid, privacy.
                footerViewHolder.mFooterText.setText(settingItemFooter.getFooterTextPre());
                footerViewHolder.mFooterText.append(settingItemFooter.getFooterService());
                footerViewHolder.mFooterText.append(settingItemFooter.getFooterTextMid());
                footerViewHolder.mFooterText.append(settingItemFooter.getFooterPrivacy());
                // Needed so that link spans in the appended parts react to taps; without it the
                // text is only drawn.
                footerViewHolder.mFooterText.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            }

            case TYPE_DISPLAY: {
                // 标题展示条目
                SettingItemDisplay settingItemDisplay = (SettingItemDisplay) settingItem;
                DisplayViewHolder displayViewHolder = (DisplayViewHolder) holder;
                displayViewHolder.mPrimaryText.setText(settingItemDisplay.getPrimaryText());
                break;
            }
        } // end switch
    }

    /**
     * Returns the title as a SpannableString. When needRedDot is true it adds one comma and covers
     * it with a RedDotSpan. For example, "About" has length 5, so the text becomes "About," and
     * the span covers index 5 to 6, which is just the comma. A null title throws at length().
     */
    private SpannableString getTitleWithRedDot(String title, boolean needRedDot) {
        int length = title.length();
        SpannableString spannableStringImg;
        if (needRedDot) {
            spannableStringImg = new SpannableString(title + ",");

            // 末尾追加的占位字符由 RedDotSpan 显示为红点
            AirApplication appContext = AirApplication.getInstance();
            Drawable drawable = appContext.getResources().getDrawable(R.drawable.setting_ic_dotnew);
            spannableStringImg.setSpan(new RedDotSpan(drawable), length, length + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spannableStringImg = new SpannableString(title);
        }
        return spannableStringImg;
    }

    /**
     * Holds the SettingUserView, which is the row itself. Unlike the other holders, it binds
     * nothing through ButterKnife.
     */
    class SettingUserViewHolder extends RecyclerView.ViewHolder {
        SettingUserView mSettingUserView;

        public SettingUserViewHolder(SettingUserView itemView) {
            super(itemView);
            mSettingUserView = itemView;
        }
    }

    class GroupTitleViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.setting_group_title_text)
        TextView mTitleText;

        GroupTitleViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind fills the @Bind field through
            // SettingAdapter$GroupTitleViewHolder$$ViewBinder, which fails if the layout lacks the
            // id.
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
        @Bind(R.id.setting_default_arrow)
        ImageView mArrow;
        @Bind(R.id.setting_default_layout)
        RelativeLayout mLayout;

        DefaultViewHolder(View itemView) {
            super(itemView);
            // Fills all five @Bind fields, so the layout must hold each id with a matching view
            // type.
            ButterKnife.bind(this, itemView);
        }
    }

    class SwitcherViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.setting_switcher_primary_text)
        TextView mPrimaryText;
        @Bind(R.id.setting_switcher_secondary_text)
        TextView mSecondaryText;
        @Bind(R.id.setting_switcher_switcher)
        SwitchCompat mSwitcher;

        SwitcherViewHolder(View itemView) {
            super(itemView);
            // Fills the two texts and the switch. onBindViewHolder reads them right after, so this
            // must have run in the constructor.
            ButterKnife.bind(this, itemView);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.setting_footer_text)
        TextView mFooterText;

        FooterViewHolder(View itemView) {
            super(itemView);
            // Binds mFooterText from recyclerview_item_setting_footer.
            ButterKnife.bind(this, itemView);
        }
    }

    class DisplayViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.setting_display_primary_text)
        TextView mPrimaryText;

        DisplayViewHolder(View itemView) {
            super(itemView);
            // Binds mPrimaryText, the only text the display row shows.
            ButterKnife.bind(this, itemView);
        }
    }

}
