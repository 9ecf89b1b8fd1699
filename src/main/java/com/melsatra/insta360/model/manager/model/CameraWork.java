/*
 * Represents a media file stored on the connected camera, addressed by its in-camera path and
 * exposed to the app through a loopback HTTP URL built from the camera's current port. Extra
 * metadata and a thumbnail are fetched asynchronously through AirCamera callbacks. load picks a
 * path based on what is already present, loadMetaData decodes the metadata into the shared
 * mARObject and may chain to loadThumb, and loadThumb saves the thumbnail locally and embeds the
 * metadata in it. save pushes edited metadata back to the camera and mirrors it locally on
 * success, and delete removes the camera file and then the local copies.
 */
package com.melsatra.insta360.model.manager.model;

import android.location.Location;
import android.text.TextUtils;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.event.AirCategoryUpdateEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CameraWork extends Work {

    private static final Logger sLogger = Logger.getLogger(CameraWork.class);

    private String mRawUrl;
    /**
     * Cached creation time for getCreationTime; zero or less means unresolved, so a file whose
     * time cannot be found is looked up again on every call.
     */
    private long mCreationTime;

    public CameraWork(String url) {
        super(url);
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof CameraWork) {
            return getUrl().equals(((CameraWork) o).getUrl());
        }
        return false;
    }

    @Override
    public String getName() {
        // Returns the text after the last slash, e.g. "/DCIM/Camera01/IMG_1.insv" gives
        // "IMG_1.insv"; with no slash, lastIndexOf yields -1 and the whole path is returned.
        return mUrl.substring(mUrl.lastIndexOf("/") + 1, mUrl.length());
    }

    @Override
    public String getUrl() {
        return "http://127.0.0.1:" + AirCamera.getInstance().getPort() + mUrl;
    }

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

    @Override
    public long getCreationTime() {
        // Tries the timestamp parsed from the file name first and falls back to the creation time
        // stored in the extra metadata.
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
        // The metadata is encoded once, and the same buffer is both sent to the camera and, on
        // success, written into the local thumbnail, so both copies match.
        ExtraMetadata inputData = ARObject.bundleToExtraMetadata(mARObject);
        final byte[] inputBuffer = ExtraMetadata.ADAPTER.encode(inputData);
        AirCamera.getInstance().setFileExtraMetaData(mUrl, inputBuffer, new AirCamera.IAirCameraFileOperationResultCallback() {
            @Override
            public void onAirCameraGetFiles(int code, List<String> remoteFiles) {
            }

            @Override
            public void onAirCameraGetFileExtra(int code, byte[] data) {
            }

            @Override
            public void onAirCameraSetFileExtra(int code) {
                sLogger.d("set file extra result: " + code);
                // The local copy is updated only when the camera accepted the change and a
                // thumbnail file already exists; the category update event is posted only in that
                // case too.
                if (code == 0 && isThumbSourceAvailable()) {
                    ARObject.write(getThumbSourcePath(), inputBuffer, null, null, 3);
                    AirCategoryUpdateEvent event = new AirCategoryUpdateEvent(-104);
                    event.setCategoriesUpdated(AirFileManager.getInstance().getAllCategories());
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onAirCameraDeleteFiles(int code) {
            }
        });
    }

    @Override
    public void saveExif(Location location, long time) {
    }

    @Override
    public void delete() {
        List<String> urls = new ArrayList<>();
        urls.add(getUrlInCamera());
        AirCamera.getInstance().deleteFileList(new AirCamera.IAirCameraFileOperationResultCallback() {
            @Override
            public void onAirCameraGetFiles(int code, List<String> remoteFiles) {
            }

            @Override
            public void onAirCameraGetFileExtra(int code, byte[] data) {
            }

            @Override
            public void onAirCameraSetFileExtra(int code) {
            }

            @Override
            public void onAirCameraDeleteFiles(int code) {
                // Local cleanup runs only after the camera reports success: the cached bitmap is
                // evicted from memory, its disk-cache file is deleted, and finally the downloaded
                // thumbnail source itself is deleted.
                if (code == 0) {
                    String fullPath = getThumbSourcePath();
                    String key = ImageFetcher.getInstance().getFileKey(fullPath);
                    ImageFetcher.getInstance().getImageCache().clearMemoryCacheByKey(key);
                    File fileThumb = ImageFetcher.getInstance().getImageCache().getFileFromDiskCache(key);
                    if ((fileThumb != null) && fileThumb.exists()) {
                        fileThumb.delete();
                    }
                    File file = new File(fullPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }, urls);
    }

    @Override
    public DetailType getDetailType() {
        return !TextUtils.isEmpty(mRawUrl) ? DetailType.RAW : super.getDetailType();
    }

    @Override
    public boolean isThumbSourceAvailable() {
        return new File(getThumbSourcePath()).exists();
    }

    @Override
    public String getThumbSourcePath() {
        return AirFileManager.getInstance().getCameraWorkThumbPath(getUrl());
    }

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
     * Each path reports onExtraMetaDataLoadFinish before onExtraThumbnailLoadFinish. When both
     * metadata and thumbnail are present, the listener is called synchronously with 0. With
     * metadata only, the thumbnail is fetched. Otherwise the metadata is fetched first, and the
     * thumbnail step follows from its callback.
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
            public void onAirCameraGetFiles(int code, List<String> remoteFiles) {
            }

            @Override
            public void onAirCameraGetFileExtra(int code, byte[] data) {
                sLogger.v("getFileExtraMetaData finish, errorCode: " + code);
                // resultCode starts as the camera's code and is replaced by -20001 when decoding
                // throws, so a decode failure is reported even if the camera returned 0.
                int resultCode = code;
                try {
                    ExtraMetadata outputData = ExtraMetadata.ADAPTER.decode(data);
                    // Decoded fields go straight into mARObject, so it is updated even when the
                    // camera code is non-zero, as long as decoding succeeded.
                    ARObject.readFromExtraMetadata(outputData, mARObject);
                } catch (Exception e) {
                    resultCode = -20001;
                    e.printStackTrace();
                }
                if (resultCode != 0) {
                    if (listener != null) {
                        listener.onExtraMetaDataLoadFinish(resultCode);
                        listener.onExtraThumbnailLoadFinish(resultCode);
                    }
                } else {
                    if (listener != null) {
                        listener.onExtraMetaDataLoadFinish(code);
                    }
                    // An existing thumbnail only needs the fresh metadata written into it;
                    // otherwise the thumbnail is downloaded, and loadThumb embeds the metadata
                    // itself.
                    if (new File(getThumbSourcePath()).exists()) {
                        ARObject.write(getThumbSourcePath(), data, null, null, 3);
                        if (listener != null) {
                            listener.onExtraThumbnailLoadFinish(resultCode);
                        }
                    } else {
                        loadThumb(listener);
                    }
                }
            }

            @Override
            public void onAirCameraSetFileExtra(int code) {
            }

            @Override
            public void onAirCameraDeleteFiles(int code) {
            }
        });
    }

    /**
     * On success the thumbnail bytes are saved first so that ARObject.write has a file to embed
     * the current metadata into; the listener gets the camera's code whether or not it succeeded.
     */
    private void loadThumb(final ICameraWorkLoadListener listener) {
        AirCamera.getInstance().getFileExtraThumb(getUrlInCamera(), new AirCamera.IAirCameraFileOperationResultCallback() {
            @Override
            public void onAirCameraGetFiles(int code, List<String> remoteFiles) {
            }

            @Override
            public void onAirCameraGetFileExtra(int code, byte[] data) {
                sLogger.v("getFileExtraThumb finish, errorCode: " + code);
                if (code == 0) {
                    FileUtils.saveToFile(new File(getThumbSourcePath()), data);
                    ExtraMetadata inputData = ARObject.bundleToExtraMetadata(mARObject);
                    final byte[] inputBuffer = ExtraMetadata.ADAPTER.encode(inputData);
                    ARObject.write(getThumbSourcePath(), inputBuffer, null, null, 3);
                }
                if (listener != null) {
                    listener.onExtraThumbnailLoadFinish(code);
                }
            }

            @Override
            public void onAirCameraSetFileExtra(int code) {
            }

            @Override
            public void onAirCameraDeleteFiles(int code) {
            }
        });
    }

    /**
     * Receives the outcome of load; a result of 0 means success, and any other value is the
     * camera's error code or -20001 for undecodable metadata.
     */
    public interface ICameraWorkLoadListener {

        void onExtraMetaDataLoadFinish(int result);

        void onExtraThumbnailLoadFinish(int result);

    }

}
