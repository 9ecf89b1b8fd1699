/*
 * Shows a full-screen post picker over the current screen and routes the chosen source to a share.
 * Two buttons open the in-app gallery under request code 1028 (all categories, or UNPANORAMA
 * only), one opens the system content picker under SYSTEM_GALLERY_REQUEST, and one starts capture
 * through the community dependency. onActivityResult turns a picked system file into an AirWork,
 * caches it and passes it to the community share target, while a 1019 result from the in-app
 * gallery just closes the screen. Opening runs showAnimation; the close button, a successful share
 * and a 1019 result all close through dismissAnimation, which calls finish only when its animation
 * ends.
 */
package com.melsatra.insta360.community.ui.community;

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
import android.widget.TextView;

import com.melsatra.insta360.Groups;
import com.melsatra.insta360.IGroupsDependency;
import com.melsatra.insta360.R;
import com.melsatra.insta360.community.CommunityInstance;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.AirToast;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.LocalWork;
import com.melsatra.insta360.ui.gallery.GalleryShareActivity;
import com.melsatra.insta360.util.SystemUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class PostShareActivity extends FrameworksActivity {

    /**
     * Request code for the system picker; it differs from 1028, which the in-app gallery buttons
     * use, so onActivityResult can tell the two results apart.
     */
    private final int SYSTEM_GALLERY_REQUEST = 0x01;

    /**
     * Optional tag from the launching intent; it is forwarded to the in-app gallery and to the
     * share call, and left out of the gallery intent when null.
     */
    private String mShareTag;

    /**
     * Root view that both animations act on; it is made visible when the reveal starts and set to
     * GONE when the closing reveal ends.
     */
    ConstraintLayout mBackground;

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts this screen with the given tag and suppresses the transition so only the reveal in
     * showAnimation is seen. The context must be an Activity, because it is cast to one for
     * overridePendingTransition.
     */
    public static void launch(Context context, String tag) {
        Intent intent = new Intent(context, PostShareActivity.class);
        intent.putExtra("share_tag", tag);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestFeature has to run before any content is set, so the window setup comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // With no background, no dim and no window animations, the screen behind stays visible
        // until mBackground is revealed.
        getWindow().setBackgroundDrawable(null);
        getWindow().setDimAmount(0);
        getWindow().setWindowAnimations(-1);
        // Window transitions exist only from Lollipop, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(null);
            getWindow().setExitTransition(null);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_post);

        // init string
        ((TextView) findViewById(R.id.dialog_post_tv1)).setText(FrameworksStringUtils.getInstance().getString(
                R.string.gallery_360));
        ((TextView) findViewById(R.id.post_dialog_title)).setText(FrameworksStringUtils.getInstance().getString(
                R.string.post_work));
        ((TextView) findViewById(R.id.dialog_post_tv4)).setText(FrameworksStringUtils.getInstance().getString(
                R.string.capture));
        ((TextView) findViewById(R.id.dialog_post_tv3)).setText(FrameworksStringUtils.getInstance().getString(
                R.string.gallery_local));
        ((TextView) findViewById(R.id.dialog_post_tv2)).setText(FrameworksStringUtils.getInstance().getString(
                R.string.animation_screenshot));
        ((TextView) findViewById(R.id.post_dialog_title2)).setText(FrameworksStringUtils.getInstance().getString(
                R.string.from_capture
        ));
        ((TextView) findViewById(R.id.post_dialog_title1)).setText(FrameworksStringUtils.getInstance().getString(
                R.string.from_gallery
        ));
        // Must be found before showAnimation runs at the end of onCreate, since the animation
        // reads this field.
        mBackground = (ConstraintLayout) findViewById(R.id.post_dialog_background);

        // Opens the in-app gallery for any category; a 1019 result under request 1028 closes this
        // screen.
        findViewById(R.id.post_dialog_group1).setOnClickListener(view -> {
            Intent intent = new Intent(this, GalleryShareActivity.class);
            intent.putExtra("search_dirs_folder_name", FrameworksStringUtils.getInstance()
                    .getString(com.melsatra.insta360.community.R.string.please_select_a_file_for_share));
            intent.putExtra("file_list_categories",
                    new String[]{AirFileManager.Category.ALL.name()});
            if (mShareTag != null) {
                intent.putExtra("share_tag", mShareTag);
            }
            startActivityForResult(intent, 1028);
        });
        // Same as the first button, but the gallery is limited to the UNPANORAMA category.
        findViewById(R.id.post_dialog_group2).setOnClickListener(view -> {
            Intent intent = new Intent(this, GalleryShareActivity.class);
            intent.putExtra("search_dirs_folder_name", FrameworksStringUtils.getInstance()
                    .getString(com.melsatra.insta360.community.R.string.please_select_a_file_for_share));
            intent.putExtra("file_list_categories",
                    new String[]{AirFileManager.Category.UNPANORAMA.name()});
            if (mShareTag != null) {
                intent.putExtra("share_tag", mShareTag);
            }
            startActivityForResult(intent, 1028);
        });
        findViewById(R.id.post_dialog_group3).setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // The picker is opened for any type and narrowed to videos and images by the
            // EXTRA_MIME_TYPES list.
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
            // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for a content URI that can be opened
            // as a stream; the pick comes back under SYSTEM_GALLERY_REQUEST.
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, SYSTEM_GALLERY_REQUEST);
        });
        // Capture is started on top of this screen, which stays open.
        findViewById(R.id.post_dialog_group4).setOnClickListener(view -> CommunityInstance.getInstance()
                .getCommunityDependency().launchCapture(this));

        findViewById(R.id.post_dialog_close).setOnClickListener(view -> dismissAnimation());

        // Read after the listeners are set, which works because they read mShareTag only when
        // clicked.
        mShareTag = getIntent().getStringExtra("share_tag");

        showAnimation();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SYSTEM_GALLERY_REQUEST:
                // A cancelled pick, or a result without data or URI, falls through with no
                // feedback.
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        final AirWork airWork = new AirWork();
                        // The URI is mapped to a file path; an empty path, or a path with no file
                        // behind it, ends in the error toast instead of a share.
                        String path = CommunityUtils.getPathFormUri(this, uri);
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            LocalWork localWork = new LocalWork(path);
                            airWork.setLocalWork(localWork);
                            // The work is cached in AirFileManager before the share starts.
                            AirFileManager.getInstance().setAirWorkCache(airWork);
                            // Shares the single work to the id of the COMMUNITY share target,
                            // carrying mShareTag.
                            Groups.getInstance().shareShareSingle(this,
                                    Groups.getInstance().shareGetShareTargetId(IGroupsDependency.ShareTarget.COMMUNITY),
                                    airWork, mShareTag, new IGroupsDependency.IOnShareListener() {
                                        @Override
                                        public void onLoginResult(int errorCode, String shareTargetId,
                                                                  String sharePlatform) {

                                        }

                                        @Override
                                        public void onShareResult(int errorCode, String shareTargetId,
                                                                  String sharePlatform,
                                                                  String shareResultToast) {
                                            // Only errorCode 0 closes the screen; any other code
                                            // leaves it open so the user can pick again, and login
                                            // results are ignored.
                                            switch (errorCode) {
                                                case 0:
                                                    dismissAnimation();
                                                    break;
                                            }
                                        }
                                    });
                        } else {
                            AirToast airToast = new AirToast().setInfoText(
                                    R.string.share_resource_not_found).setType(AirToast.Type.Error);
                            showToast(airToast);
                        }
                    }
                }
                break;
            // Result of either in-app gallery button; only result code 1019 closes the screen, and
            // any other result, cancel included, keeps it open.
            case 1028:
                switch (resultCode) {
                    case 1019:
                        dismissAnimation();
                        break;
                }
                break;
        }
    }

    /**
     * From Lollipop on, grows mBackground with a circular reveal; on older versions it shows the
     * background directly.
     */
    private void showAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Posted so the reveal is created after the view is laid out and attached, which
            // createCircularReveal needs.
            mBackground.post(new Runnable() {
                @Override
                public void run() {
                    mBackground.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The reveal centre sits 44dp from the right and 100dp from the bottom of
                        // the application area; on a 1080x1920 area at 3 px per dp that is (948,
                        // 1620). The radius grows from 0 to 2000 px in 250 ms.
                        int cx = SystemUtils.getApplicationSize(PostShareActivity.this)[0] - SystemUtils.dp2px(44);
                        int cy = SystemUtils.getApplicationSize(PostShareActivity.this)[1] - SystemUtils.dp2px(100);
                        Animator animator = ViewAnimationUtils.createCircularReveal(mBackground, cx, cy, 0, 2000);
                        animator.setDuration(250);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.start();
                    }
                }
            });
        } else {
            // Before Lollipop the background is shown at once.
            mBackground.setVisibility(View.VISIBLE);
            Animation animation = new TranslateAnimation(0, 0, CommunityUtils.getScreenSize()[1], 0);
            animation.setDuration(250);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.start();
        }
    }

    /**
     * Reverses the opening: it shrinks mBackground from radius 2000 to 0 around the same centre as
     * showAnimation, or slides it down by the application height on older versions. finish is
     * called only when the animation ends, so the screen does not vanish mid-animation.
     */
    private void dismissAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int cx = SystemUtils.getApplicationSize(this)[0] - SystemUtils.dp2px(44);
            int cy = SystemUtils.getApplicationSize(this)[1] - SystemUtils.dp2px(100);
            Animator animator = ViewAnimationUtils.createCircularReveal(mBackground, cx, cy, 2000, 0);
            animator.setDuration(250);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Set to GONE before finish so nothing of the background is drawn while the
                    // activity closes.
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
            // This animation runs on mBackground, and finish runs from its end callback.
            Animation animation = new TranslateAnimation(0, 0, 0, SystemUtils.getApplicationSize(this)[1]);
            animation.setDuration(250);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Before Lollipop, the end of the slide is what closes the screen.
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
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
