/*
 * Abstract base for a media work (photo or video) whose per-item metadata lives in an ARObject
 * created from the work's URL. The getters and setters translate between app types and that
 * metadata: gyro, Euler angles, logo, style and beauty filters, anti-shake, GPS, offsets and
 * camera details. Each setter returns this for chaining. Subclasses supply identity, type and
 * persistence through the abstract methods, and save or saveExif are theirs to implement. Width,
 * height and bitrate are derived lazily and cached in fields, and compareTo orders works by
 * creation time.
 */
package com.melsatra.insta360.model.manager.model;

import android.location.Location;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Euler;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.Gyro;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.source.VideoSource;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.model.manager.AirSensorManager;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;
import com.melsatra.insta360.util.SystemUtils;

import java.io.Serializable;

import org.rajawali3d.math.Matrix4;

public abstract class Work implements Serializable, Comparable {

    public enum DetailType {
        NORMAL,
        RAW,
        LOG,
        BULLET_TIME,
        FPS_60,
    }

    /**
     * Backing store for nearly all metadata accessors below; package-visible so subclasses in this
     * package can reach it.
     */
    ARObject mARObject;
    String mUrl;
    /**
     * Stays 0 until setCreationTime; note compareTo uses the subclass's getCreationTime, not this
     * field directly.
     */
    long mCreationTime = 0;
    /**
     * Created lazily by getWidth or getHeight and shared between them, so the URL is opened at
     * most once for both; getBitrate does not use it.
     */
    private ISource mSource;
    private String mHeaderTitle;

    /**
     * 0 means not yet computed, so a genuine result of 0 is recomputed on every call.
     */
    private int mBitrate = 0;
    private int mWidth = 0;
    private int mHeight = 0;


    public Work(String url) {
        mUrl = url;
        // mUrl is assigned first so that a subclass getUrl reading it already sees the value
        // during construction.
        mARObject = ARObject.create(getUrl());
    }

    @Override
    public int compareTo(@NonNull Object another) {
        // Orders by creation time, with equal times comparing as 0; a non-Work argument never
        // returns 0.
        if (!(another instanceof Work)) {
            return -1;
        }
        long thisTime = getCreationTime();
        long otherTime = ((Work) another).getCreationTime();
        return thisTime > otherTime ? 1 : (thisTime < otherTime ? -1 : 0);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ":" + getUrl();
    }

    public abstract String getName();

    public abstract String getUrl();

    public abstract long getCreationTime();

    public abstract long getSize();

    public abstract long getDuration();

    public abstract boolean isPhoto();

    public abstract boolean isVideo();

    public abstract void delete();

    /**
     * 检查缩略图源是否可用，存在云端云时未下载到本地为不可用
     */
    public abstract boolean isThumbSourceAvailable();

    public abstract String getThumbSourcePath();

    public abstract boolean isUnPanorama();

    public abstract void save();

    public abstract void saveExif(Location location, long duration);

    public ExtraMetadata.TriggerSource getTriggerSource() {
        // Converts the stored integer into the protobuf enum.
        return ExtraMetadata.TriggerSource.fromValue(mARObject.getTriggerSource());
    }

    public boolean isGyroAutoEnabled() {
        // Only photos report it; a video whose metadata has the gyro flag still returns false.
        return isPhoto() && mARObject.isGyroEnabled();
    }

    public Work setGyroAutoEnabled(boolean gyroEnabled) {
        mARObject.setGyroEnabled(gyroEnabled);
        return this;
    }

    public Gyro getGyro() {
        return mARObject.getGyro();
    }

    /**
     * Copies the six readings ax, ay, az, gx, gy, gz into a new extradata Gyro, replacing the
     * stored one.
     */
    public Work setGyro(AirSensorManager.AirGyro gyro) {
        Gyro arGyro = new Gyro();
        arGyro.setAx(gyro.getAx());
        arGyro.setAy(gyro.getAy());
        arGyro.setAz(gyro.getAz());
        arGyro.setGx(gyro.getGx());
        arGyro.setGy(gyro.getGy());
        arGyro.setGz(gyro.getGz());
        mARObject.setGyro(arGyro);
        return this;
    }

