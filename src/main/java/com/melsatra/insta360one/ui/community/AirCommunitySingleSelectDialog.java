/*
 * A titleless dialog that lists one centred row per title and reports the index of the row tapped.
 * Callers set it up with the chainable setTitles and setOnClickItemListener before showing it.
 * onCreateView builds the rows in code inside the inflated layout and puts a thin grey divider
 * between them. Only the titles are written to the saved state bundle, and they are read back from
 * it on recreation.
 */
package com.melsatra.insta360one.ui.community;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.util.SystemUtils;

public class AirCommunitySingleSelectDialog extends DialogFragment {

    private String[] mTitles;

    private IOnClickItemListener mOnClickItemListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation setTitles has not run, so the titles are restored from the bundle.
        // mTitles must be non-null by this point, because the loop below reads its length.
        if (mTitles == null && savedInstanceState != null) {
            mTitles = savedInstanceState.getStringArray("titles");
        }
        LinearLayout rootView = (LinearLayout) inflater.inflate(
                R.layout.dialog_single_select, container, false);
        for (int index = 0; index < mTitles.length; index++) {
            final int position = index;
            String title = mTitles[index];
            TextView tv = new TextView(getContext());
            // Each row is full width and 48dp high.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    SystemUtils.dp2px(48));
            layoutParams.gravity = Gravity.CENTER;
            tv.setLayoutParams(layoutParams);
            tv.setText(title);
            tv.setTextColor(getContext().getResources().getColor(R.color.community_black_dark));
            tv.setBackground(getContext().getResources().getDrawable(R.drawable.community_single_selct_item_bg));
            tv.setGravity(Gravity.CENTER);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the listener runs. The listener gets the row's
                    // index in mTitles, for example 0 for the first title.
                    dismiss();
                    if (null != mOnClickItemListener) {
                        mOnClickItemListener.onClickItem(position);
                    }
                }
            });
            rootView.addView(tv);
            // Dividers go only between rows, so three titles give two 1px dividers.
            if (index != mTitles.length - 1) {
                LinearLayout view = new LinearLayout(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);
                view.setLayoutParams(lp);
                view.setBackgroundColor(getContext().getResources().getColor(R.color.color_grey));
                rootView.addView(view);
            }
        }
        // The feature is requested while the view is being built, before the dialog's content is
        // set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("titles", mTitles);
    }

    @Override
    public void onStart() {
        // The 280dp width is written before super.onStart, which is where DialogFragment shows the
        // dialog.
        getDialog().getWindow().getAttributes().width = SystemUtils.dp2px(280);
        super.onStart();
    }

    public AirCommunitySingleSelectDialog setTitles(String[] titles) {
        mTitles = titles;
        return this;
    }

    public AirCommunitySingleSelectDialog setOnClickItemListener(IOnClickItemListener onClickItemListener) {
        mOnClickItemListener = onClickItemListener;
        return this;
    }

    public interface IOnClickItemListener {
        void onClickItem(int position);
    }
}
