/*
 * Shows a contact screen whose save button copies a bundled QR-code drawable into the device's
 * image media store. On each tap it decodes the drawable into a bitmap and inserts it with a fixed
 * title and description. It then broadcasts a media-scanner request and shows a success toast.
 * onCreate adds nothing beyond BaseActivity, which supplies the layout named in LayoutId.
 */
package com.melsatra.insta360one.ui.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.toast.AirToast;

@LayoutId(R.layout.activity_setting_about_contact_wechat)
public class SettingAboutContactWechatActivity extends BaseActivity {
    @Bind(R.id.setting_about_contact_wechat_saveButton)
    Button settingAboutContactWechatSaveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @OnClick(R.id.setting_about_contact_wechat_saveButton)
    public void onSaveClicked() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.setting_about_contact_weibo_qr_code);
        // Each tap inserts another copy under the same title, since nothing checks for an earlier
        // save.
        MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "insta360_official_weixin", "qr_code");
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("content://" + Environment.getExternalStorageDirectory())));
        showToast(new AirToast().setInfoText(R.string.save_success).setIconType(AirToast.IconType.Success));
    }
}
