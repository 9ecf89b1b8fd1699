/*
 * Lets the user choose where a share goes: the timeline, a group or a page, shown as three tabs,
 * each backed by a fragment whose confirm() does the work. initData reads the starting tab and
 * that tab's earlier choice from the intent extras, gives one argument bundle to all three
 * fragments and selects the starting tab. Moving to the groups or pages tab first checks the
 * current Facebook access token for the needed permissions. If they are missing, login() requests
 * them and, on success, selects and loads that tab. This only works because onActivityResult
 * forwards results to callbackManager.
 */
package com.melsatra.insta360.ui.thirdparty;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengCaptureAnalytics;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.model.platform.FBGraphAPIUtils;
import com.melsatra.insta360.model.shareto.TabEntity;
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

public class ShareToActivity extends FrameworksActivity {

    /**
     * Created in initData and used by both login() and onActivityResult; a login result reaches
     * the registered callback only through this manager.
     */
    public CallbackManager callbackManager;
    CommonTabLayout shareTab;
    TextView confirmBtn;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Index of the last tab whose data was loaded; login() puts the tab bar back here while
     * permissions are requested, and the tab listener ignores selections equal to it.
     */
    private int lastPosition = 0;
    private boolean isShare = false;
    private GroupFragment groupFragment;
    private PageFragment pageFragment;
    private TimeLineFragment timelineFragment;
    /**
     * True between onPause and onResume; switchTo reads it to hold back tab changes while the
     * activity is not in the foreground.
     */
    private boolean isPause = false;

    void back() {
        finish();
    }

