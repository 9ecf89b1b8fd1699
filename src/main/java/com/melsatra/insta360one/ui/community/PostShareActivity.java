/*
 * Shows a full-window post dialog where the user picks media for a community share: from the
 * in-app gallery (all files or non-panoramic ones), from the system content picker, or by opening
 * capture. The dialog opens and closes with a circular reveal anchored near the lower-right
 * corner, or a slide on older systems, and every close path goes through dismissAnimation, which
 * finishes the activity when the animation ends. A file from the system picker is cached as an
 * AirWork and a login is started on the community share target; the matching AirLoginEvent then
 * opens ShareEditActivity. The share tag given to launch is passed on to each follow-up screen.
 */
package com.melsatra.insta360one.ui.community;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import butterknife.Bind;
import butterknife.OnClick;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirLoginEvent;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.model.manager.AirShareManager;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.model.manager.model.LocalWork;
import com.melsatra.insta360one.model.share.target.ShareTarget;
import com.melsatra.insta360one.ui.base.BaseActivity;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.ui.capture.CaptureActivity;
import com.melsatra.insta360one.ui.community.util.CommunityUtils;
import com.melsatra.insta360one.ui.gallery.GalleryShareActivity;
import com.melsatra.insta360one.ui.share.single.ShareEditActivity;
import com.melsatra.insta360one.ui.view.toast.AirToast;
import com.melsatra.insta360one.util.SystemUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@LayoutId(R.layout.dialog_post)
public class PostShareActivity extends BaseActivity {

    // Request code for picking a file with the system picker.
    private final int SYSTEM_GALLERY_REQUEST = 1;
    /**
     * Root view animated on open and close, filled in by the binder.
     */
    @Bind(R.id.post_dialog_background)
    ConstraintLayout mBackground;
    /**
     * Id handed to the login call so that onAirLoginEvent can ignore login results meant for other
     * screens.
     */
    private int mShareEventId;
    /**
     * Target whose login is in progress; it becomes the manager's active share target only once
     * login succeeds.
     */
    private ShareTarget mShareTarget;

    /**
     * Optional tag from launch, copied into the gallery and share-edit intents only when non-null.
     */
    private String mShareTag;

    /**
     * Opens the in-app gallery limited to the ALL category; a result code of 1019 for request 1028
     * also closes this dialog.
     */
    @OnClick(R.id.post_dialog_group1)
    public void onClickGallery360() {
        Intent intent = new Intent(this, GalleryShareActivity.class);
        intent.putExtra("search_dirs_folder_name", AirApplication.getInstance().getString(R.string.please_select_a_file_for_share));
        intent.putExtra("file_list_categories", new String[]{AirFileManager.Category.ALL.name()});
        if (mShareTag != null) {
            intent.putExtra("share_tag", mShareTag);
        }
        startActivityForResult(intent, 1028);
    }

    /**
     * Same as onClickGallery360 except the gallery is limited to the UNPANORAMA category.
     */
    @OnClick(R.id.post_dialog_group2)
    public void onClickGalleryUnPano() {
        Intent intent = new Intent(this, GalleryShareActivity.class);
        intent.putExtra("search_dirs_folder_name", AirApplication.getInstance().getString(R.string.please_select_a_file_for_share));
        intent.putExtra("file_list_categories", new String[]{AirFileManager.Category.UNPANORAMA.name()});
        if (mShareTag != null) {
            intent.putExtra("share_tag", mShareTag);
        }
        startActivityForResult(intent, 1028);
    }