    public Matrix4 getGyroAutoMatrix() {
        // A new controller is built from the stored gyro on every call and its quaternion
        // converted to a rotation matrix; nothing is cached.
        CImageGyroController gyroController = new CImageGyroController(this.getGyro());
        return gyroController.getGyroQuaternion().toRotationMatrix();
    }

    public Euler getEuler() {
        return mARObject.getEuler();
    }

    public Work setEuler(Euler euler) {
        mARObject.setEuler(euler);
        return this;
    }

    public Matrix4 getEulerMatrix() {
        return GestureController.getMatrixFromEuler(getEuler());
    }

    public boolean isEulerEnabled() {
        return mARObject.isEulerEnabled();
    }

    public boolean isLogoEnabled() {
        ExtraMetadata.ExtraUserOptions.LogoType logoType = getLogoType();
        boolean enabled = false;
        // INSTA_LOGO means on and UNKNOWN_LOGO_TYPE falls back to the trigger source, on only for
        // USB; every other value, including NO_LOGO, gives false.
        switch (logoType) {
            case INSTA_LOGO:
                enabled = true;
                break;
            case UNKNOWN_LOGO_TYPE:
                switch (getTriggerSource()) {
                    case USB:
                        enabled = true;
                        break;
                }
                break;
        }
        return enabled;
    }

    public Work setLogoEnabled(boolean enabled) {
        if (enabled) {
            // The setter always writes an explicit type, so after any call the USB fallback in
            // isLogoEnabled no longer applies.
            mARObject.setLogoType(ExtraMetadata.ExtraUserOptions.LogoType.INSTA_LOGO.getValue());
        } else {
            mARObject.setLogoType(ExtraMetadata.ExtraUserOptions.LogoType.NO_LOGO.getValue());
        }
        return this;
    }

    public ExtraMetadata.ExtraUserOptions.LogoType getLogoType() {
        return ExtraMetadata.ExtraUserOptions.LogoType.fromValue(mARObject.getLogoType());
    }

    public StyleFilter getStyleFilter() {
        String filter = mARObject.getFilter();
        for (StyleFilter styleFilter : SystemUtils.getSupportedStyleFilterList()) {
            // A null filter name matches only a null stored filter; when nothing in the supported
            // list matches, the original filter is returned.
            if ((styleFilter.getFilterName() == null && filter == null)
                    || (styleFilter.getFilterName() != null && styleFilter.getFilterName().equals(filter))) {
                return styleFilter;
            }
        }

        return StyleFilterOriginal.getInstance();
    }

    public Work setStyleFilter(StyleFilter styleFilter) {
        mARObject.setFilter(styleFilter.getFilterName());
        return this;
    }

