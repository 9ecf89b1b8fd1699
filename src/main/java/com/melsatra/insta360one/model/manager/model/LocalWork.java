/*
 * Represents a media file on device storage, addressed by its absolute path mUrl. The work's kind,
 * panoramic or not and photo or video, is worked out on first use from the file's content and
 * extension and then cached. isVideo, isPhoto and isUnPanorama all read that cached kind. Size,
 * creation time and duration are also filled in lazily on first request. The file itself serves as
 * its thumbnail source, so delete clears the image-cache entries keyed by its path before removing
 * the file.
 */
package com.melsatra.insta360one.model.manager.model;

import android.location.Location;

import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.VideoSource;
import com.melsatra.insta360.arutils.utils.ExifTools;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360one.event.AirCategoryUpdateEvent;
import com.melsatra.insta360one.model.manager.AirFileManager;
import com.melsatra.insta360one.model.manager.WorkUtils;
import com.melsatra.insta360one.util.Logger;
import com.melsatra.insta360one.util.SystemUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class LocalWork extends Work {

    private enum LocalWorkType {
        UNKNOWN,
        PANO_PHOTO,
        PANO_VIDEO,
        UNPANO_PHOTO,
        UNPANO_VIDEO,
    }

    // 写入 extra data 的版本号
    private static final int EXTRA_DATA_VERSION = 1;

    private static final Logger sLogger = Logger.getLogger(LocalWork.class);

    /**
     * Lazily filled caches for the File object, the work's kind and its byte size.
     */
    private File mFile;
    private LocalWorkType mType;
    private long mSize;

    public LocalWork(String url) {
        super(url);
    }

    @Override
    public boolean equals(Object object) {
        return object != null && object instanceof LocalWork
                && getUrl().equals(((LocalWork) object).getUrl());
    }

    @Override
    public String getName() {
        return getFile().getName();
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public boolean isVideo() {
        return getType() == LocalWorkType.PANO_VIDEO || getType() == LocalWorkType.UNPANO_VIDEO;
    }

    @Override
    public boolean isPhoto() {
        return getType() == LocalWorkType.PANO_PHOTO || getType() == LocalWorkType.UNPANO_PHOTO;
    }

    @Override
    public boolean isUnPanorama() {
        return getType() == LocalWorkType.UNPANO_PHOTO || getType() == LocalWorkType.UNPANO_VIDEO;
    }

    /**
     * A missing file has length 0, and since 0 counts as not yet read, it is checked again on
     * every call.
     */
    @Override
    public long getSize() {
        if (mSize == 0) {
            mSize = getFile().length();
        }

        return mSize;
    }

    /**
     * Non-panoramic files use the file's modification time; panoramic ones try the file-name
     * timestamp, then the metadata, then the modification time, stopping at the first positive
     * value.
     */
    @Override
    public long getCreationTime() {
        if (mCreationTime <= 0) {
            if (isUnPanorama()) {
                mCreationTime = getFile().lastModified();
            } else {
                mCreationTime = SystemUtils.getTimeFromName(getName());
                if (mCreationTime <= 0) {
                    mCreationTime = mARObject.getCreationTime();
                    if (mCreationTime <= 0) {
                        mCreationTime = getFile().lastModified();
                    }
                }
            }
        }

        return mCreationTime;
    }

    /**
     * For a video whose metadata total time is 0, the duration is read from the media source,
     * truncated to int and stored in mARObject, so later calls reuse it; the cast requires the
     * factory to return a VideoSource for this path.
     */
    @Override
    public long getDuration() {
        if (mARObject.getTotalTime() == 0 && isVideo()) {
            VideoSource videoSource = (VideoSource) SourceFactory.create(mUrl);
            mARObject.setTotalTime((int) videoSource.getDuration());
        }

        return mARObject.getTotalTime();
    }

    @Override
    public void save() {
        // The version is stamped before the commit so that the written extra data carries it.
        mARObject.setVersion(EXTRA_DATA_VERSION);
        mARObject.commit(3);

        AirCategoryUpdateEvent event = new AirCategoryUpdateEvent(-104);
        event.setCategoriesUpdated(AirFileManager.getInstance().getAllCategories());
        EventBus.getDefault().post(event);
    }

    @Override
    public void saveExif(Location location, long createTime) {
        if (location != null) {
            // A location of exactly (0, 0) is treated as having no position, so only the time is
            // written.
            if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                ExifTools.saveExifInfoToFile(mUrl, createTime);
            } else {
                ExifTools.saveExifInfoToFile(mUrl, location.getLatitude(), location.getLongitude(), location.getAltitude(), createTime);
            }
        } else {
            ExifTools.saveExifInfoToFile(mUrl, createTime);
        }

        // debug
        sLogger.d("saveExif " + ExifTools.getExifInfoFromFile(mUrl));
    }

    @Override
    public void delete() {
        // The cache key is derived from the file path, so the memory entry is evicted, then the
        // disk-cache copy, then the file itself.
        String key = ImageFetcher.getInstance().getFileKey(mUrl);
        ImageFetcher.getInstance().getImageCache().clearMemoryCacheByKey(key);
        File file = ImageFetcher.getInstance().getImageCache().getFileFromDiskCache(key);
        if (file != null && file.exists()) {
            file.delete();
        }

        File fileInUrl = new File(mUrl);
        if (fileInUrl.exists()) {
            fileInUrl.delete();
        }
    }

    /**
     * Always true, because the thumbnail source is the media file itself.
     */
    @Override
    public boolean isThumbSourceAvailable() {
        return true;
    }

    @Override
    public String getThumbSourcePath() {
        return getUrl();
    }

    private LocalWorkType getType() {
        if (mType == null) {
            // A file counts as panoramic only if its content check passes and it does not lie in
            // the galleryProcessed folder under the current storage path; files in that folder are
            // always classed as non-panoramic.
            if (WorkUtils.isPanorama(getFile()) && !mUrl.startsWith(SystemUtils.getCurrentStoragePath() + "/Insta360One/galleryProcessed/")) {
                // The extension decides between photo and video; any other extension gives
                // UNKNOWN, which makes isVideo, isPhoto and isUnPanorama all false.
                if (SystemUtils.isJpegOrInspOrPng(mUrl)) {
                    mType = LocalWorkType.PANO_PHOTO;
                } else if (SystemUtils.isMp4OrInsv(mUrl)) {
                    mType = LocalWorkType.PANO_VIDEO;
                } else {
                    mType = LocalWorkType.UNKNOWN;
                }
            } else {
                if (SystemUtils.isJpegOrInspOrPng(mUrl)) {
                    mType = LocalWorkType.UNPANO_PHOTO;
                } else if (SystemUtils.isMp4OrInsv(mUrl)) {
                    mType = LocalWorkType.UNPANO_VIDEO;
                } else {
                    mType = LocalWorkType.UNKNOWN;
                }
            }
        }
        return mType;
    }

    public File getFile() {
        if (mFile == null) {
            mFile = new File(mUrl);
        }
        return mFile;
    }
}
