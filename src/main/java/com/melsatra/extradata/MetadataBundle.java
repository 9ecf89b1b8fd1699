/*
 * Gives each metadata item a fixed string key in the inherited map, with a typed getter and setter
 * per item; the pair for an item must use the same key and the same put/get type, or the getter
 * silently falls back to its default. Object items (Euler, Gyro, Gps, Orientation, ByteString) go
 * in as Serializable and are cast back on read.
 */
package com.melsatra.extradata;

import okio.ByteString;

/**
 * Typed accessors over string keys in the bundle. Getters with a default return it when the key is
 * absent: -1 for version, export time, creation time and thumbnail gyro timestamp and index; true
 * for gyro and euler enabled.
 */
public class MetadataBundle extends ExtraBundle implements ExtraDataConstant {

    /**
     * Null when never set or when null was stored.
     */
    public String getBeFilter() {
        return getString("be_filter");
    }

    public int getVersion() {
        return getInt("version", -1);
    }

    /**
     * Trailer layout of the file (ARObject.FORMAT_AIR or FORMAT_ONE), 0 before any is known.
     */
    public int getExtraDataVersion() {
        return getInt("extra_data_version");
    }

    /**
     * Returns null rather than an empty array when the key was never set, so callers must check
     * for null.
     */
    public int[] getImageTranslate() {
        return containsKey("image_translate") ? getIntArray("image_translate") : null;
    }

    public String getGammaMode() {
        return getString("gamma_mode");
    }

    public String getIp() {
        return getString("ip");
    }

    /**
     * Read as a Long, matching setExportTime's putLong; a value stored under the key any other way
     * returns -1.
     */
    public long getExportTime() {
        return getLong("export_time", -1);
    }

    /**
     * The key differs from the method name; any other code reading this value must use
     * thumbnail_gyro_calibrate_mode.
     */
    public int getGyroCalibrateMode() {
        return getInt("thumbnail_gyro_calibrate_mode");
    }

    /**
     * Never returns null: a missing or null entry yields a fresh Euler, which is not stored back
     * into the bundle.
     */
    public Euler getEuler() {
        // containsKey guards the cast only against absence; a non-Euler value under euler throws
        // ClassCastException.
        Euler euler = containsKey("euler") ? (Euler) getSerializable("euler") : null;
        if (euler == null) {
            euler = new Euler();
        }
        return euler;
    }

    public long getFirstFrameTimestamp() {
        // No default is given, so a missing timestamp reads as 0, indistinguishable from a stored
        // 0.
        return getLong("first_frame_timestamp");
    }

    public long getFileLastModifiedTime() {
        // Stored as a Long through setFileLastModifiedTime; 0 when never set.
        return getLong("file_last_modified_time");
    }

    public int getFrameRate() {
        return getInt("frame_rate");
    }

    /**
     * Returns the stored array itself, so writing into it changes the bundle's value.
     */
    public int[] getDimension() {
        return containsKey("dimension") ? getIntArray("dimension") : null;
    }

    public long getCreationTime() {
        return getLong("create_time", -1);
    }

    public int getLogoType() {
        return getInt("logo_type");
    }

    /**
     * Null when absent; the getter and setSerializable key must stay identical.
     */
    public ByteString getVideoGyroData() {
        // The ByteString is stored as Serializable by setVideoGyroData and cast back here.
        return containsKey("video_gyro_data") ?
                ((ByteString) getSerializable("video_gyro_data")) : null;
    }

    public int getVideoGyroDataType() {
        return getInt("video_gyro_data_type");
    }

    public String getOffset() {
        return getString("offset");
    }

    public int getTotalTime() {
        // An int; setTotalTime stores an int, so the duration must fit in int range.
        return getInt("total_time");
    }

    public boolean isVideoGyroApply() {
        // False when never set, since this getter has no default.
        return getBoolean("video_gyro_isapply");
    }

    public String getSerialNumber() {
        return getString("serial_number");
    }

    public String getHDRIdentifier() {
        return getString("hdr_identifier");
    }

