/*
 * Shows the first work of a chosen category as a thumbnail and, on request, briefly enlarges it
 * with a sector progress overlay. Every load call appends a LoadTask to a queue.
 * processNextLoadTask runs one task at a time, guarded by mIsLoadingTask. For a real work it hides
 * the image, resets the scale and starts an ImageFetcher load, with a one-shot callback that adds
 * gyro rotation and a style filter to the request. When the bitmap arrives, the task ends at once,
 * or AnimatorHandler grows the view, waits, shrinks it and only then frees the queue. setCategory
 * must run before load, which reads mCategory.
 */
package com.melsatra.insta360.ui.view;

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

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.FilterNameUtils;
import com.melsatra.insta360.R;
import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.Work;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;
import com.melsatra.insta360.util.SystemUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.rajawali3d.math.Matrix4;

public class CaptureThumb extends FrameLayout {

    private static final Logger sLogger = Logger.getLogger(CaptureThumb.class);

    CaptureRoundedImageView mThumbnail;
    SectorProgressView mSectorProgress;
    /**
     * Pending loads in FIFO order; processNextLoadTask always takes index 0.
     */
    private ArrayList<LoadTask> mLoadTaskList;
    /**
     * True from the moment a task starts until its end: the bitmap is set for a plain task, or the
     * shrink animation ends for an animated one. While true, new tasks only wait in the queue.
     */
    private boolean mIsLoadingTask;
    /**
     * Animation flag of the task now running, read when its bitmap arrives.
     */
    private boolean mNeedAnimation;

    private AnimatorHandler mHandler;
    private IOnCaptureThumbClickedListener mIOnCaptureThumbClickedListener;
    /**
     * The scale pair must differ, since the progress in the grow animation divides by LARGE_SCALE
     * - SMALL_SCALE.
     */
    private static final float SMALL_SCALE = 1.0F;
    private static final float LARGE_SCALE = 1.5F;

    private AirFileManager.Category mCategory;

    public CaptureThumb(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.view_capture_thumb, this);
        mThumbnail = (CaptureRoundedImageView) findViewById(R.id.capture_thumb_rounded_image);
        mSectorProgress = (SectorProgressView) findViewById(R.id.capture_thumb_sector_progress);

        mHandler = new AnimatorHandler(this);
        mLoadTaskList = new ArrayList<>();

        // Runs once the fetched bitmap is set. An animated task stays busy and hands over to the
        // grow message. Otherwise the task ends here and the next queued one starts.
        mThumbnail.setAfterSetImageBitmapListener(new CaptureRoundedImageView.IAfterSetImageBitmapListener() {
            @Override
            public void afterSetImageBitmap() {
                mThumbnail.setVisibility(View.VISIBLE);
                if (mNeedAnimation) {
                    Message message = Message.obtain();
                    message.what = AnimatorHandler.MSG_SMALL_TO_LARGE_ANIMATOR;
                    mHandler.sendMessage(message);
                } else {
                    mIsLoadingTask = false;
                    processNextLoadTask();
                }
            }
        });

