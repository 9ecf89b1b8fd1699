/*
 * Lists the account-binding options, one Facebook item and one Weibo item, and reacts to bind,
 * unbind and profile events that the event bus delivers on the main thread. The public id getters
 * hand out request ids, and the bind and unbind handlers act only on events whose id equals the
 * latest bind id. Bind results refresh the list or show a failure toast. Unbind results drive a
 * single modal dialog that shows progress or the outcome; an outcome dialog closes itself after
 * half a second and the list is refreshed.
 */
package com.melsatra.insta360.ui.setting;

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

import com.melsatra.insta360.R;
import com.melsatra.insta360.event.AirAccountBindEvent;
import com.melsatra.insta360.event.AirAccountBindGetProfileEvent;
import com.melsatra.insta360.event.AirAccountUnbindEvent;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.ui.setting.AccountBind.AccountBindBaseItem;
import com.melsatra.insta360.ui.setting.AccountBind.AccountBindFacebookItem;
import com.melsatra.insta360.ui.setting.AccountBind.AccountBindWeiboItem;
import com.melsatra.insta360.ui.view.HeaderBar;
import com.melsatra.insta360.util.SystemUtils;

import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingAccountBindActivity extends FrameworksActivity {

    RecyclerView mAccountBindList;

    /**
     * Status codes passed to showUnbindDialog; they choose between the spinner and a success or
     * failure icon.
     */
    public final static int UNBINDING_STATUS = 0;
    public final static int UNBIND_SUCCESS_STATUS = 1;
    public final static int UNBIND_FAIL_STATUS = 2;


    private SettingAccountBindAdapter mAdapter;
    /**
     * Id of the latest bind request. It starts at -2, so before getBindEventId is first called
     * only an event carrying -2 can match.
     */
    private int mBindEventId = -2;
    /**
     * Id of the latest profile-initialisation request, set by getInitProfileEventId.
     */
    private int mInitProfileEventId;

    private Dialog mUnbindDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account_bind);
        HeaderBar headerBar = (HeaderBar) findViewById(R.id.headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.account_bind));

        mAccountBindList = (RecyclerView) findViewById(R.id.account_binde_list);
        initData();
    }

    /**
     * Builds the fixed two-row list. Arrays.asList gives a fixed-size list, so the adapter's data
     * can later be replaced but not grown or shrunk. Only the Facebook item receives this activity
     * when it is constructed.
     */
    private void initData() {
        mAdapter = new SettingAccountBindAdapter(this);
        AccountBindBaseItem item1 = new AccountBindFacebookItem(this);
        AccountBindBaseItem item2 = new AccountBindWeiboItem();

        mAdapter.setData(Arrays.asList(item1, item2));
        mAccountBindList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAccountBindList.setAdapter(mAdapter);
    }

    /**
     * Rebinds every row so each item's current text is read again. It does nothing if initData has
     * not yet created the adapter.
     */
    private void updateUI() {
        sLogger.d("updateUI");
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each call takes a fresh id from the application and overwrites mBindEventId, so the handlers
     * below then ignore replies to any earlier bind or unbind request. Example: if an earlier call
     * returned 5 and this one returns 6, an event with id 5 no longer matches.
     */
    public int getBindEventId() {
        mBindEventId = FrameworksApplication.getInstance().getEventId();
        return mBindEventId;
    }

    /**
     * Same pattern as getBindEventId, but for profile requests.
     */
    public int getInitProfileEventId() {
        mInitProfileEventId = FrameworksApplication.getInstance().getEventId();
        return mInitProfileEventId;
    }

    /**
     * Forwards each activity result to every item in list order, leaving it to each item's
     * onLoginResult to act on the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getData().size(); i++) {
                mAdapter.getData().get(i).onLoginResult(requestCode, resultCode, data);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountBindEvent(AirAccountBindEvent event) {
        // Events with any other id are dropped. Error 0 refreshes the rows, and -19000 shows the
        // plain bind-failure text. Any other code appends the event's message to that text,
        // provided the message is non-empty.
        if (mBindEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    updateUI();
                    break;
                case -19000:
                    AirToast airToast1 = new AirToast();
                    airToast1.setErrorCode(event.getErrorCode()).setInfoText(R.string.bind_fail);
                    showToast(airToast1);
                    break;
                default:
                    AirToast airToast2 = new AirToast();
                    airToast2.setErrorCode(event.getErrorCode()).setInfoText(FrameworksStringUtils.getInstance().getString(R.string.bind_fail) + (TextUtils.isEmpty(event.getErrorMsg()) ? "" : event.getErrorMsg()));
                    showToast(airToast2);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountUnBindEvent(AirAccountUnbindEvent event) {
        // An unbind reply is handled only if its id equals the latest id from getBindEventId.
        // Codes other than 0, -19001 and -19002 cause no UI change.
        if (mBindEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    sLogger.d("unbind account ok");
                    showUnbindDialog(this, FrameworksStringUtils.getInstance().getString(R.string.unbind_success), UNBIND_SUCCESS_STATUS);
                    dismissUnbindingDialogAfterSeconds();
                    break;
                case -19001:
                    sLogger.d("unbind account fail");
                    showUnbindDialog(this, FrameworksStringUtils.getInstance().getString(R.string.unbind_fail), UNBIND_FAIL_STATUS);
                    dismissUnbindingDialogAfterSeconds();
                    break;
                case -19002:
                    sLogger.d("unbind account unbinding");
                    // The in-progress state leaves the dialog open with no timer; a later success
                    // or failure event replaces it.
                    showUnbindDialog(this, FrameworksStringUtils.getInstance().getString(R.string.unbind), UNBINDING_STATUS);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountBindGetProfileEvent(AirAccountBindGetProfileEvent event) {
        updateUI();
    }

    /**
     * Closes any dialog already shown first, so at most one unbind dialog exists and a result
     * dialog replaces the progress one. The returned dialog is the same object kept in
     * mUnbindDialog. Its width and height are at least 150 dp, converted to pixels by
     * SystemUtils.dp2px. An unknown status leaves the spinner and icon as the layout defines them.
     */
    private Dialog showUnbindDialog(Context mContext, String title, int status) {
        dismissUnbindingDialog();
        mUnbindDialog = new Dialog(mContext, R.style.alertView);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.progress_dialog, null);
        TextView tvUnbindDesc = (TextView) view.findViewById(R.id.tv_unbind_desc);
        tvUnbindDesc.setText(title);
        CircularProgress pbUnbinding = (CircularProgress) view.findViewById(R.id.pb_unbinding);
        ImageView ivResult = (ImageView) view.findViewById(R.id.iv_result);
        int viewWidth = SystemUtils.dp2px(150);
        view.setMinimumWidth(viewWidth);
        int viewHeight = SystemUtils.dp2px(150);
        view.setMinimumHeight(viewHeight);

        if (status == UNBINDING_STATUS) {
            pbUnbinding.setVisibility(View.VISIBLE);
            ivResult.setVisibility(View.GONE);
        } else if (status == UNBIND_SUCCESS_STATUS) {
            pbUnbinding.setVisibility(View.GONE);
            ivResult.setVisibility(View.VISIBLE);
            ivResult.setBackgroundResource(R.drawable.setting_ic_right);
        } else if (status == UNBIND_FAIL_STATUS) {
            pbUnbinding.setVisibility(View.GONE);
            ivResult.setVisibility(View.VISIBLE);
            ivResult.setBackgroundResource(R.drawable.toast_ic_blackclose_n);
        }

        // Touching outside the dialog does not close it. It closes through dismissUnbindingDialog
        // or the back key.
        mUnbindDialog.setCanceledOnTouchOutside(false);
        mUnbindDialog.setContentView(view);
        mUnbindDialog.show();
        return mUnbindDialog;
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    private void dismissUnbindingDialog() {
        if (mUnbindDialog != null) {
            mUnbindDialog.dismiss();
            mUnbindDialog = null;
        }
    }

    /**
     * Sleeps 500 ms on a new background thread so the main thread keeps running, then switches
     * back to the UI thread, which the dialog and adapter calls require. It dismisses whichever
     * dialog is current at that moment, which may be a newer one shown during the wait.
     */
    private void dismissUnbindingDialogAfterSeconds() {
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
