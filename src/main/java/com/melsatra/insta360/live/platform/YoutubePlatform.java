/*
 * Drives a YouTube live broadcast through the YouTube Data API for one capture mode, starting from
 * broadcast details saved in LiveManager. startLive builds an OAuth2 credential for the saved
 * account, then createBroadcast either reuses a saved RTMP address or creates and binds a new
 * stream and saves its address and id. From there, background threads poll the stream until it is
 * active and poll the broadcast lifecycle until it is live, requesting the testing and live
 * transitions along the way. Progress is reported through updateListener, which posts to
 * YoutubeHandler so the listener runs on the handler's thread. stopLive sets the finish flags that
 * end polling and silence the handler, and a forced stop also completes the broadcast and clears
 * the saved details.
 */
package com.melsatra.insta360.live.platform;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.live.LiveListener;
import com.melsatra.insta360.live.LiveManager;
import com.melsatra.insta360.live.liveinfo.YtLiveInfo;
import com.melsatra.insta360.model.manager.AirCaptureManager;
import com.facebook.FacebookSdk;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamListResponse;
import com.google.api.services.youtube.model.LiveStreamSnippet;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import permissions.dispatcher.NeedsPermission;

/**
 * setLiveListener must be called before startLive, because startLive and updateListener use the
 * handler it creates; checkAvailable also casts mContext to FrameworksActivity to show toasts.
 */
public class YoutubePlatform extends LivePlatform<YtLiveInfo> {

    public String TAG = "youtube live";
    /**
     * The only message code YoutubeHandler acts on; any other code is ignored.
     */
    private final static int YOUTUBE_UPDATE = 1;


    /**
     * OAuth2 scopes passed to the credential that startLive builds.
     */
    private static final String[] SCOPES = {"profile", "https://www.googleapis.com/auth/youtube"};


    public YoutubePlatform(Context context, AirCaptureManager.CaptureMode captureMode) {
        // Loads the saved live details for this capture mode; startLive reloads them, so details
        // saved after construction are still picked up.
        super(context, (YtLiveInfo) LiveManager.getLiveInfo(captureMode, LiveManager.PLATFORM_YOUTUBE), captureMode);
    }

    @Override
    public String getName() {
        return "Youtube";
    }

    /**
     * The YouTube Data API's root URL; the system property "panocam.youtube.url", when set, points
     * the live calls at another server.
     */
    public static String rootUrl() {
        return System.getProperty("panocam.youtube.url", YouTube.DEFAULT_ROOT_URL);
    }


    @Override
    public String getPlayUrl() {
        // Returns null when no live details were loaded; otherwise builds the public watch URL
        // from the saved broadcast id.
        String url = null;
        if (mLiveInfo != null) {
            url = "https://www.youtube.com/watch?v=" + mLiveInfo.broadcastId;
        }
        return url;
    }


    /**
     * Created in startLive; every YouTube client built afterwards signs its calls with it.
     */
    private GoogleAccountCredential credential;
    /**
     * Rebuilt at the start of each API step; pause and resume reuse whichever client the latest
     * step built, so a step must have run first.
     */
    private YouTube youtube;
    /**
     * Static, so all instances and every per-step client rebuild share one transport and one JSON
     * factory.
     */
    private final static HttpTransport TRANSPORT = AndroidHttp.newCompatibleTransport();
    private final static JsonFactory JSON_FACTORY = new GsonFactory();


    /**
     * Does nothing for this platform; the broadcast settings come from the saved live details
     * instead.
     */
    @Override
    void showLiveParamsDialog(final long maxRecordableDurationMs) {
    }


    @Override
    public void setLiveListener(LiveListener liveListener) {
        super.setLiveListener(liveListener);
        // A new handler is made on each call and bound to the calling thread's Looper, so listener
        // callbacks run on that thread.
        handler = new YoutubeHandler(liveListener);
    }


