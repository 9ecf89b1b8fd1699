/*
 * Read-only screen that titles its header and shows the address passed in the intent extra;
 * nothing on it can be edited or saved.
 */
package com.melsatra.insta360.community.ui.user;

import android.os.Bundle;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItem;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.ui.view.HeaderBar;

/**
 * Shows the account's email address, opened by ProfileItemEmail; the community API has no call
 * that changes it.
 */
public class EmailActivity extends FrameworksActivity {

    /**
     * Subscribes to no events and sets no result, so closing it changes nothing on the profile.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_email);
        ((HeaderBar) findViewById(R.id.user_email_headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.email));
        ((TextView) findViewById(R.id.user_email_address)).setText(getIntent().getStringExtra(ProfileItem.KEY_EMAIL));
    }
}
