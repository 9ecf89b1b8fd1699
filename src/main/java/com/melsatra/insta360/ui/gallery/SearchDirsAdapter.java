/*
 * Binds rows for the folder search list: position 0 is drawn as the All row, and every other
 * position shows its folder's name and file count.
 */
package com.melsatra.insta360.ui.gallery;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

import java.io.File;

public class SearchDirsAdapter extends BGARecyclerViewAdapter<SearchDirsActivity.DirectoryItem> {

    public SearchDirsAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.recyclerview_search_dirs_item);
    }

    @Override
    protected void fillData(BGAViewHolderHelper helper, int position, SearchDirsActivity.DirectoryItem directoryItem) {
        // Row 0 hides the count and uses a light grey background; other rows make the count
        // visible and the background white again, since a recycled view may have been used for row
        // 0.
        if (position == 0) {
            helper.getTextView(R.id.recyclerview_search_dirs_item_name).setText(FrameworksStringUtils.getInstance().getString(R.string.all));
            helper.getTextView(R.id.recyclerview_search_dirs_item_count).setVisibility(View.GONE);
            helper.getConvertView().setBackgroundColor(Color.LTGRAY);
        } else {
            // Only the last path segment of mFolder is shown, and the count is the size of
            // mResultFiles formatted through num_of_file.
            helper.getTextView(R.id.recyclerview_search_dirs_item_name).setText(new File(directoryItem.mFolder).getName());
            helper.getTextView(R.id.recyclerview_search_dirs_item_count).setText(helper.getConvertView().getContext().getString(R.string.num_of_file, directoryItem.mResultFiles.size()));
            helper.getTextView(R.id.recyclerview_search_dirs_item_count).setVisibility(View.VISIBLE);
            helper.getConvertView().setBackgroundColor(Color.WHITE);
        }
    }
}
