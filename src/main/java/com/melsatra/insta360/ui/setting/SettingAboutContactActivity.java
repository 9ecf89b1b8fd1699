/*
 * Shows the contact rows in a vertical list and places phone calls for them.
 * checkCallPhonePermisson stores the number before checking the permission. When the permission
 * must be requested, the call happens later in onRequestPermissionsResult, which reads the stored
 * number back. Only the latest number is kept, so a second request before the answer replaces the
 * first.
 */
package com.melsatra.insta360.ui.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.ui.setting.contact.ContactItem;
import com.melsatra.insta360.ui.setting.contact.ContactItemEmail;
import com.melsatra.insta360.ui.setting.contact.ContactItemFacebook;
import com.melsatra.insta360.ui.setting.contact.ContactItemPhone;
import com.melsatra.insta360.ui.setting.contact.ContactItemWebSite;
import com.melsatra.insta360.ui.setting.contact.ContactItemWecat;
import com.melsatra.insta360.ui.setting.contact.ContactItemWeibo;
import com.melsatra.insta360.ui.view.HeaderBar;

import java.util.Arrays;

/**
 * Contact us: mail, phone, web site, Facebook, Weibo and WeChat rows; AboutItemContact opens it.
 */
public class SettingAboutContactActivity extends FrameworksActivity {

    /**
     * This request code matches the permission answer to the call request in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CALL_PHONE = 1;

    private String mPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about_contact);

        HeaderBar headerBar = (HeaderBar) findViewById(R.id.setting_about_contact_headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.contact));

        SettingAboutContactAdapter adapter = new SettingAboutContactAdapter(this);
        // The rows appear in the order of this array.
        adapter.setData(Arrays.asList(new ContactItem[]{
                new ContactItemEmail(),
                new ContactItemPhone(),
                new ContactItemWebSite(),
                new ContactItemFacebook(),
                new ContactItemWeibo(),
                new ContactItemWecat()
        }));
        RecyclerView list = (RecyclerView) findViewById(R.id.setting_about_contact_list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        list.setAdapter(adapter);
    }

    /**
     * Calls the number once the CALL_PHONE permission is held, asking for it first if needed.
     */
    public void checkCallPhonePermisson(String number) {
        // The number is kept for the call that follows a permission dialog.
        mPhoneNumber = number;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            // ACTION_CALL dials at once, which is why CALL_PHONE is needed. The number "12345"
            // becomes the URI tel:12345.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was interrupted. Only a grant of the first
        // permission places the call, and a denial does nothing.
        if (requestCode == REQUEST_CALL_PHONE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhoneNumber)));
        }
    }
}
