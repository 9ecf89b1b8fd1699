/*
 * A single-thread scheduler runs sample() from construction on. pause() cancels it and resume()
 * restarts it, each checking whether sampling is null. Each sample reads the first /proc/stat line
 * and measures busy time against the previous read. It then adds to running sums that the getters
 * divide by the sample count. All shared fields are guarded by the object's monitor.
 */
package com.melsatra.webrtc;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Samples the CPU load from /proc/stat and the clock of the first core every two seconds while
 * resumed: the load of the last period and its average, in percent, and the average clock as a
 * percent of the core's maximum.
 */
public class CpuMonitor {
    private static final String TAG = "CpuMonitor";
    private static final int CPU_STAT_SAMPLE_PERIOD_MS = 2000;
    private static final String CPU_FREQ_DIR = "/sys/devices/system/cpu/cpu0/cpufreq/";

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> sampling;
    private long lastIdle;
    private long lastTotal;
    private int samples;
    private int cpuUsageCurrent;
    private long cpuUsageSum;
    /**
     * Sum of the per-sample clock percentages, divided by samples in getFrequencyScaleAverage.
     */
    private long frequencyScaleSum;

    /** /proc/stat can be read by apps only before Android 7. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    /**
     * Sampling begins at once on construction.
     */
    public CpuMonitor(Context context) {
        resume();
    }

    public synchronized void pause() {
        if (sampling != null) {
            // false lets a sample that is already running finish instead of interrupting it.
            sampling.cancel(false);
            sampling = null;
        }
    }

    public synchronized void resume() {
        if (sampling == null) {
            sampling = executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    sample();
                }
            }, 0, CPU_STAT_SAMPLE_PERIOD_MS, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized int getCpuUsageCurrent() {
        return cpuUsageCurrent;
    }

    public synchronized int getCpuUsageAverage() {
        // Returns 0 until the first counted sample, which also avoids dividing by zero.
        return samples == 0 ? 0 : (int) (cpuUsageSum / samples);
    }

    public synchronized int getFrequencyScaleAverage() {
        return samples == 0 ? 0 : (int) (frequencyScaleSum / samples);
    }

    private synchronized void sample() {
        try {
            // cpu  user nice system idle iowait irq softirq ...
            String[] f = readLine("/proc/stat").trim().split("\\s+");
            // The total is the sum of every numeric column after the cpu label.
            long total = 0;
            for (int i = 1; i < f.length; i++) {
                total += Long.parseLong(f[i]);
            }
            // Idle time counts idle plus iowait, which are split fields 4 and 5.
            long idle = Long.parseLong(f[4]) + Long.parseLong(f[5]);
            // The first read only sets the baseline, and a total that did not grow is skipped to
            // avoid dividing by zero. Example: totals of 1000 then 1200, with idle of 800 then
            // 850, give 100*(200-50)/200 = 75 percent.
            if (lastTotal != 0 && total > lastTotal) {
                cpuUsageCurrent = (int) (100 * (total - lastTotal - (idle - lastIdle)) / (total - lastTotal));
                long max = Long.parseLong(readLine(CPU_FREQ_DIR + "cpuinfo_max_freq").trim());
                long cur = Long.parseLong(readLine(CPU_FREQ_DIR + "scaling_cur_freq").trim());
                cpuUsageSum += cpuUsageCurrent;
                // A maximum of zero adds 0 percent. Otherwise integer division applies: cur
                // 1200000 of max 1800000 adds 66.
                frequencyScaleSum += max > 0 ? 100 * cur / max : 0;
                samples++;
            }
            lastTotal = total;
            lastIdle = idle;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot sample the CPU: " + e);
            pause();
        }
    }

    /**
     * Only the first line of the file is returned. An empty file gives null, which then fails at
     * trim() and lands in sample's catch.
     */
    private static String readLine(String path) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        }
    }
}
