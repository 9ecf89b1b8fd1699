/*
 * Downloads a remote file to a local path through FileDownloader and reports progress and the
 * outcome as EventBus events tagged with the caller's event id. startDownload checks for an
 * existing target, then a Wi-Fi-only restriction, then missing arguments, and posts a negative
 * error code for the first check that fails. If all checks pass, it downloads into a temporary
 * file in the cache directory and renames that file onto the target when the download completes.
 * The task id that FileDownloader returns is stored per event id, so stopDownload can later pause
 * that task and drop the entry.
 */
package com.melsatra.insta360.model.manager;

import com.melsatra.insta360.event.AirDownloadProgressEvent;
import com.melsatra.insta360.event.AirDownloadResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.util.SystemUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;

public class AirDownloadManager {

    private static final Logger sLogger = Logger.getLogger(AirDownloadManager.class);
    private static AirDownloadManager mInstance;

    private AirDownloadManager() {
    }

    /**
     * Creates the single instance on the first call and returns the same instance on every later
     * call.
     */
    public static AirDownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new AirDownloadManager();
        }
        return mInstance;
    }

    private class DownloadInfo {
        public int mId;
    }

    /**
     * Maps each caller event id to its download record, kept in insertion order. startDownload
     * adds entries, including for requests that fail its early checks, and only stopDownload
     * removes them.
     */
    private LinkedHashMap<Integer, DownloadInfo> mDownloadInfoMap = new LinkedHashMap<>();

    public void startDownload(final int eventId, final DownloadParams downloadParams) {
        // The entry is added before any check runs. A repeated eventId replaces the earlier
        // record, so stopDownload can no longer reach the older task.
        mDownloadInfoMap.put(eventId, new DownloadInfo());
        // A null path gives a null file, which skips the existence check and is rejected later by
        // the argument check, unless the Wi-Fi check rejects it first.
        File file = downloadParams.mFilePath == null ? null : new File(downloadParams.mFilePath);
        if (file != null && file.exists()) {
            sLogger.d("exist");
            AirDownloadResultEvent event = new AirDownloadResultEvent(eventId);
            // -13002 means the target file is already present, so nothing is downloaded.
            event.setErrorCode(-13002);
            event.setDownloadParams(downloadParams);
            EventBus.getDefault().post(event);
        } else {
            sLogger.d("not exist");
            // Applies only when the caller asked for Wi-Fi-only downloads and no Wi-Fi network is
            // available; the error code is -13003.
            if (downloadParams.mOnlyDownloadWithWifi && !SystemUtils.isWifiNetWorkAvailable()) {
                sLogger.d("wifi limit");
                AirDownloadResultEvent event = new AirDownloadResultEvent(eventId);
                event.setErrorCode(-13003);
                event.setDownloadParams(downloadParams);
                EventBus.getDefault().post(event);
            } else {
                // -13001 is posted when either the URI or the target path is missing.
                if (downloadParams.mUri == null || downloadParams.mFilePath == null) {
                    sLogger.d("invalid args");
                    AirDownloadResultEvent event = new AirDownloadResultEvent(eventId);
                    event.setErrorCode(-13001);
                    event.setDownloadParams(downloadParams);
                    EventBus.getDefault().post(event);
                } else {
                    // The temporary file lives in the cache directory under the target's file
                    // name. This keeps a partly written file from ever appearing at the target
                    // path.
                    final File temp = new File(downloadParams.mCachePath, file.getName());
                    // With setAutoRetryTimes(3), the library retries a failing download up to
                    // three times before it calls error.
                    int id = FileDownloader.getImpl().create(downloadParams.mUri.toString())
                            .setPath(temp.getAbsolutePath())
                            .setAutoRetryTimes(3)
                            .setListener(new FileDownloadListener() {
                                @Override
                                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                }

                                @Override
                                protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                                }

                                @Override
                                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    // Each progress callback posts a new event with the byte
                                    // counts received so far and the total.
                                    AirDownloadProgressEvent event = new AirDownloadProgressEvent(eventId);
                                    event.setDownloadParams(downloadParams);
                                    event.setSoFarBytes(soFarBytes);
                                    event.setTotalBytes(totalBytes);
                                    EventBus.getDefault().post(event);
                                }

                                @Override
                                protected void blockComplete(BaseDownloadTask task) {
                                }

                                @Override
                                protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
                                }

                                @Override
                                protected void completed(BaseDownloadTask task) {
                                    sLogger.d("completed");
                                    // The parent directory is created first, because renameTo
                                    // cannot move a file into a directory that does not exist.
                                    File parent = file.getParentFile();
                                    if (!parent.exists()) {
                                        parent.mkdirs();
                                    }
                                    boolean result = temp.renameTo(file);
                                    if (result) {
                                        AirDownloadResultEvent event = new AirDownloadResultEvent(eventId);
                                        // This branch runs only when the rename succeeded, so
                                        // errorCode is always 0 here.
                                        int errorCode = result ? 0 : -13005;
                                        event.setErrorCode(errorCode);
                                        event.setDownloadParams(downloadParams);
                                        EventBus.getDefault().post(event);
                                    } else {
                                        AirDownloadResultEvent event = new AirDownloadResultEvent(eventId);
                                        // A failed rename reports -13000, the same code as a
                                        // failed download, and the temporary file stays in the
                                        // cache directory.
                                        event.setErrorCode(-13000);
                                        event.setDownloadParams(downloadParams);
                                        EventBus.getDefault().post(event);
                                    }
                                    sLogger.e("download rename result: " + result);
                                }

                                @Override
                                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    sLogger.d("paused");
                                }

                                @Override
                                protected void error(BaseDownloadTask task, Throwable e) {
                                    sLogger.d("error");
                                    // A download failure posts -13000 and then deletes whatever
                                    // partial temporary file exists.
                                    AirDownloadResultEvent event = new AirDownloadResultEvent(eventId);
                                    event.setErrorCode(-13000);
                                    event.setDownloadParams(downloadParams);
                                    EventBus.getDefault().post(event);
                                    if (temp.exists()) {
                                        temp.delete();
                                    }
                                }

                                @Override
                                protected void warn(BaseDownloadTask task) {
                                }
                            }).start();
                    // The id is stored after start returns, using the entry put at the start of
                    // this method, so stopDownload can pause this task.
                    DownloadInfo downloadInfo = mDownloadInfoMap.get(eventId);
                    downloadInfo.mId = id;
                }
            }
        }
    }

    /**
     * Unknown event ids are ignored. For a request that never reached the download step, mId is
     * still its default of 0, and that 0 is passed to pause.
     */
    public void stopDownload(final int eventId) {
        if (mDownloadInfoMap.containsKey(eventId)) {
            DownloadInfo downloadInfo = mDownloadInfoMap.get(eventId);
            FileDownloader.getImpl().pause(downloadInfo.mId);
            mDownloadInfoMap.remove(eventId);
        }
    }

}
