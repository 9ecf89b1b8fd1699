/*
 * Tests of Animator and FramePropertyAnimation: one runs two keyframe windows in real time to the
 * end, and the other checks the value a window keeps when progress falls outside it.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melsatra.insta360.sdk.render.renderer.animation.ease.QuadraticEaseIn;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AnimatorTest {

    @Test
    public void keyframeAnimationAdvancesThroughItsWindowToTheEndValue() throws Exception {
        Animator animator = new Animator(300);
        // By the assertions, the first animation ends at 10 within the first half of progress, and
        // the second ends at -4 within the second half, eased in quadratically.
        FramePropertyAnimation first = new FramePropertyAnimation(10, 0, 0, 0.5);
        FramePropertyAnimation second = new FramePropertyAnimation(-4, 2, 0.5, 1);
        second.setInterpolator(new QuadraticEaseIn());
        animator.addFrameAnimation(first);
        animator.addFrameAnimation(second);
        // The animation runs asynchronously, so a latch hands its end to the test thread, which
        // waits up to 5 s.
        final CountDownLatch ended = new CountDownLatch(1);
        // Starts as true so that the assertFalse fails unless onAnimationEnd ran and reported a
        // normal end.
        final boolean[] stopped = {true};
        animator.setAnimationListener(new Animator.AnimationListener() {
            @Override public void onAnimationStart(Animator target) { }
            @Override public void onAnimationProgress(Animator target, double progress) { }
            @Override public void onAnimationEnd(Animator target, boolean wasStopped) {
                stopped[0] = wasStopped;
                ended.countDown();
            }
        });

        animator.start();

        assertTrue(ended.await(5, TimeUnit.SECONDS));
        assertFalse(stopped[0]);
        // frames come about every 16 ms: each window ends near, not exactly at, its end value
        assertTrue(first.getCurrentValue() > 8 && first.getCurrentValue() <= 10);
        // The second value must have crossed below 0 without going past -4.
        assertTrue(second.getCurrentValue() < 0 && second.getCurrentValue() >= -4);
    }

    @Test
    public void progressOutsideTheWindowLeavesTheValueAlone() {
        FramePropertyAnimation late = new FramePropertyAnimation(1, 0, 0.5, 1);
        // Progress 0.25 lies before the 0.5 to 1 window, so the value stays at its initial 0.
        late.update(0.25);
        assertEquals(0, late.getCurrentValue(), 0);
        // Progress 0.75 is halfway through the window, since (0.75 - 0.5) / (1 - 0.5) = 0.5, and
        // with no interpolator set the value is 0.5 of the way from 0 to 1.
        late.update(0.75);
        assertEquals(0.5, late.getCurrentValue(), 1e-9);
    }
}
