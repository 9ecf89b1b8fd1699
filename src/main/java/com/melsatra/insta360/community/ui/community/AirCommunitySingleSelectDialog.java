/*
 * Shows a no-title dialog that lists the given titles as tappable rows and reports the tapped
 * row's index to a listener. Titles come from the chained setter before showing and are saved in
 * the instance state so a recreated dialog can rebuild its rows; the listener is not saved, so
 * after recreation a tap only dismisses. Rows are 48dp high with 1px grey dividers between them,
 * and the window is set 280dp wide in onStart.
 */
package com.melsatra.insta360.community.ui.community;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.util.SystemUtils;

public class AirCommunitySingleSelectDialog extends DialogFragment {

    private static final String KEY_TITLES = "titles";

    private String[] mTitles;
    private IOnClickItemListener mOnClickItemListener;

    /**
     * Must be called before the dialog is shown, since onCreateView iterates this array; returns
     * this for chaining.
     */
    public AirCommunitySingleSelectDialog setTitles(String[] titles) {
        this.mTitles = titles;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the titles only when none were set, as when the system recreates the fragment.
        if (mTitles == null && savedInstanceState != null) {
            mTitles = savedInstanceState.getStringArray(KEY_TITLES);
        }
        LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.dialog_single_select, container, false);
        // Requires mTitles to be non-null here; an empty array gives just the inflated layout with
        // no rows.
        for (int i = 0; i < mTitles.length; i++) {
            String title = mTitles[i];
            // Copied into a final local so each anonymous listener captures its own row index.
            final int position = i;
            TextView titleView = new TextView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                    (
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            SystemUtils.dp2px(48F)
                    );
            layoutParams.gravity = Gravity.CENTER;
            titleView.setLayoutParams(layoutParams);
            titleView.setText(title);
            titleView.setTextColor(getContext().getResources().getColor(R.color.community_black_dark));
            titleView.setBackground(getContext().getResources().getDrawable(R.drawable.community_single_selct_item_bg));
            titleView.setGravity(Gravity.CENTER);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling back, so the listener runs after the close has been
                    // requested.
                    dismiss();
                    if (mOnClickItemListener != null) {
                        mOnClickItemListener.onClickItem(position);
                    }
                }
            });
            dialogView.addView(titleView);

            // Dividers go only between rows: three titles give two lines.
            if (i != mTitles.length - 1) {
                LinearLayout line = new LinearLayout(getContext());
                LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                line.setLayoutParams(lineParam);
                line.setBackgroundColor(getContext().getResources().getColor(R.color.color_grey));
                dialogView.addView(line);
            }

        }
        // Window features must be requested before content is added, and the fragment sets the
        // returned view as the dialog's content only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialogView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the titles so onCreateView can rebuild the rows after recreation.
        outState.putStringArray(KEY_TITLES, mTitles);
    }

    @Override
    public void onStart() {
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // Changes the window's attribute object in place before super.onStart shows the dialog.
        layoutParams.width = SystemUtils.dp2px(280F);
        super.onStart();
    }

    public AirCommunitySingleSelectDialog setOnClickItemListener(IOnClickItemListener onClickItemListener) {
        this.mOnClickItemListener = onClickItemListener;
        return this;
    }

    /**
     * Receives the zero-based index of the tapped title within the array passed to setTitles.
     */
    public interface IOnClickItemListener {
        void onClickItem(int position);
    }
}
