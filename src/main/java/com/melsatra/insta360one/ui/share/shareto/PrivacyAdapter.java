/*
 * Shows a single-choice list of privacy options: the constructor builds three fixed entries with
 * ids "0", "1" and "2", and setFriendLists appends friend lists after them. curPosition marks the
 * ticked row. It starts at 0, can be preset from a remembered id in either method, and follows
 * taps. getTimeLine returns the TimeLine at that row.
 */
package com.melsatra.insta360one.ui.share.shareto;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.thirdparty.facebook.FriendList;
import com.melsatra.insta360one.model.thirdparty.facebook.TimeLine;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class PrivacyAdapter extends BGARecyclerViewAdapter<TimeLine> {
    /**
     * Row index of the selected entry. Friend list k occupies row k + 3.
     */
    private int curPosition = 0;

    public PrivacyAdapter(Context context, RecyclerView recyclerView, String lastPrivacy) {
        super(recyclerView, R.layout.view_page_item);
        mContext = context;
        List<TimeLine> list = new ArrayList<>();
        list.add(new TimeLine("0", mContext.getString(R.string.privacy_world)));
        list.add(new TimeLine("1", mContext.getString(R.string.privacy_friends)));
        list.add(new TimeLine("2", mContext.getString(R.string.privacy_self)));

        addMoreData(list);

        // An unknown or null id keeps the first fixed entry selected, unless setFriendLists later
        // matches the id.
        if (lastPrivacy != null) {
            // The null check above is required, because switching on a null String throws
            // NullPointerException.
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
                    break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Converts each friend list to a TimeLine keyed by its id and appends it. For example, if
     * lastPrivacy equals the id of the second list (i = 1), curPosition becomes 1 + 3 = 4. This
     * offset holds only while the adapter contains just the three fixed rows before this call.
     */
    public void setFriendLists(List<FriendList> friendLists, String lastPrivacy) {
        List<TimeLine> list = new ArrayList<>();
        for (int i = 0; i < friendLists.size(); i++) {
            if (lastPrivacy != null) {
                // friend lists follow the three fixed privacy entries
                if (lastPrivacy.equals(friendLists.get(i).getId())) {
                    curPosition = i + 3;
                }
            }

            list.add(new TimeLine(friendLists.get(i).getId(), friendLists.get(i).getName()));
        }

        addMoreData(list);
        notifyDataSetChanged();
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, TimeLine timeLine) {
        helper.getTextView(R.id.item_tv).setText(timeLine.getPrivacyName());
        if (position == curPosition) {
            helper.getView(R.id.item_right).setBackground(mContext.getResources().getDrawable(R.drawable.ic_tick2));
        } else {
            helper.getView(R.id.item_right).setBackground(null);
        }
        helper.getView(R.id.item_fl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Redrawing every row moves the tick off the previous selection.
                curPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The three rows added by the constructor guarantee that the default index 0 exists.
     */
    public TimeLine getTimeLine() {
        return getData().get(curPosition);
    }
}
