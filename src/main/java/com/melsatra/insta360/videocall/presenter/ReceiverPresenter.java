/*
 * Runs the receiving side of a video call. start() creates the TURN-server request and initSDK()
 * builds the ReceiverAPI and starts loading servers, so start() must come first. When the servers
 * arrive, the presenter connects to the room. ReceiverAPI status callbacks are folded into one
 * mStatus field, which decides what each user action may do. Delayed work such as the reconnect
 * timeout, guide hiding and finish-page closing runs through a single Handler. mIsLocalFull,
 * mIsPanorama and mVisualMode are combined in changeVisualMode and in the per-surface panorama
 * flags.
 */
package com.melsatra.insta360.videocall.presenter;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360.util.SystemUtils;
import com.melsatra.insta360.videocall.IReceiverContract;
import com.melsatra.insta360.videocall.ReceiverAPI;
import com.melsatra.insta360.videocall.request.GetTurnServersRequest;
import com.melsatra.insta360.videocall.request.GetTurnServersResult;

import java.util.List;

/**
 * Every entry point reads mStatus before acting, and the private enter/connect/failed methods are
 * the only places that move it forward.
 */
public class ReceiverPresenter implements IReceiverContract.Presenter {

    private static final Logger sLogger = Logger.getLogger(ReceiverPresenter.class);
    /**
     * Modes are cycled by clickChangeVisualMode with modulo 3, so the three values must stay
     * contiguous from 0; the field defaults to 0, which is fish-eye.
     */
    public static final int VISUAL_MODE_FISH_EYE = 0;
    public static final int VISUAL_MODE_PERSPECTIVE = 1;
    public static final int VISUAL_MODE_LITTLE_START = 2;
    public @interface VisualMode {
    }

    /**
     * Stored preference that defaults to true and is set to false the first time the panorama
     * guide is shown, so the guide appears once and later panorama switches only toast.
     */
    private static final String KEY_CHAT_FIRST_TIME_SHOW_PANORAMA = "key_chat_first_time_show_panorama";
    /**
     * Milliseconds that enterReconnectStatus allows before mCancelReconnectRunnable gives up,
     * 30000.
     */
    private static final int RECONNECT_DURATION = 30 * 1000;
    /**
     * How long the panorama guide stays up before mPanoramaGuideDisappearRunnable hides it, 3000
     * ms.
     */
    private static final int DEFAULT_PANORAMA_GUIDE_APPEAR_DURATION = 3 * 1000;
    /**
     * Delay between the hang-up finish info and closing the activity, 3000 ms.
     */
    private static final int DEFAULT_FINISH_PAGE_WAITTING = 3 * 1000;

    //bitrate low means network poor
    private static final int STABLE_NETWORK_BITRATE = 512000;

    private String mRoomId;
    private IReceiverContract.IView mView;
    private ReceiverAPI mReceiverAPI;
    /**
     * Bound to the looper of the thread that constructs the presenter;
     * removeCallbacksAndMessages(null) elsewhere clears every pending runnable at once.
     */
    private Handler mHandler = new Handler();

    //first connection enters connecting status, later ones enter reconnect status
    private boolean isFirstTimeConnect = true;
    @ReceiverAPI.Status
    private int mStatus;
    /**
     * Flipped only when the bitrate crosses the threshold, so the poor-network tip is toggled, not
     * re-sent on each report.
     */
    private boolean mIsNetWorkStable = true;
    /**
     * Set on the first successful connect and used by clickHangup to report call duration.
     */
    private long mStartTime = 0;

    /**
    * isLocalFull
    * true: local is full, remote is small
    * false: local is small, remote is full
    **/
    private boolean mIsLocalFull = true;

    @VisualMode
    private int mVisualMode;

