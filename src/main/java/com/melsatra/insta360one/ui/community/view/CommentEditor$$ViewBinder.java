/*
 * ButterKnife binder for CommentEditor. bind looks up the text field, send button and progress
 * view by id, casts each to its field type and wires the send button to submit; unbind nulls the
 * three fields.
 */
package com.melsatra.insta360one.ui.community.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.CircularProgress;

public class CommentEditor$$ViewBinder<T extends CommentEditor>
        implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {

        View view;
        // findRequiredView fails with the quoted description if the id is absent, so the layout
        // must contain all three views.
        view = (View) finder.findRequiredView(source, R.id.comment_text, "field 'mEdComment'");
        target.mEdComment = (EditText) finder.castView(view, R.id.comment_text, "field 'mEdComment'");

        view = (View) finder.findRequiredView(source, R.id.comment_submit, "field 'mBtnSend' and method 'submit'");
        target.mBtnSend = (Button) finder.castView(view, R.id.comment_submit, "field 'mBtnSend'");
        // The debouncing listener ignores a click that comes before the previous one has finished,
        // so a quick double tap calls submit once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.submit();
            }
        });

        view = (View) finder.findRequiredView(source, R.id.comment_circular, "field 'mCircularProgress'");
        target.mCircularProgress = (CircularProgress) finder.castView(view, R.id.comment_circular, "field 'mCircularProgress'");

    }

    @Override
    public void unbind(T target) {
        // Nulling the fields drops the view references held by the target.
        target.mEdComment = null;
        target.mBtnSend = null;
        target.mCircularProgress = null;
    }
}
