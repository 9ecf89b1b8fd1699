/*
 * Runs a two-step password reset inside one container: first the email-entry fragment, then the
 * validation fragment. The fragments are swapped by hiding the current one and then adding or
 * showing the other. showIndex and doValidate each create their fragment on first use, hand it
 * this activity through setParent, and record it in currentFragment. onBackPressed and
 * onActivityResult read currentFragment to decide where to route. doValidate also keeps the email
 * that getStoredEmail hands back.
 */
package com.melsatra.insta360.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.ui.view.HeaderBar;

public class AccountResetPasswordActivity extends FrameworksActivity {

    //邮箱验证界面
    private ResetPasswordIndexFragment resetPasswordIndexFragment;
    //重置密码界面
    private ResetPasswordValidationFragment resetPasswordValidationFragment;
    //当前显示的Fragment
    private Fragment currentFragment;
    private FragmentManager fm = getSupportFragmentManager();
    private String storedEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_reset_password);
        ((HeaderBar) findViewById(R.id.headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.forget_pwd));
        // After recreation, the manager restores the old fragments in the container while the
        // fields here start null. Removing them first keeps initUI from adding a fresh index
        // fragment on top of the restored copies.
        if (savedInstanceState != null && fm.getFragments() != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : fm.getFragments()) {
                if (f != null && f.getId() == R.id.reset_password_fragment_container) ft.remove(f);
            }
            ft.commit();
        }
        initUI();
    }

    @Override
    public void onBackPressed() {
        //重置密码界面返回验证邮箱界面
        if (currentFragment == resetPasswordValidationFragment) {
            showIndex();
            resetPasswordValidationFragment.saveResetInfo();
        }
        //验证邮箱界面返回Account界面
        else {
            resetPasswordIndexFragment.clearResetInfo();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded here only while the validation fragment is the one showing.
        if (currentFragment != null && currentFragment == resetPasswordValidationFragment)
            resetPasswordValidationFragment.onActivityResult(requestCode, resultCode, data);
    }

    protected void initUI() {
        showIndex();
    }


    /**
     * 切换到邮箱验证界面
     */
    private void showIndex() {
        if (resetPasswordIndexFragment == null) {
            resetPasswordIndexFragment = new ResetPasswordIndexFragment();
            resetPasswordIndexFragment.setParent(this);
        }
        // A fragment not yet added is added over the hidden current one. One added on an earlier
        // visit is only shown again, so it keeps its state.
        if (!resetPasswordIndexFragment.isAdded()) {
            if (currentFragment == null) {
                fm.beginTransaction().add(R.id.reset_password_fragment_container, resetPasswordIndexFragment).commit();
            } else {
                fm.beginTransaction().hide(currentFragment).add(R.id.reset_password_fragment_container,
                        resetPasswordIndexFragment).commit();
            }
            fm.beginTransaction().addToBackStack(null);
        } else {
            if (currentFragment == null) {
                fm.beginTransaction().show(resetPasswordIndexFragment).commit();
            } else {
                fm.beginTransaction().hide(currentFragment).show(resetPasswordIndexFragment).commit();
            }
        }
        currentFragment = resetPasswordIndexFragment;
    }


    /**
     * 切换到密码重置界面
     */
    public void doValidate(String email) {
        // Stored before the switch, so getStoredEmail already returns this email once the
        // validation fragment is shown.
        this.storedEmail = email;
        if (resetPasswordValidationFragment == null) {
            resetPasswordValidationFragment = new ResetPasswordValidationFragment();
            resetPasswordValidationFragment.setParent(this);
        }

        if (!resetPasswordValidationFragment.isAdded()) {
            if (currentFragment == null) {
                fm.beginTransaction().add(R.id.reset_password_fragment_container, resetPasswordValidationFragment).commit();
            } else {
                fm.beginTransaction().hide(currentFragment).add(R.id.reset_password_fragment_container,
                        resetPasswordValidationFragment).commit();
            }
            fm.beginTransaction().addToBackStack(null);
        } else {
            if (currentFragment == null) {
                fm.beginTransaction().show(resetPasswordValidationFragment).commit();
            } else {
                fm.beginTransaction().hide(currentFragment).show(resetPasswordValidationFragment).commit();
                // The countdown is refreshed only when an already-added validation fragment is
                // shown again over another fragment, as in index, validation, back to index, then
                // validation again.
                resetPasswordValidationFragment.refreshCountDown();
            }
        }
        currentFragment = resetPasswordValidationFragment;
    }

    public String getStoredEmail() {
        return storedEmail;
    }
}