    private boolean mIsPanorama = false;
    /**
     * False until the first camera-mode report after connecting, which forces that report to be
     * applied even if it matches the default non-panorama value.
     */
    private boolean mIsCameraModeNotified = false;
    private GetTurnServersRequest mRequest;
    /**
     * Cached so clickKeepWaiting can reconnect without fetching servers again.
     */
    private List<GetTurnServersResult.ServersBean> mServerList;
    /**
     * Result of loadTurnServers; both outcomes are posted to the Handler so state changes happen
     * on its thread.
     */
    private GetTurnServersRequest.CallBack mReqCallBack = new GetTurnServersRequest.CallBack() {
        @Override
        public void onGetTurnServersFinish(boolean success, final List<GetTurnServersResult.ServersBean> serverList) {
            if (success && mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A connect is only started from an idle state; any other status (for
                        // example already connecting) is reported as a network failure instead.
                        if (mStatus == ReceiverAPI.STATUS_NONE || mStatus == ReceiverAPI.STATUS_CONNECT_FAILED || (mStatus == ReceiverAPI.STATUS_DISCONNECT)) {
                            mServerList = serverList;
                            // The first attempt shows the connecting tip, later attempts show
                            // reconnecting and arm the 30 s timeout.
                            if (isFirstTimeConnect)
                                enterConnectingStatus();
                            else
                                enterReconnectStatus();
                            // The camera permission flag is read at connect time, not cached.
                            mReceiverAPI.connect(mRoomId, serverList, mView.hasCameraPermission());
                        } else {
                            connectFailed(ReceiverAPI.REASON_FAILED_NETWORK_ERROR);
                            sLogger.e("Status Error: can't connect. currentStatus = " + mStatus);
                        }
                    }
                });
            } else {
                sLogger.e("GetTurnServersFailed ");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connectFailed(ReceiverAPI.REASON_FAILED_NETWORK_ERROR);
                    }
                });
            }
        }
    };

    private Runnable mPanoramaGuideDisappearRunnable = new Runnable() {
        @Override
        public void run() {
            if (mView != null)
                mView.updateGuideView(false);
        }
    };

    //reconnect timeout: after 30s give up and show the network error
    private Runnable mCancelReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // Status is set directly here rather than through connectFailed, so the reconnecting
            // tip is cleared and the network error is shown explicitly.
            mStatus = ReceiverAPI.STATUS_CONNECT_FAILED;
            mReceiverAPI.disConnect();
            mView.updateTips(0, false);
            mView.showNetWorkError();
        }
    };

    /**
     * Posted only by clickHangup after the finish info is displayed.
     */
    private Runnable mFinishPageRunnable = new Runnable() {
        @Override
        public void run() {
            mView.cancelNotification();
            mView.closeActivity();
        }
    };

    private ReceiverAPI.Callback mCallback = new ReceiverAPI.Callback() {

        @Override
        public void onStatusChange(@ReceiverAPI.Status int status, @ReceiverAPI.Reason int reason) {
            // Logs the previous status; the new one is the status argument.
            sLogger.d("chat room status change mStatus = " + mStatus);
            switch (status) {
                case ReceiverAPI.STATUS_NONE:
                    // Only recorded; no UI changes for the idle state.
                    mStatus = status;
                    break;
                case ReceiverAPI.STATUS_CONNECTING:
                    enterConnectingStatus();
                    break;
                case ReceiverAPI.STATUS_RECONNECTING:
                    enterReconnectStatus();
                    break;
                case ReceiverAPI.STATUS_CONNECTED:
                    connectSuccess();
                    break;
                case ReceiverAPI.STATUS_DISCONNECT:
                    onDisconnect(reason);
                    break;
                case ReceiverAPI.STATUS_CONNECT_FAILED:
                    connectFailed(reason);
                    break;

            }
        }

        //just for tips,not for retry
        @Override
        public void onBitrateChange(int bitrate) {
            sLogger.d("chat room network/bitrate change bitrate = " + bitrate);
            // Example: stable, bitrate 300000 is below 512000 so it flips to unstable and shows
            // the tip; 400000 changes nothing; 600000 flips back and hides it.
            if ((bitrate < STABLE_NETWORK_BITRATE && mIsNetWorkStable)
                    || (bitrate >= STABLE_NETWORK_BITRATE && !mIsNetWorkStable)) {
                sLogger.d("chat room network/bitrate change bitrate = " + bitrate);
                mIsNetWorkStable = !mIsNetWorkStable;
                mView.updateTips(R.string.video_call_tips_network_poor, !mIsNetWorkStable);
            }
        }

        @Override
        public void onCameraModeChange(boolean isPanorama) {
            sLogger.d("Camera mode change isPanorama = " + isPanorama);
            // Reports before the call is connected are dropped; connectSuccess applies the current
            // mIsPanorama itself.
            if (mStatus != ReceiverAPI.STATUS_CONNECTED) {
                return;
            }
            // mIsCameraModeNotified is never reset, so after a reconnect only real mode changes
            // pass.
            if (mIsPanorama != isPanorama || !mIsCameraModeNotified) {
                mIsCameraModeNotified = true;
                mIsPanorama = isPanorama;
                changeVisualMode();
                tipCameraModeChanged(isPanorama);
                // The panorama flag goes to whichever surface shows the remote stream: the small
                // one when local is full, otherwise the full one.
                mView.setSmallScreenPlayAsPanorama(mIsLocalFull && mIsPanorama);
                mView.setFullScreenPlayAsPanorama(!mIsLocalFull && mIsPanorama);
            }
        }

        @Override
        public void onCameraStatusChange(boolean isCameraDisconnect) {
            sLogger.d("Camera status changed isCameraDisconnect = " + isCameraDisconnect);
            if (isCameraDisconnect) {
                mView.updateTips(R.string.video_call_tips_other_camera_stop, true);
            } else {
                // Tip id 0 with false hides the tip.
                mView.updateTips(0, false);
            }
        }
    };


    /**
     * Only stores arguments; the ReceiverAPI does not exist until initSDK.
     */
    public ReceiverPresenter(String roomId, IReceiverContract.IView playerView) {
        mRoomId = roomId;
        mView = playerView;
    }

    @Override
    public void start() {
        mView.showNotification();
        // Created here but not loaded until initSDK, which dereferences mRequest.
        mRequest = new GetTurnServersRequest(mReqCallBack);
    }

    @Override
    public void initSDK(Context context, Surface fullScreenSurface) {
        mReceiverAPI = new ReceiverAPI(mCallback, context);
        mReceiverAPI.bindFullSurface(fullScreenSurface);
        // With no network the request is skipped and the failure dialog shows at once.
        if (SystemUtils.isNetWorkAvailable(context)) {
            mRequest.loadTurnServers();
        } else {
            connectFailed(ReceiverAPI.REASON_FAILED_NETWORK_ERROR);
        }
    }

    @Override
    public void bindSmallSurface(Surface smallFrameSurface) {
        // Requires initSDK to have created mReceiverAPI.
        mReceiverAPI.bindSmallSurface(smallFrameSurface);
    }

    @Override
    public void clickHangup() {
        // Disconnects only while a call is in progress or being set up; idle and failed states
        // skip straight to the finish screen.
        if (mStatus != ReceiverAPI.STATUS_NONE && mStatus != ReceiverAPI.STATUS_CONNECT_FAILED && mStatus != ReceiverAPI.STATUS_DISCONNECT) {
            mStatus = ReceiverAPI.STATUS_DISCONNECT;
            mReceiverAPI.disConnect();
        }
        mView.updateTips(0, false);
        mView.updateControllerBarVisible(false);
        mView.showFinishInfo(System.currentTimeMillis() - mStartTime);
        // Drops the reconnect timeout and guide runnables so they cannot fire over the finish
        // page.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(mFinishPageRunnable, DEFAULT_FINISH_PAGE_WAITTING);
    }

    @Override
    public void clickChangeVisualMode() {
        // Cycles 0 → 1 → 2 → 0, then re-renders with the new strategy.
        mVisualMode = (mVisualMode + 1) % 3;
        changeVisualMode();
    }

    @Override
    public void clickSwitchCamera() {
        mReceiverAPI.switchCamera();
    }

    @Override
    public void clickKeepWaiting() {
        // Still offline: the dialog is left up and the failure is re-shown after 200 ms.
        if (!SystemUtils.isNetWorkAvailable(FrameworksApplication.getInstance())) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectFailed(ReceiverAPI.REASON_FAILED_NETWORK_ERROR);
                }
            }, 200);
            return;
        }
        mView.dismissDialog();
        // No cached servers means the retry goes through loadTurnServers and mReqCallBack again.
        if (mServerList == null || mServerList.isEmpty()) {
            mRequest.loadTurnServers();
        } else {
            if (isFirstTimeConnect)
                enterConnectingStatus();
            else
                enterReconnectStatus();
            mReceiverAPI.connect(mRoomId, mServerList, mView.hasCameraPermission());
        }
    }

    @Override
    public void clickGuide() {
        // Removes every pending Handler task, not only the guide hider.
        mHandler.removeCallbacksAndMessages(null);
        mView.updateGuideView(false);
    }

    @Override
    public void clickFailedDialogCloseBtn() {
        mView.dismissDialog();
        mView.cancelNotification();
        mView.closeActivity();
    }

    @Override
    public void clickSmallFrame() {
        // Swaps layouts only while connected; for example mIsLocalFull false becomes true, so the
        // remote moves to the small surface and that surface takes the panorama flag.
        if (mStatus == ReceiverAPI.STATUS_CONNECTED) {
            mIsLocalFull = !mIsLocalFull;
            mView.setFullScreenPlayAsPanorama(!mIsLocalFull && mIsPanorama);
            mView.setSmallScreenPlayAsPanorama(mIsLocalFull && mIsPanorama);
            mReceiverAPI.switchFrame(mIsLocalFull);
            // updatePlayerMode depends on mIsLocalFull, so the panorama view is rebuilt for the
            // new layout.
            if (mIsPanorama)
                changeVisualMode();
        }
    }

    @Override
    public void resume() {
        // Pause and resume are forwarded only while connected.
        if (mReceiverAPI != null && mStatus == ReceiverAPI.STATUS_CONNECTED) {
            mReceiverAPI.resume();
        }
    }

    @Override
    public void pause() {
        if (mReceiverAPI != null && mStatus == ReceiverAPI.STATUS_CONNECTED) {
            mReceiverAPI.pause();
        }
    }

    @Override
    public void onBackPressed() {
        // Before or after a call, back just closes; while connected, reconnecting or failed it
        // goes through clickHangup and its finish page.
        if (mStatus == ReceiverAPI.STATUS_NONE || mStatus == ReceiverAPI.STATUS_CONNECTING || mStatus == ReceiverAPI.STATUS_DISCONNECT) {
            mView.closeActivity();
            mHandler.removeCallbacksAndMessages(null);
        } else {
            clickHangup();
        }
    }

    @Override
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mReceiverAPI != null) {
            // Detaches this presenter so later ReceiverAPI events are not delivered to it.
            mReceiverAPI.setCallback(null);
        }
    }

    /**
     * A new strategy instance is passed on every call, together with the current panorama and
     * layout flags.
     */
    private void changeVisualMode() {
        switch (mVisualMode) {
            case VISUAL_MODE_FISH_EYE:
                mView.updateVisualModeBtn(mIsPanorama, R.drawable.ic_video_call_visual_fisheye);
                mView.updatePlayerMode(mIsPanorama, mIsLocalFull, new FishEyeStrategy());
                break;
            case VISUAL_MODE_PERSPECTIVE:
                mView.updateVisualModeBtn(mIsPanorama, R.drawable.ic_video_call_visual_perspective);
                mView.updatePlayerMode(mIsPanorama, mIsLocalFull, new PerspectiveStrategy());
                break;
            case VISUAL_MODE_LITTLE_START:
                mView.updateVisualModeBtn(mIsPanorama, R.drawable.ic_video_call_visual_littleplanet);
                mView.updatePlayerMode(mIsPanorama, mIsLocalFull, new LittleStarStrategy());
                break;
        }
    }

    //Tip camera mode as panorama or not
    private void tipCameraModeChanged(boolean isPanoramaMode) {
        // Any guide still visible is hidden before deciding what to show.
        mView.updateGuideView(false);
        if (isPanoramaMode) {
            boolean firstTimePromt = SharedPreferenceUtils.getBoolean(KEY_CHAT_FIRST_TIME_SHOW_PANORAMA, true);
            if (firstTimePromt) {
                SharedPreferenceUtils.setBoolean(KEY_CHAT_FIRST_TIME_SHOW_PANORAMA, false);
                mView.updateGuideView(true);
                mHandler.postDelayed(mPanoramaGuideDisappearRunnable, DEFAULT_PANORAMA_GUIDE_APPEAR_DURATION);
            } else {
                mView.showToast(R.string.video_call_tips_camera_panorama_mode);
            }
        } else {
            mView.showToast(R.string.video_call_tips_camera_multi_mode);
        }
    }

    private void enterConnectingStatus() {
        // Only an idle or failed state may move to connecting; other states are logged and left
        // alone.
        if (mStatus == ReceiverAPI.STATUS_NONE || mStatus == ReceiverAPI.STATUS_CONNECT_FAILED) {
            mStatus = ReceiverAPI.STATUS_CONNECTING;
            mHandler.removeCallbacks(mCancelReconnectRunnable);
            mView.updateTips(R.string.video_call_tips_connecting, true);
            mView.updateControllerBarVisible(false);
        } else {
            sLogger.e("Status Error currentStatus = " + mStatus + "can't change to CONNECTING");
        }
    }

    private void connectFailed(@ReceiverAPI.Reason int reason) {
        // Applied unconditionally and cancels any reconnect timeout; an unrecognised reason
        // changes status but shows no dialog.
        mStatus = ReceiverAPI.STATUS_CONNECT_FAILED;
        mHandler.removeCallbacks(mCancelReconnectRunnable);
        if (reason == ReceiverAPI.REASON_FAILED_CALL_IS_BUSY) {
            mView.showChatIsBusy();
        } else if (reason == ReceiverAPI.REASON_FAILED_NETWORK_ERROR) {
            mView.showNetWorkError();
        } else if (reason == ReceiverAPI.REASON_FAILED_CALL_IS_END) {
            mView.showChatHangup();
        } else {
            sLogger.e("Connect failed : reason is unknown, reason = " + reason);
        }
    }

    private void enterReconnectStatus() {
        // Repeated reconnecting notifications do not restart the timer; the surfaces are re-bound
        // from the view before retrying.
        if (mStatus != ReceiverAPI.STATUS_RECONNECTING) {
            mReceiverAPI.bindFullSurface(mView.getFullSurface());
            mReceiverAPI.bindSmallSurface(mView.getSmallSurface());
            mStatus = ReceiverAPI.STATUS_RECONNECTING;
            mHandler.removeCallbacks(mCancelReconnectRunnable);
            mHandler.postDelayed(mCancelReconnectRunnable, RECONNECT_DURATION);
            mView.updateTips(R.string.video_call_tips_reconnecting, true);
        }
    }


    private void connectSuccess() {
        // Accepted only from connecting or reconnecting.
        if (mStatus == ReceiverAPI.STATUS_CONNECTING || mStatus == ReceiverAPI.STATUS_RECONNECTING) {
            mStatus = ReceiverAPI.STATUS_CONNECTED;
            mHandler.removeCallbacks(mCancelReconnectRunnable);
            mView.updateTips(0, false);
            mView.updateControllerBarVisible(true);
            // Each successful connect resets the layout so the remote stream fills the screen and
            // local is small.
            mIsLocalFull = false;
            mReceiverAPI.switchFrame(mIsLocalFull);
            // Duration timing and revealing the small surface happen only on the first connect.
            if (isFirstTimeConnect) {
                isFirstTimeConnect = false;
                mStartTime = System.currentTimeMillis();
                mView.showSmallSurface();
            }
            mView.setSmallScreenPlayAsPanorama(mIsLocalFull && mIsPanorama);
            mView.setFullScreenPlayAsPanorama(!mIsLocalFull && mIsPanorama);
            changeVisualMode();
        } else {
            sLogger.e("Status Error currentStatus = " + mStatus + "can't change to CONNECTED");
        }
    }

    private void onDisconnect(@ReceiverAPI.Reason int reason) {
        // Every handled branch ends in CONNECT_FAILED, because connectFailed sets it after the
        // DISCONNECT assignment; the ReceiverAPI is then disconnected.
        if (mStatus == ReceiverAPI.STATUS_NONE || mStatus == ReceiverAPI.STATUS_DISCONNECT || mStatus == ReceiverAPI.STATUS_CONNECT_FAILED) {
            sLogger.e("Status Error: can't disconnect, currentStatus = " + mStatus);
        } else if (mStatus == ReceiverAPI.STATUS_CONNECTING){
            connectFailed(reason);
            mReceiverAPI.disConnect();
        } else if (mStatus == ReceiverAPI.STATUS_CONNECTED) {
            mStatus = ReceiverAPI.STATUS_DISCONNECT;
            connectFailed(reason);
            mReceiverAPI.disConnect();
        } else if (mStatus == ReceiverAPI.STATUS_RECONNECTING){
            mStatus = ReceiverAPI.STATUS_DISCONNECT;
            connectFailed(reason);
            mReceiverAPI.disConnect();
        }
    }
}