        // Default click reports the small thumb; the animation listeners swap this for the large
        // one and back.
        mThumbnail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIOnCaptureThumbClickedListener != null) {
                    mIOnCaptureThumbClickedListener.onClickSmallThumb();
                }
            }
        });

        // The sector overlay takes no clicks of its own.
        mSectorProgress.setClickable(false);

    }

    /**
     * Sets the category and queues a load without animation.
     */
    public void setCategory(AirFileManager.Category category) {
        mCategory = category;
        load(false);
    }

    public void load() {
        load(true);
    }

    /**
     * Only the first entry of the category's list is used; an empty list yields a null work, which
     * later clears the thumbnail. Repeated calls queue repeated tasks, even for the same work.
     */
    private void load(boolean needAnimation) {
        sLogger.d("load, needAnimation " + needAnimation);
        LoadTask loadTask = new LoadTask();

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
        if (mIsLoadingTask) {
            sLogger.d("processNextLoadTask, but wait for the previous task finish");
            return;
        }

        if (mLoadTaskList.size() == 0) {
            sLogger.d("processNextLoadTask, but no more load task");
            return;
        }
        sLogger.d("processNextLoadTask, do it");

        // Mark busy before any work so that nested calls from callbacks queue instead of starting
        // a second load.
        mIsLoadingTask = true;

        LoadTask loadTask = mLoadTaskList.get(0);
        mLoadTaskList.remove(0);
        final AirWork airWork = loadTask.mAirWork;
        mNeedAnimation = loadTask.mNeedAnimation;

        // A null work, or one with neither a local nor a camera source, clears the image to
        // transparent and ends at once; the recursive call then drains further tasks, one stack
        // frame per such task.
        if (airWork == null || (airWork.getLocalWork() == null && airWork.getCameraWork() == null)) {
            mThumbnail.setImageResource(R.color.transparent);
            mIsLoadingTask = false;
            processNextLoadTask();
        } else {
            // Drops any grow or shrink message still queued, so an earlier animation step cannot
            // run against the new image.
            mHandler.removeCallbacksAndMessages(null);
            // Stays hidden until the bitmap callback shows it, starting from scale 1.0.
            mThumbnail.setVisibility(View.GONE);
            setScaleX(SMALL_SCALE);
            setScaleY(SMALL_SCALE);

            // Requested size is 720 x 360 dp converted to pixels, a 2:1 frame.
            ImageFetcher.getInstance().setImageSize(SystemUtils.dp2px(720.0f), SystemUtils.dp2px(360.0f));

            // RAW works get a black overlay with alpha 0x4d (about 30%); SRC_ATOP draws it only
            // over the image's own pixels.
            if (airWork.getDetailType() == Work.DetailType.RAW) {
                mThumbnail.setColorFilter(0x4d000000, PorterDuff.Mode.SRC_ATOP);
            } else {
                mThumbnail.clearColorFilter();
            }

            // Local works load by URL, others by thumbnail source path. The callback is registered
            // before loadImage so that it is in place when the fetcher enqueues the request.
            if (airWork.getLocalWork() != null) {
                ImageFetcher.getInstance().setOnEnqueueRequestCallback(airWork.getUrl(), new ImageFetcher.OnEnqueueRequestCallback() {
                    @Override
                    public void request(Request request) {
                        // The request is changed only if its input matches this work's key.
                        if (airWork.getUrl().equals(request.getInput())) {
                            // Gyro
                            if (airWork.isGyroEnabled()) {
                                CImageGyroController gyro = new CImageGyroController(airWork.getGyro());
                                // The gyro quaternion becomes a rotation matrix, applied to the
                                // request as a post matrix.
                                Matrix4 match4 = gyro.getGyroQuaternion().toRotationMatrix();
                                request.setPostMatrix(match4);
                            }
                            // Style Filter
                            GPUImageFilter gpuImageFilter = FilterNameUtils.getFilterByName(FrameworksApplication.getInstance(), airWork.getStyleFilter().getFilterName());
                            if (gpuImageFilter != null) {
                                request.setExtraGPUImageFilter(gpuImageFilter);
                            }
                        }
                        // Unregisters itself whether or not the input matched, so each callback
                        // fires at most once.
                        ImageFetcher.getInstance().setOnEnqueueRequestCallback(request.getInput(), null);
                    }
                });
                ImageFetcher.getInstance().loadImage(airWork.getUrl(), mThumbnail);
            } else {
                ImageFetcher.getInstance().setOnEnqueueRequestCallback(airWork.getThumbSourcePath(), new ImageFetcher.OnEnqueueRequestCallback() {
                    @Override
                    public void request(Request request) {
                        if (airWork.getThumbSourcePath().equals(request.getInput())) {
                            // Gyro
                            if (airWork.isGyroEnabled()) {
                                CImageGyroController gyro = new CImageGyroController(airWork.getGyro());
                                Matrix4 match4 = gyro.getGyroQuaternion().toRotationMatrix();
                                request.setPostMatrix(match4);
                            }
                            // Style Filter
                            GPUImageFilter gpuImageFilter = FilterNameUtils.getFilterByName(FrameworksApplication.getInstance(), airWork.getStyleFilter().getFilterName());
                            if (gpuImageFilter != null) {
                                request.setExtraGPUImageFilter(gpuImageFilter);
                            }
                        }
                        ImageFetcher.getInstance().setOnEnqueueRequestCallback(request.getInput(), null);
                    }
                });
                ImageFetcher.getInstance().loadImage(airWork.getThumbSourcePath(), mThumbnail);
            }
        }
    }

    public void setOnCaptureThumbClickedListener(IOnCaptureThumbClickedListener listener) {
        this.mIOnCaptureThumbClickedListener = listener;
    }

    public interface IOnCaptureThumbClickedListener {
        void onClickSmallThumb();

        void onClickLargeThumb();
    }

    /**
     * Static with a weak reference, so that the 5-second delayed message does not hold the view;
     * messages for a collected view are ignored.
     */
    private static class AnimatorHandler extends Handler {
        private static final int MSG_SMALL_TO_LARGE_ANIMATOR = 0;
        private static final int MSG_LARGE_TO_SMALL_ANIMATOR = 1;

        private static final int ANIMATION_TIME_MILLIS = 300;

        /**
         * Delay from the start of the grow to the start of the shrink. The grow lasts 300 ms, so
         * the view stays at full size for about 4.7 s.
         */
        private static final int ENLARGE_TIME = 5000;

        private WeakReference<CaptureThumb> mWeakCaptureThumb;

        private AnimatorHandler(CaptureThumb captureThumb) {
            mWeakCaptureThumb = new WeakReference<>(captureThumb);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final CaptureThumb captureThumb = mWeakCaptureThumb.get();
            if (captureThumb == null) {
                return;
            }
            switch (msg.what) {
                // Grow from 1.0 to 1.5 over 300 ms, showing the sector while the scale changes,
                // then schedule the shrink.
                case MSG_SMALL_TO_LARGE_ANIMATOR:
                    // 小放大到大
                    PropertyValuesHolder pvhX1 = PropertyValuesHolder.ofFloat("scaleX", SMALL_SCALE, LARGE_SCALE);
                    PropertyValuesHolder pvhY1 = PropertyValuesHolder.ofFloat("scaleY", SMALL_SCALE, LARGE_SCALE);
                    ObjectAnimator objectAnimator1 = new ObjectAnimator();
                    objectAnimator1 = objectAnimator1.ofPropertyValuesHolder(captureThumb, pvhX1, pvhY1);
                    objectAnimator1.setDuration(ANIMATION_TIME_MILLIS);
                    objectAnimator1.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animator) {
                            // While enlarged, a click reports the large thumb.
                            captureThumb.mThumbnail.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (captureThumb.mIOnCaptureThumbClickedListener != null) {
                                        captureThumb.mIOnCaptureThumbClickedListener.onClickLargeThumb();
                                    }
                                }
                            });
                            captureThumb.mSectorProgress.setVisibility(VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            captureThumb.mSectorProgress.setVisibility(GONE);
                            // Reset so the next grow starts from an empty sector.
                            captureThumb.mSectorProgress.setPercent(0);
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
                            // With two property holders, getAnimatedValue returns the first one,
                            // scaleX.
                            float currentScale = (float) valueAnimator.getAnimatedValue();
                            // Maps scale to 0..1; for example, scale 1.25 gives (1.25 - 1.0) /
                            // (1.5 - 1.0) = 0.5.
                            float progress = (currentScale - SMALL_SCALE) / (LARGE_SCALE - SMALL_SCALE);
                            sLogger.v("sector progress " + progress);
                            captureThumb.mSectorProgress.setPercent(progress);
                        }
                    });
                    objectAnimator1.start();
                    Message message = Message.obtain();
                    message.what = MSG_LARGE_TO_SMALL_ANIMATOR;
                    // Timed from the grow's start, not its end.
                    sendMessageDelayed(message, ENLARGE_TIME);
                    break;
                // Shrink back over 300 ms. Only its end restores the small-thumb click and
                // releases the queue for an animated task.
                case MSG_LARGE_TO_SMALL_ANIMATOR:
                    // 大缩小到小
                    PropertyValuesHolder pvhX2 = PropertyValuesHolder.ofFloat("scaleX", LARGE_SCALE, SMALL_SCALE);
                    PropertyValuesHolder pvhY2 = PropertyValuesHolder.ofFloat("scaleY", LARGE_SCALE, SMALL_SCALE);
                    ObjectAnimator objectAnimator2 = new ObjectAnimator();
                    objectAnimator2 = objectAnimator2.ofPropertyValuesHolder(captureThumb, pvhX2, pvhY2);
                    objectAnimator2.setDuration(ANIMATION_TIME_MILLIS);
                    objectAnimator2.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            captureThumb.mThumbnail.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (captureThumb.mIOnCaptureThumbClickedListener != null) {
                                        captureThumb.mIOnCaptureThumbClickedListener.onClickSmallThumb();
                                    }
                                }
                            });
                            captureThumb.mIsLoadingTask = false;
                            captureThumb.processNextLoadTask();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    objectAnimator2.start();
                    break;
            }
        }
    }

    /**
     * Holds the work and animation flag captured when load was called; the work may be null.
     */
    private static class LoadTask {
        private AirWork mAirWork;
        private boolean mNeedAnimation;
    }

}
