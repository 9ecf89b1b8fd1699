/*
 * Records an uncaught exception and then ends the process. The handler renders the stack trace,
 * prefixes it with a timestamp and device build fields, and hands the text to saveCrashInfo2File.
 * It then logs the same text and calls FrameworksApplication.getInstance().killApp(), which
 * finishes every tracked activity and exits. A crash file is written only when external storage is
 * mounted; otherwise nothing is written and the logged filename is null.
 */
package com.melsatra.insta360.frameworks.app;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static String TAG = CrashHandler.class.getSimpleName();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        String result = writer.toString();

        String time = null;
        long now = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time = dateFormat.format(new Date(now));

        String info = "Build.MANUFACTURER " + Build.MANUFACTURER + "\n" +
                "Build.PRODUCT " + Build.PRODUCT + "\n" +
                "Build.DEVICE " + Build.DEVICE + "\n" +
                "Build.MODEL " + Build.MODEL + "\n" +
                "Build.TYPE " + Build.TYPE + "\n" +
                "Build.SDK_INT " + Build.VERSION.SDK_INT + "\n" +
                "Build.RELEASE " + Build.VERSION.RELEASE;

        String stack = time + "\n" + info + "\n\n" + result;

        // The thread name is appended directly after the trace with no separator, and this
        // extended text goes only to the file, not to the log below.
        String filename = saveCrashInfo2File(stack + "Thread:" + thread.getName());

        Log.e(TAG, "uncaughtException: filename = " + filename);
        Log.e(TAG, stack);

        FrameworksApplication.getInstance().killApp();
    }

    /**
     * Returns the bare file name, not the full path, or null when storage is not mounted or the
     * write throws an IOException.
     */
    private String saveCrashInfo2File(String crashcontent) {

        // append date
        long now = System.currentTimeMillis();
        SimpleDateFormat sdfFomat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String date = sdfFomat.format(new Date());

        // Produces names of the form crash-<yyyy-MM-dd-HH-mm-ss>-<epoch millis>.log, so two
        // crashes in the same second still get different names.
        String filename = "crash-" + date + "-" + now + ".log";

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            FileOutputStream fos = null;

            try {

                File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + FrameworksAppConstants.Constants.DIR_MAIN_CRASHLOG);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File cache = new File(dir, filename);
                fos = new FileOutputStream(cache);
                fos.write(crashcontent.getBytes());

                // The finally block still runs after this return, so the stream is closed on
                // success as well as on failure.
                return filename;

            } catch (IOException e) {

                e.printStackTrace();

            } finally {

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

        }

        return null;

    }
}
