/*
 * Plays on the Robolectric host what Android does around the app's start. launcher() and link()
 * open activities through open(), which sets each one up, grants its permission request and runs
 * due messages. next() and afterSplash() then follow the activities those screens start. idle()
 * and waitFor() advance the main looper's clock, and texts() and png() read the resulting views,
 * support DialogFragment dialogs included. All of this shares RuntimeEnvironment's application and
 * the main looper, so calls run one after another on the test thread.
 */
package com.melsatra.insta360one;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360one.app.OneApplication;
import com.melsatra.insta360one.app.TestOneApplication;
import com.melsatra.insta360one.splash.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The host's part of a start, as Android plays it: the launcher opens SplashActivity, the user
 * allows what it asks for, and each activity an opened one starts is opened in turn. The
 * application itself (OneApplication, with the backend replacement running, see
 * TestOneApplication) is already created by Robolectric from the manifest.
 */
public final class Start {

    private Start() {
    }

    /**
     * The app's next start, as after its process ended: a new OneApplication on the same storage
     * and settings, created as Android creates it, in place of the running one.
     */
    public static OneApplication restart() {
        // The running app winds down first; the new one is attached to its base context, so
        // storage and settings carry over to the new start.
        Application running = RuntimeEnvironment.getApplication();
        running.onTerminate();
        OneApplication app = new TestOneApplication();
        // attach is not public, so it is reached through reflection, binding the new app to the
        // old base context before anything else touches it.
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, running.getBaseContext()));
        // Swapped before onCreate, so the new app is already the one RuntimeEnvironment holds
        // while it creates itself.
        RuntimeEnvironment.application = app;
        app.onCreate();
        return app;
    }

    /** Waits until the backend has answered the running app's start requests. */
    public static void settle() throws Exception {
        OneApplication app = OneApplication.getInstance();
        // All four results turn non-null only once every start request has its answer; the
        // instance is read once, before waiting.
        waitFor(() -> app.mFetchIPResultData != null && app.mFetchLocationResultData != null
                && app.mUpgradeResultData != null && app.mUpdateTranslationResultData != null);
    }

    /** Waits until the condition holds, the main thread's clock and messages running meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is 20 seconds of wall time. The condition is checked before any sleep, so one
        // that already holds returns at once. Each round gives other threads 20 ms of real time
        // and the looper 20 ms of its own clock.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle(Duration.ofMillis(20));
        }
    }

    /** Taps the launcher icon, waits out the splash timer and returns the screen it opens. */
    public static Activity launcher() {
        // The explicit class lets open() load the activity; the action and category match what a
        // launcher sends.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        open(intent);
        return afterSplash();
    }

    /**
     * Follows a link as the system does: to the activity whose filter matches it, then on through
     * the splash page when the app was not running, to the screen the link names.
     */
    public static Activity link(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest activity whose filter matches is chosen; a link no filter matches leaves
        // target null and the next line fails.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        open(intent);
        Activity next = next();
        // The splash is passed only when the link's activity started it; otherwise the started
        // activity, or null, is returned.
        return next instanceof SplashActivity ? afterSplash() : next;
    }

    /** Opens the activity an intent names, answering its permission requests with "allow". */
    public static Activity open(Intent intent) {
        Class<? extends Activity> type;
        try {
            // The intent must name a component, and the class must extend Activity, or asSubclass
            // throws ClassCastException.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // SplashActivity hands every uncaught error to CrashHandler, which ends the process: the
        // JVM that runs the tests keeps its own handler
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Activity activity;
        try {
            // setup() runs the activity through create, start, resume and becoming visible before
            // any permission is answered.
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Only the last request is answered: each of its permissions is granted to the app,
            // then reported back as PERMISSION_GRANTED in the same order.
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                int[] granted = new int[request.requestedPermissions.length];
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                for (int i = 0; i < granted.length; i++) {
                    granted[i] = PackageManager.PERMISSION_GRANTED;
                }
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
        } finally {
            // Restored in finally, so the JVM's handler is back even when setup throws.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Runs the messages already due without moving the clock.
        idle(Duration.ZERO);
        return activity;
    }

    /** Lets the splash timer pass and opens what the splash page starts. */
    public static Activity afterSplash() {
        // Three seconds of looper time let the splash timer's message run, and with it the start
        // of the next screen.
        idle(Duration.ofSeconds(3));
        return next();
    }

    /** Opens the activity the last opened one started, or null if none was started. */
    public static Activity next() {
        // Robolectric pops the intent from its queue, so each started activity is opened once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : open(intent);
    }

    public static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** What the screen shows: its title, then each visible text of the screen and its dialogs. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // The activity's own views come first, depth first, then each dialog in fragment-manager
        // order.
        for (Dialog dialog : dialogs(activity)) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static List<Dialog> dialogs(Activity activity) {
        List<Dialog> dialogs = new ArrayList<>();
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // Only support DialogFragments whose dialog exists count; a Dialog shown on its
                // own is not found.
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                    dialogs.add(((DialogFragment) fragment).getDialog());
                }
            }
        }
        return dialogs;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view prunes its whole subtree, since its children cannot show either.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their texts count; empty ones are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen, and its dialogs over it, into a PNG file. */
    public static File png(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // At least 1x1, since createBitmap rejects a zero size, as with a root that has not been
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : dialogs(activity)) {
            View view = dialog.getWindow().getDecorView();
            // Save and restore keep each dialog's shift from adding to the next one's.
            canvas.save();
            // Centers the dialog: a 1080x1920 root with an 800x400 dialog shifts it by (140, 760).
            canvas.translate((root.getWidth() - view.getWidth()) / 2f, (root.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
            canvas.restore();
        }
        // Creates target/launch on the first run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
