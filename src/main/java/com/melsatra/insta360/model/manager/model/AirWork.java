/*
 * AirWork pairs the phone-side copy of a capture (LocalWork) with the copy still on the camera
 * (CameraWork), plus an optional path to a seamless-stitched photo. Reads go through
 * getWorkByPriority, which prefers the local copy and falls back to the camera copy. Setters are
 * applied to every copy present. To download the camera copy, startDownloadCameraWork registers
 * this object on EventBus and hands a request to AirDownloadManager. The two subscriber methods
 * then match incoming events by the stored event id, rebroadcast them as AirWork-specific events
 * and, on success, create the LocalWork from the downloaded file. mDownloadCameraWorkEventId also
 * serves as the in-progress flag, with -1 meaning idle.
 */
package com.melsatra.insta360.model.manager.model;

import android.location.Location;
import android.net.Uri;

import com.melsatra.extradata.Euler;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.Gyro;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.event.AirAirWorkValidChangeEvent;
import com.melsatra.insta360.event.AirDownloadCameraWorkProgressEvent;
import com.melsatra.insta360.event.AirDownloadCameraWorkResultEvent;
import com.melsatra.insta360.event.AirDownloadProgressEvent;
import com.melsatra.insta360.event.AirDownloadResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.model.camera.stylefilter.StyleFilter;
import com.melsatra.insta360.model.manager.AirDownloadManager;
import com.melsatra.insta360.model.manager.AirFileManager;
import com.melsatra.insta360.model.manager.AirSensorManager;
import com.melsatra.insta360.model.manager.DownloadParams;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.gyro.CImageGyroController;
import com.melsatra.insta360.util.AppConstants;
import com.melsatra.insta360.util.SystemUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.rajawali3d.math.Matrix4;

public class AirWork implements Serializable, Comparable<AirWork> {

    private static final Logger sLogger = Logger.getLogger(AirWork.class);
    /**
     * Phone-side copy. It wins over mCameraWork in every delegating getter, and it is filled
     * either by setLocalWork or by a successful download.
     */
    private LocalWork mLocalWork;
    /**
     * Camera-side copy, used as the download source; setting it to null through setCameraWork
     * cancels a running download.
     */
    private CameraWork mCameraWork;
    /**
     * File path of the seamless-stitched image. For photos, getUrl and getThumbSourcePath return
     * it in place of the work's own path, and deleteSeamless removes the file it points to.
     */
    private String mSeamlessUrl;
    /**
     * One-shot flag: set by setSeamlessUrl and save, and cleared by the first
     * isAirWorkThumbNeedUpdate call that sees it.
     */
    private boolean mIsAirWorkThumbNeedUpdate = false;
    private boolean mIsValid = true;
    /**
     * Id of the running download, or -1 when idle; any value of 0 or more means a download is
     * active and makes incoming events match this object.
     */
    private int mDownloadCameraWorkEventId = -1;
    /**
     * Percentage 0 to 100 of the last or current download; it stays at 100 after success and is
     * reset to 0 only when the local copy is deleted.
     */
    private int mDownloadCameraWorkProgress = 0;

    public AirWork() {
    }

    public void setLocalWork(LocalWork work) {
        mLocalWork = work;
    }

    public LocalWork getLocalWork() {
        return mLocalWork;
    }

    public void setCameraWork(CameraWork work) {
        mCameraWork = work;
        if (mCameraWork == null) {
            stopDownloadCameraWork();
        }
    }

    public CameraWork getCameraWork() {
        return mCameraWork;
    }

    public void setSeamlessUrl(String url) {
        mSeamlessUrl = url;
        mIsAirWorkThumbNeedUpdate = true;
    }

    public String getSeamlessUrl() {
        return mSeamlessUrl;
    }

    /**
     * Orders newest first by the creation time of each side's priority work, e.g. times 200 and
     * 100 give -1, so the 200 item sorts first. It compares with > and == rather than subtracting,
     * so large long values cannot overflow, but an AirWork with no copy at all throws
     * NullPointerException here.
     */
    @Override
    public int compareTo(AirWork another) {
        // 由大到小排序
        if (getWorkByPriority().getCreationTime() > another.getWorkByPriority().getCreationTime()) {
            return -1;
        } else if (getWorkByPriority().getCreationTime() == another.getWorkByPriority().getCreationTime()) {
            return 0;
        }
        return 1;
    }

