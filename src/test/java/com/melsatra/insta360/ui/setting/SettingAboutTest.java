/*
 * Tests the about screen reached from the settings tab through SettingTestSupport. Its rows show
 * the plugged-in camera's serial and firmware, and its link rows start the matching activities.
 * Three quick taps on the logo open the developer screen. The contact screen's mail row starts
 * nothing when no activity can handle it. Rows are found by title after the list is measured and
 * laid out by hand, and tearDown switches off whatever device the test stored.
 */
package com.melsatra.insta360.ui.setting;

import static com.melsatra.insta360.ui.setting.SettingTestSupport.open;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.plugInCamera;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.showSettings;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.switchOff;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.ui.main.WebviewActivity;
import com.melsatra.onecamera.device.CameraDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The about screen, opened from the settings tab with the camera plugged in. */
@RunWith(RobolectricTestRunner.class)
public class SettingAboutTest {

    /**
     * Assigned only by tests that plug a camera in; tearDown passes it to switchOff as it stands.
     */
    private CameraDevice mDevice;

    @After
    public void tearDown() throws Exception {
        switchOff(mDevice);
    }

    @Test
    public void showsTheCameraAndOpensItsLinks() throws Exception {
        mDevice = plugInCamera();
        SettingAboutActivity about = open(showSettings(), R.string.about, SettingAboutActivity.class);
        assertEquals("About", ((TextView) about.findViewById(R.id.headerBar_title)).getText().toString());
        // The serial and firmware rows must echo the values the same device object reports in its
        // options.
        assertEquals(mDevice.getOptions().getSN(), value(about, R.string.serial_title));
        assertEquals(mDevice.getOptions().getFWVersion(), value(about, R.string.firmware_update));

        row(about, R.string.buy).performClick();
        assertEquals("http://www.vendor.example/", shadowOf(about).getNextStartedActivity().getDataString());
        row(about, R.string.official_facebook).performClick();
        // The Facebook row starts its page from the application context, so the intent is read
        // from the application's shadow, not the activity's.
        Intent page = shadowOf((android.app.Application) FrameworksApplication.getInstance()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        row(about, R.string.official_weixin).performClick();
        Intent wechat = shadowOf(about).getNextStartedActivity();
        assertEquals(SettingAboutContactWechatActivity.class.getName(), wechat.getComponent().getClassName());
        // the QR code is saved to the phone's pictures
        SettingAboutContactWechatActivity qr = Robolectric.buildActivity(SettingAboutContactWechatActivity.class, wechat).setup().get();
        qr.findViewById(R.id.setting_about_contact_wechat_saveButton).performClick();
        // Saving is judged by the success text among the toasts that
        // SettingCameraScreensTest.toasts reads.
        assertTrue(SettingCameraScreensTest.toasts(qr).contains(qr.getString(R.string.save_success)));
    }

    @Test
    public void threeQuickTapsOnTheLogoOpenTheDeveloperScreen() throws Exception {
        SettingAboutActivity about = open(showSettings(), R.string.about, SettingAboutActivity.class);
        View logo = about.findViewById(R.id.setting_about_head_logo);
        SystemClock.sleep(1000);
        // In the first series the taps are 300 ms apart on the main looper's clock, and they must
        // open nothing. In the second series there is no time between taps, and it must start
        // SettingDeveloperActivity.
        for (int i = 0; i < 3; i++) {
            logo.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertNull(shadowOf(about).getNextStartedActivity());

        for (int i = 0; i < 3; i++) {
            logo.performClick();
        }
        Intent developer = shadowOf(about).getNextStartedActivity();
        assertEquals(SettingDeveloperActivity.class.getName(), developer.getComponent().getClassName());
        SettingDeveloperActivity credits = Robolectric.buildActivity(SettingDeveloperActivity.class, developer).setup().get();
        assertEquals(credits.getString(R.string.setting_developer_developers_name),
                ((TextView) credits.findViewById(R.id.activity_setting_developer_tv2)).getText().toString());
    }

    @Test
    public void theMailRowOnAPhoneWithoutAMailAppLeavesTheContactScreenOpen() {
        SettingAboutContactActivity contact = Robolectric.buildActivity(SettingAboutContactActivity.class).setup().get();
        // With checkActivities on, Robolectric refuses a start that no activity resolves instead
        // of recording it. This models a phone with no mail app.
        shadowOf(contact.getApplication()).checkActivities(true);
        RecyclerView list = (RecyclerView) contact.findViewById(R.id.setting_about_contact_list);
        // Measured at 1080×5000 and laid out by hand so the RecyclerView creates its row views;
        // without this, getChildAt has nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        // The first row is the mail row, which shows the support address as its value.
        View mail = list.getChildAt(0);
        assertEquals("service@support.example", ((TextView) mail.findViewById(R.id.setting_about_valueTextView)).getText().toString());
        mail.findViewById(R.id.setting_about_item_layout).performClick();
        assertNull(shadowOf(contact).getNextStartedActivity());
    }

    /**
     * Returns the clickable layout of the first row whose title starts with the given string, so a
     * title with more text after it still matches. It returns null when no row matches, and the
     * caller's performClick then throws a NullPointerException.
     */
    private static View row(SettingAboutActivity about, int titleRes) {
        RecyclerView list = (RecyclerView) about.findViewById(R.id.setting_about_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.setting_about_primaryTextView)).getText().toString().startsWith(about.getString(titleRes))) {
                return row.findViewById(R.id.setting_about_item_layout);
            }
        }
        return null;
    }

    /**
     * Reads the value text beside the row that row finds for the title.
     */
    private static String value(SettingAboutActivity about, int titleRes) {
        return ((TextView) row(about, titleRes).findViewById(R.id.setting_about_valueTextView)).getText().toString();
    }
}
