/*
 * Runs a single share or export job on screen and shows its progress, success and failure states.
 * Target, type and params are read from AirShareManager in initData. A ShareExportController is
 * started under an event id from FrameworksApplication. Results then come back as EventBus events
 * that are acted on only when they carry the current id. Each handler updates the shared status,
 * progress and result fields and then calls updateUI, which rebuilds every view from those fields.
 * The retry and cancel buttons either restart the controller under a fresh id or finish the
 * activity with a result code and an optional toast string.
 */
package com.melsatra.insta360.share.ui.single;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.R;
import com.melsatra.insta360.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.model.account.LoginUser;
import com.melsatra.insta360.share.analytics.UmengShareAnalytics;
import com.melsatra.insta360.share.event.AirShareSingleExportSuccessEvent;
import com.melsatra.insta360.share.event.AirShareSingleOverAllProgressEvent;
import com.melsatra.insta360.share.event.AirShareSingleOverAllResultEvent;
import com.melsatra.insta360.share.event.AirShareSingleUploadToInstaServerOptionalResultEvent;
import com.melsatra.insta360.share.model.AirShareManager;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.model.target.ShareTarget_Community;
import com.melsatra.insta360.share.model.target.ShareTarget_Facebook;
import com.melsatra.insta360.share.model.target.ShareTarget_GoogleStreetView;
import com.melsatra.insta360.share.model.target.ShareTarget_Local;
import com.melsatra.insta360.share.model.target.ShareTarget_QQ;
import com.melsatra.insta360.share.util.ShareAppConstants;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareExportActivity extends FrameworksActivity {

    private static Logger sLogger = Logger.getLogger(ShareExportActivity.class);

    /**
     * Screen-level state: a run starts in SHARING and the overall result event moves it to
     * SHARE_SUCCESS or SHARE_FAIL; retry from SHARE_FAIL returns it to SHARING.
     */
    private enum ExportStatus {
        SHARING,
        SHARE_SUCCESS,
        SHARE_FAIL
    }

    /**
     * Outcome of the optional upload step shown as step one of the two-step layout; UNKNOWN until
     * the optional-result event arrives for the current event id.
     */
    private enum UploadInstaServerState {
        UNKNOWN,
        SUCCESS,
        FAIL
    }

    private ExportStatus mStatus;
    /**
     * Percentage from the latest progress event; it is printed as a float, so 0 shows as "0.0%",
     * and the bar gets it times ten, so 37.5 becomes 375.
     */
    private float mProgress;
    /**
     * Read by updateUI to decide whether step one is still running (yellow, with percent) or
     * finished so step two's progress can be shown.
     */
    private UploadInstaServerState mUploadToInstaServerOptionalState;
    TextView mTextViewTitleOne;
    TextView mTextViewTitleTwo;
    TextView mTextViewTitleThree;
    TextView mTextViewDescription;
    Button mButtonRetry;
    Button mButtonCancel;
    ImageView mImageViewIcon;
    ProgressBar mProgressBar;
    ImageView mImageIconOne;
    ImageView mImageIconTwo;
    private ShareExportController mShareExportController;
    private ShareTarget mShareTarget;
    private ShareType mShareType;
    private ShareParams mShareParams;
    /**
     * Id of the current run; every event handler except the airwork one compares the event's id
     * with this and ignores events that do not match.
     */
    private int mEventId;
    /**
     * Set once the export part of a third-server upload succeeds; updateUI uses it to switch the
     * label from exporting to uploading.
     */
    private boolean mExportSuccess;
    /**
     * Which success layout to show; set from the overall result event before updateUI reads it in
     * the SHARE_SUCCESS branch.
     */
    private ShareSingleUtils.ShareResult mShareResult;
    /**
     * Secondary error value, shown in parentheses after the error code unless it equals
     * FrameworksAppConstants.ErrorCode.ERROR.
     */
    private int mError;
    /**
     * Primary error code of a failed run, appended to the failure title and used to pick the
     * network-error text.
     */
    private int mErrorCode;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below. The first four lookups set
        // default texts through the string utility before the fields themselves are bound.
        setContentView(R.layout.activity_share_export);
        ((TextView) findViewById(R.id.activity_share_export_title_one)).setText(FrameworksStringUtils.getInstance().getString(R.string.exporting));
        ((TextView) findViewById(R.id.activity_share_export_retry)).setText(FrameworksStringUtils.getInstance().getString(R.string.retry));
        ((TextView) findViewById(R.id.activity_share_export_cancel)).setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        ((TextView) findViewById(R.id.activity_share_export_title_two)).setText(FrameworksStringUtils.getInstance().getString(R.string.exporting));
        mTextViewTitleThree = (TextView) findViewById(R.id.activity_share_export_title_three);
        mImageIconOne = (ImageView) findViewById(R.id.activity_share_export_title_icon_one);
        mTextViewDescription = (TextView) findViewById(R.id.activity_share_export_description);
        mButtonCancel = (Button) findViewById(R.id.activity_share_export_cancel);
        mTextViewTitleTwo = (TextView) findViewById(R.id.activity_share_export_title_two);
        mImageIconTwo = (ImageView) findViewById(R.id.activity_share_export_title_icon_two);
        mTextViewTitleOne = (TextView) findViewById(R.id.activity_share_export_title_one);
        mButtonRetry = (Button) findViewById(R.id.activity_share_export_retry);
        mImageViewIcon = (ImageView) findViewById(R.id.activity_share_export_icon);
        mProgressBar = (ProgressBar) findViewById(R.id.activity_share_export_progress_bar);
        // Both buttons keep one listener each for the whole lifetime of the activity; what a click
        // does depends on mStatus when it is clicked.
        mButtonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryClicked();
            }
        });
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });
        // initUI is an empty overridable hook. initData must run after the views are bound because
        // it calls updateUI and starts the controller.
        initUI();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share target, since a target may start another app and
        // get its answer here; mShareTarget is set in onCreate, before any result can arrive.
        mShareTarget.onShareResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Releases the controller created in initData; the controller is always non-null here once
        // onCreate has completed.
        mShareExportController.destroy();
        super.onDestroy();
    }

    protected void initUI() {
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running activity is also passed to the share target, with 0
        // as both the request and the result code.
        mShareTarget.onShareResult(0, 0, intent);
    }

    protected void initData() {
        // AirShareManager must already hold the target, type and params before this activity
        // starts; all three are used without null checks in the code below.
        mShareTarget = AirShareManager.getInstance().getShareTarget();
        mShareType = AirShareManager.getInstance().getShareType();
        mShareParams = AirShareManager.getInstance().getShareParams();
        sLogger.d("share export params: " + mShareParams);

        mStatus = ExportStatus.SHARING;
        mUploadToInstaServerOptionalState = UploadInstaServerState.UNKNOWN;
        // When the Insta server upload is optional, the two-step layout is shown: step one posts
        // to the community and step two uploads to the named third-party target, both first drawn
        // white with their numbered icons.
        if (ShareSingleUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
            mTextViewTitleOne.setVisibility(View.VISIBLE);
            mTextViewTitleTwo.setVisibility(View.VISIBLE);
            mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.post_to_insta_community));
            mTextViewTitleTwo.setText(FrameworksStringUtils.getInstance().getString(R.string.upload_to_third_server, mShareTarget.getName()));
            mTextViewTitleOne.setTextColor(getResources().getColor(R.color.white));
            mTextViewTitleTwo.setTextColor(getResources().getColor(R.color.white));
            mImageIconOne.setVisibility(View.VISIBLE);
            mImageIconTwo.setVisibility(View.VISIBLE);
            mImageIconOne.setImageResource(R.drawable.ic_01_white);
            mImageIconTwo.setImageResource(R.drawable.ic_02_white);
        }
        // Draws the initial SHARING state at 0% before the controller starts, so progress events
        // always find the views already laid out.
        updateUI();

        mShareExportController = new ShareExportController(this, mShareTarget, mShareType, mShareParams);
        // A new id is fetched for each start, so progress and results from a run tagged with
        // another id are filtered out by the handlers.
        mEventId = FrameworksApplication.getInstance().getEventId();
        mShareExportController.start(mEventId);
    }

    /**
     * Rebuilds every view from mStatus, mProgress, mUploadToInstaServerOptionalState,
     * mExportSuccess, mShareResult and the error fields. It is safe to call repeatedly because
     * each branch sets the visibilities and texts it depends on.
     */
    private void updateUI() {
        switch (mStatus) {
            case SHARING:
                mImageViewIcon.setImageResource(R.drawable.ic_com);
                mProgressBar.setVisibility(View.VISIBLE);
                mTextViewDescription.setVisibility(View.GONE);
                mButtonRetry.setVisibility(View.INVISIBLE);
                mButtonCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
                mButtonCancel.setVisibility(View.VISIBLE);
                mTextViewTitleThree.setVisibility(View.GONE);

                // Community posting and local export always use the single-line label with one
                // percent value; other targets branch on whether they share the resource itself or
                // a link.
                if (mShareTarget instanceof ShareTarget_Community) {
                    mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.posting) + mProgress + "%");
                    mProgressBar.setProgress((int)(mProgress * 10));
                    mTextViewTitleOne.setVisibility(View.VISIBLE);
                    mTextViewTitleTwo.setVisibility(View.GONE);
                } else if (mShareTarget instanceof ShareTarget_Local) {
                    mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.exporting) + mProgress + "%");
                    mProgressBar.setProgress((int)(mProgress * 10));
                    mTextViewTitleOne.setVisibility(View.VISIBLE);
                    mTextViewTitleTwo.setVisibility(View.GONE);
                } else {
                    switch (ShareSingleUtils.getShareWay(mShareTarget, mShareType, mShareParams.mAirWork)) {
                        case RESOURCE:
                            // Resource shares that include an Insta server upload show per-step
                            // progress. Shares without it show a single label that depends on
                            // photo output, third-server upload and whether the export has
                            // finished.
                            if (mShareParams.mUploadToInstaServer) {
                                if (ShareSingleUtils.isUploadToInstaServerOptional(mShareTarget, mShareType, mShareParams)) {
                                    mTextViewTitleOne.setVisibility(View.VISIBLE);
                                    mTextViewTitleTwo.setVisibility(View.VISIBLE);
                                    mImageIconOne.setVisibility(View.VISIBLE);
                                    mImageIconTwo.setVisibility(View.VISIBLE);
                                    // In UNKNOWN, step one is active: yellow text with percent and
                                    // a yellow icon. Once step one is SUCCESS or FAIL, its row
                                    // turns white with a success or failure icon, and step two
                                    // becomes the active yellow row only if the target uploads to
                                    // a third server.
                                    switch (mUploadToInstaServerOptionalState) {
                                        case UNKNOWN:
                                            mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.post_to_insta_community) + "..." + mProgress + "%");
                                            mTextViewTitleOne.setTextColor(getResources().getColor(R.color.yellow));
                                            mImageIconOne.setImageResource(R.drawable.ic_01_yellow);
                                            mProgressBar.setProgress((int)(mProgress * 10));
                                            break;
                                        case SUCCESS:
                                        case FAIL:
                                            mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.post_to_insta_community));
                                            mTextViewTitleOne.setTextColor(getResources().getColor(R.color.white));
                                            mImageIconOne.setImageResource(mUploadToInstaServerOptionalState == UploadInstaServerState.SUCCESS ? R.drawable.ic_success : R.drawable.ic_failed);
                                            if (ShareSingleUtils.isUploadToThirdServer(mShareTarget, mShareType, mShareParams.mAirWork)) {
                                                mTextViewTitleTwo.setText(FrameworksStringUtils.getInstance().getString(R.string.upload_to_third_server, mShareTarget.getName()) + "..." + mProgress + "%");
                                                mTextViewTitleTwo.setTextColor(getResources().getColor(R.color.yellow));
                                                mImageIconTwo.setImageResource(R.drawable.ic_02_yellow);
                                                mProgressBar.setProgress((int)(mProgress * 10));
                                            }
                                            break;
                                    }
                                } else {
                                    // With a mandatory Insta upload only the step-two row is
                                    // updated; the visibilities of the title rows stay as they
                                    // were before.
                                    mTextViewTitleTwo.setText(FrameworksStringUtils.getInstance().getString(R.string.upload_to_third_server, mShareTarget.getName()) + "..." + mProgress + "%");
                                    mTextViewTitleTwo.setTextColor(getResources().getColor(R.color.yellow));
                                    mImageIconTwo.setImageResource(R.drawable.ic_02_yellow);
                                    mProgressBar.setProgress((int)(mProgress * 10));
                                }
                            } else {
                                if (ShareSingleUtils.isOutputAsPhoto(mShareType, mShareParams.mAirWork)) {
                                    mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.sharing) + mProgress + "%");
                                    mProgressBar.setProgress((int)(mProgress * 10));
                                    mTextViewTitleOne.setVisibility(View.VISIBLE);
                                    mTextViewTitleTwo.setVisibility(View.GONE);
                                } else if (ShareSingleUtils.isUploadToThirdServer(mShareTarget, mShareType, mShareParams.mAirWork)) {
                                    // The same percent field first tracks the export and then the
                                    // upload. For example, after the export-success event a value
                                    // of 20 is shown as uploading 20% instead of exporting 20%.
                                    if (!mExportSuccess) {
                                        mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.exporting) + mProgress + "%");
                                        mProgressBar.setProgress((int)(mProgress * 10));
                                        mTextViewTitleOne.setVisibility(View.VISIBLE);
                                        mTextViewTitleTwo.setVisibility(View.GONE);
                                    }else {
                                        mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.share_uploading) + mProgress + "%");
                                        mProgressBar.setProgress((int)(mProgress * 10));
                                        mTextViewTitleOne.setVisibility(View.VISIBLE);
                                        mTextViewTitleTwo.setVisibility(View.GONE);
                                    }
                                } else {
                                    mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.exporting) + mProgress + "%");
                                    mProgressBar.setProgress((int)(mProgress * 10));
                                    mTextViewTitleOne.setVisibility(View.VISIBLE);
                                    mTextViewTitleTwo.setVisibility(View.GONE);
                                }
                            }
                            break;
                        case LINK:
                            mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.sharing) + mProgress + "%");
                            mProgressBar.setProgress((int) (mProgress * 10));
                            mTextViewTitleOne.setVisibility(View.VISIBLE);
                            mTextViewTitleTwo.setVisibility(View.GONE);
                            break;
                    }
                }
                break;
            case SHARE_SUCCESS:
                // The success layout hides progress and both step rows; the retry button is reused
                // as an open-app or check action, and cancel as stay or confirm.
                mImageViewIcon.setImageResource(R.drawable.all_ic_success);
                mProgressBar.setVisibility(View.GONE);
                mTextViewTitleOne.setVisibility(View.GONE);
                mTextViewTitleTwo.setVisibility(View.GONE);
                mImageIconOne.setVisibility(View.GONE);
                mImageIconTwo.setVisibility(View.GONE);
                mTextViewTitleTwo.setVisibility(View.GONE);
                sLogger.d("air test ui: UPLOAD_TO_THIRD_PLATFORM_OPEN_APP");
                switch (mShareResult) {
                    // Local share that opens the target app: both the title and the description
                    // say photo or video, depending on whether the output is a photo.
                    case LOCAL_SHARE_OPEN_APP:
                        sLogger.d("air test ui: LOCAL_SHARE_OPEN_APP");
                        mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.share_open_app_desc, FrameworksStringUtils.getInstance().getString(ShareSingleUtils.isOutputAsPhoto(mShareType, mShareParams.mAirWork) ? R.string.share_photo : R.string.share_video)));
                        mTextViewTitleThree.setVisibility(View.VISIBLE);
                        mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.share_open_app_title, mShareTarget.getName(), FrameworksStringUtils.getInstance().getString(ShareSingleUtils.isOutputAsPhoto(mShareType, mShareParams.mAirWork) ? R.string.share_photo : R.string.share_video)));
                        mTextViewDescription.setVisibility(View.VISIBLE);
                        mButtonRetry.setText(FrameworksStringUtils.getInstance().getString(R.string.share_open_app, mShareTarget.getName()));
                        mButtonRetry.setVisibility(View.VISIBLE);
                        mButtonCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.stay_insta));
                        mButtonCancel.setVisibility(View.VISIBLE);
                        break;
                    case UPLOAD_TO_THIRD_PLATFORM_OPEN_APP:
                        sLogger.d("air test ui: UPLOAD_TO_THIRD_PLATFORM_OPEN_APP");
                        mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.share_sucess));
                        mTextViewTitleThree.setVisibility(View.VISIBLE);
                        mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.open_app_dec, mShareTarget.getName()));
                        mTextViewDescription.setVisibility(View.VISIBLE);
                        mButtonCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.stay_insta));
                        mButtonCancel.setVisibility(View.VISIBLE);
                        mButtonRetry.setText(FrameworksStringUtils.getInstance().getString(R.string.share_open_app, mShareTarget.getName()));
                        mButtonRetry.setVisibility(View.VISIBLE);
                        break;
                    case UPLOAD_TO_THIRD_PLATFORM_STAY_INSTA:
                        sLogger.d("air test ui: UPLOAD_TO_THIRD_PLATFORM_STAY_INSTA");
                        mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.share_sucess));
                        mTextViewTitleThree.setVisibility(View.VISIBLE);
                        // The description is set only for Facebook and Google Street View; for any
                        // other target it keeps whatever text it already had.
                        if (mShareTarget instanceof ShareTarget_Facebook) {
                            mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.open_fb_dec_video));
                        } else if (mShareTarget instanceof ShareTarget_GoogleStreetView) {
                            mTextViewDescription.setText(FrameworksStringUtils.getInstance().getString(R.string.open_google_map_dec_photo));
                        }
                        mTextViewDescription.setVisibility(View.VISIBLE);
                        mButtonCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                        mButtonCancel.setVisibility(View.VISIBLE);
                        mButtonRetry.setVisibility(View.INVISIBLE);
                        break;
                    case SHARE_LINK_TO_INSTA_COMMUNITY:
                        sLogger.d("air test ui: SHARE_LINK_TO_INSTA_COMMUNITY");
                        mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.share_insta_community_success_title));
                        mTextViewTitleThree.setVisibility(View.VISIBLE);
                        mTextViewDescription.setVisibility(View.INVISIBLE);
                        mButtonRetry.setText(FrameworksStringUtils.getInstance().getString(R.string.check));
                        mButtonRetry.setVisibility(View.VISIBLE);
                        mButtonCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                        mButtonCancel.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case SHARE_FAIL:
                // Failure text is picked in two stages: first the three listed codes are grouped
                // as a network error, then every other code is split by the secondary error value
                // and by whether the target id is "local".
                mImageIconOne.setVisibility(View.GONE);
                mImageIconTwo.setVisibility(View.GONE);
                mTextViewTitleTwo.setVisibility(View.GONE);
                mTextViewTitleOne.setVisibility(View.GONE);
                mImageViewIcon.setImageResource(R.drawable.all_ic_error);
                mTextViewTitleThree.setVisibility(View.VISIBLE);
                // Example: mErrorCode 5 with an mError other than ERROR on the local target gives
                // the export-fail text followed by "5(3)" when mError is 3; when mError equals
                // ERROR only "5" is appended.
                if (mErrorCode != -17000 && mErrorCode != -17001 && mErrorCode != -17002) {
                    if (mError == FrameworksAppConstants.ErrorCode.ERROR) {
                        // Code 998 with mError equal to ERROR shows the memory-not-enough text in
                        // place of the export or share failure text.
                        if (mErrorCode == 998) {
                            mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.memory_not_enough) + mErrorCode);
                        } else {
                            if (mShareTarget.getId().equals("local")) {
                                mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.export_fail) + mErrorCode);
                            } else {
                                mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.share_fail) + mErrorCode);
                            }
                        }
                    } else {
                        if (mShareTarget.getId().equals("local")) {
                            mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.export_fail) + mErrorCode + "(" + mError + ")");
                        } else {
                            mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.share_fail) + mErrorCode + "(" + mError + ")");
                        }
                    }
                } else {
                    if (mError == FrameworksAppConstants.ErrorCode.ERROR) {
                        mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.network_error) + mErrorCode);
                    } else {
                        mTextViewTitleThree.setText(FrameworksStringUtils.getInstance().getString(R.string.network_error) + mErrorCode + "(" + mError + ")");
                    }
                }
                mProgressBar.setVisibility(View.GONE);
                mTextViewDescription.setVisibility(View.GONE);
                // On failure the retry button restarts the run (see onRetryClicked), and cancel
                // finishes the activity with the cancel result code.
                mButtonRetry.setText(FrameworksStringUtils.getInstance().getString(R.string.retry));
                mButtonRetry.setVisibility(View.VISIBLE);
                mButtonCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
                mButtonCancel.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Returns resultCode to the caller together with a toast text under the extra
     * "share_result_toast"; the text may be null or empty when no toast applies.
     */
    private void finishActivity(int resultCode, String shareResult) {
        Intent intent = new Intent();
        intent.putExtra("share_result_toast", shareResult);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Toast for the open-app success path: QQ with PANORAMA360 and the local target get specific
     * texts, and every other case returns an empty string.
     */
    private String getShareSuccessToastRes() {
        if ((mShareTarget instanceof ShareTarget_QQ) && mShareType.equals(ShareType.PANORAMA360)) {
            return FrameworksStringUtils.getInstance().getString(R.string.share_sucess_management);
        }
        if (mShareTarget instanceof ShareTarget_Local) {
            return FrameworksStringUtils.getInstance().getString(R.string.media_export_finish, FrameworksStringUtils.getInstance().getString(R.string.phone_gallery));
        }
        return "";
    }

    /**
     * The same button means open-or-check after success and retry otherwise; it is invisible while
     * SHARING, so the else branch in practice runs from the failure state.
     */
    private void onRetryClicked() {
        if (mStatus == ExportStatus.SHARE_SUCCESS) {
            if (mShareTarget instanceof ShareTarget_Community) {
                // For community shares, success opens the current user's home screen instead of an
                // external app, then finishes with result 0 and no toast.
                Groups.getInstance().communityLaunchUserHomeActivity(this, LoginUser.getInstance().getUid(), null, "ShareExportActivity");
                finishActivity(0, null);
            } else {
                mShareExportController.openShareTargetApp();
                finishActivity(0, getShareSuccessToastRes());
            }
        } else {
            // A fresh event id is taken before restarting, so late events from the failed run no
            // longer match. Because handlers run on the main thread, no event can be handled
            // between start and the updateUI below.
            mEventId = FrameworksApplication.getInstance().getEventId();
            mShareExportController.start(mEventId);
            mStatus = ExportStatus.SHARING;
            // Resets progress so the restarted run begins at 0% and does not show the failed run's
            // last percent.
            mProgress = 0;
            updateUI();
        }
    }

    /**
     * During SHARING, cancel asks for confirmation first. In the finished states it closes at
     * once, with 0 after success and the cancel code after failure.
     */
    private void onCancelClicked() {
        switch (mStatus) {
            case SHARING:
                new AirConfirmDialog()
                        .setIcon(R.drawable.camera_update)
                        .setTitle(R.string.cancel_share)
                        .setDescriptionVisible(false)
                        .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                            public void onConfirmClicked() {
                                // Stops the controller, then sets the id to -2 so that events
                                // still queued for the stopped run no longer match mEventId.
                                mShareExportController.stop();
                                mEventId = -2;
                                finishActivity(ShareAppConstants.ErrorCode.SHARE_SHARE_CANCEL, null);
                            }

                            // Dismissing the dialog keeps the run going with no state change.
                            public void onCancelClicked() {

                            }
                        })
                        .show(getSupportFragmentManager(), "");
                break;
            case SHARE_SUCCESS:
                finishActivity(0, null);
                break;
            case SHARE_FAIL:
                finishActivity(ShareAppConstants.ErrorCode.SHARE_SHARE_CANCEL, null);
                break;
        }
    }

    /**
     * Progress updates for the current run: they store the percent, force SHARING and redraw.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onAirShareSingleOverAllProgressEvent(AirShareSingleOverAllProgressEvent event) {
        if (mEventId == event.getEventId()) {
            mStatus = ExportStatus.SHARING;
            mProgress = event.getProgress();
            sLogger.v("share export activity progress:  " + mProgress);
            updateUI();
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onAirShareSingleExportSuccessEvent(AirShareSingleExportSuccessEvent event) {
        if (mEventId == event.getEventId()) {
            if (event.getError() == 0) {
                mStatus = ExportStatus.SHARING;
                mExportSuccess = true;
                updateUI();
            }
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onAirShareSingleUploadToInstaServerOptionalResultEvent(AirShareSingleUploadToInstaServerOptionalResultEvent event) {
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    mUploadToInstaServerOptionalState = UploadInstaServerState.SUCCESS;
                    break;
                default:
                    mUploadToInstaServerOptionalState = UploadInstaServerState.FAIL;
                    break;
            }
            mTextViewTitleOne.setText(FrameworksStringUtils.getInstance().getString(R.string.post_to_insta_community));
            mTextViewTitleOne.setTextColor(getResources().getColor(R.color.white));
            mImageIconOne.setImageResource(mUploadToInstaServerOptionalState == UploadInstaServerState.SUCCESS ? R.drawable.ic_success : R.drawable.ic_failed);
            // Fills the bar by setting 100 directly, not through the times-ten scaling used in
            // updateUI.
            mProgressBar.setProgress(100);
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onAirShareSingleOverAllResultEvent(AirShareSingleOverAllResultEvent event) {
        // Final result of the run. On error code 0 the share result either keeps the activity open
        // on a success screen or finishes it at once; any other code means failure.
        if (mEventId == event.getEventId()) {
            if (event.getErrorCode() == 0) {
                mStatus = ExportStatus.SHARE_SUCCESS;
                mShareResult = event.getShareResult();

                mStatus = ExportStatus.SHARE_SUCCESS;
                // These four results stay on screen so the user can open the target app, check the
                // post or confirm, and each is recorded by the analytics call below.
                switch (event.getShareResult()) {
                    case LOCAL_SHARE_OPEN_APP:
                    case UPLOAD_TO_THIRD_PLATFORM_OPEN_APP:
                    case UPLOAD_TO_THIRD_PLATFORM_STAY_INSTA:
                    case SHARE_LINK_TO_INSTA_COMMUNITY:
                        mStatus = ExportStatus.SHARE_SUCCESS;
                        updateUI();
                        // facebook video count
                        UmengShareAnalytics.countShareShareFacebookPanoVideo(
                                mShareTarget.getId(),
                                mShareType,
                                event.getShareResult() == ShareSingleUtils.ShareResult.LOCAL_SHARE_OPEN_APP,
                                !(ShareSingleUtils.isOutputAsPhoto(mShareType, mShareParams.mAirWork)));
                        break;
                    // Link and resource results that need no success screen finish at once with
                    // result 0, and some carry a toast text for the caller.
                    case SHARE_LINK:
                        sLogger.d("share as SHARE_LINK");
                        finishActivity(0, null);
                        break;
                    case SHARE_LINK_WITH_CALLBACK:
                        sLogger.d("share as SHARE_LINK_WITH_CALLBACK");
                        finishActivity(0, FrameworksStringUtils.getInstance().getString(R.string.share_sucess_link_tip));
                        break;
                    case SHARE_RESOURCE:
                        sLogger.d("share as SHARE_RESOURCE");
                        finishActivity(0, null);
                        break;
                    case LOCAL_EXPORT:
                        finishActivity(0, FrameworksStringUtils.getInstance().getString(R.string.media_export_finish, FrameworksStringUtils.getInstance().getString(R.string.phone_gallery)));
                        break;
                }
            } else {
                mStatus = ExportStatus.SHARE_FAIL;
                mErrorCode = event.getErrorCode();
                // A cancel from inside the third-party app ends the activity with the user-cancel
                // code instead of showing the failure screen; mError is only updated on the other
                // path.
                if (mErrorCode == ShareAppConstants.ErrorCode.SHARE_THIRD_PARTY_APP_CANCEL) {
                    finishActivity(ShareAppConstants.ErrorCode.SHARE_SHARE_CANCEL, null);
                } else {
                    mError = event.getError();
                    updateUI();
                }

                // Failure analytics are recorded for every non-zero result, including the
                // third-party cancel that has already called finish.
                UmengShareAnalytics.countShareShareError(mErrorCode, mError);
            }
        }
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onAirAirWorkValidChangeEvent(AirAirWorkValidChangeEvent event) {
        if (event.getEventId() == -118) {
            if (event.getErrorCode() == 0) {
                // Compares by reference with the airwork being shared; if that same object is now
                // invalid, the run is stopped and the activity finishes with the invalid-airwork
                // code.
                if (mShareParams.mAirWork == event.getAirWork() && !mShareParams.mAirWork.isValid()) {
                    if (mShareExportController != null) {
                        mShareExportController.stop();
                    }
                    finishActivity(ShareAppConstants.ErrorCode.SHARE_SHARE_FAIL_AIRWORK_INVALID, null);
                }
            }
        }
    }
}
