/*
 * All log output goes through write, which reads the settings that configure sets. Both methods
 * are synchronized on the class, so a reconfigure never interleaves with a line being written.
 * Each level method passes its Android priority and a one-letter level to write. write prints to
 * logcat when console output is on, and appends a timestamped line when a file is set.
 */
package com.melsatra.nativeutils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The program's log: prints to logcat and, once configured, appends each line to a log file.
 */
public class Log {

    /**
     * Console output is on until configure turns it off; file output stays off until configure
     * sets sFile.
     */
    private static boolean sToConsole = true;
    private static File sFile;

    public static synchronized void configure(boolean toConsole, boolean toFile, String path, boolean append) throws IOException {
        sToConsole = toConsole;
        // Cleared first, so a call with toFile false or a null path turns file logging off.
        sFile = null;
        if (toFile && path != null) {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            if (!append) {
                // Without append the old file is removed, and the first write creates it again,
                // because FileWriter creates a missing file.
                file.delete();
            }
            sFile = file;
        }
    }

    public static void v(String tag, String msg) {
        write(android.util.Log.VERBOSE, "V", tag, msg);
    }

    public static void d(String tag, String msg) {
        write(android.util.Log.DEBUG, "D", tag, msg);
    }

    public static void i(String tag, String msg) {
        write(android.util.Log.INFO, "I", tag, msg);
    }

    public static void w(String tag, String msg) {
        write(android.util.Log.WARN, "W", tag, msg);
    }

    public static void e(String tag, String msg) {
        write(android.util.Log.ERROR, "E", tag, msg);
    }

    private static synchronized void write(int priority, String level, String tag, String msg) {
        if (sToConsole) {
            // String.valueOf makes a null message print as the text null.
            android.util.Log.println(priority, tag, String.valueOf(msg));
        }
        if (sFile != null) {
            // The file is opened and closed for every line, and a line reads as the time, a space,
            // then for example D/OneCamera: started.
            try (FileWriter writer = new FileWriter(sFile, true)) {
                writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                        + " " + level + "/" + tag + ": " + msg + "\n");
            } catch (IOException e) {
                // A failed file write only goes to logcat; the line is not retried and the caller
                // never sees the error.
                android.util.Log.e("nativeutils", "log file write failed", e);
            }
        }
    }
}
