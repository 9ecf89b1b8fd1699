/*
 * Downloads a URL with an HTTP GET into a given file and returns that file, or returns null when
 * the body could not be written. openUrlStream passes the URL through
 * ARURLConverter.getURLEncoderString and returns a stream only for 2xx responses. writeToFile
 * copies that stream into the file in 10 KB chunks.
 */
package com.melsatra.insta360.arutils.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    public File download(Context context, String url, File file) {
        Insta360Log.i("FileDownloader", "download file url:" + url + " local path:" + file.getAbsolutePath());
        InputStream netStream = null;
        File target = file;
        try {
            // If openUrlStream returned null, writeToFile creates the file and then fails on its
            // first read, so the empty file is deleted and null is returned.
            netStream = openUrlStream(url);
            if (!writeToFile(file, netStream)) {
                if (file.exists()) {
                    file.delete();
                }
                target = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (netStream != null) {
                try {
                    netStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return target;
    }

    private InputStream openUrlStream(String url) {
        try {
            url = ARURLConverter.getURLEncoderString(url);
            Insta360Log.i("FileDownloader", "URLEncoder:" + url);
            URL requestUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setRequestMethod("GET");
            // Any status outside 200 to 299, or any exception, yields null instead of throwing.
            if (connection.getResponseCode() >= 200 && connection.getResponseCode() < 300) {
                return connection.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean writeToFile(File file, InputStream inputStream) {
        OutputStream outputStream = null;
        try {
            // Opening the output stream creates or truncates the file before any data is read.
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[10 * 1024];
            int ch;
            // The loop runs until read returns -1 at end of stream, and each write uses only the
            // count actually read.
            while ((ch = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, ch);
            }
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // True means the stream reached its end with no exception.
        return true;
    }
}
