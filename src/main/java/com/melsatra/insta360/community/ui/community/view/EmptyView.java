/*
 * Serves as a placeholder row for a list and shows exactly one of three child layouts, an empty
 * message, an error message or a loading indicator, according to the Status passed to setStatus.
 * initView inflates the layout, sets the text of both messages, gives the view RecyclerView layout
 * parameters and starts in the EMPTY state. Owners can resize it with setHeight and respond to
 * taps on the error layout through setOnErrorClickListener.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class EmptyView extends RelativeLayout {

    public enum Status {
        EMPTY,
        ERROR,
        LOADING
    }

    public LinearLayout mLoadingLayout;
    public LinearLayout mErrorView;
    public Button mBottomBtn;
    public LinearLayout mEmptyView;
    public TextView mTvError;
    public TextView mTvNormal;
    public Status mStatus;

    public EmptyView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public EmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmptyView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.recyclerview_item_community_empty, this);
        ((TextView) findViewById(R.id.community_empty_normal_tv)).setText(FrameworksStringUtils.getInstance().getString(R.string.nothing_hear));
        ((TextView) findViewById(R.id.community_empty_error_tv)).setText(FrameworksStringUtils.getInstance().getString(R.string.daily_recommend_error));

        // Setting layout parameters here means getLayoutParams is non-null from construction,
        // which setHeight relies on; the height wraps content until setHeight replaces it.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mLoadingLayout = (LinearLayout) findViewById(R.id.community_empty_loading);
        mErrorView = (LinearLayout) findViewById(R.id.community_empty_error);
        mBottomBtn = (Button) findViewById(R.id.community_empty_extra_btn_bottom);
        mEmptyView = (LinearLayout) findViewById(R.id.community_empty_normal);
        mTvError = (TextView) findViewById(R.id.community_empty_error_tv);
        mTvNormal = (TextView) findViewById(R.id.community_empty_normal_tv);
        setStatus(Status.EMPTY);
    }

    /**
     * Each branch sets all three layouts, so switching between any two states leaves only the new
     * one visible. A null status is stored first and then throws a NullPointerException at the
     * switch.
     */
    public void setStatus(Status status) {
        mStatus = status;
        switch (mStatus) {
            case EMPTY:
                mEmptyView.setVisibility(VISIBLE);
                mErrorView.setVisibility(GONE);
                mLoadingLayout.setVisibility(GONE);
                break;
            case ERROR:
                mEmptyView.setVisibility(GONE);
                mErrorView.setVisibility(VISIBLE);
                mLoadingLayout.setVisibility(GONE);
                break;
            case LOADING:
                mEmptyView.setVisibility(GONE);
                mErrorView.setVisibility(GONE);
                mLoadingLayout.setVisibility(VISIBLE);
                break;
        }
    }

    public void setHeight(int height) {
        // Changes only the height on the existing parameters and reassigns them, so the view is
        // laid out again; a value of 0 collapses the row.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    public void setOnErrorClickListener(OnClickListener onErrorClickListener) {
        // The listener is attached to the whole error layout rather than just its text, so a tap
        // anywhere in that layout fires it.
        mErrorView.setOnClickListener(onErrorClickListener);
    }
}