    @Override
    public String toString() {
        return "mLocalWork: " + mLocalWork + ", mCameraWork: " + mCameraWork + ", mSeamLessWork: " + mSeamlessUrl;
    }

    /**
     * Equal only when both sides have matching local and camera copies, with null matching only
     * null; the seamless path, validity and download state are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AirWork)) {
            return false;
        }
        AirWork another = (AirWork) o;
        if (mLocalWork == null) {
            if (mCameraWork == null) {
                return another.getLocalWork() == null && another.getCameraWork() == null;
            } else {
                return another.getLocalWork() == null && mCameraWork.equals(another.getCameraWork());
            }
        } else {
            if (mCameraWork == null) {
                return mLocalWork.equals(another.getLocalWork()) && another.getCameraWork() == null;
            } else {
                return mLocalWork.equals(another.getLocalWork()) && mCameraWork.equals(another.getCameraWork());
            }
        }
    }

    /**
     * Four outcomes. With no camera copy, a result event with error -13004 is posted at once. With
     * a local copy already present, a success result (code 0) is posted at once. If a download is
     * already running, nothing happens and the new eventId is dropped, so only the earlier id gets
     * events. Otherwise the download starts.
     */
    public void startDownloadCameraWork(int eventId) {
        if (mCameraWork == null) {
            sLogger.d("CameraWork is null!!!");
            AirDownloadCameraWorkResultEvent event = new AirDownloadCameraWorkResultEvent(eventId);
            event.setErrorCode(-13004);
            EventBus.getDefault().post(event);
        } else if (mLocalWork != null) {
            sLogger.d("LocalWork already downloaded");
            AirDownloadCameraWorkResultEvent event = new AirDownloadCameraWorkResultEvent(eventId);
            event.setErrorCode(0);
            EventBus.getDefault().post(event);
        } else if (isDownloadingCameraWork()) {
            sLogger.d("LocalWork already downloading");
        } else {
            sLogger.d("download CameraWork start, url: " + mCameraWork.getUrl());
            // Registration happens before startDownload so no progress or result event can arrive
            // unheard; the isRegistered check avoids registering twice, which EventBus rejects.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            mDownloadCameraWorkEventId = eventId;
            DownloadParams downloadParams = new DownloadParams();
            downloadParams.mUri = Uri.parse(mCameraWork.getUrl());
            // The target is the current storage root plus the main gallery original folder plus
            // the camera file name; this same path later becomes the new LocalWork.
            downloadParams.mFilePath = SystemUtils.getCurrentStoragePath() + AppConstants.Constants.DIR_MAIN_GALLERY_ORIGINAL + mCameraWork.getName();
            // Lets the download run over mobile data as well as Wi-Fi.
            downloadParams.mOnlyDownloadWithWifi = false;
            AirDownloadManager.getInstance().startDownload(mDownloadCameraWorkEventId, downloadParams);
        }
    }

    public boolean isDownloadingCameraWork() {
        return mDownloadCameraWorkEventId >= 0;
    }

    public int getDownloadCameraWorkEventId() {
        return mDownloadCameraWorkEventId;
    }

    /**
     * Cancels through the manager and marks the work idle; progress and the EventBus registration
     * are left as they are.
     */
    public void stopDownloadCameraWork() {
        if (mDownloadCameraWorkEventId >= 0) {
            AirDownloadManager.getInstance().stopDownload(mDownloadCameraWorkEventId);
            mDownloadCameraWorkEventId = -1;
        }
    }

    public int getDownloadCameraWorkProgress() {
        return mDownloadCameraWorkProgress;
    }

