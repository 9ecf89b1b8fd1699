/*
 * Adapts the activity's list of account-binding items to RecyclerView rows, each showing the
 * item's primary and value text. A tap on a row calls that item's bind method with the owning
 * activity, which gives the item access to the activity's public id getters.
 */
package com.melsatra.insta360.ui.setting;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.ui.setting.AccountBind.AccountBindBaseItem;

import java.util.ArrayList;
import java.util.List;

public class SettingAccountBindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference: setData stores the caller's list itself. setData must be called before
     * the RecyclerView asks for a count, because this field is null until then.
     */
    private List<AccountBindBaseItem> mData;

    private SettingAccountBindActivity mSettingAccountBindActivity;

    public SettingAccountBindAdapter(SettingAccountBindActivity settingAccountBindActivity) {

        mSettingAccountBindActivity = settingAccountBindActivity;
    }


    /**
     * A null argument becomes an empty list, which gives zero rows instead of a null list.
     */
    public void setData(List<AccountBindBaseItem> data) {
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

        RecyclerView.ViewHolder holder;


        // Every row uses the same layout, so viewType is not consulted.
        holder = new AccountBindHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item_account_bind_item, parent, false));

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        ((AccountBindHolder) holder).mTvPrimaryText.setText(mData.get(position).getPrimaryText());
        ((AccountBindHolder) holder).mTvValueText.setText(mData.get(position).getValueText());

        ((AccountBindHolder) holder).mRlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is chosen by the position captured when the row was last bound.
                // Rebinding after notifyDataSetChanged refreshes that position.
                mData.get(position).bind(mSettingAccountBindActivity);

            }
        });

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class AccountBindHolder extends RecyclerView.ViewHolder {

        TextView mTvPrimaryText;
        TextView mTvValueText;
        RelativeLayout mRlContainer;

        public AccountBindHolder(View view) {
            super(view);
            mTvPrimaryText = (TextView) view.findViewById(R.id.account_bind_primary_text);
            mTvValueText = (TextView) view.findViewById(R.id.account_bind_value_text);
            mRlContainer = (RelativeLayout) view.findViewById(R.id.account_bind_rl_container);
        }

    }


}
