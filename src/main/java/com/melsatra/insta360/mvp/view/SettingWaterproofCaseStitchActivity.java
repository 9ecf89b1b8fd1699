/*
 * Walks the user through the waterproof-case stitching steps that the presenter defines, then
 * shows a preview of the result. The activity is the view half of a presenter contract. It creates
 * a SettingWaterproofCaseStitchPresenter in onCreate and forwards clicks, activity results and
 * teardown to it. Whenever the presenter reports a step change, it redraws its widgets from
 * getCurrentStep. At the RESULT step it embeds a StitchPlayerView that plays the work and offsets
 * passed in through setPlayAirWorkInfo. A press-and-hold button lets the user compare the old and
 * new offsets, and one confirm dialog instance is shared by every prompt.
 */
package com.melsatra.insta360.mvp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirComponentConfirmDialog;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.mvp.contract.ISettingWaterproofCaseStitchContract;
import com.melsatra.insta360.mvp.presenter.SettingWaterproofCaseStitchPresenter;
import com.melsatra.insta360.ui.setting.SettingStitchActivity;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.melsatra.insta360.ui.view.player.BasePlayerView;
import com.melsatra.insta360.ui.view.player.StitchPlayerView;

/**
 * The activity keeps no step state of its own: updateUI and onBackPressed both ask the presenter
 * for the current step each time.
 */
public class SettingWaterproofCaseStitchActivity extends FrameworksActivity implements ISettingWaterproofCaseStitchContract.View {

    /**
     * The logger is tagged with SettingStitchActivity's class, so log lines from this screen
     * appear under that name.
     */
    private static final Logger sLogger = Logger.getLogger(SettingStitchActivity.class);
    private static final String DIALOG_TAG_GUIDE = "dialog_tag_guide";

    /**
     * These widgets are bound once in onCreate and then only changed by updateUI, the touch
     * listener and setBottomBtnEnable.
     */
    TextView mGuideText;
    TextView mStep;
    ImageView mGuideImage;
    FrameLayout mPlayerContainer;
    TextView mGuideDesc;
    Button mApplyCancel;
    Button mBottomBtn;
    TextView mSwitchOffset;
    LinearLayout mApplyContainer;
    Button mApplySure;
    private ScrollView mScrollViewContainer;

    /**
     * The work and both offsets are stored by setPlayAirWorkInfo. They are read when the RESULT
     * step builds the player and by the offset toggle.
     */
    private AirWork mPlayAirWork;
    /**
     * The player is created by initPlayer, so it stays null until the RESULT step; that is why
     * onResume, onPause and onDestroy null-check it.
     */
    private StitchPlayerView mPlayer;
    private String mOldOffset;
    private String mNewOffset;

