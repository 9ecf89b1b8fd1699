/*
 * Robolectric tests that drive the app's live-streaming flow end to end against fake platform
 * servers (GraphServer, WeiboLiveServer, YoutubeServer) and a plugged-in fake camera. Most tests
 * follow one order: liveCaptureScreen plugs the camera in and reaches the capture screen in live
 * mode, chooser opens the platform choice screen, the test binds an account and confirms, then
 * startLive and stopLive drive the shutter. The camera's push URL is read back from its log
 * through pushed(). The plugged device is kept in mDevice so the @After method can unplug it and
 * wait for the camera to report absent before the next test. Saved live info in LiveManager is
 * shared with the screens and keyed by MODE.
 */
package com.melsatra.insta360.live;

import static com.melsatra.insta360.model.camera.CameraHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.flyco.tablayout.CommonTabLayout;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveStream;
import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.live.liveinfo.WbLiveInfo;
import com.melsatra.insta360.live.liveinfo.YtLiveInfo;
import com.melsatra.insta360.live.platform.YoutubePlatform;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.camera.CameraHost;
import com.melsatra.insta360.model.manager.AirCaptureManager;
import com.melsatra.insta360.ui.live.BroadcastActivity;
import com.melsatra.insta360.ui.live.LiveChoiceActivity;
import com.melsatra.insta360.ui.live.LiveDynamicFragment;
import com.melsatra.insta360.ui.live.LiveFBFragment;
import com.melsatra.insta360.ui.live.LiveInfoDialog;
import com.melsatra.insta360.ui.live.LiveOtherFragment;
import com.melsatra.insta360.ui.live.LiveTimeActivity;
import com.melsatra.insta360.ui.live.LiveYTFragment;
import com.melsatra.insta360one.Start;
import com.melsatra.insta360one.app.ShadowPlayServices;
import com.melsatra.insta360one.main.CaptureActivity;
import com.melsatra.live.GraphServer;
import com.melsatra.live.WeiboLiveServer;
import com.melsatra.live.YoutubeServer;
import com.melsatra.onecamera.device.CameraDevice;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    /**
     * The capture mode passed to LiveManager and to every screen opened directly, so saved info is
     * written and read under the same key.
     */
    private static final AirCaptureManager.CaptureMode MODE = AirCaptureManager.CaptureMode.LIVE;
    /**
     * Set only by liveCaptureScreen; tests that open screens without the camera leave it null, and
     * the teardown then does nothing.
     */
    private CameraDevice mDevice;

    /** A Facebook token another test left goes. */
    @Before
    public void facebook() {
        // Runs before each test, so the Facebook tab starts unbound and its test has to sign in
        // through the login page.
        LoginManager.getInstance().logOut();
    }

    @After
    public void unplug() throws Exception {
        // Switches the device off and blocks until the AirCamera singleton reports ABSENT, so the
        // next test's plugIn starts from an absent camera.
        if (mDevice != null) {
            CameraHost.switchOff(mDevice);
            waitFor(() -> AirCamera.getInstance().getCameraStatus() == AirCamera.CameraStatus.ABSENT);
        }
    }

    @Test
    public void theRtmpUrlChosenFromTheCaptureScreenIsRefusedWhenEmptyOrMalformedAndPushedWhenValid() throws Exception {
        CaptureActivity capture = liveCaptureScreen();
        LiveChoiceActivity choice = chooser(capture);
        ((CommonTabLayout) choice.findViewById(R.id.live_tab)).getChildAt(LiveManager.PLATFORM_RTMP).performClick();
        EditText url = (EditText) choice.findViewById(R.id.invitation_et);
        // Three refused inputs: an empty field, a scheme with no host, and a host and path with no
        // scheme; each tap must leave the screen open.
        for (String refused : new String[]{"", "rtmp://", "live.example.test/app"}) {
            url.setText(refused);
            choice.findViewById(R.id.live_sure).performClick();
            assertFalse(choice.isFinishing());
        }
        url.setText("rtmp://live.example.test/app/key");
        choice.findViewById(R.id.live_sure).performClick();
        assertTrue(choice.isFinishing());

        // The URL the camera reports pushing to must equal the typed one, character for character.
        assertEquals("rtmp://live.example.test/app/key", startLive(capture));
    }

    @Test
    public void facebookBindsOnItsLoginPageAndItsLiveIsCreatedPushedToAndShowsItsViewersCommentsAndReactions() throws Exception {
        CaptureActivity capture = liveCaptureScreen();
        LiveChoiceActivity choice = chooser(capture);
        // Facebook's login page, in the SDK's activity, signs its user in and grants what it asks
        choice.findViewById(R.id.rl_fb_account).performClick();
        // The account row starts the SDK's activity for a result; the request is kept so that
        // activity can be built from its intent and its result routed back.
        ShadowActivity.IntentForResult request = shadowOf(choice).getNextStartedActivityForResult();
        ActivityController<FacebookActivity> started = Robolectric.buildActivity(FacebookActivity.class, request.intent);
        // Gives the SDK activity a caller, so it sets a result for the choice screen.
        shadowOf(started.get()).setCallingActivity(choice.getComponentName());
        Activity login = started.setup().get();
        // The login page is a WebView inside the latest dialog's window; find walks its view tree
        // depth first to reach it.
        WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        // Handing the WebView client a success redirect, with the token fragment
        // GraphServer.signIn builds, completes sign-in as though the page had redirected. The
        // profile carries a name and an age range with a minimum of 21, and the grant is
        // publish_actions.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success#" + GraphServer.signIn(
                new JSONObject().fluentPut("name", "Ann Lee").fluentPut("age_range", new JSONObject().fluentPut("min", 21)),
                "publish_actions"));
        // The SDK activity's own result code and intent go back to the choice screen, as the
        // system would deliver them.
        shadowOf(choice).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        TextView account = (TextView) choice.findViewById(R.id.tv_fb_account);
        // The name arrives asynchronously after the result, so the test polls for it instead of
        // asserting at once.
        waitFor(() -> account.getText().toString().equals("Ann Lee"));
        ((EditText) choice.findViewById(R.id.ed_fb_title)).setText("Morning swim");
        choice.findViewById(R.id.live_sure).performClick();
        assertTrue(choice.isFinishing());

        String pushed = startLive(capture);
        // The fake server looks the created live up by its title; its stream_url must be where the
        // camera pushes.
        JSONObject live = GraphServer.live("Morning swim");
        assertEquals(live.getString("stream_url"), pushed);
        assertEquals("EVERYONE", live.getJSONObject("privacy").getString("value"));
        // the overlay shows what viewers say and feel on Facebook
        GraphServer.comment(live.getString("id"), "Bo", "nice view");
        GraphServer.comment(live.getString("id"), "Di", "so blue");
        GraphServer.comment(live.getString("id"), "Ed", "hi");
        GraphServer.react(live.getString("id"), "Cy", "LOVE");
        // The overlay fragment is looked up by its container; it is null again once the live
        // stops.
        LiveDynamicFragment overlay = (LiveDynamicFragment) capture.getSupportFragmentManager().findFragmentById(R.id.fl_live_dynamic_container);
        // the page's comments come one a second
        Start.waitFor(() -> overlay.getComments() == 3 && overlay.getLikes() == 1);
        // Runs pending work with no clock advance, so the comment list lays out its rows before
        // they are counted.
        Start.idle(Duration.ZERO);
        RecyclerView comments = (RecyclerView) overlay.getView().findViewById(R.id.rv_commend_list);
        // the three rows show at once
        assertEquals(3, comments.getChildCount());
        // Rows keep posting order: row 0 is the first comment posted and row 2 the third.
        assertEquals("Bo", ((TextView) comments.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("nice view", ((TextView) comments.getChildAt(0).findViewById(R.id.etv_comment)).getText().toString());
        assertEquals("hi", ((TextView) comments.getChildAt(2).findViewById(R.id.etv_comment)).getText().toString());
        assertEquals("3", ((TextView) overlay.getView().findViewById(R.id.comments_count)).getText().toString());
        assertEquals("1", ((TextView) overlay.getView().findViewById(R.id.reactions_count)).getText().toString());
        // Stopping must remove the overlay from its container; the wait covers the asynchronous
        // teardown.
        stopLive(capture);
        waitFor(() -> capture.getSupportFragmentManager().findFragmentById(R.id.fl_live_dynamic_container) == null);
    }

    @Test
    public void weiboBindsThroughItsClientAndItsLiveIsCreatedPushedToAndEndedOnWeibo() throws Exception {
        CaptureActivity capture = liveCaptureScreen();
        LiveChoiceActivity choice = chooser(capture);
        ((CommonTabLayout) choice.findViewById(R.id.live_tab)).getChildAt(LiveManager.PLATFORM_WEIBO).performClick();
        // the Weibo client signs its user in and answers with the token Weibo gave
        ComponentName client = new ComponentName("com.sina.weibo", "com.sina.weibo.MainTabActivity");
        // Registering an activity with a MAIN/LAUNCHER filter in the shadow package manager makes
        // the client look installed, so tapping the account row starts it for a result.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(client);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(client, launcher);
        choice.findViewById(R.id.rl_weibo_account).performClick();
        // The faked client result carries the token from WeiboLiveServer.signIn, the uid, an
        // expires_in of 86400 seconds (one day) and the user name.
        shadowOf(choice).receiveResult(shadowOf(choice).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", WeiboLiveServer.signIn("5001", "Ann")).putExtra("uid", "5001")
                        .putExtra("expires_in", "86400").putExtra("userName", "Ann"));
        // Checked without waiting: the name is already shown once the result has been handled.
        assertEquals("Ann", ((TextView) choice.findViewById(R.id.tv_weibo_account)).getText().toString());
        ((EditText) choice.findViewById(R.id.ed_weibo_title)).setText("Evening swim");
        choice.findViewById(R.id.live_sure).performClick();
        assertTrue(choice.isFinishing());

        // The expected title is the typed one followed by "#", the weibo_live_title string and
        // "#"; for example, "Evening swim#" + tag + "#".
        String title = "Evening swim#" + FrameworksStringUtils.getInstance().getString(R.string.weibo_live_title) + "#";
        String pushed = startLive(capture);
        assertEquals(WeiboLiveServer.live(title).getString("url"), pushed);
        // Weibo lives run ten seconds at least
        Start.idle(Duration.ofSeconds(10));
        stopLive(capture);
        // Polls until the fake server records status 3 for that live after the stop.
        waitFor(() -> WeiboLiveServer.live(title).getIntValue("status") == 3);
    }

    @Test
    public void youtubeBindsThroughTheAccountPickerAndItsBroadcastIsCreatedPushedToPausedResumedShownAndEnded() throws Exception {
        // Installing a package under ShadowPlayServices.PACKAGE makes Play services appear present
        // before the capture and choice screens open.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = ShadowPlayServices.PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        CaptureActivity capture = liveCaptureScreen();
        LiveChoiceActivity choice = chooser(capture);
        ((CommonTabLayout) choice.findViewById(R.id.live_tab)).getChildAt(LiveManager.PLATFORM_YOUTUBE).performClick();
        // Lets the tab switch settle before the account row is tapped.
        Start.idle(Duration.ZERO);
        // Play services' account picker answers with the account its user picked
        choice.findViewById(R.id.rl_yt_account).performClick();
        shadowOf(choice).receiveResult(shadowOf(choice).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@mail.example").putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        assertEquals("ann@mail.example", ((TextView) choice.findViewById(R.id.tv_yt_account)).getText().toString());

        choice.findViewById(R.id.btn_create_broadcast).performClick();
        BroadcastActivity broadcast = (BroadcastActivity) Start.next();
        // A confirm with an empty title is refused with the no_youtube_title toast and leaves the
        // screen open.
        broadcast.findViewById(R.id.yt_confirm).performClick();
        assertEquals(FrameworksStringUtils.getInstance().getString(R.string.no_youtube_title), toast(broadcast));
        ((EditText) broadcast.findViewById(R.id.ed_yt_title)).setText("Morning swim");
        broadcast.findViewById(R.id.yt_confirm).performClick();
        // Creating the broadcast is asynchronous, so the test waits for the screen to finish
        // before reading it from the fake server.
        waitFor(broadcast::isFinishing);
        assertEquals("public", YoutubeServer.broadcast("Morning swim").getJSONObject("status").getString("privacyStatus"));
        choice.findViewById(R.id.live_sure).performClick();
        assertTrue(choice.isFinishing());

        // the camera's stream arrives at the ingestion URL YouTube gave, and the broadcast goes live
        String pushed = startLive(capture);
        // Marks the ingestion URL as receiving the stream on the fake server, which the test then
        // needs before the broadcast reaches "live" and the stop button shows.
        YoutubeServer.ingest(pushed);
        waitFor(() -> "live".equals(YoutubeServer.broadcast("Morning swim").getJSONObject("status").getString("lifeCycleStatus"))
                && capture.findViewById(R.id.stop_yt_live).isShown());
        // its shutter pauses (the slate shows) and resumes
        capture.findViewById(R.id.capture_shutter).performClick();
        // While live, the shutter toggles the slate instead of stopping; its state is checked by
        // the resource id the shutter's background was created from.
        waitFor(() -> YoutubeServer.broadcast("Morning swim").getBooleanValue("displaySlate") && shutter(capture) == R.drawable.live_shutter_btn_resume);
        capture.findViewById(R.id.capture_shutter).performClick();
        waitFor(() -> !YoutubeServer.broadcast("Morning swim").getBooleanValue("displaySlate") && shutter(capture) == R.drawable.live_select_btn_pause);

        // The info button shows a LiveInfoDialog whose text must include the watch link built from
        // the broadcast's id.
        capture.findViewById(R.id.capture_live_info).performClick();
        Start.idle(Duration.ZERO);
        assertTrue(Start.texts(capture).contains("https://www.youtube.com/watch?v=" + YoutubeServer.broadcast("Morning swim").getString("id")));
        ((DialogFragment) capture.getSupportFragmentManager().findFragmentByTag("LiveInfoDialog")).dismiss();
        capture.findViewById(R.id.stop_yt_live).performClick();
        Start.idle(Duration.ZERO);
        // The stop button asks for confirmation; only the confirm tap moves the broadcast to
        // "complete".
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_air_confirm_confirm).performClick();
        waitFor(() -> "complete".equals(YoutubeServer.broadcast("Morning swim").getJSONObject("status").getString("lifeCycleStatus")));
        assertFalse(AirCamera.getInstance().isLiving());
    }

    @Test
    public void aSavedYoutubeBroadcastSinceEndedOnYoutubeIsNotShownLiveAndTheCameraStopsPushing() throws Exception {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = ShadowPlayServices.PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        // an earlier live's broadcast and stream, as the app saved them; its owner has since ended it on YouTube
        YouTube owner = new YouTube.Builder(new NetHttpTransport(), new GsonFactory(), request -> request.getHeaders()
                .setAuthorization("Bearer play-ann@mail.example")).setRootUrl(YoutubePlatform.rootUrl()).build();
        // Creates a broadcast and a stream and binds them, as the app would have done earlier.
        String id = owner.liveBroadcasts().insert("snippet", new LiveBroadcast().setSnippet(new LiveBroadcastSnippet().setTitle("Old swim"))).execute().getId();
        LiveStream stream = owner.liveStreams().insert("cdn", new LiveStream().setCdn(new CdnSettings())).execute();
        owner.liveBroadcasts().bind(id, "id").setStreamId(stream.getId()).execute();
        YtLiveInfo saved = new YtLiveInfo("ann@mail.example", "com.google");
        saved.broadcastId = id;
        saved.streamId = stream.getId();
        // The saved push URL is the ingestion address, a "/", then the stream name.
        saved.rtmpUrl = stream.getCdn().getIngestionInfo().getIngestionAddress() + "/" + stream.getCdn().getIngestionInfo().getStreamName();
        // The stream receives data first; then the broadcast is moved to "live" and then to
        // "complete", leaving it ended on the server.
        YoutubeServer.ingest(saved.rtmpUrl);
        owner.liveBroadcasts().transition("live", id, "status").execute();
        owner.liveBroadcasts().transition("complete", id, "status").execute();
        // Saving the info and selecting the platform before the capture screen opens lets the
        // shutter start this live with no visit to the choice screen.
        LiveManager.setLiveInfo(MODE, LiveManager.PLATFORM_YOUTUBE, saved);
        LiveManager.setPlatform(MODE, LiveManager.PLATFORM_YOUTUBE);

        CaptureActivity capture = liveCaptureScreen();
        capture.findViewById(R.id.capture_shutter).performClick();
        Start.idle(Duration.ZERO);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_air_confirm_confirm).performClick();
        // The camera first pushes to the saved URL, then stops living, and the YouTube stop button
        // is never shown.
        waitFor(() -> saved.rtmpUrl.equals(pushed()));
        waitFor(() -> !AirCamera.getInstance().isLiving());
        assertFalse(capture.findViewById(R.id.stop_yt_live).isShown());
    }

    @Test
    public void theLiveLinkDialogShowsItsLinkAgainAfterTheScreenTurns() throws Exception {
        // A bare FragmentActivity hosts the dialog, so only the dialog's own state is tested.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        LiveInfoDialog dialog = new LiveInfoDialog();
        dialog.setUrl("https://www.youtube.com/watch?v=abc");
        dialog.show(screen.get().getSupportFragmentManager(), "LiveInfoDialog");
        Start.idle(Duration.ZERO);
        // Recreating the activity stands in for a rotation; the fragment manager restores the
        // dialog under its tag, and it must still show the link set before.
        screen.recreate();
        Start.idle(Duration.ZERO);
        DialogFragment shown = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("LiveInfoDialog");
        assertEquals("https://www.youtube.com/watch?v=abc", ((TextView) shown.getDialog().findViewById(R.id.live_dialog_url)).getText().toString());
    }

    @Test
    public void theWeiboTabOpensOnATitleSavedWhileTheAppShowedChinese() throws Exception {
        WbLiveInfo saved = new WbLiveInfo();
        // A title saved in the app's Chinese form; after the Weibo tab opens, the title field must
        // be empty.
        saved.mTitle = "#直播#";
        LiveManager.setLiveInfo(MODE, LiveManager.PLATFORM_WEIBO, saved);
        LiveChoiceActivity choice = (LiveChoiceActivity) Start.open(new Intent(RuntimeEnvironment.getApplication(),
                LiveChoiceActivity.class).putExtra("capture_mode", MODE));
        ((CommonTabLayout) choice.findViewById(R.id.live_tab)).getChildAt(LiveManager.PLATFORM_WEIBO).performClick();
        Start.idle(Duration.ZERO);
        assertEquals("", ((EditText) choice.findViewById(R.id.ed_weibo_title)).getText().toString());
    }

    @Test
    public void youtubeListsNoBroadcastOnceAnotherAccountIsPicked() throws Exception {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = ShadowPlayServices.PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        LiveChoiceActivity choice = (LiveChoiceActivity) Start.open(new Intent(RuntimeEnvironment.getApplication(),
                LiveChoiceActivity.class).putExtra("capture_mode", MODE));
        ((CommonTabLayout) choice.findViewById(R.id.live_tab)).getChildAt(LiveManager.PLATFORM_YOUTUBE).performClick();
        Start.idle(Duration.ZERO);
        pickAccount(choice, "ann@mail.example");
        choice.findViewById(R.id.btn_create_broadcast).performClick();
        BroadcastActivity broadcast = (BroadcastActivity) Start.next();
        ((EditText) broadcast.findViewById(R.id.ed_yt_title)).setText("Lake swim");
        broadcast.findViewById(R.id.yt_confirm).performClick();
        waitFor(broadcast::isFinishing);
        // The share button shows once a broadcast exists for the picked account.
        assertEquals(View.VISIBLE, choice.findViewById(R.id.btn_share).getVisibility());

        pickAccount(choice, "bo@mail.example");
        // Picking a second account hides it, so that account's list holds no broadcast.
        assertEquals(View.GONE, choice.findViewById(R.id.btn_share).getVisibility());
    }

    @Test
    public void theChoiceScreenSwitchesTabsAndReopensOnThePlatformLastConfirmed() throws Exception {
        CaptureActivity capture = liveCaptureScreen();
        LiveChoiceActivity choice = chooser(capture);
        CommonTabLayout tabs = (CommonTabLayout) choice.findViewById(R.id.live_tab);
        // On the first open, with nothing confirmed yet, the Facebook tab is current and its
        // fragment is the visible one.
        assertEquals(LiveManager.PLATFORM_FACEBOOK, tabs.getCurrentTab());
        assertTrue(shownTab(choice) instanceof LiveFBFragment);
        tabs.getChildAt(LiveManager.PLATFORM_YOUTUBE).performClick();
        assertTrue(shownTab(choice) instanceof LiveYTFragment);
        tabs.getChildAt(LiveManager.PLATFORM_RTMP).performClick();
        assertTrue(shownTab(choice) instanceof LiveOtherFragment);
        ((EditText) choice.findViewById(R.id.invitation_et)).setText("rtmp://live.example.test/app/key");
        choice.findViewById(R.id.live_sure).performClick();
        assertTrue(choice.isFinishing());

        // Resumes the capture screen, which chooser paused, before opening the choice screen
        // again; it must reopen on the RTMP tab just confirmed.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(capture);
        LiveChoiceActivity again = chooser(capture);
        assertEquals(LiveManager.PLATFORM_RTMP, ((CommonTabLayout) again.findViewById(R.id.live_tab)).getCurrentTab());
        assertTrue(shownTab(again) instanceof LiveOtherFragment);
    }

    @Test
    public void theBroadcastEndTimeDefaultsAnHourAfterTheStartAndOneBeforeTheStartIsRefused() throws Exception {
        // the screen the YouTube tab's "create broadcast" opens
        BroadcastActivity broadcast = (BroadcastActivity) Start.open(new Intent(RuntimeEnvironment.getApplication(),
                BroadcastActivity.class).putExtra("id", "").putExtra("capture_mode", MODE));
        LiveTimeActivity picker = picker(broadcast, R.id.rl_yt_start_time);
        // Start set to two days from now.
        pickDay(picker, 2);
        long start = picked(broadcast, picker);

        picker = picker(broadcast, R.id.rl_yt_end_time);
        ((SwitchCompat) picker.findViewById(R.id.switcher)).setChecked(true);
        // Turning the end switch on defaults the end to one hour after the start: for a start at
        // T, the end is T + 3,600,000 ms.
        assertEquals(start + 3600000L, picked(broadcast, picker));

        picker = picker(broadcast, R.id.rl_yt_end_time);
        // An end one day out falls before the start two days out.
        pickDay(picker, 1);
        // the end picker keeps the start as its bound
        picker.findViewById(R.id.live_time_confirm).performClick();
        assertFalse(picker.isFinishing());
        // The refusal shows the time_before_current_error toast and keeps the picker open.
        assertEquals(FrameworksStringUtils.getInstance().getString(R.string.time_before_current_error), toast(picker));
        // a start moved past the end
        picker = picker(broadcast, R.id.rl_yt_start_time);
        // A start three days out lies past the saved end, so confirming the broadcast shows
        // end_before_start_error.
        pickDay(picker, 3);
        assertTrue(picked(broadcast, picker) > start + 3600000L);
        ((EditText) broadcast.findViewById(R.id.ed_yt_title)).setText("Morning swim");
        broadcast.findViewById(R.id.yt_confirm).performClick();
        assertEquals(FrameworksStringUtils.getInstance().getString(R.string.end_before_start_error), toast(broadcast));
    }

    /** The text of the screen's latest toast. */
    private static String toast(FrameworksActivity screen) {
        // The toast is the application's latest popup window, and its text sits in a RecyclerView.
        RecyclerView toasts = (RecyclerView) shadowOf(screen.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.air_toast_recycler_view);
        // A detached RecyclerView has no children until it is measured and laid out; a 1000 by
        // 1000 layout makes row 0 exist.
        toasts.measure(0, 0);
        toasts.layout(0, 0, 1000, 1000);
        return ((TextView) toasts.getChildAt(0).findViewById(R.id.air_toast_item_info)).getText().toString();
    }

    /** Taps a time row of the broadcast screen and opens the picker it starts. */
    private static LiveTimeActivity picker(BroadcastActivity broadcast, int row) {
        broadcast.findViewById(row).performClick();
        // The tap starts LiveTimeActivity, which Start.next returns.
        return (LiveTimeActivity) Start.next();
    }

    /** Picks, in the picker's date dialog, the day so many days from now (by the app's clock). */
    private static void pickDay(LiveTimeActivity picker, int days) {
        picker.findViewById(R.id.rl_live_date).performClick();
        Calendar day = Calendar.getInstance();
        // The day comes from Robolectric's clock, not the wall clock; days = 2 adds 172,800,000
        // ms.
        day.setTimeInMillis(ShadowSystem.currentTimeMillis() + days * 86400000L);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, the same as updateDate expects, so it is passed unchanged.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the date listener run before the caller confirms.
        Start.idle(Duration.ZERO);
    }

    /** Confirms the picker, hands its result back to the broadcast screen and returns the time. */
    private static long picked(BroadcastActivity broadcast, LiveTimeActivity picker) {
        picker.findViewById(R.id.live_time_confirm).performClick();
        // The picker must finish on confirm; a refused time leaves it open and fails here.
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The picker's own intent serves as the request, so the broadcast screen gets the result
        // as if it had started the picker.
        shadowOf(broadcast).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), result);
        // Reads the chosen time in ms from the "time" extra; 0 if the extra is absent.
        return result.getLongExtra("time", 0);
    }

    /**
     * The capture screen as the camera's plug-in opens it (through the splash and main screens),
     * switched to 360 live.
     */
    private CaptureActivity liveCaptureScreen() throws Exception {
        // Stored before anything else, so teardown unplugs the camera even if a later step fails.
        mDevice = CameraHost.plugIn();
        Start.open(CameraHost.attachIntent());
        // Skips the screen after the attach screen, then waits out the splash before the capture
        // screen starts.
        Start.next();
        Start.afterSplash();
        CaptureActivity capture = (CaptureActivity) Start.next();
        // Waits for the camera to be ready before interacting with the screen.
        waitFor(() -> AirCamera.getInstance().isReady());
        capture.onWindowFocusChanged(true);
        ((RadioButton) capture.findViewById(R.id.capture_mode_live)).setChecked(true);
        return capture;
    }

    /** Taps the capture screen's platform button and opens the choice screen it starts. */
    private static LiveChoiceActivity chooser(CaptureActivity capture) {
        capture.findViewById(R.id.capture_live_platform).performClick();
        // The test pauses the capture screen by hand, as leaving it for the choice screen would;
        // startLive resumes it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(capture);
        return (LiveChoiceActivity) Start.next();
    }

    /**
     * Back on the capture screen, its shutter (asking first on a mobile network) starts the live
     * the choice screen set; returns the stream URL the camera pushes to.
     */
    private static String startLive(CaptureActivity capture) throws Exception {
        // Resumes the capture screen that chooser paused, so it takes up the choice just
        // confirmed.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(capture);
        capture.findViewById(R.id.capture_shutter).performClick();
        Start.idle(Duration.ZERO);
        // The confirmation dialog is always answered here, whatever network the test runs on.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_air_confirm_confirm).performClick();
        // Waits until the camera is living and its log has reported a push URL.
        waitFor(() -> AirCamera.getInstance().isLiving() && pushed() != null);
        return pushed();
    }

    /** The capture screen's stop, confirmed; the camera's push ends. */
    private static void stopLive(CaptureActivity capture) throws Exception {
        capture.findViewById(R.id.capture_shutter).performClick();
        Start.idle(Duration.ZERO);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_air_confirm_confirm).performClick();
        // The push has ended once the camera no longer reports living.
        waitFor(() -> !AirCamera.getInstance().isLiving());
    }

    /** Play services' account picker, opened from the YouTube tab, answers with the account its user picked. */
    private static void pickAccount(LiveChoiceActivity choice, String name) {
        choice.findViewById(R.id.rl_yt_account).performClick();
        shadowOf(choice).receiveResult(shadowOf(choice).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name).putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        // The picked account's name must show at once on the YouTube tab.
        assertEquals(name, ((TextView) choice.findViewById(R.id.tv_yt_account)).getText().toString());
    }

    /** The first view of this type in a view tree. */
    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, checking each view before its children; returns null when no view in the
        // tree matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // Views that are not groups skip the loop, which ends the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The drawable the capture screen's shutter shows. */
    private static int shutter(CaptureActivity capture) {
        // Compares resource ids rather than drawable instances.
        return shadowOf(capture.findViewById(R.id.capture_shutter).getBackground()).getCreatedFromResId();
    }

    /** The stream URL the camera driver reports it pushes to. */
    private static String pushed() {
        // Scans the camera logger's tag for the first push message and returns the text after its
        // prefix; if there is none, returns null.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Logger: AirCamera")) {
            if (item.msg.startsWith("onLivePushStarted url: ")) {
                return item.msg.substring("onLivePushStarted url: ".length());
            }
        }
        return null;
    }

    private static Fragment shownTab(LiveChoiceActivity choice) {
        // Flushes pending fragment transactions so that only the current tab is visible; returns
        // the first visible fragment, or null if none is.
        Start.idle(Duration.ZERO);
        for (Fragment tab : choice.getSupportFragmentManager().getFragments()) {
            if (tab.isVisible()) {
                return tab;
            }
        }
        return null;
    }
}
