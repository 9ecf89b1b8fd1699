/*
 * Drives a list of frame animations from one background thread. Each start call stops the current
 * task and queues a new one on a single-thread executor, so runs never overlap. About every 16 ms
 * the task turns wall-clock time, or a value from an AnimationInputListener, into a progress
 * between 0 and 1. It passes that progress to every registered IFrameAnimation, and each one maps
 * it onto its own interval. An AnimationListener hears of the start, each progress step and the
 * end, all on the worker thread.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class Animator {

    /**
     * With one worker thread, a new task waits until the previous run returns. The stop inside
     * start makes that happen at the old task's next check of its stopped flag.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    protected List<IFrameAnimation> frameAnimations = new ArrayList<>();

    protected AnimationTask task;

    protected long duration;
    protected AnimationListener animationListener;
    protected AnimationInputListener inputListener;

    public Animator(long duration) {
        this.duration = duration;
    }

    /**
     * Runs on the worker thread; holding the list lock keeps add and clear from changing the list
     * in the middle of a pass.
     */
    public void applyTransformation(double progress) {
        synchronized (frameAnimations) {
            for(IFrameAnimation frameAnimation: frameAnimations) {
                frameAnimation.update(progress);
            }
        }
    }

    /*
    * getter/setter函数
    * */

    public AnimationListener getAnimationListener() {
        return animationListener;
    }

    public long getDuration() {
        return duration;
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public void setAnimationInputListener(AnimationInputListener listener) {
        this.inputListener = listener;
    }

    public void addFrameAnimation(IFrameAnimation frameAnimation) {
        synchronized (frameAnimations) {
            frameAnimations.add(frameAnimation);
        }
    }

    public void setFrameAnimations(List<IFrameAnimation> frameAnimations) {
        synchronized (this.frameAnimations) {
            this.frameAnimations = frameAnimations;
        }
    }

    public void clearFrameAnimations() {
        synchronized (frameAnimations) {
            frameAnimations.clear();
        }
    }

    public void start() {
        start(1);
    }

    public void start(int repeatCount) {
        start(repeatCount, 0);
    }

    /**
     * repeatCount -1 repeats until stopped, and 0 runs no pass but still fires onAnimationStart
     * and onAnimationEnd. startDelay is in milliseconds, for Thread.sleep.
     */
    public void start(int repeatCount, long startDelay) {
        stop();
        task = new AnimationTask(repeatCount, startDelay);
        executor.execute(task);
    }

    public void stop() {
        if (task != null) {
            task.stop();
        }
    }

    /**
     * Blocks until the current task releases its semaphore in the finally block; onAnimationEnd
     * may still be running when this returns.
     */
    public void stopAndWait() {
        if (task != null) {
            task.stopAndWait();
        }
    }

    public interface AnimationInputListener {
        /**
         * 外部输入帧动画所需的用于计算的时间进度
         */
        double getInput();
    }

    public interface AnimationListener{

        /**
         * Notifies the start of the animation.
         *
         * @param  target: the Animator
         */
        void onAnimationStart(Animator target);

        /**
         * Notifies the animation frame progress
         *
         * @param progress from 0-1
         */
        void onAnimationProgress(Animator target, double progress);

        /**
         * Notifies the end of the animation.
         *
         * @param target: the Animator that ended.
         */
        void onAnimationEnd(Animator target, boolean stopped);

    }

    class AnimationTask implements Runnable {

        /**
         * The worker reads this between steps. stop does not interrupt a sleep, so it takes effect
         * after the current 16 ms pause or after the start delay, and onAnimationStart still fires
         * if the delay was running.
         */
        protected boolean stopped;
        protected Semaphore finished = new Semaphore(0);
        protected long frameStartTime;
        protected int repeatCount;
        protected long startDelay;

        public AnimationTask(int repeatCount, long startDelay) {
            this.repeatCount = repeatCount;
            this.startDelay = startDelay;
        }

        public void stop() {
            stopped = true;
        }

        /**
         * Acquiring and then releasing leaves the permit in place, so repeated or later waiters
         * return at once.
         */
        public void stopAndWait() {
            stopped = true;
            try {
                finished.acquire();
                finished.release();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            try {
                Thread.sleep(startDelay);

                if (animationListener != null) {
                    animationListener.onAnimationStart(Animator.this);
                }
                // Each pass restarts the clock, so progress climbs from 0 toward 1 again on every
                // repeat.
                while (repeatCount > 0 || repeatCount == -1) {
                    if (repeatCount > 0) {
                        --repeatCount;
                    }
                    frameStartTime = System.currentTimeMillis();
                    if (stopped) {
                        break;
                    }
                    // Steps until more than duration ms have passed, so no step is forced at
                    // exactly 1. Without an input listener the last value is whatever the final
                    // tick produced.
                    while (System.currentTimeMillis() - frameStartTime <= duration) {
                        double progress;
                        if(inputListener != null) {
                            progress = inputListener.getInput();
                        }else {
                            // Example: a duration of 1000 with 250 ms elapsed gives 0.25; the
                            // division is done in float and then widened to double.
                            progress = (System.currentTimeMillis() - frameStartTime) * 1.0f / duration;
                        }

                        // The clamp to [0, 1] covers input-listener values outside the range and a
                        // tick that reads the clock just past duration.
                        if (progress > 1) {
                            progress = 1;
                        }

                        if (progress < 0) {
                            progress = 0;
                        }

                        if (stopped) {
                            break;
                        }
                        if (animationListener != null) {
                            animationListener.onAnimationProgress(Animator.this, progress);
                        }
                        applyTransformation(progress);
                        Thread.sleep(16);
                    }
                    if (stopped) {
                        break;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Released before onAnimationEnd, and also after an interrupt, so stopAndWait
                // returns once run exits.
                finished.release();
                if (animationListener != null) {
                    animationListener.onAnimationEnd(Animator.this, stopped);
                }
            }
        }
    }
}
