package com.melsatra.insta360one.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengProfilePageAnalytics;
import com.melsatra.insta360one.event.AirCommunityGetUserInfoEvent;
import com.melsatra.insta360one.event.AirCommunityUserUpdateEvent;
import com.melsatra.insta360one.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360one.model.account.LoginUser;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirCommunityController;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.ui.user.adapter.ProfileAdapter;
import com.melsatra.insta360one.ui.user.profileitem.ProfileItemAvatar;
import com.melsatra.insta360one.ui.user.profileitem.ProfileItemBind;
import com.melsatra.insta360one.ui.user.profileitem.ProfileItemDescription;
import com.melsatra.insta360one.ui.user.profileitem.ProfileItemEmail;
import com.melsatra.insta360one.ui.user.profileitem.ProfileItemGender;
import com.melsatra.insta360one.ui.user.profileitem.ProfileItemName;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the signed-in user's profile as a list of items in a ProfileAdapter: avatar, name,
 * description, gender and email, plus a linked-account item when one exists. onCreate builds the
 * rows and requests the user's info under an event id. The matching reply fills the items through
 * updateUI. Any successful update event for the current user triggers a fresh request, such as the
 * events the gender and nickname screens wait for, so the rows pick up edits. The screen also
 * hands a picked image to a crop screen and signs the user out after confirmation.
 */
@LayoutId(R.layout.activity_user_profile)
public class ProfileActivity extends BaseActivity {

    /**
     * entry is passed only to the analytics call and is not put into the intent.
     */
    public static void launch(Context context, String entry) {
        Intent intent = new Intent(context, ProfileActivity.class);
        context.startActivity(intent);
        UmengProfilePageAnalytics.ProfilePage_EntryProfileEditPage(entry);
    }

    @Bind(R.id.user_profile_list)
    RecyclerView mRcView;

    private ProfileItemAvatar avatarItem;
    private ProfileItemName nameItem;
    private ProfileItemDescription descriptionItem;
    private ProfileItemGender genderItem;
    private ProfileItemEmail emailItem;
    private ProfileItemBind bindItem;
    private int mGetProfileId;
    private UserHomeInfoBean mUserHomeInfoBean;

    private ProfileAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        avatarItem = new ProfileItemAvatar();
        nameItem = new ProfileItemName();
        descriptionItem = new ProfileItemDescription();
        genderItem = new ProfileItemGender();
        emailItem = new ProfileItemEmail();
        bindItem = new ProfileItemBind();

        mAdapter = new ProfileAdapter(this);
        // Items appear in the list in the order they are added here. The linked-account item is
        // left out until updateUI finds a bind name.
        mAdapter.addItem(avatarItem);
        mAdapter.addItem(nameItem);
        mAdapter.addItem(descriptionItem);
        mAdapter.addItem(genderItem);
        mAdapter.addItem(16);
        mAdapter.addItem(emailItem);

        mRcView.setLayoutManager(new LinearLayoutManager(this));
        mRcView.setAdapter(mAdapter);

        // The id is kept so onAirCommunityGetUserInfoEvent handles only the reply to this request.
        mGetProfileId = AirApplication.getInstance().getEventId();
        AirCommunityController.getInstance().getUserInfo(mGetProfileId, LoginUser.getInstance().getUid(), true, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 1008 and RESULT_OK are handled. data must be non-null in
        // that case.
        if (requestCode == 1008 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                // The crop output is PNG at quality 100. The free-style crop frame is turned off
                // and the bottom controls are hidden, and the crop runs in CropPortraitActivity.
                UCrop.Options options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                options.setCompressionQuality(100);
                options.setHideBottomControls(true);
                options.setFreeStyleCropEnabled(false);
                UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), ""))).withOptions(options);
                uCrop.start(this, CropPortraitActivity.class);
            }
        }
    }

    @OnClick(R.id.user_profile_signout)
    public void signout(View v) {
        // Confirming clears the login, posts a login-status change under a fresh event id and
        // closes the screen. Cancelling only dismisses the dialog.
        AirConfirmDialog airConfirmDialog = new AirConfirmDialog().setTitle(R.string.exit_login_title)
                .setIcon(R.drawable.all_ic_problem)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // LoginUser is cleared before the event is posted. Any subscriber that
                        // reads LoginUser when the event arrives therefore already sees the
                        // signed-out state.
                        LoginUser.clean();
                        EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AirApplication.getInstance().getEventId()));
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });
        airConfirmDialog.show(getSupportFragmentManager(), "signout");

    }

    /**
     * mUserHomeInfoBean must be non-null here. It is only set from a successful reply just before
     * this call.
     */
    private void updateUI() {
        avatarItem.setValue(mUserHomeInfoBean.mAvatarUrl);
        nameItem.setValue(mUserHomeInfoBean.mNickName);
        descriptionItem.setValue(mUserHomeInfoBean.mDescription);
        // The sex value is shown through its string form, so 1 becomes "1".
        genderItem.setValue(String.valueOf(mUserHomeInfoBean.mSex));
        emailItem.setValue(mUserHomeInfoBean.email);

        // The linked-account item holds the bind name as its value and the platform as its primary
        // text. With no bind name, both are blanked and the item is removed from the list.
        if (!TextUtils.isEmpty(mUserHomeInfoBean.mBindName)) {
            bindItem.setValue(mUserHomeInfoBean.mBindName);
            bindItem.setPrimaryText(mUserHomeInfoBean.mPlatform);
            mAdapter.addItem(bindItem);
        } else {
            bindItem.setValue("");
            bindItem.setPrimaryText("");
            mAdapter.removeItem(bindItem);
        }

        // Items are changed in place rather than through adapter notifications, so the whole list
        // is redrawn.
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityGetUserInfoEvent(AirCommunityGetUserInfoEvent event) {
        // Failed replies and replies to older requests are ignored, and the rows keep their
        // previous values.
        if (event.getErrorCode() == 0 && mGetProfileId == event.getEventId()) {

            mUserHomeInfoBean = event.getUserHomeInfoBean();
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCommunityUserUpdateEvent(AirCommunityUserUpdateEvent event) {
        // A successful update to the current user sends a new request. Replacing mGetProfileId
        // makes any reply to an earlier request be ignored.
        if (event.getErrorCode() == 0 && CommunityUtils.isMySelf(event.getUserId())) {
            mGetProfileId = AirApplication.getInstance().getEventId();
            AirCommunityController.getInstance().getUserInfo(mGetProfileId, LoginUser.getInstance().getUid(), true, false);
        }
    }

}
