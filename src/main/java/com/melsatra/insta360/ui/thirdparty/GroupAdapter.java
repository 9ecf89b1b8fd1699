/*
 * Shows a single-choice list of Facebook groups, with each row showing a name and a tick on the
 * chosen row. curPosition holds the choice. setGroups seeds it from a saved group id, row taps
 * move it, and getCurrentGroup reads it back for the owning fragment.
 */
package com.melsatra.insta360.ui.thirdparty;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.R;
import com.melsatra.insta360.model.thirdparty.facebook.Group;

import java.util.List;

public class GroupAdapter extends BGARecyclerViewAdapter<Group> {
    private Context mContext;
    /**
     * Index of the ticked row; it stays 0 when nothing is preselected, so the first group counts
     * as chosen.
     */
    private int curPosition = 0;
    public GroupAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_page_item);
        mContext = context;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, Group model) {
        helper.getTextView(R.id.item_tv).setText(model.getName());
        if (position == curPosition) {
            helper.getView(R.id.item_right).setBackground(mContext.getResources().getDrawable(R.drawable.ic_tick2));
        } else {
            helper.getView(R.id.item_right).setBackground(null);
        }
        // The listener captures this row's position and redraws every row, so the old tick clears;
        // for example, tapping row 2 while row 0 is ticked moves the tick to row 2.
        helper.getView(R.id.item_fl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    public void setGroups(List<Group> groups, String lastGroup) {
        // The indices found below line up with adapter positions because the fragment only calls
        // this on an empty adapter. If several groups share lastGroup's id, the last match wins,
        // and no match keeps the current index.
        addMoreData(groups);
        if (lastGroup != null) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getId().equals(lastGroup)) {
                    curPosition = i;
                }
            }
        }
    }

    /**
     * List.get throws on an empty list, so callers check the data size first, as confirm does.
     */
    public Group getCurrentGroup() {
        return getData().get(curPosition);
    }
}
