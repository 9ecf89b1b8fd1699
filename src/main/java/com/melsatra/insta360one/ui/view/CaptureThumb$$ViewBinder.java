/*
 * Binds the two child views of a CaptureThumb, found by resource id under the given source, into
 * the target's package-private thumbnail and sector-progress fields, and nulls both fields on
 * unbind.
 */
package com.melsatra.insta360one.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class CaptureThumb$$ViewBinder<T extends CaptureThumb> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // Each lookup is required, and the quoted text names the field the view belongs to if
        // lookup or cast fails.
        view = (View) finder.findRequiredView(source, R.id.capture_thumb_rounded_image, "field 'mThumbnail'");
        target.mThumbnail = (CaptureRoundedImageView) finder.castView(view, R.id.capture_thumb_rounded_image, "field 'mThumbnail'");
        view = (View) finder.findRequiredView(source, R.id.capture_thumb_sector_progress, "field 'mSectorProgress'");
        target.mSectorProgress = (SectorProgressView) finder.castView(view, R.id.capture_thumb_sector_progress, "field 'mSectorProgress'");
    }

    @Override
    public void unbind(T target) {
        target.mThumbnail = null;
        target.mSectorProgress = null;
    }
}
