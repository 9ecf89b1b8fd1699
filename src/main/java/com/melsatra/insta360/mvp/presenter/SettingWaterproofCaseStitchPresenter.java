/*
 * Walks the user through measuring a stitching offset for a waterproof case. The flow connects to
 * the camera over BLE and takes three captures, recording each path the camera reports. It then
 * waits in WAIT_PLUG until AirCamera is ready, matches those paths to works in the CAMERA
 * category, downloads any that are not local, runs AutoStitcher on the three images, and stores
 * the accepted offset against the camera serial. Button clicks, activity results, the BLE status
 * callback and EventBus events all drive changes to mGuideStep through gotoStep. start must run
 * before events can arrive, because it registers the subscribers; destroy unregisters them and
 * deletes the matched works.
 */
package com.melsatra.insta360.mvp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.Groups;
import com.melsatra.insta360.R;
import com.melsatra.insta360.arutils.stitcher.AutoStitcher;
import com.melsatra.insta360.arutils.vo.LENSTYPE;
import com.melsatra.insta360.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360.event.AirCategoryUpdateEvent;
import com.melsatra.insta360.event.AirDownloadCameraWorkResultEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.camera.AirCameraBle;
import com.melsatra.insta360.model.manager.AirDownloadManager;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.AirLocationManager;
import com.melsatra.insta360.model.manager.AirWorkUtils;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.mvp.contract.ISettingWaterproofCaseStitchContract;
import com.melsatra.insta360.mvp.view.BleConnectActivity;
import com.melsatra.insta360.util.AirDBHelper;
import com.melsatra.insta360.util.SystemUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also serves as the BLE status callback, but it is registered only after a connect attempt
 * returns successfully, so status changes before that are not handled here.
 */
public class SettingWaterproofCaseStitchPresenter implements ISettingWaterproofCaseStitchContract.Presenter, AirCameraBle.IAirCameraBleStatusChangeCallback {


    private static final Logger sLogger = Logger.getLogger(SettingWaterproofCaseStitchPresenter.class);

    /**
     * Two request codes let onActivityResult tell a first connection (advance one step) from a
     * reconnection (re-enter the current step).
     */
    private static final int REQUEST_CODE_CONNECT_BLE = 10;
    private static final int REQUEST_CODE_CONNECT_BLE_RETRY = 11;

    /**
     * Matching succeeds only with exactly this many works; startStitch reads indices 0, 1 and 2.
     */
    private static final int CAPTURE_COUNT = 3;

    private ISettingWaterproofCaseStitchContract.View mView;

    /**
     * gotoNextStep advances by enum ordinal, so the declaration order of GuideStep is the order of
     * the flow.
     */
    private SettingWaterproofCaseStitchPresenter.GuideStep mGuideStep = SettingWaterproofCaseStitchPresenter.GuideStep.WAIT_BLE_CONNECT;

    /**
     * Camera paths of successful captures, in shooting order; the TAKE_TWO and TAKE_THREE entries
     * trim it so its length equals the number of shots already kept.
     */
    private LinkedList<String> mCapturePaths = new LinkedList<>();
    /**
     * Works matched to mCapturePaths, in the same order; index 1 supplies the start offset and the
     * work shown in the result.
     */
    private ArrayList<AirWork> mCaptureWorks = new ArrayList<>();
    /**
     * Event ids of downloads started by this presenter; download results with any other id are
     * ignored.
     */
    private ArrayList<Integer> mDownloadIds = new ArrayList<>();

    private String mCameraSerial;
    /**
     * Set once every tracked download has succeeded, or when no download was needed.
     */
    private boolean mIsDownloadFinish;
    /**
     * Set when the user asks to stitch; decides whether the last download result starts stitching
     * and whether failures show a toast.
     */
    private boolean mIsTryStitch;

    /**
     * Offset produced by the stitcher; applyResult writes it to the database.
     */
    private String mWaterproofOffsetResult;

    public SettingWaterproofCaseStitchPresenter(ISettingWaterproofCaseStitchContract.View view) {
        this.mView = view;
    }

