/*
 * Runs the app-upgrade dialog as the view half of an upgrade flow. It inflates the layout, creates
 * a presenter that registers back through setPresenter, and forwards confirm, cancel and back-key
 * presses to that presenter. The presenter drives the screen through init, downloadApp,
 * downloadProgress, downloadSuccess, downloadFail and storageFew, each rewriting the same title,
 * message, image and button views. When the presenter passes a file path to upgradeApp, the path
 * is stored and an install intent is launched; from Android O on, it first checks whether this app
 * may install packages, and if not it requests the permission or opens the unknown-sources
 * settings. The view fields exist only between onCreateView and onDestroyView, and the presenter
 * is destroyed together with the view.
 */
package com.melsatra.insta360.mvp.view;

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

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.mvp.contract.AppUpgradeContract;
import com.melsatra.insta360.mvp.presenter.AppUpgradePresenter;
import com.melsatra.insta360.util.SystemUtils;

import java.io.File;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppUpgradeDialog extends DialogFragment implements AppUpgradeContract.View {

    /**
     * Request code for the REQUEST_INSTALL_PACKAGES permission request, matched in
     * onRequestPermissionsResult; it must differ from GET_UNKNOWN_APP_SOURCES so the two callbacks
     * are not confused.
     */
    private final int INSTALL_PACKAGES_REQUESTCODE = 111;

    /**
     * Request code for the unknown-app-sources settings screen, matched in onActivityResult to
     * rerun the install check when the user returns.
     */
    private final int GET_UNKNOWN_APP_SOURCES = 112;

    private LinearLayout mDialogContent;

    private ImageView mImage;

    private TextView mTitleTextView;

    private View mLine;

    private ProgressBar mProgressbarUpdate;

    private TextView mMessageTextView;

    private CheckBox mNotPromptCb;

    private Button mConfirm;

    private Button mCancel;

    /**
     * Path of the downloaded package, set by upgradeApp and read by installApk. While it is null
     * or empty, installApk does nothing, so it must be set before any install attempt, including
     * deferred ones.
     */
    private String mPath;

    private static final Logger sLogger = Logger.getLogger(AppUpgradeDialog.class);

    private AppUpgradeContract.Presenter mPresenter;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        // Touches outside the dialog are ignored, so the only ways out are the buttons and the
        // back key, and all of them go through the presenter.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true only for the back key, so that key is consumed and the presenter
                // decides what cancelling means (dismiss or quit); every other key falls through
                // to default dialog handling.
                boolean isSuccess = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mPresenter.onCancel();
                    isSuccess = true;
                }
                return isSuccess;
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because DialogFragment attaches the returned view itself.
        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_app_upgrade, container, false);

        ((TextView) mDialogContent.findViewById(R.id.app_upgrade_titleTextView)).setText(FrameworksStringUtils.getInstance().getString(R.string.app_upgrade_title));

        ((TextView) mDialogContent.findViewById(R.id.app_upgrade_messageTextView)).setText(FrameworksStringUtils.getInstance().getString(R.string.app_down_net_promp));
        ((TextView) mDialogContent.findViewById(R.id.app_upgrade_not_prompt_cb)).setText(FrameworksStringUtils.getInstance().getString(R.string.not_prompt));

        ((TextView) mDialogContent.findViewById(R.id.app_upgrade_sure_btn_update)).setText(FrameworksStringUtils.getInstance().getString(R.string.download_install));
        ((TextView) mDialogContent.findViewById(R.id.app_upgrade_cancel_btn_update)).setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));

        // References are cached so that the presenter callbacks below can rewrite these views
        // without repeated lookups.
        mImage = (ImageView) mDialogContent.findViewById(R.id.app_upgrade_image);

        mTitleTextView = (TextView) mDialogContent.findViewById(R.id.app_upgrade_titleTextView);

        mLine = mDialogContent.findViewById(R.id.app_upgrade_line);

        mProgressbarUpdate = (ProgressBar) mDialogContent.findViewById(R.id.app_upgrade_progressbar_update);

        mMessageTextView = (TextView) mDialogContent.findViewById(R.id.app_upgrade_messageTextView);

        mNotPromptCb = (CheckBox) mDialogContent.findViewById(R.id.app_upgrade_not_prompt_cb);

        mConfirm = (Button) mDialogContent.findViewById(R.id.app_upgrade_sure_btn_update);
        mCancel = (Button) mDialogContent.findViewById(R.id.app_upgrade_cancel_btn_update);

        // The presenter registers itself through setPresenter
        new AppUpgradePresenter(this);
        // This reads mPresenter, so it relies on the presenter constructor above having already
        // assigned it. start runs only after every view field is set, so any view method it
        // triggers finds them non-null.
        mPresenter.start();

        return mDialogContent;
    }

    @Override
    public void onDestroyView() {
        // The presenter is released before super tears the view down, while the cached views still
        // exist.
        mPresenter.destroy();
        super.onDestroyView();

    }

    @Override
    public void setPresenter(AppUpgradeContract.Presenter presenter) {

        // This is the only place mPresenter is assigned; it runs from the presenter constructor
        // during onCreateView.
        mPresenter = presenter;

    }

    @Override
    public void init(boolean isForceUpgrade, boolean isImportantVersion, String version, String versionIntroduction, long packageSize) {
        // A forced upgrade shows the fixed upgrade text, turns cancel into a quit button and hides
        // the not-prompt checkbox, which makes isNotPromptCheckboxChecked return false. An
        // optional upgrade shows the version with a "v" prefix: "2.1.0" becomes "v2.1.0".
        if (isForceUpgrade) {
            mTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.app_upgrade_title));
            mMessageTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.app_upgrade_message));
            mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.quit_app));
            mNotPromptCb.setVisibility(View.GONE);
        } else {
            mTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.find_app_version, ("v" + version)));
            mMessageTextView.setText(versionIntroduction);
            mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
            mNotPromptCb.setVisibility(View.VISIBLE);
        }


        mImage.setImageResource(R.drawable.all_ic_problem);

        // The size is converted to MB by SystemUtils and then rounded to two decimals. Example:
        // 12.3456 MB times 100 is 1234.56, Math.round gives 1235, and dividing by 100 gives 12.35.
        float packageSizeMB = SystemUtils.convertStorageUnit(packageSize, SystemUtils.StorageUnit.MB);
        float packageSizeMBStoreTwoBits = (float) (Math.round(packageSizeMB * 100)) / 100;
        mConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.at_noce_down, packageSizeMBStoreTwoBits));
        // Click listeners are attached only here, so the buttons do nothing until init has run.
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.onSure();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.onCancel();
            }
        });
    }

    @Override
    public void downloadApp(boolean isForceUpgrade) {
        // Switches to the download layout: the title shows 0, the line and message are removed,
        // and the progress bar appears. INVISIBLE keeps the confirm button's space in the layout
        // while hiding it.
        mTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.down_value, 0));
        mConfirm.setVisibility(View.INVISIBLE);
        if (isForceUpgrade) {
            mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel_quit));
        } else {
            mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        }
        mLine.setVisibility(View.GONE);
        mMessageTextView.setVisibility(View.GONE);
        mProgressbarUpdate.setVisibility(View.VISIBLE);
    }

    /**
     * The value goes unchanged into both the title text and the progress bar, so the caller's
     * scale must match the bar's maximum. The empty source completes at once, so onCompleted does
     * all the work and onNext and onError stay empty.
     */
    @Override
    public void downloadProgress(final int value) {
        // Completes on the main thread so the views can be updated from any caller thread
        Observable
                .create(new Observable.OnSubscribe<Boolean>() {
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
                        mTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.down_value, value));
                        mProgressbarUpdate.setProgress(value);
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }
                });
    }

    /**
     * Uses the same hop to the main thread as downloadProgress. The progress bar is replaced by
     * the success image, and confirm reappears with the install label. The cancel label follows
     * isForced, as in init.
     */
    @Override
    public void downloadSuccess(final boolean isForced) {
        Observable
                .create(new Observable.OnSubscribe<Boolean>() {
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
                        mProgressbarUpdate.setVisibility(View.GONE);
                        mImage.setImageResource(R.drawable.all_ic_success);
                        mTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.download_completed));
                        mLine.setVisibility(View.GONE);
                        mConfirm.setVisibility(View.VISIBLE);
                        mConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.installation));
                        if (isForced) {
                            mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.quit_app));
                        } else {
                            mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }
                });
    }

    /**
     * Failure view: the message that downloadApp removed is shown again with the failure text, and
     * confirm reappears as retry. The cancel label keeps whatever downloadApp last set.
     */
    @Override
    public void downloadFail() {
        Observable
                .create(new Observable.OnSubscribe<Boolean>() {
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
                        mProgressbarUpdate.setVisibility(View.GONE);
                        mImage.setImageResource(R.drawable.all_ic_error);
                        mTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.download_fail));
                        mMessageTextView.setVisibility(View.VISIBLE);
                        mMessageTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.app_down_fail));
                        mConfirm.setVisibility(View.VISIBLE);
                        mConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.retry));

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }
                });
    }

    @Override
    public void upgradeApp(String pathName) {
        // The path is stored in a field rather than passed along, because the install may be
        // deferred until a permission result or a settings return, where installApk reads it.
        mPath = pathName;
        checkIsAndroidO();
    }

    @Override
    public void storageFew() {
        // Unlike the download callbacks, this writes to the views directly with no thread hop, so
        // it must be called on the main thread.
        mTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.phone_storage_few));
        mMessageTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.app_clear_phone));
    }

    @Override
    public boolean isNotPromptCheckboxChecked() {
        // Returns false whenever the checkbox is hidden (forced upgrade), whatever its checked
        // state.
        return mNotPromptCb.getVisibility() == View.VISIBLE ? mNotPromptCb.isChecked() : false;
    }

    /**
     * From API 26, installing packages needs canRequestPackageInstalls; if that is false, the
     * permission is requested and the flow continues in onRequestPermissionsResult. Below O, the
     * install starts at once.
     */
    private void checkIsAndroidO() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = FrameworksApplication.getInstance().getPackageManager().canRequestPackageInstalls();
            if (b) {
                installApk();
            } else {
                requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUESTCODE);
            }
        } else {
            installApk();
        }
    }

    /**
     * From API 24, the file is exposed through a FileProvider content URI with a read grant,
     * because a plain file URI leaving the app throws there. The authority must match a provider
     * declared in the manifest.
     */
    private void installApk() {
        if (!TextUtils.isEmpty(mPath)) {
            File apkFile = new File(mPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags replaces all flags, so on this path the intent carries only the read
                // grant.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri apkUri = FileProvider.getUriForFile(FrameworksApplication.getInstance(), "com.melsatra.insta360one.fileprovider", apkFile);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case INSTALL_PACKAGES_REQUESTCODE:
                // An interrupted request can deliver an empty grantResults, which the length check
                // treats as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    installApk();
                } else {
                    // On denial, the system screen that lets the user allow installs from this app
                    // is opened, and its result comes back to onActivityResult.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GET_UNKNOWN_APP_SOURCES:
                // Only RESULT_OK retries; any other result leaves the dialog as it is.
                if (resultCode == Activity.RESULT_OK) {
                    // checkIsAndroidO is rerun rather than installApk, so
                    // canRequestPackageInstalls is verified again before installing.
                    checkIsAndroidO();
                }
                break;
        }
    }
}
