/*
 * Shows the app-upgrade prompt as a dialog fragment that does not cancel itself, and acts as the
 * view half of an upgrade presenter. The presenter drives it through init, then downloadApp,
 * downloadProgress, downloadSuccess or downloadFail, and finally upgradeApp with the downloaded
 * file's path. Button clicks and the back key go back to the presenter as onSure and onCancel.
 * Forced and optional upgrades differ in their labels and in whether the do-not-prompt checkbox
 * shows. Installing first checks the unknown-sources install permission, asks for it or opens the
 * system settings screen when needed, and then launches an install intent built from the stored
 * path.
 */
package com.melsatra.insta360one.mvp.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.mvp.contract.AppUpgradeContract;
import com.melsatra.insta360one.mvp.presenter.AppUpgradePresenter;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;

import java.io.File;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 升级 app dialog
 */

public class AppUpgradeDialog extends DialogFragment implements AppUpgradeContract.View {

    /**
     * Root layout inflated in onCreateView; every view field below is looked up inside it, so none
     * of them can be used before that method has run.
     */
    private LinearLayout mDialogContent;
    private ImageView mImage;
    private TextView mTitleTextView;

    /**
     * Divider hidden once a download starts; none of the download-state methods shows it again.
     */
    private View mLine;
    private ProgressBar mProgressbarUpdate;
    private TextView mMessageTextView;
    /**
     * Shown only for optional upgrades; isNotPromptCheckboxChecked reads it only while it is
     * visible.
     */
    private CheckBox mNotPromptCb;
    private Button mConfirm;
    private Button mCancel;

    private static final Logger sLogger = Logger.getLogger(AppUpgradeDialog.class);

    /**
     * Downloaded package path set by upgradeApp and kept here so the install can resume after a
     * permission request or a settings screen returns.
     */
    private String mPath;
    /**
     * Assigned only through setPresenter, and used by the back key, both buttons and the view
     * lifecycle.
     */
    private AppUpgradeContract.Presenter mPresenter;

    // APP安装权限请求码
    private final int INSTALL_PACKAGES_REQUESTCODE = 111;

    // 处理MANAGE_UNKNOWN_APP_SOURCES字段返回数据
    private final int GET_UNKNOWN_APP_SOURCES = 112;

