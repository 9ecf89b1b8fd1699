/*
 * Drives the account activities under Robolectric through sign-up, sign-in with a wrong and then a
 * right password, the sign-in index filled from the last user, password reset by mailed captcha
 * (also after the screen is recreated and after a captcha is sent again), and a cancelled Facebook
 * sign-in. Each test clicks real views, then polls with waitFor, which runs the main looper
 * between short sleeps, until the asynchronous reply shows up in LoginUser, in the
 * started-activity queue or in a view's enabled state. LoginUser is static state that is cleared
 * before every test and again partway through the first one. The reset tests create the account
 * and check the new password through blocking API calls, and they read the captcha back from
 * LocalBackend.
 */
package com.melsatra.insta360.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.facebook.login.LoginManager;

import com.melsatra.backend.LocalBackend;
import com.melsatra.insta360.R;
import com.melsatra.insta360.community.ui.DBHelper;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.model.api.AirApi;
import com.melsatra.insta360.model.api.AirRxNetworkHelper;
import com.melsatra.insta360.model.api.airresult.SigninResultData;
import com.melsatra.insta360.model.api.airresult.SignupResultData;
import com.melsatra.insta360.util.SettingPref;
import com.melsatra.insta360one.app.OneApplication;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

/** The account screens against the local replacement of the backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void start() {
        // The signed-in user is reached through LoginUser's static instance, so it must be cleared
        // for each test's null checks and prefilled account to depend only on that test.
        LoginUser.clean();
    }

    /**
     * Each account field is a compound view whose text box is the child with id
     * account_edittext_edittext, so the outer id picks the field and the inner lookup reaches the
     * EditText.
     */
    private static void type(Activity a, int accountEditText, String text) {
        ((EditText) a.findViewById(accountEditText).findViewById(R.id.account_edittext_edittext)).setText(text);
    }

    /** Takes started activities off the queue until one of the given class shows up. */
    private static boolean startedNext(Activity a, Class<?> started) {
        // getNextStartedActivity removes the intent it returns, so every call consumes one started
        // activity; null means nothing has been started yet.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next != null && started.getName().equals(next.getComponent().getClassName());
    }

    /**
     * Polls for at most 500 rounds of 20 ms, about ten seconds, and returns quietly on timeout, so
     * the assertion after each call is what reports a failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Runs the queued main-thread work, where replies and view updates are delivered,
            // before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle after the condition holds, so work posted along with the awaited change
        // also runs before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signUpThenSignInAndAWrongPasswordIsReported() throws Exception {
        // The screen is given the account through the "account" extra, so only the password is
        // typed.
        Intent signupIntent = new Intent().putExtra("account", "fay@mail.example");
        AccountSignupActivity signup = Robolectric.buildActivity(AccountSignupActivity.class, signupIntent).setup().get();
        type(signup, R.id.account_signup_et_password, "abcd1234");
        signup.findViewById(R.id.account_signup_btn_signup).performClick();
        // The sign-up reply arrives asynchronously, and the user appears in LoginUser only once it
        // has been handled.
        waitFor(() -> LoginUser.getInstance() != null);
        assertEquals("fay@mail.example", LoginUser.getInstance().getAccount());
        assertEquals(AccountSuccessActivity.class.getName(),
                shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
        // Removes the signed-up user, so the sign-in below starts with no user and the null check
        // after the wrong password is meaningful.
        LoginUser.clean();

        Intent signinIntent = new Intent().putExtra("account", "fay@mail.example");
        AccountSigninActivity signin = Robolectric.buildActivity(AccountSigninActivity.class, signinIntent).setup().get();
        type(signin, R.id.account_signin_et_pwd, "wrong-pass");
        signin.findViewById(R.id.account_signin_btn_signin).performClick();
        // The button is disabled while the request runs, and the next wait treats its re-enabling
        // as the sign that the wrong-password reply has been handled.
        assertFalse(signin.findViewById(R.id.account_signin_btn_signin).isEnabled());
        waitFor(() -> signin.findViewById(R.id.account_signin_btn_signin).isEnabled());
        assertNull(LoginUser.getInstance());
        // A failed sign-in keeps the screen open for another try.
        assertFalse(signin.isFinishing());

        type(signin, R.id.account_signin_et_pwd, "abcd1234");
        signin.findViewById(R.id.account_signin_btn_signin).performClick();
        waitFor(signin::isFinishing);
        assertTrue(signin.isFinishing());
        // A successful sign-in finishes the screen with result code 1007.
        assertEquals(1007, shadowOf(signin).getResultCode());
        assertEquals("fay@mail.example", LoginUser.getInstance().getAccount());
        // the account goes to the community's user store
        Realm realm = OneApplication.getInstance().getRealm();
        // The community user record may be written after the screen finishes, so it is polled by
        // the new user's uid.
        waitFor(() -> DBHelper.dbQueryUserInfo(realm, LoginUser.getInstance().getUid()) != null);
        assertNotNull(DBHelper.dbQueryUserInfo(realm, LoginUser.getInstance().getUid()));
    }

    @Test
    public void theSignInScreenOffersTheLastAccount() {
        // Builds a LoginUser as if this account had signed in earlier; the index screen is
        // expected to prefill its account field from it and to enable the next-step button.
        LoginUser.build("gus@mail.example", "t", 5, null, null);
        AccountSigninIndexActivity index = Robolectric.buildActivity(AccountSigninIndexActivity.class).setup().get();
        assertEquals("gus@mail.example", ((EditText) index.findViewById(R.id.account_signin_index_et_account)
                .findViewById(R.id.account_edittext_edittext)).getText().toString());
        assertTrue(index.findViewById(R.id.account_signin_index_btn_next_step).isEnabled());
    }

    @Test
    public void resetThePasswordWithTheMailedCaptcha() throws Exception {
        // Creates the account directly through the API and blocks until the reply, so the reset
        // screen works on an existing account.
        AirRxNetworkHelper.pack(AirApi.signup("hal@mail.example", "abcd1234", "one_android"), SignupResultData.class)
                .toBlocking().single();
        AccountResetPasswordActivity reset = Robolectric.buildActivity(AccountResetPasswordActivity.class).setup().get();
        type(reset, R.id.reset_password_index_et_account, "hal@mail.example");
        reset.findViewById(R.id.reset_password_btn_send).performClick();
        // The confirm button exists only once the screen has moved to its validation step, so the
        // test waits for that and for the captcha to be recorded.
        waitFor(() -> LocalBackend.captchaMailedTo("hal@mail.example") != null
                && reset.findViewById(R.id.reset_password_validation_btn_confirm) != null);
        // Types the captcha that LocalBackend recorded for this address.
        type(reset, R.id.reset_password_validation_et_captcha, LocalBackend.captchaMailedTo("hal@mail.example"));
        type(reset, R.id.reset_password_validation_et_password, "efgh5678");
        reset.findViewById(R.id.reset_password_validation_btn_confirm).performClick();
        // peek leaves the intent queued so that the next line can take it and check its class.
        waitFor(() -> shadowOf(reset).peekNextStartedActivity() != null);
        assertEquals(AccountSuccessActivity.class.getName(),
                shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        // Signs in with the new password through the blocking call; if the observable emits an
        // error, single() throws and the test fails.
        AirRxNetworkHelper.pack(AirApi.signin("hal@mail.example", "efgh5678"), SigninResultData.class)
                .toBlocking().single();
    }

    @Test
    public void theResetScreenTurnedBeforeItsFirstStepStillResetsThePassword() throws Exception {
        AirRxNetworkHelper.pack(AirApi.signup("jan@mail.example", "abcd1234", "one_android"), SignupResultData.class)
                .toBlocking().single();
        // recreate() destroys and rebuilds the activity before anything is typed, as a rotation
        // would, and get() returns the new instance that the rest of the flow uses.
        AccountResetPasswordActivity reset = Robolectric.buildActivity(AccountResetPasswordActivity.class).setup().recreate().get();
        type(reset, R.id.reset_password_index_et_account, "jan@mail.example");
        reset.findViewById(R.id.reset_password_btn_send).performClick();
        waitFor(() -> LocalBackend.captchaMailedTo("jan@mail.example") != null
                && reset.findViewById(R.id.reset_password_validation_btn_confirm) != null);
        type(reset, R.id.reset_password_validation_et_captcha, LocalBackend.captchaMailedTo("jan@mail.example"));
        type(reset, R.id.reset_password_validation_et_password, "efgh5678");
        reset.findViewById(R.id.reset_password_validation_btn_confirm).performClick();
        // Each poll consumes one started activity until an AccountSuccessActivity intent is the
        // one taken.
        waitFor(() -> startedNext(reset, AccountSuccessActivity.class));
        AirRxNetworkHelper.pack(AirApi.signin("jan@mail.example", "efgh5678"), SigninResultData.class)
                .toBlocking().single();
        // Runs what is still queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCaptchaSentAgainStillResetsThePassword() throws Exception {
        AirRxNetworkHelper.pack(AirApi.signup("ida@mail.example", "abcd1234", "one_android"), SignupResultData.class)
                .toBlocking().single();
        // the user stepped back from the validation step with a second of its countdown left
        SettingPref.setResetPwdEmail(RuntimeEnvironment.getApplication(), "ida@mail.example");
        // With the reset email and a one-second countdown stored, the screen opens as if the
        // validation step had been left mid-countdown.
        SettingPref.setCountDownNum(RuntimeEnvironment.getApplication(), 1);
        AccountResetPasswordActivity reset = Robolectric.buildActivity(AccountResetPasswordActivity.class).setup().get();
        type(reset, R.id.reset_password_index_et_account, "ida@mail.example");
        reset.findViewById(R.id.reset_password_btn_send).performClick();
        // The test waits for the validation step's resend button to exist and become enabled,
        // after the leftover second has run down.
        waitFor(() -> reset.findViewById(R.id.reset_password_validation_btn_send) != null
                && reset.findViewById(R.id.reset_password_validation_btn_send).isEnabled());
        reset.findViewById(R.id.reset_password_validation_btn_send).performClick();
        // The password field's enabled state is part of the wait because confirm is asserted
        // enabled right after the fields are typed.
        waitFor(() -> LocalBackend.captchaMailedTo("ida@mail.example") != null
                && reset.findViewById(R.id.reset_password_validation_et_password).isEnabled());
        type(reset, R.id.reset_password_validation_et_captcha, LocalBackend.captchaMailedTo("ida@mail.example"));
        type(reset, R.id.reset_password_validation_et_password, "efgh5678");
        View confirm = reset.findViewById(R.id.reset_password_validation_btn_confirm);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        waitFor(() -> startedNext(reset, AccountSuccessActivity.class));
        AirRxNetworkHelper.pack(AirApi.signin("ida@mail.example", "efgh5678"), SigninResultData.class)
                .toBlocking().single();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCancelledThirdPartySignInIsReportedAndTheScreenUnlocks() throws Exception {
        // Logs out of the Facebook SDK first, so a session left from elsewhere does not skip its
        // login activity.
        LoginManager.getInstance().logOut();
        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        // Registers a package with the Facebook app's name in the shadow package manager, so the
        // screen finds it installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebookApp);
        AccountSignupIndexActivity index = Robolectric.buildActivity(AccountSignupIndexActivity.class).setup().get();
        View facebook = index.findViewById(R.id.account_signup_index_ll_facebook);
        facebook.performClick();
        // The entry is disabled while the third-party login is running.
        assertFalse(facebook.isEnabled());

        // The SDK starts its login activity for a result; the test answers it with RESULT_CANCELED
        // instead of running it.
        ShadowActivity.IntentForResult login = shadowOf(index).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
        shadowOf(index).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        // After the cancel, the entry must be enabled again, the screen must stay open and no user
        // may be signed in.
        waitFor(facebook::isEnabled);
        assertTrue(facebook.isEnabled());
        assertFalse(index.isFinishing());
        assertNull(LoginUser.getInstance());
    }
}
