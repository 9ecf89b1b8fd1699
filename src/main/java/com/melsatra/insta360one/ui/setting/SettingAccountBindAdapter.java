/*
 * RecyclerView adapter with one row per account item. Each row shows the item's primary and value
 * text, and a click on the row calls the item's bind with the owning activity. setData must be
 * called before the list asks for its size, because getItemCount reads mData without a null check.
 */
package com.melsatra.insta360one.ui.setting;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.setting.AccountBind.AccountBindBaseItem;

import java.util.ArrayList;
import java.util.List;

public class SettingAccountBindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<AccountBindBaseItem> mData;
    private SettingAccountBindActivity mSettingAccountBindActivity;

    public SettingAccountBindAdapter(SettingAccountBindActivity mSettingAccountBindActivity) {
        this.mSettingAccountBindActivity = mSettingAccountBindActivity;
    }

    public void setData(List<AccountBindBaseItem> data) {
        // A null list becomes an empty one. Otherwise the given list itself is kept, not a copy,
        // so changes made to it appear after notifyDataSetChanged.
        if (data == null) {
            mData = new ArrayList<>();
        } else {
            mData = data;
        }
    }

    public List<AccountBindBaseItem> getData() {
        return mData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent so layout params apply, with attachToRoot false because
        // RecyclerView attaches the row itself.
        return new AccountBindHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_account_bind_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((AccountBindHolder) holder).mTvPrimaryText.setText(mData.get(position).getPrimaryText());
        ((AccountBindHolder) holder).mTvValueText.setText(mData.get(position).getValueText());
        ((AccountBindHolder) holder).mRlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mData.get(position).bind(mSettingAccountBindActivity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class AccountBindHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.account_bind_primary_text)
        TextView mTvPrimaryText;
        @Bind(R.id.account_bind_value_text)
        TextView mTvValueText;
        @Bind(R.id.account_bind_rl_container)
        RelativeLayout mRlContainer;

        public AccountBindHolder(View itemView) {
            super(itemView);
            // Fills the three @Bind fields from itemView, so they are set before onBindViewHolder
            // uses them.
            ButterKnife.bind(this, itemView);
        }
    }
}
