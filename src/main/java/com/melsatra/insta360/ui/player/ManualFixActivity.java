/*
 * Lets the user level the rotation of the work cached in AirFileManager, which plays in a
 * ManualFixPlayerView and turns either by dragging in the player or by turning the angle wheel,
 * with the two kept in step. Two flags, one for a non-zero stored Euler and one for any change by
 * the user, choose the done button's label and action: save and close, clear the stored rotation,
 * or just close. Leaving after a change asks for confirmation, and each call to finish sets result
 * code 1006.
 */
package com.melsatra.insta360.ui.player;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.extradata.Euler;
import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.ui.view.AngleWheelView;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.melsatra.insta360.ui.view.player.ManualFixPlayerView;

import java.text.DecimalFormat;

public class ManualFixActivity extends FrameworksActivity {
    private static final Logger sLogger = Logger.getLogger(ManualFixActivity.class);
    private static final String DIALOG_MANUAL_FIX_QUIT = "dialog_manual_fix_quit";

    private AirWork mAirWork;
    private ManualFixPlayerView mPlayer;

    AngleWheelView mAngleWheelView;
    FrameLayout mManualFixPlayerContainer;
    TextView mDoneTextView;

    /**
     * Becomes true when the loaded work already has a non-zero rotation.
     */
    private boolean hasInitialEuler;
    /**
     * Set by any drag, wheel turn or reset and never cleared; it takes priority over
     * hasInitialEuler in updateUI and onDoneButtonClick.
     */
    private boolean isEulerUpdated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_fix);

        TextView doneTv = (TextView) findViewById(R.id.manual_fix_done);
        doneTv.setText(FrameworksStringUtils.getInstance().getString(R.string.finish));

        TextView tips = (TextView) findViewById(R.id.activity_manual_fix_tv1);
        tips.setText(FrameworksStringUtils.getInstance().getString(R.string.leve_prompt));

        mDoneTextView = (TextView) findViewById(R.id.manual_fix_done);
        mManualFixPlayerContainer = (FrameLayout) findViewById(R.id.manual_fix_player_container);
        mAngleWheelView = (AngleWheelView) findViewById(R.id.manual_fix_angle_wheel);

        // header bar
        HeaderBar headerBar = (HeaderBar) findViewById(R.id.headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.play_manual_level));

        findViewById(R.id.manual_fix_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneButtonClick();
            }
        });

        // The cached work must be present, because hasEuler reads it at once.
        mAirWork = AirFileManager.getInstance().getAirWorkCache();
        hasInitialEuler = hasEuler();
        isEulerUpdated = false;
        sLogger.d("hasInitialEuler " + hasInitialEuler);

        // Runs before the player exists and replaces the text set above with the label the flags
        // call for.
        updateUI();

        mPlayer = new ManualFixPlayerView(this);
        mManualFixPlayerContainer.addView(mPlayer);

        mPlayer.setManualFixPlayerViewListener(new ManualFixPlayerView.IManualFixPlayerViewListener() {
            @Override
            public void onDegreeChanged() {
                isEulerUpdated = true;
                updateUI();
            }

            @Override
            public void onZDegreeChanged(double changedDegree) {
                isEulerUpdated = true;
                float angle = mAngleWheelView.getAngle() + (float) changedDegree;
                // These two lines wrap the sum to strictly between -360 and 360 and keep its sign:
                // 350 + 20 = 370 gives min(370, 10) = 10; -350 - 20 = -370 stays after min, then
                // max(-370, -10) = -10.
                angle = Math.min(angle, angle % 360);
                angle = Math.max(angle, angle % 360);
                mAngleWheelView.setAngle(angle);

                updateUI();
                sLogger.d("angle " + new DecimalFormat("##.##").format(angle));
            }
        });

        mPlayer.playAirWork(mAirWork);

        mAngleWheelView.setOnAngleChangedListener(new AngleWheelView.IOnAngleChangedListener() {
            @Override
            public void onAngleChanged(float angle) {
                isEulerUpdated = true;
                updateUI();
                // The cast drops the fraction toward zero, so 12.7 degrees rotates the player by
                // 12.
                mPlayer.rotate((int) angle);
                sLogger.d("angle " + new DecimalFormat("##.##").format(angle));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayer.onResume();
    }

    @Override
    protected void onPause() {
        mPlayer.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mPlayer.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Confirmation is asked only after a change; the dialog's cancel does nothing, so the
        // screen stays open.
        if (isEulerUpdated) {
            showQuitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // result code for returning from manual fix
        setResult(1006);
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change and places the wheel from measured sizes: a 1000 px container
        // and a 300 px wheel give topMargin 500 and height max(300, 500) = 500.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mAngleWheelView.getLayoutParams();
        lp.topMargin = mManualFixPlayerContainer.getMeasuredHeight() / 2;
        lp.height = Math.max(mAngleWheelView.getMeasuredHeight(), mManualFixPlayerContainer.getMeasuredHeight() / 2);
        mAngleWheelView.setLayoutParams(lp);
        mAngleWheelView.setVisibility(View.VISIBLE);
    }

    public void updateUI() {
        if (isEulerUpdated) {
            mDoneTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.finish));
            mDoneTextView.setTextColor(Color.BLACK);
        } else if (hasInitialEuler) {
            mDoneTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.reduction));
            mDoneTextView.setTextColor(Color.RED);
        } else {
            mDoneTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.finish));
            mDoneTextView.setTextColor(Color.BLACK);
        }
    }

    private boolean hasEuler() {
        Euler euler = mAirWork.getEuler();
        if (euler != null) {
            double[] values = euler.getValues();
            // Reads the first three values, so the array needs at least three; a null Euler or
            // three zeros counts as no stored rotation.
            if (values[0] != 0 || values[1] != 0 || values[2] != 0) {
                return true;
            }
        }

        return false;
    }

    public void onDoneButtonClick() {
        if (isEulerUpdated) {
            saveRotateInfo();
            finish();
        } else if (hasInitialEuler) {
            hasInitialEuler = false;
            isEulerUpdated = true;
            updateUI();
            mPlayer.resetEuler();
        } else {
            finish();
        }
    }

    private void saveRotateInfo() {
        // A new Euler built from the player's current values replaces any earlier one before save.
        Euler euler = new Euler();
        euler.setValues(mPlayer.getTraceMatrixValues());
        euler.setSrcValues(mPlayer.getOrientationValues());

        mAirWork.setEuler(euler);
        mAirWork.save();
    }

    private void showQuitDialog() {
        AirConfirmDialog dialog = new AirConfirmDialog();
        dialog.setTitle(R.string.cancel_manual_level)
                .setIcon(R.drawable.camera_update)
                .setDescriptionVisible(false)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                })
                .show(getSupportFragmentManager(), DIALOG_MANUAL_FIX_QUIT);
    }
}
