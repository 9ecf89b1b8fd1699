/*
 * Exports a share item to local storage. For non-panorama input, CopyFileTask copies the work's
 * source file (the mAirWork URL) to the original item's target path on a background thread,
 * posting AirShareProgressEvent percentages while it runs and an AirShareResultEvent when done.
 * Panoramic input skips the copy and only scans the existing target path. Both branches report
 * LOCAL_EXPORT with the caller's eventId, and a failure code is set only when the copy returns
 * false.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;
import android.os.AsyncTask;

import com.melsatra.insta360.R;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.share.event.AirShareProgressEvent;
import com.melsatra.insta360.share.event.AirShareResultEvent;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;
import com.melsatra.insta360.share.util.ShareAppConstants;
import com.melsatra.insta360.util.SystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

public class ShareTarget_Local extends ShareTarget {

    private static Logger sLogger = Logger.getLogger(ShareTarget_Local.class);

    public ShareTarget_Local() {

        super("local", R.string.local_title, R.drawable.ic_local, null);
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {

        return true;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {

        // Local export is never offered as an auto-share source, whatever the media kind.
        return false;
    }

    @Override
    public boolean isInstalled() {

        return true;
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {

        // Used only by the panorama branch; the copy task looks up the same item again in its own
        // constructor.
        ShareItemSingleOriginal shareItemSingle = (ShareItemSingleOriginal) ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);

        if (!ShareSingleUtils.isInputAsPano(shareParams.mAirWork)) {
            CopyFileTask copyFileTask = new CopyFileTask(eventId, shareParams);
            // execute() is called with no arguments because the task reads its paths from fields
            // set in the constructor, not from the varargs.
            copyFileTask.execute();
        } else {
            SystemUtils.mediaCenterScanFile(shareItemSingle.mTargetPath);
            AirShareResultEvent event = new AirShareResultEvent(eventId);
            event.setErrorCode(0);
            event.setShareResult(ShareSingleUtils.ShareResult.LOCAL_EXPORT);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * AsyncTask runs doInBackground off the UI thread and calls onProgressUpdate and onPostExecute
     * on the UI thread, which is where the events are posted.
     */
    private static class CopyFileTask extends AsyncTask<String, Integer, Boolean> {

        private String mOldPath;
        private String mNewPath;
        private int mEventId;
        private ShareParams mShareParams;
        private ShareItemSingleOriginal mShareItemSingleOriginal;

        private CopyFileTask(int eventId, ShareParams shareParams) {
            mEventId = eventId;
            mShareParams = shareParams;
            mShareItemSingleOriginal = (ShareItemSingleOriginal) ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, mShareParams.mShareItemSingles);

            // The source is the work's URL, which doInBackground uses directly as a file path.
            mOldPath = shareParams.mAirWork.getUrl();

            mNewPath = mShareItemSingleOriginal.mTargetPath;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            sLogger.d("copy file to DCIM result: " + result);
            AirShareResultEvent event = new AirShareResultEvent(mEventId);
            // A null or false result, which includes a source file that does not exist, gives
            // SHARE_LOCAL_COPY_FILE_FAIL and no media scan.
            if (result != null && result) {
                event.setErrorCode(0);
                // The copied file is registered with the media store only after a successful copy.
                SystemUtils.mediaCenterScanFile(mNewPath);
            } else {
                event.setErrorCode(ShareAppConstants.ErrorCode.SHARE_LOCAL_COPY_FILE_FAIL);
            }
            event.setShareResult(ShareSingleUtils.ShareResult.LOCAL_EXPORT);
            EventBus.getDefault().post(event);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            sLogger.d("copy file to DCIM progress: " + values[0]);

            AirShareProgressEvent event = new AirShareProgressEvent(mEventId);
            event.setErrorCode(0);
            event.setProgress(values[0]);
            EventBus.getDefault().post(event);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Stays false unless the whole loop finishes; an exception midway, or a source that
            // does not exist, returns false.
            Boolean success = false;
            try {
                int byteread;
                int bytesum = 0;
                File oldfile = new File(mOldPath);
                if (oldfile.exists()) {
                    long length = oldfile.length();
                    InputStream inStream = new FileInputStream(mOldPath);
                    FileOutputStream fs = new FileOutputStream(mNewPath);
                    byte[] buffer = new byte[1024];
                    // Copies in 1024-byte chunks, flushing and publishing progress after each
                    // chunk; e.g. a 4096-byte file reports 25, 50, 75 and 100.
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread;
                        fs.write(buffer, 0, byteread);
                        fs.flush();
                        // The 100f makes the multiplication float, so the percentage is not cut to
                        // zero by integer division; length is read once before the copy starts.
                        publishProgress((int) (bytesum * 100f / length));
                    }
                    inStream.close();
                    fs.close();
                    success = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return success;
        }
    }
}
