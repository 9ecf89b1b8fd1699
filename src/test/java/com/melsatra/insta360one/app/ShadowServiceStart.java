/*
 * Extends the context's startService. After Robolectric's own record, a service of the app's own
 * package is resolved, and its start is posted to the main looper. There start() reuses or creates
 * the instance kept in RUNNING, then calls onStartCommand with a rising start id. RUNNING and
 * sStartId are static and outlive a test. letStop and endAll are the package-level hooks that
 * drain and empty RUNNING between runs.
 */
package com.melsatra.insta360one.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's service starts (every run takes it, robolectric.properties): when the app starts one
 * of its manifest's services, Android creates it on the main thread if it is not running and hands
 * it the start; a service that stopped itself is destroyed, and the next start creates it anew.
 * Robolectric only records the start. The services run in this JVM, whatever process the manifest
 * names: one that takes over uncaught errors does so for its own process, the JVM keeps its handler.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowServiceStart extends ShadowContextImpl {

    /** The running services, by class name. */
    private static final Map<String, Service> RUNNING = new LinkedHashMap<>();
    /**
     * Shared by every service and never reset, so ids keep rising across tests; the first start
     * gets 1.
     */
    private static int sStartId;

    @Implementation
    @Override
    protected ComponentName startService(final Intent service) {
        // Robolectric's record is kept, so tests can still read the started intents.
        ComponentName started = super.startService(service);
        Application app = RuntimeEnvironment.getApplication();
        final ResolveInfo found = app.getPackageManager().resolveService(service, 0);
        // Services that resolve to another package, or to none, are only recorded.
        if (found != null && app.getPackageName().equals(found.serviceInfo.packageName)) {
            // Posted, so creation and the start run only when the main looper runs, as on a
            // device.
            new Handler(Looper.getMainLooper()).post(() -> start(found.serviceInfo.name, service));
        }
        return started;
    }

    private static void start(String name, Intent intent) {
        Service service = RUNNING.get(name);
        // A self-stopped instance is destroyed and dropped, so this start creates it anew with
        // onCreate.
        if (service != null && shadowOf(service).isStoppedBySelf()) {
            RUNNING.remove(name).onDestroy();
            service = null;
        }
        if (service == null) {
            try {
                // get() gives the instance without any lifecycle call; onCreate runs below.
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // The handler is saved around onCreate, so one a service installs does not stay as the
            // JVM's.
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            service.onCreate();
            Thread.setDefaultUncaughtExceptionHandler(handler);
            RUNNING.put(name, service);
        }
        service.onStartCommand(intent, 0, ++sStartId);
    }

    /**
     * The process is ending: a service that stops itself once its work is done, through the main
     * thread, gets two seconds for it, so that its message does not reach the next test (those of
     * the lasting type run as long as their process).
     */
    static void letStop(Class<? extends Service> lasting) {
        // Waits at most two seconds of wall time, ending early once every service not of the
        // lasting type has stopped itself; each round gives the looper 20 ms and real time 20 ms.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end && RUNNING.values().stream()
                .anyMatch(service -> !lasting.isInstance(service) && !shadowOf(service).isStoppedBySelf())) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            SystemClock.sleep(20);
        }
    }

    /** The process ends, and every service it runs with it. */
    static void endAll() {
        // Destroyed in the order first created, stopped or not; after the clear, the next start
        // creates each service anew.
        for (Service service : RUNNING.values()) {
            service.onDestroy();
        }
        RUNNING.clear();
    }
}
