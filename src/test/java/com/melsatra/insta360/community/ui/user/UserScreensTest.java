/*
 * Drives the user-side community screens under Robolectric against a live API, calling AirApi
 * through AirRxNetworkHelper and blocking on each reply. Helpers sign up fresh accounts, sign one
 * in by building LoginUser and posting a login event, and seed follows, likes and posts straight
 * through the API. The tests then build activities, lay out their RecyclerViews by hand so rows
 * exist, tap views, and poll with waitFor until asynchronous results reach the screen. Most tests
 * finish by reading the profile or the post list back from the API, so what was stored is checked
 * as well as what was shown.
 */
package com.melsatra.insta360.community.ui.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengProfilePageAnalytics;
import com.melsatra.insta360.community.event.AirCommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360.community.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.ui.community.BaseCommunityAdapter;
import com.melsatra.insta360.community.ui.community.ContentPublishedActivity;
import com.melsatra.insta360.community.ui.community.data.ContentPublishedData;
import com.melsatra.insta360.community.ui.community.data.FollowData;
import com.melsatra.insta360.community.ui.community.data.NotificationData;
import com.melsatra.insta360.community.ui.community.data.PostData;
import com.melsatra.insta360.community.ui.community.data.PostImageData;
import com.melsatra.insta360.community.ui.community.view.PostImageView;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItem;
import com.melsatra.insta360.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.model.api.AirApi;
import com.melsatra.insta360.model.api.AirRxNetworkHelper;
import com.melsatra.insta360.model.api.airresult.CreatePostResultData;
import com.melsatra.insta360.model.api.airresult.DeleteShareResultData;
import com.melsatra.insta360.model.api.airresult.DoFollowResultData;
import com.melsatra.insta360.model.api.airresult.DoLikeResultData;
import com.melsatra.insta360.model.api.airresult.GetProfileResultData;
import com.melsatra.insta360.model.api.airresult.ListMyShareResultData;
import com.melsatra.insta360.model.api.airresult.SignupResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;
import com.melsatra.insta360.model.api.airresult.struct.ApiSharePost;
import com.melsatra.insta360.model.api.airresult.struct.ApiShareWork;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.camera.CameraHost;
import com.melsatra.insta360.ui.setting.logo.CropActivityTest;
import com.melsatra.onecamera.device.CameraDevice;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import okio.Okio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The user-side community screens against the backend replacement, through AirCommunityController. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    private static int sCount;

    /**
     * EventBus subscriber that counts unread-count change events; the polling test registers it
     * only around its two polls, so mCount is the number of changes announced in that window.
     */
    public static class UnreadCountChanges {
        int mCount;

        @Subscribe
        public void onEvent(AirCommunityNotificationUnReadCountChangeEvent event) {
            // Counts events only; the count value itself is read from BackgroundTaskController.
            mCount++;
        }
    }

    /** The start (OneApplication) has joined the modules and begun the community's worker: wait until it runs. */
    @Before
    public void start() throws Exception {
        // Clears any login left by an earlier test, so each test acts only as the accounts it
        // signs up itself.
        LoginUser.clean();
        CountDownLatch ready = new CountDownLatch(1);
        // The latch is counted down only when the controller's looper runs the posted runnable, so
        // await() returns once that looper is processing messages.
        new Handler(AirCommunityController.getInstance().getLooper()).post(ready::countDown);
        ready.await();
    }

    /** A new account on the backend; signed in when asked. */
    private static SignupResultData user(String name, boolean signIn) {
        // toBlocking().single() waits for the signup reply and throws if it errors or yields no
        // result, so a failed signup stops the test at this line.
        SignupResultData user = AirRxNetworkHelper.pack(AirApi.signup(name + sCount++ + "@mail.example", "pw", "one_android"),
                SignupResultData.class).toBlocking().single();
        if (signIn) {
            signIn(user);
        }
        return user;
    }

    /** Signs the follower in to follow the user (the backend leaves the user a notice), then signs the user back in. */
    private static void follow(SignupResultData follower, SignupResultData user) {
        // The follow request goes out while the follower is the built login, so the backend
        // records the follower following the user; rebuilding the user's login afterwards restores
        // the account the test acts as, without posting a login event.
        LoginUser.build(follower.account.username, follower.userToken, follower.account.id, follower.account.password_tag, null);
        AirRxNetworkHelper.pack(AirApi.doFollow(user.account.id), DoFollowResultData.class).toBlocking().single();
        LoginUser.build(user.account.username, user.userToken, user.account.id, user.account.password_tag, null);
    }

    /** As a sign-in does: the account controller hands the account to the community's user store and tells of the login. */
    private static void signIn(SignupResultData user) {
        // LoginUser is built before the community store gets the account and before the event is
        // posted, so anything reacting to the login already finds the new account signed in.
        LoginUser.build(user.account.username, user.userToken, user.account.id, user.account.password_tag, null);
        AirCommunityController.getInstance().addUserInfo(0, user.account);
        EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(0));
    }

    /** A public post of the signed-in user. */
    private static String post(String title) {
        // isPublic is set so the post appears on the user's home; the last test leaves it unset to
        // get an unlisted post.
        ApiSharePost post = new ApiSharePost();
        post.isPublic = true;
        post.title = title;
        // Returns the new share's id, which the likes test passes to doLike.
        return AirRxNetworkHelper.pack(AirApi.createPost(post), CreatePostResultData.class).toBlocking().single().share.id;
    }

    /**
     * Measures and lays the list out at 480×4000 so the adapter binds its rows; only after this
     * pass can findViewById on the activity reach views that live inside list rows.
     */
    private static BaseCommunityAdapter listOf(Activity screen, int list) {
        RecyclerView view = screen.findViewById(list);
        view.measure(0, 0);
        view.layout(0, 0, 480, 4000);
        return (BaseCommunityAdapter) view.getAdapter();
    }

    /**
     * The follow button is looked up only after the home list is laid out, since the lookup relies
     * on the list's rows being bound.
     */
    private static View followButton(Activity home) {
        listOf(home, R.id.user_home_list);
        return home.findViewById(R.id.community_user_follow);
    }

    private static String followButtonText(Activity home) {
        return ((TextView) followButton(home).findViewById(R.id.follow_state_text)).getText().toString();
    }

    private static String followerCount(Activity home) {
        // Same layout pass as followButton, so the count view has been bound before it is read.
        listOf(home, R.id.user_home_list);
        return ((TextView) home.findViewById(R.id.community_user_follower_count)).getText().toString();
    }

    /**
     * Sorted so the asserts do not depend on the order the backend or the adapter returns posts:
     * titles [second, first] become [first, second].
     */
    private static List<String> titles(List<Post> posts) {
        List<String> titles = new ArrayList<>();
        for (Post post : posts) {
            titles.add(post.getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    private static GetProfileResultData profile(int userId) {
        return AirRxNetworkHelper.pack(AirApi.getProfile(userId), GetProfileResultData.class).toBlocking().single();
    }

    /**
     * Polls up to 500 rounds of 20 ms, about 10 s, idling the main looper each round so callbacks
     * posted there run. It returns quietly on timeout and leaves the caller's assert to fail.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs work posted in the same round that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(Activity screen) throws InterruptedException {
        // On the editing screens the header bar's extra text is the save action; the test treats
        // the screen finishing as the end of the save.
        screen.findViewById(R.id.headerBar_extra_text).performClick();
        waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }

    /** Taps a row of the profile screen and opens the editing screen it starts. */
    private static <T extends Activity> T openRow(ProfileActivity profile, int row, Class<T> screen) {
        // Laid out at 480×2000 so getChildAt reaches the row that will be tapped.
        RecyclerView rows = profile.findViewById(R.id.user_profile_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        rows.getChildAt(row).performClick();
        // The tap only records the intent in the shadow; building the activity from that same
        // intent gives it whatever extras the profile put in.
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Rows are read by child index after a layout pass; the tests show row 1 holding the nickname,
     * row 2 the description and row 3 the gender.
     */
    private static String rowValue(ProfileActivity profile, int row) {
        RecyclerView rows = profile.findViewById(R.id.user_profile_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        return ((TextView) rows.getChildAt(row).findViewById(R.id.tv_info_value)).getText().toString();
    }

    @Test
    public void editNicknameGenderAndDescriptionFromTheProfile() throws Exception {
        int me = user("pat", true).account.id;
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Waits until the gender row has any text, which marks the profile as loaded, then expects
        // a new account's gender to read "Not set".
        waitFor(() -> !rowValue(profile, 3).isEmpty());
        assertEquals("Not set", rowValue(profile, 3));

        NickNameActivity nick = openRow(profile, 1, NickNameActivity.class);
        // The nickname editor opens prefilled with the value the profile row shows.
        assertEquals(rowValue(profile, 1), ((EditText) nick.findViewById(R.id.user_nick_name_nick_name)).getText().toString());
        ((EditText) nick.findViewById(R.id.user_nick_name_nick_name)).setText("Patty");
        // The counter shows typed length over the limit: "Patty" has 5 characters, so it reads
        // 5/16.
        assertEquals("5/16", ((TextView) nick.findViewById(R.id.user_nick_name_text_count)).getText().toString());
        save(nick);
        // the profile reloads on the update
        waitFor(() -> rowValue(profile, 1).equals("Patty"));
        assertEquals("Patty", rowValue(profile, 1));

        GenderActivity gender = openRow(profile, 3, GenderActivity.class);
        RecyclerView genders = gender.findViewById(R.id.user_gender_list);
        genders.measure(0, 0);
        genders.layout(0, 0, 480, 800);
        // Child 2 of the gender list is the choice later shown as "Female" and stored as gender 1.
        genders.getChildAt(2).performClick();
        save(gender);
        waitFor(() -> rowValue(profile, 3).equals("Female"));
        assertEquals("Female", rowValue(profile, 3));

        DescriptionActivity description = openRow(profile, 2, DescriptionActivity.class);
        ((EditText) description.findViewById(R.id.user_description_text)).setText("Shoots in 360");
        save(description);
        waitFor(() -> rowValue(profile, 2).equals("Shoots in 360"));
        assertEquals("Shoots in 360", rowValue(profile, 2));

        // Reads the account back from the API, so each edit is checked as stored and not only as
        // displayed.
        GetProfileResultData saved = profile(me);
        assertEquals("Patty", saved.account.nickname);
        assertEquals(1, saved.account.gender);
        assertEquals("Shoots in 360", saved.account.description);
    }

    public static class UserUpdates {
        /**
         * A blocking queue lets the test wait for one event with a timeout instead of polling the
         * looper.
         */
        final BlockingQueue<AirCommunityUserUpdateEvent> mEvents = new LinkedBlockingQueue<>();

        @Subscribe
        public void onEvent(AirCommunityUserUpdateEvent event) {
            mEvents.add(event);
        }
    }

    /** The colour at the centre of the picture the profile's avatar row shows, or 0 while it shows no loaded one. */
    private static int avatarColour(ProfileActivity profile) {
        RecyclerView rows = profile.findViewById(R.id.user_profile_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        Drawable shown = ((ImageView) rows.getChildAt(0).findViewById(R.id.iv_info_avatar)).getDrawable();
        // Any drawable that is not a bitmap, null included, reads as 0, which never equals the
        // opaque test colour.
        if (!(shown instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        // The centre pixel is read, so cropping at the edges of a solid picture does not change
        // the result.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void aPickedPictureIsCroppedAndUploadedAsTheAvatar() throws Exception {
        int me = user("ava", true).account.id;
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> !rowValue(profile, 3).isEmpty());
        ((RecyclerView) profile.findViewById(R.id.user_profile_list)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        File picked = new File(profile.getCacheDir(), "picked.png");
        // A solid 300×200 picture, so any crop of it keeps the colour 0xFF3366CC that the avatar
        // check looks for.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the picked file's Uri as the picker's result makes the profile start the crop
        // screen, whose intent is taken next.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        // The crop screen is built from the profile's intent and the crop is carried out through
        // CropActivityTest's helper.
        CropActivityTest.crop(Robolectric.buildActivity(CropPortraitActivity.class, crop).setup().get());

        // uploaded, the crop is the profile's avatar, which its row shows after the reload
        waitFor(() -> avatarColour(profile) == 0xFF3366CC);
        assertEquals(0xFF3366CC, avatarColour(profile));
        // The avatar URL now on the account is downloaded and compared byte for byte with
        // avatar.png in the cache directory.
        String avatar = profile(me).account.avatar;
        try (InputStream stored = new URL(avatar).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(profile.getCacheDir(), "avatar.png").toPath()),
                    Okio.buffer(Okio.source(stored)).readByteArray());
        }

        // an upload that fails is told, and the avatar stays
        UserUpdates updates = new UserUpdates();
        EventBus.getDefault().register(updates);
        // Uploads a path that was never written; the test expects a failure event rather than a
        // changed avatar.
        AirCommunityController.getInstance().uploadAvatar(1, new File(profile.getCacheDir(), "gone.png").getPath());
        // poll returns null after 10 s without an event, so a missing event fails on the next
        // line.
        AirCommunityUserUpdateEvent failed = updates.mEvents.poll(10, TimeUnit.SECONDS);
        EventBus.getDefault().unregister(updates);
        assertEquals(-16004, failed.getErrorCode());
        // the profile screen takes the event too (EventBus hands it on through the main looper)
        shadowOf(Looper.getMainLooper()).idle();
        // Both the avatar row and the stored avatar URL are unchanged after the failed upload.
        assertEquals(0xFF3366CC, avatarColour(profile));
        assertEquals(avatar, profile(me).account.avatar);
    }

    @Test
    public void theUnreadCountIsPolledAndTheMessagesScreenListsTheNotices() throws Exception {
        SignupResultData me = user("una", true);
        // A fresh follower follows una, which gives her one unread notice while she stays signed
        // in.
        follow(user("fan", false), me);
        UnreadCountChanges posted = new UnreadCountChanges();
        EventBus.getDefault().register(posted);
        // the start's poller asks again at its next round
        BackgroundTaskController tasks = BackgroundTaskController.getInstance();
        // Moves the main looper's clock on by 60 s so a delayed poll posted there becomes due;
        // waitFor then lets its reply arrive.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        waitFor(() -> tasks.getUnReadNotificationCount() == 1);
        assertEquals(1, tasks.getUnReadNotificationCount());
        // The count rose once in this window, and exactly one change event was posted for it.
        assertEquals(1, posted.mCount);

        // A second, distinct follower, since sCount gives the new "fan" account a new address,
        // takes the count to 2.
        follow(user("fan", false), me);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        waitFor(() -> tasks.getUnReadNotificationCount() == 2);
        assertEquals(2, posted.mCount);
        EventBus.getDefault().unregister(posted);

        // the messages screen: the notification tab carries the count; shown, it lists the notices,
        // which are then read, and the count goes
        ActivityController<MessageActivity> screen = Robolectric.buildActivity(MessageActivity.class).create();
        MessageActivity messages = screen.get();
        TabLayout tabs = messages.findViewById(R.id.community_message_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Notifications,", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("Messages", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());
        screen.start().resume().visible();
        // The adapter's data is keyed by section name, and "notification" holds the list this
        // screen fills.
        NotificationData notices = (NotificationData) listOf(messages, R.id.user_notification_list).getData().get("notification");
        // Waits for the list to fill and for the count to reach 0 together, since the notices are
        // marked read only after they are shown.
        waitFor(() -> notices.size() == 2 && tasks.getUnReadNotificationCount() == 0);
        assertEquals(2, notices.size());
        assertEquals(0, tasks.getUnReadNotificationCount());
        assertEquals("Notifications", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        // Selecting the second tab moves the pager to page 1.
        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) messages.findViewById(R.id.community_message_view_pager)).getCurrentItem());
    }

    @Test
    public void aUserHomeShowsThePostsAndFollowsAndUnfollows() throws Exception {
        // bob posts while signed in, then ann signs up and signs in, so bob's home is viewed by
        // another user.
        SignupResultData bob = user("bob", true);
        post("first");
        post("second");
        SignupResultData ann = user("ann", true);

        UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class,
                new Intent().putExtra("user_id", bob.account.id)).setup().get();
        BaseCommunityAdapter list = listOf(home, R.id.user_home_list);
        // The grid ("post_image") and the full list ("post") are separate data sections of one
        // adapter.
        PostImageData popular = (PostImageData) list.getData().get("post_image");
        PostData others = (PostData) list.getData().get("post");
        // Both sections load together, so once the full list holds both posts the grid is read
        // too.
        waitFor(() -> others.size() == 2);
        // the popular ones in the grid above, then all of the user's posts
        assertEquals(Arrays.asList("first", "second"), titles(others.getPostList()));
        assertEquals(Arrays.asList("first", "second"), titles(popular.getPostList()));

        // each tap turns the button and the follower count over at once
        assertEquals("Follow", followButtonText(home));
        followButton(home).performClick();
        waitFor(() -> "Following".equals(followButtonText(home)));
        assertEquals("1", followerCount(home));
        // The screen changes ahead of the request, so the stored follow is polled through the
        // profile before it is asserted.
        waitFor(() -> profile(bob.account.id).followed);
        assertTrue(profile(bob.account.id).followed);

        followButton(home).performClick();
        waitFor(() -> "Follow".equals(followButtonText(home)));
        assertEquals("0", followerCount(home));
        waitFor(() -> !profile(bob.account.id).followed);
        assertFalse(profile(bob.account.id).followed);
    }

    @Test
    public void theFollowerListAndTheLikedPosts() throws Exception {
        SignupResultData cat = user("cat", true);
        String liked = post("liked one");
        post("not liked");
        SignupResultData dan = user("dan", true);
        // dan, now signed in, follows cat and likes only the first of her two posts.
        AirRxNetworkHelper.pack(AirApi.doFollow(cat.account.id), DoFollowResultData.class).toBlocking().single();
        AirRxNetworkHelper.pack(AirApi.doLike(liked), DoLikeResultData.class).toBlocking().single();

        // With follow_or_following true the list shows cat's followers, which here is dan alone.
        FollowListActivity followers = Robolectric.buildActivity(FollowListActivity.class, new Intent()
                .putExtra("user_id", cat.account.id).putExtra("follow_or_following", true)).setup().get();
        FollowData users = (FollowData) listOf(followers, R.id.user_follow_list).getData().get("follow");
        waitFor(() -> users.size() == 1);
        assertEquals(dan.account.id, users.getValues().get(0).getUserId());

        // dan's liked posts, so only "liked one" is listed and "not liked" stays out.
        FavouritePostActivity favourites = Robolectric.buildActivity(FavouritePostActivity.class,
                new Intent().putExtra("user_id", dan.account.id)).setup().get();
        PostData posts = (PostData) listOf(favourites, R.id.user_favourite_post_list).getData().get("post");
        waitFor(() -> posts.size() == 1);
        assertEquals("liked one", posts.getPostList().get(0).getTitle());
    }

    /** The grid's post cells on the screen's list, laid out, in the order of its posts. */
    private static List<PostImageView> cells(Activity screen, int list) {
        // Only positions with a bound holder whose view is a PostImageView are kept, so other rows
        // drop out and the indexes count grid cells alone.
        RecyclerView view = screen.findViewById(list);
        List<PostImageView> cells = new ArrayList<>();
        // listOf is called on every round and lays the list out again before the count is read.
        for (int i = 0; i < listOf(screen, list).getItemCount(); i++) {
            RecyclerView.ViewHolder holder = view.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.itemView instanceof PostImageView) {
                cells.add((PostImageView) holder.itemView);
            }
        }
        return cells;
    }

    /** Long-presses the home grid's first cover and taps the first two covers of the selection it opens. */
    private static UserPostSelectActivity selectFirstTwo(UserHomeActivity home) {
        // The long press starts the selection for a result; it is only peeked, so the same intent
        // stays queued for getNextStartedActivityForResult later in the test.
        cells(home, R.id.user_home_list).get(0).mIvCover.performLongClick();
        UserPostSelectActivity selection = Robolectric.buildActivity(UserPostSelectActivity.class,
                shadowOf(home).peekNextStartedActivityForResult().intent).setup().get();
        cells(selection, R.id.user_post_select_list).get(0).mIvCover.performClick();
        cells(selection, R.id.user_post_select_list).get(1).mIvCover.performClick();
        // The header counts the tapped covers.
        assertEquals("2 selected", ((TextView) selection.findViewById(R.id.headerBar_title)).getText().toString());
        return selection;
    }

    @Test
    public void myOwnHomeSelectsPostsMakesThemPrivateAndDeletesThem() throws Exception {
        user("eli", true);
        post("keep");
        post("drop");
        post("lock");
        UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class,
                new Intent().putExtra("user_id", LoginUser.getInstance().getUid())).setup().get();
        PostImageData grid = (PostImageData) listOf(home, R.id.user_home_list).getData().get("post_image");
        waitFor(() -> grid.size() == 3);
        // The sorted grid titles confirm all three posts loaded on the owner's home.
        assertEquals(Arrays.asList("drop", "keep", "lock"), titles(grid.getPostList()));

        // a long press opens the selection on the same posts: the two tapped show their ticks, the other its empty circle
        UserPostSelectActivity selection = selectFirstTwo(home);
        List<PostImageView> cells = cells(selection, R.id.user_post_select_list);
        for (int i = 0; i < 3; i++) {
            // Tapped cells get the selected background resource, the untapped third one the plain
            // circle.
            assertEquals(i < 2 ? R.drawable.circle_selected_button : R.drawable.circle_select_button,
                    shadowOf(cells.get(i).mIvSelect.getBackground()).getCreatedFromResId());
        }
        // The second tapped cell's icon is checked by the resource it was created from.
        assertEquals(R.drawable.community_ic_following_n, shadowOf(cells.get(1).mIvSelect.getDrawable()).getCreatedFromResId());
        // Titles of the first two grid posts, the ones tapped, kept sorted to compare with the
        // backend below.
        List<String> picked = titles(grid.getPostList().subList(0, 2));
        selection.findViewById(R.id.user_post_select_private).performClick();
        waitFor(selection::isFinishing);
        // The selection finishes with result code 1016 after the private action, and that code is
        // passed on to the home.
        assertEquals(1016, shadowOf(selection).getResultCode());

        // both are private on the backend, and the home grid shows the lock on each
        ShadowActivity.IntentForResult select = shadowOf(home).getNextStartedActivityForResult();
        // The result is delivered to the home by hand through its shadow, taking the intent left
        // queued by the earlier peek.
        shadowOf(home).receiveResult(select.intent, 1016, null);
        List<String> privateOnes = new ArrayList<>();
        // Lists the signed-in user's own posts from the API and keeps the titles of those not
        // public.
        for (ApiPost mine : AirRxNetworkHelper.pack(AirApi.listMyShare(1, 21), ListMyShareResultData.class).toBlocking().single().postList) {
            if (!mine.isPublic) {
                privateOnes.add(mine.title);
            }
        }
        Collections.sort(privateOnes);
        assertEquals(picked, privateOnes);
        cells = cells(home, R.id.user_home_list);
        for (int i = 0; i < 3; i++) {
            // The first two cells, the ones made private, show the lock; the third keeps it gone.
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, cells.get(i).mIvLock.getVisibility());
        }

        // both deleted
        selection = selectFirstTwo(home);
        selection.findViewById(R.id.user_post_select_delete).performClick();
        waitFor(selection::isFinishing);
        // Deleting finishes the selection with result code 1017 instead.
        assertEquals(1017, shadowOf(selection).getResultCode());
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 1017, null);
        // The grid drops the two deleted posts as soon as the result is received, without waiting.
        assertEquals(1, grid.size());
        assertFalse(picked.contains(grid.getPostList().get(0).getTitle()));
        // The API's own list of the user's posts also holds only the one left.
        assertEquals(1, AirRxNetworkHelper.pack(AirApi.listMyShare(1, 21), ListMyShareResultData.class)
                .toBlocking().single().postList.size());

        // an unlisted post, in the list of those, under its title
        ApiSharePost hidden = new ApiSharePost();
        // isPublic is left at its default, so this post is not public.
        hidden.title = "hidden";
        AirRxNetworkHelper.pack(AirApi.createPost(hidden), CreatePostResultData.class).toBlocking().single();
        ContentPublishedActivity unlisted = Robolectric.buildActivity(ContentPublishedActivity.class).setup().get();
        ContentPublishedData shown = (ContentPublishedData) listOf(unlisted, R.id.community_content_published_recycler_view)
                .getData().get("content_published");
        waitFor(() -> shown.size() == 1);
        // Laid out again so the row bound for the new post can be found by its title view.
        listOf(unlisted, R.id.community_content_published_recycler_view);
        assertEquals("hidden", ((TextView) unlisted.findViewById(R.id.content_published_title)).getText().toString());
    }

    @Test
    public void aDeleteOnTheProfilePageIsCountedAsADelete() {
        // The call is checked through Robolectric's log: the newest entry under the analytics tag
        // must start with the event name.
        UmengProfilePageAnalytics.ProfilePage_ClickDelete(2);
        List<ShadowLog.LogItem> counted = ShadowLog.getLogsForTag("Logger: UmengAnalytics");
        assertTrue(counted.get(counted.size() - 1).msg.startsWith("ProfilePage_ClickDelete, "));
    }

    @Test
    public void myEmptyHomeRecoversThePostsSharedFromThePluggedCamera() throws Exception {
        // Plugs in a camera device and waits for AirCamera to report ready, so its serial can be
        // read.
        CameraDevice camera = CameraHost.plugIn();
        try {
            AirCamera.getInstance().init();
            waitFor(() -> AirCamera.getInstance().isReady());
            user("fay", true);
            ApiShareWork shot = new ApiShareWork();
            shot.type = ApiShareWork.TYPE_PANORAMA_PHOTO;
            // The work carries the plugged camera's serial, which links the post to this camera.
            shot.device_serial = AirCamera.getInstance().getSerial();
            ApiSharePost lost = new ApiSharePost();
            lost.items = Collections.singletonList(shot);
            String id = AirRxNetworkHelper.pack(AirApi.createPost(lost), CreatePostResultData.class).toBlocking().single().share.id;
            // The post is deleted at once, leaving the home empty while the camera still has a
            // post shared from it.
            AirRxNetworkHelper.pack(AirApi.deleteShare(id), DeleteShareResultData.class).toBlocking().single();

            UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class,
                    new Intent().putExtra("user_id", LoginUser.getInstance().getUid())).setup().get();
            // Lays out the list so the empty view's sync button is bound and can be clicked.
            listOf(home, R.id.user_home_list);
            home.findViewById(R.id.community_empty_sync_btn).performClick();
            // The dialog is shown asynchronously, so the test waits for its fragment tag before
            // reading its view.
            waitFor(() -> home.getFragmentManager().findFragmentByTag("EmptySync") != null);
            View dialog = ((DialogFragment) home.getFragmentManager().findFragmentByTag("EmptySync")).getView();
            TextView description = dialog.findViewById(R.id.dialog_air_recovery_description);
            assertEquals("Recover the posts " + LoginUser.getInstance().getAccount() + " shared from this camera.", description.getText().toString());
            dialog.findViewById(R.id.dialog_air_recovery_confirm).performClick();
            waitFor(() -> description.getText().toString().startsWith("Posts recovered"));
            // Any positive count passes; the pattern rejects 0 and leading zeros.
            assertTrue(description.getText().toString(), description.getText().toString()
                    .matches("Posts recovered: [1-9][0-9]*\\. Find them in \"Unlisted and published posts\"\\."));
        } finally {
            // Switched off in finally so a failed assert does not leave the camera plugged in;
            // waiting for ABSENT lets the disconnect finish before the next test.
            CameraHost.switchOff(camera);
            waitFor(() -> AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT);
        }
    }
}
