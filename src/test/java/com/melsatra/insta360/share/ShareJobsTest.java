/*
 * Runs the app's share flows end to end under Robolectric. Each test starts a share from a host
 * activity through AirShareManager, builds every screen the previous one started from that
 * screen's next started intent, taps its controls, and polls with until while export, upload and
 * render work completes. until also drains started services and records each export Request in
 * sExports, so a test can compare what was exported with what reached the local backend or the
 * receiving app. Screens opened through open are kept in sOpen and torn down after each test, and
 * the export manager's single instance is cleared before each test. Receiving apps exist only as
 * packages installed in the shadow package manager, and their answers are fed back as activity
 * results.
 */
package com.melsatra.insta360.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.flyco.tablayout.CommonTabLayout;
import com.melsatra.backend.LocalBackend;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Gps;
import com.melsatra.insta360.R;
import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.model.api.AirApi;
import com.melsatra.insta360.model.api.AirRxNetworkHelper;
import com.melsatra.insta360.model.api.airresult.ListMyShareResultData;
import com.melsatra.insta360.model.api.airresult.SignupResultData;
import com.melsatra.insta360.model.api.airresult.struct.ApiPost;
import com.melsatra.insta360.model.manager.AirExportManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.LocalWork;
import com.melsatra.insta360.model.thirdparty.facebook.TimeLine;
import com.melsatra.insta360.share.model.AirShareManager;
import com.melsatra.insta360.share.model.album.ShareAlbumUtils;
import com.melsatra.insta360.share.model.single.ShareCoverParams;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTargetUtils;
import com.melsatra.insta360.share.ui.ShareEntryActivity;
import com.melsatra.insta360.share.ui.ShareLinkSuccessActivity;
import com.melsatra.insta360.share.ui.album.ShareAlbumActivity;
import com.melsatra.insta360.share.ui.album.ShareMusicActivity;
import com.melsatra.insta360.share.ui.single.ShareCoverActivity;
import com.melsatra.insta360.share.ui.single.ShareEditActivity;
import com.melsatra.insta360.share.ui.single.ShareExportActivity;
import com.melsatra.insta360.share.ui.single.ShareTagActivity;
import com.melsatra.insta360.ui.thirdparty.ShareToActivity;
import com.melsatra.insta360.ui.view.player.BasePlayerView;
import com.melsatra.insta360one.Start;
import com.melsatra.insta360one.app.ShadowPlayServices;
import com.melsatra.live.GraphServer;
import com.melsatra.streetview.StreetViewServer;
import com.melsatra.weibo.MultimediaServer;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The share jobs as the gallery starts them: the share sheet, the entry router, the edit, export
 * and album screens, the link screens and the Facebook target chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    /**
     * Holds the photo and clip files a test writes. Works point at these paths, so the files last
     * until the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The activity every share starts from. next reads the intents it starts.
     */
    private FrameworksActivity mHost;

    @Before
    public void setUp() throws Exception {
        // the export manager reaches the application it was made with: each test has its own
        Field exports = AirExportManager.class.getDeclaredField("mInstance");
        exports.setAccessible(true);
        // Nulling the private static mInstance by reflection makes the manager be built again
        // against this test's application.
        exports.set(null, null);
        // The host also goes into sOpen, so tearDown destroys it along with the other screens.
        mHost = open(Robolectric.buildActivity(FrameworksActivity.class).setup());
        // a phone on WiFi with 1 GB free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        // The active network is a connected, available WiFi connection with subtype 0.
        shadowOf((ConnectivityManager) mHost.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The camera folder the local save writes into. The first test lists it and expects
        // exactly one file there.
        new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
        // Share targets become ready asynchronously. Waiting here lets a test show the share sheet
        // or name a target straight away.
        until(ShareTargetUtils::isShareTargetsReady);
    }

    @After
    public void tearDown() {
        // Takes each opened screen through pause, stop and destroy, in the order the lifecycle
        // requires.
        for (ActivityController<?> screen : sOpen) {
            screen.pause().stop().destroy();
        }
        sOpen.clear();
        // Both lists are static. Without clearing them, the next test would see this test's
        // screens and exports.
        sExports.clear();
        // what the bus still holds for the main thread is delivered before the looper is reset
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the user that signIn built, so a later test starts signed out.
        LoginUser.clean();
    }

    // the export requests the export service was started with
    private static final List<Request> sExports = new ArrayList<>();

    /** Runs the main looper until done, noting the export requests the app starts. */
    private static void until(BooleanSupplier done) {
        // Each pass first drains every service started since the last pass. It then gives the main
        // looper 10 ms of virtual time and sleeps 10 ms of real time so worker threads can post
        // their results. The loop ends once done holds or after 20 s of wall time, and the final
        // assertion fails the test if done still doesn't hold.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                // Only started services carrying a Request under the "request" extra are recorded.
                // The rest are drained and dropped.
                if (service.getSerializableExtra("request") instanceof Request) {
                    sExports.add((Request) service.getSerializableExtra("request"));
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // until declares no checked exceptions, so an interrupt becomes an AssertionError
                // and fails the test.
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private AirWork photo(String name) throws Exception {
        // 64 x 48 is a 4:3 frame, which the tests treat as a flat photo.
        return photo(name, 48);
    }

    private AirWork photo(String name, int height) throws Exception {
        // Writes a black JPEG, 64 pixels wide and of the given height, under name and wraps it in
        // a work whose local path is that file. A height of 32 gives the 2:1 shape the .insp
        // panorama tests use.
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(64, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        AirWork work = new AirWork();
        work.setLocalWork(new LocalWork(file.getAbsolutePath()));
        return work;
    }

    /** A 2 s clip as the camera's stream is recorded: its JPEG frames one after another. */
    private AirWork video(String name, int width, int height) throws Exception {
        // Ten black frames go back to back into one stream. The file keeps the name it is given,
        // and exports of such clips are compared against these exact bytes.
        File file = folder.newFile(name);
        try (java.io.OutputStream out = Files.newOutputStream(file.toPath())) {
            for (int i = 0; i < 10; i++) {
                ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
            }
        }
        AirWork work = new AirWork();
        work.setLocalWork(new LocalWork(file.getAbsolutePath()));
        return work;
    }

    private static void signIn(String email) {
        // Signs up through the API with a blocking call, then builds the logged-in user from the
        // returned token, account id and password tag. Each test that posts signs up with its own
        // address.
        SignupResultData me = AirRxNetworkHelper.pack(AirApi.signup(email, "pw", "one_android"),
                SignupResultData.class).toBlocking().single();
        LoginUser.build(email, me.userToken, me.account.id, me.account.password_tag, null);
    }

    private static List<ApiPost> myPosts() {
        // Blocks for the first page, up to 10, of the signed-in user's posts. The tests treat
        // index 0 as the most recent post.
        return AirRxNetworkHelper.pack(AirApi.listMyShare(1, 10), ListMyShareResultData.class).toBlocking().single().postList;
    }

    private byte[] stored(String key) throws Exception {
        File copy = folder.newFile();
        // Downloads key from the base URL held in the LocalBackend system property into a fresh
        // temporary file and returns its bytes.
        try (InputStream in = new URL(System.getProperty(LocalBackend.URL_PROPERTY) + key).openStream()) {
            Files.copy(in, copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return Files.readAllBytes(copy.toPath());
    }

    /** Taps a target on the share sheet that is showing. */
    private static void pick(String targetId) {
        // The popup Robolectric last recorded for the application is taken as the share sheet now
        // showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView targets = popup.getContentView().findViewById(R.id.popup_share_recycler_view);
        // Measuring and laying the list out by hand at 1000 x 1000 creates its view holders.
        // Without layout, findViewHolderForAdapterPosition returns null.
        targets.measure(0, 0);
        targets.layout(0, 0, 1000, 1000);
        List<?> shown = ((BGARecyclerViewAdapter<?>) targets.getAdapter()).getData();
        // Matches targets by id in adapter order and clicks the first match. An absent id fails
        // with that id in the message.
        for (int i = 0; i < shown.size(); i++) {
            if (targetId.equals(((ShareTarget) shown.get(i)).getId())) {
                targets.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
        throw new AssertionError(targetId + " not on the share sheet");
    }

    // the screens a test opened, closed after it so that they leave the event bus
    private static final List<ActivityController<?>> sOpen = new ArrayList<>();

    private static <T extends Activity> T open(ActivityController<T> screen) {
        // Records the controller so tearDown can take the screen down, then returns the activity
        // itself.
        sOpen.add(screen);
        return screen.get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Pops the next activity that from started and checks that it names type. The screen is
        // then built from that very intent so its extras reach it, and windowFocusChanged(true)
        // gives it focus as a screen in front would have.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " not started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true));
    }

    @Test
    public void aFlatPhotoPickedOnTheShareSheetIsSavedThroughTheEditAndExportScreens() throws Exception {
        final AirWork work = photo("IMG_20240101_101010_00_001.jpg");
        final String[] picked = new String[1];
        AirShareManager.getInstance().showSharePopupWindow(mHost,
                AirShareManager.getInstance().getShareTargetTypeByAirWork(work), "Share to",
                (id, name) -> picked[0] = id);
        pick("local");
        assertEquals("local", picked[0]);

        // The picked id starts the entry screen, which in turn starts the edit screen.
        AirShareManager.getInstance().shareSingle(mHost, picked[0], work, null, null);
        ShareEntryActivity entry = next(mHost, ShareEntryActivity.class);
        ShareEditActivity edit = next(entry, ShareEditActivity.class);
        previewed(edit);
        edit.findViewById(R.id.share_edit_share).performClick();
        // The export screen starts some time after the tap. peek polls for it without removing the
        // intent, which next then takes.
        until(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Activity export = next(edit, ShareExportActivity.class);
        until(export::isFinishing);
        // The title keeps the last progress shown: "Exporting", a number with one decimal, and a
        // percent sign.
        assertTrue(((TextView) export.findViewById(R.id.activity_share_export_title_one)).getText().toString().matches("Exporting \\d+\\.\\d%"));
        assertEquals(0, shadowOf(export).getResultCode());
        // Result code 0 with this toast is how the export screen reports a save to the phone.
        assertEquals("Saved to the phone's gallery", shadowOf(export).getResultIntent().getStringExtra("share_result_toast"));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertEquals(1, saved.length);
        // The single saved file matches the source photo byte for byte, so a flat photo saved
        // locally is copied, not re-encoded.
        assertArrayEquals(Files.readAllBytes(new File(work.getUrl()).toPath()), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void aFlatPhotoGoneBeforeItsSaveEndsOnTheFailureScreen() throws Exception {
        AirWork work = photo("IMG_20240101_101011_00_002.jpg");
        AirShareManager.getInstance().shareSingle(mHost, "local", work, null, null);
        ShareEditActivity edit = next(next(mHost, ShareEntryActivity.class), ShareEditActivity.class);
        previewed(edit);
        // Deleting the file after the preview has loaded but before the tap leaves the preview
        // working and makes the export itself fail.
        new File(work.getUrl()).delete();
        edit.findViewById(R.id.share_edit_share).performClick();
        until(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Activity export = next(edit, ShareExportActivity.class);
        TextView result = export.findViewById(R.id.activity_share_export_title_three);
        // The wait ends on finishing or when the result line ends in -12010. The assertion then
        // requires the latter, so the failure screen stays open.
        until(() -> export.isFinishing() || result.getText().toString().endsWith("-12010"));
        assertFalse(export.isFinishing());
    }

    @Test
    public void aCopiedLinkShowsItsQrCodeAndAnotherTargetGetsTheTitleAndUrl() {
        IShareApi.ShareParamsLink params = new IShareApi.ShareParamsLink();
        params.mUrl = "https://share.example/p/42";
        params.mTitle_en = "My trip";
        params.mTitle_cn = "旅行";
        // -1 means no result has come yet. The listener overwrites it with the error code.
        final int[] result = {-1};
        AirShareManager.getInstance().shareLink(mHost, "copy_link", params, new IShareApi.IOnShareListener() {
            @Override
            public void onLoginResult(int errorCode, String shareTargetId, String sharePlatform) {
            }

            @Override
            public void onShareResult(int errorCode, String shareTargetId, String sharePlatform, String toast) {
                result[0] = errorCode;
            }
        });
        ShareEntryActivity entry = next(mHost, ShareEntryActivity.class);
        // Idling runs the queued main-thread work before the result and the entry screen's
        // finishing are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, result[0]);
        assertTrue(entry.isFinishing());

        // The copy-link share opens the success screen from the entry screen. It shows the URL, a
        // QR code image and no share button.
        Activity success = next(entry, ShareLinkSuccessActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(params.mUrl, ((TextView) success.findViewById(R.id.share_link_success_url)).getText().toString());
        assertEquals("Scan the QR code to view", ((TextView) success.findViewById(R.id.share_link_success_title)).getText().toString());
        assertEquals(View.GONE, success.findViewById(R.id.share_link_success_share).getVisibility());
        assertNotNull(((ImageView) success.findViewById(R.id.share_link_success_qrcode)).getDrawable());
        success.findViewById(R.id.share_link_success_copy).performClick();
        // The copy button puts exactly the URL on the clipboard.
        assertEquals(params.mUrl, ((ClipboardManager) success.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // A second share, with no listener, goes to the whatsapp target. The entry screen starts
        // an intent for that package whose text is the English title, a newline, then the URL.
        AirShareManager.getInstance().shareLink(mHost, "whatsapp", params, null);
        entry = next(mHost, ShareEntryActivity.class);
        Intent sent = shadowOf(entry).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("My trip\n" + params.mUrl, sent.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
    }

    /**
     * Keeps the last TimeLine posted on the default EventBus. The class and method are public
     * because EventBus finds subscriber methods by reflection.
     */
    public static class TimeLineCatcher {
        public TimeLine mChosen;

        @Subscribe
        public void onTimeLine(TimeLine timeLine) {
            mChosen = timeLine;
        }
    }

    @Test
    public void theFacebookAudienceScreenListsTimelineGroupAndPageAndHandsBackThePrivacyPicked() {
        // FRIENDS is passed as the privacy chosen before. The row at position 1 is expected to
        // carry that choice when the screen opens.
        Intent intent = new Intent(mHost, ShareToActivity.class).putExtra("isShare", true)
                .putExtra("shareTo", 0).putExtra("privacy", TimeLine.FRIENDS);
        ShareToActivity screen = open(Robolectric.buildActivity(ShareToActivity.class, intent).setup());
        CommonTabLayout tabs = screen.findViewById(R.id.share_tab);
        assertEquals("Groups", ((TextView) tabs.getChildAt(1)).getText().toString());
        // Three tabs, with Groups second and the first tab current.
        assertEquals(3, tabs.getChildCount());
        assertEquals(0, tabs.getCurrentTab());
        RecyclerView rows = screen.findViewById(R.id.list);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        // The timeline tab lists three audience rows. The last reads "Only me" and is the one
        // tapped.
        assertEquals(3, rows.getAdapter().getItemCount());
        // the groups tab's empty warning is not the timeline's
        assertFalse(Start.texts(screen).contains(screen.getString(R.string.no_group_warning)));
        // the audience chosen last time is ticked
        assertNotNull(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_right).getBackground());
        assertEquals("Only me", ((TextView) rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_tv)).getText().toString());
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();

        TimeLineCatcher catcher = new TimeLineCatcher();
        // The catcher is on the bus only around the confirm tap, and unregistering in finally
        // keeps a failing click from leaving it there. Subscribe's default mode delivers on the
        // posting thread, so mChosen is set by the time performClick returns.
        EventBus.getDefault().register(catcher);
        try {
            screen.findViewById(R.id.fb_share_to_confirm).performClick();
        } finally {
            EventBus.getDefault().unregister(catcher);
        }
        // Tapping "Only me" is expected to hand back SELF as the privacy id.
        assertEquals(TimeLine.SELF, catcher.mChosen.getPrivacyId());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCaptionedVideoIsExportedAndUploadedAsAPostAndItsTagIsThenRecommended() throws Exception {
        signIn("sam@mail.example");
        // Removes tags stored earlier, so the topic list later starts from this test's post.
        SharedPreferenceUtils.remove("share_tags");

        // 2560 x 1440 frames: a 16:9 clip taller than 1080 lines.
        AirWork work = video("VID_20240102_080000_00_002.mp4", 2560, 1440);
        AirShareManager.getInstance().shareSingle(mHost, "community", work, null, null);
        Activity edit = next(next(mHost, ShareEntryActivity.class), ShareEditActivity.class);
        BasePlayerView preview = (BasePlayerView) ((ViewGroup) edit.findViewById(R.id.share_edit_player_container)).getChildAt(0);
        // The preview is the player view in the container's first child. The share waits until it
        // has a source that has finished loading.
        until(() -> !preview.isSourceNull() && !preview.isLoadingSource());
        // a work of an unknown camera starts unchecked: the user ticks "post to the community"
        edit.findViewById(R.id.share_edit_upload_to_server).performClick();
        ((EditText) edit.findViewById(R.id.share_edit_extra_description)).setText("#sunset on the pier");
        // The caption holds one hashtag, which the topic picker is later expected to offer.
        edit.findViewById(R.id.share_edit_share).performClick();
        until(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Activity export = next(edit, ShareExportActivity.class);
        TextView done = export.findViewById(R.id.activity_share_export_title_three);
        // Polls the export screen's result line until it reads "Posted to the community". Cancel
        // then closes the screen.
        until(() -> "Posted to the community".equals(done.getText().toString()));
        export.findViewById(R.id.activity_share_export_cancel).performClick();
        assertTrue(export.isFinishing());
        // the clip, taller than 1080 lines, went through the export service at the share's 720
        Request clip = sExports.stream().filter(request -> request.getOutput().endsWith(".mp4")).findFirst().get();
        // The export read the work's own file and asked for 720 lines. findFirst().get() throws if
        // no .mp4 export was recorded.
        assertEquals(work.getUrl(), clip.getInput());
        assertEquals(720, clip.getHeight());

        List<ApiPost> mine = myPosts();
        // The backend lists exactly one post, titled with the caption as typed, hashtag included.
        assertEquals(1, mine.size());
        assertEquals("#sunset on the pier", mine.get(0).title);
        // the export, remuxed, went to the storage the upload keys named; the post's cover shape is
        // the clip's 16:9
        assertArrayEquals(Files.readAllBytes(new File(work.getUrl()).toPath()),
                stored("works/" + mine.get(0).works.get(0).id + "/origin_video"));
        assertEquals("SHAPE_16_9", mine.get(0).cover_shape);

        // the next share's topic picker offers the tag that post carries
        AirShareManager.getInstance().shareSingle(mHost, "community", photo("IMG_20240102_090000_00_003.jpg"), null, null);
        // A second share, of a photo to the community, is used only to reach the topic picker.
        ShareEditActivity second = next(next(mHost, ShareEntryActivity.class), ShareEditActivity.class);
        second.findViewById(R.id.share_edit_add_topic).performClick();
        // The tag screen is started for a result. It is built from that request's intent, and its
        // answer goes back through receiveResult.
        Intent pick = shadowOf(second).getNextStartedActivityForResult().intent;
        ShareTagActivity tags = open(Robolectric.buildActivity(ShareTagActivity.class, pick).setup());
        RecyclerView list = tags.findViewById(R.id.share_tag_list);
        // Tags load asynchronously, so the list is laid out only once it has items and its first
        // view holder can exist.
        until(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("#sunset", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.share_tag_title)).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.share_tag_layout).performClick();
        assertTrue(tags.isFinishing());
        shadowOf(second).receiveResult(pick, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        // The chosen tag comes back into the caption field followed by a space: "#sunset ".
        assertEquals("#sunset ", ((EditText) second.findViewById(R.id.share_edit_extra_description)).getText().toString());
    }

    @Test
    public void anAlbumIsReorderedGivenMusicAndPostedInThatOrderAndTheLinkSharesAfterItEndWithTheirPosts() throws Exception {
        signIn("amy@mail.example");
        List<AirWork> works = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            // Two photos, suffixes 1 and 2, of 64 x 32 and 64 x 64, so the works differ in both
            // shape and file name.
            works.add(photo("IMG_20240103_10000" + i + "_00_00" + i + ".jpg", 32 * i));
        }
        // Each argument gets its own copy, so the screen's reordering leaves works in its original
        // order, which the order array below indexes.
        AirShareManager.getInstance().shareAlbum(mHost, new ArrayList<>(works), new ArrayList<>(works));
        ShareAlbumActivity album = next(next(mHost, ShareEntryActivity.class), ShareAlbumActivity.class);
        TextView share = album.findViewById(R.id.share_album_share_btn);
        // The share button is enabled only after both works have uploaded. Its label then counts
        // them: 2 of 2.
        until(share::isEnabled);
        assertEquals("Uploaded 2 of 2", share.getText().toString());

        // the second work is dragged to the top
        RecyclerView list = album.findViewById(R.id.share_album_recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // The touch helper is the list's first item decoration. Its private callback is read by
        // reflection so the drag can be made by calling onMove from position 1 to 0.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0))).onMove(list,
                list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0));

        album.findViewById(R.id.share_album_music_layout).performClick();
        Intent choose = shadowOf(album).getNextStartedActivityForResult().intent;
        // The music screen's start is also in the plain started-activity queue. It is popped here
        // so later next calls don't see it.
        shadowOf(album).getNextStartedActivity();
        ShareMusicActivity music = open(Robolectric.buildActivity(ShareMusicActivity.class, choose).setup());
        ListView tracks = music.findViewById(R.id.share_music_list);
        shadowOf(tracks).populateItems();
        // populateItems creates the row views so performItemClick can select position 4, the track
        // shown as "Sunny Day", which the post later carries as bgm "4".
        shadowOf(tracks).performItemClick(4);
        music.findViewById(R.id.share_music_sure).performClick();
        shadowOf(album).receiveResult(choose, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        assertEquals("Sunny Day", ((TextView) album.findViewById(R.id.share_album_music_name)).getText().toString());

        ((EditText) album.findViewById(R.id.share_album_post_title)).setText("Weekend");
        share.performClick();
        // Tapping share opens the share sheet, where the community target is picked.
        pick("community");
        // the post's link goes to the community
        until(() -> shadowOf(album).peekNextStartedActivity() != null);
        // The album post's link share starts a new entry screen, which only needs to be taken off
        // the queue.
        next(album, ShareEntryActivity.class);

        ApiPost post = myPosts().get(0);
        assertEquals("Weekend", post.title);
        assertEquals("4", post.bgm);
        // After the drag, the post's first work is the second photo and its second work the first.
        // Each is matched through the md5 of its file name at the end of the work id.
        int[] order = {1, 0};
        for (int i = 0; i < 2; i++) {
            assertTrue(post.works.get(i).id.endsWith(ShareAlbumUtils.getAlbumFileNameMd5(works.get(order[i]))));
            // Each work's original image is stored under works/<id>/origin_image.
            assertNotNull(stored("works/" + post.works.get(i).id + "/origin_image"));
        }

        // in the same run, link shares of a video and a photo each post and hand on their link
        install("com.tencent.mobileqq");
        installWechat();
        // A video link share to qzone. QQ gets text ending in the newest post's URL and answers
        // OK, and the export screen then finishes.
        Activity qzone = share("qzone", video("VID_20240103_110000_00_003.mp4", 128, 64), "Panoramic video");
        Intent sent = handedToQq(qzone);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + myPosts().get(0).url));
        shadowOf(qzone).receiveResult(sent, Activity.RESULT_OK, new Intent());
        until(qzone::isFinishing);
        // The .insp photos go to wechat and then moments. Each request's page URL is the newest
        // post's at the time of that share.
        SendMessageToWX.Req wechat = wechatRequest(share("wechat", photo("IMG_20240103_120000_00_004.insp", 32), "Panorama"));
        assertEquals(myPosts().get(0).url, ((WXWebpageObject) wechat.message.mediaObject).webpageUrl);
        SendMessageToWX.Req moments = wechatRequest(share("moments", photo("IMG_20240103_130000_00_005.insp", 32), "Panorama"));
        assertEquals(myPosts().get(0).url, ((WXWebpageObject) moments.message.mediaObject).webpageUrl);
        // The album, the qzone video and the wechat and moments photos make four posts for this
        // user.
        assertEquals(4, myPosts().size());
        // with its exports done, the export service stops and takes its notification with it
        until(() -> shadowOf((NotificationManager) mHost.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 0);
    }

    @Test
    public void theMusicPreviewIsReleasedWhenItsScreenIsRecreated() {
        // Clicks track 4 and reads the preview player from the screen's private mMediaPlayer
        // field. recreate then destroys and rebuilds the screen, and the old player must be in
        // END, the state a released MediaPlayer enters.
        ActivityController<ShareMusicActivity> screen = Robolectric.buildActivity(ShareMusicActivity.class).setup();
        ListView tracks = open(screen).findViewById(R.id.share_music_list);
        shadowOf(tracks).populateItems();
        shadowOf(tracks).performItemClick(4);
        MediaPlayer preview = ReflectionHelpers.getField(screen.get(), "mMediaPlayer");
        screen.recreate();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
    }

    @Test
    public void theCoverFrameChosenForAFlatVideoBecomesTheSharesCover() throws Exception {
        // 64 x 36 frames: a flat 16:9 clip.
        AirWork work = video("VID_20240104_120000_00_004.mp4", 64, 36);
        signIn("una@share.example");
        AirShareManager.getInstance().shareSingle(mHost, "community", work, null, null);
        ShareEditActivity edit = next(next(mHost, ShareEntryActivity.class), ShareEditActivity.class);
        View entry = edit.findViewById(R.id.share_edit_cover);
        // The cover entry is enabled only once the edit screen is ready for it, so the tap waits
        // for that.
        until(entry::isEnabled);
        entry.performClick();
        Activity cover = next(edit, ShareCoverActivity.class);
        // next took the cover screen from the plain queue. The for-result queue still holds its
        // request, which is needed to feed the answer back.
        Intent choose = shadowOf(edit).getNextStartedActivityForResult().intent;
        cover.findViewById(R.id.share_cover_confirm).performClick();
        until(cover::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cover).getResultCode());
        ShareCoverParams chosen = (ShareCoverParams) shadowOf(cover).getResultIntent().getSerializableExtra("share_cover_params");
        // The returned params name a non-empty file holding the chosen frame.
        assertTrue(new File(chosen.mCoverSourcePath).length() > 0);
        shadowOf(edit).receiveResult(choose, shadowOf(cover).getResultCode(), shadowOf(cover).getResultIntent());
        edit.findViewById(R.id.share_edit_share).performClick();
        until(() -> shadowOf(edit).peekNextStartedActivity() != null);
        next(edit, ShareExportActivity.class);
        // the share's cover is exported from the chosen frame, not from the clip
        until(() -> sExports.stream().anyMatch(request -> chosen.mCoverSourcePath.equals(request.getInput())));
    }

    /** Shares a work to a target with the edit screen's default type; returns the export screen, finished. */
    private Activity share(String targetId, AirWork work) {
        AirShareManager.getInstance().shareSingle(mHost, targetId, work, null, null);
        ShareEditActivity edit = next(next(mHost, ShareEntryActivity.class), ShareEditActivity.class);
        // The tap comes only after the preview shows the work, as it would for a user.
        previewed(edit);
        edit.findViewById(R.id.share_edit_share).performClick();
        until(() -> shadowOf(edit).peekNextStartedActivity() != null);
        return next(edit, ShareExportActivity.class);
    }

    @Test
    public void aCameraPhotoSharedAsItsDefaultAnimationHandsTheRenderedClipToTheApp() throws Exception {
        // A .insp photo shared to twitter with the default type. The export screen finishes with 0
        // and starts an intent whose EXTRA_INTENT targets the Twitter package with a video MIME
        // type.
        Activity export = share("twitter", photo("IMG_20240105_100000_00_005.insp", 32));
        until(export::isFinishing);
        assertEquals(0, shadowOf(export).getResultCode());
        Intent sent = shadowOf(export).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals("video/*", sent.getType());
        // the animation, rendered off screen at the share's 720 x 720, went to its file
        File clip = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(clip.getName().endsWith(".mp4"));
        // ImageIO decodes the file's first frame, which is 720 pixels wide.
        assertEquals(720, ImageIO.read(clip).getWidth());
    }

    @Test
    public void aPanoramaVideoSharedToYoutubeHandsItsExportToTheYoutubeUploadScreen() throws Exception {
        AirWork work = video("VID_20240106_080000_00_006.mp4", 128, 64);
        // The YouTube upload screen gets a file byte-identical to the clip, so this panorama video
        // is handed on without re-encoding.
        Activity export = share("youtube", work);
        until(export::isFinishing);
        Intent sent = shadowOf(export).getNextStartedActivity();
        assertEquals("com.google.android.youtube", sent.getPackage());
        File clip = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertArrayEquals(Files.readAllBytes(new File(work.getUrl()).toPath()), Files.readAllBytes(clip.toPath()));
    }

    @Test
    public void aPanoramaPhotoSharedToWeiboIsUploadedThroughWeibosApiUnderTheSignedInAccount() throws Exception {
        // the Weibo client's sign-in kept its token
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setToken("wb-token");
        token.setUid("42");
        token.setExpiresTime(System.currentTimeMillis() + 3600000L);
        // The token is written where the Weibo SDK keeps it and stays valid for 3600000 ms, one
        // hour from now.
        AccessTokenKeeper.writeAccessToken(RuntimeEnvironment.getApplication(), token);
        // The number of statuses posted before this share. The new status is read at that index,
        // so earlier tests' statuses don't matter.
        int posted = MultimediaServer.statuses().size();

        Activity export = share("weibo", photo("IMG_20240107_100000_00_007.insp", 32));
        TextView result = export.findViewById(R.id.activity_share_export_title_three);
        until(() -> "Shared".equals(result.getText().toString()));
        MultimediaServer.Status status = MultimediaServer.statuses().get(posted);
        // the photo exported as a panorama went up whole, with the share's own text
        Request photo = sExports.get(sExports.size() - 1);
        assertEquals(new File(photo.getOutput()).getName(), status.name);
        assertArrayEquals(Files.readAllBytes(new File(photo.getOutput()).toPath()), status.photo);
        assertEquals("A panoramic photo", status.text);
    }

    // ---- the other app's part: QQ and WeChat take what is handed to them and answer

    /** The app installed: an activity of its package that takes what is sent to it. */
    private static void install(String packageName) throws Exception {
        // Registers an activity named package + ".Share" with an ACTION_SEND filter for any MIME
        // type in the default category, so a send intent for that package resolves to it.
        ComponentName app = new ComponentName(packageName, packageName + ".Share");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "*/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(app, filter);
    }

    /** WeChat installed, signed as its SDK checks the package before it hands WeChat a request. */
    private static void installWechat() {
        // The signature is read from the SDK's own static field by reflection, so the installed
        // package carries exactly the value the SDK compares.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(ReflectionHelpers.<String>getStaticField(
                ReflectionHelpers.loadClass(ShareJobsTest.class.getClassLoader(), "com.tencent.mm.opensdk.openapi.WXApiImplComm"),
                "WX_APP_SIGNATURE"))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** Shares a work to a target as the share type of that name, picked on the edit screen; returns the export screen. */
    private Activity share(String targetId, AirWork work, String type) {
        AirShareManager.getInstance().shareSingle(mHost, targetId, work, null, null);
        ShareEditActivity edit = next(next(mHost, ShareEntryActivity.class), ShareEditActivity.class);
        RecyclerView tabs = edit.findViewById(R.id.share_edit_type);
        tabs.measure(0, 0);
        tabs.layout(0, 0, 1000, 100);
        // The type tab is found by the position of its name in the adapter's data. An unknown name
        // gives -1, the lookup returns null, and the click fails.
        tabs.findViewHolderForAdapterPosition(((BGARecyclerViewAdapter<?>) tabs.getAdapter()).getData().indexOf(type))
                .itemView.performClick();
        BasePlayerView preview = (BasePlayerView) ((ViewGroup) edit.findViewById(R.id.share_edit_player_container)).getChildAt(0);
        until(() -> !preview.isSourceNull() && !preview.isLoadingSource());
        ((EditText) edit.findViewById(R.id.share_edit_extra_description)).setText("Harbour at dawn");
        edit.findViewById(R.id.share_edit_share).performClick();
        until(() -> shadowOf(edit).peekNextStartedActivity() != null);
        return next(edit, ShareExportActivity.class);
    }

    /** What the share handed to QQ, which answers it as the export screen's activity result. */
    private static Intent handedToQq(Activity export) {
        // Waits for the export screen to start the QQ intent, then pops it and checks its package.
        until(() -> shadowOf(export).peekNextStartedActivity() != null);
        Intent sent = shadowOf(export).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        return sent;
    }

    @Test
    public void aLittlePlanetSharedToQzoneEndsAsQqAnswersCancelledAndThenDone() throws Exception {
        install("com.tencent.mobileqq");
        AirWork work = photo("IMG_20240108_100000_00_008.insp", 32);
        Activity export = share("qzone", work, "Little planet");
        Intent sent = handedToQq(export);
        // The stream handed to QQ points to a non-empty file.
        assertTrue(new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        // A cancelled answer with no data ends the export with result code -12013.
        shadowOf(export).receiveResult(sent, Activity.RESULT_CANCELED, null);
        until(export::isFinishing);
        assertEquals(-12013, shadowOf(export).getResultCode());

        // A second share of the same work, answered OK, ends with 0.
        Activity again = share("qzone", work, "Little planet");
        shadowOf(again).receiveResult(handedToQq(again), Activity.RESULT_OK, new Intent());
        until(again::isFinishing);
        assertEquals(0, shadowOf(again).getResultCode());
    }

    @Test
    public void aPanoramaVideosFirstLinkShareToQzoneUploadsPostsAndHandsItsLinkToQq() throws Exception {
        signIn("qin@mail.example");
        install("com.tencent.mobileqq");
        AirWork work = video("VID_20240109_080000_00_009.mp4", 128, 64);
        Activity export = share("qzone", work, "Panoramic video");
        Intent sent = handedToQq(export);
        ApiPost post = myPosts().get(0);
        // The post takes the caption as its title, and its stored video equals the clip byte for
        // byte.
        assertEquals("Harbour at dawn", post.title);
        assertArrayEquals(Files.readAllBytes(new File(work.getUrl()).toPath()), stored("works/" + post.works.get(0).id + "/origin_video"));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + post.url));
        shadowOf(export).receiveResult(sent, Activity.RESULT_OK, new Intent());
        until(export::isFinishing);
        // After QQ answers OK, the export result's toast reports the link copied.
        assertEquals("Link copied", shadowOf(export).getResultIntent().getStringExtra("share_result_toast"));
    }

    /** The request the WeChat SDK handed to WeChat when the share ended. */
    private static SendMessageToWX.Req wechatRequest(Activity export) {
        // Waits for the export screen to finish with 0, then checks the last intent it started
        // targets the WeChat package. The request is rebuilt from that intent's extras through the
        // SDK's Bundle constructor.
        until(export::isFinishing);
        assertEquals(0, shadowOf(export).getResultCode());
        Intent sent = shadowOf(export).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        return new SendMessageToWX.Req(sent.getExtras());
    }

    @Test
    public void aPanoramaVideosFirstLinkShareToWechatReachesWechatsRequestWithThePostsTitleAndUrl() throws Exception {
        signIn("wei@mail.example");
        installWechat();
        Activity export = share("wechat", video("VID_20240110_080000_00_010.mp4", 128, 64), "Panoramic video");
        SendMessageToWX.Req request = wechatRequest(export);
        ApiPost post = myPosts().get(0);
        // A chat share uses the session scene, while the moments test below expects the timeline
        // scene.
        assertEquals(SendMessageToWX.Req.WXSceneSession, request.scene);
        assertEquals("Harbour at dawn", request.message.title);
        assertEquals(post.url, ((WXWebpageObject) request.message.mediaObject).webpageUrl);
    }

    @Test
    public void aPanoramaPhotoSharedToMomentsReachesWechatsTimelineRequestWithThePostsTitleAndUrl() throws Exception {
        signIn("mo@mail.example");
        installWechat();
        Activity export = share("moments", photo("IMG_20240111_100000_00_011.insp", 32), "Panorama");
        SendMessageToWX.Req request = wechatRequest(export);
        ApiPost post = myPosts().get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, request.scene);
        assertEquals("Harbour at dawn", request.message.title);
        assertEquals(post.url, ((WXWebpageObject) request.message.mediaObject).webpageUrl);
    }

    // ---- Facebook and Street View, on their services' stand-ins

    /** The first WebView in a view tree. */
    private static WebView webView(View view) {
        // Depth first: children are searched in order before the view itself is checked. For a
        // non-group view the loop doesn't run, and the view is returned only if it is a WebView.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    /** Facebook's login page, in the SDK's activity the screen started, answers as its user signs in. */
    private static void facebookLogin(Activity screen, String answer) {
        // The SDK's login is started for a result. Its request comes from the for-result queue,
        // and the copy in the plain queue is dropped.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        ActivityController<FacebookActivity> started = Robolectric.buildActivity(FacebookActivity.class, request.intent);
        // The calling activity is set before setup runs, so the login activity has it from
        // creation.
        shadowOf(started.get()).setCallingActivity(screen.getComponentName());
        Activity login = started.setup().get();
        WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Loading the fbconnect success URL with the answer after # ends the web login as the
        // login page would.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success#" + answer);
        // The login activity's result code and intent are fed to the screen that asked for them.
        shadowOf(screen).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /** Waits, as its user does, until the edit screen's preview shows the work. */
    private static void previewed(ShareEditActivity edit) {
        ViewGroup player = edit.findViewById(R.id.share_edit_player_container);
        // The player view is added to the container later, so the check needs a child before it
        // asks that child about its source.
        until(() -> player.getChildCount() > 0 && !((BasePlayerView) player.getChildAt(0)).isSourceNull()
                && !((BasePlayerView) player.getChildAt(0)).isLoadingSource());
    }

    /** Shares a work to Facebook, its user signing in first; returns the edit screen. */
    private ShareEditActivity facebookEdit(AirWork work, String description) {
        // Logging out first makes every share through this helper go through sign-in.
        LoginManager.getInstance().logOut();
        AirShareManager.getInstance().shareSingle(mHost, "facebook", work, null, null);
        ShareEntryActivity entry = next(mHost, ShareEntryActivity.class);
        // The answer is for a user with a minimum age of 21, granted publish_actions.
        facebookLogin(entry, GraphServer.signIn(new JSONObject().fluentPut("name", "Ann Lee")
                .fluentPut("age_range", new JSONObject().fluentPut("min", 21)), "publish_actions"));
        // After the login answer, the entry screen goes on to start the edit screen.
        until(() -> shadowOf(entry).peekNextStartedActivity() != null);
        ShareEditActivity edit = next(entry, ShareEditActivity.class);
        previewed(edit);
        ((EditText) edit.findViewById(R.id.share_edit_extra_description)).setText(description);
        return edit;
    }

    /** Taps the edit screen's share and waits for the export screen to show the share's success. */
    private void shareAndSucceed(ShareEditActivity edit) {
        edit.findViewById(R.id.share_edit_share).performClick();
        until(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Activity export = next(edit, ShareExportActivity.class);
        TextView result = export.findViewById(R.id.activity_share_export_title_three);
        until(() -> "Shared".equals(result.getText().toString()));
    }

    @Test
    public void aPanoramaPhotoSharedToFacebookIsPostedToTheTimelineWithItsCaptionAndPose() throws Exception {
        ShareEditActivity edit = facebookEdit(photo("IMG_20240108_100000_00_008.insp", 32), "Harbour at dawn");
        shareAndSucceed(edit);
        // Exactly one photo went to the signed-in user's photos edge. Its bytes are the latest
        // export's output, and its fields carry the caption, the spherical flag, public privacy,
        // the equirectangular projection and an initial heading.
        List<JSONObject> posted = GraphServer.posted(AccessToken.getCurrentAccessToken().getUserId(), "photos");
        assertEquals(1, posted.size());
        JSONObject photo = posted.get(0);
        Request export = sExports.get(sExports.size() - 1);
        assertArrayEquals(Files.readAllBytes(new File(export.getOutput()).toPath()), photo.getBytes("source"));
        assertEquals("Harbour at dawn", photo.getString("caption"));
        assertEquals("true", photo.getString("allow_spherical_photo"));
        assertEquals("{\"value\":\"EVERYONE\"}", photo.getString("privacy"));
        assertEquals("equirectangular", JSON.parseObject(photo.getString("spherical_metadata")).getString("ProjectionType"));
        assertNotNull(photo.getString("initial_view_heading_override_degrees"));
    }

    @Test
    public void aPanoramaVideoSharedToFacebookIsPostedAsThePageChosenOnTheAudienceScreen() throws Exception {
        AirWork work = video("VID_20240108_110000_00_009.mp4", 128, 64);
        ShareEditActivity edit = facebookEdit(work, "Reef dive");
        // Adds a page to the user's accounts and keeps its id, which the post's author is checked
        // against.
        String page = GraphServer.add(AccessToken.getCurrentAccessToken().getUserId(), "accounts", "Dive Club");
        // the audience screen's Pages tab asks for the page permissions on the login page first
        edit.findViewById(R.id.share_edit_extra_accessibility).performClick();
        ShareToActivity audience = next(edit, ShareToActivity.class);
        ((CommonTabLayout) audience.findViewById(R.id.share_tab)).getChildAt(2).performClick();
        // A second login answer adds the page permissions for the same user id.
        facebookLogin(audience, GraphServer.signIn(new JSONObject().fluentPut("id", AccessToken.getCurrentAccessToken().getUserId()),
                "publish_actions,manage_pages,publish_pages"));
        // The page's name shows on the screen once the pages have loaded.
        until(() -> Start.texts(audience).contains("Dive Club"));
        audience.findViewById(R.id.fb_share_to_confirm).performClick();
        assertTrue(audience.isFinishing());
        // The edit screen's audience line names the tab and the chosen page.
        assertEquals("Pages: Dive Club", ((TextView) edit.findViewById(R.id.share_edit_extra_accessibility_title)).getText().toString());

        shareAndSucceed(edit);
        // The video went to the page's videos edge, byte for byte the clip, with the description,
        // the spherical flag and an initial heading.
        List<JSONObject> posted = GraphServer.posted(page, "videos");
        assertEquals(1, posted.size());
        JSONObject video = posted.get(0);
        // posted as the page, with its token
        assertEquals(page, video.getJSONObject("from").getString("id"));
        assertArrayEquals(Files.readAllBytes(new File(work.getUrl()).toPath()), video.getBytes("source"));
        assertEquals("Reef dive", video.getString("description"));
        assertEquals("true", video.getString("spherical"));
        assertNotNull(video.getString("initial_heading"));
    }

    @Test
    public void aPanoramaPhotoSharedToStreetViewIsPublishedWithItsPlaceAndTime() throws Exception {
        PackageInfo playServices = new PackageInfo();
        // A package under the Play services name is installed so the Street View share can find
        // it.
        playServices.packageName = ShadowPlayServices.PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        // a 4K panorama the camera took with the phone's location, grainy enough to go up in chunks
        File file = folder.newFile("IMG_20240109_071500_00_010.insp");
        // 3840 x 1920 pixels of colour from a Random seeded with 10, so the JPEG is large and
        // identical on every run.
        BufferedImage pixels = new BufferedImage(3840, 1920, BufferedImage.TYPE_INT_RGB);
        Random grain = new Random(10);
        for (int i = 0; i < 3840 * 1920; i++) {
            pixels.setRGB(i % 3840, i / 3840, grain.nextInt());
        }
        ImageIO.write(pixels, "jpg", file);
        // The location goes into the file through ARObject and is committed before the share reads
        // it.
        ARObject camera = ARObject.create(file.getPath());
        Gps place = new Gps();
        place.setLatitude(22.5431);
        place.setLongitude(114.0579);
        camera.setGps(place);
        camera.commit();
        AirWork work = new AirWork();
        work.setLocalWork(new LocalWork(file.getPath()));
        // As with Weibo, the photo count before the share picks out this test's photo.
        int published = StreetViewServer.photos().size();

        AirShareManager.getInstance().shareSingle(mHost, "google_street_view", work, null, null);
        ShareEntryActivity entry = next(mHost, ShareEntryActivity.class);
        // Play services' account picker answers with the account its user picked
        shadowOf(entry).receiveResult(shadowOf(entry).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@mail.example").putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        until(() -> shadowOf(entry).peekNextStartedActivity() != null);
        ShareEditActivity edit = next(entry, ShareEditActivity.class);
        previewed(edit);
        edit.findViewById(R.id.share_edit_share).performClick();
        // The share tap shows a dialog before any export screen starts, and the test waits until
        // it is showing.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // the first share to Street View shows its introduction, which the user accepts
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_air_confirm_confirm).performClick();
        until(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Activity export = next(edit, ShareExportActivity.class);
        TextView result = export.findViewById(R.id.activity_share_export_title_three);
        until(() -> "Shared".equals(result.getText().toString()));

        StreetViewServer.Photo photo = StreetViewServer.photos().get(published);
        Request exported = sExports.get(sExports.size() - 1);
        // The published photo carries the export's exact bytes, the latitude and longitude with
        // zero delta, the work's creation time in whole seconds, and an owner formed from the
        // picked account name.
        assertArrayEquals(Files.readAllBytes(new File(exported.getOutput()).toPath()), photo.data);
        assertEquals(22.5431, photo.latitude, 0);
        assertEquals(114.0579, photo.longitude, 0);
        assertEquals(work.getCreationTime() / 1000, photo.captureSeconds);
        assertEquals("play-ann@mail.example", photo.owner);
    }
}
