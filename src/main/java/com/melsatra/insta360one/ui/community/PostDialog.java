/*
 * Full-screen dialog with four ways to start a community post: the app gallery with all files or
 * only UNPANORAMA ones, the system picker for an image or video, or the capture screen. Showing
 * and every dismissal run through a circular-reveal animation on mBackground, and the real
 * dismissal happens only when the closing animation ends. A file picked through the system picker
 * is cached as the current AirWork and starts a login on the community share target. The dialog
 * then waits on EventBus for the AirLoginEvent whose id matches mShareEventId and opens
 * ShareEditActivity. Result code 1000 from the gallery or the edit screen closes the dialog.
 */
package com.melsatra.insta360one.ui.community;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import butterknife.Bind;
import butterknife.ButterKnife;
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

public class PostDialog extends DialogFragment {

    @Bind(R.id.post_dialog_background)
    ConstraintLayout mBackground;

    /**
     * Request code for the system picker. The app screens use the literals 1028 (gallery) and 1027
     * (share edit), so these three values must stay distinct for onActivityResult to route each
     * result.
     */
    private final int SYSTEM_GALLERY_REQUEST = 1;

    /**
     * Set together with mShareEventId when a picked file starts a login, and read back in
     * onAirLoginEvent; mShareEventId stays 0 until the first picker result assigns it.
     */
    private ShareTarget mShareTarget;
    /**
     * Optional tag passed on as the share_tag extra to the gallery and the edit screen; when it is
     * null the extra is left out.
     */
    private String mShareTag;
    private int mShareEventId;

    /**
     * Opens the app gallery with the ALL category. The result returns under request code 1028, and
     * only result code 1000 closes the dialog.
     */
    @OnClick(R.id.post_dialog_group1)
    public void onClickGallery360() {
        Intent intent = new Intent(getActivity(), GalleryShareActivity.class);
        intent.putExtra("search_dirs_folder_name", AirApplication.getInstance().getString(R.string.please_select_a_file_for_share));
        intent.putExtra("file_list_categories", new String[]{AirFileManager.Category.ALL.name()});
        if (mShareTag != null) {
            intent.putExtra("share_tag", mShareTag);
        }
        startActivityForResult(intent, 1028);
    }

    /**
     * Same as onClickGallery360, except the gallery is limited to the UNPANORAMA category.
     */
    @OnClick(R.id.post_dialog_group2)
    public void onClickGalleryUnPano() {
        Intent intent = new Intent(getActivity(), GalleryShareActivity.class);
        intent.putExtra("search_dirs_folder_name", AirApplication.getInstance().getString(R.string.please_select_a_file_for_share));
        intent.putExtra("file_list_categories", new String[]{AirFileManager.Category.UNPANORAMA.name()});
        if (mShareTag != null) {
            intent.putExtra("share_tag", mShareTag);
        }
        startActivityForResult(intent, 1028);
    }

