/*
 * Shows the options of a single SelectionItem in a RecyclerView, as either language choices or
 * storage locations. Each row is inflated from one layout and given to a holder whose fields
 * ButterKnife fills. onBindViewHolder then fills the text and check mark for that position. It
 * wires a tap to the item's doAction, passing the adapter's context cast to
 * SettingSelectionActivity. setData must be called before the list is shown, because getItemCount
 * reads mData directly.
 */
package com.melsatra.insta360one.ui.setting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.setting.selection.SelectionItem;
import com.melsatra.insta360one.ui.setting.selection.SelectionItemLanguage;
import com.melsatra.insta360one.ui.setting.selection.SelectionItemStorage;

public class SettingSelectionAdapter extends RecyclerView.Adapter<SettingSelectionAdapter.SettingItemSelectionHolder> {

    private Context mContext;
    private SelectionItem mData;

    public SettingSelectionAdapter(Context context){
        mContext = context;
    }

    public void setData(SelectionItem data) {
        mData = data;
    }

    @Override
    public SettingItemSelectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the application instance rather than mContext, so rows are built
        // with the application's context. Passing attachToRoot as false leaves adding the view to
        // RecyclerView.
        LayoutInflater layoutInflater = LayoutInflater.from(AirApplication.getInstance());
        View view = layoutInflater.inflate(R.layout.recyclerview_item_setting_selection, parent, false);
        return new SettingItemSelectionHolder(view);
    }

    @Override
    public void onBindViewHolder(final SettingItemSelectionHolder holder, final int position) {

        // 选择语言
        if (mData instanceof SelectionItemLanguage) {
            final SelectionItemLanguage settingItem = (SelectionItemLanguage) mData;
            holder.mPrimaryTextView.setText(settingItem.getPrimaryText(position));
            // Language rows have no secondary line; GONE also removes the space it would take.
            holder.mSubTextView.setVisibility(View.GONE);
            holder.mCheckView.setVisibility(settingItem.isChecked(position) ? View.VISIBLE : View.GONE);
            // The listener is replaced on every bind because holders are recycled, and it captures
            // the position being bound now.
            holder.mTextGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast means mContext must be a SettingSelectionActivity; any other
                    // context fails here at the moment of the tap.
                    settingItem.doAction((SettingSelectionActivity) mContext, position);
                }
            });
        }

        // 存储位置
        if (mData instanceof SelectionItemStorage) {
            final SelectionItemStorage settingItem = (SelectionItemStorage) mData;
            holder.mPrimaryTextView.setText(settingItem.getPrimaryText(position));
            holder.mSubTextView.setText(settingItem.getSecondaryText(position));
            // A disabled text group does not perform clicks, so tapping an unavailable storage
            // location never reaches doAction.
            holder.mTextGroup.setEnabled(settingItem.isEnable(position));
            // The colours follow the same isEnable value, so both lines of a disabled row are
            // drawn in the disabled text colours.
            holder.mPrimaryTextView.setTextColor(AirApplication.getInstance().getResources().getColor(settingItem.isEnable(position) ? R.color.text_primary : R.color.text_primary_disabled));
            holder.mSubTextView.setTextColor(AirApplication.getInstance().getResources().getColor(settingItem.isEnable(position) ? R.color.text_sub : R.color.text_sub_disabled));
            holder.mCheckView.setVisibility(settingItem.isChecked(position) ? View.VISIBLE : View.GONE);
            holder.mTextGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settingItem.doAction((SettingSelectionActivity) mContext, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The row count is whatever the current SelectionItem reports; calling setData again
        // changes it for later layout passes.
        return mData.size();
    }

    /**
     * The fields are not private so the generated binder in the same package can assign them
     * directly.
     */
    class SettingItemSelectionHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.setting_selection_item_textGroup)
        LinearLayout mTextGroup;
        @Bind(R.id.setting_selection_item_primaryTextView)
        TextView mPrimaryTextView;
        @Bind(R.id.setting_selection_item_subTextView)
        TextView mSubTextView;
        @Bind(R.id.setting_selection_item_checkView)
        ImageView mCheckView;

        SettingItemSelectionHolder(View view) {
            super(view);
            // ButterKnife fills the four @Bind fields from this row view.
            ButterKnife.bind(this, view);
        }

    }

}
