/*
 * Shows a single-choice list of pages, each row holding the page name and a tick image on the
 * selected row. The selected index is kept in curPosition. It begins at 0, can be preset by
 * setPages from a remembered page id, and moves on taps. getCurrentPage returns the row at that
 * index.
 */
package com.melsatra.insta360one.ui.share.shareto;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.thirdparty.facebook.Page;

import java.util.List;

@SuppressWarnings("ALL")
public class PageAdapter extends BGARecyclerViewAdapter<Page> {
    private Context mContext;
    /**
     * Index into getData() of the ticked row. It stays at the first row when no remembered id
     * matches.
     */
    private int curPosition = 0;

    public PageAdapter(Context context, RecyclerView recyclerView) {
        super(recyclerView, R.layout.view_page_item);
        mContext = context;
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, final int position, final Page model) {
        helper.getTextView(R.id.item_tv).setText(model.getName());
        // Unselected rows clear the tick explicitly, because recycled row views can still show one
        // from a previous binding.
        if (position == curPosition) {
            helper.getView(R.id.item_right).setBackground(mContext.getResources().getDrawable(R.drawable.ic_tick2));
        } else {
            helper.getView(R.id.item_right).setBackground(null);
        }
        helper.getView(R.id.item_fl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                curPosition = position;
                // Redrawing all rows is what removes the tick from the row selected before.
                PageAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Appends pages, then searches them for lastPage's id. If several match, the last one is
     * selected. A null or unmatched id keeps curPosition. The found index counts within pages, so
     * it matches adapter positions only if the adapter was empty beforehand.
     */
    public void setPages(List<Page> pages, String lastPage) {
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
     * Throws on an empty adapter. PageFragment.confirm checks the size before calling it.
     */
    public Page getCurrentPage() {
        return getData().get(curPosition);
    }
}
