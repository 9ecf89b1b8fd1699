/*
 * Shows a confirmation after a password reset or a signup, chosen by the "activity" string extra,
 * and reports which one it was through the result code when the user leaves. initData sets the
 * header title and result text from that extra, and doOk picks the result code from the same
 * value. Back goes through doOk, so Back and OK end the same way.
 */
package com.melsatra.insta360one.ui.account;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.HeaderBar;

@LayoutId(R.layout.activity_account_signup_success)
public class AccountSuccessActivity extends BaseActivity {

    @Bind(R.id.account_signup_success_headerBar)
    HeaderBar mHeaderBar;
    @Bind(R.id.account_signup_success_tv_result)
    TextView mTvResult;

    private String mActivityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    protected void initData() {
        // The extra must be present, since equals is called on it. Any value other than the two
        // known names leaves both views unchanged.
        mActivityName = getIntent().getStringExtra("activity");
        if (mActivityName.equals("activity_reset_password_validation")) {
            mTvResult.setText(getString(R.string.reset_pwd_success));
            mHeaderBar.setTitle(getString(R.string.reset_pwd_success));
        } else if (mActivityName.equals("activity_signup")) {
            mTvResult.setText(getString(R.string.register_success));
            mHeaderBar.setTitle(getString(R.string.register_success));
        }
    }

    @OnClick(R.id.success_btn_ok)
    public void doOk() {
        // 1009 for a reset and 1012 for a signup; any other value finishes without setting a
        // result code.
        if (mActivityName.equals("activity_reset_password_validation")) {
            setResult(1009);
        } else if (mActivityName.equals("activity_signup")) {
            setResult(1012);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        doOk();
    }
}
