/*
 * A comment input row. submit sends non-blank text to a listener and swaps the send button for a
 * spinner. The caller ends that state with submitSuccess, which also clears the text, or with
 * submitFail, which keeps the text for a retry. Views are inflated into the layout itself and
 * bound by ButterKnife during construction.
 */
package com.melsatra.insta360one.ui.community.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.CircularProgress;

public class CommentEditor extends LinearLayout {

    @Bind(R.id.comment_text)
    public EditText mEdComment;
    @Bind(R.id.comment_submit)
    public Button mBtnSend;
    @Bind(R.id.comment_circular)
    public CircularProgress mCircularProgress;

    private IOnClickSendListener mOnClickSendListener;

    @OnClick(R.id.comment_submit)
    public void submit() {
        // Blank text is ignored: "   " trims to empty and nothing changes, while " hi " passes and
        // the listener gets the untrimmed " hi ".
        if (!mEdComment.getText().toString().trim().equals("")) {
            // The spinner replaces the button before the listener runs and stays until
            // submitSuccess or submitFail is called.
            mBtnSend.setVisibility(GONE);
            mCircularProgress.setVisibility(VISIBLE);
            if (mOnClickSendListener != null)
                mOnClickSendListener.onClickSend(mEdComment.getText().toString());
        }
    }

    public void submitSuccess() {
        mEdComment.setText("");
        mBtnSend.setVisibility(VISIBLE);
        mCircularProgress.setVisibility(GONE);
    }

    public void submitFail() {
        mBtnSend.setVisibility(VISIBLE);
        mCircularProgress.setVisibility(GONE);
    }

    public CommentEditor(Context context) {
        super(context);
        init(context);
    }

    public CommentEditor(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommentEditor(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // With attachToRoot true, the inflated children become part of this layout and inflate
        // returns this view, so binding runs against this.
        View view = LayoutInflater.from(context).inflate(R.layout.comment_editor, this, true);
        ButterKnife.bind(this, view);
    }

    public void setOnClickSendListener(IOnClickSendListener onClickSendListener) {
        this.mOnClickSendListener = onClickSendListener;
    }

    public interface IOnClickSendListener {
        void onClickSend(String comment);
    }
}
