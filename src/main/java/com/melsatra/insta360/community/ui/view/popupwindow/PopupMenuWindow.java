/*
 * A white, focusable popup whose content is a vertical LinearLayout of fixed-height text rows,
 * rebuilt from the given list on each setItems call. Each row reports its index and item to one
 * listener. That listener is read at click time, so it may be set before or after the rows exist.
 */
package com.melsatra.insta360.community.ui.view.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsatra.insta360.community.ui.community.bean.MenuItem;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.List;

/**
 * A "more" menu: one row a MenuItem, its icon beside its title.
 */
public class PopupMenuWindow extends PopupWindow {

    private final Context mContext;
    private final LinearLayout mContentView;
    /**
     * Read when a row is tapped, not when rows are built, so setting it later still reaches
     * existing rows. While it is null, taps do nothing.
     */
    private onClickItemListener mOnClickItemListener;

    public interface onClickItemListener {
        void onClickItem(int position, MenuItem item);
    }

    public PopupMenuWindow(Context context) {
        super(context);
        mContext = context;
        mContentView = new LinearLayout(context);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        // 12dp above and below the rows, converted to pixels for the current screen.
        int padding = FrameworksSystemUtils.dp2px(12);
        mContentView.setPadding(0, padding, 0, padding);
        setContentView(mContentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets a touch outside or Back dismiss the popup. A
        // background drawable is set because older platform versions dismiss on outside touches
        // only when one exists.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setItems(final List<MenuItem> items) {
        // Clears earlier rows, so a second call replaces the menu instead of appending to it. An
        // empty list leaves only the padding.
        mContentView.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Copied into finals so that each row's click reports its own index and item.
            final int position = i;
            final MenuItem item = items.get(i);
            TextView row = new TextView(mContext);
            row.setText(item.getTitle());
            row.setTextColor(Color.BLACK);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // The icon goes on the left only. A resource id of 0 shows no icon.
            row.setCompoundDrawablesWithIntrinsicBounds(item.getResourceId(), 0, 0, 0);
            row.setCompoundDrawablePadding(FrameworksSystemUtils.dp2px(12));
            row.setPadding(FrameworksSystemUtils.dp2px(16), 0, FrameworksSystemUtils.dp2px(24), 0);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickItemListener != null) {
                        mOnClickItemListener.onClickItem(position, item);
                    }
                }
            });
            // Rows fill the popup's width and are each 48dp tall. For example, three items give
            // 144dp plus 24dp of padding.
            mContentView.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FrameworksSystemUtils.dp2px(48)));
        }
    }

    public void setOnItemClickListener(onClickItemListener listener) {
        mOnClickItemListener = listener;
    }
}
