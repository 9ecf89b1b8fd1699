/*
 * Uploads panoramic photos to Google Street View after a two-stage Google login. If no account
 * name is stored, login opens an account picker under request code 1030; onLoginResult stores the
 * chosen name and type in shared preferences. GoogleStreetViewPermissionTask then fetches an OAuth
 * token for the Street View publish scope off the main thread and keeps it in mToken for
 * shareAsResources. When Google needs the user's consent, the task opens the consent screen under
 * request code 1029 and the outcome reaches the listener through onLoginResult instead of the
 * task.
 */
package com.melsatra.insta360.share.model.target;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.melsatra.extradata.Gps;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.model.platform.GoogleStreetViewManager;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.event.AirShareProgressEvent;
import com.melsatra.insta360.share.event.AirShareResultEvent;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360.share.util.ShareAppConstants;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import java.io.IOException;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_GoogleStreetView extends ShareTarget {

    private static Logger sLogger = Logger.getLogger(ShareTarget_GoogleStreetView.class);

    /**
     * Kept so the background task can launch the consent screen.
     */
    private Activity mActivity = null;
    private ILoginListener mILoginListener;
    /**
     * Written by the background task and read by shareAsResources; null until a token request
     * succeeds.
     */
    private String mToken = null;

    public ShareTarget_GoogleStreetView() {
        super("google_street_view", R.string.google_street_view, R.drawable.share_ic_googlestreet, "com.google.android.street");
    }

    @Override
    public boolean isSupportLink() {
        return false;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        // Only panoramic photos qualify; both flags must be true.
        return isPano && isPhoto;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        return isPano && isPhoto;
    }

    @Override
    public void login(Activity activity, ILoginListener loginListener) {
        mActivity = activity;
        mILoginListener = loginListener;

        // A stored account name lets login skip the picker and go straight to the token request.
        String accountName = SharedPreferenceUtils.getString("google_street_view_key_account_name", null);
        if (accountName == null) {
            // This credential only drives the account picker; the publish scope is requested later
            // in the task.
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                    FrameworksApplication.getInstance(), Arrays.asList("profile"));
            credential.setBackOff(new ExponentialBackOff());
            // Request code 1030 must match the check in onLoginResult.
            activity.startActivityForResult(credential.newChooseAccountIntent(), 1030);
        } else {
            new GoogleStreetViewPermissionTask().execute();
        }
    }

    @Override
    public void onLoginResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1030) {
            // A cancelled or empty picker result returns without telling the listener anything.
            if (data == null || data.getExtras() == null || resultCode != Activity.RESULT_OK) return;
            String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
            String accountType = data.getExtras().getString(AccountManager.KEY_ACCOUNT_TYPE);
            // Saved so the next login skips the picker; the task reads both values back to build
            // the Account.
            SharedPreferenceUtils.setString("google_street_view_key_account_name", accountName);
            SharedPreferenceUtils.setString("google_street_view_key_account_type", accountType);
            new GoogleStreetViewPermissionTask().execute();
        } else if (requestCode == 1029) {
            // Any result other than RESULT_OK from the consent screen is reported as a cancel.
            if (resultCode == Activity.RESULT_OK) {
                if (mILoginListener != null) {
                    mILoginListener.onSuccess();
                }
            } else {
                if (mILoginListener != null) {
                    mILoginListener.onCancel();
                }
            }
        }
    }

    @Override
    protected void shareAsResources(final int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        ShareItemSingle shareItem = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
        // The photo is sent with the latitude and longitude from the work's GPS data and its
        // creation time.
        Gps gps = shareParams.mAirWork.getGps();
        double lat = gps.getLatitude();
        double lng = gps.getLongitude();
        long timestamp = shareParams.mAirWork.getCreationTime();

        // Uses the token from the last successful permission task.
        GoogleStreetViewManager.getInstance().startUploadPhoto(eventId, activity, mToken, shareItem.mTargetPath, lat, lng, timestamp, new GoogleStreetViewManager.IGoogleStreetViewCallback() {
            @Override
            public void onSuccess() {
                AirShareResultEvent event = new AirShareResultEvent(eventId);
                event.setErrorCode(0);
                // Unlike Facebook's uploads, success here keeps the user in the app rather than
                // opening the target app.
                event.setShareResult(ShareSingleUtils.ShareResult.UPLOAD_TO_THIRD_PLATFORM_STAY_INSTA);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onFail(int errorCode) {
                AirShareResultEvent event = new AirShareResultEvent(eventId);
                event.setErrorCode(ShareAppConstants.ErrorCode.SHARE_GOOGLE_STREET_VIEW_UPLOAD_FAIL);
                event.setError(errorCode);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onProgress(float progress) {
                AirShareProgressEvent event = new AirShareProgressEvent(eventId);
                event.setErrorCode(0);
                event.setProgress(progress);
                EventBus.getDefault().post(event);
            }
        });
    }

    @Override
    public void stopShare() {
        // Stopping is handed to the shared manager singleton, so it does not depend on any state
        // in this object.
        GoogleStreetViewManager.getInstance().stopUploadPhoto();
    }

    //get google street view permission
    class GoogleStreetViewPermissionTask extends AsyncTask<String, Integer, Integer> {


        /**
         * -21010 means the consent screen has already been opened, so the result comes later
         * through onLoginResult with code 1029 and nothing is reported here; 0 is success and any
         * other value goes to onFail.
         */
        @Override
        protected void onPostExecute(Integer ret) {
            if (ret == -21010) {
                // 等待授权
                return;
            } else if (ret == 0) {
                if (mILoginListener != null) {
                    mILoginListener.onSuccess();
                }
            } else {
                //授权失败
                if (mILoginListener != null) {
                    mILoginListener.onFail(ret);
                }
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Starts at 0, so a token obtained without any exception returns success.
            int ret = 0;
            GoogleAccountCredential credential =
                    GoogleAccountCredential.usingOAuth2(FrameworksApplication.getInstance(), Arrays.asList("https://www.googleapis.com/auth/streetviewpublish"));

            credential.setBackOff(new ExponentialBackOff());
            // The account is rebuilt from the name and type saved after the picker.
            credential.setSelectedAccount(new Account(SharedPreferenceUtils.getString("google_street_view_key_account_name", null),
                    SharedPreferenceUtils.getString("google_street_view_key_account_type", null)));
            // UserRecoverableAuthException is a subclass of GoogleAuthException, so its catch must
            // come first or a consent request would be reported as a fatal error.
            try {
                // getToken blocks while it talks to Google, which is why this runs in
                // doInBackground.
                mToken = credential.getToken();
                sLogger.i("Token obtained");
            } catch (UserRecoverableAuthException userAuthEx) {
                // Sentinel that onPostExecute checks to stay silent while consent is pending.
                ret = -21010;
                // Start the user recoverable action using the intent returned by
                // getIntent()
                mActivity.startActivityForResult(
                        userAuthEx.getIntent(),
                        1029);
                userAuthEx.printStackTrace();
            } catch (GoogleAuthException fatalException) {
                // Some other type of unrecoverable exception has occurred.
                ret = FrameworksAppConstants.ErrorCode.NETWORK_ERROR;
                fatalException.printStackTrace();
            } catch (IOException e) {
                // Auth failures and I/O failures both become the same network error code for the
                // listener.
                ret = FrameworksAppConstants.ErrorCode.NETWORK_ERROR;
                e.printStackTrace();
            }
            return ret;
        }
    }
}
