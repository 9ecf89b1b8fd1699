/*
 * Exports a work to local storage as a share target that reports itself supported for every
 * resource and always installed, but never offered as an auto-share source. When the work's input
 * is not a panorama, shareAsResources hands the job to CopyFileTask, which copies the work's URL
 * path to the share item's target path on a background thread. The task posts a progress event per
 * chunk and one result event at the end. For panorama input no copy is made: the target path is
 * scanned into the media store and success is posted at once. Both routes tag the result
 * LOCAL_EXPORT.
 */
package com.melsatra.insta360one.model.share.target;

import android.app.Activity;
import android.os.AsyncTask;

import com.melsatra.insta360one.R;
import com.melsatra.insta360one.event.AirShareProgressEvent;
import com.melsatra.insta360one.event.AirShareResultEvent;
import com.melsatra.insta360one.model.share.ShareParams;
import com.melsatra.insta360one.model.share.ShareType;
import com.melsatra.insta360one.model.share.ShareUtils;
import com.melsatra.insta360one.model.share.item.ShareItemSingleOriginal;
import com.melsatra.insta360one.util.SystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Local extends ShareTarget {

    public ShareTarget_Local() {
        // The null package name and install tip match isInstalled always returning true here.
        super("local", R.string.local_title, R.drawable.ic_local, null, null, 0);
    }

    @Override
    public boolean isSupportResource(boolean photo, boolean isPano) {
        return true;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean photo, boolean isPano) {
        return false;
    }

    @Override
    public boolean isInstalled() {
        return true;
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        // Looked up before the branch but read only in the panorama branch; CopyFileTask does its
        // own lookup of the same item.
        ShareItemSingleOriginal shareItem = (ShareItemSingleOriginal) ShareUtils.getShareItem(ShareItemSingleOriginal.class, shareParams.mShareItems);

        // Panorama input skips the copy: the target path is scanned as is and success is posted
        // synchronously, with no progress events.
        if(!ShareUtils.isInputAsPano(shareParams.mAirWork)) {
            CopyFileTask copyFileTask = new CopyFileTask(eventId, shareParams);
            copyFileTask.execute();
        }else{
            SystemUtils.mediaCenterScanFile(shareItem.mTargetPath);

            AirShareResultEvent event = new AirShareResultEvent(eventId);
            event.setErrorCode(0);
            event.setShareResult(ShareUtils.ShareResult.LOCAL_EXPORT);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * AsyncTask that copies mOldPath to mNewPath; all fields are fixed in the constructor, so an
     * instance serves one export and, as with any AsyncTask, can be executed only once.
     */
    public static class CopyFileTask extends AsyncTask<String, Integer, Boolean> {
        private int mEventId;
        private ShareParams mShareParams;
        private String mOldPath;
        private String mNewPath;
        private ShareItemSingleOriginal mShareItemSingleOriginal;

        public CopyFileTask(int eventId, ShareParams shareParams) {
            mEventId = eventId;
            mShareParams = shareParams;
            // Resolved on the calling thread, so doInBackground only deals with the two plain path
            // strings.
            mShareItemSingleOriginal = (ShareItemSingleOriginal) ShareUtils.getShareItem(ShareItemSingleOriginal.class, mShareParams.mShareItems);
            mOldPath = shareParams.mAirWork.getUrl();
            mNewPath = mShareItemSingleOriginal.mTargetPath;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            ShareTarget.sLogger.d("copy file to DCIM result: " + result);
            AirShareResultEvent event = new AirShareResultEvent(mEventId);
            // A null or false result both count as failure; the media scan runs only after a
            // successful copy, so the scanner sees the finished file.
            if (result != null && result) {
                event.setErrorCode(0);
                SystemUtils.mediaCenterScanFile(mNewPath);
            } else {
                // Failure carries the nonzero code -12010 but is still tagged LOCAL_EXPORT, like
                // the success case.
                event.setErrorCode(-12010);
            }
            event.setShareResult(ShareUtils.ShareResult.LOCAL_EXPORT);
            EventBus.getDefault().post(event);
        }

        /**
         * Runs on the main thread for each publishProgress call and relays the percentage under
         * the same event id that the final result uses.
         */
        protected void onProgressUpdate(Integer... progresses) {
            ShareTarget.sLogger.d("copy file to DCIM progress: " + progresses[0]);

            AirShareProgressEvent event = new AirShareProgressEvent(mEventId);
            event.setErrorCode(0);
            event.setProgress(progresses[0]);
            EventBus.getDefault().post(event);
        }

        @Override
        protected Boolean doInBackground(String... voids) {
            int bytesum = 0;
            int byteread;
            Boolean success = false;
            try {
                File oldfile = new File(mOldPath);
                // A missing source file writes nothing and returns false, so the caller reports
                // the failure.
                if (oldfile.exists()) { //文件存在时
                    long fileLength = oldfile.length();

                    InputStream inStream = new FileInputStream(mOldPath); //读入原文件
                    // Opening the output creates the file at the target path, or truncates it if
                    // it already exists.
                    FileOutputStream fs = new FileOutputStream(mNewPath);
                    byte[] buffer = new byte[1024];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        fs.write(buffer, 0, byteread);
                        fs.flush();
                        // Percentage of bytes copied so far, computed in float and truncated:
                        // after 512000 of 2048000 bytes, 512000 * 100 / 2048000 = 25. One event is
                        // published per read of up to 1024 bytes, and 100 is reached only on the
                        // last chunk.
                        publishProgress((int) (bytesum * 100.0F / fileLength));
                    }
                    inStream.close();
                    fs.close();
                    // Set only after both streams close without error; any exception along the way
                    // leaves it false.
                    success = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }
    }
}
