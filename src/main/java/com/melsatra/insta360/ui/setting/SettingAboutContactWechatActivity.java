/*
 * Shows a screen with one save button that writes a bundled QR-code image into the device's media
 * store and then confirms with a toast. onCreate sets the button label and the header title from
 * the shared string utility, then attaches the click handler that performs the save.
 */
package com.melsatra.insta360.ui.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.ui.view.HeaderBar;

public class SettingAboutContactWechatActivity extends FrameworksActivity {

    Button settingAboutContactWechatSaveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about_contact_wechat);

        // The label is set on the same view id that is looked up again below as the Button
        // receiving the click handler.
        TextView settingAboutContactWechatSaveTv = (TextView) findViewById(R.id.setting_about_contact_wechat_saveButton);
        settingAboutContactWechatSaveTv.setText(FrameworksStringUtils.getInstance().getString(R.string.save_qr));

        HeaderBar headerBar = (HeaderBar) findViewById(R.id.setting_about_contact_wechat_headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.official_weixin));

        settingAboutContactWechatSaveButton = (Button) findViewById(R.id.setting_about_contact_wechat_saveButton);
        settingAboutContactWechatSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap decodes the drawable resource afresh and inserts it with a fixed title
                // and description, so repeated taps insert repeated copies.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.setting_about_contact_weibo_qr_code);
                MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "insta360_official_weixin", "qr_code");
                // The broadcast asks the media scanner to rescan the external storage root so
                // gallery apps can pick up the new image.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("content://" + Environment.getExternalStorageDirectory())));

                AirToast airToast = new AirToast();
                airToast.setInfoText(R.string.save_success).setIconType(AirToast.IconType.Success);
                showToast(airToast);
            }
        });
    }

}
