/*
 * Shows the newest work of the chosen category as a round thumbnail and, for reloads requested
 * through load(), briefly enlarges it with a sector progress sweep. Each setCategory or load call
 * queues a LoadTask holding the head of the category's work list and an animation flag.
 * processNextLoadTask runs one task at a time, guarded by mIsLoadingTask, and hands the image to
 * ImageFetcher with a per-request callback that adds gyro rotation and style filter. When the
 * bitmap lands, the thumbnail listener either ends the task at once or posts to AnimatorHandler,
 * which grows the view, later shrinks it, and only then ends the task. Clicks report a small or
 * large thumb depending on which click listener the animations last installed.
 */
package com.melsatra.insta360one.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FilterNameUtils;
import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;
import com.melsatra.insta360one.R;
import com.melsatra.insta360one.model.application.AirApplication;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.model.manager.model.AirWork;
import com.melsatra.insta360one.model.manager.model.Work;
import com.melsatra.insta360one.ui.base.LayoutId;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.rajawali3d.math.Matrix4;

@LayoutId(R.layout.view_capture_thumb)
public class CaptureThumb extends FrameLayout {

    /**
     * Scale range of the whole view; both animations run between these bounds, and the sector
     * percent is the current scale's position inside this range.
     */
    private static final float SMALL_SCALE = 1.0F;
    private static final float LARGE_SCALE = 1.5F;

    @Bind(R.id.capture_thumb_rounded_image)
    CaptureRoundedImageView mThumbnail;
    @Bind(R.id.capture_thumb_sector_progress)
    SectorProgressView mSectorProgress;

    private IOnCaptureThumbClickedListener mIOnCaptureThumbClickedListener;
    private AirFileManager.Category mCategory;
    /**
     * FIFO queue of pending reloads; a task added while another runs waits here until the running
     * one ends.
     */
    private ArrayList<LoadTask> mLoadTaskList;
    /**
     * True from the moment a task is taken until its bitmap is shown (no animation) or the shrink
     * animation ends; while true, processNextLoadTask only returns.
     */
    private boolean mIsLoadingTask;
    /**
     * Copied from the running task so the bitmap listener knows whether to finish immediately or
     * start the grow animation.
     */
    private boolean mNeedAnimation;

    private AnimatorHandler mHandler;

