/*
 * Rewrites the output URI in the starting intent before uCrop reads it in super.onCreate, so a
 * folder output becomes a new file. It also replaces the result, so the caller gets the file path
 * along with the URI.
 */
package com.melsatra.insta360.ui.setting.logo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;

/**
 * The crop screen ChooseLogoActivity starts through uCrop for a custom logo. The caller names a
 * folder as the output: each crop is saved there under a new name, and the saved file's path comes
 * back as "custom_logo_path".
 */
public class CropActivity extends UCropActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // An output that is not an existing folder is left unchanged. The millisecond timestamp
        // gives each crop its own file name.
        if (output != null && new File(output.getPath()).isDirectory()) {
            File logo = new File(output.getPath(), "custom_logo_" + System.currentTimeMillis() + ".png");
            intent.putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(logo));
        }
        // The rewrite must come before this call because uCrop reads the output URI from the
        // intent during onCreate.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setResultUri(Uri uri, float resultAspectRatio, int imageWidth, int imageHeight) {
        // Only the URI and its path are returned. The aspect ratio and image size are not passed
        // back.
        setResult(RESULT_OK, new Intent()
                .putExtra(UCrop.EXTRA_OUTPUT_URI, uri)
                .putExtra("custom_logo_path", uri.getPath()));
    }
}
