/*
 * Checks that CropActivity, started with a uCrop intent whose destination is a folder, writes the
 * cropped picture as a new PNG file inside that folder and returns the file's path under
 * custom_logo_path. The test saves a one-colour 64x64 PNG and builds the intent with UCrop.of. It
 * then points that intent at CropActivity and reads back the output URI the activity put into its
 * own intent. crop waits for the picture to load, taps uCrop's crop menu item and waits for the
 * screen to finish.
 */
package com.melsatra.insta360.ui.setting.logo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    /** A picked image is cropped into a new file in the folder ChooseLogoActivity names, and its path comes back. */
    @Test
    public void cropSavesANewLogoFileAndReturnsItsPath() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File picked = new File(dir, "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The destination given is the folder itself. The parent-folder check below needs the
        // activity to have replaced it with a file inside that folder.
        Intent intent = UCrop.of(Uri.fromFile(picked), Uri.fromFile(dir)).getIntent(RuntimeEnvironment.getApplication());
        // setClass keeps uCrop's extras but starts CropActivity in place of UCropActivity.
        intent.setClass(RuntimeEnvironment.getApplication(), CropActivity.class);

        // setup() takes the activity through create, start and resume, so uCrop begins loading the
        // picture before crop is called.
        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class, intent).setup();
        CropActivity activity = controller.get();
        Uri output = activity.getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        assertEquals(dir.getPath(), new File(output.getPath()).getParent());

        crop(activity);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(output.getPath(), shadow.getResultIntent().getStringExtra("custom_logo_path"));
        assertTrue(output.getPath().endsWith(".png"));
        // The source has one fill colour, so any crop region keeps it. The centre pixel therefore
        // proves only that the output decodes as the same picture, not where the crop box lay.
        assertEquals(0xFF3366CC, BitmapFactory.decodeFile(output.getPath()).getPixel(32, 32));
    }

    /** uCrop's crop action, tapped once the picture shows; returns when the crop screen has finished. */
    public static void crop(UCropActivity screen) throws InterruptedException {
        ImageView picture = ((UCropView) screen.findViewById(com.yalantis.ucrop.R.id.ucrop)).getCropImageView();
        // Each turn runs 20 ms of main-looper time and sleeps 20 ms of real time, so both posted
        // and background work move on. 500 turns cap the wait near 10 s, and the loop exits
        // quietly if the picture never appears.
        for (int i = 0; i < 500 && picture.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // One more looper step lets tasks posted just after the drawable was set run before the
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        shadowOf(screen).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop);
        // The same pumping runs until the crop and save have finished the screen. The assertion
        // after the loop turns a timeout into a failure.
        for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(screen.isFinishing());
    }
}
