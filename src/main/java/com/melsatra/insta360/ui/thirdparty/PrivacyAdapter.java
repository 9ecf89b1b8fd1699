/*
 * Offers a fixed three-way privacy choice (world, friends, self) as a single-choice list with a
 * tick on the selected row. The constructor builds the options with ids "0", "1" and "2" and
 * preselects the one matching a saved id. Row taps move the tick, and getTimeLine returns
 * whichever option is ticked.
 */
package com.melsatra.insta360.ui.thirdparty;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.model.thirdparty.facebook.TimeLine;

import java.util.ArrayList;
import java.util.List;

public class PrivacyAdapter extends BGARecyclerViewAdapter<TimeLine> {
    private int curPosition = 0;

    public PrivacyAdapter(Context context, RecyclerView recyclerView, String lastPrivacy) {
        super(recyclerView, R.layout.view_page_item);
        // Kept in the inherited mContext, which fillData uses to load the tick drawable.
        mContext = context;
        List<TimeLine> lists = new ArrayList<>();
        lists.add(new TimeLine("0", FrameworksStringUtils.getInstance().getString(R.string.privacy_world)));
        lists.add(new TimeLine("1", FrameworksStringUtils.getInstance().getString(R.string.privacy_friends)));
        lists.add(new TimeLine("2", FrameworksStringUtils.getInstance().getString(R.string.privacy_self)));
        addMoreData(lists);
        // Maps the saved id to its row; for example, "1" ticks friends. An unknown id falls back
        // to row 0, and null keeps the initial 0.
        if (lastPrivacy != null) {
            switch (lastPrivacy) {
                case "0":
                    curPosition = 0;
                    break;
                case "1":
                    curPosition = 1;
                    break;
                case "2":
                    curPosition = 2;
                    break;
                default:
                    curPosition = 0;
                    break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, TimeLine model) {
        helper.getTextView(R.id.item_tv).setText(model.getPrivacyName());
        if (position == curPosition) {
            helper.getView(R.id.item_right).setBackground(mContext.getResources().getDrawable(R.drawable.ic_tick2));
        } else {
            helper.getView(R.id.item_right).setBackground(null);
        }
        helper.getView(R.id.item_fl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap moves the tick and redraws all three rows, so only one shows it.
                curPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * curPosition is set only by the switch or by a row tap, so it stays between 0 and 2, inside
     * the three built entries.
     */
    public TimeLine getTimeLine() {
        return getData().get(curPosition);
    }
}
