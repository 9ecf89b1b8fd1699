/*
 * Binds a list of AboutItem objects to rows of one shared layout. Each bind asks the item for its
 * title, update tip flag, arrow flag and optional value text, so notifyDataSetChanged is enough to
 * show changed values. Tapping a row calls the item's doAction with the owning activity.
 */
package com.melsatra.insta360.ui.setting;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.ui.setting.about.AboutItem;

import java.util.ArrayList;
import java.util.List;

public class SettingAboutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Passed to each item's doAction on click.
     */
    private SettingAboutActivity mSettingAboutActivity;
    private List<AboutItem> mData;

    public SettingAboutAdapter(SettingAboutActivity settingAboutActivity) {
        mSettingAboutActivity = settingAboutActivity;
        mData = new ArrayList<>();
    }

    public void setData(List<AboutItem> data) {
        if (data == null) {
            // Null input becomes an empty list, so counting and binding never meet null.
            mData = new ArrayList<>();
        } else {
            // Keeps the given list itself and does not notify, so callers must set data before
            // attaching or refresh afterwards.
            mData = data;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_setting_about, parent, false);
        return new AboutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AboutViewHolder aboutViewHolder = (AboutViewHolder) holder;
        aboutViewHolder.mPrimaryText.setText(mData.get(position).getPrimaryText());
        // INVISIBLE rather than GONE keeps the row layout the same whether or not the tip shows.
        aboutViewHolder.mTipText.setVisibility(mData.get(position).hasUpdate() ? View.VISIBLE : View.INVISIBLE);
        aboutViewHolder.mArrow.setVisibility(mData.get(position).hasAfterImage() ? View.VISIBLE : View.INVISIBLE);

        String valueText = mData.get(position).getValueText();
        // A null value text hides the value view; any other string is shown.
        if (null == valueText) {
            aboutViewHolder.mValueText.setVisibility(View.INVISIBLE);
        } else {
            aboutViewHolder.mValueText.setVisibility(View.VISIBLE);
            aboutViewHolder.mValueText.setText(valueText);
        }

        aboutViewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the item at the position captured when the row was bound.
                mData.get(position).doAction(mSettingAboutActivity);
            }
        });
    }

    class AboutViewHolder extends RecyclerView.ViewHolder {
        TextView mTipText;
        TextView mValueText;
        ImageButton mArrow;
        TextView mPrimaryText;
        LinearLayout mLayout;

        AboutViewHolder(View view) {
            super(view);

            mTipText = (TextView) view.findViewById(R.id.setting_about_tipTextView);
            mValueText = (TextView) view.findViewById(R.id.setting_about_valueTextView);
            mArrow = (ImageButton) view.findViewById(R.id.setting_about_arrow);
            mPrimaryText = (TextView) view.findViewById(R.id.setting_about_primaryTextView);
            mLayout = (LinearLayout) view.findViewById(R.id.setting_about_item_layout);
        }
    }

}
