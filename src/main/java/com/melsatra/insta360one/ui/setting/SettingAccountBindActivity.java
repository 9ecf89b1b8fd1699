/*
 * Shows a vertical list of account-binding rows, one for Facebook and one for Weibo, and reacts to
 * the results of bind and unbind requests. Clicking a row calls that row item's bind with this
 * activity, and login results arriving through onActivityResult are passed to every item. Bind and
 * unbind replies come over EventBus on the main thread and are acted on only when their id equals
 * the one getBindEventId last handed out. A successful bind, or a profile event, redraws the list.
 * Unbind replies show a small status dialog, and a finished unbind closes that dialog after about
 * half a second and then redraws the list.
 */
package com.melsatra.insta360one.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirAccountBindEvent;
import com.melsatra.insta360one.event.AirAccountBindGetProfileEvent;
import com.melsatra.insta360one.event.AirAccountUnbindEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.setting.AccountBind.AccountBindBaseItem;
import com.melsatra.insta360one.ui.setting.AccountBind.AccountBindFacebookItem;
import com.melsatra.insta360one.ui.setting.AccountBind.AccountBindWeiboItem;
import com.melsatra.insta360one.ui.view.CircularProgress;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.SystemUtils;

import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.activity_setting_account_bind)
public class SettingAccountBindActivity extends BaseActivity {
    @Bind(R.id.account_binde_list)
    RecyclerView mAccountBindList;
    private SettingAccountBindAdapter mAdapter;
    /**
     * Latest id from getBindEventId, which both bind and unbind handlers compare against, so
     * replies to older requests are dropped. Until the first call it is -2, so only an event
     * carrying -2 would match.
     */
    private int mBindEventId = -2;
    private int mInitProfileEventId;
    private Dialog mUnbindDialog;
    /**
     * Status codes for showUnbindDialog: 0 shows the spinner, while 1 and 2 hide it and show a
     * tick or a close icon instead.
     */
    public static final int UNBINDING_STATUS = 0;
    public static final int UNBIND_SUCCESS_STATUS = 1;
    public static final int UNBIND_FAIL_STATUS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        mAdapter = new SettingAccountBindAdapter(this);

        // Fixed, ordered item list with Facebook first. Arrays.asList gives a fixed-size list, so
        // rows can't be added or removed later through getData.
        mAdapter.setData(Arrays.asList(new AccountBindBaseItem[]{
                new AccountBindFacebookItem(this),
                new AccountBindWeiboItem(),
        }));
        mAccountBindList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAccountBindList.setAdapter(mAdapter);
    }

    private void updateUI() {
        sLogger.d("updateUI");
        if (mAdapter != null) {
            // Rebinds every row, so each item's primary and value text is read again.
            mAdapter.notifyDataSetChanged();
        }
    }

    public int getBindEventId() {
        // Each call takes a new id from the application and overwrites the stored one, so from
        // then on only replies carrying the new id are handled.
        mBindEventId = AirApplication.getInstance().getEventId();
        return mBindEventId;
    }

    public int getInitProfileEventId() {
        // Stores the new id, but the profile event handler below refreshes the list without
        // comparing ids.
        mInitProfileEventId = AirApplication.getInstance().getEventId();
        return mInitProfileEventId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mAdapter != null) {
            // Every item receives the same requestCode, resultCode and data; nothing here filters
            // by requestCode.
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                mAdapter.getData().get(i).onLoginResult(requestCode,resultCode,data);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountBindEvent(AirAccountBindEvent event) {
        if (mBindEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    updateUI();
                    break;
                // -19000 shows only the plain bind-failure text. Any other nonzero code appends
                // the event's message when it is non-empty, for example bind_fail text followed by
                // "timeout" when the message is "timeout".
                case -19000:
                    AirToast airToast = new AirToast();
                    airToast.setErrorCode(-19000).setInfoText(R.string.bind_fail);
                    showToast(airToast);
                    break;
                default:
                    airToast = new AirToast();
                    airToast.setErrorCode(event.getErrorCode()).setInfoText(getString(R.string.bind_fail) + (TextUtils.isEmpty(event.getErrorMsg()) ? "" : event.getErrorMsg()));
                    showToast(airToast);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountUnBindEvent(AirAccountUnbindEvent event) {
        // Unbind replies are matched against the bind id too, so an unbind request must use an id
        // taken from getBindEventId.
        if (mBindEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    sLogger.d("unbind account ok");
                    showUnbindDialog(this, getString(R.string.unbind_success), UNBIND_SUCCESS_STATUS);
                    dismissUnbindingDialogAfterSeconds();
                    break;
                case -19001:
                    sLogger.d("unbind account fail");
                    this.showUnbindDialog(this, getString(R.string.unbind_fail), UNBIND_FAIL_STATUS);
                    dismissUnbindingDialogAfterSeconds();
                    break;
                // -19002 shows the in-progress spinner dialog with no timed close; the success or
                // failure reply that follows replaces it. Codes other than 0, -19001 and -19002
                // are ignored.
                case -19002:
                    sLogger.d("unbind account unbinding");
                    showUnbindDialog(this, getString(R.string.unbind), UNBINDING_STATUS);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountBindGetProfileEvent(AirAccountBindGetProfileEvent event) {
        updateUI();
    }

    private Dialog showUnbindDialog(Context mContext, String title, int status) {
        // Closes any dialog already open, so at most one status dialog is shown and mUnbindDialog
        // always refers to the newest one.
        dismissUnbindingDialog();
        mUnbindDialog = new Dialog(mContext, R.style.alertView);
        View view = LayoutInflater.from(mContext).inflate(R.layout.progress_dialog, null);
        TextView mTvUnbindDesc = (TextView) view.findViewById(R.id.tv_unbind_desc);
        mTvUnbindDesc.setText(title);
        CircularProgress mPbUnbinding = (CircularProgress) view.findViewById(R.id.pb_unbinding);
        ImageView mIvResult = (ImageView) view.findViewById(R.id.iv_result);
        // Gives the dialog content a minimum of 150 dp in each direction, converted to pixels.
        int width = SystemUtils.dp2px(150);
        view.setMinimumWidth(width);
        int height = SystemUtils.dp2px(150);
        view.setMinimumHeight(height);

        if (status == UNBINDING_STATUS) {
            mPbUnbinding.setVisibility(View.VISIBLE);
            mIvResult.setVisibility(View.GONE);
        } else if (status == UNBIND_SUCCESS_STATUS) {
            mPbUnbinding.setVisibility(View.GONE);
            mIvResult.setVisibility(View.VISIBLE);
            mIvResult.setBackgroundResource(R.drawable.setting_ic_right);
        } else if (status == UNBIND_FAIL_STATUS) {
            mPbUnbinding.setVisibility(View.GONE);
            mIvResult.setVisibility(View.VISIBLE);
            mIvResult.setBackgroundResource(R.drawable.toast_ic_blackclose_n);
        }
        // A tap outside doesn't close the dialog, but the back key still cancels it by default.
        mUnbindDialog.setCanceledOnTouchOutside(false);
        mUnbindDialog.setContentView(view);
        mUnbindDialog.show();
        return mUnbindDialog;
    }

    private void dismissUnbindingDialog() {
        if (mUnbindDialog != null) {
            mUnbindDialog.dismiss();
            mUnbindDialog = null;
        }
    }

    private void dismissUnbindingDialogAfterSeconds() {
        // Waits 500 ms on a worker thread so the main thread isn't blocked. It then posts back to
        // the UI thread, because both the dialog and the adapter must be touched there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(500);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissUnbindingDialog();
                        updateUI();
                    }
                });
            }
        }).start();
    }
}
