/*
 * Represents one sample media item, built either from an API result or from a stored database row,
 * and manages downloading its thumbnail and origin file into local storage. Origin downloads are
 * tracked by event id: downloadOrigin registers the sample on the EventBus and starts the transfer
 * through AirDownloadManager. The two subscriber methods then filter the manager's events by that
 * id, repost them as sample-specific progress and result events, and unregister when the result
 * arrives. Whenever the origin file exists locally, an AirWork wrapping a LocalWork is built so
 * the sample can be handled like other works.
 */
package com.melsatra.insta360.model.manager.model;

import android.net.Uri;

import com.melsatra.insta360.event.AirDownloadProgressEvent;
import com.melsatra.insta360.event.AirDownloadResultEvent;
import com.melsatra.insta360.event.AirDownloadSampleProgressEvent;
import com.melsatra.insta360.event.AirDownloadSampleResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.model.api.airresult.struct.ApiSample;
import com.melsatra.insta360.model.manager.AirDownloadManager;
import com.melsatra.insta360.model.manager.DownloadParams;
import com.melsatra.insta360.ui.gallery.struct.DBSample;
import com.melsatra.insta360.util.AppConstants;
import com.melsatra.insta360.util.SystemUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Sample {

    private static final Logger sLogger = Logger.getLogger(Sample.class);

    public int id;
    public String app;
    public String create_time;
    public long create_timestamp;
    public String thumb;
    public String origin;
    public String type;
    public int duration;
    public long size;

    /**
     * -1 means no origin download is running; any non-negative value is the running download's
     * event id, used both to filter bus events and to block a second downloadOrigin.
     */
    public int mDownloadOriginEventId = -1;
    /**
     * Percentage 0–100 of the current origin download; set to 100 on success and left at its last
     * value on failure.
     */
    public int mDownloadSampleProgress = 0;

    /**
     * Null until the origin file exists on disk; set by initAirWork and cleared by
     * deleteOriginFile.
     */
    private AirWork mAirWork;

    public Sample(ApiSample apiSample) {
        this.id = apiSample.id;
        this.app = apiSample.app;
        this.create_time = apiSample.create_time;
        this.create_timestamp = apiSample.create_timestamp;
        this.thumb = apiSample.thumb;
        this.origin = apiSample.origin;
        this.type = apiSample.type;
        this.duration = apiSample.duration;
        this.size = apiSample.size;
        // If the origin was already downloaded earlier, the sample gets its AirWork at
        // construction.
        initAirWork();
    }

    public Sample(DBSample dbSample) {
        this.id = dbSample.realmGet$id();
        this.app = dbSample.realmGet$app();
        this.create_time = dbSample.realmGet$create_time();
        this.create_timestamp = dbSample.realmGet$create_timestamp();
        this.thumb = dbSample.realmGet$thumb();
        this.origin = dbSample.realmGet$origin();
        this.type = dbSample.realmGet$type();
        this.duration = dbSample.realmGet$duration();
        this.size = dbSample.realmGet$size();
        initAirWork();
    }

    public boolean isVideo() {
        // Case-sensitive suffix test on the remote origin path, so ".MP4" does not count as video.
        return origin.endsWith("mp4") || origin.endsWith("insv");
    }

    private String getOriginName() {
        String originName;
        String[] splits = origin.split("/");
        if (splits.length == 0) {
            originName = origin;
        } else {
            originName = splits[splits.length - 1];
        }
        return originName;
    }

    /**
     * Unlike downloadOrigin, this neither registers on the bus nor records the id, so the caller
     * must handle the thumbnail's download events itself.
     */
    public void downloadThumb(int eventId) {
        DownloadParams params = new DownloadParams();
        params.mFilePath = getThumbFilePath();
        params.mCachePath = getThumbFileCachePath();
        params.mOnlyDownloadWithWifi = false;

        params.mUri = Uri.parse(thumb);
        AirDownloadManager.getInstance().startDownload(eventId, params);
    }

    public void downloadOrigin(int eventId) {
        // A second call while a download runs is ignored, even with a different eventId.
        if (isDownloadingSample()) {
            return;
        }

        // Registration happens before startDownload so events emitted right after the start reach
        // this object; the check avoids EventBus rejecting a double registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Stored before starting so that even the earliest progress event matches.
        mDownloadOriginEventId = eventId;
        DownloadParams params = new DownloadParams();
        params.mFilePath = getOriginFilePath();
        params.mCachePath = getOriginFileCachePath();
        params.mOnlyDownloadWithWifi = false;

        params.mUri = Uri.parse(origin);
        AirDownloadManager.getInstance().startDownload(eventId, params);
    }

    public boolean isDownloadingSample() {
        return mDownloadOriginEventId >= 0;
    }

    public int getDownloadSampleProgress() {
        return mDownloadSampleProgress;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadProgressEvent(AirDownloadProgressEvent event) {
        // Every registered sample receives every download's events; only the one whose stored id
        // matches proceeds.
        if (mDownloadOriginEventId != event.getEventId()) {
            return;
        }

        // For example, 512 of 2048 bytes gives 0.25 × 100 = 25; the int cast truncates, so 99.9
        // becomes 99.
        mDownloadSampleProgress = (int) (event.getSoFarBytes() / (double) event.getTotalBytes() * 100);
        AirDownloadSampleProgressEvent e = new AirDownloadSampleProgressEvent(mDownloadOriginEventId);
        e.setSample(this);
        e.setProgress(mDownloadSampleProgress);
        EventBus.getDefault().post(e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadResultEvent(AirDownloadResultEvent event) {
        if (mDownloadOriginEventId != event.getEventId()) {
            return;
        }

        // Kept locally because the field is reset before the result event is posted, yet that
        // event must carry the finished id.
        int finishedEventId = mDownloadOriginEventId;
        // Reset before posting so isDownloadingSample is already false and downloadOrigin can be
        // called again from a listener of the result.
        mDownloadOriginEventId = -1;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Error code 0 means success; only then is progress forced to 100 and the AirWork rebuilt
        // from the newly saved file.
        if (event.getErrorCode() == 0) {
            mDownloadSampleProgress = 100;
            initAirWork();
        }

        // Posted for both success and failure; receivers distinguish them by progress or by
        // getAirWork.
        AirDownloadSampleResultEvent e = new AirDownloadSampleResultEvent(finishedEventId);
        e.setSample(this);
        EventBus.getDefault().post(e);
    }

    public void delete() {
        deleteThumbFile();
        deleteOriginFile();
    }

    public String getOriginFilePath() {
        return SystemUtils.getCurrentStoragePath() + AppConstants.Constants.DIR_MAIN_GALLERY_SAMPLE + getOriginName();
    }

    private String getOriginFileCachePath() {
        return SystemUtils.getCurrentStoragePath() + AppConstants.Constants.DIR_MAIN_CACHE_DOWNLOAD + getOriginName();
    }

    public boolean isOriginFileExists() {
        String originFilePath = getOriginFilePath();
        return originFilePath != null && new File(originFilePath).exists();
    }

    private void deleteOriginFile() {
        if (isOriginFileExists()) {
            boolean result = new File(getOriginFilePath()).delete();
            // The AirWork is dropped only when an origin file actually existed and was removed;
            // thumbnail deletion leaves it alone.
            mAirWork = null;
            sLogger.i("sample delete origin result:" + result);
        }
    }

    public String getThumbFilePath() {
        // The MD5 of the thumbnail URL is the file name, so the same URL always maps to the same
        // file, always with a ".jpg" suffix.
        return SystemUtils.getCurrentStoragePath() + AppConstants.Constants.DIR_MAIN_CACHE_SAMPLE_THUMB + MD5Util.getMD5String(thumb) + ".jpg";
    }

    private String getThumbFileCachePath() {
        return SystemUtils.getCurrentStoragePath() + AppConstants.Constants.DIR_MAIN_CACHE_DOWNLOAD + MD5Util.getMD5String(thumb) + ".jpg";
    }

    public boolean isThumbFileExists() {
        String thumbFilePath = getThumbFilePath();
        return thumbFilePath != null && new File(thumbFilePath).exists();
    }

    private void deleteThumbFile() {
        if (isThumbFileExists()) {
            boolean result = new File(getThumbFilePath()).delete();
            sLogger.i("sample delete thumb result:" + result);
        }
    }

    private void initAirWork() {
        if (isOriginFileExists()) {
            LocalWork localWork = new LocalWork(getOriginFilePath());
            // The sample's own create_timestamp is used as the local work's creation time.
            localWork.setCreationTime(create_timestamp);
            mAirWork = new AirWork();
            mAirWork.setLocalWork(localWork);
        }
    }

    public AirWork getAirWork() {
        return mAirWork;
    }

}