    @Override
    public void start() {
        // Registration comes first so the @Subscribe handlers below can receive events for the
        // whole session; destroy must unregister.
        EventBus.getDefault().register(this);
        gotoStep(SettingWaterproofCaseStitchPresenter.GuideStep.WAIT_BLE_CONNECT);
        mView.init();
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
        // The callback is cleared before disconnecting, and the matched works are then deleted
        // from every category.
        AirCameraBle.getInstance().setAirCameraBleCallback(null);
        AirCameraBle.getInstance().disconnectDevice();
        deleteCaptureWorks();
    }

    private void gotoNextStep() {
        sLogger.d("goto next step");
        if (mGuideStep != SettingWaterproofCaseStitchPresenter.GuideStep.RESULT) {
            // Example: from TAKE_TWO (ordinal 2) this selects values()[3], TAKE_THREE; the RESULT
            // guard keeps ordinal + 1 inside the array.
            SettingWaterproofCaseStitchPresenter.GuideStep nextStep = SettingWaterproofCaseStitchPresenter.GuideStep.values()[mGuideStep.ordinal() + 1];
            gotoStep(nextStep);
        }
    }

    private void resetStep() {
        sLogger.d("reset step");
        // Re-entering the current step re-runs its entry actions, such as re-enabling the button
        // and trimming stale capture paths.
        gotoStep(mGuideStep);
    }

    private void gotoStep(SettingWaterproofCaseStitchPresenter.GuideStep step) {
        sLogger.d("from step [" + mGuideStep.name() + "] to step [" + step.name() + "]");
        this.mGuideStep = step;
        // Each case holds the entry actions of that step; they run on every entry, including
        // re-entry through resetStep.
        switch (this.mGuideStep) {
            case WAIT_BLE_CONNECT:
                mView.setBottomBtnEnable(true);
                mView.hideLoading();

                AirCameraBle.getInstance().setAirCameraBleCallback(null);
                AirCameraBle.getInstance().disconnectDevice();
                break;
            case TAKE_ONE:
                mView.setBottomBtnEnable(true);
                mView.hideLoading();

                // Starting the first shot discards every earlier path, so a full retry begins from
                // an empty list.
                mCapturePaths.clear();
                break;
            case TAKE_TWO:
                mView.setBottomBtnEnable(true);
                mView.hideLoading();

                // Example: if a retried second shot left paths [a, b], re-entering TAKE_TWO trims
                // them to [a].
                while (mCapturePaths.size() > 1) {
                    mCapturePaths.removeLast();
                }

                break;
            case TAKE_THREE:
                mView.setBottomBtnEnable(true);
                mView.hideLoading();

                while (mCapturePaths.size() > 2) {
                    mCapturePaths.removeLast();
                }

                break;
            case WAIT_PLUG:
                mView.setBottomBtnEnable(false);
                mView.hideLoading();

                // The BLE link is no longer used once all shots are taken; matching restarts from
                // scratch, but mCapturePaths is kept because it is what gets matched.
                AirCameraBle.getInstance().setAirCameraBleCallback(null);
                AirCameraBle.getInstance().disconnectDevice();

                stopDownloadCaptureWorks();
                mCaptureWorks.clear();
                mCameraSerial = null;
                break;
            case WAIT_STITCH:
                mView.setBottomBtnEnable(true);
                mView.hideLoading();

                // Entering WAIT_STITCH cancels tracked downloads and clears the flags and old
                // result, so the user must press the button again to stitch.
                stopDownloadCaptureWorks();
                mIsDownloadFinish = false;
                mIsTryStitch = false;
                mWaterproofOffsetResult = null;
                break;
            case RESULT:
                // The button state is left as the previous step set it.
                mView.hideLoading();
                break;
        }
        // The view is notified after mGuideStep and the entry actions are applied, so
        // getCurrentStep already returns the new step.
        mView.notifyStepChange();
    }

    @Override
    public void onBottomBtnClick() {
        switch (mGuideStep) {
            case WAIT_BLE_CONNECT:
                connectBle();
                break;
            case TAKE_ONE:
            case TAKE_TWO:
            case TAKE_THREE:
                // If the link dropped during a take step, the click reconnects with the retry
                // code, which returns to the same step and keeps the paths already taken.
                if (AirCameraBle.getInstance().getCameraBleStatus() == AirCameraBle.CameraBleStatus.DISCONNECTED) {
                    retryConnectBle();
                } else {
                    takeCapture();
                }
                break;
            case WAIT_STITCH:
                tryToStartStitch();
                break;
            default:
                break;
        }
    }

