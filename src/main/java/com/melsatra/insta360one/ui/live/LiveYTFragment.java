/*
 * Lets the user link a Google account for YouTube live streaming and manage the broadcast saved
 * for a capture mode. State lives in mLiveInfo, which is loaded from LiveManager under the
 * PLATFORM key and written back after each change; the adapter holds the fetched LiveBroadcast
 * objects shown in the list. Account linking runs login, then the account chooser, then
 * onActivityResult. Broadcasts are read or deleted through the YouTube Data API on background
 * threads, whose results are posted to the UI thread only while the fragment is alive. updateUI
 * derives the panel and button visibilities from mLiveInfo and the adapter size, so each state
 * change ends by calling it.
 */
package com.melsatra.insta360one.ui.live;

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

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.analytics.umeng.UmengCaptureAnalytics;
import com.melsatra.insta360one.live.LiveManager;
import com.melsatra.insta360one.live.liveinfo.YtLiveInfo;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.Logger;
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

import org.greenrobot.eventbus.Subscribe;

import permissions.dispatcher.NeedsPermission;

@LayoutId(R.layout.fragment_yt_live)
public class LiveYTFragment extends LiveChoiceFragment<YtLiveInfo> {

    @Bind(R.id.tv_yt_account)
    TextView tvYtAccount;//账号名
    @Bind(R.id.fl_yt_live_broadcasts_group)
    LinearLayout broadcastLayout;
    @Bind(R.id.broadcast_empty)
    LinearLayout emptyLayout;
    @Bind(R.id.live_youtube_loading)
    LinearLayout loadingLayout;
    @Bind(R.id.fl_yt_live_content)
    FrameLayout llBroadcastContent;
    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.btn_delete)
    ImageButton btnDelete;
    @Bind(R.id.btn_edit)
    ImageButton btnEdit;
    @Bind(R.id.btn_share)
    ImageButton btnShare;

    /**
     * Key under which this fragment's info is read from and stored in LiveManager together with
     * mCaptureMode; the same value is reported to analytics on authorization.
     */
    private final static int PLATFORM = 1;
    /**
     * Request code matched in onActivityResult to recognize the account chooser's result.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 2;
    /**
     * Shared HTTP transport, reused by every YouTube client built in getBroadcast and
     * deleteBroadcast along with JSON_FACTORY.
     */
    private static final HttpTransport TRANSPORT = AndroidHttp.newCompatibleTransport();
    private static final JsonFactory JSON_FACTORY = new GsonFactory();
    private BroadcastAdapter adapter;
    private static final Logger sLogger = Logger.getLogger(LiveYTFragment.class);
    /**
     * OAuth scopes requested for each credential, basic profile plus YouTube access; login and
     * both API calls use the same list.
     */
    private static final String[] SCOPES = {"profile", "https://www.googleapis.com/auth/youtube"};
    /**
     * Set in onDestroy on the UI thread and read by worker threads, hence volatile. Once it is
     * true, API calls that finish no longer post UI updates.
     */
    private volatile boolean isDestory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bound view fields are used straight after super returns, so the base class must have
        // inflated the layout and bound them by then.
        View inflate = super.onCreateView(inflater, container, savedInstanceState);
        // updateUI handles a null result here by showing the unbound state.
        mLiveInfo = (YtLiveInfo) LiveManager.getLiveInfo(mCaptureMode, PLATFORM);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BroadcastAdapter(getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);
        // Runs before any fetch, so a saved broadcast id with a still-empty adapter shows the
        // loading panel.
        updateUI();
        return inflate;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a saved broadcast id triggers a fetch. The list fills asynchronously, and updateUI
        // runs again when the result arrives.
        if (mLiveInfo != null && !TextUtils.isEmpty(mLiveInfo.broadcastId)) {
            getBroadcast(mLiveInfo.broadcastId);
            updateUI();
        }
    }

    @OnClick(R.id.btn_create_broadcast)
    public void onClickCreateBroadCast() {
        // With exactly one broadcast listed, the user must confirm before starting a new one, and
        // the dialog names that broadcast's title. Any other count opens the activity directly.
        if (adapter.getData().size() == 1) {
            AirConfirmDialog airConfirmDialog = new AirConfirmDialog()
                    .setTitle(getString(R.string.youtube_create_broadcast_ask))
                    .setDescription(getString(R.string.youtube_create_broadcast_content, ((LiveBroadcast) adapter.getData().get(0)).getSnippet().getTitle()))
                    .setIcon(R.drawable.all_ic_problem)
                    .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                        @Override
                        public void onConfirmClicked() {
                            Intent intent = new Intent(getActivity(), BroadcastActivity.class);
                            intent.putExtra("capture_mode", mCaptureMode);
                            // An empty id is sent here, while edit sends the current broadcast's
                            // id.
                            intent.putExtra("id", "");
                            startActivity(intent);
                        }

                        @Override
                        public void onCancelClicked() {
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

    @Override
    public void confirm() {
        // Confirming needs a linked account and a saved broadcast id. Each failed check shows a
        // toast and leaves the activity open.
        if (mLiveInfo == null || mLiveInfo.accountName.equals("")) {
            ((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.fb_unbind));
            return;
        }
        if (TextUtils.isEmpty(mLiveInfo.broadcastId)) {
            ((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.youtube_no_broadcast_yet));
        } else {
            // The platform choice and the info are both stored before finishing, so the caller
            // finds this platform selected with the current broadcast.
            LiveManager.setPlatform(mCaptureMode, PLATFORM);

            LiveManager.setLiveInfo(mCaptureMode, PLATFORM, mLiveInfo);
            getActivity().finish();
        }

    }

    /**
     * EventBus delivery of a broadcast. The list is cleared first, so it holds just this one, and
     * the broadcast is then stored into mLiveInfo and persisted.
     */
    @Subscribe
    public void onBroadcast(LiveBroadcast liveBroadcast) {
        adapter.getData().clear();
        adapter.getData().add(0, liveBroadcast);
        adapter.notifyDataSetChanged();
        updateUI();
        mLiveInfo.setBroadcast(liveBroadcast);
        LiveManager.setLiveInfo(mCaptureMode, PLATFORM, mLiveInfo);
    }

    private boolean checkGooglePlayServicesAvailable() {
        // Returns false only for errors the user can resolve; success and non-recoverable codes
        // both return true, so login proceeds in those cases.
        final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
            ((BaseActivity) getActivity()).showToast(new AirToast().setInfoText(R.string.no_google_play));
            return false;
        }
        return true;
    }

    @OnClick(R.id.rl_yt_account)
    public void onClick() {
        // Tapping the account row starts a fresh account pick even when an account is already
        // linked.
        if (checkGooglePlayServicesAvailable()) {
            login();
        }
    }

    @OnClick(R.id.btn_edit)
    public void edit() {
        Intent intent = new Intent(getActivity(), BroadcastActivity.class);
        // curBroadcast supplies the id of the broadcast the adapter treats as current. updateUI
        // shows the edit button only when the list is non-empty.
        intent.putExtra("id", adapter.curBroadcast().getId());
        intent.putExtra("capture_mode", mCaptureMode);
        startActivity(intent);
    }

    @OnClick(R.id.btn_delete)
    public void delete() {
        AirConfirmDialog airConfirmDialog = new AirConfirmDialog()
                .setTitle(getString(R.string.youtube_delete_broadcast))
                .setDescription(getString(R.string.youtube_delete_broadcast_content))
                .setIcon(R.drawable.all_ic_problem)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        // The id is read before reset clears it. The remote delete then runs in
                        // the background while local state is reset at once, without waiting for
                        // the delete's outcome.
                        deleteBroadcast(mLiveInfo.broadcastId);
                        mLiveInfo.reset();
                        LiveManager.setLiveInfo(mCaptureMode, PLATFORM, mLiveInfo);
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        updateUI();
                    }

                    @Override
                    public void onCancelClicked() {

                    }
                });

        airConfirmDialog.show(getFragmentManager(), "DeleteYoutube");
    }

    @OnClick(R.id.btn_share)
    public void share() {
        LiveInfoDialog liveInfoDialog = new LiveInfoDialog();
        String url = "https://www.youtube.com/watch?v=";
        // The shareable link is the watch URL prefix followed by the saved broadcast id.
        liveInfoDialog.setUrl(url + mLiveInfo.broadcastId);
        liveInfoDialog.show(getFragmentManager(), "share");
    }

    @NeedsPermission(Manifest.permission.GET_ACCOUNTS)
    private void login() {
        UmengCaptureAnalytics.CameraPage_ClickLinkToYoutube();
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(
                        FacebookSdk.getApplicationContext(), Arrays.asList(SCOPES));
        credential.setBackOff(new ExponentialBackOff());
        startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Handled only for the chooser's request code with RESULT_OK and extras present; every
        // result still reaches super afterwards.
        if (requestCode == REQUEST_ACCOUNT_PICKER && data != null
                && data.getExtras() != null && Activity.RESULT_OK == resultCode) {
            String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
            String accountType = data.getExtras().getString(AccountManager.KEY_ACCOUNT_TYPE);
            if (accountName != null) {
                // A new YtLiveInfo replaces the old one, so any broadcast id from the previous
                // account is dropped, and the list is cleared to match.
                mLiveInfo = new YtLiveInfo(accountName, accountType);
                LiveManager.setLiveInfo(mCaptureMode, PLATFORM, mLiveInfo);
                adapter.clear();
                adapter.notifyDataSetChanged();
                updateUI();
                UmengCaptureAnalytics.CameraPage_LinkToYoutubeSuccess();
            }
            // Logged whenever the chooser returned OK with extras, even if no account name came
            // back.
            UmengCaptureAnalytics.CameraPage_LiveAuthorizeSuccess(PLATFORM);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Fetches one broadcast by id on a new thread using the account saved in mLiveInfo. Results
     * touch the adapter only on the UI thread, and only if the fragment isn't destroyed,
     * getActivity is non-null and the adapter exists.
     */
    public void getBroadcast(String id) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                GoogleAccountCredential credential =
                        GoogleAccountCredential.usingOAuth2(
                                FacebookSdk.getApplicationContext(), Arrays.asList(SCOPES));
                credential.setBackOff(new ExponentialBackOff());
                Account account = new Account(mLiveInfo.accountName, mLiveInfo.accountType);
                credential.setSelectedAccount(account);
                YouTube youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential)
                        .setApplicationName(AirApplication.getInstance().getPackageName())
                        .build();
                try {
                    // Requests the id and snippet parts for the given id. execute blocks on the
                    // network, which is why this runs off the UI thread.
                    final LiveBroadcastListResponse returnedListResponse = youtube.liveBroadcasts().list("id,snippet")
                            .setId(id)
                            .execute();
                    sLogger.i("ldh" + returnedListResponse.toPrettyString());
                    final Activity activity = getActivity();
                    if (!isDestory && activity != null)
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (adapter != null) {
                                    if (returnedListResponse.getItems() == null || returnedListResponse.getItems().isEmpty()) {
                                        // The saved broadcast no longer exists remotely, so its
                                        // id is dropped and saved.
                                        mLiveInfo.reset();
                                        LiveManager.setLiveInfo(mCaptureMode, PLATFORM, mLiveInfo);
                                    } else {
                                        // Items are appended to whatever rows the adapter already
                                        // holds.
                                        adapter.addMoreData(returnedListResponse.getItems());
                                    }
                                    adapter.notifyDataSetChanged();
                                    updateUI();
                                }
                            }
                        });
                } catch (final GoogleJsonResponseException e) {
                    final Activity activity = getActivity();
                    if (!isDestory && activity != null) {
                        sLogger.i("ldh" + e.getLocalizedMessage());
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (adapter != null) {
                                    // API errors that carry a detail message show the load error
                                    // toast. Those without one show the network error toast, as do
                                    // the other exceptions below.
                                    if (e.getDetails() != null && e.getDetails().getMessage() != null)
                                        ((BaseActivity) activity).showToast(new AirToast().setInfoText(R.string.load_error).setType(AirToast.Type.Error));
                                    else
                                        ((BaseActivity) activity).showToast(new AirToast().setInfoText(R.string.network_error).setType(AirToast.Type.Error));
                                }
                            }
                        });
                        e.printStackTrace();
                    }
                } catch (final Exception e) {
                    // Any other failure, such as an I/O error from execute, shows the network
                    // error toast under the same liveness checks.
                    sLogger.i("ldh" + e.getLocalizedMessage());
                    final Activity activity = getActivity();
                    if (!isDestory && activity != null) {

                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                ((BaseActivity) activity).showToast(new AirToast().setInfoText(R.string.network_error).setType(AirToast.Type.Error));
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
     * Deletes the broadcast on a new thread for the account in mLiveInfo. Failures are only
     * printed, with no retry and no message to the user, and nothing is posted back to the UI.
     */
    public void deleteBroadcast(String id) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                GoogleAccountCredential credential =
                        GoogleAccountCredential.usingOAuth2(
                                FacebookSdk.getApplicationContext(), Arrays.asList(SCOPES));
                credential.setBackOff(new ExponentialBackOff());
                Account account = new Account(mLiveInfo.accountName, mLiveInfo.accountType);
                credential.setSelectedAccount(account);
                YouTube youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential)
                        .setApplicationName(AirApplication.getInstance().getPackageName())
                        .build();
                try {
                    YouTube.LiveBroadcasts.Delete request = youtube.liveBroadcasts().delete(id);
                    request.execute();

                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }


    private HashMap<String, String> createPlatformMap(String platform) {
        HashMap<String, String> value = new HashMap<>();
        value.put("platform", platform);
        return value;
    }

    public void updateUI() {
        // Three states are shown. With no account, the content is hidden and the label reads
        // unbound. The other two are an account with an empty list and an account with broadcasts.
        if (mLiveInfo == null || mLiveInfo.accountName == null) {
            tvYtAccount.setText(getString(R.string.fb_unbind));
            llBroadcastContent.setVisibility(View.GONE);
        } else {
            llBroadcastContent.setVisibility(View.VISIBLE);
            if (adapter.getData().size() == 0) {
                // Example: account linked, list empty, saved id present. The loading panel shows,
                // the broadcast group is hidden, the empty panel is visible, and delete, edit and
                // share stay hidden until getBroadcast fills the list. With no saved id, the
                // broadcast group shows instead of the loading panel.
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

            // An empty account name leaves the label's previous text unchanged.
            if (!TextUtils.isEmpty(mLiveInfo.accountName)) {
                tvYtAccount.setText(mLiveInfo.accountName);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Tells background fetches that finish after this point to skip their UI updates.
        isDestory = true;
        super.onDestroy();
    }

}
