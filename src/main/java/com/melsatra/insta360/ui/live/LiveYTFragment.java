/*
 * Shows and manages the YouTube live settings for one capture mode: binding a Google account,
 * showing the current broadcast, and creating, editing, sharing or deleting it. The saved
 * YtLiveInfo comes from LiveManager when the view is built, and each change to the account or
 * broadcast is written back with LiveManager.setLiveInfo. Broadcast lookups and deletes run on
 * their own threads through a YouTube client that uses the picked account. Lookup results are
 * posted back to the UI thread only while the fragment is not destroyed. updateUI turns mLiveInfo
 * and the adapter's list into the visible state, and nearly every path that changes either one
 * calls it afterward.
 */
package com.melsatra.insta360.ui.live;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengCaptureAnalytics;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.live.LiveManager;
import com.melsatra.insta360.live.liveinfo.YtLiveInfo;
import com.melsatra.insta360.live.platform.YoutubePlatform;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import permissions.dispatcher.NeedsPermission;

/**
 * Lists at most one broadcast, the one whose id is saved in mLiveInfo, and confirm() only succeeds
 * once both an account and a broadcast id are set.
 */
public class LiveYTFragment extends LiveChoiceFragment<YtLiveInfo> {

    private static final Logger sLogger = Logger.getLogger(LiveYTFragment.class);
    /**
     * Key under which this fragment reads and writes its info and platform choice in LiveManager.
     */
    private static final int PLATFORM = LiveManager.PLATFORM_YOUTUBE;

    TextView tvYtAccount;
    ImageButton btnEdit;
    ImageButton btnShare;
    ImageButton btnDelete;
    RecyclerView recyclerView;
    FrameLayout llBroadcastContent;
    LinearLayout broadcastLayout;
    LinearLayout loadingLayout;
    LinearLayout emptyLayout;

    private BroadcastAdapter adapter;

    private static final int REQUEST_ACCOUNT_PICKER = 2;
    /**
     * The transport and JSON factory are shared by the clients that getBroadcast and
     * deleteBroadcast build on their worker threads.
     */
    private static final HttpTransport TRANSPORT = AndroidHttp.newCompatibleTransport();
    private static final JsonFactory JSON_FACTORY = new GsonFactory();
    /**
     * The OAuth scopes used for the account chooser and for every API credential: basic profile
     * plus YouTube access.
     */
    private static final String[] SCOPES = {"profile", "https://www.googleapis.com/auth/youtube"};
    /**
     * Read by the worker threads and set on the UI thread in onDestroy, so it is volatile to make
     * the write visible across threads.
     */
    private volatile boolean isDestory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Labels are filled from FrameworksStringUtils instead of the layout, and the account
        // label starts as unbound until updateUI replaces it.
        View view = inflater.inflate(R.layout.fragment_yt_live, container, false);