    /**
     * Starts the screen with a bare intent; this activity reads no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingWaterproofCaseStitchActivity.class);
        context.startActivity(intent);
    }

    private ISettingWaterproofCaseStitchContract.Presenter mPresenter;

    /**
     * onCreate assigns a new presenter unconditionally, so a presenter set here before onCreate is
     * replaced.
     */
    public void setPresenter(ISettingWaterproofCaseStitchContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Texts come from FrameworksStringUtils rather than from the layout. The widget fields
        // below are then bound with fresh lookups of the same ids.
        setContentView(R.layout.activity_setting_waterproof_case_stitch);
        ((TextView) findViewById(R.id.setting_waterproof_guide_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_guide_text_1));
        ((TextView) findViewById(R.id.setting_waterproof_switch_offset)).setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_origin));
        ((TextView) findViewById(R.id.setting_waterproof_desc)).setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_guide_text_des));
        ((TextView) findViewById(R.id.setting_waterproof_apply_sure)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        ((TextView) findViewById(R.id.activity_setting_waterproof_case_stitch_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_stitch_apply_tip));
        ((TextView) findViewById(R.id.setting_waterproof_bottom_btn)).setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_take_photo));
        ((TextView) findViewById(R.id.setting_waterproof_apply_cancel)).setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        mGuideText = (TextView) findViewById(R.id.setting_waterproof_guide_text);
        mStep = (TextView) findViewById(R.id.setting_waterproof_step);
        mGuideImage = (ImageView) findViewById(R.id.setting_waterproof_guide_image);
        mPlayerContainer = (FrameLayout) findViewById(R.id.setting_waterproof_player_container);
        mGuideDesc = (TextView) findViewById(R.id.setting_waterproof_desc);
        mApplyCancel = (Button) findViewById(R.id.setting_waterproof_apply_cancel);
        mBottomBtn = (Button) findViewById(R.id.setting_waterproof_bottom_btn);
        mSwitchOffset = (TextView) findViewById(R.id.setting_waterproof_switch_offset);
        mApplyContainer = (LinearLayout) findViewById(R.id.setting_waterproof_apply_container);
        mApplySure = (Button) findViewById(R.id.setting_waterproof_apply_sure);
        mScrollViewContainer = (ScrollView) findViewById(R.id.setting_waterproof_scrollview);
        ((HeaderBar) findViewById(R.id.headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof));
        // The presenter receives this view at construction and is started before any button
        // listener is attached.
        mPresenter = new SettingWaterproofCaseStitchPresenter(this);
        mPresenter.start();

        // What the bottom button does depends on the current step; the presenter decides, and the
        // activity only forwards the click.
        mBottomBtn.setOnClickListener(v -> {
            mPresenter.onBottomBtnClick();
        });

        mApplySure.setOnClickListener(view -> {
            mPresenter.applyResult();
        });

        // Cancel on the result screen closes the activity without applying; onDestroy then closes
        // the preview stream.
        mApplyCancel.setOnClickListener(view -> {
            finish();
        });

        // 长按切换offset
        mSwitchOffset.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                sLogger.d("onTouch ACTION_UP, set offset to " + mNewOffset);
                mSwitchOffset.setBackground(FrameworksApplication.getInstance().getResources().getDrawable(R.drawable.stitch_origin_btn_bg_n));
                mPlayer.setOffset(mNewOffset);
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                sLogger.d("onTouch ACTION_DOWN, set offset to " + mOldOffset);
                mSwitchOffset.setBackground(FrameworksApplication.getInstance().getResources().getDrawable(R.drawable.stitch_origin_btn_bg_p));
                mPlayer.setOffset(mOldOffset);
            }
            return true;
        });
    }

    /**
     * Contract callback that draws the widgets for whatever step the presenter currently reports.
     */
    @Override
    public void init() {
        updateUI();
    }

    /**
     * Exposes this activity to the presenter through the contract.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Every result is handed to the presenter unchanged; no request code is filtered here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The player is resumed after the activity itself, and only if the RESULT step has already
     * created it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayer != null) {
            mPlayer.onResume();
        }
    }

    /**
     * The player is paused before super.onPause, the reverse of the order used in onResume.
     */
    @Override
    protected void onPause() {
        if (mPlayer != null) {
            mPlayer.onPause();
        }
        super.onPause();
    }

    /**
     * Teardown order: close the camera preview stream and clear the camera callback first, then
     * release the player, then destroy the presenter.
     */
    @Override
    protected void onDestroy() {
        // close preview stream
        AirCamera.getInstance().closePreviewStream();
        AirCamera.getInstance().setAirCameraCallback(null);
        if (mPlayer != null) {
            mPlayer.onDestroy();
        }
        mPresenter.destroy();
        super.onDestroy();
    }

    /**
     * Outside the RESULT step, a back press asks for confirmation before finishing. super is never
     * called, so at RESULT a back press does nothing, and the screen is left through cancel or
     * whatever the presenter does on apply.
     */
    @Override
    public void onBackPressed() {
        if (mPresenter.getCurrentStep() != SettingWaterproofCaseStitchPresenter.GuideStep.RESULT) {
            showExitConfirmDialog();
        }
    }

    /**
     * Maps the presenter's step to widget content. Each guide step sets an image, an instruction,
     * a description and a counter. The counter receives the step number and the total 5 as format
     * arguments: for example, TAKE_TWO passes 3 and 5, because WAIT_BLE_CONNECT counts as step 1.
     * The switch has no default, so an unlisted step leaves the screen unchanged.
     */
    private void updateUI() {
        switch (mPresenter.getCurrentStep()) {
            case WAIT_BLE_CONNECT: {
                String btnText = FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_btn_text_01);
                mGuideImage.setImageResource(R.drawable.stitching_img_waterproof_human01);
                mGuideText.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_guide_01));
                mGuideDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_guide_desc_01));
                mStep.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_step, 1, 5));
                mBottomBtn.setText(btnText);
                mBottomBtn.setVisibility(View.VISIBLE);
            }
            break;
            // The three shooting steps share the same button text and description. The button text
            // is also passed into the instruction string as a format argument, so the instruction
            // can name the button.
            case TAKE_ONE: {
                String btnText = FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_btn_text_02);
                mGuideImage.setImageResource(R.drawable.stitching_img_waterproof_human02);
                mGuideText.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_guide_02, btnText));
                mGuideDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_guide_desc_02));
                mStep.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_step, 2, 5));
                mBottomBtn.setText(btnText);
                mBottomBtn.setVisibility(View.VISIBLE);
            }
            break;
            case TAKE_TWO: {
                String btnText = FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_btn_text_02);
                mGuideImage.setImageResource(R.drawable.stitching_img_waterproof_human03);
                mGuideText.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_guide_03, btnText));
                mGuideDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_guide_desc_02));
                mStep.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_step, 3, 5));
                mBottomBtn.setText(btnText);
                mBottomBtn.setVisibility(View.VISIBLE);
            }
            break;
            case TAKE_THREE: {
                String btnText = FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_btn_text_02);
                mGuideImage.setImageResource(R.drawable.stitching_img_waterproof_human04);
                mGuideText.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_guide_04, btnText));
                mGuideDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_guide_desc_02));
                mStep.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_step, 4, 5));
                mBottomBtn.setText(btnText);
                mBottomBtn.setVisibility(View.VISIBLE);
            }
            break;
            // WAIT_PLUG and WAIT_STITCH show the same step 5 of 5 content. They differ only in the
            // bottom button, which is hidden at WAIT_PLUG and shown at WAIT_STITCH.
            case WAIT_PLUG: {
                String btnText = FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_btn_text_03);
                mGuideImage.setImageResource(R.drawable.stitching_img_waterproof_human05);
                mGuideText.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_guide_05));
                mGuideDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_guide_desc_05));
                mStep.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_step, 5, 5));
                mBottomBtn.setText(btnText);
                mBottomBtn.setVisibility(View.GONE);
            }
            break;
            case WAIT_STITCH: {
                String btnText = FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_btn_text_03);
                mGuideImage.setImageResource(R.drawable.stitching_img_waterproof_human05);
                mGuideText.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_guide_05));
                mGuideDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_guide_desc_05));
                mStep.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_step, 5, 5));
                mBottomBtn.setText(btnText);
                mBottomBtn.setVisibility(View.VISIBLE);
            }
            break;
            // Switches from the guide layout to the result layout and builds the player.
            // setPlayAirWorkInfo must already have run, otherwise the player receives a null work
            // and null offsets. Each entry into this case creates and adds a new player view.
            case RESULT: {
                mGuideImage.setVisibility(View.GONE);
                mGuideText.setVisibility(View.GONE);
                mBottomBtn.setVisibility(View.GONE);
                mGuideDesc.setVisibility(View.GONE);
                mStep.setVisibility(View.GONE);
                mScrollViewContainer.setVisibility(View.GONE);
                mApplyContainer.setVisibility(View.VISIBLE);
                mPlayerContainer.setVisibility(View.VISIBLE);
                mSwitchOffset.setVisibility(View.VISIBLE);
                initPlayer();
            }
            break;
        }
    }

    /**
     * The new player is inserted at index 0 so it is drawn beneath any other children of the
     * container.
     */
    private void initPlayer() {
        mPlayer = new StitchPlayerView(this);
        mPlayerContainer.addView(mPlayer, 0);
        mPlayer.playAirWork(mPlayAirWork);
        mPlayer.setBasePlayerViewListener(new BasePlayerView.IBasePlayerViewListener() {
            @Override
            public void onLoadExtraDataStatusChanged() {
            }

            // Once loading has finished, the new offset is applied so the preview starts on the
            // result. Notifications that arrive while the source is still loading are ignored.
            @Override
            public void onSourceLoadStatusChanged() {
                if (!mPlayer.isLoadingSource()) {
                    mPlayer.setOffset(mNewOffset);
                }
            }

            @Override
            public void onSourceLoadError() {
            }

            @Override
            public void onVideoProgressChanged(long progress, long duration) {
            }

            @Override
            public void onVideoPlaying() {

            }

            @Override
            public void onVideoPaused() {
            }

            @Override
            public void onVideoStopped() {

            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {

            }
        });
    }

    /**
     * Only stores the values; nothing is redrawn until the presenter moves to RESULT and
     * notifyStepChange runs updateUI.
     */
    @Override
    public void setPlayAirWorkInfo(AirWork airWork, String oldOffset, String newOffset) {
        mOldOffset = oldOffset;
        mNewOffset = newOffset;
        mPlayAirWork = airWork;
    }

    /**
     * The presenter's signal that getCurrentStep has changed; the whole step layout is redrawn
     * from it.
     */
    @Override
    public void notifyStepChange() {
        updateUI();
    }

    @Override
    public void setBottomBtnEnable(boolean enable) {
        mBottomBtn.setEnabled(enable);
    }

    /**
     * One dialog is shared by all four prompts below and created on first use. If it is already
     * showing, a new request is dropped, so the earlier prompt stays on screen.
     */
    private AirComponentConfirmDialog mAirComponentConfirmDialog;

    /**
     * Confirm reads "retry" and calls onBleDisconnectDialogRetryClick. The cancel callback
     * triggers nothing here.
     */
    public void showBleDisconnectDialog() {
        if (mAirComponentConfirmDialog == null) {
            mAirComponentConfirmDialog = new AirComponentConfirmDialog(this);
        }
        if (!mAirComponentConfirmDialog.isShowing()) {
            mAirComponentConfirmDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.ble_disconnect))
                    .setCancelVisible(true)
                    .setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.retry))
                    .setOnAirComponentConfirmDialogListener(new AirComponentConfirmDialog.OnAirComponentConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            mPresenter.onBleDisconnectDialogRetryClick();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).showDialog();
        }
    }

    /**
     * Title, button and listener are rewritten on every call because the dialog instance is
     * shared. Confirm restarts the flow through retryAll.
     */
    public void showCanNotFindCaptureWorksDialog() {
        if (mAirComponentConfirmDialog == null) {
            mAirComponentConfirmDialog = new AirComponentConfirmDialog(this);
        }
        if (!mAirComponentConfirmDialog.isShowing()) {
            mAirComponentConfirmDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_can_not_find_capture_works))
                    .setCancelVisible(true)
                    .setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.sure))
                    .setOnAirComponentConfirmDialogListener(new AirComponentConfirmDialog.OnAirComponentConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            mPresenter.retryAll();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).showDialog();
        }
    }

    /**
     * The cancel button is hidden, which leaves confirm as the dialog's only action; the presenter
     * handles it.
     */
    public void showSDCardNotDetectedDialog() {
        if (mAirComponentConfirmDialog == null) {
            mAirComponentConfirmDialog = new AirComponentConfirmDialog(this);
        }
        if (!mAirComponentConfirmDialog.isShowing()) {
            mAirComponentConfirmDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_sdcard_not_detected))
                    .setCancelVisible(false)
                    .setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.sure))
                    .setOnAirComponentConfirmDialogListener(new AirComponentConfirmDialog.OnAirComponentConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            mPresenter.onSDCardNotDetectedDialogConfirmClick();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).showDialog();
        }
    }

    /**
     * Confirm finishes the activity, which runs the camera, player and presenter teardown in
     * onDestroy.
     */
    private void showExitConfirmDialog() {
        if (mAirComponentConfirmDialog == null) {
            mAirComponentConfirmDialog = new AirComponentConfirmDialog(this);
        }
        if (!mAirComponentConfirmDialog.isShowing()) {
            mAirComponentConfirmDialog
                    .setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_waterproof_sure_exit_or_not))
                    .setCancelVisible(true)
                    .setConfirmText(FrameworksStringUtils.getInstance().getString(R.string.sure))
                    .setOnAirComponentConfirmDialogListener(new AirComponentConfirmDialog.OnAirComponentConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).showDialog();
        }
    }

}
