/*
 * Drives a single-choice gender list with three fixed rows in this order: not set, male, female.
 * The adapter stores only the index of the ticked row. setSelectedGender and getSelectedGender
 * convert between that index and an outside gender code, and a row tap moves the tick.
 */
package com.melsatra.insta360one.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360one.R;

import java.util.ArrayList;
import java.util.List;

public class GenderAdapter extends BGARecyclerViewAdapter<String> {
    /**
     * Row index of the ticked entry, 0 to 2; it defaults to 0, the not-set row.
     */
    private int mSelectedGender;

    public GenderAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.recyclerview_item_gender);
        mContext = context;

        List<String> genders = new ArrayList<>();
        genders.add(context.getString(R.string.not_set));
        genders.add(context.getString(R.string.male));
        genders.add(context.getString(R.string.female));
        addMoreData(genders);
    }

    /**
     * Maps the outside code to a row index. For example, 1 maps to row 2, which getSelectedGender
     * turns back into 1. Any code other than 0 or 1, such as -1, selects row 0.
     */
    public void setSelectedGender(int gender) {
        switch (gender) {
            case 0:
                mSelectedGender = 1;
                break;
            case 1:
                mSelectedGender = 2;
                break;
            default:
                mSelectedGender = 0;
                break;
        }
        notifyDataSetChanged();
    }

    public int getSelectedGender() {
        int genderSelect;
        switch (mSelectedGender) {
            case 0:
                genderSelect = -1;
                break;
            case 1:
                genderSelect = 0;
                break;
            default:
                genderSelect = 1;
                break;
        }
        return genderSelect;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, String model) {
        // The tick drawable is cleared on every other row because recycled row views may still
        // show a tick from an earlier bind.
        if (mSelectedGender == position) {
            helper.getImageView(R.id.iv_gender_tick).setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_tick2));
        } else {
            helper.getImageView(R.id.iv_gender_tick).setImageDrawable(null);
        }
        helper.getTextView(R.id.tv_gender).setText(model);

        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the position captured at bind time and redraws every row, so the old tick
                // is cleared and the new one is drawn.
                mSelectedGender = position;
                notifyDataSetChanged();
            }
        });
    }
}
