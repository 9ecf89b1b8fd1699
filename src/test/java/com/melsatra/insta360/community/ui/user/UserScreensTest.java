package com.melsatra.insta360.community.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.melsatra.backend.LocalBackend;
import com.melsatra.insta360.R;
import com.melsatra.insta360.community.event.AirCommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItem;
import com.melsatra.insta360.frameworks.FoundationTestApp;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.model.api.AirApi;
import com.melsatra.insta360.model.api.AirRxNetworkHelper;
import com.melsatra.insta360.model.api.airresult.DoFollowResultData;
import com.melsatra.insta360.model.api.airresult.GetProfileResultData;
import com.melsatra.insta360.model.api.airresult.SignupResultData;
import com.melsatra.insta360.model.application.GroupsRealmLibraryModule;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The user-side community screens against the backend replacement, through AirCommunityController. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationTestApp.class)
public class UserScreensTest {

    private static int sCount;

    public static class UnreadCountChanges {
        int mCount;

        @Subscribe
        public void onEvent(AirCommunityNotificationUnReadCountChangeEvent event) {
            mCount++;
        }
    }

    @Before
    public void start() throws Exception {
        LocalBackend.start();
        LoginUser.clean();
        // the default Realm as OneApplication sets it up; the controller keeps users and posts there
        Realm.init(RuntimeEnvironment.getApplication());
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("air.realm")
                .modules(new GroupsRealmLibraryModule()).deleteRealmIfMigrationNeeded().build());
        AirCommunityController controller = AirCommunityController.getInstance();
        if (!controller.isAlive()) {
            controller.start();
        }
        CountDownLatch ready = new CountDownLatch(1);
        new Handler(controller.getLooper()).post(ready::countDown);
        ready.await();
    }

    /** A new account on the backend; signed in when asked. */
    private static SignupResultData user(String name, boolean signIn) {
        SignupResultData user = AirRxNetworkHelper.pack(AirApi.signup(name + sCount++ + "@mail.example", "pw", "one_android"),
                SignupResultData.class).toBlocking().single();
        if (signIn) {
            LoginUser.build(user.account.username, user.userToken, user.account.id, user.account.password_tag, null);
        }
        return user;
    }

    /** Signs the follower in to follow the user (the backend leaves the user a notice), then signs the user back in. */
    private static void follow(SignupResultData follower, SignupResultData user) {
        LoginUser.build(follower.account.username, follower.userToken, follower.account.id, follower.account.password_tag, null);
        AirRxNetworkHelper.pack(AirApi.doFollow(user.account.id), DoFollowResultData.class).toBlocking().single();
        LoginUser.build(user.account.username, user.userToken, user.account.id, user.account.password_tag, null);
    }

    private static GetProfileResultData profile(int userId) {
        return AirRxNetworkHelper.pack(AirApi.getProfile(userId), GetProfileResultData.class).toBlocking().single();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(Activity screen) throws InterruptedException {
        screen.findViewById(R.id.headerBar_extra_text).performClick();
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void editNicknameGenderAndDescription() throws Exception {
        int me = user("pat", true).account.id;

        NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class,
                new Intent().putExtra(ProfileItem.KEY_NICK_NAME, "pat")).setup().get();
        ((EditText) nick.findViewById(R.id.user_nick_name_nick_name)).setText("Patty");
        assertEquals("5/16", ((android.widget.TextView) nick.findViewById(R.id.user_nick_name_text_count)).getText().toString());
        save(nick);

        GenderActivity gender = Robolectric.buildActivity(GenderActivity.class,
                new Intent().putExtra(ProfileItem.KEY_GENDER, -1)).setup().get();
        RecyclerView genders = gender.findViewById(R.id.user_gender_list);
        genders.measure(0, 0);
        genders.layout(0, 0, 480, 800);
        genders.getChildAt(2).performClick();
        save(gender);

        DescriptionActivity description = Robolectric.buildActivity(DescriptionActivity.class,
                new Intent().putExtra(ProfileItem.KEY_DESCRIPTION, "")).setup().get();
        ((EditText) description.findViewById(R.id.user_description_text)).setText("Shoots in 360");
        save(description);

        GetProfileResultData saved = profile(me);
        assertEquals("Patty", saved.account.nickname);
        assertEquals(1, saved.account.gender);
        assertEquals("Shoots in 360", saved.account.description);
    }

    @Test
    public void theUnreadNoticeCountIsPolledAndPosted() throws Exception {
        SignupResultData me = user("una", true);
        follow(user("fan", false), me);
        UnreadCountChanges posted = new UnreadCountChanges();
        EventBus.getDefault().register(posted);
        BackgroundTaskController tasks = BackgroundTaskController.getInstance();
        tasks.start();
        // a start made earlier in this process polls again at its next round
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        waitFor(() -> tasks.getUnReadNotificationCount() == 1);
        assertEquals(1, tasks.getUnReadNotificationCount());
        assertEquals(1, posted.mCount);

        follow(user("fan", false), me);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        waitFor(() -> tasks.getUnReadNotificationCount() == 2);
        assertEquals(2, posted.mCount);
        EventBus.getDefault().unregister(posted);
    }
}
