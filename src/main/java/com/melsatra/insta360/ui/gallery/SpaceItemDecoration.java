/*
 * Sets item spacing for a three-column grid, taking each item's column from its layout position
 * modulo 3. Both spacings are given in dp and converted with SystemUtils.dp2px, and the outer
 * margin also tops the first row.
 */
package com.melsatra.insta360.ui.gallery;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melsatra.insta360.util.SystemUtils;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int mSpaceMargin;
    private int mSpaceCenter;
    public SpaceItemDecoration(int spaceMargin,int spaceCenter){
        mSpaceCenter = spaceCenter;
        mSpaceMargin = spaceMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int currentPosition = parent.getChildLayoutPosition(view);

        // For example, position 4 gives 4 % 3 = 1, the middle column, with the center spacing on
        // both sides; position 5 falls in the right column and gets the outer margin on the right.
        switch (currentPosition % 3) {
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

        // Only positions 0 to 2 form the first row, so only they get the outer margin on top; each
        // later row gets the center spacing.
        if (currentPosition == 0 || currentPosition == 1 || currentPosition == 2) {
            outRect.top = SystemUtils.dp2px(mSpaceMargin);
        } else {
            outRect.top = SystemUtils.dp2px(mSpaceCenter);
        }
    }
}