    @Override
    public LiveAvailableStatus checkAvailable() {
        LiveAvailableStatus status;
        if (mLiveInfo == null || mLiveInfo.broadcastId.equals("")) {
            status = LiveAvailableStatus.ERROR;
        } else {
            long now = System.currentTimeMillis();
            // An end time of 0 means no end is set, so only the start time decides.
            if (mLiveInfo.endTime == 0) {
                if (mLiveInfo.startTime > now) {
                    //未开始直播
                    AirToast airToast = new AirToast().setInfoText(R.string.youtube_live_not_start_yet).setType(AirToast.Type.Warn);
                    ((FrameworksActivity) mContext).showToast(airToast);
                    status = LiveAvailableStatus.IN_AVAILABLE;
                } else {
                    status = LiveAvailableStatus.AVAILABLE;
                }
            } else if (mLiveInfo.startTime > now) {
                AirToast airToast = new AirToast().setInfoText(R.string.youtube_live_not_start_yet).setType(AirToast.Type.Warn);
                ((FrameworksActivity) mContext).showToast(airToast);
                status = LiveAvailableStatus.IN_AVAILABLE;
            } else if (mLiveInfo.endTime > now) {
                status = LiveAvailableStatus.AVAILABLE;
            } else {
                // The scheduled window is over, so the saved details are cleared and stored back;
                // the next start then cannot reuse the ended broadcast.
                mLiveInfo.reset();
                LiveManager.setLiveInfo(mCaptureMode, LiveManager.PLATFORM_YOUTUBE, mLiveInfo);
                status = LiveAvailableStatus.ERROR;
            }
        }
        return status;
    }

    @Override
    @NeedsPermission({Manifest.permission.READ_CONTACTS})
    public void startLive() {
        // Rereads the saved details so that the latest chosen broadcast and account are used.
        mLiveInfo = (YtLiveInfo) LiveManager.getLiveInfo(mCaptureMode, LiveManager.PLATFORM_YOUTUBE);
        // Both finish flags must be cleared; otherwise every guarded step below would return at
        // once and the handler would drop every update.
        isFinish = false;
        handler.setFinish(false);
        mStatus = LivePlatformStatus.STATE_PREPARING;
        mMsg = FrameworksStringUtils.getInstance().getString(R.string.start_create_live_room);
        updateListener();
        // Takes the application context from the Facebook SDK rather than mContext; the
        // exponential backoff lets token fetches retry with growing waits.
        credential = GoogleAccountCredential.usingOAuth2(FacebookSdk.getApplicationContext(), Arrays.asList(SCOPES));
        credential.setBackOff(new ExponentialBackOff());
        credential.setSelectedAccount(new Account(mLiveInfo.accountName, mLiveInfo.accountType));
        createBroadcast();
    }


    /**
     * True only while a pause or resume request is in flight; isProgressing() reports it.
     */
    private boolean isProgressing = false;
    /**
     * Set by stopLive and cleared by startLive. createStream, the bind step, both polls and the
     * test and live transitions check it before starting, so setting it ends the chain after the
     * request in flight.
     */
    private boolean isFinish = false;

    @Override
    public void stopLive(boolean isForceStop, long maxRecordableDurationMs) {
        mMsg = "";
        // The flags are set before anything else, so running poll threads stop scheduling new
        // requests and queued updates are dropped by the handler.
        isFinish = true;
        isProgressing = false;
        handler.setFinish(true);
        // Only a forced stop completes the broadcast and forgets the saved stream; otherwise the
        // saved rtmpUrl and streamId stay, and the next startLive reuses them.
        if (isForceStop) {
            // The end request reads the broadcastId field copied in createBroadcast, so resetting
            // mLiveInfo on the next line does not change which broadcast it ends.
            transitionLiveEnd();
            mLiveInfo.reset();
            LiveManager.setLiveInfo(mCaptureMode, LiveManager.PLATFORM_YOUTUBE, mLiveInfo);
        }
    }

