/*
 * Turns one SelectionItem into RecyclerView rows. It holds a single data object rather than a
 * list: the row count comes from mData.size(), and each row's text, check state and enabled state
 * are read from it by position. Binding branches on the concrete type. Language rows hide the
 * subtitle, while storage rows show it and can be disabled with greyed colours. A tap passes the
 * host activity and the row position to the item's doAction.
 */
package com.melsatra.insta360.ui.setting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.ui.setting.selection.SelectionItem;
import com.melsatra.insta360.ui.setting.selection.SelectionItemLanguage;
import com.melsatra.insta360.ui.setting.selection.SelectionItemStorage;

public class SettingSelectionAdapter extends RecyclerView.Adapter<SettingSelectionAdapter.SettingItemSelectionHolder> {

    private SelectionItem mData;
    private Context mContext;

    /**
     * The context must be a SettingSelectionActivity, because the click handlers cast it; any
     * other context throws ClassCastException on the first tap.
     */
    public SettingSelectionAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(SelectionItem data) {
        mData = data;
    }

    @Override
    public SettingItemSelectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated from the application instance rather than the parent's context.
        View view = LayoutInflater.from(FrameworksApplication.getInstance()).inflate(R.layout.recyclerview_item_setting_selection, parent, false);
        return new SettingItemSelectionHolder(view);
    }

    @Override
    public void onBindViewHolder(SettingItemSelectionHolder holder, final int position) {
        if (mData instanceof SelectionItemLanguage) {
            final SelectionItemLanguage data = (SelectionItemLanguage) mData;
            holder.mPrimaryTextView.setText(data.getPrimaryText(position));
            // Language rows have no secondary text, so the subtitle is hidden.
            holder.mSubTextView.setVisibility(View.GONE);
            holder.mCheckView.setVisibility(data.isChecked(position) ? View.VISIBLE : View.GONE);
            holder.mTextGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time; notifyDataSetChanged rebinds rows so
                    // these captured values stay current.
                    data.doAction((SettingSelectionActivity) mContext, position);
                }
            });
        }

        if (mData instanceof SelectionItemStorage) {
            final SelectionItemStorage data = (SelectionItemStorage) mData;
            holder.mPrimaryTextView.setText(data.getPrimaryText(position));
            holder.mSubTextView.setText(data.getSecondaryText(position));
            // A disabled row group does not deliver clicks, so doAction is not reached for
            // disabled storage rows.
            holder.mTextGroup.setEnabled(data.isEnable(position));
            // Text colours follow the same isEnable result, so a disabled row also looks disabled.
            holder.mPrimaryTextView.setTextColor(FrameworksApplication.getInstance().getResources().getColor(data.isEnable(position) ? R.color.text_primary : R.color.text_primary_disabled));
            holder.mSubTextView.setTextColor(FrameworksApplication.getInstance().getResources().getColor(data.isEnable(position) ? R.color.text_sub : R.color.text_sub_disabled));
            holder.mCheckView.setVisibility(data.isChecked(position) ? View.VISIBLE : View.GONE);
            holder.mTextGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.doAction((SettingSelectionActivity) mContext, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Requires setData to have run first; with mData still null this throws
        // NullPointerException.
        return mData.size();
    }

    /**
     * Looks up the row's four views once per inflated row so binding does not search for them
     * again.
     */
    class SettingItemSelectionHolder extends RecyclerView.ViewHolder {
        TextView mPrimaryTextView;
        ImageView mCheckView;
        TextView mSubTextView;
        LinearLayout mTextGroup;

        SettingItemSelectionHolder(View v) {
            super(v);
            mPrimaryTextView = (TextView) v.findViewById(R.id.setting_selection_item_primaryTextView);
            mCheckView = (ImageView) v.findViewById(R.id.setting_selection_item_checkView);
            mSubTextView = (TextView) v.findViewById(R.id.setting_selection_item_subTextView);
            mTextGroup = (LinearLayout) v.findViewById(R.id.setting_selection_item_textGroup);
        }
    }

}
