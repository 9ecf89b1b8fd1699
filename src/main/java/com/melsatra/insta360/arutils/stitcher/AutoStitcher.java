/*
 * Runs a native stitching binary, libAS.so from the app's native library directory, as a child
 * process and reports what it prints back through a Callback. Builder collects the lens type,
 * version, offset and image paths and turns them into the command line. start queues a task on one
 * static single-thread executor shared by every instance, so runs never overlap. The task launches
 * the process through runProcess, parses tagged values from its combined output, and calls either
 * onResult or onError on that executor thread. The process field is shared with cancel, which can
 * destroy a run from another thread.
 */
package com.melsatra.insta360.arutils.stitcher;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.insta360.arutils.vo.LENSTYPE;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AutoStitcher {
    public static final String TAG = "AutoStitcher";
    /**
     * Static, so the runs of all AutoStitcher instances queue one after another on the same worker
     * thread.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Both methods are called on the executor's worker thread, not on the thread that called
     * start.
     */
    public interface Callback {
        void onResult(String bestOffset, double timeMillis, float score);

        void onError(String errorMsg);
    }

    /**
     * Set while runProcess is running and cleared in its finally block; cancel reads it from
     * another thread.
     */
    private Process process;
    private Builder builder;

    private AutoStitcher(Builder builder) {
        this.builder = builder;
    }

    public void start(Context context, Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String resultOffset = null;
                double matcherTime = 0;
                float resultScore = 0;
                String error = null;
                String libraryPath = getNativeLibraryDir(context);
                String binPath = libraryPath + "/libAS.so";
                Log.i(TAG, "start libAS.so: " + binPath);
                String result = null;
                try {
                    // If no lens type was set, buildArguments throws a RuntimeException with no
                    // message, so error stays null and the callback receives onResult(null, 0, 0).
                    // A nonzero exit becomes an exception whose message is "process return value:
                    // N", and that message goes to onError.
                    result = runProcess(libraryPath, builder.buildArguments(binPath));
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e.getMessage();
                }
                // result is non-null only when the process exited with 0, so error is still null
                // here and is replaced by whatever the output's error tag holds.
                if (!TextUtils.isEmpty(result)) {
                    resultOffset = parseResultOffset(result);
                    // A non-numeric matcherTime or resultScore throws NumberFormatException, which
                    // nothing in this task catches, so neither callback runs.
                    matcherTime = parseMatcherTime(result);
                    resultScore = parseResultScore(result);
                    error = parseError(result);
                }
                if (callback != null) {
                    // Any non-empty error tag wins over the parsed offset, time and score.
                    if (TextUtils.isEmpty(error)) {
                        callback.onResult(resultOffset, matcherTime, resultScore);
                    } else {
                        callback.onError(error);
                    }
                }
            }
        });
    }

    /** <resultOffset>(.*?)</resultOffset> */
    private String parseResultOffset(String result) {
        String ret = null;
        // Each find overwrites ret, so the last tag pair in the output wins. Without DOTALL the
        // dot stops at line breaks, so a value split over lines does not match. Example:
        // "<resultOffset>a</resultOffset>...<resultOffset>b</resultOffset>" returns "b", and
        // output with no tag returns null.
        Pattern pattern = Pattern.compile("<resultOffset>(.*?)</resultOffset>");
        Matcher matcher = pattern.matcher(result);
        while (matcher.find()) {
            ret = matcher.group();
        }
        if (ret != null) {
            ret = ret.replace("<resultOffset>", "").replace("</resultOffset>", "");
        }
        return ret;
    }

    /** <error>(.*?)</error> */
    private String parseError(String result) {
        String ret = null;
        // The same last-match rule applies as in parseResultOffset; with no error tag the result
        // is null, which start treats as success.
        Pattern pattern = Pattern.compile("<error>(.*?)</error>");
        Matcher matcher = pattern.matcher(result);
        while (matcher.find()) {
            ret = matcher.group();
        }
        if (ret != null) {
            ret = ret.replace("<error>", "").replace("</error>", "");
        }
        return ret;
    }

    /** <matcherTime>(.*?)</matcherTime> */
    private double parseMatcherTime(String result) {
        String ret = null;
        // The same last-match rule applies; a missing tag yields 0 rather than an error.
        Pattern pattern = Pattern.compile("<matcherTime>(.*?)</matcherTime>");
        Matcher matcher = pattern.matcher(result);
        while (matcher.find()) {
            ret = matcher.group();
        }
        if (ret != null) {
            ret = ret.replace("<matcherTime>", "").replace("</matcherTime>", "");
            return Double.parseDouble(ret);
        } else {
            return 0;
        }
    }

    /** <resultScore>(.*?)</resultScore> */
    private float parseResultScore(String result) {
        String ret = null;
        // The same last-match rule applies; a missing tag yields a score of 0.
        Pattern pattern = Pattern.compile("<resultScore>(.*?)</resultScore>");
        Matcher matcher = pattern.matcher(result);
        while (matcher.find()) {
            ret = matcher.group();
        }
        if (ret != null) {
            ret = ret.replace("<resultScore>", "").replace("</resultScore>", "");
            return Float.parseFloat(ret);
        } else {
            return 0;
        }
    }

    private synchronized String runProcess(String libPath, String[] cmd) throws Exception {
        InputStream inputStream = null;
        try {
            // Merging stderr into stdout puts whatever the binary writes to either stream into the
            // parsed output, and one reader is enough to drain both.
            ProcessBuilder processBuilder = new ProcessBuilder().command(cmd).redirectErrorStream(true);
            // Points the dynamic loader at the app's native library directory so the binary can
            // load shared libraries packaged beside it.
            processBuilder.environment().put("LD_LIBRARY_PATH", libPath);
            process = processBuilder.start();
            // Reads the output while the process runs, so that it never blocks on a full pipe, and
            // then waits for it to exit.
            inputStream = process.getInputStream();
            String output = readStream(inputStream);
            int returnValue = process.waitFor();

            Log.i(TAG, "process output: \n" + output);
            Log.i(TAG, "process return value: " + returnValue);
            // Only exit code 0 returns the output; any other value is thrown and reaches start as
            // the error message.
            if (returnValue == 0) return output;
            Log.e(TAG, "auto stitch failed: " + returnValue);
            throw new Exception("process return value: " + returnValue);
        } catch (Exception e) {
            Log.e(TAG, "IOException failed to start autoSticher.so: " + e);
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                // Destroying the process here also covers the path where reading or waiting threw,
                // so no child process outlives the call.
                if (process != null) {
                    process.destroy();
                    process = null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Destroys a running child process so that the read of its output and waitFor return and the
     * run fails with a nonzero or exception result.
     */
    public void cancel() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    private String getNativeLibraryDir(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    private static String readStream(InputStream inputStream) {
        // The \A delimiter matches only the start of input, so the first token is the whole stream
        // up to end of file; an empty stream returns "".
        java.util.Scanner scanner = new java.util.Scanner(inputStream, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    /**
     * lensType is required; version defaults to 4; offset and images are optional, and images
     * accumulate in call order, duplicates included.
     */
    public static class Builder {
        private int version = 4;
        private String offset;
        private LENSTYPE lensType;
        private List<String> images = new ArrayList<>();

        public Builder setOffset(String offset) {
            this.offset = offset;
            return this;
        }

        public Builder setLensType(LENSTYPE lensType) {
            this.lensType = lensType;
            return this;
        }

        public Builder addImage(String image) {
            images.add(image);
            return this;
        }

        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }

        /**
         * Produces binPath, -t and the type, -v and the version, then -offset and its value if the
         * offset is non-empty, then -i with the image count followed by each path. Example with
         * version 4, no offset and images a.jpg and b.jpg: [binPath, -t, type, -v, 4, -i, 2,
         * a.jpg, b.jpg].
         */
        private String[] buildArguments(String binPath) {
            List<String> ret = new ArrayList<>();
            ret.add(binPath);
            if (lensType == null) {
                throw new RuntimeException();
            }
            ret.add("-t");
            ret.add(lensType.getType() + "");
            ret.add("-v");
            ret.add(version + "");
            if (!TextUtils.isEmpty(offset)) {
                ret.add("-offset");
                ret.add(offset);
            }
            if (images.size() > 0) {
                ret.add("-i");
                ret.add(images.size() + "");
                for (String path : images) {
                    ret.add(path);
                }
            }

            for (String argument : ret) {
                Log.i(TAG, argument);
            }
            return ret.toArray(new String[0]);
        }

        public AutoStitcher build() {
            return new AutoStitcher(this);
        }
    }
}