    /**
     * Every registered AirWork receives every download progress event, so the id check keeps only
     * this work's download. Example: 512 of 2048 bytes gives 0.25 * 100, so 25 is stored and sent
     * on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadProgressEvent(final AirDownloadProgressEvent event) {
        if (mDownloadCameraWorkEventId == event.getEventId()) {
            mDownloadCameraWorkProgress = (int) (((double) event.getSoFarBytes()) / ((double) event.getTotalBytes()) * 100);
            sLogger.v("CameraWork download progress, file path: " + AirWork.this.getUrl() + ", so far bytes: " + event.getSoFarBytes() + ", total bytes: " + event.getTotalBytes() + ", progress: " + mDownloadCameraWorkProgress);
            AirDownloadCameraWorkProgressEvent dEvent = new AirDownloadCameraWorkProgressEvent(mDownloadCameraWorkEventId);
            dEvent.setAirWork(AirWork.this);
            dEvent.setProgress(mDownloadCameraWorkProgress);
            EventBus.getDefault().post(dEvent);
        }
    }

    /**
     * On a matching result, the subscription is dropped first so no later event for a reused id
     * reaches this object. Success sets progress to 100 and builds the LocalWork from the path in
     * the request, which moves getWorkByPriority over to it; failure changes nothing but logs. The
     * outgoing event is built while the old id is still stored, and the id is cleared afterwards.
     * AirFileManager is told about this work on failure as well as on success.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirDownloadResultEvent(final AirDownloadResultEvent event) {
        if (mDownloadCameraWorkEventId == event.getEventId()) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            if (event.getErrorCode() == 0) {
                sLogger.d("CameraWork download finish, file path: " + AirWork.this.getUrl());
                mDownloadCameraWorkProgress = 100;
                mLocalWork = new LocalWork(event.getDownloadParams().mFilePath);
            } else {
                sLogger.d("CameraWork download error, file path: " + AirWork.this.getUrl() + ", errorCode: " + event.getErrorCode());
            }
            AirDownloadCameraWorkResultEvent dEvent = new AirDownloadCameraWorkResultEvent(mDownloadCameraWorkEventId);
            dEvent.setAirWork(AirWork.this);
            dEvent.setErrorCode(event.getErrorCode());
            EventBus.getDefault().post(dEvent);
            mDownloadCameraWorkEventId = -1;

            AirFileManager.getInstance().addAirWorkToCategory(AirWork.this);
        }
    }

    /**
     * Returns null when both copies are null, so every getter below that calls a method on the
     * result throws NullPointerException in that state.
     */
    public Work getWorkByPriority() {
        if (mLocalWork != null) {
            return mLocalWork;
        } else if (mCameraWork != null) {
            return mCameraWork;
        }
        return null;
    }

    /**
     * Builds a new list of zero to two entries, local copy first, so setters reach whichever
     * copies exist.
     */
    private List<Work> getAllWorks() {
        List<Work> works = new ArrayList<>();
        if (mLocalWork != null) {
            works.add(mLocalWork);
        }
        if (mCameraWork != null) {
            works.add(mCameraWork);
        }
        return works;
    }

    /**
     * Always posts a validity-change event, even if the value did not change; marking the work
     * invalid also cancels any running download.
     */
    public void setValid(boolean isValid) {
        mIsValid = isValid;
        if (!mIsValid) {
            stopDownloadCameraWork();
        }
        AirAirWorkValidChangeEvent event = new AirAirWorkValidChangeEvent(-118);
        event.setAirWork(this);
        EventBus.getDefault().post(event);
    }

    public boolean isValid() {
        return mIsValid;
    }

    /**
     * Read-and-clear: a true answer is given once, and later calls return false until
     * setSeamlessUrl or save sets the flag again.
     */
    public boolean isAirWorkThumbNeedUpdate() {
        if (mIsAirWorkThumbNeedUpdate) {
            mIsAirWorkThumbNeedUpdate = false;
            return true;
        }
        return false;
    }

    public boolean isPhotoOpenSeamless() {
        return isPhoto() && mSeamlessUrl != null;
    }

    /**
     * True only when the original offset exists, the current offset is non-empty, and the two
     * differ. For example, current "b" with original "a" gives true, while an empty current offset
     * gives false.
     */
    public boolean isOffsetHasBeenOptimized() {
        String offset = getOffset();
        String ori = getOriginalOffset();
        return ori != null && offset != null && !offset.isEmpty() && !offset.equals(ori);
    }

    public enum TriggerSource {
        Unknown,
        CameraButton,
        RemoteControl,
        USB
    }

    /**
     * A photo with a seamless path uses that path for its thumbnail; anything else uses the
     * priority work's own source.
     */
    public String getThumbSourcePath() {
        return isPhoto() && mSeamlessUrl != null ? mSeamlessUrl : getWorkByPriority().getThumbSourcePath();
    }

