/*
 * Footer row for a RecyclerView list whose single text line reports the list's loading status.
 * setStatus stores the status and calls updateUI, which maps LOADING, NO_MORE and ERROR to
 * localized strings and EMPTY to blank text. The view sets its own RecyclerView layout params, so
 * it spans the list width and wraps its height when added as an item.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class FooterView extends LinearLayout {

    public TextView mTvFooter;
    private Context mContext;
    /**
     * Starts as LOADING, but initView writes the no-more message. That message stays shown until
     * setStatus or updateUI runs.
     */
    private Status mStatus = Status.LOADING;

    public FooterView(Context context) {
        super(context);
        initView(context);
    }

    public FooterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_community_footer, this);
        ((TextView) findViewById(R.id.community_footer)).setText(FrameworksStringUtils.getInstance().getString(R.string.daily_recommend_nothing_more));
        // The layout params are of the RecyclerView type because this view is placed as a list
        // item: match-parent width, wrap-content height.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTvFooter = findViewById(R.id.community_footer);
    }


    public void setFooterBackgroundColor(int color) {
        mTvFooter.setBackgroundColor(color);
    }

    public enum Status {
        LOADING,
        NO_MORE,
        ERROR,
        EMPTY,
    }

    public void setStatus(Status status) {
        mStatus = status;
        updateUI();
    }

    /**
     * Lets callers read the current status, for example to check whether a further load is in
     * progress before asking for it.
     */
    public Status getStatus() {
        return mStatus;
    }

    /**
     * Public, so the current status can be redrawn without changing it. Each of the four statuses
     * has a case, so the text is always replaced.
     */
    public void updateUI() {
        switch (mStatus) {
            case LOADING:
                mTvFooter.setText(FrameworksStringUtils.getInstance().getString(R.string.loading));
                break;
            case NO_MORE:
                mTvFooter.setText(FrameworksStringUtils.getInstance().getString(R.string.daily_recommend_nothing_more));
                break;
            case ERROR:
                mTvFooter.setText(FrameworksStringUtils.getInstance().getString(R.string.network_error));
                break;
            case EMPTY:
                mTvFooter.setText("");
                break;

        }
    }
}
