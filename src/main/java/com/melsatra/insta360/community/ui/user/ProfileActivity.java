/*
 * Shows and edits the signed-in user's community profile as a list of rows, and lets the user sign
 * out. onCreate builds the row objects, hands them to ProfileAdapter and asks
 * AirCommunityController for the user's info under a fresh event id. The matching
 * AirCommunityGetUserInfoEvent fills mUserHomeInfoBean, and updateUI copies its fields into the
 * rows. A successful AirCommunityUserUpdateEvent for this user starts the same fetch again. Picked
 * images come back through onActivityResult and are passed on to a square crop screen.
 */
package com.melsatra.insta360.community.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengProfilePageAnalytics;
import com.melsatra.insta360.community.event.AirCommunityGetUserInfoEvent;
import com.melsatra.insta360.community.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360.community.ui.user.adapter.ProfileAdapter;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItemAvatar;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItemBind;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItemDescription;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItemEmail;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItemGender;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItemName;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileActivity extends FrameworksActivity {

    /**
     * Row objects are kept as fields so updateUI can set their values after the adapter already
     * holds them.
     */
    private ProfileItemAvatar avatarItem;
    private ProfileItemName nameItem;
    private ProfileItemDescription descriptionItem;
    private ProfileItemGender genderItem;
    private ProfileItemEmail emailItem;
    private ProfileItemBind bindItem;
    private ProfileAdapter mAdapter;
    /**
     * Id of the latest user-info request; responses carrying any other id, such as ones started by
     * SettingUserView, are ignored.
     */
    private int mGetProfileId;
    /**
     * Set only from a successful, matching response, so it stays null until the first fetch
     * returns.
     */
    private UserHomeInfoBean mUserHomeInfoBean;

    RecyclerView mRcView;

    /**
     * The entry value is not put on the Intent; it is only passed to the analytics call.
     */
    public static void launch(Context context, String entry) {
        Intent intent = new Intent(context, ProfileActivity.class);
        context.startActivity(intent);

        // Analytics
        UmengProfilePageAnalytics.ProfilePage_EntryProfileEditPage(entry);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        TextView signout = (TextView) findViewById(R.id.user_profile_signout);
        signout.setText(FrameworksStringUtils.getInstance().getString(R.string.exit_login));
        mRcView = (RecyclerView) findViewById(R.id.user_profile_list);
        ((HeaderBar) findViewById(R.id.headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting));
        // Asks for confirmation before signing out; cancelling does nothing.
        findViewById(R.id.user_profile_signout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AirConfirmDialog airConfirmDialog = new AirConfirmDialog().setTitle(R.string.exit_login_title).setIcon(R.drawable.all_ic_problem).setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // The login is cleared before the event is posted, so subscribers that
                        // re-read LoginUser in their handler, such as SettingUserView, already see
                        // the signed-out state.
                        LoginUser.clean();

                        // Trigger event
                        EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(FrameworksApplication.getInstance().getEventId()));

                        finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });
                airConfirmDialog.show(getSupportFragmentManager(), "signout");
            }
        });

        // The bind row is created here but added to the adapter only by updateUI, and only when
        // the user has a bound account.
        avatarItem = new ProfileItemAvatar();
        nameItem = new ProfileItemName();
        descriptionItem = new ProfileItemDescription();
        genderItem = new ProfileItemGender();
        emailItem = new ProfileItemEmail();
        bindItem = new ProfileItemBind();
        mAdapter = new ProfileAdapter(this);
        mAdapter.addItem(avatarItem);
        mAdapter.addItem(nameItem);
        mAdapter.addItem(descriptionItem);
        mAdapter.addItem(genderItem);
        mAdapter.addItem(16);
        mAdapter.addItem(emailItem);

        mRcView.setLayoutManager(new LinearLayoutManager(this));
        mRcView.setAdapter(mAdapter);
        // A fresh id from the application tags this request so onAirCommunityGetUserInfoEvent can
        // pick out its own response.
        mGetProfileId = FrameworksApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getUserInfo(mGetProfileId, LoginUser.getInstance().getUid(), true, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 1008 that carries an Intent is handled;
        // anything else falls through untouched.
        if (requestCode == 1008 && resultCode == RESULT_OK && data != null) {
            final Uri imageUri = data.getData();
            if (imageUri != null) {
                // The crop is saved as PNG at quality 100, the crop frame cannot be freely
                // resized, and the bottom controls are hidden.
                UCrop.Options options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                options.setCompressionQuality(100);
                options.setHideBottomControls(true);
                options.setFreeStyleCropEnabled(false);
                // The crop is written to a file in the cache directory.
                UCrop uCrop = UCrop.of(imageUri, Uri.fromFile(new File(getCacheDir(), "avatar.png")))
                        .withOptions(options);
                // The UCrop Intent is redirected to CropPortraitActivity, so the crop runs there
                // and its result comes back under UCrop.REQUEST_CROP.
                startActivityForResult(uCrop.getIntent(this).setClass(this, CropPortraitActivity.class), UCrop.REQUEST_CROP);
            }
        }
    }

    /**
     * Needs mUserHomeInfoBean to be non-null, which holds because it is only called after a
     * successful response has set it.
     */
    private void updateUI() {
        avatarItem.setValue(mUserHomeInfoBean.mAvatarUrl);
        nameItem.setValue(mUserHomeInfoBean.mNickName);
        descriptionItem.setValue(mUserHomeInfoBean.mDescription);
        // mSex is turned into its string form, for example 1 becomes "1", before being given to
        // the gender row.
        genderItem.setValue(String.valueOf(mUserHomeInfoBean.mSex));
        emailItem.setValue(mUserHomeInfoBean.email);
        // With an empty or null bind name the bind row is cleared and removed; otherwise it shows
        // the bound name, with the platform as its primary text.
        if (TextUtils.isEmpty(mUserHomeInfoBean.mBindName)) {
            bindItem.setValue("");
            bindItem.setPrimaryText("");
            mAdapter.removeItem(bindItem);
        } else {
            bindItem.setValue(mUserHomeInfoBean.mBindName);
            bindItem.setPrimaryText(mUserHomeInfoBean.mPlatform);
            mAdapter.addItem(bindItem);
        }
        // A full refresh is used because rows may have been added or removed as well as changed.
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserInfoEvent(AirCommunityGetUserInfoEvent event) {
        // Both checks are needed: a failed response leaves the current values shown, and a
        // response to an older or another screen's request is dropped.
        if (event.getErrorCode() == 0
                && mGetProfileId == event.getEventId()) {
            mUserHomeInfoBean = event.getUserHomeInfoBean();
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        // After a successful change to the signed-in user, a new id is taken, so a reply to the
        // earlier request no longer matches and only the new data is shown.
        if (event.getErrorCode() == 0 && CommunityUtils.isMySelf(event.getUserId())) {
            mGetProfileId = FrameworksApplication.getInstance().getEventId();
            AirCommunityController.getInstance().getUserInfo(mGetProfileId, LoginUser.getInstance().getUid(), true, false);
        }
    }
}
