/*
 * Lets the user level a panoramic work taken from AirFileManager's cache. The work plays in a
 * ManualFixPlayerView inside the container, and an AngleWheelView in the lower half of the screen
 * sets its rotation. Dragging the player and turning the wheel keep each other in step and both
 * mark the work as changed. Two flags, hasInitialEuler and isEulerUpdated, decide the done
 * button's label and what a tap does: save, reset the stored rotation, or just close. Back with
 * unsaved changes asks for confirmation, and the player follows the activity's lifecycle.
 */
package com.melsatra.insta360one.ui.player;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.extradata.Euler;
import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.view.AngleWheelView;
import com.melsatra.insta360one.ui.view.dialog.AirConfirmDialog;
import com.melsatra.insta360one.ui.view.player.ManualFixPlayerView;
import com.melsatra.insta360one.util.Logger;

import java.text.DecimalFormat;

/**
 * 调整全景照片水平界面
 */
@LayoutId(R.layout.activity_manual_fix)
public class ManualFixActivity extends BaseActivity {

    private static final String DIALOG_MANUAL_FIX_QUIT = "dialog_manual_fix_quit";

    @Bind(R.id.manual_fix_player_container)
    FrameLayout mManualFixPlayerContainer; // 矫正工作容器
    @Bind(R.id.manual_fix_angle_wheel)
    AngleWheelView mAngleWheelView; // 角度调节控件
    @Bind(R.id.manual_fix_done)
    TextView mDoneTextView;

    private static final Logger sLogger = Logger.getLogger(ManualFixActivity.class);

    private AirWork mAirWork;

    /**
     * True when the work was loaded with a stored rotation that is not all zero. It is cleared
     * once the user resets that rotation.
     */
    private boolean hasInitialEuler;
    /**
     * Set by any player drag, wheel turn or reset. Once it is true, done saves the rotation and
     * back asks before leaving.
     */
    private boolean isEulerUpdated;

    private ManualFixPlayerView mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hasEuler dereferences this right away, so the cache must hold a work when the activity
        // starts.
        mAirWork = AirFileManager.getInstance().getAirWorkCache();
        hasInitialEuler = hasEuler();
        isEulerUpdated = false;
        sLogger.d("hasInitialEuler " + hasInitialEuler);

        // Called before the player exists so the button already shows the right label for the
        // initial state.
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
                // Adds the player's z change to the wheel so the wheel follows the drag. The
                // min/max pair wraps overflow past ±360: 350 + 20 = 370, 370 % 360 = 10, min gives
                // 10 and max keeps 10. For -370, % gives -10, min keeps -370 and max gives -10.
                float angle = mAngleWheelView.getAngle();
                angle += (float) changedDegree;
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
                // The wheel reports a float, but the player rotates by whole degrees, so 12.7
                // becomes 12.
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
        // The player is paused before the activity's own pause, and in onResume it resumes after,
        // so it runs only while the activity is active.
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
        if (isEulerUpdated) {
            showQuitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Every route out through finish, including save, plain done and the quit dialog's
        // confirm, sets result code 1006.
        setResult(1006);
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // 角度调节控件放在播放容器的下半部分
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mAngleWheelView.getLayoutParams();
        // The top margin of half the container's height puts the wheel in the lower half. Its
        // height is at least that half: with a 1200 px container and a 400 px wheel, the margin
        // and height are both 600. The wheel is shown only after this placement.
        params.topMargin = mManualFixPlayerContainer.getMeasuredHeight() / 2;
        params.height = Math.max(mAngleWheelView.getMeasuredHeight(), mManualFixPlayerContainer.getMeasuredHeight() / 2);
        mAngleWheelView.setLayoutParams(params);
        mAngleWheelView.setVisibility(View.VISIBLE);
    }

    /**
     * The button reads "finish" in black after any change or when there was no stored rotation. It
     * reads "reduction" in red only when an unchanged work still carries its stored rotation.
     */
    public void updateUI() {
        if (isEulerUpdated) {
            mDoneTextView.setText(R.string.finish);
            mDoneTextView.setTextColor(Color.BLACK);
        } else if (hasInitialEuler) {
            mDoneTextView.setText(R.string.reduction);
            mDoneTextView.setTextColor(Color.RED);
        } else {
            mDoneTextView.setText(R.string.finish);
            mDoneTextView.setTextColor(Color.BLACK);
        }
    }

    /**
     * A missing Euler, or one whose first three values are all zero, counts as no stored rotation.
     * The values array must hold at least three entries.
     */
    private boolean hasEuler() {
        Euler euler = mAirWork.getEuler();
        if (euler == null) {
            return false;
        }
        double[] values = euler.getValues();
        return !(values[0] == 0 && values[1] == 0 && values[2] == 0);
    }

    @OnClick(R.id.manual_fix_done)
    public void onDoneButtonClick(View view) {
        // With changes, it saves and closes. With an untouched stored rotation, it resets instead
        // and stays open. Otherwise it just closes.
        if (isEulerUpdated) {
            saveRotateInfo();
            finish();
        } else if (hasInitialEuler) {
            // 还原角度后，标记角度已更改
            hasInitialEuler = false;
            isEulerUpdated = true;
            updateUI();
            // Both flags are updated before the player resets, so the next tap falls into the save
            // branch and stores the reset rotation.
            mPlayer.resetEuler();
        } else {
            finish();
        }
    }

    /**
     * Replaces the work's Euler with a new one built from the player's current trace matrix and
     * orientation values, then persists the work.
     */
    private void saveRotateInfo() {
        Euler euler = new Euler();
        euler.setValues(mPlayer.getTraceMatrixValues());
        euler.setSrcValues(mPlayer.getOrientationValues());
        mAirWork.setEuler(euler);
        mAirWork.save();
    }

    /**
     * Confirm closes without saving. Cancel leaves the dialog and keeps the edits in place.
     */
    private void showQuitDialog() {
        new AirConfirmDialog()
                .setTitle(R.string.cancel_manual_level)
                .setIcon(R.drawable.camera_update)
                .setDescriptionVisible(false)
                .setAirConfirmDialogButtonClickListener(new AirConfirmDialog.AirConfirmDialogButtonClickListener() {
                    @Override
                    public void onConfirmClicked() {
                        finish();
                    }

                    @Override
                    public void onCancelClicked() {
                        // Do nothing
                    }
                })
                .show(getSupportFragmentManager(), DIALOG_MANUAL_FIX_QUIT);
    }

}
