/*
 * Hosts three tabs for choosing where to share on Facebook: timeline, groups and pages, each
 * backed by a ShareToFragment subclass in one container. initData reads the intent's last target
 * and preset, gives the same argument bundle to all three fragments and opens the last-used tab.
 * Selecting a tab calls getData. getData loads that fragment's data if the access token holds the
 * needed permissions; otherwise it starts a Facebook login that asks for them and moves the tab
 * back to lastPosition. A successful login comes back into getData through switchTo or a profile
 * tracker, and the confirm button hands off to the current tab's fragment.
 */
package com.melsatra.insta360one.ui.share.shareto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengCaptureAnalytics;
import com.melsatra.insta360one.model.share.platform.FBGraphAPIUtils;
import com.melsatra.insta360one.model.share.shareto.TabEntity;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.Logger;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@LayoutId(R.layout.activity_list)
public class ShareToActivity extends BaseActivity {

    @Bind(R.id.fb_share_to_confirm)
    TextView confirmBtn;

    @Bind(R.id.share_tab)
    CommonTabLayout shareTab;
    private GroupFragment groupFragment;
    private PageFragment pageFragment;
    private TimeLineFragment timelineFragment;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Index of the last tab whose data load was allowed. login moves the tab bar back to it while
     * permissions are requested, and selecting it again is ignored.
     */
    private int lastPosition = 0;
    /**
     * Read from the intent extra isShare in initData and exposed through isShare().
     */
    private boolean isShare = false;
    /**
     * Created in initData. onActivityResult passes login results into it, so it must exist before
     * login is called.
     */
    public CallbackManager callbackManager;

    public boolean isShare() {
        return isShare;
    }

    @OnClick(R.id.iv_back)
    void back() {
        finish();
    }