    public CaptureThumb(Context context, AttributeSet attrs) {
        super(context, attrs);

        // LayoutId
        LayoutId contentView = getClass().getAnnotation(LayoutId.class);
        // Inflation happens only when the annotation is present, and must precede
        // ButterKnife.bind, which looks the child views up by id.
        if (contentView != null) {
            int contentViewLayoutId = contentView.value();
            LayoutInflater.from(getContext()).inflate(contentViewLayoutId, this);
        }

        // Must run before the listener setup below, which dereferences mThumbnail and
        // mSectorProgress.
        ButterKnife.bind(this);

        mHandler = new AnimatorHandler(this);
        mLoadTaskList = new ArrayList<>();

        // Called by the thumbnail once a bitmap has been set on it; this is where the running task
        // either ends or moves on to the animation.
        mThumbnail.setAfterSetImageBitmapListener(new CaptureRoundedImageView.IAfterSetImageBitmapListener() {
            @Override
            public void afterSetImageBitmap() {
                // Reverses the GONE set while the load was in progress, so the old image is not
                // seen during loading.
                mThumbnail.setVisibility(VISIBLE);
                if (mNeedAnimation) {
                    Message message = Message.obtain();
                    message.what = AnimatorHandler.MSG_SMALL_TO_LARGE_ANIMATOR;
                    mHandler.sendMessage(message);
                } else {
                    // Without animation the task ends here, and the next queued task, if any,
                    // starts.
                    mIsLoadingTask = false;
                    processNextLoadTask();
                }
            }
        });
        // Initial click reports a small thumb; the grow and shrink animations later swap this
        // listener for large and back.
        mThumbnail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIOnCaptureThumbClickedListener != null) {
                    mIOnCaptureThumbClickedListener.onClickSmallThumb();
                }
            }
        });
        // let OnClickListener get call
        mSectorProgress.setClickable(false);

    }

    private static final Logger sLogger = Logger.getLogger(CaptureThumb.class);

    // category change, reload without animation
    public void setCategory(AirFileManager.Category category) {
        // load dereferences mCategory, so setCategory must be called before the first load().
        mCategory = category;

        load(false);
    }

    // reload with animation
    public void load() {
        load(true);
    }

    /**
     * The work is read from the list when the task is queued, not when it runs; for example, an
     * empty list yields a task with a null work, which clears the thumbnail when processed.
     */
    private void load(boolean needAnimation) {
        sLogger.d("load, needAnimation " + needAnimation);

        LoadTask loadTask = new LoadTask();
        // Only element 0 of the category's list is used.
        ArrayList<AirWork> airWorkList = AirFileManager.getInstance().getAirWorkList(mCategory.name());
        if (airWorkList.size() == 0) {
            loadTask.mAirWork = null;
        } else {
            loadTask.mAirWork = airWorkList.get(0);
        }
        loadTask.mNeedAnimation = needAnimation;
        mLoadTaskList.add(loadTask);

        processNextLoadTask();
    }

    private void processNextLoadTask() {
        // The running task calls back into this method when it ends, so returning here does not
        // lose the queued task.
        if (mIsLoadingTask) {
            sLogger.d("processNextLoadTask, but wait for the previous task finish");
            return;
        }

        if (mLoadTaskList.size() == 0) {
            sLogger.d("processNextLoadTask, but no more load task");
            return;
        }

        sLogger.d("processNextLoadTask, do it");

        mIsLoadingTask = true;

        // Takes the head of the queue, so tasks run in the order they were added.
        LoadTask loadTask = mLoadTaskList.get(0);
        mLoadTaskList.remove(0);

        final AirWork airWork = loadTask.mAirWork;
        mNeedAnimation = loadTask.mNeedAnimation;

        // Since && binds tighter than ||, this branch is taken for a null work, or for a work with
        // neither a local nor a camera source; the thumbnail is cleared to transparent and the
        // task ends at once.
        if (airWork == null || airWork.getLocalWork() == null && airWork.getCameraWork() == null) {
            mThumbnail.setImageResource(R.color.transparent);

            mIsLoadingTask = false;
            // Recursion drains the queue; each call removes one task, so the depth is bounded by
            // the queue length.
            processNextLoadTask();
        } else {
            // Drops any animation messages still queued on the handler before the view is reset to
            // small scale.
            mHandler.removeCallbacksAndMessages(null);
            mThumbnail.setVisibility(GONE);
            setScaleX(SMALL_SCALE);
            setScaleY(SMALL_SCALE);

            // Requested decode size is 720 by 360 dp converted to pixels, a 2:1 frame.
            ImageFetcher.getInstance().setImageSize(SystemUtils.dp2px(720), SystemUtils.dp2px(360));
            // RAW works get a translucent black tint over the image; others have any earlier tint
            // removed, since the view is reused across tasks.
            if (airWork.getDetailType() == Work.DetailType.RAW) {
                mThumbnail.setColorFilter(0x4D000000, PorterDuff.Mode.SRC_ATOP);
            } else {
                mThumbnail.clearColorFilter();
            }

            // load
            if (airWork.getLocalWork() != null) {
                // The callback is registered under the same key before loadImage so it can adjust
                // the request when ImageFetcher enqueues it: it adds the gyro rotation as a post
                // matrix and the style filter, but only when the request input matches this work's
                // URL.
                ImageFetcher.getInstance().setOnEnqueueRequestCallback(airWork.getUrl(), new ImageFetcher.OnEnqueueRequestCallback() {
                    @Override
                    public void request(Request request) {
                        if (airWork.getUrl().equals(request.getInput())) {
                            if (airWork.isGyroEnabled()) {
                                CImageGyroController ctrl = new CImageGyroController(airWork.getGyro());
                                Matrix4 mt = ctrl.getGyroQuaternion().toRotationMatrix();
                                request.setPostMatrix(mt);
                            }

                            // A null result means no filter of that name exists, and the request
                            // is left without an extra filter.
                            GPUImageFilter filter = FilterNameUtils.getFilterByName(AirApplication.getInstance(), airWork.getStyleFilter().getFilterName());
                            if (filter != null) {
                                request.setExtraGPUImageFilter(filter);
                            }
                        }
                        // Removes the callback for this input whether or not it matched.
                        ImageFetcher.getInstance().setOnEnqueueRequestCallback(request.getInput(), null);
                    }
                });
                // The target is mThumbnail, whose bitmap listener continues the task.
                ImageFetcher.getInstance().loadImage(airWork.getUrl(), mThumbnail);
            } else {
                // Same per-request adjustment as the local branch, keyed on the thumb source path.
                ImageFetcher.getInstance().setOnEnqueueRequestCallback(airWork.getThumbSourcePath(), new ImageFetcher.OnEnqueueRequestCallback() {
                    @Override
                    public void request(Request request) {
                        if (airWork.getThumbSourcePath().equals(request.getInput())) {
                            if (airWork.isGyroEnabled()) {
                                CImageGyroController ctrl = new CImageGyroController(airWork.getGyro());
                                Matrix4 mt = ctrl.getGyroQuaternion().toRotationMatrix();
                                request.setPostMatrix(mt);
                            }

                            GPUImageFilter filter = FilterNameUtils.getFilterByName(AirApplication.getInstance(), airWork.getStyleFilter().getFilterName());
                            if (filter != null) {
                                request.setExtraGPUImageFilter(filter);
                            }
                        }
                        ImageFetcher.getInstance().setOnEnqueueRequestCallback(request.getInput(), null);
                    }
                });
                ImageFetcher.getInstance().loadImage(airWork.getThumbSourcePath(), mThumbnail);
            }
        }


    }

    /**
     * Drives the grow and shrink animations; holding the view weakly means messages arriving after
     * the view is gone are simply ignored.
     */
    private static class AnimatorHandler extends Handler {

        // message key
        private static final int MSG_SMALL_TO_LARGE_ANIMATOR = 0;
        private static final int MSG_LARGE_TO_SMALL_ANIMATOR = 1;

        /**
         * Delay from the start of the grow to the start of the shrink: the grow runs 0 to 300 ms,
         * the shrink 5000 to 5300 ms, so the view stays large about 4.7 seconds.
         */
        private static final int ENLARGE_TIME = 5000;
        private static final int ANIMATION_TIME_MILLIS = 300;

        private WeakReference<CaptureThumb> mWeakCaptureThumb;

        private AnimatorHandler(CaptureThumb thumb) {
            mWeakCaptureThumb = new WeakReference<>(thumb);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final CaptureThumb captureThumb = mWeakCaptureThumb.get();
            if (captureThumb != null) {
                switch (msg.what) {
                    // Grows the whole view from 1.0 to 1.5 scale over ANIMATION_TIME_MILLIS.
                    case MSG_SMALL_TO_LARGE_ANIMATOR:
                        PropertyValuesHolder pvhX1 = PropertyValuesHolder.ofFloat("scaleX", SMALL_SCALE, LARGE_SCALE);
                        PropertyValuesHolder pvhY1 = PropertyValuesHolder.ofFloat("scaleY", SMALL_SCALE, LARGE_SCALE);
                        ObjectAnimator objectAnimator1 = new ObjectAnimator();
                        objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(captureThumb, pvhX1, pvhY1);
                        objectAnimator1.setDuration(ANIMATION_TIME_MILLIS);
                        objectAnimator1.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                // While enlarged, a click reports a large thumb.
                                captureThumb.mThumbnail.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (captureThumb.mIOnCaptureThumbClickedListener != null) {
                                            captureThumb.mIOnCaptureThumbClickedListener.onClickLargeThumb();
                                        }
                                    }
                                });
                                // The sector overlay is shown only for the grow, then hidden and
                                // reset to zero at its end.
                                captureThumb.mSectorProgress.setVisibility(VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                captureThumb.mSectorProgress.setVisibility(GONE);
                                captureThumb.mSectorProgress.setPercent(0.0F);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        objectAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                // Maps the animated scale to 0..1: a value of 1.25 gives (1.25 -
                                // 1.0) / 0.5 = 0.5.
                                float percent = ((float) (valueAnimator.getAnimatedValue()) - SMALL_SCALE) / (LARGE_SCALE - SMALL_SCALE);
                                sLogger.v("sector progress " + percent);
                                captureThumb.mSectorProgress.setPercent(percent);
                            }
                        });
                        objectAnimator1.start();

                        Message message = Message.obtain();
                        message.what = MSG_LARGE_TO_SMALL_ANIMATOR;
                        // Posted when the grow starts, so the ENLARGE_TIME delay counts from then.
                        sendMessageDelayed(message, ENLARGE_TIME);
                        break;
                    case MSG_LARGE_TO_SMALL_ANIMATOR:
                        // Shrinks the view back from 1.5 to 1.0 scale.
                        PropertyValuesHolder pvhX2 = PropertyValuesHolder.ofFloat("scaleX", LARGE_SCALE, SMALL_SCALE);
                        PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat("scaleY", LARGE_SCALE, SMALL_SCALE);
                        ObjectAnimator objectAnimator2 = new ObjectAnimator();
                        objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(captureThumb, pvhX2, pvhY2);
                        objectAnimator2.setDuration(ANIMATION_TIME_MILLIS);
                        objectAnimator2.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Restores the small-thumb click once the view is back to normal
                                // size.
                                captureThumb.mThumbnail.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (captureThumb.mIOnCaptureThumbClickedListener != null) {
                                            captureThumb.mIOnCaptureThumbClickedListener.onClickSmallThumb();
                                        }
                                    }
                                });

                                // On the animated path the task ends only here, so a task queued
                                // during the whole grow, hold and shrink waits for this.
                                captureThumb.mIsLoadingTask = false;
                                captureThumb.processNextLoadTask();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });
                        objectAnimator2.start();
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * One queued reload: the work to show, possibly null, and whether to animate after it loads.
     */
    private static class LoadTask {
        private AirWork mAirWork;
        private boolean mNeedAnimation;
    }

    /**
     * Which method is called depends on whether the thumbnail is currently enlarged.
     */
    public interface IOnCaptureThumbClickedListener {
        void onClickSmallThumb();

        void onClickLargeThumb();
    }

    public void setOnCaptureThumbClickedListener(IOnCaptureThumbClickedListener listener) {
        mIOnCaptureThumbClickedListener = listener;
    }

}
