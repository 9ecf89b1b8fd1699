/*
 * Replaces the app's Application in tests: onCreate prepares what a real process would have before
 * OneApplication starts, and onTerminate takes it down again. Each test builds a fresh instance in
 * the same JVM, while JVM-wide state carries over between tests: the URL handler factory,
 * EventBus's default bus, the downloader's station and the WORKERS singletons. For that reason
 * both ends reset that state by reflection. The order in onCreate matters: servers, providers,
 * player and network hooks come first, then the workers are cleared, then super.onCreate runs, and
 * the JVM's crash handler is put back last.
 */
package com.melsatra.insta360one.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.HandlerThread;
import android.support.v4.content.FileProvider;

import com.melsatra.backend.LocalBackend;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.VideoSource;
import com.melsatra.insta360.analytics.ServerAnalytics;
import com.melsatra.insta360.community.ui.AirCommunityController;
import com.melsatra.insta360.community.ui.user.BackgroundTaskController;
import com.melsatra.insta360.model.manager.AirExportManager;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.AirGallerySamplesManager;
import com.melsatra.insta360.ui.account.AirAccountController;
import com.melsatra.live.GraphServer;
import com.melsatra.live.WeiboLiveServer;
import com.melsatra.live.YoutubeServer;
import com.melsatra.signalling.SignallingServer;
import com.melsatra.streetview.StreetViewServer;
import com.melsatra.weibo.MultimediaServer;

import com.android.okhttp.HttpsHandler;
import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Robolectric creates this in place of the manifest's OneApplication (its "Test" + name rule) in
 * every test that names no application of its own, and gives it what a fresh process gives the app
 * on Android: the backend replacement and the stand-ins of the other servers it talks to (Weibo's
 * upload and live APIs, Facebook's Graph, YouTube's Data API, Street View's publish API, the video call's signalling) running
 * before the first request, the manifest's content providers created and its native library folder
 * set (the services it starts run through ShadowServiceStart); OneApplication then starts as it is. At
 * the end of a test it stops what its start left running, as the end of a process does.
 */
public class TestOneApplication extends OneApplication {

    /** The singletons OneApplication starts once per process. */
    private static final Class<?>[] WORKERS = {AirFileManager.class, AirGallerySamplesManager.class,
            AirAccountController.class, AirCommunityController.class, BackgroundTaskController.class,
            ServerAnalytics.class, AirExportManager.class};