    public boolean isGyroEnabled() {
        return getBoolean("gyro_enabled", true);
    }

    public String getFWVersion() {
        return getString("fw_version");
    }

    public String getCameraType() {
        return getString("camera_type");
    }

    public String getOriginalOffset() {
        return getString("original_offset");
    }

    public int getVideoGyroCount() {
        // The count is stored independently of the gyro data; nothing here keeps it in step with
        // setVideoGyroData.
        return getInt("video_gyro_count");
    }

    public int getHDRState() {
        return getInt("hdr_state");
    }

    public long getVideoGyroTimeOffset() {
        return getLong("video_gyro_time_offset");
    }

    public long getFileSize() {
        // A long, so sizes above the int range are kept.
        return getLong("file_size");
    }

    public String getFileType() {
        return getString("file_type");
    }

    /**
     * Defaults to true, so a bundle without this key reads as enabled.
     */
    public boolean isEulerEnabled() {
        return getBoolean("euler_enabled", true);
    }

    /**
     * Null both when the key is missing and when null was stored; unlike getGyro, no default
     * object is made.
     */
    public Gps getGps() {
        return containsKey("gps") ? ((Gps) getSerializable("gps")) : null;
    }

    /**
     * Stored under video_thumbnail_data, which differs from the method name; setThumbnailData uses
     * the same key.
     */
    public ByteString getThumbnailData() {
        return containsKey("video_thumbnail_data") ?
                ((ByteString) getSerializable("video_thumbnail_data")) : null;
    }

    public String getFilter() {
        return getString("filter");
    }

    public Orientation getOrientation() {
        // The returned Orientation is the stored instance, not a copy.
        return containsKey("orientation") ? (Orientation) getSerializable("orientation") : null;
    }

    public boolean isRmPurple() {
        return getBoolean("rm_purple");
    }

    /**
     * Like getEuler, never returns null; the new Gyro is not stored, so changes to it are lost
     * unless passed to setGyro.
     */
    public Gyro getGyro() {
        Gyro gyro = containsKey("gyro") ? (Gyro) getSerializable("gyro") : null;
        if (gyro == null) {
            gyro = new Gyro();
        }
        return gyro;
    }

    public int getTriggerSource() {
        return getInt("trigger_source");
    }

    public long getThumbGyroTimestamp() {
        return getLong("thumbnail_gyro_timestamp", -1);
    }

    public int getThumbGyroIndex() {
        return getInt("thumbnail_gyro_index", -1);
    }

    public void setBeFilter(String beFilter) {
        putString("be_filter", beFilter);
    }

    public void setVersion(int version) {
        putInt("version", version);
    }

    /**
     * Stores the pair as a two element array in x, y order; getImageTranslate returns it in that
     * order.
     */
    public void setImageTranslate(int translateX, int translateY) {
        putIntArray("image_translate", new int[]{translateX, translateY});
    }

    public void setImageTranslate(int[] imageTranslate) {
        // Stores the array as given, of any length and without copying; getImageTranslate hands
        // back the same array.
        putIntArray("image_translate", imageTranslate);
    }

    public void setGammaMode(String gammaMode) {
        putString("gamma_mode", gammaMode);
    }

    public void setIp(String ip) {
        putString("ip", ip);
    }

    public void setExportTime(long exportTime) {
        // Stored with putLong so getExportTime, which reads only Long values, finds it.
        putLong("export_time", exportTime);
    }

    public void setGyroCalibrateMode(int gyroCalibrateMode) {
        putInt("thumbnail_gyro_calibrate_mode", gyroCalibrateMode);
    }

    /**
     * Storing null keeps the key present, and getEuler then still returns a fresh Euler.
     */
    public void setEuler(Euler euler) {
        putSerializable("euler", euler);
    }

    public void setEulerEnabled(boolean euler) {
        // Once stored, isEulerEnabled returns this value instead of its default.
        putBoolean("euler_enabled", euler);
    }

    public void setFirstFrameTimestamp(long timestamp) {
        putLong("first_frame_timestamp", timestamp);
    }

