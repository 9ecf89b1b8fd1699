package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

/**
 * A text that, shrunk, shows its first lines and a "more" at the end; the end either expands the
 * text or, with an IOnClickEndListener, does what that listener says.
 */
public class ExpandableTextView extends TextView {

    public static final int STATE_SHRINK = 0;
    public static final int STATE_EXPAND = 1;

    private static final int MAX_LINES_ON_SHRINK = 3;

    private CharSequence mOriginText;
    private int mState = STATE_SHRINK;
    private OnExpandListener mExpandListener;
    private IOnClickEndListener mOnClickEndListener;

    public interface OnExpandListener {
        void onExpand(ExpandableTextView view);

        void onShrink(ExpandableTextView view);
    }

    public interface IOnClickEndListener {
        void onClickEnd(int id);
    }

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExpandListener(OnExpandListener listener) {
        mExpandListener = listener;
    }

    public void setOnClickEndListener(IOnClickEndListener listener) {
        mOnClickEndListener = listener;
    }

    /**
     * Shows text in the given state, laid out at width (0: not measured yet, shown whole).
     */
    public void updateForRecyclerView(CharSequence text, int width, int state) {
        mOriginText = text;
        mState = state;
        setMovementMethod(LinkMovementMethod.getInstance());
        if (state == STATE_EXPAND || width <= 0) {
            setText(text);
            return;
        }
        Layout layout = new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        if (layout.getLineCount() <= MAX_LINES_ON_SHRINK) {
            setText(text);
            return;
        }
        String more = FrameworksStringUtils.getInstance().getString(R.string.community_text_more);
        int end = Math.max(0, layout.getLineEnd(MAX_LINES_ON_SHRINK - 1) - more.length() - 4);
        SpannableStringBuilder builder = new SpannableStringBuilder(text.subSequence(0, end)).append("... ");
        int start = builder.length();
        builder.append(more);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClickEnd();
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(builder);
    }

    private void onClickEnd() {
        if (mOnClickEndListener != null) {
            mOnClickEndListener.onClickEnd(getId());
            return;
        }
        mState = STATE_EXPAND;
        setText(mOriginText);
        if (mExpandListener != null) {
            mExpandListener.onExpand(this);
        }
    }
}
