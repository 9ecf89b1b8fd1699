/*
 * Runs AirApi requests against LocalBackend, which is started before every test. call wraps a
 * request with AirRxNetworkHelper.pack and blocks for its single result. errorOf expects the
 * request to fail and returns the InstaApiError code. The tests cover account refusals,
 * third-party binding, a LoginUser session surviving a restart, and the app-start records held on
 * the backend.
 */
package com.melsatra.insta360.model.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.backend.LocalBackend;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.model.api.airresult.BindSignInResultData;
import com.melsatra.insta360.model.api.airresult.CheckTokenResultData;
import com.melsatra.insta360.model.api.airresult.CheckTypeResultData;
import com.melsatra.insta360.model.api.airresult.DoBindResultData;
import com.melsatra.insta360.model.api.airresult.FetchIPResultData;
import com.melsatra.insta360.model.api.airresult.FetchLocationResultData;
import com.melsatra.insta360.model.api.airresult.SendCaptchaResultData;
import com.melsatra.insta360.model.api.airresult.SigninResultData;
import com.melsatra.insta360.model.api.airresult.SignoutResultData;
import com.melsatra.insta360.model.api.airresult.SignupResultData;
import com.melsatra.insta360.model.api.airresult.UpdateSplashResultData;
import com.melsatra.insta360.model.api.airresult.UpdateTranslationResultData;
import com.melsatra.insta360.model.api.airresult.UpdateWebPagesResultData;
import com.melsatra.insta360.model.api.airresult.UpgradeResultData;
import com.melsatra.insta360.model.api.support.InstaApiError;
import com.melsatra.insta360.model.api.support.InstaApiResult;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import rx.Observable;

