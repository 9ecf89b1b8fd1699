/*
 * Keeps in-memory lists of works for each category, keyed by category name, and rebuilds them on
 * its own background thread by scanning phone folders and querying the connected camera. Callers
 * use startSearchCategory or startSearchFiles, which record an event id in mEventIdList and queue
 * a message. FileHandler then runs the search, merges the results by name, replaces the category
 * lists and posts EventBus progress, result, refresh and update events. Removing an id through a
 * stop method cancels that search at its next folder. The thread must be started before any start
 * method is called, because mHandler and mEventIdList are created only in onLooperPrepared. The
 * class also builds the storage paths used for captures, thumbnails and caches.
 */
package com.melsatra.insta360.model.manager;

import android.Manifest;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import com.melsatra.insta360.analytics.ServerAnalytics;
import com.melsatra.insta360.event.AirCameraStatusChangeEvent;
import com.melsatra.insta360.event.AirCameraStorageStateChangeEvent;
import com.melsatra.insta360.event.AirCategoryRefreshEvent;
import com.melsatra.insta360.event.AirCategoryUpdateEvent;
import com.melsatra.insta360.event.AirFileSearchProgressEvent;
import com.melsatra.insta360.event.AirFileSearchResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.model.camera.AirCamera;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.model.manager.model.CameraWork;
import com.melsatra.insta360.model.manager.model.LocalWork;
import com.melsatra.insta360.model.manager.model.Work;
import com.melsatra.insta360.util.AppConstants;
import com.melsatra.insta360.util.SystemUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A single background thread: every public start method only queues a message, and FileHandler
 * runs those messages one at a time on this thread, so two searches never overlap.
 */
public class AirFileManager extends HandlerThread {

    private static final Logger sLogger = Logger.getLogger(AirFileManager.class);

    /**
     * startSearchCategory checks both permissions; if either is missing, the request is dropped
     * without queuing a message or posting any event.
     */
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Folder name for samples; it is also listed in EXCLUDE_DIR_NAMES, so a folder with this name
     * is skipped by the scan.
     */
    public static final String CATEGORY_SAMPLE = "sample";

    /**
     * searchFiles compares these entries with a folder's own name, not its full path, so a folder
     * with one of these names is skipped together with its whole subtree at any depth. The match
     * is case-sensitive, because List.contains uses String.equals.
     */
    private static final List<String> EXCLUDE_DIR_NAMES = Arrays.asList(new String[]{
            // system folder
            "Android",
            // self folder
            "insta360atom",
            // others folder
            "album_share",
            "MicroMsg",
            "download",
            "cameraWorkThumb",
            "seamless",
            CATEGORY_SAMPLE,
            "sampleThumb"
    });

    // thread msg
    private static final int FILE_START_SEARCH_FILES = 0;
    private static final int FILE_START_SEARCH_CATEGORY = 1;

    /**
     * Bundle keys that carry request parameters from the calling thread to the handler thread. The
     * KEY_FOLDERS and KEY_FILE_FILTER arrays are read in parallel: filter i applies to folder i.
     */
    private static final String KEY_EVENT_ID = "event_id";
    private static final String KEY_FOLDERS = "folder";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_RECUSIVE = "recusive";
    private static final String KEY_FILE_FILTER = "file_filter";

    /**
     * The enum names are the keys of mFileListMap. isSpecialCategory treats any other key as a
     * special category.
     */
    public enum Category {
        ALL, CAMERA, PHONE, UNPANORAMA
    }

    /**
     * The singleton is created lazily on the first call to getInstance. Creating it registers it
     * with EventBus but does not start its thread.
     */
    private static AirFileManager mInstance = null;
    /**
     * Maps each category name to its list of works. The constructor seeds the four enum keys with
     * empty lists. A refresh modifies the ALL list in place, but replaces the CAMERA, PHONE and
     * UNPANORAMA lists with new list objects, so a list a caller obtained earlier may no longer be
     * the current one.
     */
    private HashMap<String, ArrayList<AirWork>> mFileListMap;
    /**
     * A single-slot holder that callers set and read; this class never reads it itself.
     */
    private AirWork mAirWorkCache;

    private FileHandler mHandler;
    /**
     * Ids of searches that are still wanted. Writers lock on this object. The search code looks
     * each id up before every folder and before posting the final result.
     */
    private ArrayList<Integer> mEventIdList;

    public static AirFileManager getInstance() {
        if (mInstance == null) {
            mInstance = new AirFileManager("File", Process.THREAD_PRIORITY_BACKGROUND);
        }
        return mInstance;
    }

    /**
     * Sorts the list in place by AirWork's own compareTo. Collections.sort is stable, so works
     * that compare equal keep their relative order.
     */
    public static void sort(ArrayList<AirWork> totalList) {
        // 排序
        Comparator<AirWork> comparator = new Comparator<AirWork>() {

            @Override
            public int compare(AirWork airWork1, AirWork airWork2) {
                return airWork1.compareTo(airWork2);
            }

        };
        Collections.sort(totalList, comparator
        );
    }

