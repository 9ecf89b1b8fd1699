/*
 * Provides a comment input row with a send button and a progress spinner. Tapping send with
 * non-blank text swaps the button for the spinner and passes the text to the registered listener.
 * The owner must then call submitSuccess, which also clears the text, or submitFail to bring the
 * button back.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;

public class CommentEditor extends LinearLayout {
    public EditText mEdComment;
    public Button mBtnSend;
    public CircularProgress mCircularProgress;
    private IOnClickSendListener mOnClickSendListener;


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
        // Inflating with attachToRoot true places the layout's views under this view, which is why
        // the findViewById calls on this find them.
        View view = LayoutInflater.from(context).inflate(R.layout.comment_editor, this, true);
        ((TextView) findViewById(R.id.comment_text)).setHint(FrameworksStringUtils.getInstance().getString(R.string.comment_hint));
        ((TextView) findViewById(R.id.comment_submit)).setText(FrameworksStringUtils.getInstance().getString(R.string.send));
        mEdComment = (EditText) view.findViewById(R.id.comment_text);
        mBtnSend = (Button) view.findViewById(R.id.comment_submit);
        mCircularProgress = (CircularProgress) view.findViewById(R.id.comment_circular);

        mBtnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input such as "   " trims to empty and is ignored; otherwise the
                // listener receives the text as typed, untrimmed.
                if (!mEdComment.getText().toString().trim().equals("")) {
                    // The button is hidden even when no listener is set, and only submitSuccess or
                    // submitFail make it visible again.
                    mBtnSend.setVisibility(View.GONE);
                    mCircularProgress.setVisibility(View.VISIBLE);
                    if (mOnClickSendListener != null) {
                        mOnClickSendListener.onClickSend(mEdComment.getText().toString());
                    }
                }
            }
        });
    }

    public void submitSuccess() {
        mEdComment.setText("");
        mBtnSend.setVisibility(VISIBLE);
        mCircularProgress.setVisibility(GONE);
    }

    /**
     * Unlike submitSuccess, keeps the typed text in the field.
     */
    public void submitFail() {
        mBtnSend.setVisibility(VISIBLE);
        mCircularProgress.setVisibility(GONE);
    }

    public void setOnClickSendListener(IOnClickSendListener onClickSendListener) {
        mOnClickSendListener = onClickSendListener;
    }

    public interface IOnClickSendListener {
        void onClickSend(String content);
    }

}