    /**
     * Maps the priority work's trigger source onto this class's enum case by case by matching
     * name. The result is null when there is no work or the work reports no source.
     */
    public TriggerSource getTriggerSource() {
        Work work = getWorkByPriority();
        TriggerSource source = null;
        if (work != null && work.getTriggerSource() != null) {
            switch (work.getTriggerSource()) {
                case USB:
                    source = TriggerSource.USB;
                    break;
                case CameraButton:
                    source = TriggerSource.CameraButton;
                    break;
                case RemoteControl:
                    source = TriggerSource.RemoteControl;
                    break;
                case Unknown:
                    source = TriggerSource.Unknown;
                    break;
            }
        }
        return source;
    }

    public String getName() {
        return getWorkByPriority().getName();
    }

    public String getUrl() {
        return isPhoto() && mSeamlessUrl != null ? mSeamlessUrl : getWorkByPriority().getUrl();
    }

    public boolean isVideo() {
        return getWorkByPriority().isVideo();
    }

    public boolean isPhoto() {
        return getWorkByPriority().isPhoto();
    }

    /**
     * 对应的AirWork是否为不可拼接类型
     */
    public boolean isUnPanorama() {
        return getWorkByPriority().isUnPanorama();
    }

    public long getSize() {
        return getWorkByPriority().getSize();
    }

