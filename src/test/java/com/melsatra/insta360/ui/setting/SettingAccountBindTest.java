/*
 * Seeds a current Facebook access token and a stored Weibo token with a user name, then opens
 * account binding from the settings tab. Row 0 is Facebook and row 1 is Weibo. The Facebook name
 * appears only once a profile is set. Unbinding Weibo through the confirm dialog returns that row
 * to the unbind text, and binding again reports that the Weibo client is missing. Rows are reached
 * by index after a manual layout.
 */
package com.melsatra.insta360.ui.setting;

import static com.melsatra.insta360.ui.setting.SettingTestSupport.open;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.showSettings;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Account binding: the rows show the stored Facebook and Weibo accounts, and unbinding clears one. */
@RunWith(RobolectricTestRunner.class)
public class SettingAccountBindTest {

    @Test
    public void rowsReflectTheStoredTokensAndUnbindingClearsOne() throws Exception {
        // A current token whose user id matches the profile set later. With no profile yet, row 0
        // first shows the unbind text.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app", "7", null, null, null, null, null, null));
        Oauth2AccessToken weibo = new Oauth2AccessToken();
        weibo.setToken("wb-token");
        weibo.setUid("42");
        // The expiry is one hour ahead (3600000 ms), so the token stays valid for the whole test.
        weibo.setExpiresTime(System.currentTimeMillis() + 3600000L);
        AccessTokenKeeper.writeAccessToken(RuntimeEnvironment.getApplication(), weibo);
        // The Weibo row is expected to show this stored name.
        SharedPreferenceUtils.setString("userName", "wb user");

        final SettingAccountBindActivity screen = open(showSettings(), R.string.account_bind, SettingAccountBindActivity.class);
        final String unbound = screen.getString(R.string.unbind);
        assertEquals(unbound, value(screen, 0));
        assertEquals("wb user", value(screen, 1));

        // the Facebook name comes with its profile, which loads after the screen opens
        Profile.setCurrentProfile(new Profile("7", "Ann", null, "Lee", "Ann Lee", null));
        // Idling the main looper lets the profile change reach the screen before row 0 is read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ann Lee", value(screen, 0));

        row(screen, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AirConfirmDialog dialog = (AirConfirmDialog) screen.getSupportFragmentManager().findFragmentByTag("tag_unbind_dialog");
        assertEquals("Cancel authorization", text(dialog.getDialog().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_air_confirm_title)));
        dialog.getDialog().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_air_confirm_confirm).performClick();
        // Unbinding completes later, so the test polls until row 1 shows the unbind text. Row 0
        // must then still show the Facebook name.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return unbound.equals(value(screen, 1));
            }
        });
        assertEquals("Ann Lee", value(screen, 0));

        // binding it again fails where the Weibo client is not installed, and says why
        row(screen, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen's toasts sit in a popup window that holds a RecyclerView. Measuring and
        // laying it out creates the item views the message is read from.
        RecyclerView toasts = (RecyclerView) shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.melsatra.insta360.frameworks.R.id.air_toast_recycler_view);
        toasts.measure(0, 0);
        toasts.layout(0, 0, 1000, 1000);
        assertEquals("Binding failed. The Weibo client is not installed.(-30001)",
                text(toasts.getChildAt(0).findViewById(com.melsatra.insta360.frameworks.R.id.air_toast_item_info)));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Lays the binding list out at 1080×2000 so both rows exist, then returns the child at the
     * index (0 for Facebook, 1 for Weibo).
     */
    private static View row(SettingAccountBindActivity screen, int index) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.account_binde_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list.getChildAt(index);
    }

    private static String value(SettingAccountBindActivity screen, int index) {
        return ((TextView) row(screen, index).findViewById(R.id.account_bind_value_text)).getText().toString();
    }
}
