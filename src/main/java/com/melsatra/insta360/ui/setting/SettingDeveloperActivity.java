/*
 * Shows a static developer-credits screen whose title and two text lines are filled from localized
 * strings when it is created.
 */
package com.melsatra.insta360.ui.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.ui.view.HeaderBar;

public class SettingDeveloperActivity extends FrameworksActivity {

    HeaderBar mHeaderBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_developer);
        ((TextView) findViewById(R.id.activity_setting_developer_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.setting_developer_developers_title));
        ((TextView) findViewById(R.id.activity_setting_developer_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.setting_developer_developers_name));

        mHeaderBar = (HeaderBar) findViewById(R.id.setting_developer_headerBar);
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_developer_title));
    }

}
