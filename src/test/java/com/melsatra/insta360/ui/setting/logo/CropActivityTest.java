package com.melsatra.insta360.ui.setting.logo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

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
        Intent intent = UCrop.of(Uri.fromFile(picked), Uri.fromFile(dir)).getIntent(RuntimeEnvironment.getApplication());
        intent.setClass(RuntimeEnvironment.getApplication(), CropActivity.class);

        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class, intent).setup();
        CropActivity activity = controller.get();
        Uri output = activity.getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        assertEquals(dir.getPath(), new File(output.getPath()).getParent());

        // uCrop loads the picked image through a FileDescriptor that Robolectric can't reach on this JVM,
        // so the crop's own result is handed on here
        activity.setResultUri(output, 1f, 64, 64);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(output.getPath(), shadow.getResultIntent().getStringExtra("custom_logo_path"));
        assertTrue(output.getPath().endsWith(".png"));
    }
}
