/*
 * Renders the settings screen as a RecyclerView whose row kind is chosen by the runtime class of
 * each SettingItem: a user card, group titles, tappable action rows, switch rows, a legal footer
 * and plain display rows. getItemViewType maps an item to a type code, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder copies the item's texts into the holder and wires
 * taps and toggles back to the item along with the owning SettingFragment. Action and switch
 * titles carry a RedDotSpan-marked slot when the item reports an update.
 */
package com.melsatra.insta360.ui.setting;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.ui.setting.settingitem.SettingItem;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemAction;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemDisplay;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemFooter;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemGroupTitle;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemSwitcher;
import com.melsatra.insta360.ui.setting.settingitem.SettingItemUser;
import com.melsatra.insta360.util.RedDotSpan;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; all three must agree.
     */
    private final static int TYPE_USER = 0;
    private final static int TYPE_GROUP_TITLE = 1;
    private final static int TYPE_DEFAULT = 2;
    private final static int TYPE_SWITCHER = 3;
    private final static int TYPE_FOOTER = 4;
    private final static int TYPE_DISPLAY = 5;

    /**
     * Starts as an empty list, so getItemCount returns 0 before setData.
     */
    private List<SettingItem> mData;

    private SettingFragment mSettingFragment;

    public SettingAdapter(SettingFragment settingFragment) {

        mSettingFragment = settingFragment;
        mData = new ArrayList<>();
    }

    /**
     * Stores the given list itself, and null becomes an empty list. No notify method is called
     * here, so the caller must notify the adapter before the rows change.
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
        if (settingItem instanceof SettingItemUser) {
            return TYPE_USER;
        } else if (settingItem instanceof SettingItemGroupTitle) {
            return TYPE_GROUP_TITLE;
        } else if (settingItem instanceof SettingItemAction) {
            return TYPE_DEFAULT;
        } else if (settingItem instanceof SettingItemSwitcher) {
            return TYPE_SWITCHER;
        } else if (settingItem instanceof SettingItemFooter) {
            return TYPE_FOOTER;
        } else if (settingItem instanceof SettingItemDisplay) {
            return TYPE_DISPLAY;
        } else {
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case TYPE_USER:
                // The user row's view is supplied by the Groups singleton rather than inflated
                // here.
                View userView = Groups.getInstance().communityGetSettingUserView(parent.getContext());
                holder = new SettingUserViewHolder(userView);
                break;
            case TYPE_GROUP_TITLE:
                holder = new GroupTitleViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_item_setting_group_title, parent, false));
                break;
            case TYPE_DEFAULT:
                holder = new DefaultViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_item_setting_default, parent, false));
                break;
            case TYPE_SWITCHER:
                holder = new SwitcherViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_item_setting_switcher, parent, false));
                break;
            case TYPE_FOOTER:
                holder = new FooterViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_item_setting_footer, parent, false));
                break;
            case TYPE_DISPLAY:
                holder = new DisplayViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recyclerview_item_setting_display, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Holders are reused across rows, so each branch sets every view state it can change, such
        // as visibility, in both directions.
        SettingItem settingItem = mData.get(position);
        switch (getItemViewType(position)) {
            case TYPE_USER:

                // The user row has no per-item data. Binding only asks Groups to refresh the view
                // it supplied.
                Groups.getInstance().communitySettingUserViewUpdateUI();
                break;
            case TYPE_GROUP_TITLE:

                SettingItemGroupTitle settingItemGroupTitle = (SettingItemGroupTitle) settingItem;
                GroupTitleViewHolder groupTitleViewHolder = (GroupTitleViewHolder) holder;

                groupTitleViewHolder.mTitleText.setText(settingItemGroupTitle.getGroupTitle());
                break;
            case TYPE_DEFAULT:

                final SettingItemAction settingItemAction = (SettingItemAction) settingItem;
                DefaultViewHolder defaultViewHolder = (DefaultViewHolder) holder;
                defaultViewHolder.mPrimaryText.setText(getTitleWithRedDot(settingItemAction.getPrimaryText(), settingItemAction.hasUpdate()));

                String secondaryText = settingItemAction.getSecondaryText();
                // A null secondary text hides the view with GONE so it takes no space; otherwise
                // the view is shown and filled.
                if (secondaryText == null) {
                    defaultViewHolder.mSecondaryText.setVisibility(View.GONE);
                } else {
                    defaultViewHolder.mSecondaryText.setVisibility(View.VISIBLE);
                    defaultViewHolder.mSecondaryText.setText(secondaryText);
                }

                String valueText = settingItemAction.getValueText();

                if (valueText == null) {
                    defaultViewHolder.mValueText.setVisibility(View.GONE);
                } else {
                    defaultViewHolder.mValueText.setVisibility(View.VISIBLE);
                    defaultViewHolder.mValueText.setText(valueText);
                }

                // The listener captures this row's item, so a tap runs doAction for the item bound
                // now and not one from an earlier use of the holder.
                defaultViewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingItemAction.doAction(mSettingFragment);
                    }
                });

                break;
            case TYPE_SWITCHER:

                final SettingItemSwitcher settingItemSwitcher = (SettingItemSwitcher) settingItem;
                SwitcherViewHolder switcherViewHolder = (SwitcherViewHolder) holder;

                switcherViewHolder.mPrimaryText.setText(getTitleWithRedDot(settingItemSwitcher.getPrimaryText(), settingItemSwitcher.hasUpdate()));

                String secondaryText2 = settingItemSwitcher.getSecondaryText();
                if (secondaryText2 == null) {
                    switcherViewHolder.mSecondaryText.setVisibility(View.GONE);
                } else {
                    switcherViewHolder.mSecondaryText.setVisibility(View.VISIBLE);
                    switcherViewHolder.mSecondaryText.setText(secondaryText2);
                }

                // The listener is replaced before setChecked, so a recycled holder cannot report a
                // toggle to the previous row's item. If the stored state differs from the switch,
                // the setChecked call itself reaches the new listener with the item's own current
                // value.
                switcherViewHolder.mSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        settingItemSwitcher.setSwitcherOn(mSettingFragment, buttonView, isChecked);
                    }
                });

                switcherViewHolder.mSwitcher.setChecked(settingItemSwitcher.isSwitcherOn());

                break;
            case TYPE_FOOTER:

                SettingItemFooter settingItemFooter = (SettingItemFooter) settingItem;
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;

                // A transparent highlight colour keeps the link area from being shaded when it is
                // tapped.
                footerViewHolder.mFooterText.setHighlightColor(mSettingFragment.getResources().getColor(android.R.color.transparent));

                // The four pieces are joined in order: pre, service, mid, privacy. Appending keeps
                // any spans they carry.
                footerViewHolder.mFooterText.setText(settingItemFooter.getFooterTextPre());
                footerViewHolder.mFooterText.append(settingItemFooter.getFooterService());
                footerViewHolder.mFooterText.append(settingItemFooter.getFooterTextMid());
                footerViewHolder.mFooterText.append(settingItemFooter.getFooterPrivacy());

                // LinkMovementMethod makes clickable spans in the appended text respond to taps.
                footerViewHolder.mFooterText.setMovementMethod(LinkMovementMethod.getInstance());

                break;
            case TYPE_DISPLAY:

                SettingItemDisplay settingItemDisplay = (SettingItemDisplay) settingItem;

                DisplayViewHolder displayViewHolder = (DisplayViewHolder) holder;
                displayViewHolder.mPrimaryText.setText(settingItemDisplay.getPrimaryText());
                break;
        }
    }

    /**
     * Appends a comma as a one-character slot and spans it with a RedDotSpan built from the dot
     * drawable. Example: "Firmware" has length 8 and becomes "Firmware,", and the span runs from 8
     * to 9, covering only the comma. Without an update, the text is wrapped unchanged.
     */
    private SpannableString getTitleWithRedDot(String string, boolean needRedDot) {
        SpannableString spannableStringImg;
        int length = string.length();
        if (needRedDot) {
            spannableStringImg = new SpannableString(string + ",");
            Drawable drawable1 = FrameworksApplication.getInstance().getResources().getDrawable(R.drawable.setting_ic_dotnew);

            spannableStringImg.setSpan(new RedDotSpan(drawable1), length, length + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {

            spannableStringImg = new SpannableString(string);
        }

        return spannableStringImg;
    }

    /**
     * Keeps only the view, because the user row is refreshed through Groups rather than through
     * fields here.
     */
    class SettingUserViewHolder extends RecyclerView.ViewHolder {

        View mView;

        public SettingUserViewHolder(View view) {
            super(view);
            mView = view;
        }
    }

    class GroupTitleViewHolder extends RecyclerView.ViewHolder {

        TextView mTitleText;

        GroupTitleViewHolder(View view) {
            super(view);
            mTitleText = (TextView) view.findViewById(R.id.setting_group_title_text);
            // Both lookups use the same id. onBindViewHolder overwrites this text with the item's
            // group title.
            TextView textView = (TextView) view.findViewById(R.id.setting_group_title_text);
            textView.setText(FrameworksStringUtils.getInstance().getString(R.string.shooting_set));
        }
    }

    class DefaultViewHolder extends RecyclerView.ViewHolder {

        ImageView mArrow;
        TextView mSecondaryText;
        TextView mValueText;
        TextView mPrimaryText;
        RelativeLayout mLayout;

        DefaultViewHolder(View view) {
            super(view);
            mArrow = (ImageView) view.findViewById(R.id.setting_default_arrow);
            mSecondaryText = (TextView) view.findViewById(R.id.setting_default_secondary_text);
            mValueText = (TextView) view.findViewById(R.id.setting_default_value_text);
            mPrimaryText = (TextView) view.findViewById(R.id.setting_default_primary_text);
            mLayout = (RelativeLayout) view.findViewById(R.id.setting_default_layout);
        }
    }

    class SwitcherViewHolder extends RecyclerView.ViewHolder {

        TextView mSecondaryText;
        SwitchCompat mSwitcher;
        TextView mPrimaryText;

        SwitcherViewHolder(View view) {
            super(view);
            mSecondaryText = (TextView) view.findViewById(R.id.setting_switcher_secondary_text);
            mSwitcher = (SwitchCompat) view.findViewById(R.id.setting_switcher_switcher);
            mPrimaryText = (TextView) view.findViewById(R.id.setting_switcher_primary_text);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView mFooterText;

        FooterViewHolder(View view) {
            super(view);
            mFooterText = (TextView) view.findViewById(R.id.setting_footer_text);
            // onBindViewHolder replaces this text with setText and then appends the rest of the
            // footer.
            TextView textView = (TextView) view.findViewById(R.id.setting_footer_text);
            textView.setText(FrameworksStringUtils.getInstance().getString(R.string.shooting_set));
        }
    }

    class DisplayViewHolder extends RecyclerView.ViewHolder {

        TextView mPrimaryText;

        DisplayViewHolder(View view) {

            super(view);
            mPrimaryText = (TextView) view.findViewById(R.id.setting_display_primary_text);
        }

    }
}
