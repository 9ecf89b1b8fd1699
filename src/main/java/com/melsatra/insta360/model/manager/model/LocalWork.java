/*
 * Represents a media file on the device's own storage, identified by its file path. Its kind is
 * classified once, from a panorama check on the file plus its extension. That classification
 * drives isVideo, isPhoto, isUnPanorama and which creation-time source is used. Size, duration,
 * creation time and the File handle are cached after first use. save commits the extra metadata
 * into the file and announces a category update, and delete clears cached thumbnails before
 * removing the file.
 */
package com.melsatra.insta360.model.manager.model;

import android.location.Location;

import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.VideoSource;
import com.melsatra.insta360.arutils.utils.ExifTools;
import com.melsatra.insta360.event.AirCategoryUpdateEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.imagecache.cache.ImageFetcher;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.WorkUtils;
import com.melsatra.insta360.util.AppConstants;
import com.melsatra.insta360.util.SystemUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class LocalWork extends Work {

    /**
     * Stamped into the metadata on every save before it is committed.
     */
    private static final int EXTRA_DATA_VERSION = 1;
    private static final Logger sLogger = Logger.getLogger(LocalWork.class);

    private LocalWorkType mType;
    private long mSize;
    /**
     * Created lazily by getFile; building a File object does not touch the disk.
     */
    private File mFile;

    public LocalWork(String path) {
        super(path);
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof LocalWork) {
            return getUrl().equals(((LocalWork) o).getUrl());
        }
        return false;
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

    @Override
    public long getSize() {
        // Zero means not yet read, so an empty or missing file is read again on every call.
        if (mSize == 0) {
            mSize = getFile().length();
        }
        return mSize;
    }

    @Override
    public long getCreationTime() {
        if (mCreationTime <= 0) {
            // Non-panorama files use the file's modification time directly; others try the name,
            // then the metadata, then the modification time.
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

    @Override
    public long getDuration() {
        // A missing duration for a video is read once from the video source and stored back,
        // narrowed to int, so later calls skip the source.
        if (mARObject.getTotalTime() == 0 && isVideo()) {
            VideoSource source = (VideoSource) SourceFactory.create(mUrl);
            mARObject.setTotalTime((int) source.getDuration());
        }
        return mARObject.getTotalTime();
    }

    @Override
    public void save() {
        mARObject.setVersion(EXTRA_DATA_VERSION);
        mARObject.commit(ARObject.FORMAT_ONE);

        AirCategoryUpdateEvent event = new AirCategoryUpdateEvent(-104);
        event.setCategoriesUpdated(AirFileManager.getInstance().getAllCategories());
        EventBus.getDefault().post(event);
    }

    @Override
    public void saveExif(Location location, long time) {
        if (location != null) {
            // Coordinates of exactly 0,0 are treated like a missing location, and only the time is
            // written.
            if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                ExifTools.saveExifInfoToFile(mUrl, time);
            } else {
                ExifTools.saveExifInfoToFile(mUrl, location.getLatitude(), location.getLongitude(), location.getAltitude(), time);
            }
        } else {
            ExifTools.saveExifInfoToFile(mUrl, time);
        }
        sLogger.d("saveExif " + ExifTools.getExifInfoFromFile(mUrl));
    }

    @Override
    public void delete() {
        String fullPath = mUrl;
        // Evicts the thumbnail from the memory and disk caches before deleting the file itself;
        // here the thumbnail source is the file.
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

    @Override
    public boolean isThumbSourceAvailable() {
        // The file itself serves as the thumbnail source, so it is reported as always available.
        return true;
    }

    @Override
    public String getThumbSourcePath() {
        return getUrl();
    }

    private LocalWorkType getType() {
        if (mType == null) {
            // Panorama content inside the processed gallery directory is classified as
            // non-panorama. In either branch, images are checked before videos, and anything else
            // is UNKNOWN.
            if (WorkUtils.isPanorama(getFile()) && !mUrl.startsWith(SystemUtils.getCurrentStoragePath() + AppConstants.Constants.DIR_MAIN_GALLERY_PROCESSED)) {
                if (SystemUtils.isJpegOrInspOrPng(mUrl)) {
                    mType = LocalWorkType.PANO_PHOTO;
                } else if (SystemUtils.isMp4OrInsv(mUrl)) {
                    mType = LocalWorkType.PANO_VIDEO;
                } else {
                    mType = LocalWorkType.UNKNOWN;
                }
            } else if (SystemUtils.isJpegOrInspOrPng(mUrl)) {
                mType = LocalWorkType.UNPANO_PHOTO;
            } else if (SystemUtils.isMp4OrInsv(mUrl)) {
                mType = LocalWorkType.UNPANO_VIDEO;
            } else {
                mType = LocalWorkType.UNKNOWN;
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

    private enum LocalWorkType {
        UNKNOWN,
        PANO_PHOTO,
        PANO_VIDEO,
        UNPANO_PHOTO,
        UNPANO_VIDEO
    }

}
