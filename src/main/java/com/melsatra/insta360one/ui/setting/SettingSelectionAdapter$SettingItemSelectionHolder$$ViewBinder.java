/*
 * Looks up the four views of a settings selection row by resource id and assigns them to the row
 * holder's fields, and clears those fields again in unbind. ButterKnife calls bind from the
 * holder's constructor, so the fields are filled before the adapter first binds data to the row.
 */
package com.melsatra.insta360one.ui.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melsatra.insta360one.R;

public class SettingSelectionAdapter$SettingItemSelectionHolder$$ViewBinder<T extends SettingSelectionAdapter.SettingItemSelectionHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error naming the quoted field if the inflated row lacks
        // this id, so the layout and the holder fields must stay in step.
        view = finder.findRequiredView(source, R.id.setting_selection_item_primaryTextView, "field 'mPrimaryTextView'");
        target.mPrimaryTextView = finder.castView(view, R.id.setting_selection_item_primaryTextView, "field 'mPrimaryTextView'");
        view = finder.findRequiredView(source, R.id.setting_selection_item_subTextView, "field 'mSubTextView'");
        target.mSubTextView = finder.castView(view, R.id.setting_selection_item_subTextView, "field 'mSubTextView'");
        view = finder.findRequiredView(source, R.id.setting_selection_item_textGroup, "field 'mTextGroup'");
        target.mTextGroup = finder.castView(view, R.id.setting_selection_item_textGroup, "field 'mTextGroup'");
        view = finder.findRequiredView(source, R.id.setting_selection_item_checkView, "field 'mCheckView'");
        target.mCheckView = finder.castView(view, R.id.setting_selection_item_checkView, "field 'mCheckView'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields lets the holder stop referring to the row's views once unbound.
        target.mPrimaryTextView = null;
        target.mSubTextView = null;
        target.mTextGroup = null;
        target.mCheckView = null;
    }
}
