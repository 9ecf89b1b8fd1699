/*
 * Represents a media file stored on a connected camera, identified by its in-camera path mUrl and
 * exposed to the app as a loopback HTTP URL on the camera's current port. Size, duration and the
 * fallback creation time come from the inherited mARObject, which is filled with the camera's
 * extra metadata. load checks what is already on hand and chains loadMetaData and loadThumb, whose
 * asynchronous AirCamera callbacks report each stage to an ICameraWorkLoadListener. save and
 * delete send a request to the camera and change local thumbnail and cache files only once the
 * callback reports errorCode 0.
 */
package com.melsatra.insta360one.model.manager.model;

import android.location.Location;
import android.text.TextUtils;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360one.event.AirCategoryUpdateEvent;
import com.melsatra.insta360one.model.camera.AirCamera;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.util.FileUtils;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CameraWork extends Work {

    private static final Logger sLogger = Logger.getLogger(CameraWork.class);

    /**
     * Receives the outcome of load; 0 means success, and every load path reports the metadata
     * stage before the thumbnail stage.
     */
    public interface ICameraWorkLoadListener {
        void onExtraMetaDataLoadFinish(int errorCode);
        void onExtraThumbnailLoadFinish(int errorCode);
    }

    /**
     * Cached creation time; a value of 0 or below means it has not been resolved yet.
     */
    private long mCreationTime;
    /**
     * Path of a companion raw file; when it is non-empty, getDetailType reports RAW.
     */
    private String mRawUrl;

    public CameraWork(String url) {
        super(url);
    }

    /**
     * Two works are equal when their full HTTP URLs match, and those URLs differ only by the
     * in-camera path because both use the same port.
     */
    @Override
    public boolean equals(Object object) {
        return object != null && object instanceof CameraWork
                && getUrl().equals(((CameraWork) object).getUrl());
    }

    /**
     * Takes the text after the last slash, so "/DCIM/a.insv" gives "a.insv"; a path with no slash
     * gives lastIndexOf -1 and returns the whole path.
     */
    @Override
    public String getName() {
        return mUrl.substring(mUrl.lastIndexOf("/") + 1, mUrl.length());
    }

    @Override
    public String getUrl() {
        return "http://127.0.0.1:" + AirCamera.getInstance().getPort() + mUrl;
    }

    /**
     * Only the lowercased suffix is checked, so a path can make both isVideo and isPhoto false.
     */
    @Override
    public boolean isVideo() {
        return mUrl.toLowerCase().endsWith("insv");
    }

    @Override
    public boolean isPhoto() {
        return mUrl.toLowerCase().endsWith("insp");
    }

    @Override
    public boolean isUnPanorama() {
        return false;
    }

    @Override
    public long getSize() {
        return mARObject.getFileSize();
    }

    /**
     * Tries the timestamp parsed from the file name first and falls back to the metadata; the
     * result is kept only once it is positive, so if both sources give 0 or less, both are tried
     * again on every call.
     */
    @Override
    public long getCreationTime() {
        if (mCreationTime <= 0) {
            mCreationTime = SystemUtils.getTimeFromName(getName());
            if (mCreationTime <= 0) {
                mCreationTime = mARObject.getCreationTime();
            }
        }

        return mCreationTime;
    }

    @Override
    public long getDuration() {
        return mARObject.getTotalTime();
    }

    @Override
    public void save() {
        // The metadata is encoded once, and the same final bytes are both sent to the camera and
        // written into the local thumbnail by the callback.
        ExtraMetadata inputData = ARObject.bundleToExtraMetadata(mARObject);
        final byte[] inputBuffer = ExtraMetadata.ADAPTER.encode(inputData);
        AirCamera.IAirCameraFileOperationResultCallback callback = new AirCamera.IAirCameraFileOperationResultCallback() {
            @Override
            public void onAirCameraGetFiles(int errorCode, List<String> remoteFileList) {

            }

            @Override
            public void onAirCameraGetFileExtra(int errorCode, byte[] data) {

            }

            @Override
            public void onAirCameraSetFileExtra(int errorCode) {
                sLogger.d("set file extra result: " + errorCode);
                // The local copy is rewritten only after the camera accepts the change, so a
                // failed write leaves the cached thumbnail as it was.
                if (errorCode == 0 && isThumbSourceAvailable()) {
                    // 缩略图有效时才生成本地缓存
                    ARObject.write(getThumbSourcePath(), inputBuffer, null, null, 3);
                    // The event carries the full category list so that listeners can refresh every
                    // category from it.
                    AirCategoryUpdateEvent event = new AirCategoryUpdateEvent(-104);
                    event.setCategoriesUpdated(AirFileManager.getInstance().getAllCategories());
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onAirCameraDeleteFiles(int errorCode) {

            }
        };

        // Asynchronous, and uses the in-camera path rather than the HTTP URL.
        AirCamera.getInstance().setFileExtraMetaData(mUrl, inputBuffer, callback);
    }

    @Override
    public void saveExif(Location location, long createTime) {

    }

    @Override
    public void delete() {
        List<String> urls = new ArrayList<>();
        urls.add(getUrlInCamera());
        AirCamera.IAirCameraFileOperationResultCallback callback = new AirCamera.IAirCameraFileOperationResultCallback() {
            @Override
            public void onAirCameraGetFiles(int errorCode, List<String> remoteFileList) {

            }

            @Override
            public void onAirCameraGetFileExtra(int errorCode, byte[] data) {

            }

            @Override
            public void onAirCameraSetFileExtra(int errorCode) {

            }

            // Local cleanup runs only after the camera confirms the delete; on a failure the
            // thumbnail and its cache entries stay in place.
            @Override
            public void onAirCameraDeleteFiles(int errorCode) {
                if (errorCode == 0) {
                    String thumbPath = getThumbSourcePath();
                    // The cache key is derived from the thumbnail path, so the memory entry is
                    // evicted first, then the disk-cache file is deleted.
                    String key = ImageFetcher.getInstance().getFileKey(thumbPath);
                    ImageFetcher.getInstance().getImageCache().clearMemoryCacheByKey(key);
                    File file = ImageFetcher.getInstance().getImageCache().getFileFromDiskCache(key);
                    if (file != null && file.exists()) {
                        file.delete();
                    }

                    // The thumbnail source file itself is removed separately from the cache copy.
                    File fileInUrl = new File(thumbPath);
                    if (fileInUrl.exists()) {
                        fileInUrl.delete();
                    }
                }
            }
        };
        AirCamera.getInstance().deleteFileList(callback, urls);
    }

    @Override
    public DetailType getDetailType() {
        // A null or empty raw path falls back to the inherited detail type.
        if (!TextUtils.isEmpty(mRawUrl)) {
            return DetailType.RAW;
        } else {
            return super.getDetailType();
        }
    }

    @Override
    public boolean isThumbSourceAvailable() {
        return new File(getThumbSourcePath()).exists();
    }

    /**
     * The path is derived from the HTTP URL, which contains the camera port, so the same file maps
     * to a different thumbnail path if the port changes.
     */
    @Override
    public String getThumbSourcePath() {
        return AirFileManager.getInstance().getCameraWorkThumbPath(getUrl());
    }

    /**
     * 获得相机中的真实路径
     */
    public String getUrlInCamera() {
        return mUrl;
    }

    public String getRawUrl() {
        return mRawUrl;
    }

    public void setRawUrl(String rawUrl) {
        mRawUrl = rawUrl;
    }

    public boolean isMetaDataAvaliable() {
        return mARObject.hasExtraMetaData();
    }

    /**
     * Has three cases: with both metadata and thumbnail on hand, it reports success for both at
     * once with no camera call; with metadata only, it reports the metadata and fetches the
     * thumbnail; otherwise it fetches the metadata, which may then chain a thumbnail fetch.
     */
    public void load(ICameraWorkLoadListener listener) {
        sLogger.d("load " + getUrl());
        if (isMetaDataAvaliable() && isThumbSourceAvailable()) {
            if (listener != null) {
                listener.onExtraMetaDataLoadFinish(0);
                listener.onExtraThumbnailLoadFinish(0);
            }
        } else if (isMetaDataAvaliable()) {
            if (listener != null) {
                listener.onExtraMetaDataLoadFinish(0);
            }
            loadThumb(listener);
        } else {
            loadMetaData(listener);
        }
    }

    private void loadMetaData(final ICameraWorkLoadListener listener) {
        AirCamera.getInstance().getFileExtraMetaData(getUrlInCamera(), new AirCamera.IAirCameraFileOperationResultCallback() {
            @Override
            public void onAirCameraGetFiles(int errorCode, List<String> remoteFileList) {

            }

            @Override
            public void onAirCameraGetFileExtra(int errorCode, byte[] data) {
                sLogger.v("getFileExtraMetaData finish, errorCode: " + errorCode);

                // The data is decoded even when errorCode is not 0; a decode failure replaces the
                // code with -20001, while a successful decode keeps the camera's code.
                try {
                    ExtraMetadata extraMetadata = ExtraMetadata.ADAPTER.decode(data);
                    ARObject.readFromExtraMetadata(extraMetadata, mARObject);
                } catch (Exception e) {
                    errorCode = -20001;
                    e.printStackTrace();
                }

                // On an error both callbacks get the same code, so the listener is not left
                // waiting for a thumbnail result.
                if (errorCode != 0) {
                    if (listener != null) {
                        listener.onExtraMetaDataLoadFinish(errorCode);
                        listener.onExtraThumbnailLoadFinish(errorCode);
                    }
                } else {
                    if (listener != null) {
                        listener.onExtraMetaDataLoadFinish(errorCode);
                    }
                    // When a thumbnail file already exists, the fetched metadata bytes are written
                    // into it instead of fetching the thumbnail again.
                    if (new File(getThumbSourcePath()).exists()) {
                        ARObject.write(getThumbSourcePath(), data, null, null, 3);
                        if (listener != null) {
                            listener.onExtraThumbnailLoadFinish(errorCode);
                        }
                    } else {
                        loadThumb(listener);
                    }
                }
            }

            @Override
            public void onAirCameraSetFileExtra(int errorCode) {

            }

            @Override
            public void onAirCameraDeleteFiles(int errorCode) {

            }
        });
    }

    private void loadThumb(final ICameraWorkLoadListener listener) {
        AirCamera.getInstance().getFileExtraThumb(getUrlInCamera(), new AirCamera.IAirCameraFileOperationResultCallback() {
            @Override
            public void onAirCameraGetFiles(int errorCode, List<String> remoteFileList) {

            }

            @Override
            public void onAirCameraGetFileExtra(int errorCode, byte[] data) {
                sLogger.v("getFileExtraThumb finish, errorCode: " + errorCode);
                if (errorCode == 0) {
                    // Saves the raw thumbnail bytes first, then embeds the metadata held in
                    // mARObject into that file.
                    FileUtils.saveToFile(new File(getThumbSourcePath()), data);
                    ARObject.write(getThumbSourcePath(),
                            ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(mARObject)),
                            null,
                            null,
                            3);
                }
                // The listener is notified whatever the errorCode is.
                if (listener != null) {
                    listener.onExtraThumbnailLoadFinish(errorCode);
                }
            }

            @Override
            public void onAirCameraSetFileExtra(int errorCode) {

            }

            @Override
            public void onAirCameraDeleteFiles(int errorCode) {

            }
        });
    }
}