    public int getBeautyFilterLevel() {
        int level = 0;
        String beFilter = mARObject.getBeFilter();
        // The stored form is "none" or "Beautify<n>", e.g. "Beautify3" yields 3; an unparsable
        // value prints its stack trace and yields 0.
        if (beFilter == null || beFilter.equals("none")) {
            return level;
        }
        try {
            level = Integer.valueOf(beFilter.replaceFirst("Beautify", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return level;
    }

    public Work setBeautyFilterLevel(int level) {
        // Inverse of getBeautyFilterLevel: 0 becomes "none" and 4 becomes "Beautify4".
        mARObject.setBeFilter(level == 0 ? "none" : "Beautify" + level);
        return this;
    }

    public boolean isAntiShakeEnabled() {
        // All three must hold: it is a video, gyro data was recorded, and applying it is switched
        // on.
        return isVideo() && mARObject.hasVideoGyroData() && mARObject.isVideoGyroApply();
    }

    public Work setAntiShakeEnabled(boolean enabled) {
        mARObject.setVideoGyroApply(enabled);
        return this;
    }

    public boolean hasAntiShakeData() {
        return mARObject.hasVideoGyroData();
    }

    public boolean isRemovePurpleBoundary() {
        return mARObject.isRmPurple();
    }

    public Work setRemovePurpleBoundary(boolean enabled) {
        mARObject.setRmPurple(enabled);
        return this;
    }

    public int getBitrate() {
        if (mBitrate != 0) {
            return mBitrate;
        }
        // Non-video works keep 0, so each call repeats the isVideo check.
        if (isVideo()) {
            // The factory result is cast to VideoSource and is not stored in mSource, so each
            // computation creates a new source.
            VideoSource videoSource = (VideoSource) SourceFactory.create(getUrl());
            mBitrate = videoSource.getBitrate();
        } else {
            mBitrate = 0;
        }
        return mBitrate;
    }

    public int getWidth() {
        if (mWidth != 0) {
            return mWidth;
        }
        int[] dimension = mARObject.getDimension();
        // Metadata of the form [width, height] is preferred, e.g. {1920, 960} gives 1920 without
        // opening a source; only a missing or zero entry falls back to reading the source.
        if (dimension != null && dimension.length == 2 && dimension[0] != 0) {
            mWidth = dimension[0];
        } else {
            if (mSource != null) {
                mWidth = mSource.getWidth();
            } else {
                mSource = SourceFactory.create(getUrl());
                mWidth = mSource.getWidth();
            }
        }
        return mWidth;
    }

    public int getHeight() {
        if (mHeight != 0) {
            return mHeight;
        }
        int[] dimension = mARObject.getDimension();
        if (dimension != null && dimension.length == 2 && dimension[1] != 0) {
            mHeight = dimension[1];
        } else {
            if (mSource != null) {
                mHeight = mSource.getHeight();
            } else {
                mSource = SourceFactory.create(getUrl());
                mHeight = mSource.getHeight();
            }
        }
        return mHeight;
    }

    public String getSerial() {
        return mARObject.getSerialNumber();
    }

    public Work setSerial(String serial) {
        mARObject.setSerialNumber(serial);
        return this;
    }

    public Gps getGps() {
        return mARObject.getGps();
    }

    public Work setGps(Location location) {
        Gps gps = new Gps();
        // A null location still writes a default Gps, replacing any previous coordinates.
        if (location != null) {
            gps.setAltitude(location.getAltitude());
            gps.setLatitude(location.getLatitude());
            gps.setLongitude(location.getLongitude());
        }
        mARObject.setGps(gps);
        return this;
    }

    public boolean hasOffset() {
        // Null and empty offsets both count as absent.
        return !TextUtils.isEmpty(getOffset());
    }

    public String getOffset() {
        return mARObject.getOffset();
    }

    public Work setOffset(String offset) {
        mARObject.setOffset(offset);
        return this;
    }

    public String getOriginalOffset() {
        return mARObject.getOriginalOffset();
    }

    public Work setOriginalOffset(String offset) {
        mARObject.setOriginalOffset(offset);
        return this;
    }

    public String getCameraType() {
        return mARObject.getCameraType();
    }

    public Work setCameraType(String cameraType) {
        mARObject.setCameraType(cameraType);
        return this;
    }

    public Work setIP(String ip) {
        mARObject.setIp(ip);
        return this;
    }

    public Work setFirmwareVersionName(String versionName) {
        mARObject.setFWVersion(versionName);
        return this;
    }

    public Work setCreationTime(long creationTime) {
        // Written to both the field and the metadata so the time is kept in the ARObject as well.
        mCreationTime = creationTime;
        mARObject.setCreationTime(creationTime);
        return this;
    }

    public DetailType getDetailType() {
        DetailType detailType;
        String gammaMode = mARObject.getGammaMode();
        // An exact "log" gamma mode takes priority over frame rate, even for videos.
        if (gammaMode != null && gammaMode.equals("log")) {
            detailType = DetailType.LOG;
        } else {
            if (isVideo()) {
                int fps = mARObject.getFrameRate();
                // Videos at 115–125 fps (e.g. 120) are BULLET_TIME and at 55–65 fps (e.g. 60) are
                // FPS_60; photos and other rates fall through to NORMAL, and RAW is never returned
                // here.
                if (fps >= 115 && fps <= 125) {
                    detailType = DetailType.BULLET_TIME;
                    return detailType;
                }
                if (fps >= 55 && fps <= 65) {
                    detailType = DetailType.FPS_60;
                    return detailType;
                }
            }
            detailType = DetailType.NORMAL;
        }
        return detailType;
    }

    public int getFps() {
        return mARObject.getFrameRate();
    }

}
