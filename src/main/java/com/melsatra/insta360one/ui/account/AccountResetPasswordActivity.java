/*
 * Hosts a two-step password reset in one container: an index fragment, shown first, and a
 * validation fragment reached through doValidate. Each fragment is created on first use, given
 * this activity through setParent, and then kept. A switch hides the current fragment and either
 * adds or shows the other, and currentFragment records which one is on screen. doValidate stores
 * the email so that the validation step can read it back through getStoredEmail.
 */
package com.melsatra.insta360one.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;

@LayoutId(R.layout.activity_account_reset_password)
public class AccountResetPasswordActivity extends BaseActivity {
    private FragmentManager fm;

    /**
     * Compared by reference in onBackPressed and onActivityResult; null means nothing has been
     * shown yet.
     */
    private Fragment currentFragment;

    private ResetPasswordIndexFragment resetPasswordIndexFragment;

    private ResetPasswordValidationFragment resetPasswordValidationFragment;

    private String storedEmail;//暂存的邮箱数据

    public AccountResetPasswordActivity() {
        fm = getSupportFragmentManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores fragments in the container, but the
        // fields here start out null. Removing the restored fragments stops them from overlapping
        // the new ones that initUI adds.
        if (savedInstanceState != null && fm.getFragments() != null) {
            FragmentTransaction ft = fm.beginTransaction();
            for (Fragment f : fm.getFragments()) {
                if (f != null && f.getId() == R.id.reset_password_fragment_container) ft.remove(f);
            }
            ft.commit();
        }
        // initUI always shows the index step, so resetPasswordIndexFragment is non-null from here
        // on.
        initUI();
    }

    @Override
    public void onBackPressed() {
        // Back from the validation step returns to the index; back from the index clears the reset
        // info and closes the activity.
        if (currentFragment == resetPasswordValidationFragment) {
            showIndex();
            // The validation fragment is only hidden, not removed, so the info it saves stays with
            // the same instance for the next doValidate.
            resetPasswordValidationFragment.saveResetInfo();
        } else {
            resetPasswordIndexFragment.clearResetInfo();
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only while the validation step is on screen; the index fragment
        // never receives them this way.
        if (currentFragment != null) {
            if (currentFragment == resetPasswordValidationFragment)
                resetPasswordValidationFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void initUI() {
        showIndex();
    }



    private void showIndex() {
        // Created once and reused on every later switch back to the index.
        if (resetPasswordIndexFragment == null) {
            resetPasswordIndexFragment = new ResetPasswordIndexFragment();
            resetPasswordIndexFragment.setParent(this);
        }
        // The first display adds the fragment, hiding the current one if there is one; later
        // displays only change which fragment is visible.
        if (!resetPasswordIndexFragment.isAdded()) { // 先判断是否被add过
            if (currentFragment == null) {
                fm.beginTransaction().add(R.id.reset_password_fragment_container, resetPasswordIndexFragment).commit();
            } else {
                fm.beginTransaction().hide(currentFragment).add(R.id.reset_password_fragment_container, resetPasswordIndexFragment).commit();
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

    public void doValidate(String email) {
        // The email is stored before the switch, so it is already available when the validation
        // fragment reads it.
        storedEmail = email;//先记录之
        if (resetPasswordValidationFragment == null) {
            resetPasswordValidationFragment = new ResetPasswordValidationFragment();
            resetPasswordValidationFragment.setParent(this);
        }
        if (!resetPasswordValidationFragment.isAdded()) { // 先判断是否被add过
            if (currentFragment == null) {
                fm.beginTransaction().add(R.id.reset_password_fragment_container, resetPasswordValidationFragment).commit();
            } else {
                fm.beginTransaction().hide(currentFragment).add(R.id.reset_password_fragment_container, resetPasswordValidationFragment).commit();
            }
            fm.beginTransaction().addToBackStack(null);
        } else {
            if (currentFragment == null) {
                fm.beginTransaction().show(resetPasswordValidationFragment).commit();

            } else {
                fm.beginTransaction().hide(currentFragment).show(resetPasswordValidationFragment).commit();
                // The countdown is refreshed only when an already-added validation fragment is
                // shown again over another fragment. The first add and the case with no current
                // fragment skip this call.
                resetPasswordValidationFragment.refreshCountDown();
            }
        }
        currentFragment = resetPasswordValidationFragment;
    }

    public String getStoredEmail() {
        return storedEmail;
    }
}