    /**
     * Flags the thumbnail for refresh before persisting each present copy.
     */
    public void save() {
        mIsAirWorkThumbNeedUpdate = true;
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).save();
        }
    }

    /**
     * The photo flag and name are read before anything is removed, because afterwards
     * getWorkByPriority may return null. Removing the local copy resets the download id and
     * progress, so a later startDownloadCameraWork will fetch the camera copy again. The seamless
     * files are deleted only when both copies are gone and the work was a photo.
     */
    public void delete(boolean removeLocalWork, boolean removeCameraWork) {
        boolean isPhoto = false;
        String name = null;
        if (getWorkByPriority() != null) {
            isPhoto = isPhoto();
            name = getName();
        }
        if (removeLocalWork && mLocalWork != null) {
            mLocalWork.delete();
            mLocalWork = null;
            mDownloadCameraWorkEventId = -1;
            mDownloadCameraWorkProgress = 0;
        }
        if (removeCameraWork && mCameraWork != null) {
            mCameraWork.delete();
            mCameraWork = null;
        }
        if (mLocalWork == null && mCameraWork == null && isPhoto) {
            deleteSeamless(name);
        }
    }

    public void deleteSeamless() {
        deleteSeamless(getName());
    }

    /**
     * Deletes the seamless image if one is set and clears the path, then deletes the unused
     * seamless file that AirFileManager derives from the given name, whether or not a seamless
     * path was set.
     */
    private void deleteSeamless(String name) {
        if (mSeamlessUrl != null) {
            File file = new File(mSeamlessUrl);
            if (file.exists()) {
                file.delete();
            }
            mSeamlessUrl = null;
        }
        String seamlessUnusedPath = AirFileManager.getInstance().getSeamlessUnusedPath(name);
        File file = new File(seamlessUnusedPath);
        if (file.exists()) {
            file.delete();
        }
    }

    public boolean isGyroAutoEnabled() {
        return getWorkByPriority().isGyroAutoEnabled();
    }

    /**
     * This and the other setters below write the same value into every present copy, so reads stay
     * consistent whichever copy is later in front; each returns this for chaining.
     */
    public AirWork setGyroAutoEnabled(boolean enabled) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setGyroAutoEnabled(enabled);
        }
        return this;
    }

    public Gyro getGyro() {
        return getWorkByPriority().getGyro();
    }

    public AirWork setGyro(AirSensorManager.AirGyro gyro) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setGyro(gyro);
        }
        return this;
    }

    /**
     * Builds the rotation matrix from the priority work's gyro data through a new
     * CImageGyroController on each call.
     */
    public Matrix4 getGyroAutoMatrix() {
        CImageGyroController gyroController = new CImageGyroController(getGyro());
        return gyroController.getGyroQuaternion().toRotationMatrix();
    }

    /**
     * Reads the same auto-gyro flag as isGyroAutoEnabled.
     */
    public boolean isGyroEnabled() {
        return getWorkByPriority().isGyroAutoEnabled();
    }

    public Euler getEuler() {
        return getWorkByPriority().getEuler();
    }

    public AirWork setEuler(Euler euler) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setEuler(euler);
        }
        return this;
    }

    /**
     * Converts the priority work's Euler angles into a rotation matrix through GestureController.
     */
    public Matrix4 getEulerMatrix() {
         return GestureController.getMatrixFromEuler(getEuler());
    }

    public boolean isEulerEnabled() {
        return getWorkByPriority().isEulerEnabled();
    }

    public boolean isLogoEnabled() {
        return getWorkByPriority().isLogoEnabled();
    }

    public AirWork setLogoEnabled(boolean showLogo) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setLogoEnabled(showLogo);
        }
        return this;
    }

    /**
     * Reads the logo type from the priority work, in the same way as the public getters.
     */
    private ExtraMetadata.ExtraUserOptions.LogoType getLogoType() {
        return getWorkByPriority().getLogoType();
    }

    public StyleFilter getStyleFilter() {
        return getWorkByPriority().getStyleFilter();
    }

    public AirWork setStyleFilter(StyleFilter styleFilter) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setStyleFilter(styleFilter);
        }
        return this;
    }

    public int getBeautyFilterLevel() {
        return getWorkByPriority().getBeautyFilterLevel();
    }

    public AirWork setBeautyFilterLevel(int beautyFilterLevel) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setBeautyFilterLevel(beautyFilterLevel);
        }
        return this;
    }

    public boolean isAntiShakeEnabled() {
        return getWorkByPriority().isAntiShakeEnabled();
    }

    public AirWork setAntiShakeEnabled(boolean enabled) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setAntiShakeEnabled(enabled);
        }
        return this;
    }

    public boolean hasAntiShakeData() {
        return getWorkByPriority().hasAntiShakeData();
    }

    public boolean isRemovePurpleBoundary() {
        return getWorkByPriority().isRemovePurpleBoundary();
    }

    public AirWork setRemovePurpleBoundary(boolean remove) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setRemovePurpleBoundary(remove);
        }
        return this;
    }

    public int getBitrate() {
        return getWorkByPriority().getBitrate();
    }

    public int getWidth() {
        return getWorkByPriority().getWidth();
    }

    public int getHeight() {
        return getWorkByPriority().getHeight();
    }

    public String getSerial() {
        return getWorkByPriority().getSerial();
    }

    public AirWork setSerial(String serial) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setSerial(serial);
        }
        return this;
    }

    public Gps getGps() {
        return getWorkByPriority().getGps();
    }

    /**
     * The Location is passed as is to each copy, which handles turning it into its own GPS data.
     */
    public AirWork setGps(Location location) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setGps(location);
        }
        return this;
    }

    public boolean hasOffset() {
        return getWorkByPriority().hasOffset();
    }

    public String getOffset() {
        return getWorkByPriority().getOffset();
    }

    /**
     * Together with setOriginalOffset, this sets the pair of values that isOffsetHasBeenOptimized
     * compares.
     */
    public AirWork setOffset(String offset) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setOffset(offset);
        }
        return this;
    }

    public String getOriginalOffset() {
        return getWorkByPriority().getOriginalOffset();
    }

    public AirWork setOriginalOffset(String originalOffset) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setOriginalOffset(originalOffset);
        }
        return this;
    }

    public String getCameraType() {
        return getWorkByPriority().getCameraType();
    }

    public AirWork setCameraType(String cameraType) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setCameraType(cameraType);
        }
        return this;
    }

    public AirWork setIP(String ip) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setIP(ip);
        }
        return this;
    }

    public AirWork setFirmwareVersionName(String firmwareVersionName) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setFirmwareVersionName(firmwareVersionName);
        }
        return this;
    }

    public long getCreationTime() {
        return getWorkByPriority().getCreationTime();
    }

    /**
     * Changing the creation time changes where this work falls in the newest-first compareTo
     * order.
     */
    public AirWork setCreationTime(long time) {
        List<Work> works = getAllWorks();
        for (int i = 0; i < works.size(); i++) {
            works.get(i).setCreationTime(time);
        }
        return this;
    }

    public Work.DetailType getDetailType() {
        return getWorkByPriority().getDetailType();
    }

    public int getFps() {
        return getWorkByPriority().getFps();
    }

    /**
     * Like every delegating getter, this reads only the priority copy, so after a successful
     * download the value comes from the local file, not the camera.
     */
    public long getDuration() {
        return getWorkByPriority().getDuration();
    }

}
