/*
 * Connects a PostShareActivity to its views: bind finds the background layout and stores it in
 * mBackground, then gives five views click listeners that each call one handler on the target.
 * unbind releases the field.
 */
package com.melsatra.insta360one.ui.community;

import android.support.constraint.ConstraintLayout;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class PostShareActivity$$ViewBinder<T extends PostShareActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws with the quoted description if the id is not found in source, so
        // a layout without this view fails at bind time rather than on first use.
        view = (View) finder.findRequiredView(source, R.id.post_dialog_background, "field 'mBackground'");
        target.mBackground = (ConstraintLayout) finder.castView(view, R.id.post_dialog_background, "field 'mBackground'");
        // Each clickable view gets a DebouncingOnClickListener, which collapses rapid repeat taps
        // so a handler such as a gallery launch does not run twice for one burst.
        view = (View) finder.findRequiredView(source, 2131297133, "method 'onClickGallery360'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickGallery360();
            }
        });
        view = (View) finder.findRequiredView(source, 2131297134, "method 'onClickGalleryUnPano'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickGalleryUnPano();
            }
        });
        view = (View) finder.findRequiredView(source, 2131297135, "method 'onClickGalleryLocal'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickGalleryLocal();
            }
        });
        view = (View) finder.findRequiredView(source, 2131297136, "method 'onClickCapture'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCapture();
            }
        });
        view = (View) finder.findRequiredView(source, 2131297131, "method 'onClickClose'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickClose();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the field is cleared here; the click listeners stay on the views and keep a
        // reference to the target until the views themselves are released.
        target.mBackground = null;
    }
}
