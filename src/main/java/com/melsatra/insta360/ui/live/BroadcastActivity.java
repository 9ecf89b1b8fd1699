/*
 * Lets the user create a scheduled YouTube live broadcast or edit an existing one, with a title, a
 * description and optional start and end times picked in LiveTimeActivity. onCreate builds an
 * OAuth credential from the stored live account and, when an id arrives in the intent,
 * getBroadcastMsg loads that broadcast so setBroadcastMsg can fill the form and cache it. confirm
 * checks the input and then calls createBroadcast when broadcastId is empty, or updateBroadcast
 * otherwise. Each API call runs on its own thread and returns to the UI thread through
 * runOnUiThread, guarded by the isDestory flag. On success the returned LiveBroadcast is posted on
 * the default EventBus and the screen finishes.
 */
package com.melsatra.insta360.ui.live;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.analytics.umeng.UmengCaptureAnalytics;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.manager.AirLanguageManager;
import com.melsatra.insta360.frameworks.manager.model.Language;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.live.LiveManager;
import com.melsatra.insta360.live.liveinfo.YtLiveInfo;
import com.melsatra.insta360.live.platform.YoutubePlatform;
import com.melsatra.insta360.model.manager.AirCaptureManager;
import com.melsatra.insta360.ui.main.WebviewActivity;
import com.melsatra.insta360.util.SystemUtils;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the YoutubeAuthDialog listener so that the dialog shown when an account cannot stream
 * live sends its cancel, browser and tutorial buttons back to this screen.
 */
public class BroadcastActivity extends FrameworksActivity implements YoutubeAuthDialog.YoutubeAuthListener {

    /**
     * Request codes for the two time pickers; onActivityResult tells them apart from 250 and 251,
     * which resume a call after an auth recovery screen.
     */
    private static final int START_TIME_CHANGE = 4;
    private static final int END_TIME_CHANGE = 5;

    /**
     * Scopes passed to GoogleAccountCredential.usingOAuth2 in onCreate; every list, insert and
     * update call below is made with the token granted for them.
     */
    private static final String[] SCOPES = {"profile", "https://www.googleapis.com/auth/youtube"};
    /**
     * Kept static so that each background call can build a fresh YouTube client over the same
     * transport and JSON factory.
     */
    private static final HttpTransport TRANSPORT = AndroidHttp.newCompatibleTransport();
    private static final JsonFactory JSON_FACTORY = new GsonFactory();
    TextView tvStartTime;
    TextView tvEndTime;
    EditText edTitle;
    private Dialog dialog;
    private GoogleAccountCredential credential;
    /**
     * The broadcast last loaded by getBroadcastMsg; updateBroadcast edits its snippet in place and
     * does nothing while this is null.
     */
    private LiveBroadcast liveBroadcast;
    /**
     * An empty string means create mode and any other value means edit mode; setBroadcastMsg sets
     * it back to "" when the lookup finds nothing, which makes confirm create instead.
     */
    private String broadcastId;
    /**
     * Both times are epoch milliseconds, and 0 means not chosen: a start of 0 is sent as the
     * current time when the request is built, and an end of 0 sends no scheduled end.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Set in onDestroy and read by the worker threads, which skip their dialog, toast and finish
     * calls once the screen is gone.
     */
    private boolean isDestory;
    /**
     * Created once and reused each time an insert fails because live streaming is not enabled for
     * the account.
     */
    private YoutubeAuthDialog ytDialog = new YoutubeAuthDialog();
    EditText edDescription;
    TextView headerTitle;
    /**
     * Read from the "capture_mode" extra; it selects which stored live info supplies the account,
     * and a new broadcast gets 360 projection only when it is LIVE.
     */
    private AirCaptureManager.CaptureMode mCaptureMode;

    private void back(){
        finish();
    }

    /**
     * Opens the picker with start=true and both current times; the chosen millis come back in the
     * "time" extra under START_TIME_CHANGE.
     */
    private void changeStartTime(){
        Intent intent = new Intent(BroadcastActivity.this, LiveTimeActivity.class);
        intent.putExtra("start", true);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        startActivityForResult(intent,START_TIME_CHANGE);
    }

    /**
     * Same as changeStartTime but with start=false, so the result comes back under END_TIME_CHANGE
     * and sets endTime.
     */
    private void changeEndTime(){
        Intent intent = new Intent(BroadcastActivity.this, LiveTimeActivity.class);
        intent.putExtra("start", false);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        startActivityForResult(intent,END_TIME_CHANGE);
    }