    // 禁止按返回键取消dialog
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        // With outside taps disabled and the back key consumed below, closing the dialog is left
        // to the presenter through the buttons and the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isConsume = false;
                // Each back-key event goes to the presenter's cancel path and is reported as
                // consumed, so the dialog never closes itself; other keys return false and keep
                // their default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mPresenter.onCancel();
                    isConsume = true;
                }
                return isConsume;
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_app_upgrade, container, false);
        mImage = (ImageView) mDialogContent.findViewById(R.id.app_upgrade_image);
        mTitleTextView = (TextView) mDialogContent.findViewById(R.id.app_upgrade_titleTextView);
        mLine = mDialogContent.findViewById(R.id.app_upgrade_line);
        mProgressbarUpdate = (ProgressBar) mDialogContent.findViewById(R.id.app_upgrade_progressbar_update);
        mMessageTextView = (TextView) mDialogContent.findViewById(R.id.app_upgrade_messageTextView);
        mNotPromptCb = (CheckBox) mDialogContent.findViewById(R.id.app_upgrade_not_prompt_cb);
        mConfirm = (Button) mDialogContent.findViewById(R.id.app_upgrade_sure_btn_update);
        mCancel = (Button) mDialogContent.findViewById(R.id.app_upgrade_cancel_btn_update);
        // The new presenter is not kept here, and start() on the next line only works if
        // mPresenter is already set, so the presenter's constructor has to call setPresenter.
        new AppUpgradePresenter(this);
        mPresenter.start();
        return mDialogContent;
    }

    @Override
    public void onDestroyView() {
        // The presenter is destroyed while the views still exist, before the fragment's own
        // teardown.
        mPresenter.destroy();
        super.onDestroyView();
    }

    @Override
    public void setPresenter(AppUpgradeContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void init(boolean isForced, boolean isImportant, String version, String message, final long fileSizeInByte) {
        // Forced mode uses fixed title and message strings and turns cancel into quit; optional
        // mode shows the version and the message passed in.
        if (isForced) { // 强制升级
            mTitleTextView.setText(R.string.app_upgrade_title);
            mMessageTextView.setText(R.string.app_upgrade_message);
            mCancel.setText(R.string.quit_app); // 退出
            mNotPromptCb.setVisibility(View.GONE); // 不再提示
        } else { // 可选升级
            mTitleTextView.setText(getString(R.string.find_app_version, "v" + version));
            mMessageTextView.setText(message); // 更新提示
            mCancel.setText(R.string.cancel); // 取消
            mNotPromptCb.setVisibility(View.VISIBLE); // 不再提示
        }

        mImage.setImageResource(R.drawable.all_ic_problem);
        // Size in bytes is converted to megabytes and rounded to two decimals: 12.3456 becomes
        // 1234.56 after multiplying by 100, rounds to 1235, and divides back to 12.35 before it is
        // formatted into the download label.
        float fileSizeInMb = SystemUtils.convertStorageUnit(fileSizeInByte, SystemUtils.StorageUnit.MB);
        fileSizeInMb = Math.round(fileSizeInMb * 100) / 100f; // 保留两位小数
        mConfirm.setText(getString(R.string.at_noce_down, fileSizeInMb));

        // Listeners are attached only here, so the buttons do nothing until the presenter has
        // called init.
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onSure();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onCancel();
            }
        });
    }

    @Override
    public void downloadApp(boolean isForced) {
        // Title becomes a progress label starting at 0. INVISIBLE rather than GONE keeps the
        // confirm button's space, so the layout does not shift.
        mTitleTextView.setText(getString(R.string.down_value, 0));
        mConfirm.setVisibility(View.INVISIBLE);
        if (isForced) { // 强制
            mCancel.setText(R.string.cancel_quit); // 取消并退出
        } else {
            mCancel.setText(R.string.cancel); // 取消
        }
        mLine.setVisibility(View.GONE);
        mMessageTextView.setVisibility(View.GONE);
        mProgressbarUpdate.setVisibility(View.VISIBLE);
    }

    @Override
    public void downloadProgress(final int value) {
        // An observable that only completes is used to move the update onto the main thread:
        // subscribeOn runs the completion on an IO thread and observeOn delivers onCompleted on
        // the main thread, so the presenter may report progress from any thread. The value goes
        // unchanged to both the label and the bar.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                        mTitleTextView.setText(getString(R.string.down_value, value));
                        mProgressbarUpdate.setProgress(value);
                    }

                    // The source only completes, so onError and onNext receive nothing.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                    }
                });
    }

    @Override
    public void downloadSuccess(final boolean isForced) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                        // Success view hides the bar and reuses the confirm button as the install
                        // trigger, which still calls onSure; the cancel label follows the mode.
                        mProgressbarUpdate.setVisibility(View.GONE);
                        mImage.setImageResource(R.drawable.all_ic_success);
                        mTitleTextView.setText(R.string.download_completed); // 下载完成
                        mLine.setVisibility(View.GONE);
                        mConfirm.setVisibility(View.VISIBLE);
                        mConfirm.setText(R.string.installation); // 安装
                        if (isForced) {
                            mCancel.setText(R.string.quit_app); // 退出
                        } else {
                            mCancel.setText(R.string.cancel); // 取消
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                    }
                });
    }

    @Override
    public void downloadFail() {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                        // Failure view brings the confirm button back as retry, still routed to
                        // onSure, and keeps the cancel label that downloadApp set.
                        mProgressbarUpdate.setVisibility(View.GONE);
                        mImage.setImageResource(R.drawable.all_ic_error);
                        mTitleTextView.setText(R.string.download_fail); // 下载失败
                        mMessageTextView.setVisibility(View.VISIBLE);
                        mMessageTextView.setText(R.string.app_down_fail); // 下载失败
                        mConfirm.setVisibility(View.VISIBLE);
                        mConfirm.setText(R.string.retry); // 重试
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                    }
                });
    }

    @Override
    public void upgradeApp(String path) {
        // The path is stored before the permission check because the install may only run later,
        // from onRequestPermissionsResult or onActivityResult.
        mPath = path;
        checkIsAndroidO();
    }

    @Override
    public void storageFew() {
        // Unlike the download callbacks, this writes to the views directly, so it has to be called
        // on the main thread.
        mTitleTextView.setText(R.string.phone_storage_few); // 手机存储空间不足
        mMessageTextView.setText(R.string.app_clear_phone); // 请清理手机存储空间
    }

    @Override
    public boolean isNotPromptCheckboxChecked() {
        // In forced mode the box is hidden, so any checked state it still holds is ignored and
        // false is returned.
        if (mNotPromptCb.getVisibility() == View.VISIBLE) {
            return mNotPromptCb.isChecked();
        }
        return false;
    }

    private void checkIsAndroidO() {
        // From Android 8.0 an app needs the user's permission to launch a package install. When
        // canRequestPackageInstalls is false, the permission is requested and the flow continues
        // in onRequestPermissionsResult; earlier versions install straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = AirApplication.getInstance().getPackageManager().canRequestPackageInstalls();
            if (b) {
                installApk();
            } else {
                sLogger.i("jdxonRequestPermissionsResult");
                requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUESTCODE);
            }
        } else {
            installApk();
        }
    }

    private void installApk() {
        sLogger.i("jdxinstallApk");
        // With no stored path, nothing is started.
        if (!TextUtils.isEmpty(mPath)) {
            File file = new File(mPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // From Android 7.0, passing a file URI to another app throws, so the file is shared
            // through FileProvider with a read grant; the authority string has to match the
            // provider declared in the manifest. Older versions use the plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sLogger.i("jdxinstallApk N");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(AirApplication.getInstance(), "com.melsatra.insta360one.fileprovider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                sLogger.i("jdxinstallApk notN");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        sLogger.i("jdxonRequestPermissionsResult");
        switch (requestCode) {
            case INSTALL_PACKAGES_REQUESTCODE: {
                sLogger.i("jdxonRequestPermissionsResult INSTALL_PACKAGES_REQUESTCODE");
                // On a grant the install runs. Otherwise, including an empty result from an
                // interrupted request, the unknown-sources settings screen is opened for a result.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    installApk();
                    break;
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES);
                }
            }
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GET_UNKNOWN_APP_SOURCES: {
                // Only RESULT_OK runs the check again, which installs if the user now allows it
                // and otherwise asks again; any other result leaves the dialog as it is.
                if (resultCode == Activity.RESULT_OK) {
                    checkIsAndroidO();
                }
                break;
            }
            default:
                break;
        }
    }
}
