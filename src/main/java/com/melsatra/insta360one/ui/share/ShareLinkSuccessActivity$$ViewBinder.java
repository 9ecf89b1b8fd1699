/*
 * Connects the share-link screen's views to its fields and click handlers. bind looks up each
 * required view by id in source, casts it and stores it in the target's field. For clickable views
 * it attaches a DebouncingOnClickListener that forwards the tap to a method on the target. unbind
 * clears the four view fields but leaves the listeners on the views.
 */
package com.melsatra.insta360one.ui.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;

public class ShareLinkSuccessActivity$$ViewBinder<T extends ShareLinkSuccessActivity>
        implements ButterKnife.ViewBinder<T> {
    public ShareLinkSuccessActivity$$ViewBinder() {
    }

    /**
     * The target is final so the anonymous listeners can call back into it. One local view
     * variable is reused for every lookup, so each listener is attached before that variable moves
     * to the next view.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails when the id is absent from the layout, and the message string
        // names the field and method that depended on it, so the failure points at the broken
        // binding.
        View view = (View)finder.findRequiredView(source, R.id.qrCodeImageView, "field \'qrCodeImageView\' and method \'test\'");
        target.qrCodeImageView = (ImageView)finder.castView(view, R.id.qrCodeImageView, "field \'qrCodeImageView\'");
        View.OnClickListener viewOnClickListener = new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.test(view);
            }
        };
        view.setOnClickListener(viewOnClickListener);
        view = (View)finder.findRequiredView(source, R.id.urlTextView, "field \'urlTextView\'");
        target.urlTextView = (TextView)finder.castView(view, R.id.urlTextView, "field \'urlTextView\'");
        view = (View)finder.findRequiredView(source, R.id.shareBtn, "field \'ivShare\' and method \'onShareClick\'");
        target.ivShare = (ImageView)finder.castView(view, R.id.shareBtn, "field \'ivShare\'");
        viewOnClickListener = new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onShareClick(view);
            }
        };
        view.setOnClickListener(viewOnClickListener);
        view = (View)finder.findRequiredView(source, R.id.tv_link_title, "field \'tvLinkTitle\'");
        target.tvLinkTitle = (TextView) finder.castView(view, R.id.tv_link_title, "field \'tvLinkTitle\'");
        // doneBtn and copyBtn only get click handlers and no field holds them, so unbind has
        // nothing to clear for them.
        view = (View)finder.findRequiredView(source, R.id.doneBtn, "method \'onDoneButtonClick\'");
        viewOnClickListener = new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onDoneButtonClick(view);
            }
        };
        view.setOnClickListener(viewOnClickListener);
        view = (View)finder.findRequiredView(source, R.id.copyBtn, "method \'onCopyButtonClick\'");
        viewOnClickListener = new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCopyButtonClick(view);
            }
        };
        view.setOnClickListener(viewOnClickListener);
    }

    @Override
    public void unbind(T target) {
        target.qrCodeImageView = null;
        target.urlTextView = null;
        target.ivShare = null;
        target.tvLinkTitle = null;
    }
}
