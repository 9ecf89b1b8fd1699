/*
 * A short-lived screen that runs one share step, chosen by the ShareEntry value in its launch
 * intent, and then closes. Album opens the album share screen straight away. Single and Link first
 * log in through the share target held by AirShareManager. Single then opens the edit screen. Link
 * then shares as a link and waits for a matching AirShareResultEvent. The two event-id fields,
 * with -2 meaning nothing is pending, decide which of the target's result hooks receive activity
 * results and new intents, and every outcome is reported back to AirShareManager before the screen
 * finishes.
 */
package com.melsatra.insta360.share.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.event.AirShareResultEvent;
import com.melsatra.insta360.share.model.AirShareManager;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.ui.album.ShareAlbumActivity;
import com.melsatra.insta360.share.ui.single.ShareEditActivity;
import com.melsatra.insta360.share.util.ShareAppConstants;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareEntryActivity extends FrameworksActivity {

    /**
     * Intent extra key for the ShareEntry value; launch writes it and onCreate reads it, so both
     * must use this same key.
     */
    private static final String SHARE_ENTRY = "share_entry";

    /**
     * Enum values are Serializable, so they travel in the intent as a serializable extra that
     * onCreate casts back and switches on.
     */
    public enum ShareEntry {
        Single,
        Album,
        Link
    }

    /**
     * Set only in the Single and Link paths; for Album it stays null, so onActivityResult and
     * onNewIntent forward nothing.
     */
    private ShareTarget mShareTarget;
    // -2 means no pending login / share event
    private int mLoginEventId = -2;
    /**
     * Id handed to shareAsLink; onAirShareResultEvent acts only on events that carry this id.
     */
    private int mShareEventId = -2;

    public static void launch(Context context, ShareEntry entry) {
        // Same as the three-argument launch with no tag, so no "share_tag" extra is written.
        launch(context, entry, null);
    }

    public static void launch(Context context, ShareEntry entry, String shareTag) {
        Intent intent = new Intent(context, ShareEntryActivity.class);
        intent.putExtra(SHARE_ENTRY, entry);
        // The tag is added only when given; the Single path reads it back and passes it on to
        // ShareEditActivity.
        if (shareTag != null) {
            intent.putExtra("share_tag", shareTag);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        ShareEntry entry = (ShareEntry) intent.getSerializableExtra(SHARE_ENTRY);
        // Without a valid entry there is nothing to dispatch, so the screen closes at once.
        if (entry == null) {
            finish();
            return;
        }

        switch (entry) {
            case Single: {
                // share target
                mShareTarget = AirShareManager.getInstance().getShareTarget();
                final String shareTag = intent.getStringExtra("share_tag");
                // Taking an event id before login marks the login as pending, so any activity
                // result produced by the login flow is forwarded to onLoginResult.
                mLoginEventId = FrameworksApplication.getInstance().getEventId();
                mShareTarget.login(this, new ShareTarget.ILoginListener() {
                    @Override
                    public void onSuccess() {
                        // Cleared first so later activity results are no longer routed to the
                        // login handler.
                        mLoginEventId = -2;

                        // start next
                        Intent intent = new Intent(ShareEntryActivity.this, ShareEditActivity.class);
                        if (shareTag != null) {
                            intent.putExtra("share_tag", shareTag);
                        }
                        startActivity(intent);
                        // login result
                        AirShareManager.getInstance().setLoginResult(0);
                        // finish
                        finish();
                    }

                    @Override
                    public void onFail(int errorCode) {
                        mLoginEventId = -2;
                        // login failed
                        AirShareManager.getInstance().setLoginResult(ShareAppConstants.ErrorCode.SHARE_LOGIN_FAIL);
                        // finish
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        mLoginEventId = -2;
                        // login canceled
                        AirShareManager.getInstance().setLoginResult(ShareAppConstants.ErrorCode.SHARE_LOGIN_CANCEL);
                        // finish
                        finish();
                    }
                });
            }
            break;
            case Album: {
                Intent intentToShareAlbum = new Intent(this, ShareAlbumActivity.class);
                startActivity(intentToShareAlbum);
                finish();
            }
            break;
            case Link: {
                // share target
                mShareTarget = AirShareManager.getInstance().getShareTarget();
                // Link path; unlike Single, this screen stays open after a successful login until
                // the link share reports back.
                mLoginEventId = FrameworksApplication.getInstance().getEventId();
                mShareTarget.login(this, new ShareTarget.ILoginListener() {
                    @Override
                    public void onSuccess() {
                        mLoginEventId = -2;

                        // The link parameters are taken from the manager rather than from the
                        // intent, and this activity is attached as the host for the share.
                        IShareApi.ShareParamsLink shareParams = AirShareManager.getInstance().getShareParamsLink();
                        shareParams.mActivity = ShareEntryActivity.this;

                        AirShareManager.getInstance().setLoginResult(0);

                        // A fresh id, so that only the result event for this share matches in
                        // onAirShareResultEvent and closes the screen.
                        mShareEventId = FrameworksApplication.getInstance().getEventId();
                        mShareTarget.shareAsLink(mShareEventId, shareParams);
                    }

                    @Override
                    public void onFail(int errorCode) {
                        mLoginEventId = -2;
                        // login failed
                        AirShareManager.getInstance().setLoginResult(ShareAppConstants.ErrorCode.SHARE_LOGIN_FAIL);
                        // finish
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        mLoginEventId = -2;
                        // login canceled
                        AirShareManager.getInstance().setLoginResult(ShareAppConstants.ErrorCode.SHARE_LOGIN_CANCEL);
                        // finish
                        finish();
                    }
                });
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each login callback resets the login id before a share id is set, so at most one of the
        // two handlers is active for a given result.
        if (mShareTarget != null) {
            if (mLoginEventId != -2) {
                mShareTarget.onLoginResult(requestCode, resultCode, data);
            }
            if (mShareEventId != -2) {
                mShareTarget.onShareResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mShareTarget != null) {
            if (mShareEventId != -2) {
                // A share that returns through a new intent is forwarded with request and result
                // codes of 0, with the intent as its data.
                mShareTarget.onShareResult(0, 0, intent);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirShareResultEvent(AirShareResultEvent event) {
        // Events for other ids are ignored; on a match the event's error code is passed on as the
        // share result and the screen closes.
        if (event.getEventId() == mShareEventId) {
            AirShareManager.getInstance().setShareResult(event.getErrorCode(), null);
            finish();
        }
    }
}