    /**
     * Removes entries through the iterator, which avoids a ConcurrentModificationException while
     * the list is being filtered in place.
     */
    public static void filterVideoOut(ArrayList<AirWork> list) {
        Iterator<AirWork> iterator = list.iterator();
        while (iterator.hasNext()) {
            AirWork airWork = iterator.next();
            if (airWork.isVideo()) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes RAW and BULLET_TIME works in place. These are the same two detail types that
     * isFileAvailable treats as unavailable when browsing.
     */
    public static void filterRawAndBulletTimeOut(ArrayList<AirWork> list) {
        Iterator<AirWork> iterator = list.iterator();
        while (iterator.hasNext()) {
            AirWork airWork = iterator.next();
            if (airWork.getDetailType() == Work.DetailType.RAW
                    || airWork.getDetailType() == Work.DetailType.BULLET_TIME) {
                iterator.remove();
            }
        }
    }

    /**
     * Seeds the four enum categories so that getAirWorkList returns a non-null list for each of
     * them until one is removed.
     */
    private AirFileManager(String name, int priority) {
        super(name, priority);
        EventBus.getDefault().register(this);
        mFileListMap = new HashMap<>();
        mFileListMap.put(Category.ALL.name(), new ArrayList<AirWork>());
        mFileListMap.put(Category.CAMERA.name(), new ArrayList<AirWork>());
        mFileListMap.put(Category.PHONE.name(), new ArrayList<AirWork>());
        mFileListMap.put(Category.UNPANORAMA.name(), new ArrayList<AirWork>());
    }

    /**
     * Runs on the new thread once start() is called. A Handler created here without a Looper
     * argument binds to this thread's looper, so all queued messages are handled on this thread.
     */
    @Override
    protected void onLooperPrepared() {
        mHandler = new FileHandler();
        mEventIdList = new ArrayList<Integer>();
        super.onLooperPrepared();
    }

    /**
     * The id is added before the message is queued, so the search is already active when it runs.
     * mEventIdList allows duplicates and the stop methods remove one occurrence: an id added twice
     * needs two stop calls before the search is cancelled.
     */
    public void startSearchFiles(int eventId, String[] folderPath, boolean isRecusive,
                                 Serializable[] fileFilter) {
        synchronized (this) {
            mEventIdList.add(eventId);
        }
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putStringArray(KEY_FOLDERS, folderPath);
        bundle.putBoolean(KEY_RECUSIVE, isRecusive);
        bundle.putSerializable(KEY_FILE_FILTER, fileFilter);
        mHandler.enqueueMsg(FILE_START_SEARCH_FILES, bundle);
    }

    /**
     * remove(Integer.valueOf(eventId)) removes by value. Passing the plain int would call
     * remove(int) and remove by position instead.
     */
    public void stopSearchFiles(int eventId) {
        synchronized (this) {
            mEventIdList.remove(Integer.valueOf(eventId));
        }
    }

    /**
     * Refreshes a category asynchronously. The result arrives as START and END refresh events
     * carrying eventId, plus update events for the categories that changed.
     */
    public void startSearchCategory(int eventId, Category category) {
        if (SystemUtils.checkPermissions(PERMISSIONS)) {
            synchronized (this) {
                mEventIdList.add(eventId);
            }
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_EVENT_ID, eventId);
            bundle.putSerializable(KEY_CATEGORY, category);
            mHandler.enqueueMsg(FILE_START_SEARCH_CATEGORY, bundle);
        }
    }

    public void stopSearchCategory(int eventId) {
        synchronized (this) {
            mEventIdList.remove(Integer.valueOf(eventId));
        }
    }

    /**
     * Replaces the list object stored for the category and posts an update event that names it.
     * The log line prints every work in the list.
     */
    public void setAirWorkList(String category, ArrayList<AirWork> list) {
        sLogger.i("setAirWorkList, category: " + category + ", works " + Arrays.toString(list.toArray()));
        mFileListMap.put(category, list);
        sendAirCategoryUpdateEvent(category);
    }

    /**
     * Returns the live list, not a copy. The result is null for a category that was never set or
     * has been removed.
     */
    public ArrayList<AirWork> getAirWorkList(String category) {
        sLogger.i("getAirWorkList, category: " + category);
        return mFileListMap.get(category);
    }

    /**
     * An update event is posted only when the category existed; removing an unknown name does
     * nothing.
     */
    public void removeAirWorkList(String category) {
        sLogger.i("removeAirWorkList, category: " + category);
        if (mFileListMap.containsKey(category)) {
            mFileListMap.remove(category);
            sendAirCategoryUpdateEvent(category);
        }
    }

    /**
     * The names come back in HashMap iteration order, not in insertion order.
     */
    public String[] getAllCategories() {
        Set<Map.Entry<String, ArrayList<AirWork>>> set = mFileListMap.entrySet();
        Iterator iterator = set.iterator();

        ArrayList<String> categories = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<AirWork>> entry = (Map.Entry<String, ArrayList<AirWork>>) iterator.next();
            String key = entry.getKey();
            categories.add(key);
        }

        String[] array = new String[categories.size()];
        categories.toArray(array);

        return array;
    }

    public void setAirWorkCache(AirWork cache) {
        mAirWorkCache = cache;
    }

    public AirWork getAirWorkCache() {
        return mAirWorkCache;
    }

    /**
     * Finds airWork in the category's list by equals, steps back one place and recurses past RAW
     * and BULLET_TIME works. For example, with [A, B(RAW), C], the previous work of C checks index
     * 1, finds B unavailable, recurses from B and returns A. The result is null when airWork is
     * not in the list or no available work comes before it. The category must have a list.
     */
    public AirWork getPreviousAirWork(String category, AirWork airWork) {
        AirWork previousAirWork = null;
        ArrayList<AirWork> list = mFileListMap.get(category);
        int index = list.indexOf(airWork);
        if (index >= 0) {
            index--;
            if (index >= 0) {
                previousAirWork = list.get(index);
                if (!isFileAvailable(previousAirWork)) {
                    previousAirWork = getPreviousAirWork(category, previousAirWork);
                }
            }
        }
        return previousAirWork;
    }

    /**
     * Mirrors getPreviousAirWork going forward. With [A, B(BULLET_TIME), C], the next work of A
     * skips B and returns C. The result is null past the end of the list or when airWork is not in
     * the list.
     */
    public AirWork getNextAirWork(String category, AirWork airWork) {
        AirWork nextAirWork = null;
        ArrayList<AirWork> list = mFileListMap.get(category);
        int index = list.indexOf(airWork);
        if (index >= 0) {
            index++;
            if (index <= list.size() - 1) {
                nextAirWork = list.get(index);
                if (!isFileAvailable(nextAirWork)) {
                    nextAirWork = getNextAirWork(category, nextAirWork);
                }
            }
        }
        return nextAirWork;
    }

