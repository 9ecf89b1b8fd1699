/*
 * Sends messages to the platform log through Insta360Log and, when fileLogEnabled is set, also
 * appends them to a per-day text file under logDir. Each log call formats one line (timestamp,
 * level, tag, message, CRLF). appendToLogFile then builds today's file path, ensures its folder
 * exists, clears the folder if it has grown to 1 MiB, and opens the file in append mode for a
 * single write. The folder and file helpers are public and can be used on their own; on null or
 * missing paths they return false, null or 0 instead of throwing.
 */
package com.melsatra.insta360.sdk.render.util;

import android.os.Environment;

import com.melsatra.insta360.arutils.utils.Insta360Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class SdkFileLogger {

    /**
     * Off by default, so only the platform log receives messages until a caller sets this; the
     * change takes effect from the next log call.
     */
    public static boolean fileLogEnabled = false;
    /**
     * Computed once when the class loads. It ends with a separator so that a date string can be
     * appended directly as the file name.
     */
    public static String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".Insta360SDKLog" + File.separator;

    /**
     * The three level methods differ only in the platform log call and in the level word written
     * to the file.
     */
    public static void logError(String localClass, String msg) {
        Insta360Log.e(localClass, msg);
        if (fileLogEnabled) {
            String level = "error";
            appendToLogFile(formatLogLine(level, localClass, msg));
        }
    }

    public static void logInfo(String localClass, String msg) {
        Insta360Log.i(localClass, msg);
        if (fileLogEnabled) {
            String level = "info";
            appendToLogFile(formatLogLine(level, localClass, msg));
        }
    }

    public static void logDebug(String localClass, String msg) {
        Insta360Log.d(localClass, msg);
        if (fileLogEnabled) {
            String level = "debug";
            appendToLogFile(formatLogLine(level, localClass, msg));
        }
    }

    /**
     * Builds a line such as "<yyyy-MM-dd HH:mm:ss>  error  Tag  message\r\n", with two spaces
     * after each field. A new SimpleDateFormat is created on each call, so no formatter state is
     * shared between calls.
     */
    private static String formatLogLine(String level, String localClass, String msg) {
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = df.format(new Date(System.currentTimeMillis()));
        date = date + "  ";
        sb.append(date);
        level = level + "  ";
        sb.append(level);
        localClass = localClass + "  ";
        sb.append(localClass);
        msg = msg + "\r\n";
        sb.append(msg);
        return sb.toString();
    }

    /**
     * Uses the current day in yyyy-MM-dd form as a bare file name directly inside logDir, so all
     * calls on the same day append to the same file.
     */
    private static String getTodayLogPath() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        String date = df.format(new Date(System.currentTimeMillis()));
        Insta360Log.e("msg", date);
        date = logDir + date;
        return date;
    }

    /**
     * Opens and closes the file on every call, so each line has reached the file when this
     * returns; write errors are printed and swallowed rather than thrown.
     */
    public static void appendToLogFile(String content) {
        final String filePathAndName = getTodayLogPath();

        final boolean dirValid = ensureParentDirectory(filePathAndName);
        if (dirValid) {
            // Runs before the write, so a folder that has reached the size limit is emptied before
            // the new line goes in.
            trimCacheIfOversized();

            BufferedWriter writer = null;

            try {
                // The true flag opens in append mode, which keeps the day's earlier lines;
                // OutputStreamWriter uses the platform default charset.
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePathAndName, true)));
                writer.write(content);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing flushes the BufferedWriter; without it, the buffered text would not be
                // written to the file.
                try {
                    if (writer != null) {
                        writer.close();
                    }
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }

        } else {
            Insta360Log.e("SDKLog", "save crash info: create crash file dir error !");
        }
    }

    /**
     * 验证文件路径，如果当前文件所在目录不存在，则创建目录。
     */
    public static final boolean ensureParentDirectory(String path) {
        boolean result = false;
        String parentPath = getParentPath(path);
        if (parentPath != null) {
            File dir = new File(parentPath);
            try {
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        Insta360Log.d("SDKLog", "create folder " + parentPath + " failed");
                    }
                }
                result = true;
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取上级路径
     */
    public static final String getParentPath(String path) {
        String result = null;
        try {
            if (path != null) {
                int firstSlashIndex = path.lastIndexOf("/");
                if (firstSlashIndex > -1) {
                    result = path.substring(0, firstSlashIndex);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Measures logDir recursively. At 1 * 1024 * 1024 = 1,048,576 bytes or more, it deletes the
     * folder itself with all its contents, not only the older files.
     */
    private static void trimCacheIfOversized() {
        final String cacheFolder = logDir;
        if (cacheFolder != null) {
            final long size = getFolderSize(cacheFolder);
            if (size >= 1 * 1024 * 1024) {
                boolean clearResult = deletePath(cacheFolder);
                Insta360Log.d("SDKLog", "the cache size is rearch max size, we will clear it, clear: " + clearResult);
            }
        }
    }

    /**
     * 得到文件夹size
     */
    public static final long getFolderSize(String path) {
        long result = 0;
        if (path != null) {
            File file = new File(path);
            if (file.isDirectory()) {
                File[] items = file.listFiles();
                if (items != null) {
                    for (int i = 0; i < items.length; i++) {
                        if (items[i].isDirectory()) {
                            result += getFolderSize(items[i].getAbsolutePath());
                        } else {
                            result += items[i].length();
                        }
                    }
                }
            } else {
                result += file.length();
            }
        }
        return result;
    }

    /**
     * 删除 路径 （文件或文件夹）
     *
     * @return true - 成功
     * false - 失败
     */
    public static final boolean deletePath(String path) {
        boolean result = false;
        if (path != null) {
            final File file = new File(path);
            if (file.exists()) {
                if (file.isFile()) {
                    result = deleteFile(path);
                } else if (file.isDirectory()) {
                    result = deleteDirectory(path);
                }
            }
        }

        return result;
    }

    /**
     * 删除文件
     *
     * @return true - 成功
     * false - 失败
     */
    public static final boolean deleteFile(String path) {
        boolean result = false;
        if (path != null) {
            final File file = new File(path);
            if (file.exists() && file.isFile()) {
                try {
                    result = file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 删除目录
     *
     * @return true - 成功
     * false - 失败
     */
    public static final boolean deleteDirectory(String path) {
        boolean result = false;
        if (path != null) {
            boolean judge = true;

            final File dir = new File(path);
            if (dir.exists() && dir.isDirectory()) {

                File[] items = dir.listFiles();

                if (items != null) {
                    for (int i = 0; i < items.length; i++) {
                        if (items[i].isDirectory()) {
                            judge = judge & deleteDirectory(items[i].getAbsolutePath());
                        } else {
                            judge = judge & deleteFile(items[i].getAbsolutePath());
                        }
                    }
                }

                try {
                    result = judge & dir.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

}