    /**
     * Tab indexes follow the order fragments are added in initData: 0 timeline, 1 group, 2 page.
     * Any other index does nothing.
     */
    void confirm() {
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
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.fb_share_to_confirm)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        shareTab = (CommonTabLayout) findViewById(R.id.share_tab);
        confirmBtn = (TextView) findViewById(R.id.fb_share_to_confirm);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        // initData needs shareTab and confirmBtn found above, since it fills and selects the tabs.
        initData();
    }

    public boolean isShare() {
        return isShare;
    }

    protected void initData() {
        isShare = getIntent().getBooleanExtra("isShare", false);
        callbackManager = CallbackManager.Factory.create();
        // getExtras() must be non-null here, so the launching intent has to carry extras; a
        // missing "shareTo" key yields 0, the timeline tab.
        int lastShareTo = getIntent().getExtras().getInt("shareTo");
        String timeline = FrameworksStringUtils.getInstance().getString(R.string.share_to_timeline);
        String page = FrameworksStringUtils.getInstance().getString(R.string.share_to_pages);
        String group = FrameworksStringUtils.getInstance().getString(R.string.share_to_groups);
        // Title order must match the fragment order below and the indexes used in confirm and
        // getData.
        String[] mTitles = {
                timeline, group, page
        };

        for (String mTitle : mTitles) {
            mTabEntities.add(new TabEntity(mTitle, 0, 0));
        }
        timelineFragment = new TimeLineFragment();
        groupFragment = new GroupFragment();
        pageFragment = new PageFragment();
        // One bundle is shared by all three fragments. "init" holds the starting tab, and only the
        // key for that tab's earlier choice is set; for example, shareTo 2 puts only "page".
        Bundle bundle = new Bundle();
        if (lastShareTo == 0) {
            bundle.putString("privacy", getIntent().getExtras().getString("privacy"));
        } else if (lastShareTo == 2) {
            bundle.putString("page", getIntent().getExtras().getString("page"));
        } else if (lastShareTo == 1) {
            bundle.putString("group", getIntent().getExtras().getString("group"));
        }
        bundle.putInt("init", lastShareTo);
        timelineFragment.setArguments(bundle);
        groupFragment.setArguments(bundle);
        pageFragment.setArguments(bundle);
        mFragments.add(timelineFragment);
        mFragments.add(groupFragment);
        mFragments.add(pageFragment);
        // Pairs each tab with the fragment at the same index, shown inside the share_fl container.
        shareTab.setTabData(mTabEntities, this, R.id.share_fl, mFragments);
        // Set before the listener and setCurrentTab below, so selecting the starting tab counts as
        // no change.
        lastPosition = lastShareTo;
        shareTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Reselecting the tab whose data is already loaded skips both the analytics event
                // and the reload.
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
     * Loads the chosen tab's data. For groups and pages without the needed token permissions it
     * starts a login instead. lastPosition moves only when data is loaded, so a pending or failed
     * login leaves the earlier tab current. The timeline needs no permission and also shows the
     * confirm button.
     */
    public void getData(int shareTo) {
        switch (shareTo) {
            case 0:
                timelineFragment.getData();
                lastPosition = shareTo;
                setConfirmBtnVisible(true, 0);
                break;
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
        }
    }

    /**
     * True only if the current token holds both "manage_pages" and "publish_pages". With no token
     * it shows the unbound toast and calls finish().
     */
    public boolean hasPagePermission() {
        if (AccessToken.getCurrentAccessToken() == null) {
            AirToast airToast = new AirToast();
            airToast.setInfoText(R.string.fb_unbind);
            showToast(airToast);
            finish();
        }
        return AccessToken.getCurrentAccessToken().getPermissions().containsAll(Arrays.asList("manage_pages", "publish_pages"));
    }

    /**
     * True only if the current token holds "user_managed_groups"; with no token it shows the
     * unbound toast and calls finish().
     */
    public boolean hasGroupPermission() {
        if (AccessToken.getCurrentAccessToken() == null) {
            AirToast airToast = new AirToast();
            airToast.setInfoText(R.string.fb_unbind);
            showToast(airToast);
            finish();
        }
        return AccessToken.getCurrentAccessToken().getPermissions().contains("user_managed_groups");
    }

    public void login(int shareTo) {
        // The tab bar returns to the last loaded tab while the login screen is up; the wanted tab
        // is selected again only after a successful login.
        shareTab.setCurrentTab(lastPosition);
        Logger.getLogger(getClass()).i("resume" + shareTo);
        // A new callback is registered on every call to login().
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        FBGraphAPIUtils.recordFbUserInfo();
                        // The profile may not be loaded right after login. The tracker waits for
                        // the first profile change, stops itself so it acts once, then selects and
                        // loads the wanted tab.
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
                            switchTo(shareTo);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException e) {
                        // Errors are told apart by the text of toString(). Any other error shows
                        // the generic login tip with the Facebook title filled in.
                        if (e.toString().contains("User logged in as different Facebook user")) {
                            AirToast airToast = new AirToast();
                            airToast.setInfoText(R.string.fb_different_account_tip);
                            showToast(airToast);
                        } else {
                            AirToast airToast = new AirToast();
                            airToast.setInfoText(FrameworksStringUtils.getInstance().getString(R.string.login_tip,
                                    getString(R.string.facebook_title)));
                            showToast(airToast);
                        }
                    }
                });
        List<String> permissions;
        switch (shareTo) {
            // The timeline tab sends no login request.
            case 0:
                break;
            case 1:
                permissions = Collections.singletonList("user_managed_groups");
                // Groups need a read permission and pages need publish permissions, so each uses
                // its own login call.
                LoginManager.getInstance().logInWithReadPermissions(this, permissions);
                break;
            case 2:
                permissions = Arrays.asList("manage_pages", "publish_pages");
                LoginManager.getInstance().logInWithPublishPermissions(ShareToActivity.this, permissions);
                break;
        }
    }

    /**
     * While paused, re-posts itself every 300 ms on a Handler bound to the calling thread's looper
     * until onResume clears isPause, then selects and loads the tab.
     */
    private void switchTo(final int shareTo) {
        if (isPause) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchTo(shareTo);
                }
            }, 300);
        } else {
            shareTab.setCurrentTab(shareTo);
            getData(shareTo);
        }
    }

    /**
     * Shows the confirm button only when tab is the tab currently selected; this method never
     * hides it.
     */
    public void setConfirmBtnVisible(boolean visible, int tab) {
        if (tab == shareTab.getCurrentTab()) {
            confirmBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs first so the Facebook login result reaches the callback registered in login().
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
