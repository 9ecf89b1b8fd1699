/*
 * Drives a panorama view and its renderer under Robolectric, where the main looper is paused and
 * advanced by hand so that queued rendering work runs only when a test lets time pass. A test
 * builds the view and renderer through show, which lays the view out at W x H and resumes it;
 * frames then idles the looper. Photo tests write a JPEG to a temporary folder and start it
 * through the renderer's source manager. The load listener sets loaded or loadError from the
 * loading thread, and untilLoadEnds polls those two fields. The tests then check the camera under
 * view-mode strategies, drag and pinch gestures, gyro rotation of the first layer, a
 * post-processing filter pass, filter-group rotation, keyframe animation and screen capture.
 */
package com.melsatra.insta360.sdk.render.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.GPUImageFilterGroup;
import com.melsatra.android.gpuimage.GPUImageSobelEdgeDetection;
import com.melsatra.extradata.Gyro;
import com.melsatra.android.gpuimage.extra.impl.FWNashvilleFilter;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.Animator;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.FramePropertySwitchAnimation;
import com.melsatra.insta360.sdk.render.renderer.filter.RajawaliFilterAdapter;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.SingleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;
import com.melsatra.insta360.sdk.render.util.CaptureScreenCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.postprocessing.IPostProcessingComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanoramaViewTest {
    /**
     * The size the view is measured and laid out to. The filter test compares output size against
     * it, and the VR split expects each half to be W / 2 = 200 pixels.
     */
    private static final int W = 400;
    private static final int H = 300;

    /**
     * Holds the JPEG a photo test writes. newFile fails if the name already exists, so photo can
     * run only once per test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private PanoramaView view;
    private Insta360PanoRenderer renderer;
    /**
     * Set by the load listener on the loading thread and read by untilLoadEnds on the test thread.
     * JUnit makes a fresh instance per test, so both start null.
     */
    private ISource loaded;
    private SourceException loadError;

    @Before
    public void setUp() {
        // A fully set-up activity gives the context that the view, renderer, filter and gesture
        // controller are built with.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A PanoramaView showing a renderer as the player views set one up, laid out at W x H. */
    private void show(RenderModel model, BaseScreen screen) {
        view = new PanoramaView(activity);
        renderer = new Insta360PanoRenderer(activity);
        // The renderer starts with a fish-eye strategy, the default player factory, and the test's
        // model and screen. Later setRenderEffectStrategy calls replace the fish-eye strategy.
        renderer.init(new FishEyeStrategy(), new IPlayerFactory.DefaultPlayerFactory(), model, screen);
        // The listener has to be in place before any source starts, or its result would go unseen.
        // It only records the source or the error.
        renderer.getSourceManager().setOnLoadSourceListener(new OnLoadSourceListener() {
            @Override
            public void loadSourceFinish(ISource source) {
                loaded = source;
            }

            @Override
            public void loadSourceError(SourceException e) {
                loadError = e;
            }
        });
        view.setRenderer(renderer);
        // EXACTLY specs force the measured size to W x H whatever the layout params say. layout
        // then fixes the bounds at 0,0 to W,H.
        view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, W, H);
        // Resuming starts rendering. The 100 ms of looper time that follows lets the work queued
        // by resume run before the test goes on.
        view.onResume();
        frames(100);
    }

    private void frames(long ms) {
        // Runs every main-looper task due in the next ms of virtual time, with no real wait. This
        // is how the tests let frames pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The source loads on a worker thread: frames run until it reports, for at most 10 s. */
    private void untilLoadEnds() throws InterruptedException {
        // Alternates a real 20 ms sleep, which gives the loading thread time, with 20 ms of looper
        // time, which delivers any result posted to the main thread. The loop stops once either
        // field is set or after 10 s of wall time. A final 100 ms runs the frames that follow the
        // load. If the load never reports, both fields stay null and the caller's assertions fail.
        for (long end = System.currentTimeMillis() + 10000; loaded == null && loadError == null
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            frames(20);
        }
        frames(100);
    }

    /**
     * Writes a width x height single-colour JPEG at quality 90 and returns its absolute path.
     * showPhoto asks for 200 x 100, the 2:1 shape of an equirectangular panorama.
     */
    private String photo(int width, int height) throws Exception {
        File file = folder.newFile("pano.jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    private void showPhoto() throws Exception {
        // A sphere on a single screen is the setup for a loaded 360 photo. assertSame below proves
        // the listener reported this very source object.
        show(new SphericalModel("sphere"), new SingleScreen());
        ISource source = SourceFactory.create(photo(200, 100));
        renderer.getSourceManager().start(source);
        untilLoadEnds();
        assertSame(source, loaded);
    }

    @Test
    public void showsA360PhotoFromAFile() throws Exception {
        showPhoto();
        assertNull(loadError);
        // A texture in the holder and a built model are the two things a finished load is expected
        // to leave behind.
        assertNotNull(renderer.getTextureHolder().getTexture());
        assertTrue(renderer.getRenderModel().hasBuild());
    }

    @Test
    public void missingPhotoIsReportedAsALoadError() throws Exception {
        show(new SphericalModel("sphere"), new SingleScreen());
        // The name under the temporary root is never created, so the source can't be read and the
        // listener must take the error branch.
        renderer.getSourceManager().start(SourceFactory.create(folder.getRoot() + "/none.jpg"));
        untilLoadEnds();
        assertNull(loaded);
        assertNotNull(loadError);
    }

    @Test
    public void viewModeSwitchMovesTheCameraAndVrSplitsTheScreen() throws Exception {
        show(new SphericalModel("sphere"), new DoubleScreen(true));
        RenderModel model = renderer.getRenderModel();
        LittleStarStrategy littleStar = new LittleStarStrategy();
        // setRenderEffectStrategy applies at once. Straight after the call, field of view and
        // camera z equal the strategy's normal-screen values within 1e-9.
        renderer.setRenderEffectStrategy(littleStar);
        assertEquals(littleStar.getFov(BaseScreen.TYPE_NORMAL), model.getCamera().getFieldOfView(), 1e-9);
        assertEquals(littleStar.getCameraDistance(BaseScreen.TYPE_NORMAL), model.getCamera().getZ(), 1e-9);

        FishEyeStrategy fishEye = new FishEyeStrategy();
        // The animated switch moves the camera over time. After 50 ms the field of view lies
        // strictly between the two strategies' values, which also requires the little-star value
        // to be the larger one. After a further 1000 ms it has settled on the fish-eye value.
        renderer.setRenderEffectStrategyWithAnimation(fishEye);
        frames(50);
        double fov = model.getCamera().getFieldOfView();
        assertTrue(fov < littleStar.getFov(BaseScreen.TYPE_NORMAL) && fov > fishEye.getFov(BaseScreen.TYPE_NORMAL));
        frames(1000);
        assertEquals(fishEye.getFov(BaseScreen.TYPE_NORMAL), model.getCamera().getFieldOfView(), 1e-9);

        // The renderer's screen is the DoubleScreen passed to show, so the cast holds.
        DoubleScreen screen = (DoubleScreen) renderer.getRenderScreen();
        screen.setSingle(false);
        frames(50);
        // After one 50 ms run of frames, the split gives two layers, the first 400 / 2 = 200
        // pixels wide.
        assertEquals(2, screen.getRenderLayers().size());
        assertEquals(W / 2, screen.getRenderLayers().get(0).getWidth());
    }

    @Test
    public void dragTurnsTheViewAndPinchZooms() throws Exception {
        show(new SphericalModel("sphere"), new SingleScreen());
        RenderModel model = renderer.getRenderModel();
        // No listener is given. The controller is told which layer to turn and which camera to
        // zoom, then registered with the controller manager, through which the view's touch events
        // are expected to reach it.
        GestureController gestures = new GestureController(activity, null);
        gestures.setHolders(model.getLayerAt(0));
        gestures.setCamera(model.getCamera());
        renderer.getControllerManager().addController(GestureController.class.getSimpleName(), gestures);

        // The four events share down time t and are 20 ms apart. The finger goes from x 200 to 100
        // at a fixed y of 150: a purely horizontal 100-pixel drag to the left.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 150, 0));
        // the engine turns a node by the inverse of its orientation
        Quaternion turned = model.getLayerAt(0).getOrientation().inverse();
        // Turning the forward axis (0,0,1) by the inverted orientation gives where the view now
        // points. A horizontal drag gives a positive x and leaves y at zero.
        Vector3 forward = turned.multiply(new Vector3(0, 0, 1));
        assertTrue("drag left turns the view about Y", forward.x > 0.05 && Math.abs(forward.y) < 1e-6);

        LittleStarStrategy littleStar = new LittleStarStrategy();
        // The little-star strategy supplies the limits the pinch is checked against. The zoom must
        // lower the field of view without passing the strategy's minimum field of view or minimum
        // camera distance.
        renderer.setRenderEffectStrategy(littleStar);
        double fov = model.getCamera().getFieldOfView();
        // Starts 100 ms after the drag's down time, so its events come after the drag's. The span
        // widens from 250 to 450 pixels.
        pinch(t + 100, 250, 450);
        assertTrue(model.getCamera().getFieldOfView() < fov);
        assertTrue(model.getCamera().getFieldOfView() >= littleStar.getMinFov(BaseScreen.TYPE_NORMAL));
        assertTrue(model.getCamera().getZ() >= littleStar.getMinCameraDistance(BaseScreen.TYPE_NORMAL));
    }

    @Test
    public void photoGyroTurnsTheLayerItIsGiven() throws Exception {
        showPhoto();
        RenderModel model = renderer.getRenderModel();
        // The controller is built from a fixed six-float sample of type ONE. Its quaternion is the
        // orientation the layer should end up with.
        CImageGyroController gyro = new CImageGyroController(new float[]{0, 0, 1, 0, 0, 0}, Gyro.GyroType.ONE);
        renderer.getControllerManager().addController(CImageGyroController.class.getSimpleName(), gyro);
        // The holder is set after registration, and the orientation is compared with no frame run
        // in between. The test therefore expects the controller to apply its rotation as soon as
        // it is given the layer.
        gyro.setHolders(model.getLayerAt(0));
        // q and -q are the same rotation, so the absolute dot product of two unit quaternions is 1
        // whenever they agree, whichever sign each has.
        assertEquals(1, Math.abs(model.getLayerAt(0).getOrientation().dot(gyro.getGyroQuaternion())), 1e-9);
    }

    /** Two fingers moving apart from a span of `from` to `to` pixels. */
    private void pinch(long t, int from, int to) {
        // Two pointers, ids 0 and 1, placed on a diagonal around (200,150). With from 250 and to
        // 450, the spans run 250, 250, 350, 450, 450. Each finger sits span / 2 from the centre in
        // both x and y, so the real distance between them is span × √2.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        int[] spans = {from, from, (from + to) / 2, to, to};
        // The second finger goes down and up as pointer index 1, shifted into the action's index
        // bits. The two moves carry both pointers.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
            MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
            a.x = 200 - spans[i] / 2f;
            b.x = 200 + spans[i] / 2f;
            a.y = 150 - spans[i] / 2f;
            b.y = 150 + spans[i] / 2f;
            // The first event has only pointer 0. obtain reads just the first count entries of
            // each array, so b is ignored there.
            int count = i == 0 ? 1 : 2;
            // The trailing arguments are meta state 0, button state 0, x and y precision 1, device
            // id 0, edge flags 0, source 0 and flags 0.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], count, props,
                    new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void styleFilterDrawsTheFrameToTheScreen() throws Exception {
        showPhoto();
        final GPUImageFilter filter = new FWNashvilleFilter(activity);
        // The pass is added inside a task queued with the renderer, which runs it during a later
        // frame rather than on the test thread.
        renderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                RajawaliFilterAdapter adapter = new RajawaliFilterAdapter(renderer, filter);
                adapter.setName("style");
                renderer.getPostProcessingManager().addPass(adapter);
            }
        });
        // 100 ms of frames run the queued task and then draw through the new pass. Drawing is what
        // is expected to initialize the filter at the view's 400 x 300 size.
        frames(100);
        assertTrue(filter.isInitialized());
        assertEquals(W, filter.getOutputWidth());
        assertEquals(H, filter.getOutputHeight());
        List<IPostProcessingComponent> components = renderer.getPostProcessingManager().getComponents();
        // The new pass ends the post-processing chain, so it is the last component and carries the
        // name set on the adapter.
        assertEquals("style", components.get(components.size() - 1).getName());
    }

    @Test
    public void aRotatedFilterGroupFlipsTheRowsItDraws() {
        // The Sobel edge filter is a group of merged stages. setRotated on the group is expected
        // to mark only the last stage, which writes the final rows, and leave the first stage
        // untouched.
        GPUImageFilterGroup group = new GPUImageSobelEdgeDetection();
        group.setRotated(true);
        List<GPUImageFilter> stages = group.getMergedFilters();
        assertTrue(stages.get(stages.size() - 1).isRotated());
        assertFalse(stages.get(0).isRotated());
    }

    @Test
    public void templateKeyframesMoveTheView() throws Exception {
        showPhoto();
        RenderModel model = renderer.getRenderModel();
        // The animator runs for 200 ms and drives one keyframe animation that moves the model and
        // its camera from the first state toward the second.
        Animator animator = new Animator(200);
        FramePropertySwitchAnimation animation = new FramePropertySwitchAnimation(model, model.getCamera(),
                new AnimationState(100, 0, 0, 0, 0), new AnimationState(60, 300, 30, 90, 1));
        animator.addFrameAnimation(animation);
        // The end callback counts the latch down. await blocks the test for up to 5 s and fails
        // the test if the animator never ends.
        final CountDownLatch ended = new CountDownLatch(1);
        animator.setAnimationListener(new Animator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator target) {
            }

            @Override
            public void onAnimationProgress(Animator target, double progress) {
            }

            @Override
            public void onAnimationEnd(Animator target, boolean wasStopped) {
                ended.countDown();
            }
        });
        animator.start();
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        assertTrue(model.getCamera().getFieldOfView() < 70);
        // Turns the forward axis by the model's orientation. Since the vector stays unit length, a
        // z under 0.5 in size means the view has turned more than 60 degrees (acos 0.5) away from
        // its start.
        Vector3 forward = model.getOrientation().multiply(new Vector3(0, 0, 1));
        assertTrue(Math.abs(forward.z) < 0.5);
    }

    @Test
    public void screenCaptureReturnsABitmapOfTheAskedSize() throws Exception {
        showPhoto();
        final Bitmap[] captured = new Bitmap[1];
        // The first four values ask for a 120 x 80 region from the origin. The callback stores the
        // bitmap in an array because an anonymous class can only capture effectively final locals.
        renderer.captureScreen(new CaptureConfig(0, 0, 120, 80, Bitmap.Config.ARGB_8888, 1, false, 0,
                new CaptureScreenCallback() {
                    @Override
                    public void onCapture(Bitmap bitmap) {
                        captured[0] = bitmap;
                    }
                }));
        // The capture is taken during a frame, so the looper must run before the result is read.
        frames(100);
        assertNotNull(captured[0]);
        assertEquals(120, captured[0].getWidth());
        assertEquals(80, captured[0].getHeight());
    }
}
