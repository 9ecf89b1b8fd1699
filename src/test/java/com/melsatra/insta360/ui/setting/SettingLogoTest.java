/*
 * Drives the logo chooser screen that is opened from its settings row. One test taps a built-in
 * logo type and a logo within it. The other taps the custom type's first item, answers the
 * image-chooser and crop results by hand, and checks the new custom logo. Both tests start from
 * choose, which opens the screen and waits for its sample player, and use item, which lays a
 * recycler out before reading a child. Results are checked through AirLogoManager and the
 * preferences the screen writes.
 */
package com.melsatra.insta360.ui.setting;

import static com.melsatra.insta360.ui.setting.SettingTestSupport.open;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.showSettings;
import static com.melsatra.insta360.ui.setting.SettingTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.manager.AirLogoManager;
import com.melsatra.insta360.model.manager.model.Logo;
import com.melsatra.insta360.ui.setting.logo.ChooseLogoActivity;
import com.melsatra.insta360.ui.setting.logo.CropActivity;
import com.melsatra.insta360.ui.setting.logo.CropActivityTest;
import com.melsatra.insta360.ui.view.player.BasePlayerView;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The watermark logo: choose one of the given logos, or crop a picked image into a custom one. */
@RunWith(RobolectricTestRunner.class)
public class SettingLogoTest {

    @Test
    public void aGivenLogoIsChosenFromItsTab() throws Exception {
        ChooseLogoActivity screen = choose();
        // The type list has one entry per Logo.LogoType in ordinal order, so the ordinal picks the
        // tab; tapping it stores the type name under "LOGO_TYPE".
        item(screen, R.id.setting_choose_logo_typeRecyclerView, Logo.LogoType.INSTA.ordinal()).performClick();
        assertEquals(Logo.LogoType.INSTA.toString(), SharedPreferenceUtils.getString("LOGO_TYPE", null));
        // Index 1 is the second logo of the INSTA list. The same index in getLogoList gives the
        // logo expected to become current, and its id is saved under "setting_current_logo".
        item(screen, R.id.setting_choose_logo_recyclerView, 1).performClick();
        Logo chosen = AirLogoManager.getInstance().getLogoList(Logo.LogoType.INSTA).get(1);
        assertEquals(chosen, AirLogoManager.getInstance().getCurrentLogo());
        assertEquals(chosen.getLogoId(), SharedPreferenceUtils.getString("setting_current_logo", null));
    }

    @Test
    public void aPickedImageIsCroppedIntoANewCustomLogo() throws Exception {
        ChooseLogoActivity screen = choose();
        item(screen, R.id.setting_choose_logo_typeRecyclerView, Logo.LogoType.CUSTOM.ordinal()).performClick();
        // In the custom tab, the first item starts a system chooser for an image instead of
        // selecting a logo.
        item(screen, R.id.setting_choose_logo_recyclerView, 0).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());

        // A 64 by 64 PNG written to the app cache folder is the image handed back as the chooser's
        // result.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Robolectric runs no chooser, so the result is delivered by hand; the screen answers by
        // starting the crop screen.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The crop activity is built from the intent the chooser screen started; its output URI
        // extra says where the cropped file goes.
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        Uri output = cropper.getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The output file must exist before the cropper's result is passed back to the chooser
        // screen.
        CropActivityTest.crop(cropper);
        assertTrue(new File(output.getPath()).isFile());
        // Passing the cropper's result intent back is what makes the screen add the custom logo
        // and make it current.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        Logo custom = AirLogoManager.getInstance().getCurrentLogo();
        assertTrue(custom.isCustomLogo());
        // A custom logo's id is the file path of its cropped image.
        assertEquals(output.getPath(), custom.getLogoId());
        assertTrue(AirLogoManager.getInstance().getLogoList(Logo.LogoType.CUSTOM).contains(custom));
        // the new logo opens in the editor
        assertEquals(View.VISIBLE, screen.findViewById(R.id.setting_choose_logo_tv_apply).getVisibility());
    }

    /** The logo screen from its settings row, once its sample view shows. */
    private static ChooseLogoActivity choose() throws Exception {
        ChooseLogoActivity screen = open(showSettings(), R.string.logo_choose, ChooseLogoActivity.class);
        // The sample player is the container's first child; the screen is returned only once its
        // source is set.
        ViewGroup container = (ViewGroup) screen.findViewById(R.id.setting_choose_logo_player_container);
        final BasePlayerView player = (BasePlayerView) container.getChildAt(0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !player.isSourceNull();
            }
        });
        // Called directly because nothing in the test gives the window focus.
        screen.onWindowFocusChanged(true);
        return screen;
    }

    /**
     * Runs pending main-looper work, then measures and lays the list out at a fixed 4000 by 400
     * pixels so the wanted child is bound. getChildAt returns null for an index past the bound
     * children.
     */
    private static View item(ChooseLogoActivity screen, int listId, int index) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) screen.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 400);
        return list.getChildAt(index);
    }
}