    public void setFileLastModifiedTime(long time) {
        putLong("file_last_modified_time", time);
    }

    public void setFrameRate(int frameRate) {
        putInt("frame_rate", frameRate);
    }

    /**
     * Stored as {width, height}; getDimension returns index 0 as width and index 1 as height.
     */
    public void setDimension(int width, int height) {
        putIntArray("dimension", new int[]{width, height});
    }

    public void setDimension(int[] dimension) {
        // Unlike setDimension(width, height) the array is not checked; any length is stored.
        putIntArray("dimension", dimension);
    }

    public void setCreationTime(long time) {
        putLong("create_time", time);
    }

    public void setLogoType(int logoType) {
        putInt("logo_type", logoType);
    }

    public void setGps(Gps gps) {
        putSerializable("gps", gps);
    }

    public void setThumbnailData(ByteString byteString) {
        // Same key as getThumbnailData; a null argument leaves the key present with a null value.
        putSerializable("video_thumbnail_data", byteString);
    }

    public void setFilter(String filter) {
        putString("filter", filter);
    }

    public void setOrientation(Orientation orientation) {
        putSerializable("orientation", orientation);
    }

    public void setVideoGyroData(ByteString gyroData) {
        // The data is kept by reference; okio's ByteString is immutable, so the caller cannot
        // alter it afterwards.
        putSerializable("video_gyro_data", gyroData);
    }

    public void setVideoGyroDataType(int videoGyroDatyType) {
        // Stored under video_gyro_data_type; getVideoGyroDataType reads it with a 0 default.
        putInt("video_gyro_data_type", videoGyroDatyType);

    }

    public void setOffset(String offset) {
        putString("offset", offset);
    }

    public void setTotalTime(int time) {
        // Stored with putInt; getTotalTime returns 0 when unset.
        putInt("total_time", time);
    }

    public void setVideoGyroApply(boolean isApply) {
        putBoolean("video_gyro_isapply", isApply);
    }

    public void setSerialNumber(String serialNumber) {
        putString("serial_number", serialNumber);
    }

    public void setHDRIdentifier(String HDRIdentifier) {
        putString("hdr_identifier", HDRIdentifier);
    }

    public void setGyroEnabled(boolean enable) {
        // Storing false is the only way isGyroEnabled reports false.
        putBoolean("gyro_enabled", enable);
    }

    public void setFWVersion(String fw) {
        putString("fw_version", fw);
    }

    public void setOriginalOffset(String originalOffset) {
        putString("original_offset", originalOffset);
    }

    public void setVideoGyroCount(int videoGyroCount) {
        putInt("video_gyro_count", videoGyroCount);
    }

    public void setHDRState(int hdrState) {
        putInt("hdr_state", hdrState);
    }

    public void setVideoGyroTimeOffset(long videoGyroTimeOffset) {
        putLong("video_gyro_time_offset", videoGyroTimeOffset);
    }

    public void setFileSize(long fileSize) {
        putLong("file_size", fileSize);
    }

    public void setFileType(String fileType) {
        putString("file_type", fileType);
    }

    public void setRmPurple(boolean rmPurple) {
        // Read back by isRmPurple, which gives false when unset.
        putBoolean("rm_purple", rmPurple);
    }

    public void setGyro(Gyro gyro) {
        // Stores the instance itself; later changes to that Gyro show through getGyro without
        // another call.
        putSerializable("gyro", gyro);
    }

    public void setTriggerSource(int triggerSourceL) {
        putInt("trigger_source", triggerSourceL);
    }

    public void setThumbGyroTimestamp(long thumbGyroTimestamp) {
        putLong("thumbnail_gyro_timestamp", thumbGyroTimestamp);
    }

    public void setThumbGyroIndex(int thumbGyroIndex) {
        putInt("thumbnail_gyro_index", thumbGyroIndex);
    }

    public void setCameraType(String cameraType) {
        // Key camera_type matches getCameraType; the value is stored as given, null included.
        putString("camera_type", cameraType);
    }
}
