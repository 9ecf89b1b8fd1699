/*
 * Runs the app's start through Start against LocalBackend, whose held answers the tests set and
 * forget() clears after every test. Tests that change an answer first let the running app finish
 * its start requests. They then restart the app, so that a fresh start fetches the new answer. The
 * splash test needs two restarts: one to download the new page and one to show it.
 */
package com.melsatra.insta360one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.backend.LocalBackend;
import com.melsatra.insta360.community.ui.community.SinglePostListActivity;
import com.melsatra.insta360.mvp.view.AppUpgradeDialog;
import com.melsatra.insta360.ui.setting.SettingAboutActivity;
import com.melsatra.insta360one.app.OneApplication;
import com.melsatra.insta360one.main.CaptureActivity;
import com.melsatra.insta360one.main.MainActivity;
import com.melsatra.insta360one.splash.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The start's jobs, each through the app's own start (see Start). */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @After
    public void forget() {
        // Holds null again for both answers after every test, so a splash or upgrade offered in
        // one test is not offered to the next.
        LocalBackend.hold("splash", "one_android", null);
        LocalBackend.hold("upgrade", "one_android", null);
    }

    @Test
    public void theAppStartsOnTheMainScreenWithItsThreeTabs() throws Exception {
        Activity main = Start.launcher();
        assertTrue(main instanceof MainActivity);
        assertTrue(Start.texts(main).containsAll(Arrays.asList("Home", "Gallery", "Settings")));
    }

    @Test
    public void linksOpenAPostASettingsPageAndTheCaptureScreen() throws Exception {
        Activity post = Start.link("panocam://open?module=community&type=singlepost&postId=42");
        assertTrue(post instanceof SinglePostListActivity);
        // The postId query parameter arrives as the "post_id" extra.
        assertEquals("42", post.getIntent().getStringExtra("post_id"));
        assertTrue(Start.link("panocam://open?module=setting&type=about") instanceof SettingAboutActivity);
        Activity capture = Start.link("panocam://open?module=capture&type=capture");
        assertTrue(capture instanceof CaptureActivity);
        // no camera: the screen shows its default background
        assertNotNull(((BitmapDrawable) ((ImageView) capture.findViewById(R.id.capture_last_frame)).getDrawable()).getBitmap());
    }

    @Test
    public void theBackendsSplashPageReplacesTheDefaultOnTheNextStart() throws Exception {
        // The running app's own start requests are answered first, so only the restarted app meets
        // the held splash.
        Start.settle();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The archive holds one entry, splash/index.html; closing the stream finishes it before
        // toByteArray reads it.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("splash/index.html"));
            out.write("<h1>Summer sale</h1>".getBytes("UTF-8"));
        }
        JSONObject splash = new JSONObject();
        splash.put("id", 1000);
        // holdFile returns the address the bytes are served from, which the splash answer carries
        // as its url.
        splash.put("url", LocalBackend.holdFile("splash-1000.zip", zip.toByteArray()));
        LocalBackend.hold("splash", "one_android", splash);

        OneApplication app = Start.restart();
        // The first restart still loads the bundled asset page, since the new splash is only
        // fetched during this start; waitFor then waits for that fetch.
        assertEquals("file:///android_asset/splash.html", splashPage());
        Start.waitFor(() -> app.mUpdateSplashResultData != null);

        Start.restart();
        // The second restart finds the fetched page, unpacked below a splash/data folder under the
        // zip's own entry path.
        String page = splashPage();
        assertTrue(page, page.endsWith("/splash/data/splash/index.html"));
    }

    @Test
    public void anAppUpgradeOfferedByTheBackendShowsTheUpgradeDialog() throws Exception {
        Start.settle();
        JSONObject version = new JSONObject();
        version.put("version_code", 20);
        version.put("version", "2.0.0");
        version.put("forced", true);
        version.put("download_url", LocalBackend.holdFile("app-20.apk", new byte[]{3}));
        LocalBackend.hold("upgrade", "one_android", version);

        OneApplication app = Start.restart();
        // The upgrade answer must be in before the launcher opens MainActivity, which then shows
        // the dialog.
        Start.waitFor(() -> app.mUpgradeResultData != null);
        MainActivity main = (MainActivity) Start.launcher();
        assertNotNull(main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AppUpgradeDialog).findFirst().orElse(null));
    }

    /** Opens the splash page from the launcher and returns the page it loads. */
    private static String splashPage() {
        // Opened directly, without afterSplash, so the page is read before the splash timer
        // passes.
        Activity splash = Start.open(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                SplashActivity.class));
        return shadowOf((WebView) splash.findViewById(R.id.splash_web_view)).getLastLoadedUrl();
    }
}
