/*
 * Adds spacing around items by assuming a three-column grid taken from each item's position. The
 * left column gets the outer margin on its left, the middle column gets centre spacing on both
 * sides, and the right column gets the outer margin on its right. Only positions 0 to 2 get the
 * outer margin on top; all others get centre spacing. Every value is given in dp and converted
 * with SystemUtils.dp2px.
 */
package com.melsatra.insta360one.ui.gallery;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsatra.insta360one.util.SystemUtils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpaceCenter;
    private int mSpaceMargin;

    public SpaceItemDecoration(int spaceMargin, int spaceCenter) {
        mSpaceCenter = spaceCenter;
        mSpaceMargin = spaceMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no layout position yields -1, and -1 % 3 is -1, so none of the cases set
        // left or right for it.
        int position = parent.getChildLayoutPosition(view);
        // Example: position 4 gives 4 % 3 = 1, the middle column. Its left and right are
        // dp2px(spaceCenter), and its top is dp2px(spaceCenter) because it is past the first
        // three.
        switch (position % 3) {
            case 0:
                outRect.left = SystemUtils.dp2px(mSpaceMargin);
                outRect.right = 0;
                break;
            case 1:
                outRect.left = SystemUtils.dp2px(mSpaceCenter);
                outRect.right = SystemUtils.dp2px(mSpaceCenter);
                break;
            case 2:
                outRect.left = 0;
                outRect.right = SystemUtils.dp2px(mSpaceMargin);
                break;
        }
        //前三条数据要加margin
        if (position == 0 || position == 1 || position == 2) {
            outRect.top = SystemUtils.dp2px(mSpaceMargin);
        } else {
            outRect.top = SystemUtils.dp2px(mSpaceCenter);
        }
    }
}
