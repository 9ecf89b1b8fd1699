/*
 * Binds ContactItem objects to the same row layout used by the about list, for the contact screen.
 * Rows show the item's title, arrow and optional value text, never the tip view. A tap runs the
 * item's doAction with the contact activity. As in SettingAboutAdapter, setData stores the list
 * without notifying, so it should come before attaching or be followed by a refresh.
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
import com.melsatra.insta360.ui.setting.contact.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class SettingAboutContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Handed to doAction when a row is tapped.
     */
    private SettingAboutContactActivity mSettingAboutContactActivity;
    private List<ContactItem> mData;

    public SettingAboutContactAdapter(SettingAboutContactActivity settingAboutContactActivity) {
        mSettingAboutContactActivity = settingAboutContactActivity;
        mData = new ArrayList<>();
    }

    public void setData(List<ContactItem> data) {
        if (data == null) {
            // Null becomes an empty list so counts and binds never touch null.
            mData = new ArrayList<>();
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
        // Reuses the about row layout, so the holder looks up the same view ids.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_setting_about, parent, false);
        return new AboutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AboutViewHolder aboutViewHolder = (AboutViewHolder) holder;
        aboutViewHolder.mPrimaryText.setText(mData.get(position).getPrimaryText());
        //联系我们页面没有小红点
        aboutViewHolder.mTipText.setVisibility(View.INVISIBLE);
        // INVISIBLE keeps the arrow's space in the layout when it is hidden.
        aboutViewHolder.mArrow.setVisibility(mData.get(position).hasAfterImage() ? View.VISIBLE : View.INVISIBLE);

        String valueText = mData.get(position).getValueText();
        // Hides the value view when the item has no value text.
        if (null == valueText) {
            aboutViewHolder.mValueText.setVisibility(View.INVISIBLE);
        } else {
            aboutViewHolder.mValueText.setVisibility(View.VISIBLE);
            aboutViewHolder.mValueText.setText(valueText);
        }

        aboutViewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches to the item at the position captured during binding.
                mData.get(position).doAction(mSettingAboutContactActivity);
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