    /**
     * Routes a work into categories by where its local file lives. A camera-only work goes to ALL
     * and CAMERA. A local file under the capture folder goes to ALL and PHONE, plus CAMERA if a
     * camera copy exists. A local file under the processed folder goes only to UNPANORAMA. Any
     * other path, or a work with neither copy, is ignored. Folder membership is a substring test
     * on the absolute path.
     */
    public void addAirWorkToCategory(AirWork airWork) {
        if (airWork.getLocalWork() == null) {
            if (airWork.getCameraWork() == null) {
                return;
            } else {
                addAirWorkToCategory(Category.ALL, airWork);
                addAirWorkToCategory(Category.CAMERA, airWork);
                // The private overload already posts one event per category it actually changes,
                // so listeners can get several update events for the same category.
                sendAirCategoryUpdateEvent(Category.ALL.name(), Category.CAMERA.name());
            }
        } else {
            String url = airWork.getLocalWork().getUrl();
            url = new File(url).getAbsolutePath();
            if (url.contains(getCaptureFolder())) {
                if (airWork.getCameraWork() != null) {
                    addAirWorkToCategory(Category.ALL, airWork);
                    addAirWorkToCategory(Category.CAMERA, airWork);
                    addAirWorkToCategory(Category.PHONE, airWork);
                    sendAirCategoryUpdateEvent(Category.ALL.name(), Category.CAMERA.name(), Category.PHONE.name());
                } else {
                    addAirWorkToCategory(Category.ALL, airWork);
                    addAirWorkToCategory(Category.PHONE, airWork);
                    sendAirCategoryUpdateEvent(Category.ALL.name(), Category.PHONE.name());
                }
            } else if (url.contains(getProcessedFolder())) {
                addAirWorkToCategory(Category.UNPANORAMA, airWork);
                sendAirCategoryUpdateEvent(Category.UNPANORAMA.name());
            } else {
                return;
            }
        }
        // Camera-only works also reach this point, so the check ensures that only works with a
        // local file are passed to the media scanner.
        if (airWork.getLocalWork() != null) {
            SystemUtils.mediaCenterScanFile(airWork.getLocalWork().getUrl());
        }
    }

    /**
     * Checks for duplicates differently per category: ALL by AirWork.equals, CAMERA by the camera
     * copy, PHONE and UNPANORAMA by the local copy. Every item already in CAMERA must therefore
     * have a camera copy, and every item in PHONE or UNPANORAMA a local one. A new work is
     * inserted at the head, but sort then decides its final position.
     */
    private void addAirWorkToCategory(Category category, AirWork airWork) {
        ArrayList<AirWork> list = mFileListMap.get(category.name());

        // check if list contains airWork
        boolean contains = false;
        for (AirWork item : list) {
            switch (category) {
                case ALL:
                    if (item.equals(airWork)) {
                        contains = true;
                    }
                    break;
                case CAMERA:
                    if (item.getCameraWork().equals(airWork.getCameraWork())) {
                        contains = true;
                    }
                    break;
                case PHONE:
                case UNPANORAMA:
                    if (item.getLocalWork().equals(airWork.getLocalWork())) {
                        contains = true;
                    }
                    break;
                default:
                    break;
            }
            if (contains) {
                break;
            }
        }

        // add airWork to the head of list
        if (!contains) {
            // Nothing is posted when the work is already present, so a repeated add changes
            // nothing and notifies no one.
            list.add(0, airWork);
            sort(list);
            sendAirCategoryUpdateEvent(category.name());
        }
    }

    /**
     * For ALL, both copies are deleted and the work is removed from ALL, CAMERA and PHONE, but not
     * from UNPANORAMA. For CAMERA or PHONE, only that copy is deleted, and the work is also
     * dropped from ALL only if, after deletion, it holds neither a local nor a camera copy. The
     * single event names only the type that was passed, even when ALL also changed.
     */
    public void deleteAirWorkFromCategory(Category type, AirWork airWork) {
        switch (type) {
            case ALL:
                airWork.delete(true, true); // delete work from phone and camera
                getAirWorkList(Category.ALL.name()).remove(airWork);
                getAirWorkList(Category.CAMERA.name()).remove(airWork);
                getAirWorkList(Category.PHONE.name()).remove(airWork);
                break;
            case CAMERA:
                airWork.delete(false, true); // delete work from camera
                getAirWorkList(Category.CAMERA.name()).remove(airWork);
                // This check depends on delete having cleared the deleted side on the AirWork; if
                // a copy remains, the work stays in ALL.
                if (airWork.getLocalWork() == null && airWork.getCameraWork() == null) {
                    getAirWorkList(Category.ALL.name()).remove(airWork);
                }
                break;
            case PHONE:
                airWork.delete(true, false); // delete work from phone
                getAirWorkList(Category.PHONE.name()).remove(airWork);
                if (airWork.getLocalWork() == null && airWork.getCameraWork() == null) {
                    getAirWorkList(Category.ALL.name()).remove(airWork);
                }
                break;
            case UNPANORAMA:
                airWork.delete(true, false); // delete work from phone
                getAirWorkList(Category.UNPANORAMA.name()).remove(airWork);
                break;
            default:
                break;
        }

        sendAirCategoryUpdateEvent(type.name());
    }

    /**
     * Appends to a named list without a duplicate check or sorting. The category must already have
     * a list.
     */
    public void addAirWorkToSpecial(String categoryName, AirWork... array) {
        ArrayList<AirWork> list = getAirWorkList(categoryName);
        for (AirWork item : array) {
            list.add(item);
        }
        sendAirCategoryUpdateEvent(categoryName);
    }

