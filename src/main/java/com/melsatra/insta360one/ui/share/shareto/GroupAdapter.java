/*
 * Shows a single-choice list of groups, each row holding the group name and a tick image on the
 * selected row. The ticked index lives in curPosition. It starts at 0, can be preset by setGroups
 * from a remembered group id, and follows taps. getCurrentGroup reads the row at that index.
 */
package com.melsatra.insta360one.ui.share.shareto;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.thirdparty.facebook.Group;

import java.util.List;

@SuppressWarnings("ALL")
public class GroupAdapter extends BGARecyclerViewAdapter<Group> {
    private Context mContext;
    /**
     * Index into getData() of the ticked row. It stays 0, the first row, when no remembered id
     * matches.
     */
    private int curPosition = 0;

    public GroupAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_page_item);
        mContext = context;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, final Group model) {
        helper.getTextView(R.id.item_tv).setText(model.getName());
        // Rows that are not selected must clear the tick explicitly, since a recycled row view may
        // still carry one from an earlier binding.
        if (position == curPosition) {
            helper.getView(R.id.item_right).setBackground(mContext.getResources().getDrawable(R.drawable.ic_tick2));
        } else {
            helper.getView(R.id.item_right).setBackground(null);
        }
        helper.getView(R.id.item_fl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curPosition = position;
                // Every row is redrawn, not just the tapped one, so that the tick also leaves the
                // previously selected row.
                GroupAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Appends groups, then scans them for the id equal to lastGroup. With duplicates the last
     * match wins. With no match or a null lastGroup, curPosition is unchanged. The index is taken
     * within groups, so it equals the adapter position only when the adapter held no rows before
     * the call.
     */
    public void setGroups(List<Group> groups, String lastGroup) {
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
     * Throws when the adapter holds no rows, so callers check the size first, as
     * GroupFragment.confirm does.
     */
    public Group getCurrentGroup() {
        return getData().get(curPosition);
    }
}