        ((TextView) view.findViewById(R.id.btn_create_broadcast)).setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_create_broadcast));
        ((TextView) view.findViewById(R.id.fragment_yt_live_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_account_bind));
        ((TextView) view.findViewById(R.id.fragment_yt_live_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.current_event));
        ((TextView) view.findViewById(R.id.fragment_yt_live_tv3)).setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_no_broadcast_yet));
        ((TextView) view.findViewById(R.id.tv_yt_account)).setText(FrameworksStringUtils.getInstance().getString(R.string.fb_unbind));

        // initView must come first because initData and updateUI use the views it looks up, and
        // updateUI also needs the adapter that initData creates.
        initView(view);
        initData();
        updateUI();

        return view;
    }

    private void initData() {
        // Loads any previously saved account and broadcast for this capture mode; updateUI treats
        // a null result as unbound.
        mLiveInfo = (YtLiveInfo) LiveManager.getLiveInfo(mCaptureMode, PLATFORM);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BroadcastAdapter(getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);
    }

    private void initView(View view) {
        broadcastLayout = (LinearLayout) view.findViewById(R.id.fl_yt_live_broadcasts_group);
        tvYtAccount = (TextView) view.findViewById(R.id.tv_yt_account);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        btnEdit = (ImageButton) view.findViewById(R.id.btn_edit);
        llBroadcastContent = (FrameLayout) view.findViewById(R.id.fl_yt_live_content);
        btnShare = (ImageButton) view.findViewById(R.id.btn_share);
        loadingLayout = (LinearLayout) view.findViewById(R.id.live_youtube_loading);
        emptyLayout = (LinearLayout) view.findViewById(R.id.broadcast_empty);
        btnDelete = (ImageButton) view.findViewById(R.id.btn_delete);

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveInfoDialog dialog = new LiveInfoDialog();
                // The share link is a YouTube watch URL built from the saved broadcast id.
                dialog.setUrl("https://www.youtube.com/watch?v=" + mLiveInfo.broadcastId);
                dialog.show(getFragmentManager(), "share");
            }
        });

        view.findViewById(R.id.btn_create_broadcast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If exactly one broadcast is already listed, the user must confirm before
                // creating another, and the dialog names that broadcast's title. With an empty
                // list, the editor opens directly.
                if (adapter.getData().size() == 1) {
                    AirConfirmDialog airConfirmDialog = new AirConfirmDialog()
                            .setTitle(FrameworksStringUtils.getInstance().getString(R.string.youtube_create_broadcast_ask))
                            .setDescription(FrameworksStringUtils.getInstance().getString(R.string.youtube_create_broadcast_content,
                                    adapter.getData().get(0).getSnippet().getTitle()))
                            .setIcon(R.drawable.all_ic_problem)
                            .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                                @Override
                                public void onCancelClicked() {

                                }

                                @Override
                                public void onConfirmClicked() {
                                    final Intent intent = new Intent(getActivity(), BroadcastActivity.class);
                                    intent.putExtra("capture_mode", mCaptureMode);
                                    // An empty id is passed here, while the edit button passes the
                                    // id of the current broadcast.
                                    intent.putExtra("id", "");
                                    startActivity(intent);
                                }
                            });
                    airConfirmDialog.show(getFragmentManager(), "CreateYoutube");
                } else {

                    Intent intent = new Intent(getActivity(), BroadcastActivity.class);
                    intent.putExtra("id", "");
                    intent.putExtra("capture_mode", mCaptureMode);
                    startActivity(intent);
                }
            }
        });

        view.findViewById(R.id.rl_yt_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns false only for a user-recoverable Play Services error, in which case a
                // toast is shown and no login starts.
                if (checkGooglePlayServicesAvailable()) {
                    login();
                }
            }
        });

        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BroadcastActivity.class);
                intent.putExtra("id", adapter.curBroadcast().getId());
                intent.putExtra("capture_mode", mCaptureMode);
                startActivity(intent);
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AirConfirmDialog airConfirmDialog = new AirConfirmDialog()
                        .setTitle(FrameworksStringUtils.getInstance().getString(R.string.youtube_delete_broadcast))
                        .setDescription(FrameworksStringUtils.getInstance().getString(R.string.youtube_delete_broadcast_content))
                        .setIcon(R.drawable.all_ic_problem)
                        .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                            @Override
                            public void onCancelClicked() {

                            }

                            @Override
                            public void onConfirmClicked() {
                                // The id is passed as an argument before reset clears the local
                                // info, so the delete request targets this broadcast. The local
                                // state is cleared right away without waiting for the remote
                                // delete to finish.
                                deleteBroadcast(mLiveInfo.broadcastId);
                                mLiveInfo.reset();
                                LiveManager.setLiveInfo(mCaptureMode, PLATFORM, mLiveInfo);
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                                updateUI();
                            }
                        });
                airConfirmDialog.show(getFragmentManager(), "DeleteYoutube");
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With a saved broadcast id, the fetch starts in the background and updateUI shows the
        // loading panel until the result arrives.
        if (mLiveInfo != null && !TextUtils.isEmpty(mLiveInfo.broadcastId)) {
            getBroadcast(mLiveInfo.broadcastId);
            updateUI();
        }
    }

    @Override
    public void confirm() {
        // The activity is closed only when both an account and a broadcast id are present;
        // otherwise a toast explains which one is missing.
        if (mLiveInfo != null && !mLiveInfo.accountName.equals("")) {
            if (TextUtils.isEmpty(mLiveInfo.broadcastId)) {
                ((FrameworksActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.youtube_no_broadcast_yet));
            } else {
                // Stores YouTube as the chosen platform for this capture mode along with its info
                // before finishing.
                LiveManager.setPlatform(mCaptureMode, PLATFORM);
                LiveManager.setLiveInfo(mCaptureMode, PLATFORM, mLiveInfo);
                getActivity().finish();
            }
        } else {
            ((FrameworksActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.fb_unbind));
        }
    }

    @Subscribe
    public void onBroadcast(LiveBroadcast event) {
        adapter.getData().clear();
        adapter.getData().add(0, event);
        adapter.notifyDataSetChanged();
        updateUI();
        mLiveInfo.setBroadcast(event);
        LiveManager.setLiveInfo(mCaptureMode, PLATFORM, mLiveInfo);
    }

    private boolean checkGooglePlayServicesAvailable() {
        final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
            ((FrameworksActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.no_google_play));
            return false;
        }
        return true;
    }

    /**
     * Marked for PermissionsDispatcher's GET_ACCOUNTS permission handling. It opens the Google
     * account chooser, and the choice comes back to onActivityResult under REQUEST_ACCOUNT_PICKER.
     */
    @NeedsPermission(Manifest.permission.GET_ACCOUNTS)
    private void login() {
        UmengCaptureAnalytics.CameraPage_ClickLinkToYoutube();
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                        FacebookSdk.getApplicationContext(), Arrays.asList(SCOPES));
        // Exponential back-off lets the credential retry token requests with growing delays.
        credential.setBackOff(new ExponentialBackOff());
        startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Only a successful account-picker result that has extras is handled; every result is
        // still passed to super below.
        if (requestCode == REQUEST_ACCOUNT_PICKER && data != null
                && data.getExtras() != null && resultCode == Activity.RESULT_OK) {
            String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
            String type = data.getExtras().getString(AccountManager.KEY_ACCOUNT_TYPE);
            if (accountName != null) {
                // The picked account replaces the whole info object, and the list is cleared so
                // that nothing from the previous account stays on screen.
                mLiveInfo = new YtLiveInfo(accountName, type);
                LiveManager.setLiveInfo(mCaptureMode, PLATFORM, mLiveInfo);
                adapter.clear();
                adapter.notifyDataSetChanged();
                updateUI();
                UmengCaptureAnalytics.CameraPage_LinkToYoutubeSuccess();
            }
            UmengCaptureAnalytics.CameraPage_LiveAuthorizeSuccess(PLATFORM);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches a single broadcast by id on a new thread, using a credential for the account saved
     * in mLiveInfo.
     */
    public void getBroadcast(String id) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GoogleAccountCredential credential =
                        GoogleAccountCredential.usingOAuth2(
                                FacebookSdk.getApplicationContext(), Arrays.asList(SCOPES));
                credential.setBackOff(new ExponentialBackOff());
                credential.setSelectedAccount(new Account(mLiveInfo.accountName, mLiveInfo.accountType));
                YouTube youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential)
                        .setRootUrl(YoutubePlatform.rootUrl()).setApplicationName(FrameworksApplication.getInstance().getPackageName()).build();
                try {
                    // The id and snippet parts are requested; the snippet holds the title that the
                    // create-broadcast confirmation shows.
                    LiveBroadcastListResponse returnedListResponse = youtube.liveBroadcasts()
                            .list("id,snippet")
                            .setId(id)
                            .execute();
                    List<LiveBroadcast> returnedList = returnedListResponse.getItems();
                    final Activity activity = getActivity();
                    // UI work is posted only while the fragment is not destroyed and still has an
                    // activity; otherwise the result is dropped.
                    if (!isDestory && activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter check runs on the UI thread, right before the result
                                // touches the list.
                                if (adapter != null) {
                                    if (returnedList == null || returnedList.isEmpty()) {
                                        // The saved broadcast no longer exists remotely, so its
                                        // id is dropped and saved.
                                        mLiveInfo.reset();
                                        LiveManager.setLiveInfo(mCaptureMode, PLATFORM, mLiveInfo);
                                    } else {
                                        adapter.addMoreData(returnedList);
                                    }
                                    // Both branches end in updateUI, which moves the screen out of
                                    // the loading state: it shows either the broadcast or the
                                    // empty, no-broadcast panel.
                                    adapter.notifyDataSetChanged();
                                    updateUI();
                                }
                            }
                        });
                    }
                } catch (final GoogleJsonResponseException e) {
                    final Activity activity = getActivity();
                    if (!isDestory && activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null) {
                                    // An API error that carries a detail message is shown as a
                                    // load error, and any other API error is shown as a network
                                    // error.
                                    if (e.getDetails() != null && e.getDetails().getMessage() != null) {
                                        ((FrameworksActivity) activity).showToast(new AirToast().setInfoText(R.string.load_error).setType(AirToast.Type.Error));
                                    } else {
                                        ((FrameworksActivity) activity).showToast(new AirToast().setInfoText(R.string.network_error).setType(AirToast.Type.Error));
                                    }
                                }
                            }
                        });
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // Any other failure, such as an I/O or auth error, is reported as a network
                    // error.
                    final Activity activity = getActivity();
                    if (!isDestory && activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((FrameworksActivity) activity).showToast(new AirToast().setInfoText(R.string.network_error).setType(AirToast.Type.Error));
                            }
                        });
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Sends a delete request on a new thread. Failures are only printed, and the UI is not updated
     * from here.
     */
    public void deleteBroadcast(String id) {

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GoogleAccountCredential credential =
                        GoogleAccountCredential.usingOAuth2(
                                FacebookSdk.getApplicationContext(), Arrays.asList(SCOPES));
                credential.setBackOff(new ExponentialBackOff());
                credential.setSelectedAccount(new Account(mLiveInfo.accountName, mLiveInfo.accountType));
                YouTube youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential)
                        .setRootUrl(YoutubePlatform.rootUrl()).setApplicationName(FrameworksApplication.getInstance().getPackageName()).build();
                try {
                    YouTube.LiveBroadcasts.Delete delete = youtube.liveBroadcasts().delete(id);
                    delete.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    private HashMap<String, String> createPlatformMap(String platform) {
        HashMap<String, String> map = new HashMap<>();
        map.put("platform", platform);
        return map;
    }

    /**
     * Example: with an account set, an empty list and broadcastId "abc", the loading panel and the
     * empty panel show while the broadcast group and all three action buttons are hidden. With an
     * empty broadcastId, the broadcast group shows instead of the loading panel.
     */
    public void updateUI() {
        // A null info or null account name counts as unbound and hides the whole broadcast area.
        if (mLiveInfo == null || mLiveInfo.accountName == null) {
            tvYtAccount.setText(FrameworksStringUtils.getInstance().getString(R.string.fb_unbind));
            llBroadcastContent.setVisibility(View.GONE);
        } else {
            llBroadcastContent.setVisibility(View.VISIBLE);
            if (adapter.getData().size() == 0) {
                if (TextUtils.isEmpty(mLiveInfo.broadcastId)) {
                    broadcastLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    broadcastLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                emptyLayout.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.GONE);
                btnEdit.setVisibility(View.GONE);
                btnShare.setVisibility(View.GONE);
            } else {
                broadcastLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                btnDelete.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.VISIBLE);
                btnShare.setVisibility(View.VISIBLE);
            }
            // An empty account name keeps whatever label is already shown.
            if (!TextUtils.isEmpty(mLiveInfo.accountName)) {
                tvYtAccount.setText(mLiveInfo.accountName);
            }
        }
    }


    @Override
    public void onDestroy() {
        // Set before super so that worker threads finishing later skip their UI posts.
        isDestory = true;
        super.onDestroy();
    }
}