    /**
     * Checks run in a fixed order: a non-blank title, then a start that is not in the past, then
     * an end after the start unless the end is unset. For example, start 0 with end 0 passes,
     * while start at now+60 min with end at now+30 min shows end_before_start_error.
     */
    public void confirm(){
        if (TextUtils.isEmpty(edTitle.getText().toString().trim())) {
            showToast(new AirToast().setInfoText(R.string.no_youtube_title));
        } else {
            //判断starttime是否早于当前时间
            Time now = new Time();
            now.setToNow();
            // The current time in milliseconds, the same unit as startTime, so the two can be
            // compared directly.
            long currentTime = now.toMillis(false);
            // A start of 0 means start now, so it is exempt from the past-time check.
            if (startTime != 0 && startTime < currentTime){
                //当设置了开始时间且开始时间小于当前时间时  提示toast
                showToast(new AirToast().setInfoText(R.string.start_before_current_error).setType(AirToast.Type.Warn));
            } else {
                //判断是更新还是新建直播
                if (this.broadcastId.equals("")){
                    // With start 0 and end set, 0 < endTime passes, and the start is sent as the
                    // current time.
                    if (startTime < endTime){
                        //新建
                        createBroadcast();
                    } else if (endTime == 0) {
                        //新建
                        createBroadcast();
                    } else {
                        //弹toast
                        showToast(new AirToast().setInfoText(R.string.end_before_start_error).setType(AirToast.Type.Warn));
                    }
                } else {
                    // Same time rule as for creating; updateBroadcast still needs a loaded
                    // liveBroadcast before it sends anything.
                    if (startTime < endTime){
                        updateBroadcast();
                    } else if (endTime == 0) {
                        updateBroadcast();
                    } else {
                        showToast(new AirToast().setInfoText(R.string.end_before_start_error).setType(AirToast.Type.Warn));
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast);

        ((TextView)findViewById(R.id.tv_yt_start_time)).setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_start_time_default));

        ((TextView)findViewById(R.id.yt_confirm)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        ((TextView)findViewById(R.id.ed_yt_title)).setHint(FrameworksStringUtils.getInstance().getString(R.string.live_title_hint));
        ((TextView)findViewById(R.id.tv_yt_end_time)).setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_end_time_default));
        ((TextView)findViewById(R.id.activity_broadcast_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_end_time));
        ((TextView)findViewById(R.id.broadcast_header_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_create_broadcast));
        ((TextView)findViewById(R.id.activity_broadcast_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_start_time));
        ((TextView)findViewById(R.id.ed_yt_describe)).setHint(FrameworksStringUtils.getInstance().getString(R.string.share_describe_hint));

        // Keep these references: confirm, the time setters and the worker threads all read or
        // write these views.
        edTitle = ((EditText)findViewById(R.id.ed_yt_title));
        tvEndTime = ((TextView)findViewById(R.id.tv_yt_end_time));
        tvStartTime = ((TextView) findViewById(R.id.tv_yt_start_time));
        headerTitle = ((TextView)findViewById(R.id.broadcast_header_title));
        edDescription = ((EditText)findViewById(R.id.ed_yt_describe));

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        findViewById(R.id.rl_yt_start_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStartTime();
            }
        });

        findViewById(R.id.rl_yt_end_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeEndTime();
            }
        });

        findViewById(R.id.yt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        // Read before the credential is set up, because it selects the stored live info used for
        // the account.
        mCaptureMode = (AirCaptureManager.CaptureMode) getIntent().getSerializableExtra("capture_mode");

        // This single credential is shared by all three API methods; the ExponentialBackOff is the
        // retry policy it uses when fetching tokens.
        this.credential = GoogleAccountCredential
                .usingOAuth2(getApplicationContext(), Arrays.asList(SCOPES));
        credential.setBackOff(new ExponentialBackOff());

        // When no info is stored for this capture mode, no account is selected on the credential.
        YtLiveInfo info = (YtLiveInfo) LiveManager.getLiveInfo(mCaptureMode, LiveManager.PLATFORM_YOUTUBE);
        if (info != null) {
            credential.setSelectedAccount(new Account(info.accountName, info.accountType));
        }

        // The activity must be started with extras, since getExtras() is used without a null
        // check; an absent or empty "id" means create mode.
        this.broadcastId = getIntent().getExtras().getString("id");
        if (TextUtils.isEmpty(broadcastId)) {
            this.headerTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_create_broadcast));
            broadcastId = "";
            startTime = 0;
            endTime = 0;
        } else {
            this.headerTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_update_broadcast));
            // Edit mode shows the progress dialog before the fetch; setBroadcastMsg or one of the
            // error handlers in getBroadcastMsg dismisses it.
            showDialog();
            getBroadcastMsg(broadcastId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result leaves the times and the broadcast state as they were.
        if (requestCode == START_TIME_CHANGE){
            if (resultCode == RESULT_OK){
                // A returned 0 would bring back the default label in setStartTime.
                startTime = data.getExtras().getLong("time");
                setStartTime();
            }
        } else if (requestCode == END_TIME_CHANGE){
            if (resultCode == RESULT_OK){
                endTime = data.getExtras().getLong("time");
                setEndTime();
            }
        } else if (requestCode == 251){
            if (resultCode == RESULT_OK){
                createBroadcast();
            }
        } else if (requestCode == 250) {
            if (resultCode == RESULT_OK) {
                getBroadcastMsg(broadcastId);
            }
        }
    }

    /**
     * Shows the default text for 0; otherwise formats with a MEDIUM date and a SHORT time, in the
     * Chinese locale only when the app language is simplified Chinese and in English otherwise,
     * regardless of the device locale.
     */
    private void setStartTime(){
        if (startTime == 0){
            tvStartTime.setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_start_time_default));
        } else {
            Date date = new Date(startTime);
            String str;
            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)){
                str = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.CHINESE).format(date);
            } else {
                str = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.ENGLISH).format(date);
            }
            tvStartTime.setText(str);
        }
    }

    /**
     * Mirrors setStartTime for endTime and its label.
     */
    private void setEndTime(){
        if (endTime == 0){
            tvEndTime.setText(FrameworksStringUtils.getInstance().getString(R.string.youtube_end_time_default));
        } else {
            Date date = new Date(endTime);
            String str;
            if (AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)){
                str = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.CHINESE).format(date);
            } else {
                str = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.ENGLISH).format(date);
            }
            tvEndTime.setText(str);
        }
    }

    /**
     * Sends only the parts "snippet,contentDetails" of the cached broadcast, so its content
     * details go back as they were loaded and only the snippet fields set here change.
     */
    private void updateBroadcast(){
        if (liveBroadcast != null) {
            showDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    YouTube youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential)
                            .setRootUrl(YoutubePlatform.rootUrl()).setApplicationName(getPackageName()).build();
                    LiveBroadcastSnippet liveBroadcastSnippet = liveBroadcast.getSnippet();
                    // An unset start is sent as the moment this request is built.
                    if (startTime == 0){
                        liveBroadcastSnippet.setScheduledStartTime(new DateTime(System.currentTimeMillis()));
                    } else {
                        liveBroadcastSnippet.setScheduledStartTime(new DateTime(startTime));
                    }
                    // When endTime is 0, the snippet keeps whatever end it already held from the
                    // loaded broadcast.
                    if (endTime != 0){
                        liveBroadcastSnippet.setScheduledEndTime(new DateTime(endTime));
                    }
                    liveBroadcastSnippet.setDescription(edDescription.getText().toString());
                    liveBroadcastSnippet.setTitle(edTitle.getText().toString());
                    try {
                        // On success the returned broadcast goes to EventBus subscribers and the
                        // screen closes; the form values are not written back here.
                        final LiveBroadcast returnBroadcast = youtube.liveBroadcasts().update("snippet,contentDetails", liveBroadcast).execute();
                        if (!isDestory){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(returnBroadcast);
                                    dismissDialog();
                                    finish();
                                }
                            });
                        }
                    } catch (GoogleJsonResponseException e){
                        if (!isDestory){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                    showToast(new AirToast().setInfoText(R.string.update_fail).setType(AirToast.Type.Error));
                                }
                            });
                            e.printStackTrace();
                        }

                    } catch (Exception e){
                        if (!isDestory){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // dialog was created by showDialog at the start of
                                    // updateBroadcast, so it is set by the time this runs.
                                    dialog.dismiss();
                                    showToast(new AirToast().setInfoText(R.string.network_error).setType(AirToast.Type.Error));
                                }
                            });
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Builds a new public broadcast and inserts it with the parts "snippet,status,contentDetails".
     * The content details carry projection "360" only in LIVE capture mode and are empty
     * otherwise.
     */
    private void createBroadcast(){
        showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                YouTube youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential)
                        .setRootUrl(YoutubePlatform.rootUrl()).setApplicationName(getPackageName()).build();
                LiveBroadcastSnippet liveBroadcastSnippet = new LiveBroadcastSnippet();
                if (startTime == 0){
                    liveBroadcastSnippet.setScheduledStartTime(new DateTime(System.currentTimeMillis()));
                } else {
                    liveBroadcastSnippet.setScheduledStartTime(new DateTime(startTime));
                }
                if (endTime != 0){
                    liveBroadcastSnippet.setScheduledEndTime(new DateTime(endTime));
                }
                liveBroadcastSnippet.setDescription(edDescription.getText().toString());
                liveBroadcastSnippet.setTitle(edTitle.getText().toString());
                LiveBroadcastStatus status = new LiveBroadcastStatus();
                status.setPrivacyStatus("public");
                LiveBroadcastContentDetails contentDetails = new LiveBroadcastContentDetails();
                if (mCaptureMode == AirCaptureManager.CaptureMode.LIVE) {
                    contentDetails.setProjection("360");
                }
                final LiveBroadcast liveBroadcast = new LiveBroadcast();
                liveBroadcast.setSnippet(liveBroadcastSnippet);
                liveBroadcast.setStatus(status);
                liveBroadcast.setContentDetails(contentDetails);
                try {
                    // The inserted broadcast returned by the API holds the server-assigned fields
                    // that the EventBus subscribers receive.
                    final LiveBroadcast returnedBroadcast = youtube.liveBroadcasts().insert("snippet,status,contentDetails", liveBroadcast).execute();
                    Log.i("live-test",returnedBroadcast.toPrettyString());
                    if (!isDestory){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The analytics event is recorded only after a successful insert.
                                UmengCaptureAnalytics.CameraPage_YoutubeCreateRoomSuccess();
                                EventBus.getDefault().post(returnedBroadcast);
                                dismissDialog();
                                finish();
                            }
                        });
                    }
                } catch (UserRecoverableAuthIOException e) {
                    if (!isDestory){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                            }
                        });
                        e.printStackTrace();
                        Intent response = e.getIntent();
                        startActivityForResult(response, 251);
                    }
                } catch (final GoogleJsonResponseException e){
                    e.printStackTrace();
                    if (!isDestory){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                e.printStackTrace();
                                dismissDialog();
                                //开通youtube直播功能提示框
                                if (e.getDetails() != null && e.getDetails().getMessage() != null && e.getDetails().getMessage().contains("The user is not enabled for live streaming.")) {
                                    ytDialog.init(credential.getSelectedAccountName(), BroadcastActivity.this);
                                    ytDialog.show(getSupportFragmentManager(), "YTDialog");
                                } else {
                                    showToast(new AirToast().setInfoText(R.string.create_fail).setType(AirToast.Type.Error));
                                }
                            }
                        });
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    if (!isDestory){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // dialog is set here because createBroadcast calls showDialog
                                // before starting this thread.
                                dialog.dismiss();
                                showToast(new AirToast().setInfoText(R.string.network_error).setType(AirToast.Type.Error));
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Lists the broadcast by id with "snippet,contentDetails" and passes the first item, or null
     * when there is none, to setBroadcastMsg on the UI thread. An auth recovery intent is launched
     * with 250 so the fetch is repeated after approval; every other failure shows network_error.
     */
    private void getBroadcastMsg(final String broadcastId){
        new Thread(new Runnable() {
            @Override
            public void run() {
                YouTube youtube = new YouTube.Builder(TRANSPORT, JSON_FACTORY, credential)
                        .setRootUrl(YoutubePlatform.rootUrl()).setApplicationName(getPackageName()).build();
                try {
                    final LiveBroadcastListResponse liveBroadcasts = youtube.liveBroadcasts().list("snippet,contentDetails").setId(broadcastId).execute();
                    Log.i("live-test",liveBroadcasts.toPrettyString());
                    if (!isDestory) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty list means the id no longer matches a broadcast, and
                                // null makes setBroadcastMsg switch the screen to create mode.
                                if (liveBroadcasts.getItems().size() == 0) {
                                    setBroadcastMsg(null);
                                } else {
                                    setBroadcastMsg(liveBroadcasts.getItems().get(0));
                                }
                            }
                        });
                    }
                } catch (UserRecoverableAuthIOException e){
                    if (!isDestory){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                            }
                        });
                        e.printStackTrace();
                        Intent response = e.getIntent();
                        startActivityForResult(response, 250);
                    }
                } catch (GoogleJsonResponseException e){
                    if (!isDestory){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                showToast(new AirToast().setInfoText(R.string.network_error).setType(AirToast.Type.Error));
                            }
                        });
                    }
                } catch (Exception e){
                    if (!isDestory){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                showToast(new AirToast().setInfoText(R.string.network_error).setType(AirToast.Type.Error));
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Caches the broadcast for updateBroadcast and fills the form from it; null clears the fields
     * and times and empties broadcastId, so the next confirm creates a new broadcast.
     */
    public void setBroadcastMsg(LiveBroadcast liveBroadcast){
        this.liveBroadcast = liveBroadcast;
        dismissDialog();
        if (liveBroadcast == null) {
            broadcastId = "";
            edTitle.setText("");
            edDescription.setText("");
            startTime = 0;
            endTime = 0;
        } else {
            edTitle.setText((liveBroadcast.getSnippet().getTitle()));
            //setSelection必须在SetText之后，否则setSelection会失效
            edTitle.setSelection(edTitle.getText().toString().length());
            // A null description leaves the field as it is rather than writing null into it.
            if (liveBroadcast.getSnippet().getDescription() != null) {
                edDescription.setText((liveBroadcast.getSnippet().getDescription()));
                edDescription.setSelection(edDescription.getText().toString().length());
            }
            // The scheduled start is read without a null check, and getValue gives epoch millis,
            // the same unit as startTime.
            startTime = (liveBroadcast.getSnippet().getScheduledStartTime().getValue());
            // A missing scheduled end becomes 0, which shows the default end label.
            if (liveBroadcast.getSnippet().getScheduledEndTime() == null){
                endTime = 0;
            } else {
                endTime = (liveBroadcast.getSnippet().getScheduledEndTime().getValue());
            }
        }
        // Both labels are refreshed in either branch, so a cleared form shows the default texts.
        setStartTime();
        setEndTime();
    }


    /**
     * Creates a new dialog on every call and overwrites the field, so dismissDialog closes only
     * the latest one. It shows a fixed "Loading" text with the spinner, hides the result icon, has
     * a minimum size of 150 dp and ignores touches outside it.
     */
    private Dialog showDialog(){
        dialog = new Dialog(this,R.style.alertView);
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.progress_dialog,null);
        final TextView tv = (TextView) layout.findViewById(R.id.tv_unbind_desc);
        tv.setText("Loading");
        final CircularProgress pb = (CircularProgress) layout.findViewById(R.id.pb_unbinding);
        final ImageView iv = (ImageView) layout.findViewById(R.id.iv_result);

        layout.setMinimumWidth(SystemUtils.dp2px(150));
        layout.setMinimumHeight(SystemUtils.dp2px(150));
        pb.setVisibility(View.VISIBLE);
        iv.setVisibility(View.GONE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }

    private void dismissDialog(){
        // The null check matters in create mode, where no dialog exists until the first
        // showDialog.
        if (dialog!=null)dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy; worker threads that finish later see it and skip their UI
        // work.
        this.isDestory = true;
    }

    /**
     * 取消操作
     */
    @Override
    public void onCancel() {
        // Closes the enable-live dialog and does nothing else.
        if (ytDialog != null)ytDialog.dismiss();
    }

    /**
     * 浏览器操作
     */
    @Override
    public void onBrowser() {
        // Closes the dialog and opens the channel creation page in the in-app WebviewActivity,
        // with a localized page title.
        ytDialog.dismiss();
        final String content_url = "https://www.youtube.com/create_channel?upsell=channel&next=%2Fmy_videos%3Fo%3DU";
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("webview_page_title", FrameworksStringUtils.getInstance().getString(R.string.channel_open_with_browser));
        intent.putExtra("webview_page_url", content_url);
        startActivity(intent);
    }

    /**
     * 查看教程操作
     */
    @Override
    public void onTutorial() {
        final String content_url;
        // Simplified Chinese gets one tutorial page and every other language gets the other;
        // unlike onBrowser, the auth dialog stays open.
        if (!AirLanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
            content_url = "https://support.vendor.example/supportcourse?post_id=2426&name=air&tab_type=1";
        } else {
            content_url = "https://support.vendor.example/supportcourse?post_id=2424&name=air&tab_type=1";
        }
        Intent intent = new Intent(this, WebviewActivity.class);
        String ytTutorial = FrameworksStringUtils.getInstance().getString(R.string.youtube_channel_tutorial);
        intent.putExtra("webview_page_title", ytTutorial);
        intent.putExtra("webview_page_url", content_url);
        startActivity(intent);
    }

    /**
     * 需要Toast的Activity重写此方法，返回值为AirToastTheme.light / AirToastTheme.dark
     */
    @Override
    public AirToast.AirToastTheme getAirToastTheme() {
        // Toasts on this screen use the light theme.
        return AirToast.AirToastTheme.light;
    }

}