/** The backend jobs through AirApi, against the local replacement of the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AirApiBackendTest.App.class)
public class AirApiBackendTest {

    /** FrameworksApplication registers itself on EventBus, which needs one subscriber method. */
    public static class App extends FrameworksApplication {
        @Subscribe
        public void onEvent(BaseEvent event) {
        }
    }

    @Before
    public void startBackend() {
        // Started before every test, so each request below has a backend to reach.
        LocalBackend.start();
    }

    /** The start's records go: the next test's app start finds a backend that offers nothing. */
    @After
    public void forgetTheStartRecords() {
        for (String record : new String[]{"splash", "webPage", "upgrade", "translation"}) {
            LocalBackend.hold(record, "one_android", null);
        }
        LocalBackend.hold("location/127.0.0.1", null, null);
    }

    /**
     * Blocks the test thread until the packed request emits its one value; a refusal surfaces as
     * an InstaApiError thrown from here.
     */
    private static <T> T call(Observable<InstaApiResult> request, Class<T> result) {
        return AirRxNetworkHelper.pack(request, result).toBlocking().single();
    }

    /**
     * The result class only gives the call a target type, since a refused request never yields a
     * value. If the request succeeds the test fails, and the return of 0 after fail is only there
     * to satisfy the compiler.
     */
    private static int errorOf(Observable<InstaApiResult> request) {
        try {
            call(request, SignoutResultData.class);
        } catch (InstaApiError e) {
            return e.errorCode;
        }
        fail("the backend accepted the request");
        return 0;
    }

    /** Sign-up, sign-in and the reset itself are the account screens' (AccountScreensTest); these are their refusals. */
    @Test
    public void anUnknownOrTakenAccountAndAWrongCaptchaAreRefused() {
        // checkType refuses an address that no one has signed up with. After one signup, a second
        // signup with the same address is refused with a different code.
        assertEquals(1001, errorOf(AirApi.checkType("ann@mail.example")));
        call(AirApi.signup("ann@mail.example", "secret1", "one_android"), SignupResultData.class);
        assertEquals(1000, errorOf(AirApi.signup("ann@mail.example", "other", "one_android")));

        call(AirApi.sendCaptcha("ann@mail.example", "forgetAccountPassword"), SendCaptchaResultData.class);
        String captcha = LocalBackend.captchaMailedTo("ann@mail.example");
        // Appending "0" to the mailed captcha, so "1234" becomes "12340", gives a value that
        // cannot match, and the reset is refused.
        assertEquals(1004, errorOf(AirApi.resetPassword("ann@mail.example", "new-pass", captcha + "0")));
    }

    @Test
    public void bindAnEmailToAThirdPartyLogin() {
        // No email is bound to this token yet, so signing in with it is refused.
        assertEquals(1001, errorOf(AirApi.bindSignIn("facebook", "fb-token-1", "{}")));
        // the first attempt sends no password; an email with a password account asks for it
        call(AirApi.signup("cid@mail.example", "pw", "one_android"), SignupResultData.class);
        assertEquals(1002, errorOf(AirApi.doBind("facebook", "fb-token-1", "Cid F", "cid@mail.example",
                "one_android", null, null)));
        DoBindResultData bound = call(AirApi.doBind("facebook", "fb-token-1", "Cid F", "cid@mail.example",
                "one_android", "pw", null), DoBindResultData.class);

        // The same platform and token now sign into the account made by the bind: same id, with
        // the email as username.
        BindSignInResultData again = call(AirApi.bindSignIn("facebook", "fb-token-1", "{}"), BindSignInResultData.class);
        assertEquals(bound.account.id, again.account.id);
        assertEquals("cid@mail.example", again.account.username);
        // a new email for a new third-party login makes an account with no password of its own
        call(AirApi.doBind("wechat", "wx-token-2", "Dee", "dee@mail.example", "one_android", null, null),
                DoBindResultData.class);
        // An account created through a third-party bind reports type "bind" and the platform it
        // was bound with.
        CheckTypeResultData type = call(AirApi.checkType("dee@mail.example"), CheckTypeResultData.class);
        assertEquals("bind", type.type);
        assertEquals("wechat", type.bind.platform);
        // Binding the same email again with another wechat token is refused.
        assertEquals(1009, errorOf(AirApi.doBind("wechat", "wx-token-3", "Dee", "dee@mail.example",
                "one_android", null, null)));
    }

    @Test
    public void loginUserKeepsTheSessionAfterARestart() throws Exception {
        SigninResultData signup = call(AirApi.signup("eve@mail.example", "pw", "one_android"), SigninResultData.class);
        LoginUser.build("eve@mail.example", signup.userToken, signup.account.id, signup.account.password_tag, null);

        // Clearing the static instance by reflection mimics a restart. resume() then has to
        // rebuild the session from what build() stored, and checkToken confirms the backend still
        // accepts that token.
        Field instance = LoginUser.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LoginUser.resume();

        assertEquals("eve@mail.example", LoginUser.getInstance().getAccount());
        CheckTokenResultData token = call(AirApi.checkToken(), CheckTokenResultData.class);
        assertEquals(signup.account.id, token.account.id);
        // After clean(), a fresh resume() finds nothing to restore and the instance stays null.
        LoginUser.clean();
        instance.set(null, null);
        LoginUser.resume();
        assertNull(LoginUser.getInstance());
    }

    @Test
    public void theStartRequestsAnswerWithWhatTheBackendHolds() {
        // Held under the same IP key that fetchIP reports, so fetchLocation finds this record.
        JSONObject location = new JSONObject();
        location.put("country", "PT");
        location.put("city", "Porto");
        LocalBackend.hold("location/127.0.0.1", null, location);
        JSONObject splash = new JSONObject();
        splash.put("id", 7);
        // holdFile returns the URL it serves the bytes under; the record stores it, and the answer
        // is compared with it.
        splash.put("url", LocalBackend.holdFile("splash-7.zip", new byte[]{1, 2}));
        LocalBackend.hold("splash", "one_android", splash);
        JSONObject pages = new JSONObject();
        pages.put("refresh_code", 3);
        pages.put("pages", JSONObject.parseObject("{\"privacy_policy\":\"<p>policy</p>\"}"));
        LocalBackend.hold("webPage", "one_android", pages);
        JSONObject version = new JSONObject();
        version.put("version_code", 20);
        version.put("version", "2.0.0");
        version.put("download_url", LocalBackend.holdFile("app-20.apk", new byte[]{3}));
        LocalBackend.hold("upgrade", "one_android", version);
        JSONObject translation = new JSONObject();
        translation.put("version", 5L);
        translation.put("url", LocalBackend.holdFile("translation-5.zip", new byte[]{4}));
        LocalBackend.hold("translation", "one_android", translation);

        assertEquals("127.0.0.1", call(AirApi.fetchIP(), FetchIPResultData.class).ip);
        assertEquals("Porto", call(AirApi.fetchLocation(), FetchLocationResultData.class).city);
        UpdateSplashResultData splashData = call(AirApi.updateSplash("one_android"), UpdateSplashResultData.class);
        assertEquals(7, splashData.id);
        assertEquals(splash.getString("url"), splashData.url);
        UpdateWebPagesResultData web = call(AirApi.updateWebPages("one_android"), UpdateWebPagesResultData.class);
        assertEquals(3, web.refresh_code);
        // The assertion holds only because the PRIVACY_POLICY constant names the "privacy_policy"
        // key held above.
        assertEquals("<p>policy</p>", web.pages.get(UpdateWebPagesResultData.PRIVACY_POLICY));
        UpgradeResultData upgrade = call(AirApi.upgrade("one_android", ""), UpgradeResultData.class);
        assertEquals(20, upgrade.version_code);
        assertEquals(version.getString("download_url"), upgrade.downloadUrl);
        UpdateTranslationResultData pack = call(AirApi.updateTranslation("one_android"), UpdateTranslationResultData.class);
        assertEquals(5L, pack.version);
        // An app with no held upgrade record gets an answer with a null downloadUrl rather than an
        // error.
        assertNull(call(AirApi.upgrade("other_app", ""), UpgradeResultData.class).downloadUrl);
    }
}
