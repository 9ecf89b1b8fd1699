/*
 * Shows a success message after a signup or a password reset and reports which flow it was through
 * its result code. The opening screen passes "activity_signup" or
 * "activity_reset_password_validation" in the extra "activity". initData picks the texts from that
 * value, and doOk maps it to 1012 or 1009. Both the OK button and back go through doOk.
 */
package com.melsatra.insta360.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.ui.view.HeaderBar;

public class AccountSuccessActivity extends FrameworksActivity {

    HeaderBar mHeaderBar;
    TextView mTvResult;

    private String mActivityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_signup_success);

        ((TextView) findViewById(R.id.account_signup_success_tv_result)).setText(FrameworksStringUtils.getInstance().getString(R.string.register_success));
        ((TextView) findViewById(R.id.success_btn_ok)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        mHeaderBar = (HeaderBar) findViewById(R.id.headerBar);
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.register));
        mTvResult = (TextView) findViewById(R.id.account_signup_success_tv_result);

        findViewById(R.id.success_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOk();
            }
        });

        initData();
    }

    protected void initData() {
        // The extra must be present. Any value other than the two handled keeps the layout texts,
        // and doOk then finishes without setting a result.
        mActivityName = getIntent().getStringExtra("activity");
        if (mActivityName.equals("activity_reset_password_validation")){
            mTvResult.setText(FrameworksStringUtils.getInstance().getString(R.string.reset_pwd_success));
            mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.reset_pwd_success));
        } else if (mActivityName.equals("activity_signup")){
            mTvResult.setText(FrameworksStringUtils.getInstance().getString(R.string.register_success));
            mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.register_success));
        }
    }

    private void doOk() {
        if (mActivityName.equals("activity_reset_password_validation")) {
            setResult(1009);
        } else if (mActivityName.equals(("activity_signup"))){
            setResult(1012);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through doOk, so leaving this way still reports the flow's result code.
        doOk();
    }
}
