/*
 * Binds the five view fields of AirCommunityRecoveryDialog to views in an inflated layout, and
 * clears them again. bind finds each required view by resource id in the source and casts it to
 * the field's widget type. unbind nulls the same fields.
 */
package com.melsatra.insta360one.ui.community;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class AirCommunityRecoveryDialog$$ViewBinder<T extends AirCommunityRecoveryDialog>
        implements ButterKnife.ViewBinder<T>
{

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        // One local holds each found view until it is cast. The quoted field name is used in the
        // library's error message if a view is missing or has the wrong type.
        View view;
        view = (View)finder.findRequiredView(source, R.id.dialog_air_recovery_icon, "field 'mIcon'");
        target.mIcon = (ImageView)finder.castView(view, R.id.dialog_air_recovery_icon, "field 'mIcon'");
        view = (View)finder.findRequiredView(source, R.id.dialog_air_recovery_title, "field 'mTvTitle'");
        target.mTvTitle = (TextView)finder.castView(view, R.id.dialog_air_recovery_title, "field 'mTvTitle'");
        view = (View)finder.findRequiredView(source, R.id.dialog_air_recovery_description, "field 'mTvDescription'");
        target.mTvDescription = (TextView)finder.castView(view, R.id.dialog_air_recovery_description, "field 'mTvDescription'");
        view = (View)finder.findRequiredView(source, R.id.dialog_air_recovery_confirm, "field 'mBtnConfirm'");
        target.mBtnConfirm = (Button)finder.castView(view, R.id.dialog_air_recovery_confirm, "field 'mBtnConfirm'");
        view = (View)finder.findRequiredView(source, R.id.dialog_air_recovery_cancel, "field 'mBtnCancel'");
        target.mBtnCancel = (Button)finder.castView(view, R.id.dialog_air_recovery_cancel, "field 'mBtnCancel'");
    }

    @Override
    public void unbind(T target)
    {
        // Nulls exactly the five fields that bind set, so the dialog keeps no view references once
        // its views are gone.
        target.mIcon = null;
        target.mTvTitle = null;
        target.mTvDescription = null;
        target.mBtnConfirm = null;
        target.mBtnCancel = null;
    }
}
