/*
 * Connects ChooseLogoActivity's layout views to its fields and click handlers through ButterKnife.
 * bind looks up each view by resource id in the given source, casts it to the field's declared
 * type and stores it on the target. The delete, edit and apply views also get click listeners that
 * forward to the target's handler methods. unbind clears the same eighteen fields, so it only
 * makes sense after bind; the click listeners set on the views are left in place.
 */
package com.melsatra.insta360one.ui.setting.logo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.view.HeaderBar;
import com.melsatra.insta360one.ui.view.discreteseekbar.DiscreteSeekBar;

/**
 * The bound type may be ChooseLogoActivity or a subclass, since every write goes to fields and
 * methods that ChooseLogoActivity declares.
 */
public class ChooseLogoActivity$$ViewBinder<T extends ChooseLogoActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each pair of calls first finds a required view, so binding fails with the quoted field
     * description if that id is missing from source, and then casts it to the field's type. The
     * single view variable is reused by every lookup, so each setOnClickListener call must come
     * straight after the lookup of its own view.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.setting_choose_logo_player_container, "field 'mChooseLogoPlayerContainer'");
        target.mChooseLogoPlayerContainer = finder.castView(view, R.id.setting_choose_logo_player_container, "field 'mChooseLogoPlayerContainer'");
        view = finder.findRequiredView(source, R.id.setting_choose_logo_recyclerView, "field 'mLogoRecyclerView'");
        target.mLogoRecyclerView = finder.castView(view, R.id.setting_choose_logo_recyclerView, "field 'mLogoRecyclerView'");
        view = finder.findRequiredView(source, R.id.setting_choose_logo_typeRecyclerView, "field 'mLogoTypeRecyclerView'");
        target.mLogoTypeRecyclerView = finder.castView(view, R.id.setting_choose_logo_typeRecyclerView, "field 'mLogoTypeRecyclerView'");
        view = finder.findRequiredView(source, R.id.setting_choose_logo_edit_seekbar_angle, "field 'mAngleSeekbar'");
        target.mAngleSeekbar = finder.castView(view, R.id.setting_choose_logo_edit_seekbar_angle, "field 'mAngleSeekbar'");
        view = finder.findRequiredView(source, R.id.setting_choose_logo_edit_seekbar_rotation, "field 'mRotationSeekbar'");
        target.mRotationSeekbar = finder.castView(view, R.id.setting_choose_logo_edit_seekbar_rotation, "field 'mRotationSeekbar'");
        view = finder.findRequiredView(source, R.id.setting_choose_logo_edit_seekbar_alpha, "field 'mAlphaSeekbar'");
        target.mAlphaSeekbar = finder.castView(view, R.id.setting_choose_logo_edit_seekbar_alpha, "field 'mAlphaSeekbar'");
        view = finder.findRequiredView(source, R.id.setting_choose_logo_edit_tv_angle, "field 'mTvAngle'");
        target.mTvAngle = finder.castView(view, R.id.setting_choose_logo_edit_tv_angle, "field 'mTvAngle'");
        view = finder.findRequiredView(source, R.id.setting_choose_logo_edit_tv_rotation, "field 'mTvRotation'");
        target.mTvRotation = finder.castView(view, R.id.setting_choose_logo_edit_tv_rotation, "field 'mTvRotation'");
        view = finder.findRequiredView(source, R.id.setting_choose_logo_edit_tv_alpha, "field 'mTvAlpha'");
        target.mTvAlpha = finder.castView(view, R.id.setting_choose_logo_edit_tv_alpha, "field 'mTvAlpha'");
        view = finder.findRequiredView(source, R.id.setting_choose_logo_ibtn_delete, "field 'mIbtnDelete' and method 'onDeleteListener'");
        target.mIbtnDelete = finder.castView(view, R.id.setting_choose_logo_ibtn_delete, "field 'mIbtnDelete'");
        // The debouncing listener filters rapid repeat clicks before doClick runs, then passes the
        // clicked view to the activity's delete handler, which may open a confirm dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDeleteListener(p0);
            }
        });
        // The description names both the field and the handler, so a missing edit button reports
        // both bindings that depend on it.
        view = finder.findRequiredView(source, R.id.setting_choose_logo_ibtn_edit, "field 'mIbtnEdit' and method 'onEditListener'");
        target.mIbtnEdit = finder.castView(view, R.id.setting_choose_logo_ibtn_edit, "field 'mIbtnEdit'");
        // Clicks on the edit button reach onEditListener only after the debouncing filter.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEditListener(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.setting_choose_logo_ll_choose_pannel, "field 'mLlChoosePannel'");
        target.mLlChoosePannel = finder.castView(view, R.id.setting_choose_logo_ll_choose_pannel, "field 'mLlChoosePannel'");
        view = finder.findRequiredView(source, R.id.setting_choose_logo_rl_edit_pannel, "field 'mRlEditPannel'");
        target.mRlEditPannel = finder.castView(view, R.id.setting_choose_logo_rl_edit_pannel, "field 'mRlEditPannel'");
        view = finder.findRequiredView(source, R.id.setting_choose_logo_rl_edit_mode, "field 'mRlEditMode'");
        target.mRlEditMode = finder.castView(view, R.id.setting_choose_logo_rl_edit_mode, "field 'mRlEditMode'");
        // The apply view is a TextView but still gets a click listener, which forwards to
        // onApplyListener.
        view = finder.findRequiredView(source, R.id.setting_choose_logo_tv_apply, "field 'mTvApply' and method 'onApplyListener'");
        target.mTvApply = finder.castView(view, R.id.setting_choose_logo_tv_apply, "field 'mTvApply'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onApplyListener(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.setting_choose_logo_iv_cover, "field 'mIvCover'");
        target.mIvCover = finder.castView(view, R.id.setting_choose_logo_iv_cover, "field 'mIvCover'");
        view = finder.findRequiredView(source, R.id.setting_choose_logo_headerBar, "field 'mHeaderBar'");
        target.mHeaderBar = finder.castView(view, R.id.setting_choose_logo_headerBar, "field 'mHeaderBar'");
        view = finder.findRequiredView(source, R.id.setting_choose_logo_tv_no_custom_tip, "field 'mTvNoCustomTip'");
        target.mTvNoCustomTip = finder.castView(view, R.id.setting_choose_logo_tv_no_custom_tip, "field 'mTvNoCustomTip'");
    }

    /**
     * Sets every field that bind filled back to null, so the activity keeps no view references
     * after unbinding; any later use of these fields, such as in updateUI, would throw a
     * NullPointerException.
     */
    @Override
    public void unbind(T target) {
        target.mChooseLogoPlayerContainer = null;
        target.mLogoRecyclerView = null;
        target.mLogoTypeRecyclerView = null;
        target.mAngleSeekbar = null;
        target.mRotationSeekbar = null;
        target.mAlphaSeekbar = null;
        target.mTvAngle = null;
        target.mTvRotation = null;
        target.mTvAlpha = null;
        target.mIbtnDelete = null;
        target.mIbtnEdit = null;
        target.mLlChoosePannel = null;
        target.mRlEditPannel = null;
        target.mRlEditMode = null;
        target.mTvApply = null;
        target.mIvCover = null;
        target.mHeaderBar = null;
        target.mTvNoCustomTip = null;
    }
}
