/*
 * Shows a three-row, single-choice gender list (not set, male, female) in a RecyclerView and
 * tracks which row carries the tick. Row positions and stored gender values are numbered
 * differently, so setSelectedGender and getSelectedGender translate between the two. A tap changes
 * the ticked position and redraws every row, so only one row shows the tick at a time.
 */
package com.melsatra.insta360.community.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

import java.util.ArrayList;
import java.util.List;

public class GenderAdapter extends BGARecyclerViewAdapter<String> {
    /**
     * Ticked row position: 0 is not set, 1 is male, 2 is female. It starts at 0, so "not set" is
     * ticked until setSelectedGender runs or a row is tapped.
     */
    private int mSelectedGender;

    public GenderAdapter(Context context, RecyclerView rv) {
        super(rv, R.layout.recyclerview_item_gender);
        mContext = context;

        // The order of these adds fixes the positions that both mapping methods rely on;
        // reordering them would tick and return the wrong gender.
        List<String> genders = new ArrayList<>();
        genders.add(FrameworksStringUtils.getInstance().getString(R.string.not_set));
        genders.add(FrameworksStringUtils.getInstance().getString(R.string.male));
        genders.add(FrameworksStringUtils.getInstance().getString(R.string.female));
        addMoreData(genders);
    }

    // Maps a gender value (0 male, 1 female, anything else not set) to its list position.
    public void setSelectedGender(int gender) {
        // For example, gender 1 maps to position 2 (female), and -1 or any other unmatched value
        // maps to position 0.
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
        // All rows are redrawn so the previously ticked row loses its tick.
        notifyDataSetChanged();
    }

    // Maps the selected list position back to a gender value (-1 not set, 0 male, 1 female).
    public int getSelectedGender() {
        int gender;
        switch (mSelectedGender) {
            case 0:
                gender = -1;
                break;
            case 1:
                gender = 0;
                break;
            // Position 2, or any other out-of-range position, is read as female (1).
            default:
                gender = 1;
                break;
        }

        return gender;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, String model) {
        // Both branches set the image because row views are recycled; skipping the null case would
        // leave a stale tick on a reused row.
        if (mSelectedGender == position) {
            helper.getImageView(R.id.iv_gender_tick).setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_tick2));
        } else {
            helper.getImageView(R.id.iv_gender_tick).setImageDrawable(null);
        }
        helper.getTextView(R.id.tv_gender).setText(model);
        // The listener is set again on every bind so a recycled view captures its current
        // position, not the one it was first bound with.
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedGender = position;
                notifyDataSetChanged();
            }
        });
    }
}