    /**
     * Deletes only the phone copy of each work (delete(true, false)) before removing it from the
     * named list.
     */
    public void deleteAirWorkFromSpecial(String categoryName, AirWork... array) {
        ArrayList<AirWork> list = getAirWorkList(categoryName);
        for (AirWork item : array) {
            item.delete(true, false);
            list.remove(item);
        }
        sendAirCategoryUpdateEvent(categoryName);
    }

    // RAW and bullet time works are skipped when browsing to the previous/next work
    private boolean isFileAvailable(AirWork airWork) {
        boolean available = true;
        switch (airWork.getDetailType()) {
            case RAW:
            case BULLET_TIME:
                available = false;
                break;
        }
        return available;
    }

    /**
     * Every update event carries the same fixed id, so listeners tell updates apart by the
     * category names attached to the event.
     */
    private void sendAirCategoryUpdateEvent(String... categories) {
        AirCategoryUpdateEvent event = new AirCategoryUpdateEvent(-104);
        event.setCategoriesUpdated(categories);
        EventBus.getDefault().post(event);
    }

    /**
     * Unlike update events, refresh events carry the requesting caller's event id, so a caller can
     * match the START and END of its own request.
     */
    private void sendAirCategoryRefreshEvent(int eventId, AirCategoryRefreshEvent.CategoryRefreshStatus categoryRefreshStatus, String... categories) {
        AirCategoryRefreshEvent event = new AirCategoryRefreshEvent(eventId);
        event.setCategoryRefreshStatus(categoryRefreshStatus);
        event.setCategoriesRefreshed(categories);
        EventBus.getDefault().post(event);
    }

    /**
     * Produces names such as IMG_20170614_154332_637.insp under the capture folder. Because the
     * timestamp resolves to milliseconds, two calls within the same millisecond return the same
     * path.
     */
    public String getCapturePhotoPath() {
        return getCaptureFolder() + "IMG_" + getTimestamp() + ".insp";
    }

    public String getCaptureVideoPath() {
        return getCaptureFolder() + "VID_" + getTimestamp() + ".insv";
    }

    public String getStitchFixPath() {
        return getStitchFolder() + "IMG_" + getTimestamp() + ".jpg";
    }

    /**
     * Hashing the URL with MD5 means a given camera URL always maps to the same thumbnail file, so
     * the file can serve as a cache.
     */
    public String getCameraWorkThumbPath(String url) {
        return getCameraWorkThumbFolder() + MD5Util.getMD5String(url) + ".jpg";
    }

    /**
     * Names the file by uptime in milliseconds. Uptime restarts at boot, so a name can repeat
     * after a reboot.
     */
    public String getBleMiniThumbPath() {
        return getBleMiniThumbFolder() + SystemClock.uptimeMillis() + ".jpg";
    }

    public String getHDROriginalPhotoPath() {
        return getHDRFolder() + "IMG_" + getTimestamp() + ".insp";
    }

    public String getWeiboPanoramaDownloadPath() {
        return getCaptureFolder() + "SINA_IMG_" + getTimestamp() + ".jpg";
    }

    public String getCommunityResourceDownloadPath(String url) {
        return getCommunityResourceDownloadFolder() + SystemUtils.generateKeyByUrl(url) + ".jpg";
    }