    @Override
    public void pause() {
        // Turns on the broadcast's slate display on a worker thread; state changes and updates are
        // applied only if stopLive has not run in the meantime.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    isProgressing = true;
                    LiveBroadcast liveBroadcast = youtube.liveBroadcasts().control(broadcastId, "snippet,contentDetails").setDisplaySlate(true).execute();
                    if (!isFinish) {
                        isProgressing = false;
                        mStatus = LivePlatformStatus.STATUS_PAUSE;
                        mLiveError = PAUSE_SUCCESS;
                        updateListener();
                    }
                } catch (IOException e) {
                    if (!isFinish) {
                        isProgressing = false;
                        mLiveError = PAUSE_ERROR;
                        updateListener();
                    }
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void resume() {
        // Mirrors pause: it turns the slate display off and, on success, puts the state back to
        // living.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    isProgressing = true;
                    LiveBroadcast liveBroadcast = youtube.liveBroadcasts().control(broadcastId, "snippet,contentDetails").setDisplaySlate(false).execute();
                    if (!isFinish) {
                        isProgressing = false;
                        mStatus = LivePlatformStatus.STATE_LIVING;
                        mLiveError = RESUME_SUCCESS;
                        updateListener();
                    }
                } catch (IOException e) {
                    if (!isFinish) {
                        isProgressing = false;
                        mLiveError = RESUME_ERROR;
                        updateListener();
                    }
                    e.printStackTrace();
                }
            }
        }).start();
    }


    private Thread mThread;


    /**
     * Copied from the saved details in createBroadcast and used by every later API call, including
     * the end transition.
     */
    private String broadcastId = "";
    private String rtmpUrl;
    private String streamId = "";//直播流id


    /**
     * A saved rtmpUrl means an earlier run already created and bound a stream, so setup jumps
     * straight to pushing and stream polling; a blank one leads to creating a new stream.
     */
    private void createBroadcast() {
        broadcastId = mLiveInfo.broadcastId;
        if (mLiveInfo.rtmpUrl.equals("")) {
            createStream(broadcastId);
        } else {
            rtmpUrl = mLiveInfo.rtmpUrl;
            streamId = mLiveInfo.streamId;
            mUrl = rtmpUrl;
            mStatus = LivePlatformStatus.STATE_PUSHING;
            updateListener();
            getStreamStatus();
        }
    }

    @NeedsPermission({Manifest.permission.GET_ACCOUNTS})
    private void createStream(final String broadcastId) {
        // Builds the client, creates an RTMP stream at 30fps with the capture resolution, and then
        // binds it to the broadcast, all on one new worker thread.
        if (!isFinish) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    youtube = new YouTube.Builder(
                            TRANSPORT, JSON_FACTORY, credential)
                            .setRootUrl(rootUrl()).setApplicationName(mContext.getPackageName()).build();

                    // Build the stream snippet and the CDN settings (frame rate, resolution, ingestion type).
                    mMsg = FrameworksStringUtils.getInstance().getString(R.string.live_create_stream);
                    updateListener();
                    LiveStreamSnippet streamSnippet = new LiveStreamSnippet();
                    streamSnippet.setTitle("Insta360Stream");

                    CdnSettings cdnSettings = new CdnSettings();
                    cdnSettings.setFrameRate("30fps");
                    // The resolution label comes from the capture manager's customized name for
                    // this mode.
                    cdnSettings.setResolution(AirCaptureManager.getInstance().getCaptureResolution(mCaptureMode, 1).getCustomizedName(mCaptureMode, 1));
                    cdnSettings.setIngestionType("rtmp");

                    // Construct the LiveStream object, setting parameters on the snippet and cdn objects.
                    LiveStream stream = new LiveStream();
                    stream.setKind("youtube#liveStream");
                    stream.setSnippet(streamSnippet);
                    stream.setCdn(cdnSettings);

                    try {
                        // Call the YouTube Live API to create the live stream.
                        YouTube.LiveStreams.Insert liveStreamInsert =
                                youtube.liveStreams().insert("snippet,cdn", stream);
                        LiveStream returnedStream = liveStreamInsert.execute();
                        rtmpUrl = returnedStream.getCdn().getIngestionInfo().getIngestionAddress() + "/" + returnedStream.getCdn().getIngestionInfo().getStreamName();
                        streamId = returnedStream.getId();
                        // Binding runs on this same worker thread, so the stream id and rtmpUrl
                        // are already set when it reads them.
                        bindBroadcastAndStream(broadcastId, returnedStream.getId());
                    } catch (IOException e) {
                        e.printStackTrace();
                        mLiveError = CREATE_STREAM_FAIL;
                        updateListener();
                    }
                }
            }).start();
        }
    }

    @NeedsPermission({Manifest.permission.GET_ACCOUNTS})
    private void bindBroadcastAndStream(final String broadcastId, final String streamId) {
        // Runs on the caller's thread. The rtmpUrl and streamId are saved only after the bind
        // succeeds, so a failed bind leaves nothing for createBroadcast to reuse.
        if (!isFinish) {
            try {
                youtube = new YouTube.Builder(
                        TRANSPORT, JSON_FACTORY, credential)
                        .setRootUrl(rootUrl()).setApplicationName(mContext.getPackageName()).build();
                YouTube.LiveBroadcasts.Bind liveBroadcastBind =
                        youtube.liveBroadcasts().bind(broadcastId, "id,contentDetails");
                liveBroadcastBind.setStreamId(streamId);
                LiveBroadcast returnedBroadcast = liveBroadcastBind.execute();
                mLiveInfo.rtmpUrl = rtmpUrl;
                mLiveInfo.streamId = streamId;
                LiveManager.setLiveInfo(mCaptureMode, LiveManager.PLATFORM_YOUTUBE, mLiveInfo);
                mUrl = rtmpUrl;
                //创建直播间成功，需要让直播间进入预览直播，此时推流成功业务层就可以开始直播
                mStatus = LivePlatformStatus.STATE_PUSHING;
                updateListener();
                // Pushing can start now; the polling that follows waits for YouTube to see the
                // incoming data before it moves the broadcast along.
                getStreamStatus();
            } catch (IOException e) {
                e.printStackTrace();
                mLiveError = BIND_STREAM_FAIL;
                updateListener();
            }
        }
    }


    private void getStreamStatus() {
        // Polls the stream until YouTube reports it active. Each repeat, after an inactive status
        // or an IOException, runs on a new thread stored in mThread, and the chain stops once
        // isFinish is set.
        if (!isFinish) {
            mMsg = FrameworksStringUtils.getInstance().getString(R.string.live_start_test);
            updateListener();
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        youtube = new YouTube.Builder(
                                TRANSPORT, JSON_FACTORY, credential)
                                .setRootUrl(rootUrl()).setApplicationName(mContext.getPackageName()).build();
                        YouTube.LiveStreams.List liveStreamList = youtube.liveStreams().list("status").setId(streamId);
                        LiveStreamListResponse returnedListResponse = liveStreamList.execute();
                        List<LiveStream> liveStreamItems = returnedListResponse.getItems();
                        // No stream with this id exists any more, so a new one is created and
                        // bound, which starts this poll again.
                        if (liveStreamItems.size() == 0) {
                            createStream(broadcastId);
                        } else {
                            if (liveStreamItems.get(0).getStatus().getStreamStatus().equals("active")) {
                                getBroadCastStatus();
                            } else {
                                getStreamStatus();
                            }
                        }
                    } catch (IOException e) {
                        getStreamStatus();
                        e.printStackTrace();
                    }
                }
            });
            mThread.start();
        }
    }

    private void getBroadCastStatus() {
        // Follows the broadcast lifecycle. Example: ready leads to the testing transition, which
        // polls again and sees testStarting and then testing; testing leads to the live
        // transition, which sees liveStarting and then live, and polling stops there.
        if (!isFinish) {
            mMsg = FrameworksStringUtils.getInstance().getString(R.string.live_test_starting);
            updateListener();
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        youtube = new YouTube.Builder(
                                TRANSPORT, JSON_FACTORY, credential)
                                .setRootUrl(rootUrl()).setApplicationName(mContext.getPackageName()).build();
                        YouTube.LiveBroadcasts.List liveBroadcastList = youtube.liveBroadcasts().list("status").setId(broadcastId);
                        LiveBroadcastListResponse returnedListResponse = liveBroadcastList.execute();
                        List<LiveBroadcast> liveBroadcastItems = returnedListResponse.getItems();
                        // An empty list means the saved broadcast no longer exists, so polling
                        // stops here and the error is reported.
                        if (liveBroadcastItems == null || liveBroadcastItems.isEmpty()) {
                            mLiveError = NET_WORK_ERROR;
                            updateListener();
                            return;
                        }
                        LiveBroadcast liveBroadcastStatus = liveBroadcastItems.get(0);
                        // 1 requests no transition, 2 moves a ready broadcast to testing, and 3
                        // moves a testing broadcast to live.
                        int broadcastStatus = 1;
                        String status = liveBroadcastStatus.getStatus().getLifeCycleStatus();
                        switch (status) {
                            case "testStarting":
                                // Starting states are transient, so the same poll simply repeats.
                                getBroadCastStatus();
                                break;
                            case "liveStarting":
                                getBroadCastStatus();
                                break;
                            case "ready":
                                broadcastStatus = 2;
                                break;
                            case "testing":
                                broadcastStatus = 3;
                                break;
                            case "live":
                                mMsg = "";
                                mStatus = LivePlatformStatus.STATE_LIVING;
                                mLiveError = LIVE_SUCCESS_FOR_YOUTUBE;
                                updateListener();
                                break;
                            default:
                                // Any other lifecycle status, such as complete or revoked, means
                                // the broadcast cannot go live, so the error is reported.
                                mLiveError = NET_WORK_ERROR;
                                updateListener();
                                break;
                        }

                        // Transitions start only after the lifecycle switch, so the live and error
                        // cases end the chain here with no further request.
                        switch (broadcastStatus) {
                            case 1:
                                break;
                            case 2:
                                transitionLiveTest();
                                break;
                            case 3:
                                transitionLiveBegin();
                                break;
                            default:
                                break;
                        }
                    } catch (IOException e) {
                        // Network failures retry the same poll with no limit until isFinish is
                        // set.
                        getBroadCastStatus();
                        e.printStackTrace();
                    }

                }
            });
            mThread.start();
        }
    }

    private void transitionLiveTest() {
        // Requests the testing state, then polls the lifecycle again whether or not the request
        // succeeded, so a failed transition is retried from the next ready status.
        if (!isFinish) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        youtube = new YouTube.Builder(
                                TRANSPORT, JSON_FACTORY, credential)
                                .setRootUrl(rootUrl()).setApplicationName(mContext.getPackageName()).build();
                        LiveBroadcast returnedLiveBroadcast =
                                youtube.liveBroadcasts().transition("testing", broadcastId, "status").execute();
                        getBroadCastStatus();
                    } catch (IOException e) {
                        e.printStackTrace();
                        getBroadCastStatus();
                    }
                }
            });
            mThread.start();
        }
    }

    private void transitionLiveBegin() {
        // Requests the live state and then polls again; any Exception, not only IOException, leads
        // to another poll.
        if (!isFinish) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        youtube = new YouTube.Builder(
                                TRANSPORT, JSON_FACTORY, credential)
                                .setRootUrl(rootUrl()).setApplicationName(mContext.getPackageName()).build();
                        LiveBroadcast liveBroadcast =
                                youtube.liveBroadcasts().transition("live", broadcastId, "status").execute();
                        getBroadCastStatus();
                    } catch (Exception e) {
                        e.printStackTrace();
                        getBroadCastStatus();
                    }

                }
            });
            mThread.start();
        }
    }

    /**
     * Not guarded by isFinish, because stopLive calls it after setting the flag; its result is
     * unused and failures are only printed.
     */
    private void transitionLiveEnd() {
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    youtube = new YouTube.Builder(
                            TRANSPORT, JSON_FACTORY, credential)
                            .setRootUrl(rootUrl()).setApplicationName(mContext.getPackageName()).build();
                    LiveBroadcast returnedLiveBroadcast =
                            youtube.liveBroadcasts().transition("complete", broadcastId, "status").execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        mThread.start();
    }


    private void updateListener() {
        // Posts instead of calling the listener directly, since most callers run on worker
        // threads; the handler delivers the call on its own thread.
        Message message = new Message();
        message.what = YOUTUBE_UPDATE;
        handler.sendMessage(message);
    }

    private class YoutubeHandler extends Handler {
        private LiveListener liveListener;
        /**
         * This flag is separate from the platform's own isFinish field; stopLive sets it and
         * startLive clears it, through setFinish.
         */
        private boolean isFinish;

        YoutubeHandler(LiveListener listener) {
            this.liveListener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isFinish) {
                switch (msg.what) {
                    case YOUTUBE_UPDATE:
                        liveListener.onStatusChanged();
                        break;
                    default:
                        break;
                }
            }
        }

        public boolean isFinish() {
            return isFinish;
        }

        public void setFinish(boolean finish) {
            isFinish = finish;
        }
    }

    private YoutubeHandler handler;


    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Request code 250 with RESULT_OK restarts setup from createBroadcast; any other code or
        // result is ignored.
        if (requestCode == 250) {
            if (resultCode == Activity.RESULT_OK) {
                createBroadcast();
            }
        }
    }

    @Override
    public boolean isProgressing() {
        return isProgressing;
    }
}
