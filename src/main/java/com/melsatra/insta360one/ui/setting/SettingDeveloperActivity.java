/*
 * Shows a developer settings screen whose only code sets the header bar's title after the base
 * activity's onCreate has run. The layout comes from the LayoutId annotation.
 */
package com.melsatra.insta360one.ui.setting;

import android.os.Bundle;

import butterknife.Bind;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.HeaderBar;

@LayoutId(R.layout.activity_setting_developer)
public class SettingDeveloperActivity extends BaseActivity {

    @Bind(R.id.setting_developer_headerBar) HeaderBar mHeaderBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHeaderBar.setTitle(getString(R.string.setting_developer_title));
    }
}