    @Override
    public void connectBle() {
        sLogger.d("try to connect ble");
        // With Bluetooth off, nothing is started and the step stays unchanged.
        if (!SystemUtils.checkBlueTooth(mView.getActivity())) {
            sLogger.d("bluetooth is off");
            return;
        }
        Intent intent = new Intent(mView.getActivity(), BleConnectActivity.class);
        intent.putExtra("ble_connect_activity_start_activity", BleConnectActivity.BleConnectStartActivity.MainActivitySettingWaterproofCaseStitch);
        mView.getActivity().startActivityForResult(intent, REQUEST_CODE_CONNECT_BLE);
    }

    private void retryConnectBle() {
        sLogger.d("retry connect ble");
        if (!SystemUtils.checkBlueTooth(mView.getActivity())) {
            sLogger.d("bluetooth is off");
            return;
        }
        Intent intent = new Intent(mView.getActivity(), BleConnectActivity.class);
        intent.putExtra("ble_connect_activity_start_activity", BleConnectActivity.BleConnectStartActivity.MainActivitySettingWaterproofCaseStitch);
        mView.getActivity().startActivityForResult(intent, REQUEST_CODE_CONNECT_BLE_RETRY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sLogger.d("onActivityResult requestCode: " + requestCode + "  resultCode: " + resultCode);
        // Cancelled results, or results where BLE is not ready, leave the step unchanged.
        if ((REQUEST_CODE_CONNECT_BLE == requestCode || REQUEST_CODE_CONNECT_BLE_RETRY == requestCode)
                && Activity.RESULT_OK == resultCode
                && AirCameraBle.getInstance().isReady()) {
            // A storage card state of 1 leads to the SD-card dialog; the step is re-entered and
            // the callback is not registered.
            if (AirCameraBle.getInstance().getStorageCardState() == 1) {
                mView.showSDCardNotDetectedDialog();
                resetStep();
            } else {
                // Registering only here means capture status changes reach
                // onAirCameraBleStatusChange only after a connection has succeeded.
                AirCameraBle.getInstance().setAirCameraBleCallback(this);

                // A first connection moves from WAIT_BLE_CONNECT to TAKE_ONE; a retry stays on the
                // interrupted take step.
                if (REQUEST_CODE_CONNECT_BLE == requestCode) {
                    gotoNextStep();
                } else if (REQUEST_CODE_CONNECT_BLE_RETRY == requestCode) {
                    resetStep();
                }
            }
        }
    }

    @Override
    public void onBleDisconnectDialogRetryClick() {
        retryConnectBle();
    }

    @Override
    public void onSDCardNotDetectedDialogConfirmClick() {
        AirCameraBle.getInstance().setAirCameraBleCallback(null);
        AirCameraBle.getInstance().disconnectDevice();
    }

    @Override
    public void takeCapture() {
        // Clicks are ignored while BLE is not ready or a capture is already running; the result
        // arrives later through onAirCameraBleStatusChange.
        if (!AirCameraBle.getInstance().isReady() || AirCameraBle.getInstance().isCapturing()) {
            return;
        }
        sLogger.d("start try to take capture");
        AirCameraBle.getInstance().takeCapture(0, 20000, getExtraMetaData());
    }

    @Override
    public void tryToStartStitch() {
        sLogger.d("try to start stitch. mIsDownloadFinish: " + mIsDownloadFinish);
        mView.showLoading();
        mView.setBottomBtnEnable(false);
        // Stitching starts once mIsTryStitch is set and the last tracked download succeeds, or at
        // once when every work is already local. Downloads are only requested here.
        mIsTryStitch = true;
        downloadCaptureWorks();
        // An empty id list right after downloadCaptureWorks means no download was started;
        // stitching begins at once only if every work is also local.
        if (mDownloadIds.isEmpty() && isAllCaptureWorksLocal()) {
            mIsDownloadFinish = true;
            startStitch();
        }
    }

    /**
     * Returns true for an empty list.
     */
    private boolean isAllCaptureWorksLocal() {
        for (AirWork airWork : mCaptureWorks) {
            if (airWork.getLocalWork() == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public GuideStep getCurrentStep() {
        return mGuideStep;
    }

    @Override
    public void retryAll() {
        sLogger.d("retry all");
        // Going back to WAIT_BLE_CONNECT disconnects BLE; the old paths are cleared only when
        // TAKE_ONE is entered again.
        gotoStep(SettingWaterproofCaseStitchPresenter.GuideStep.WAIT_BLE_CONNECT);
    }

    @Override
    public void applyResult() {
        sLogger.d("apply change, cameraSerial: " + mCameraSerial + " , offset: " + mWaterproofOffsetResult);
        // The offset is stored under the serial recorded when the works were matched.
        AirDBHelper.dbAddCameraWaterproofInfo(Realm.getDefaultInstance(), mCameraSerial, mWaterproofOffsetResult);
        mView.finish();
    }

    @Override
    public void onAirCameraBleStatusChange() {
        AirCameraBle airCameraBle = AirCameraBle.getInstance();
        // A disconnect is handled only during the three take steps; in other steps it is ignored
        // here.
        if (airCameraBle.getCameraBleStatus() == AirCameraBle.CameraBleStatus.DISCONNECTED) {
            switch (mGuideStep) {
                case TAKE_ONE:
                case TAKE_TWO:
                case TAKE_THREE:
                    sLogger.e("ble disconnect while step [" + mGuideStep.name() + "]");
                    mView.showBleDisconnectDialog();
                    // The callback is dropped until a reconnect result registers it again.
                    airCameraBle.setAirCameraBleCallback(null);
                    resetStep();
                    break;
            }
        } else if (airCameraBle.onCaptureStatusChanged()) {
            if (airCameraBle.isCapturing()) {
                sLogger.d("start take capture");
                mView.showLoading();
                mView.setBottomBtnEnable(false);
            } else {
                sLogger.d("capture end");
                int errorCode = airCameraBle.getCaptureErrorCode();
                // A non-zero error code re-enters the step, which trims the paths and re-enables
                // the button for another shot.
                if (errorCode != 0) {
                    sLogger.e("capture fail! errorCode: " + errorCode);
                    mView.showToast(new AirToast()
                            .setType(AirToast.Type.Error)
                            .setInfoText(R.string.capture_fail)
                            .setErrorCode(errorCode));
                    resetStep();
                } else {
                    String capturePath = airCameraBle.getCapturePath();
                    // A successful shot appends its path and advances; after the third shot the
                    // next step is WAIT_PLUG.
                    if (capturePath != null) {
                        sLogger.d("capture success! capturePath: " + capturePath);
                        mCapturePaths.add(capturePath);
                        gotoNextStep();
                    }
                }
            }
        }
    }

    private void startStitch() {

        sLogger.d("start stitch");

        // The images are added in shooting order, and the second work's offset is the starting
        // offset passed to the builder.
        AutoStitcher autoStitcher = new AutoStitcher.Builder()
                .setOffset(mCaptureWorks.get(1).getOffset())
                .setVersion(5)
                .setLensType(LENSTYPE.ONE_WATERPROOF)
                .addImage(mCaptureWorks.get(0).getUrl())
                .addImage(mCaptureWorks.get(1).getUrl())
                .addImage(mCaptureWorks.get(2).getUrl())
                .build();
        autoStitcher.start(mView.getActivity(), new AutoStitcher.Callback() {
            @Override
            public void onResult(String offset, double matcherTime, float score) {
                // The callback may run off the UI thread, so every view call is posted to it.
                mView.getActivity().runOnUiThread(() -> {
                    sLogger.d("calculate offset success -- offset: " + offset + "  matcherTime: " + matcherTime + "  score:" + score);

                    // An offset the utility rejects shows a toast and closes the screen, and
                    // nothing is stored.
                    if (!AirWorkUtils.getInstance().isWaterproofOffset(offset)) {
                        mView.showToast(new AirToast()
                                .setType(AirToast.Type.Error)
                                .setInfoText(R.string.setting_waterproof_stitch_fail));
                        mView.finish();
                        return;
                    }

                    AirWork playAirWork = mCaptureWorks.get(1);
                    mWaterproofOffsetResult = offset;

                    // The view is given a previous offset for comparison: the stored one for this
                    // serial, or else the second work's own offset.
                    String oldOffset = AirDBHelper.dbQueryCameraWaterproofOffset(Realm.getDefaultInstance(), mCameraSerial);
                    if (oldOffset == null) {
                        oldOffset = playAirWork.getOffset();
                    }

                    mView.setPlayAirWorkInfo(playAirWork, oldOffset, mWaterproofOffsetResult);
                    gotoNextStep();
                });
            }

            @Override
            public void onError(String errorMsg) {
                mView.getActivity().runOnUiThread(() -> {
                    sLogger.e("stitch fail msg: " + errorMsg);
                    mView.showToast(new AirToast()
                            .setType(AirToast.Type.Error)
                            .setInfoText(R.string.setting_waterproof_stitch_fail));
                    resetStep();
                });
            }
        });
    }

    private void checkCaptureWorksIsExist() {
        sLogger.d("start check capture works is exist, capturePaths: " + mCapturePaths.toString());
        // For each path in order, the first work whose camera URL equals it is taken, so
        // mCaptureWorks follows shooting order; paths with no match are skipped.
        mCaptureWorks.clear();
        ArrayList<AirWork> worksList = AirFileManager.getInstance().getAirWorkList(AirFileManager.Category.CAMERA.name());
        for (String capturePath : mCapturePaths) {
            for (AirWork airWork : worksList) {
                if (capturePath.equals(airWork.getCameraWork().getUrlInCamera())) {
                    sLogger.d("path [" + capturePath + "] is exist");
                    mCaptureWorks.add(airWork);
                    break;
                }
            }
        }
        // Example: if only two of the three paths match, the size is 2, so the flow goes to
        // WAIT_PLUG, whose entry clears the list, and the dialog is shown.
        if (mCaptureWorks.size() != CAPTURE_COUNT) {
            sLogger.d("capture works is not all exist");
            gotoStep(GuideStep.WAIT_PLUG);
            mView.showCanNotFindCaptureWorksDialog();
        } else {
            sLogger.d("capture works is all exist, cameraSerial: " + AirCamera.getInstance().getSerial());
            mCameraSerial = AirCamera.getInstance().getSerial();
            gotoStep(GuideStep.WAIT_STITCH);
        }
    }

    private void downloadCaptureWorks() {
        sLogger.d("download capture works");
        for (AirWork airWork : mCaptureWorks) {
            // Works already local or already downloading are skipped; each started download gets a
            // fresh event id that is tracked in mDownloadIds.
            if (airWork.getLocalWork() == null && !airWork.isDownloadingCameraWork()) {
                int eventId = FrameworksApplication.getInstance().getEventId();
                mDownloadIds.add(eventId);
                airWork.startDownloadCameraWork(eventId);
            }
        }
    }

    private void stopDownloadCaptureWorks() {
        sLogger.d("stop download capture works");
        // Only downloads started by this presenter are stopped.
        for (int downloadId : mDownloadIds) {
            AirDownloadManager.getInstance().stopDownload(downloadId);
        }
        mDownloadIds.clear();
    }

    private void deleteCaptureWorks() {
        // Removes the matched works from the ALL category when the screen is destroyed.
        for (AirWork airWork : mCaptureWorks) {
            AirFileManager.getInstance().deleteAirWorkFromCategory(AirFileManager.Category.ALL, airWork);
        }
    }

    private byte[] getExtraMetaData() {
        sLogger.d("get extra meta data");
        // Builds the protobuf metadata sent with each capture; the Gps object stays empty when no
        // location is available, and the IP is set only once it has been fetched.
        ARObject arObject = ARObject.create(null);
        arObject.setCameraType("Insta360 ONE");
        arObject.setTriggerSource(ExtraMetadata.TriggerSource.RemoteControl.getValue());
        arObject.setLogoType(ExtraMetadata.ExtraUserOptions.LogoType.NO_LOGO.getValue());
        Gps gps = new Gps();
        Location location = AirLocationManager.getInstance().getCurrentLocation();
        if (location != null) {
            gps.setAltitude(location.getAltitude());
            gps.setLatitude(location.getLatitude());
            gps.setLongitude(location.getLongitude());
        }
        arObject.setGps(gps);
        arObject.setCreationTime(System.currentTimeMillis());
        if (Groups.getInstance().getFetchIPResultData() != null) {
            arObject.setIp(Groups.getInstance().getFetchIPResultData().ip);
        }

        ExtraMetadata extraMetadata = ARObject.bundleToExtraMetadata(arObject);
        return ExtraMetadata.ADAPTER.encode(extraMetadata);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        // Only events with id -100 and no error are handled.
        if (event.getEventId() != -100 || event.getErrorCode() != 0) {
            return;
        }
        switch (mGuideStep) {
            // Once the camera is ready, the loading indicator stays shown until a CAMERA category
            // update triggers matching.
            case WAIT_PLUG:
                if (AirCamera.getInstance().isReady()) {
                    mView.showLoading();
                }
                break;
            case WAIT_STITCH:
                // If the camera goes away before the user starts stitching, the flow returns to
                // WAIT_PLUG; once stitching has been requested the step is kept.
                if (!AirCamera.getInstance().isReady() && !mIsTryStitch) {
                    gotoStep(GuideStep.WAIT_PLUG);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCategoryUpdateEvent(AirCategoryUpdateEvent event) {
        if (event.getEventId() != -104 || event.getErrorCode() != 0) {
            return;
        }
        // Matching runs only while waiting in WAIT_PLUG with the camera ready, and at most once
        // per event.
        if (!AirCamera.getInstance().isReady() || mGuideStep != GuideStep.WAIT_PLUG) {
            return;
        }
        for (String categoryName : event.getCategoriesUpdated()) {
            if (categoryName.equals(AirFileManager.Category.CAMERA.name())) {
                checkCaptureWorksIsExist();
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadCameraWorkResultEvent(AirDownloadCameraWorkResultEvent event) {
        Integer eventId = event.getEventId();
        // Ignores results for downloads this presenter did not start.
        if (!mDownloadIds.contains(eventId)) {
            return;
        }
        if (event.getErrorCode() == 0) {
            sLogger.d("download file success. airWork: " + event.getAirWork().toString());
            // eventId is an Integer, so this calls remove(Object) and drops the id by value, not
            // by index.
            mDownloadIds.remove(eventId);
            // When the last tracked download finishes, stitching starts only if it was requested;
            // otherwise a later tryToStartStitch finds everything local and starts it.
            if (mDownloadIds.isEmpty()) {
                sLogger.d("all files have downloaded. mIsTryStitch: " + mIsTryStitch);
                mIsDownloadFinish = true;
                if (mIsTryStitch) {
                    startStitch();
                }
            }
        } else {
            sLogger.d("download file fail, stop all download");
            // A single failure cancels every tracked download; a successful rematch lands in
            // WAIT_STITCH, which resets the flags, so the user must press stitch again.
            stopDownloadCaptureWorks();
            if (mIsTryStitch) {
                mView.showToast(new AirToast()
                        .setType(AirToast.Type.Error).setInfoText(R.string.setting_waterproof_download_camera_file_fail));
            }
            if (AirCamera.getInstance().isReady()) {
                checkCaptureWorksIsExist();
            } else {
                gotoStep(GuideStep.WAIT_PLUG);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAirWorkValidChangeEvent(AirAirWorkValidChangeEvent event) {
        if (event.getEventId() != -118) {
            return;
        }
        AirWork changeAirWork = event.getAirWork();
        // If a matched work becomes invalid, the works are matched again when the camera is ready;
        // otherwise the flow returns to WAIT_PLUG.
        if (!changeAirWork.isValid() && mCaptureWorks.contains(changeAirWork)) {
            if (mIsTryStitch) {
                mView.showToast(new AirToast()
                        .setType(AirToast.Type.Error).setInfoText(R.string.setting_waterproof_stitch_fail));
            }
            if (AirCamera.getInstance().isReady()) {
                checkCaptureWorksIsExist();
            } else {
                gotoStep(GuideStep.WAIT_PLUG);
            }
        }
    }

    /**
     * gotoNextStep relies on this declaration order, so reordering or inserting constants changes
     * the flow.
     */
    public enum GuideStep {
        WAIT_BLE_CONNECT,
        TAKE_ONE,
        TAKE_TWO,
        TAKE_THREE,
        WAIT_PLUG,
        WAIT_STITCH,
        RESULT,
    }


}
