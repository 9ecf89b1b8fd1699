/*
 * Shows a single-choice list of Facebook pages, with each row showing a name and a tick on the
 * chosen row. curPosition holds the choice. setPages seeds it from a saved page id, row taps move
 * it, and getCurrentPage returns it to the owning fragment.
 */
package com.melsatra.insta360.ui.thirdparty;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.R;
import com.melsatra.insta360.model.thirdparty.facebook.Page;

import java.util.List;

public class PageAdapter extends BGARecyclerViewAdapter<Page> {
    private Context mContext;
    /**
     * Index of the ticked row; it stays 0 without a preselection, so the first page counts as
     * chosen.
     */
    private int curPosition = 0;
    public PageAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_page_item);
        mContext = context;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, Page model) {
        helper.getTextView(R.id.item_tv).setText(model.getName());
        if (position == curPosition) {
            helper.getView(R.id.item_right).setBackground(mContext.getResources().getDrawable(R.drawable.ic_tick2));
        } else {
            helper.getView(R.id.item_right).setBackground(null);
        }
        // The captured position becomes the choice, and a full redraw clears the old tick; for
        // example, with row 0 ticked, tapping row 3 sets curPosition to 3.
        helper.getView(R.id.item_fl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    public void setPages(List<Page> pages, String lastPage) {
        // The indices match adapter positions only because the fragment loads into an empty
        // adapter. With duplicate ids the last match wins, and no match keeps the current index.
        addMoreData(pages);
        if (lastPage != null) {
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i).getId().equals(lastPage)) {
                    curPosition = i;
                }
            }
        }
    }

    /**
     * Throws on an empty list, so callers check the data size first.
     */
    public Page getCurrentPage() {
        return getData().get(curPosition);
    }
}