    /**
     * Like most folder getters below, this creates the directory when it is missing, ignores the
     * result of mkdirs, and returns the path exactly as concatenated from the root and the
     * constant.
     */
    public String getDownloadAppFolder() {
        String path = SystemUtils.getCurrentStoragePath() + AppConstants.Constants.DIR_MAIN_APP_UPGRADE;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * The three seamless paths share one base name derived from url in different folders, so a
     * single work maps to one file in each folder.
     */
    public String getSeamlessUnusedPath(String url) {
        return getSeamlessUnusedFolder() + FileUtils.removeFileExtension(url) + ".jpg";
    }

    public String getSeamlessUsingPath(String url) {
        return getSeamlessUsingFolder() + FileUtils.removeFileExtension(url) + ".jpg";
    }

    public String getSeamlessCachePath(String url) {
        return getSeamlessCacheFolder() + FileUtils.removeFileExtension(url) + ".jpg";
    }

    /**
     * 获取时间戳
     * <p/>
     * return pattern: yyyyMMdd_HHmmss_SSS, e.g. 20170614_154332_637
     *
     * @return time string
     */
    private String getTimestamp() {
        // A new formatter is created on every call, so concurrent callers never share one
        // SimpleDateFormat, which is not thread-safe.
        Timestamp ts = new Timestamp(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        return sdf.format(ts);
    }

    public String getDownloadCacheFolder() {
        String path = SystemUtils.getCurrentStoragePath() + AppConstants.Constants.DIR_MAIN_CACHE_DOWNLOAD;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * The capture folder serves two purposes: it is the search root for the ALL, CAMERA and PHONE
     * refresh, and it is the substring addAirWorkToCategory uses to place a file into PHONE.
     */
    private String getCaptureFolder() {
        String path = SystemUtils.getCurrentStoragePath() + AppConstants.Constants.DIR_MAIN_GALLERY_ORIGINAL;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * The seamless, stitch, HDR, thumbnail, share-export and firmware folders are rooted at
     * Environment's external storage directory. The capture, processed, download and upgrade
     * folders use SystemUtils.getCurrentStoragePath().
     */
    private String getSeamlessUnusedFolder() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.Constants.DIR_MAIN_SEAMLESS_UNUSED;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    private String getSeamlessUsingFolder() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.Constants.DIR_MAIN_SEAMLESS_USING;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    private String getSeamlessCacheFolder() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.Constants.DIR_MAIN_CACHE_SEAMLESS;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * The processed folder is the search root for the UNPANORAMA refresh and the substring
     * addAirWorkToCategory uses to route files into UNPANORAMA.
     */
    private String getProcessedFolder() {
        String path = SystemUtils.getCurrentStoragePath() + AppConstants.Constants.DIR_MAIN_GALLERY_PROCESSED;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    public String getStitchFolder() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.Constants.DIR_MAIN_CACHE_STITCH;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    private String getHDRFolder() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.Constants.DIR_MAIN_CACHE_HDR;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    private String getCameraWorkThumbFolder() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.Constants.DIR_MAIN_CACHE_CAMERA_WORK_THUMB;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    private String getBleMiniThumbFolder() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + AppConstants.Constants.DIR_MAIN_CACHE_BLE_MINI_THUMB;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * This is the only folder getter here that does not create its directory; callers must create
     * it before writing.
     */
    public String getCommunityResourceDownloadFolder() {
        return SystemUtils.getInternalRootPath() + AppConstants.Constants.DIR_MAIN_CACHE_COMMUNITY_RESOURCES;
    }

    public String getShareExportCacheFolder() {
        String path = Environment.getExternalStorageDirectory() + AppConstants.Constants.DIR_MAIN_CACHE_SHARE_EXPORT;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Returns a File rather than a path string. It checks only for existence, so an existing plain
     * file at that location is returned unchanged.
     */
    public File getFwAirBootDir() {
        File path = Environment.getExternalStorageDirectory();
        File file = new File(path, AppConstants.Constants.DIR_MAIN_FIRMWARE_UPGRADE
                + File.separator + "AirBoot");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Returns true for any name that is not one of the enum names, including null and a category
     * that does not exist in the map.
     */
    public boolean isSpecialCategory(String category) {
        boolean ret = true;
        for (Category c : Category.values()) {
            if (c.name().equals(category)) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    private class FileHandler extends Handler {

        /**
         * Sends the Bundle as message data with the given what code. The return value is
         * Handler.sendMessage's result, which is false when the looper is quitting.
         */
        public boolean enqueueMsg(int what, Bundle bundle) {
            if (hasMessages(what)) {
            }
            Message msg = obtainMessage(what);
            msg.setData(bundle);
            return sendMessage(msg);
        }

        /**
         * Unknown what codes fall through the switch and are ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case FILE_START_SEARCH_FILES: {
                    startSearchFiles(bundle);
                    break;
                }
                case FILE_START_SEARCH_CATEGORY:
                    startSearchCategory(bundle);
                    break;
            }
        }

    }

    /**
     * Runs on the handler thread. Any of ALL, CAMERA or PHONE rebuilds all three lists from a
     * capture-folder scan plus a camera query. UNPANORAMA is rebuilt on its own from the processed
     * folder. The category must not be null, because switching on a null enum throws.
     */
    private void startSearchCategory(Bundle bundle) {
        int eventId = bundle.getInt(KEY_EVENT_ID);
        Category category = (Category) bundle.getSerializable(KEY_CATEGORY);
        switch (category) {
            case ALL:
            case CAMERA:
            case PHONE: {
                sendAirCategoryRefreshEvent(eventId, AirCategoryRefreshEvent.CategoryRefreshStatus.START, Category.ALL.name(), Category.CAMERA.name(), Category.PHONE.name());

                Bundle newBundle = new Bundle();
                {
                    newBundle.putInt(KEY_EVENT_ID, eventId);
                    newBundle.putStringArray(KEY_FOLDERS, new String[]{getCaptureFolder()});
                    newBundle.putBoolean(KEY_RECUSIVE, true);
                    newBundle.putSerializable(KEY_FILE_FILTER, new Serializable[]{new PanoramaFileFilter()});
                }
                // The scan is synchronous here and also posts its own progress and result events
                // under the same eventId.
                ArrayList<AirWork> allLocalWorkList = startSearchFiles(newBundle);
                ArrayList<LocalWork> newLocalWorkList = new ArrayList<>();
                for (int i = 0; i < allLocalWorkList.size(); i++) {
                    newLocalWorkList.add(allLocalWorkList.get(i).getLocalWork());
                }
                sLogger.v("newLocalWorkList: ");
                for (int i = 0; i < newLocalWorkList.size(); i++) {
                    sLogger.v("newLocalWorkList: " + newLocalWorkList.get(i));
                }
                // Blocks this thread until the camera has answered both list requests.
                ArrayList<CameraWork> newCameraWorkList = startSearchCamera();
                sLogger.v("newCameraWorkList: ");
                for (int i = 0; i < newCameraWorkList.size(); i++) {
                    sLogger.v("newCameraWorkList: " + newCameraWorkList.get(i));
                }

                // merge the newly found local and camera works into the existing ALL list
                ArrayList<AirWork> allWorkList = getAirWorkList(Category.ALL.name());
                if (allWorkList == null) {
                    allWorkList = new ArrayList<>();
                }
                // For each old work, take the first new local work with the same name and the
                // first new camera work with the same name, removing each match from its pool. An
                // old work that matches neither is marked invalid and dropped. Otherwise it keeps
                // its existing copy on each matched side and loses the copy on each unmatched
                // side. For example, old [X(local+camera), Y(camera)] with new locals {X, Z} and
                // new cameras {X, Z} keeps X, drops Y and leaves Z for the next step.
                Iterator<AirWork> oldAllWorkIterator = allWorkList.iterator();
                while (oldAllWorkIterator.hasNext()) {
                    sLogger.v("merge, ********************");
                    AirWork oldAirWork = oldAllWorkIterator.next();

                    boolean oldAirWorkContainsNewLocalWork = false;
                    LocalWork newLocalWork = null;
                    Iterator<LocalWork> newLocalWorkIterator = newLocalWorkList.iterator();
                    while (newLocalWorkIterator.hasNext()) {
                        newLocalWork = newLocalWorkIterator.next();
                        if (oldAirWork.getName().equals(newLocalWork.getName())) {
                            oldAirWorkContainsNewLocalWork = true;
                            newLocalWorkIterator.remove();
                            break;
                        }
                    }

                    boolean oldAirWorkContainsNewCameraWork = false;
                    CameraWork newCameraWork = null;
                    Iterator<CameraWork> newCameraWorkIterator = newCameraWorkList.iterator();
                    while (newCameraWorkIterator.hasNext()) {
                        newCameraWork = newCameraWorkIterator.next();
                        if (oldAirWork.getName().equals(newCameraWork.getName())) {
                            oldAirWorkContainsNewCameraWork = true;
                            newCameraWorkIterator.remove();
                            break;
                        }
                    }

                    if (!oldAirWorkContainsNewLocalWork && !oldAirWorkContainsNewCameraWork) {
                        sLogger.v("merge, found old AirWork which do not contains any new LocalWork or CameraWork, remove this old AirWork");
                        oldAirWork.setValid(false);
                        oldAllWorkIterator.remove();
                        continue; // not add removed old AirWork to result
                    }

                    // When the old work already has a local copy, that existing object is kept and
                    // the newly found one is discarded. newLocalWork is set only when a match
                    // occurred, so it is never stale at this point.
                    if (oldAirWorkContainsNewLocalWork) {
                        sLogger.v("merge, old AirWork matches new LocalWork");
                        if (oldAirWork.getLocalWork() == null) {
                            sLogger.v("*** merge, maybe old AirWork's CameraWork matches new LocalWork, so set its LocalWork");
                            oldAirWork.setLocalWork(newLocalWork);
                        }
                    } else {
                        sLogger.v("merge, old AirWork do not match any new LocalWork, so set its LocalWork to null");
                        oldAirWork.setLocalWork(null);
                    }

                    if (oldAirWorkContainsNewCameraWork) {
                        sLogger.v("merge, old AirWork matches new CameraWork");
                        if (oldAirWork.getCameraWork() == null) {
                            sLogger.v("*** merge, maybe old AirWork's LocalWork matches new CameraWork, so set its CameraWork");
                            oldAirWork.setCameraWork(newCameraWork);
                        }
                    } else {
                        sLogger.v("merge, old AirWork do not match any new CameraWork, so set its CameraWork to null");
                        oldAirWork.setCameraWork(null);
                    }
                }
                ArrayList<AirWork> newAirWorkList = new ArrayList<>();
                // Pairs each leftover local work with the first leftover camera work whose name
                // matches ignoring case. The old-work matching above uses case-sensitive equals,
                // so the two steps can disagree on names that differ only in case.
                Iterator<LocalWork> newLocalWorkIterator = newLocalWorkList.iterator();
                while (newLocalWorkIterator.hasNext()) {
                    LocalWork localWork = newLocalWorkIterator.next();
                    Iterator<CameraWork> newCameraWorkIterator = newCameraWorkList.iterator();
                    while (newCameraWorkIterator.hasNext()) {
                        CameraWork cameraWork = newCameraWorkIterator.next();
                        if (localWork.getName().equalsIgnoreCase(cameraWork.getName())) {
                            sLogger.v("merge, add new AirWork which contains both new LocalWork and new CameraWork");
                            AirWork airWork = new AirWork();
                            airWork.setLocalWork(localWork);
                            airWork.setCameraWork(cameraWork);
                            newAirWorkList.add(airWork);
                            newLocalWorkIterator.remove();
                            newCameraWorkIterator.remove();
                            break;
                        }
                    }
                }
                // Local and camera works left without a partner each become a one-sided AirWork.
                for (LocalWork localWork : newLocalWorkList) {
                    sLogger.v("merge, add new AirWork which only contains new LocalWork");
                    AirWork airWork = new AirWork();
                    airWork.setLocalWork(localWork);
                    newAirWorkList.add(airWork);
                }
                for (CameraWork cameraWork : newCameraWorkList) {
                    sLogger.v("merge, add new AirWork which only contains new CameraWork");
                    AirWork airWork = new AirWork();
                    airWork.setCameraWork(cameraWork);
                    newAirWorkList.add(airWork);
                }
                allWorkList.addAll(newAirWorkList);
                // The list is sorted after the merge because scan order follows listFiles, which
                // gives no guaranteed order.
                sort(allWorkList);

                // add seamlessUrl
                for (AirWork airWork : allWorkList) {
                    // A photo gets a seamless URL only if a file already exists at its seamless
                    // "using" path. Building that path also creates the seamless folder as a side
                    // effect.
                    if (airWork.isPhoto()) {
                        String path = getSeamlessUsingPath(airWork.getName());
                        File file = new File(path);
                        if (file.exists()) {
                            airWork.setSeamlessUrl(path);
                        }
                    }
                    sLogger.v("attachToSeamless " + airWork);
                }

                // output log
                sLogger.v("resultAll");
                for (int i = 0; i < allWorkList.size(); i++) {
                    sLogger.v("resultAll " + allWorkList.get(i));
                }

                // set ALL
                setAirWorkList(Category.ALL.name(), allWorkList);
                sLogger.v("merge, new Category.ALL list size is " + getAirWorkList(Category.ALL.name()).size());

                // set CAMERA
                sLogger.v("resultCamera");
                // CAMERA and PHONE are derived from the sorted ALL list and keep its order. A work
                // that has both copies appears in both lists as the same object.
                ArrayList<AirWork> resultCamera = new ArrayList<>();
                for (int i = 0; i < allWorkList.size(); i++) {
                    AirWork airWork = allWorkList.get(i);
                    if (airWork.getCameraWork() != null) {
                        resultCamera.add(airWork);
                        sLogger.v("resultCamera " + airWork);
                    }
                }
                setAirWorkList(Category.CAMERA.name(), resultCamera);
                sLogger.v("merge, new Category.CAMERA list size is " + getAirWorkList(Category.CAMERA.name()).size());

                // set PHONE
                sLogger.v("resultPhone");
                ArrayList<AirWork> resultPhone = new ArrayList<>();
                for (int i = 0; i < allWorkList.size(); i++) {
                    AirWork airWork = allWorkList.get(i);
                    if (airWork.getLocalWork() != null) {
                        resultPhone.add(airWork);
                        sLogger.v("resultPhone: " + airWork);
                    }
                }
                setAirWorkList(Category.PHONE.name(), resultPhone);
                sLogger.v("merge, new Category.PHONE list size is " + getAirWorkList(Category.PHONE.name()).size());

                // send event
                sendAirCategoryUpdateEvent(Category.ALL.name(), Category.CAMERA.name(), Category.PHONE.name());
                sendAirCategoryRefreshEvent(eventId, AirCategoryRefreshEvent.CategoryRefreshStatus.END, Category.ALL.name(), Category.CAMERA.name(), Category.PHONE.name());
                break;
            }
            case UNPANORAMA: {

                sendAirCategoryRefreshEvent(eventId, AirCategoryRefreshEvent.CategoryRefreshStatus.START, Category.UNPANORAMA.name());

                Bundle newBundle = new Bundle();
                {
                    newBundle.putInt(KEY_EVENT_ID, eventId);
                    newBundle.putStringArray(KEY_FOLDERS, new String[]{getProcessedFolder()});
                    newBundle.putBoolean(KEY_RECUSIVE, true);
                    newBundle.putSerializable(KEY_FILE_FILTER, new Serializable[]{new UnPanoramaFileFilter()});
                }
                // UNPANORAMA is replaced wholesale with fresh works; no merge with the old list
                // takes place.
                ArrayList<AirWork> list = startSearchFiles(newBundle);

                sort(list);
                setAirWorkList(Category.UNPANORAMA.name(), list);

                sendAirCategoryUpdateEvent(Category.UNPANORAMA.name());
                sendAirCategoryRefreshEvent(eventId, AirCategoryRefreshEvent.CategoryRefreshStatus.END, Category.UNPANORAMA.name());
                break;
            }
        }
    }


    /**
     * A null folder array posts a result event with an error code and yields an empty list.
     * Otherwise each folder is searched with the filter at the same index, so fileFilter must have
     * at least as many entries as folderPath. The final result event is posted only while the id
     * is still listed, but the list is returned either way. The id stays in mEventIdList after
     * completion; only a stop method removes it.
     */
    private ArrayList<AirWork> startSearchFiles(Bundle bundle) {
        int eventId = bundle.getInt(KEY_EVENT_ID);
        String[] folderPath = bundle.getStringArray(KEY_FOLDERS);
        boolean isRecusive = bundle.getBoolean(KEY_RECUSIVE);
        Serializable[] fileFilter = (Serializable[]) bundle.getSerializable(KEY_FILE_FILTER);

        sLogger.d("search task : " + Arrays.deepToString(folderPath));
        ArrayList<AirWork> resultList;
        // error
        if (folderPath == null) {
            AirFileSearchResultEvent event = new AirFileSearchResultEvent(eventId);
            event.setErrorCode(-20000);
            EventBus.getDefault().post(event);

            resultList = new ArrayList<>();
        } else {
            sLogger.d("search task start");
            // ok
            resultList = new ArrayList<>();
            for (int i = 0; i < folderPath.length; i++) {
                resultList.addAll(searchFiles(eventId, isRecusive, folderPath[i], (FileFilter) fileFilter[i]));
            }

            // cancel or not
            if (mEventIdList.indexOf(eventId) >= 0) {
                sLogger.d("search task finished (ok)");
                AirFileSearchResultEvent event = new AirFileSearchResultEvent(eventId);
                event.setErrorCode(0);
                event.setFolders(folderPath);
                event.setResultFiles(resultList);
                EventBus.getDefault().post(event);
            } else {
                sLogger.d("search task finished (canceled)");
            }
        }

        return resultList;
    }

    /**
     * Checks for cancellation on entry to every folder, so a stop takes effect at the next folder
     * rather than immediately. Missing paths and non-directories yield an empty list, and so do
     * excluded or dot-named folders, including the root itself. Each folder's matching files are
     * added first, then its subfolders are searched depth-first. Each progress event lists only
     * that folder's own matches.
     */
    private ArrayList<AirWork> searchFiles(int eventId, boolean isRecusive, String recusiveFolderPath, FileFilter fileFilter) {
        sLogger.i("startSearchFiles" + recusiveFolderPath);

        ArrayList<AirWork> resultList;
        // cancel
        if (mEventIdList.indexOf(eventId) < 0) {
            resultList = new ArrayList<>();
        } else {
            // param error
            if (recusiveFolderPath == null || !(new File(recusiveFolderPath)).isDirectory()) {
                resultList = new ArrayList<>();
            } else {
                // skip excluded and hidden folders
                File recusiveFolder = new File(recusiveFolderPath);
                // charAt(0) requires a non-empty folder name.
                if (EXCLUDE_DIR_NAMES.contains(recusiveFolder.getName()) || recusiveFolder.getName().charAt(0) == '.') {
                    resultList = new ArrayList<>();
                } else {
                    resultList = new ArrayList<>();

                    // add files to result and send progress event
                    File[] resultFiles = recusiveFolder.listFiles(fileFilter);
                    if (resultFiles != null && resultFiles.length > 0) {
                        ArrayList<AirWork> list = new ArrayList<>();
                        for (int i = 0; i < resultFiles.length; i++) {
                            AirWork airWork = new AirWork();
                            airWork.setLocalWork(new LocalWork(resultFiles[i].getAbsolutePath()));
                            list.add(airWork);
                        }
                        resultList.addAll(list);

                        AirFileSearchProgressEvent event = new AirFileSearchProgressEvent(eventId);
                        event.setErrorCode(0);
                        event.setFolder(recusiveFolderPath);
                        event.setResultFiles(list);
                        EventBus.getDefault().post(event);
                    }

                    if (isRecusive) {
                        // add sub files to result
                        File[] subFolders = recusiveFolder.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                return pathname.isDirectory();
                            }
                        });
                        for (int i = 0; subFolders != null && i < subFolders.length; i++) {
                            // Subfolders are always searched with recursion on, and the same
                            // filter is passed down unchanged.
                            resultList.addAll(searchFiles(eventId, true, subFolders[i].getAbsolutePath(), fileFilter));
                        }
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * Returns an empty list when the camera is not ready or its storage card state is 1. Otherwise
     * a helper thread issues two list requests in a chain and this thread waits on the latch. The
     * latch is counted down only in the second callback, so the wait ends only after both answers
     * have arrived. If the wait is interrupted, the method returns whatever has been collected so
     * far.
     */
    private ArrayList<CameraWork> startSearchCamera() {
        ArrayList<CameraWork> list;
        if (!AirCamera.getInstance().isReady() || AirCamera.getInstance().getStorageCardState() == 1) {
            list = new ArrayList<>();
        } else {
            list = new ArrayList<>();
            final CountDownLatch latch = new CountDownLatch(1);
            // The final alias lets the anonymous callbacks add to the same list that this method
            // returns.
            final ArrayList<CameraWork> finalList = list;
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    AirCamera.getInstance().getFileList(2, new AirCamera.IAirCameraFileOperationResultCallback() {

                        @Override
                        public void onAirCameraGetFiles(int errorCode, List<String> cameraFileList) {
                            // A null list from the camera is treated as empty, so a failed request
                            // still reaches the second query and the latch.
                            cameraFileList = cameraFileList == null ? new ArrayList<String>() : cameraFileList;
                            sLogger.d("getFileList finish, errorCode: " + errorCode + ", cameraFileList.size(): " + cameraFileList.size() + Arrays.toString(cameraFileList.toArray()));

                            for (String url : cameraFileList) {
                                finalList.add(new CameraWork(url));
                            }

                            // dng
                            AirCamera.getInstance().getFileList(3, new AirCamera.IAirCameraFileOperationResultCallback() {

                                @Override
                                public void onAirCameraGetFiles(int errorCode, List<String> rawFileList) {
                                    rawFileList = rawFileList == null ? new ArrayList<String>() : rawFileList;
                                    sLogger.d("getFileList finish, errorCode: " + errorCode + ", rawFileList.size(): " + rawFileList.size() + Arrays.toString(rawFileList.toArray()));

                                    // Attaches each raw URL to every photo work whose camera URL
                                    // matches it apart from the suffix. Raw URLs that match no
                                    // photo are dropped.
                                    for (String rawUrl : rawFileList) {
                                        for (CameraWork cameraWork : finalList) {
                                            if (cameraWork.isPhoto() && SystemUtils.isCameraWorkMatchWithoutSuffix(cameraWork.getUrlInCamera(), rawUrl)) {
                                                cameraWork.setRawUrl(rawUrl);
                                            }
                                        }
                                    }

                                    latch.countDown();
                                }

                                @Override
                                public void onAirCameraGetFileExtra(int errorCode, byte[] data) {
                                }

                                @Override
                                public void onAirCameraSetFileExtra(int errorCode) {
                                }

                                @Override
                                public void onAirCameraDeleteFiles(int errorCode) {
                                }

                            });
                        }

                        @Override
                        public void onAirCameraGetFileExtra(int errorCode, byte[] data) {
                        }

                        @Override
                        public void onAirCameraSetFileExtra(int errorCode) {
                        }

                        @Override
                        public void onAirCameraDeleteFiles(int errorCode) {
                        }

                    });
                }
            });
            thread.start();

            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Delivered on the main thread. Only a successful event with this id whose camera status is
     * READY or ABSENT triggers a full ALL refresh under the shared id -120. The analytics flag is
     * also set to true for READY and false for ABSENT.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStatusChangeEvent(AirCameraStatusChangeEvent event) {
        if (event.getEventId() == -100) {
            if (event.getErrorCode() == 0) {
                switch (AirCamera.getInstance().getCameraStatus()) {
                    case READY:
                        ServerAnalytics.getInstance().setRecordCameraWorkFlag(true);
                        startSearchCategory(-120, AirFileManager.Category.ALL);
                        break;
                    case ABSENT:
                        ServerAnalytics.getInstance().setRecordCameraWorkFlag(false);
                        startSearchCategory(-120, AirFileManager.Category.ALL);
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * A successful storage-state change triggers the same full ALL refresh, but only while the
     * camera is ready.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirCameraStorageStateChangeEvent(AirCameraStorageStateChangeEvent event) {
        if (event.getEventId() == -113) {
            if (event.getErrorCode() == 0) {
                if (AirCamera.getInstance().isReady()) {
                    startSearchCategory(-120, AirFileManager.Category.ALL);
                }
            }
        }
    }

    /**
     * Accepts non-empty files whose names do not start with a dot and whose lowercased names end
     * in .jpg, .jpeg or .mp4. Because File.length() is 0 for a missing file, such paths are
     * rejected. Implementing Serializable lets the filter travel inside the Bundle through
     * putSerializable.
     */
    public static class UnPanoramaFileFilter implements FileFilter, Serializable {
        private static final long serialVersionUID = 0x2L;

        @Override
        public boolean accept(File pathname) {
            if (pathname == null || pathname.length() == 0 || '.' == pathname.getName().charAt(0)) {
                return false;
            }
            String filename = pathname.getName().toLowerCase();
            return filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".mp4");
        }
    }

    /**
     * Applies the same null, empty and dot-name rejection as UnPanoramaFileFilter, then defers the
     * decision to WorkUtils.isPanorama.
     */
    public static class PanoramaFileFilter implements FileFilter, Serializable {
        private static final long serialVersionUID = 0x1L;

        @Override
        public boolean accept(File pathname) {
            if (pathname == null || pathname.length() == 0 || '.' == pathname.getName().charAt(0)) {
                return false;
            }
            return WorkUtils.isPanorama(pathname);
        }
    }
}