    @OnClick(R.id.fb_share_to_confirm)
    void confirm() {
        // Tab indexes follow the title order set in initData: 0 is timeline, 1 groups, 2 pages.
        // Any other index does nothing.
        switch (shareTab.getCurrentTab()) {
            case 0:
                timelineFragment.confirm();
                break;
            case 1:
                groupFragment.confirm();
                break;
            case 2:
                pageFragment.confirm();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    protected void initData() {
        isShare = getIntent().getBooleanExtra("isShare", false);
        callbackManager = CallbackManager.Factory.create();
        // shareTo chooses the tab opened first and which preset extra (privacy, group or page) is
        // forwarded. The intent must carry extras here.
        int lastShareTo = getIntent().getExtras().getInt("shareTo");
        String timeline = getString(R.string.share_to_timeline);
        String page = getString(R.string.share_to_pages);
        String group = getString(R.string.share_to_groups);
        // Group comes before page, so index 1 is groups and 2 is pages, matching the order of
        // mFragments below.
        String[] mTitles = {timeline, group, page};
        for (String mTitle : mTitles) {
            mTabEntities.add(new TabEntity(mTitle, 0, 0));
        }
        timelineFragment = new TimeLineFragment();
        groupFragment = new GroupFragment();
        pageFragment = new PageFragment();
        // All three fragments share one bundle holding only the last target's preset. For example,
        // shareTo 2 carries page and init 2, so TimeLineFragment reads null for privacy.
        Bundle bundle = new Bundle();
        if (lastShareTo == 0) {
            bundle.putString("privacy", getIntent().getExtras().getString("privacy"));
        } else if (lastShareTo == 2) {
            bundle.putString("page", getIntent().getExtras().getString("page"));
        } else if (lastShareTo == 1) {
            bundle.putString("group", getIntent().getExtras().getString("group"));
        }
        // init tells each fragment which tab opened first; TimeLineFragment starts its own load
        // only when init is 0.
        bundle.putInt("init", lastShareTo);
        timelineFragment.setArguments(bundle);
        groupFragment.setArguments(bundle);
        pageFragment.setArguments(bundle);
        mFragments.add(timelineFragment);
        mFragments.add(groupFragment);
        mFragments.add(pageFragment);
        shareTab.setTabData(mTabEntities, this, R.id.share_fl, mFragments);
        // Set before the listener is attached, so selecting the initial tab matches lastPosition
        // and is skipped.
        lastPosition = lastShareTo;
        shareTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Choosing the tab already loaded does nothing. Other tabs are logged to analytics
                // and then checked for permissions.
                if (position != lastPosition) {
                    UmengCaptureAnalytics.CameraPage_LiveToFB(position);
                    getData(position);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        shareTab.setCurrentTab(lastShareTo);
    }

    /**
     * lastPosition moves only in the branches that load data. In the login branches it stays on
     * the old tab so login can go back to it.
     */
    public void getData(int shareTo) {
        switch (shareTo) {
            case 1:
                if (hasGroupPermission()) {
                    groupFragment.getData();
                    lastPosition = shareTo;
                } else {
                    login(shareTo);
                }
                break;
            case 2:
                if (hasPagePermission()) {
                    pageFragment.getData();
                    lastPosition = shareTo;
                } else {
                    login(shareTo);
                }
                break;
            case 0:
                if (hasFriendListPermission()) {
                    timelineFragment.getData();
                    lastPosition = shareTo;
                    // Only the timeline branch asks for the confirm button to be shown.
                    setConfirmBtnVisible(true, 0);
                } else {
                    login(shareTo);
                }
                break;
        }
    }

    /**
     * Checks for the friend-list read permission that login requests for tab 0. With no token,
     * shows the unbound notice and finishes the activity.
     */
    public boolean hasFriendListPermission() {
        if (AccessToken.getCurrentAccessToken() == null) {
            showToast(new AirToast().setInfoText(R.string.fb_unbind));
            finish();
        }
        return AccessToken.getCurrentAccessToken().getPermissions().contains("read_custom_friendlists");
    }

    /**
     * Requires both page permissions that login asks for on tab 2, via containsAll.
     */
    public boolean hasPagePermission() {
        if (AccessToken.getCurrentAccessToken() == null) {
            showToast(new AirToast().setInfoText(R.string.fb_unbind));
            finish();
        }
        return AccessToken.getCurrentAccessToken().getPermissions().containsAll(Arrays.asList("manage_pages", "publish_pages"));
    }

    /**
     * Matches the single group permission that login requests for tab 1.
     */
    public boolean hasGroupPermission() {
        if (AccessToken.getCurrentAccessToken() == null) {
            showToast(new AirToast().setInfoText(R.string.fb_unbind));
            finish();
        }
        return AccessToken.getCurrentAccessToken().getPermissions().contains("user_managed_groups");
    }

    /**
     * Moves the tab bar back to lastPosition first, so it never shows a tab whose data wasn't
     * allowed to load while login runs.
     */
    public void login(final int shareTo) {
        shareTab.setCurrentTab(lastPosition);
        Logger.getLogger(getClass()).i("login" + shareTo);
        // A callback capturing this shareTo is registered on every call. Results reach it through
        // onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                FBGraphAPIUtils.recordFbUserInfo();
                // Right after login the profile may not be loaded yet, and TimeLineFragment reads
                // the profile id when fetching. The tracker waits for the profile, stops after the
                // first change and then reopens the requested tab.
                if (Profile.getCurrentProfile() == null) {
                    ProfileTracker profileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                            this.stopTracking();
                            shareTab.setCurrentTab(shareTo);
                            getData(shareTo);
                        }
                    };
                    profileTracker.startTracking();
                } else {
                    // With a profile already available, switchTo reopens the tab and waits while
                    // the activity is paused.
                    switchTo(shareTo);
                }
            }

            @Override
            public void onCancel() {
                // Cancelling leaves the tab bar on lastPosition; for the timeline, UIShow hides
                // its loading view.
                if (shareTo == 0) {
                    timelineFragment.UIShow();
                }
            }

            @Override
            public void onError(FacebookException e) {
                // An account mismatch is recognised by its message text; any other error gets the
                // generic Facebook login tip.
                if (e.toString().contains("User logged in as different Facebook user")) {
                    showToast(new AirToast().setInfoText(R.string.fb_different_account_tip));
                } else {
                    showToast(new AirToast().setInfoText(getString(R.string.login_tip, getString(R.string.facebook_title))));
                }
                if (shareTo == 0) {
                    timelineFragment.UIShow();
                }
            }
        });
        // Pages use publish permissions, while groups and timeline ask for read permissions. These
        // lists match the hasXPermission checks above.
        switch (shareTo) {
            case 1:
                List<String> permissionGroup = Collections.singletonList("user_managed_groups");
                LoginManager.getInstance().logInWithReadPermissions(this, permissionGroup);
                break;
            case 2:
                List<String> permissionPage = Arrays.asList("manage_pages", "publish_pages");
                LoginManager.getInstance().logInWithPublishPermissions(this, permissionPage);
                break;
            case 0:
                List<String> permissionTL = Collections.singletonList("read_custom_friendlists");
                LoginManager.getInstance().logInWithReadPermissions(this, permissionTL);
                break;
        }
    }

    /**
     * A login result can arrive while the activity is still paused. This retries every 300 ms
     * until onResume clears isPause, then selects the tab and calls getData.
     */
    private void switchTo(final int shareTo) {
        if (isPause) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchTo(shareTo);
                }
            }, 300);
            return;
        }
        shareTab.setCurrentTab(shareTo);
        getData(shareTo);
    }

    /**
     * Set by onPause, cleared by onResume, read by switchTo.
     */
    private boolean isPause = false;

    /**
     * Makes the confirm button visible when tab is the currently selected tab; otherwise nothing
     * changes.
     */
    public void setConfirmBtnVisible(boolean visible, int tab) {
        if (tab == shareTab.getCurrentTab()) {
            confirmBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the callback manager so the FacebookCallback registered in login
        // fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }
}