    /**
     * Asks any app that can open content for one item; the wildcard type plus EXTRA_MIME_TYPES
     * narrows the choice to images and videos. The chosen Uri comes back under
     * SYSTEM_GALLERY_REQUEST.
     */
    @OnClick(R.id.post_dialog_group3)
    public void onClickGalleryLocal() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, SYSTEM_GALLERY_REQUEST);
    }

    /**
     * Capture is started without waiting for a result, so this dialog stays open behind it.
     */
    @OnClick(R.id.post_dialog_group4)
    public void onClickCapture() {
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.post_dialog_close)
    public void onClickClose() {
        dismissAnimation();
    }

    /**
     * Back goes through the animated close instead of finishing at once.
     */
    @Override
    public void onBackPressed() {
        dismissAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts the dialog with no transition. context must be an Activity, because it is cast to one
     * to switch the transition off. A null shareTag leaves mShareTag null later.
     */
    public static void launch(Context context, String shareTag) {
        Intent intent = new Intent(context, PostShareActivity.class);
        intent.putExtra("share_tag", shareTag);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window setup comes before super.onCreate because requestFeature throws once content has
        // been added. A null background and zero dim let the screen underneath show while the
        // reveal plays.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(null);
        getWindow().setDimAmount(0f);
        getWindow().setWindowAnimations(-1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(null);
            getWindow().setExitTransition(null);
        }

        super.onCreate(savedInstanceState);
        mShareTag = getIntent().getStringExtra("share_tag");
        showAnimation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        switch (requestCode) {
            // The picked Uri is turned into a file path. An empty path or a missing file shows an
            // error toast, and the break leaves the switch with nothing cached.
            case SYSTEM_GALLERY_REQUEST:
                if (resultCode == RESULT_OK) {
                    Uri sUri = resultData.getData();
                    if (sUri != null) {
                        AirWork work = new AirWork();
                        String path = CommunityUtils.getPathFormUri(this, sUri);
                        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                            AirToast toast = new AirToast().setInfoText(R.string.share_resource_not_found).setType(AirToast.Type.Error);
                            showToast(toast);
                            break;
                        }
                        LocalWork localWork = new LocalWork(path);
                        work.setLocalWork(localWork);
                        // The work is cached globally before login so that the share screen opened
                        // after a successful login can find it.
                        AirFileManager.getInstance().setAirWorkCache(work);

                        // Each attempt takes a fresh event id. The outcome arrives later through
                        // onAirLoginEvent, not as a return value of login.
                        mShareTarget = AirShareManager.getInstance().getCommunityShareTarget();
                        mShareEventId = AirApplication.getInstance().getEventId();
                        mShareTarget.login(mShareEventId, this);
                    }
                }
                break;
            // Result of ShareEditActivity, which onAirLoginEvent starts; code 1000 closes this
            // dialog as well.
            case 1027:
                if (resultCode == 1000) {
                    dismissAnimation();
                }
                break;
            // Result of either in-app gallery; code 1019 closes this dialog as well.
            case 1028:
                if (resultCode == 1019) {
                    dismissAnimation();
                }
                break;
            default:
                break;
        }
    }

    private void showAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The reveal is posted so it runs once mBackground is attached, because
            // createCircularReveal throws on a detached view.
            mBackground.post(new Runnable() {
                @Override
                public void run() {
                    mBackground.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The centre is offset from the bottom-right corner of the app area: for a
                        // 1080x1920 area where dp2px(44) is 132 and dp2px(100) is 300, it is (948,
                        // 1620). The radius grows from 0 to a fixed 2000 px over 250 ms.
                        int cx = SystemUtils.getApplicationSize(PostShareActivity.this)[0] - SystemUtils.dp2px(44);
                        int cy = SystemUtils.getApplicationSize(PostShareActivity.this)[1] - SystemUtils.dp2px(100);
                        Animator animator = ViewAnimationUtils.createCircularReveal(mBackground, cx, cy, 0, 2000);
                        animator.setDuration(250L);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.start();
                    }
                }
            });
        } else {
            mBackground.setVisibility(View.VISIBLE);
            // Older systems slide in from one screen height below instead.
            Animation animation = new TranslateAnimation(0, 0, SystemUtils.getScreenSize()[1], 0);
            animation.setDuration(250L);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.start();
        }
    }

    private void dismissAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Same centre as showAnimation, but the radius shrinks from 2000 to 0, so closing
            // mirrors opening.
            int cx = SystemUtils.getApplicationSize(this)[0] - SystemUtils.dp2px(44);
            int cy = SystemUtils.getApplicationSize(this)[1] - SystemUtils.dp2px(100);
            Animator animator = ViewAnimationUtils.createCircularReveal(mBackground, cx, cy, 2000, 0);
            animator.setDuration(250L);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // finish runs only when the animation ends; a cancelled animation leaves the
                    // activity open.
                    mBackground.setVisibility(View.GONE);
                    finish();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        } else {
            // Slides the background down by the height of the app area and finishes when the slide
            // ends.
            Animation animation = new TranslateAnimation(0, 0, 0, SystemUtils.getApplicationSize(this)[1]);
            animation.setDuration(250L);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mBackground.startAnimation(animation);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLoginEvent(AirLoginEvent event) {
        // Login results that carry another screen's event id are ignored.
        if (mShareEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            // On success the logged-in target is made the active share target before the editor
            // opens; the editor's result comes back under request 1027.
            case 0:
                AirShareManager.getInstance().setShareTarget(mShareTarget);
                Intent intent = new Intent(this, ShareEditActivity.class);
                if (mShareTag != null) {
                    intent.putExtra("share_tag", mShareTag);
                }
                startActivityForResult(intent, 1027);
                break;
            // Code 2 is dropped without a toast.
            case 2:
                break;
            default:
                // Any other code shows the platform's login tip, followed by the error message
                // when one is present.
                AirToast toast = new AirToast()
                        .setErrorCode(event.getErrorCode())
                        .setInfoText(getString(R.string.login_tip, event.getPlatform()) + (TextUtils.isEmpty(event.getErrorMsg()) ? "" : event.getErrorMsg()));
                showToast(toast);
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The pending transition is turned off after finishing, matching launch, so closing shows
        // only this screen's own animation.
        overridePendingTransition(0, 0);
    }
}