    @OnClick(R.id.post_dialog_group3)
    public void onClickGalleryLocal() {
        // setType takes a single MIME type, so it is given the wildcard and the allowed families
        // go in EXTRA_MIME_TYPES.
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});//让你可以选择视频或图片
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, SYSTEM_GALLERY_REQUEST);
    }

    /**
     * Uses plain startActivity, so no result comes back and nothing here dismisses the dialog.
     */
    @OnClick(R.id.post_dialog_group4)
    public void onClickCapture() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivity(intent);
    }

    /**
     * Closes through the exit animation rather than dismissing at once.
     */
    @OnClick(R.id.post_dialog_close)
    public void onClickClose() {
        dismissAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreateView, so login events stop reaching this fragment
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subscribing here, before any picker can be launched, means the dialog already listens
        // when a login started from onActivityResult reports back.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.dialog_post, null);
        // Fills mBackground and wires the click handlers; both animation methods use mBackground,
        // so they need this bind to have run first.
        ButterKnife.bind(this, view);

        //去掉标题栏
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //设置背景为透明
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //去掉Dialog的灰色背景
        getDialog().getWindow().setDimAmount(0.f);
        //设置点击外部不能取消
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showAnimation();
    }

    /**
     * The size is written before super.onStart shows the dialog, so it opens at the full
     * application size; for example, an application area of 1080x1920 gives a 1080x1920 window.
     */
    @Override
    public void onStart() {
        //设置弹窗为全屏
        int[] size = SystemUtils.getApplicationSize(getActivity());
        int width = size[0];
        int height = size[1];

        getDialog().getWindow().getAttributes().width = width;
        getDialog().getWindow().getAttributes().height = height;

        //设置Dialog显示在屏幕中央
        getDialog().getWindow().setGravity(Gravity.CENTER);
        super.onStart();
    }

    /**
     * Both dismissal entry points go through the exit animation. When the animation ends it calls
     * the superclass dismissAllowingStateLoss directly, so these overrides do not run again.
     */
    @Override
    public void dismiss() {
        dismissAnimation();
    }

    @Override
    public void dismissAllowingStateLoss() {
        dismissAnimation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // System picker result: the returned Uri is turned into a file path, and the file must
            // exist before anything is cached.
            case SYSTEM_GALLERY_REQUEST:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        AirWork work = new AirWork();
                        String path = CommunityUtils.getPathFormUri(getActivity(), uri);
                        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                            AirToast toast = new AirToast()
                                    .setInfoText(R.string.share_resource_not_found)
                                    .setType(AirToast.Type.Error);
                            ((BaseActivity) getActivity()).showToast(toast);
                            // Leaves the switch, so no work is cached and no login starts.
                            break;
                        }
                        LocalWork localWork = new LocalWork(path);
                        work.setLocalWork(localWork);
                        // Cached before the login starts, so it is in place by the time
                        // onAirLoginEvent opens the edit screen.
                        AirFileManager.getInstance().setAirWorkCache(work);

                        mShareTarget = AirShareManager.getInstance().getCommunityShareTarget();
                        // The id is kept so that onAirLoginEvent can ignore login events that
                        // carry any other id.
                        mShareEventId = AirApplication.getInstance().getEventId();
                        mShareTarget.login(mShareEventId, getActivity());
                    }
                }
                break;
            // 1027 is the edit screen opened after a successful login and 1028 is the app gallery.
            // Result code 1000 from either closes the dialog; any other result leaves it open.
            case 1027:
                if (resultCode == 1000) {
                    dismissAnimation();
                }
                break;
            case 1028:
                if (resultCode == 1000) {
                    dismissAnimation();
                }
                break;
        }
    }

    /**
     * Grows mBackground as a circle whose centre is dp2px(44) in from the right edge and
     * dp2px(100) up from the bottom of the application area, with the radius going from 0 to 2000
     * px over 250 ms. For example, in a 1080x1920 area where dp2px gives 132 and 300, the centre
     * is (948, 1620).
     */
    private void showAnimation() {
        if (Build.VERSION.SDK_INT >= 21) {
            // Posting waits until the view is attached and laid out; a circular reveal cannot
            // start on a detached view.
            mBackground.post(new Runnable() {
                @Override
                public void run() {
                    mBackground.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= 21) {
                        int x = SystemUtils.getApplicationSize(getActivity())[0] - SystemUtils.dp2px(44);
                        int y = SystemUtils.getApplicationSize(getActivity())[1] - SystemUtils.dp2px(100);
                        final Animator animator = ViewAnimationUtils.createCircularReveal(mBackground, x, y, 0, 2000);
                        animator.setDuration(250);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.start();
                    }
                }
            });
        } else {
            mBackground.setVisibility(View.VISIBLE);
            Animation animation = new TranslateAnimation(0, 0, SystemUtils.getScreenSize()[1], 0);
            animation.setDuration(250);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.start();
        }
    }

    /**
     * Runs the reveal in reverse from the same centre, shrinking the radius from 2000 to 0. The
     * dialog stays on screen for the 250 ms and is dismissed only in onAnimationEnd.
     */
    private void dismissAnimation() {
        if (Build.VERSION.SDK_INT >= 21) {
            int x = SystemUtils.getApplicationSize(getActivity())[0] - SystemUtils.dp2px(44);
            int y = SystemUtils.getApplicationSize(getActivity())[1] - SystemUtils.dp2px(100);
            final Animator animator = ViewAnimationUtils.createCircularReveal(mBackground, x, y, 2000, 0);
            animator.setDuration(250);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mBackground.setVisibility(View.GONE);
                    // The explicit super call is needed: calling dismissAllowingStateLoss on this
                    // would re-enter dismissAnimation and start another animation instead of
                    // closing.
                    PostDialog.super.dismissAllowingStateLoss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        } else {
            // Below API 21, mBackground slides down by the height of the application area and then
            // dismisses the same way.
            Animation animation = new TranslateAnimation(0, 0, 0, SystemUtils.getApplicationSize(getActivity())[1]);
            animation.setDuration(250);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // This listener is set on an animation that runs on mBackground.
                    PostDialog.super.dismissAllowingStateLoss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mBackground.startAnimation(animation);
        }
    }

    /**
     * The tag is read when each screen is launched, so it must be set before the user picks an
     * option for it to be passed on.
     */
    public void setShareTag(String shareTag) {
        this.mShareTag = shareTag;
    }

    /**
     * Delivered on the main thread, so starting activities and showing toasts here is allowed.
     * Code 0 opens the edit screen, code 2 is ignored, and any other code shows a toast built from
     * login_tip with the platform name, followed by the error message when one is present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirLoginEvent(AirLoginEvent event) {
        // Drops events from logins that this dialog did not start through onActivityResult.
        if (mShareEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    // The target that just logged in becomes the active share target before the
                    // edit screen starts.
                    AirShareManager.getInstance().setShareTarget(mShareTarget);
                    Intent intent = new Intent(getActivity(), ShareEditActivity.class);
                    if (mShareTag != null) {
                        intent.putExtra("share_tag", mShareTag);
                    }
                    startActivityForResult(intent, 1027);
                    break;
                case 2:
                    break;
                default:
                    AirToast toast = new AirToast()
                            .setErrorCode(event.getErrorCode())
                            .setInfoText(getString(R.string.login_tip, event.getPlatform()) + (TextUtils.isEmpty(event.getErrorMsg()) ? "" : event.getErrorMsg()));
                    ((BaseActivity) getActivity()).showToast(toast);
                    break;
            }
        }
    }
}
