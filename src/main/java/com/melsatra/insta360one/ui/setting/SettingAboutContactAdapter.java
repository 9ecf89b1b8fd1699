/*
 * Turns a list of ContactItem objects into rows of the same layout the About list uses. Each row
 * shows the item's primary text, an arrow when the item has one, and a value text only when it is
 * non-null. The tip view is always hidden. A tap calls the item's doAction with the owning
 * SettingAboutContactActivity. setData swaps the list by reference without notifying, so callers
 * set it before attaching the adapter or refresh it themselves.
 */
package com.melsatra.insta360one.ui.setting;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.setting.contact.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class SettingAboutContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private SettingAboutContactActivity mSettingAboutContactActivity;
    private List<ContactItem> mData;

    public SettingAboutContactAdapter(SettingAboutContactActivity settingAboutContactActivity) {
        mSettingAboutContactActivity = settingAboutContactActivity;
        mData = new ArrayList<ContactItem>();
    }

    /**
     * A null list becomes an empty one, so getItemCount and onBindViewHolder never see null; a
     * non-null list is not copied.
     */
    public void setData(List<ContactItem> data) {
        if (data == null) {
            mData = new ArrayList<ContactItem>();
        } else {
            mData = data;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item_setting_about, parent, false);
        return new AboutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        AboutViewHolder aboutViewHolder = (AboutViewHolder) holder;

        aboutViewHolder.mPrimaryText.setText(mData.get(position).getPrimaryText());
        // The shared layout has a tip view, but contact rows never show it; INVISIBLE keeps its
        // space, so columns match the About list.
        aboutViewHolder.mTipText.setVisibility(View.INVISIBLE);
        aboutViewHolder.mArrow.setVisibility(mData.get(position).hasAfterImage() ? View.VISIBLE : View.INVISIBLE);

        String valueText = mData.get(position).getValueText();
        // Only null hides the value; an empty string leaves a visible, blank view.
        if (valueText == null) {
            aboutViewHolder.mValueText.setVisibility(View.INVISIBLE);
        } else {
            aboutViewHolder.mValueText.setVisibility(View.VISIBLE);
            aboutViewHolder.mValueText.setText(valueText);
        }

        // item click
        aboutViewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mData.get(position).doAction(mSettingAboutContactActivity);
            }
        });
    }

    class AboutViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.setting_about_primaryTextView)
        TextView mPrimaryText;

        @Bind(R.id.setting_about_tipTextView)
        TextView mTipText;

        @Bind(R.id.setting_about_valueTextView)
        TextView mValueText;

        @Bind(R.id.setting_about_arrow)
        ImageButton mArrow;

        @Bind(R.id.setting_about_item_layout)
        LinearLayout mLayout;

        AboutViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