    @Override
    public void onCreate() {
        LocalBackend.start();
        MultimediaServer.startLocal();
        SignallingServer.startLocal();
        WeiboLiveServer.start();
        GraphServer.start();
        YoutubeServer.start();
        StreetViewServer.startLocal();
        // the manifest's content providers, which Android creates before the application's onCreate
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                // create(provider) attaches the manifest entry to the provider, so it answers
                // under the manifest's authority, as it would on a device.
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            // A provider class that cannot be loaded, or a package that cannot be found, ends the
            // start with an unchecked error, which fails the test that built the application.
            throw new IllegalStateException(e);
        }
        // where Android unpacks the app's native libraries and programs
        getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        // the platform's media player decodes the video it is given and so knows its length;
        // Robolectric's takes it from here, where the app's metadata reader counts the frames of
        // the file (or of what the camera serves at its http URL); anything else it cannot open
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The shadow hands over only the DataSource, so the URI string the player was given is
            // read from that object's private dataSource field.
            Uri uri = Uri.parse(ReflectionHelpers.<String>getField(source, "dataSource"));
            // A plain path or file: URI yields its path. A URI with no path becomes a File named
            // "null" here instead of failing at this line.
            File video = new File(String.valueOf(uri.getPath()));
            if ("http".equals(uri.getScheme())) {
                // The reader takes a File, so an http video is first copied into the cache folder
                // under its last path segment's name. A later video of the same name overwrites
                // it.
                video = new File(getCacheDir(), video.getName());
                try (InputStream served = new URL(uri.toString()).openStream()) {
                    Files.copy(served, video.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    // If the camera's server cannot be reached or read, null tells the shadow
                    // there is no media info for this source.
                    return null;
                }
            }
            long seconds = ((VideoSource) SourceFactory.createSourceFromFile(video, SOURCE_TYPE.VIDEO)).getDuration();
            // The shadow counts in milliseconds: 3 seconds become MediaInfo(3000, 0), whose second
            // argument is the preparation delay. A length of zero or less is treated as
            // unreadable.
            return seconds > 0 ? new ShadowMediaPlayer.MediaInfo((int) seconds * 1000, 0) : null;
        });
        // what Android gives from the install on: the network permission, and URL connections of
        // its own for https (the JDK's, which Robolectric leaves in place, refuse a GET set to
        // stream its body, as the Facebook SDK sets each request); a JVM takes the latter once
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        // The system property marks the JVM as already done, because
        // URL.setURLStreamHandlerFactory throws an Error when called a second time, and a new
        // application is created for every test.
        if (System.getProperty("panocam.https.android") == null) {
            System.setProperty("panocam.https.android", "on");
            // Returning null for every other protocol leaves the JDK's own handlers in charge of
            // http, file and jar.
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new HttpsHandler() : null);
        }
        // the crash report takes over uncaught errors and ends the process: the JVM that runs the
        // tests keeps its own handler
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // EventBus's main-thread poster outlives the test too: an event posted for the main thread
        // after the last test ended left it waiting for a message Robolectric dropped, and it
        // would deliver no later one
        Object poster = ReflectionHelpers.getField(EventBus.getDefault(), "mainThreadPoster");
        // EventBus's poster locks on itself when it enqueues, so holding the lock here keeps any
        // post from landing between the three resets.
        synchronized (poster) {
            ReflectionHelpers.setField(ReflectionHelpers.getField(poster, "queue"), "head", null);
            ReflectionHelpers.setField(ReflectionHelpers.getField(poster, "queue"), "tail", null);
            // Emptying head and tail drops the stranded events. Clearing handlerActive lets the
            // next enqueue send a fresh message to the main looper; while it stays true, enqueue
            // sends none.
            ReflectionHelpers.setField(poster, "handlerActive", false);
        }
        // The workers' instance fields are nulled before super.onCreate, so nothing from a
        // previous test is left when the app starts them.
        stopWorkers();
        super.onCreate();
        // This has to come after super.onCreate, because that call is what replaces the default
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** The process ends (Robolectric calls this after each test): what it started stops. */
    @Override
    public void onTerminate() {
        // the services the app started (ShadowServiceStart) that stop themselves do so first; the
        // downloader's runs for as long as the process
        ShadowServiceStart.letStop(FileDownloadService.class);
        // EventBus only logs a warning, and does not throw, when the application was never
        // registered.
        EventBus.getDefault().unregister(this);
        // Pauses every running download so that none carries on into the next test.
        FileDownloader.getImpl().pauseAll();
        // the downloader's one station outlives the test: a delivery still queued for the main
        // thread, whose messages Robolectric drops, would stall every later download
        FileDownloadMessageStation station = FileDownloadMessageStation.getImpl();
        ((List<?>) ReflectionHelpers.getField(station, "disposingList")).clear();
        ((Queue<?>) ReflectionHelpers.getField(station, "waitingQueue")).clear();
        // the file provider keeps the folders it was created with, which are this test's
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ShadowServiceStart.endAll();
        // Workers are cleared after the services end and before super.onTerminate; onCreate clears
        // them again, in case a test ended without terminating.
        stopWorkers();
        super.onTerminate();
    }

    /**
     * Goes through WORKERS and reads each class's static instance field (sInstance for
     * BackgroundTaskController, mInstance for the others). It quits the instance if it is a
     * HandlerThread, so its looper thread ends, unregisters it from the default bus if it is
     * subscribed, then nulls the field. An instance that is null is only nulled again.
     */
    private static void stopWorkers() {
        try {
            for (Class<?> worker : WORKERS) {
                // A class without the expected field makes getDeclaredField throw. That error is
                // rethrown below as IllegalStateException, which fails the test.
                Field instance = worker.getDeclaredField(worker == BackgroundTaskController.class ? "sInstance" : "mInstance");
                instance.setAccessible(true);
                Object started = instance.get(null);
                if (started instanceof HandlerThread) {
                    ((HandlerThread) started).quit();
                }
                // The isRegistered check keeps non-subscribers out of unregister, so no warning is
                // logged for them.
                if (started != null && EventBus.getDefault().isRegistered(started)) {
                    EventBus.getDefault().unregister(started);
                }
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
