/*
 * Plays the camera at the far end of the USB and Bluetooth LE links. switchOn makes the one nearby
 * camera, plugIn starts its HTTP file and firmware servers, and connectUsb or connectBle registers
 * a Link. Requests from send, blocking reads through run and notifications from post all pass
 * through one single-thread executor, so requests are answered one at a time and in order. Media
 * files are written into a folder with their extra data through ARObject and served back over
 * HTTP. switchOff unplugs, tells both links DETACHED and stops the executor.
 */
package com.melsatra.onecamera.device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.GyroInfo;
import com.melsatra.onecamera.ByteBuf;
import com.melsatra.onecamera.OneGyroField;
import com.melsatra.onecamera.OneLatestIDR;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.cameranotification.BTPeripheral;
import com.melsatra.onecamera.cameranotification.NotificatoinDiscoverBTPeripheral;
import com.melsatra.onecamera.camerarequest.ConnectToBTPeripheral;
import com.melsatra.onecamera.camerarequest.DeleteFiles;
import com.melsatra.onecamera.camerarequest.GetFileExtra;
import com.melsatra.onecamera.camerarequest.GetFileList;
import com.melsatra.onecamera.camerarequest.GetMiniThumbnail;
import com.melsatra.onecamera.camerarequest.GetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.SetFileExtra;
import com.melsatra.onecamera.camerarequest.SetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.StartTimelapse;
import com.melsatra.onecamera.camerarequest.TakePicture;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import com.melsatra.onecamera.cameraresponse.DeleteFilesResp;
import com.melsatra.onecamera.cameraresponse.GetFileExtraResp;
import com.melsatra.onecamera.cameraresponse.GetFileListResp;
import com.melsatra.onecamera.cameraresponse.GetMiniThumbResp;
import com.melsatra.onecamera.cameraresponse.GetOptionsResp;
import com.melsatra.onecamera.cameraresponse.GetTimelapseOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetFileExtraResp;
import com.melsatra.onecamera.cameraresponse.SetOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetPhotographyOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetTimelapseOptionsResp;
import com.melsatra.onecamera.cameraresponse.StartStreamResp;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

/**
 * Stand-in for the camera device: the dual-lens 360 camera at the other end of the USB link
 * ({@link com.melsatra.onecamera.OneCamera}) and the Bluetooth LE link
 * ({@link com.melsatra.ble.OneBle}). It is no firmware and no renderer: it keeps the options the
 * app sets and reads, holds its media files in a folder (JPEG frames, one every {@link #FRAME_MS}
 * while a video records, then the extra data that {@link ARObject} reads and writes, with the
 * media offset it stitches by), answers
 * each request on its own thread with the reply the drivers pass on, serves its files over HTTP
 * on 127.0.0.1 (the USB tunnel's port) and takes a firmware upload at /upload_fw, there and on
 * port 9099.
 * <p>
 * {@link #switchOn(File)} puts a camera next to the phone (seen by a Bluetooth scan) and
 * {@link #plugIn()} attaches its USB cable; on Robolectric, a test also adds a UsbDevice to the
 * UsbManager's shadow, which is what the app's detector looks at.
 */
public class CameraDevice {

    private static final String TAG = "CameraDevice";

    // Codes of the link: replies and notifications carry the codes the app reads, requests the
    // code of their reply; the capture and stream requests have codes of their own.
    public static final int DETACHED = -1;
    public static final int FW_UPGRADE_COMPLETE = 0;
    public static final int BT_DISCOVER_PERIPHERAL = 12;
    public static final int BT_CONNECTED_TO_PERIPHERAL = 13;
    public static final int START_LIVE_STREAM = 50;
    public static final int STOP_LIVE_STREAM = 51;
    public static final int SET_OPTIONS = 53;
    public static final int GET_OPTIONS = 54;
    public static final int SET_PHOTOGRAPHY_OPTIONS = 55;
    public static final int GET_FILE_EXTRA = 57;
    public static final int DELETE_FILE_LIST = 58;
    public static final int GET_FILE_LIST = 59;
    public static final int SET_FILE_EXTRA = 60;
    public static final int GET_TIMELAPSE_OPTIONS = 61;
    public static final int SET_TIMELAPSE_OPTIONS = 62;
    public static final int ERASE_SD_CARD = 64;
    public static final int CALIBRATE_GYRO = 65;
    public static final int GET_MINI_THUMBNAIL = 66;
    public static final int REBOOT_CAMERA = 68;
    public static final int TAKE_PICTURE = 70;
    public static final int GRAB_STILL = 71;
    public static final int START_CAPTURE = 72;
    public static final int STOP_CAPTURE = 73;
    public static final int START_TIMELAPSE = 74;
    public static final int STOP_TIMELAPSE = 75;
    public static final int SCAN_BT_PERIPHERAL = 76;
    public static final int CONNECT_BT_PERIPHERAL = 77;
    public static final int VIDEO_FRAME = 78;
    public static final int RESET_CAPTURE = 79;

    /** The USB ids the camera reports (a test pair); res/xml/camera_device_filter.xml matches them. */
    public static final int USB_VENDOR_ID = 0x1209;
    public static final int USB_PRODUCT_ID = 0x0001;
    public static final int FIRMWARE_PORT = 9099;
    private static final String MEDIA_DIR = "DCIM/Camera01";
    /**
     * The card is always 32 GiB (32 << 30 bytes), and free space is that figure less the size of
     * the folder's files.
     */
    private static final long CARD_SIZE = 32L << 30;
    /** A frame every 200 ms, in the stream and in a video (stubs/native/stub.h STUB_FPS). */
    private static final long FRAME_MS = 200;
    private static final String OFFSET = "2_736.744_764.261_760.257_0.000_0.000_90.000_738.790_2282.643_738.050_2.360_-1.200_90.080_3008_1504_1034";

    /** Receives the replies and notifications of one link (USB or Bluetooth). */
    public interface Link {
        void onMessage(int type, int error, Object payload);
    }

    private static CameraDevice sNearby;

    private final File mFolder;
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    private final Options mOptions = new Options();
    private final PhotoOptions mPhotoOptions = new PhotoOptions();
    private final TimelapseOptionsInfo[] mTimelapseOptions = {null, timelapse(300, 3000), timelapse(300, 3000)};
    private final String mBleAddress = "0C:1C:57:00:00:01";
    private HttpServer mFileServer;
    private HttpServer mFirmwareServer;
    private volatile boolean mUsbAttached;
    private volatile Link mUsbLink;
    private volatile Link mBleLink;
    private ScheduledFuture<?> mStream;
    private int mCaptureState;
    private long mCaptureStartMs;

    private CameraDevice(File folder) {
        mFolder = folder;
        new File(folder, MEDIA_DIR).mkdirs();
        mOptions.setSN("PX2000000001");
        mOptions.setFWVersion("v1.15.0.1"); // v, the version, the build: the form the app reads
        // The battery always reads 100 and never drains.
        mOptions.setBatteryStatusBatteryLevel(100);
        mOptions.setStorageCardState(0);
        mOptions.setMediaOffset(OFFSET);
        mOptions.setOriginOffset(OFFSET);
        mOptions.setVideoResolution(30, 3040, 1520);
        mOptions.setVideoBitrate(40 * 1024 * 1024);
        mOptions.setButtonPressOption(new com.melsatra.onecamera.options.ButtonPressOptions());
        mOptions.setActiveTime(0L);
        mOptions.setAdoptionSystem(0);
        mOptions.setLogMode(false);
        mOptions.setMute(false);
        mOptions.setSelfTimer(0);
        mOptions.setTakeRawPicture(false);
        mOptions.setLocalTime(System.currentTimeMillis() / 1000L);
        mOptions.setTimezoneSecodeFromGMT(0);
    }

    /** Switches on a camera next to the phone that keeps its files in folder. */
    public static synchronized CameraDevice switchOn(File folder) {
        if (sNearby != null) {
            sNearby.switchOff();
        }
        sNearby = new CameraDevice(folder);
        return sNearby;
    }

    /** The camera that is switched on, or null. */
    public static synchronized CameraDevice nearby() {
        return sNearby;
    }

    /** Attaches the USB cable: the camera starts its HTTP tunnel. */
    public synchronized void plugIn() throws IOException {
        mFileServer = startServer(0);
        try {
            mFirmwareServer = startServer(FIRMWARE_PORT);
        } catch (IOException e) {
            Log.w(TAG, "firmware port " + FIRMWARE_PORT + " is taken, uploads go to the tunnel port only");
        }
        mUsbAttached = true;
    }

    /** Pulls the USB cable: the USB link hears DETACHED. */
    public synchronized void unplug() {
        mUsbAttached = false;
        stopServers();
        stopStream();
        if (mUsbLink != null) {
            post(mUsbLink, DETACHED, 0, null);
            mUsbLink = null;
        }
    }

    public synchronized void switchOff() {
        unplug();
        if (mBleLink != null) {
            post(mBleLink, DETACHED, 0, null);
            mBleLink = null;
        }
        mExecutor.shutdown();
        synchronized (CameraDevice.class) {
            if (sNearby == this) {
                sNearby = null;
            }
        }
    }

    /** Opens the USB link; false when the cable is not attached. */
    public synchronized boolean connectUsb(Link link) {
        if (!mUsbAttached) {
            return false;
        }
        mUsbLink = link;
        return true;
    }

    public synchronized void connectBle(Link link) {
        mBleLink = link;
    }

    public synchronized void disconnect(Link link) {
        if (mUsbLink == link) {
            stopStream();
            mUsbLink = null;
        }
        if (mBleLink == link) {
            mBleLink = null;
        }
    }

    /** The address the camera advertises over Bluetooth LE. */
    public String getBleAddress() {
        return mBleAddress;
    }

    public int getTunnelPort() {
        HttpServer server = mFileServer;
        return server != null ? server.getAddress().getPort() : -1;
    }

    public Options getOptions() {
        return run(new Job<Options>() {
            @Override
            public Options call() {
                Options options = new Options();
                updateStorage();
                copy(mOptions, options);
                return options;
            }
        });
    }

    /** The exposure and colour settings the app set last. */
    public PhotoOptions getPhotoOptions() {
        return run(new Job<PhotoOptions>() {
            @Override
            public PhotoOptions call() {
                PhotoOptions options = new PhotoOptions();
                options.setExposureBias(mPhotoOptions.getExposureBias());
                options.setWhiteBalance(mPhotoOptions.getWhiteBalance());
                PhotoOptions.ExposureOption still = mPhotoOptions.getStillExposureOption();
                if (still != null) options.setStillExposureOption(still.mode, still.iso, still.shutter);
                return options;
            }
        });
    }

    public TimelapseOptionsInfo getTimelapseOptions(final int mode) {
        return run(new Job<TimelapseOptionsInfo>() {
            @Override
            public TimelapseOptionsInfo call() {
                TimelapseOptionsInfo info = mTimelapseOptions[mode];
                return timelapse(info.durationS, info.lapseTimeMs);
            }
        });
    }

    public CameraCaptureStatus getCaptureStatus() {
        return run(new Job<CameraCaptureStatus>() {
            @Override
            public CameraCaptureStatus call() {
                CameraCaptureStatus status = new CameraCaptureStatus();
                status.state = mCaptureState;
                status.capture_time = mCaptureState == 0 ? 0 : (int) ((System.currentTimeMillis() - mCaptureStartMs) / 1000);
                return status;
            }
        });
    }

    /** Sends a request; the reply comes later to link, carrying requestID. */
    public void send(final Link link, final int type, final Object request, final long requestID) {
        if (mExecutor.isShutdown()) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (link != mUsbLink && link != mBleLink) {
                    return;
                }
                try {
                    handle(link, type, request, requestID);
                } catch (IOException e) {
                    Log.e(TAG, "request " + type + " failed", e);
                    link.onMessage(type, -1, null);
                }
            }
        });
    }

    private void handle(Link link, int type, Object request, long requestID) throws IOException {
        switch (type) {
            case GET_OPTIONS: {
                GetOptionsResp resp = new GetOptionsResp();
                resp.requestID = requestID;
                resp.result = new Options();
                updateStorage();
                copy(mOptions, resp.result);
                link.onMessage(type, 0, resp);
                break;
            }
            case SET_OPTIONS: {
                copy((Options) request, mOptions);
                SetOptionsResp resp = new SetOptionsResp();
                resp.requestID = requestID;
                link.onMessage(type, 0, resp);
                break;
            }
            case SET_PHOTOGRAPHY_OPTIONS: {
                PhotoOptions options = (PhotoOptions) request;
                if (options.getExposureBias() != null) mPhotoOptions.setExposureBias(options.getExposureBias());
                if (options.getWhiteBalance() != null) mPhotoOptions.setWhiteBalance(options.getWhiteBalance());
                if (options.getLogModeEnable() != null) mPhotoOptions.setLogModeEnable(options.getLogModeEnable());
                PhotoOptions.ExposureOption still = options.getStillExposureOption();
                if (still != null) mPhotoOptions.setStillExposureOption(still.mode, still.iso, still.shutter);
                PhotoOptions.ExposureOption video = options.getVideoExposureOption();
                if (video != null) mPhotoOptions.setVideoExposureOption(video.mode, video.iso, video.shutter);
                SetPhotographyOptionsResp resp = new SetPhotographyOptionsResp();
                resp.requestID = requestID;
                link.onMessage(type, 0, resp);
                break;
            }
            case GET_TIMELAPSE_OPTIONS: {
                GetTimelapseOptionsResp resp = new GetTimelapseOptionsResp();
                resp.requestID = requestID;
                TimelapseOptionsInfo info = mTimelapseOptions[((GetTimelapseOptions) request).mode];
                resp.timelapse_options = timelapse(info.durationS, info.lapseTimeMs);
                link.onMessage(type, 0, resp);
                break;
            }
            case SET_TIMELAPSE_OPTIONS: {
                SetTimelapseOptions set = (SetTimelapseOptions) request;
                SetTimelapseOptionsResp resp = new SetTimelapseOptionsResp();
                resp.requestID = requestID;
                if (set.mode == 1 || set.mode == 2) {
                    mTimelapseOptions[set.mode] = timelapse(set.timelapse_options.durationS, set.timelapse_options.lapseTimeMs);
                } else {
                    resp.result = -1;
                }
                link.onMessage(type, resp.result, resp);
                break;
            }
            case GET_FILE_LIST: {
                GetFileList get = (GetFileList) request;
                GetFileListResp resp = new GetFileListResp();
                resp.requestID = requestID;
                List<String> uris = listFiles(get.media_type);
                for (int i = get.start; i < uris.size() && i - get.start < get.limit; i++) {
                    resp.mUriList.add(uris.get(i));
                }
                link.onMessage(type, 0, resp);
                break;
            }
            case DELETE_FILE_LIST: {
                int error = 0;
                for (String uri : ((DeleteFiles) request).mDeleteUris) {
                    if (!file(uri).delete()) {
                        error = -1;
                    }
                }
                DeleteFilesResp resp = new DeleteFilesResp();
                resp.requestID = requestID;
                link.onMessage(type, error, resp);
                break;
            }
            case GET_FILE_EXTRA: {
                GetFileExtra get = (GetFileExtra) request;
                GetFileExtraResp resp = new GetFileExtraResp();
                resp.requestID = requestID;
                if (file(get.uri).exists()) {
                    ARObject extra = ARObject.create(file(get.uri).getPath());
                    extra.syncParse();
                    if (get.extra_type == 2) {
                        resp.extraData = extra.syncParseThumbnailData() ? extra.getThumbnailData().toByteArray() : null;
                    } else {
                        resp.extraData = ExtraMetadata.ADAPTER.encode(ARObject.bundleToExtraMetadata(extra));
                    }
                }
                link.onMessage(type, file(get.uri).exists() ? 0 : -1, resp);
                break;
            }
            case SET_FILE_EXTRA: {
                SetFileExtra set = (SetFileExtra) request;
                if (file(set.uri).exists()) {
                    ARObject.write(file(set.uri).getPath(), set.data, null, null, ARObject.FORMAT_ONE);
                }
                SetFileExtraResp resp = new SetFileExtraResp();
                resp.requestID = requestID;
                link.onMessage(type, file(set.uri).exists() ? 0 : -1, resp);
                break;
            }
            case GET_MINI_THUMBNAIL: {
                GetMiniThumbResp resp = new GetMiniThumbResp();
                resp.requestID = requestID;
                // Every thumbnail is the same dark grey picture whatever the file holds, whereas a
                // camera returns the file's own.
                resp.thumb = jpeg(Color.DKGRAY);
                link.onMessage(type, file(((GetMiniThumbnail) request).uri).exists() ? 0 : -1, resp);
                break;
            }
            case ERASE_SD_CARD: {
                File[] files = new File(mFolder, MEDIA_DIR).listFiles();
                for (File file : files != null ? files : new File[0]) {
                    file.delete();
                }
                link.onMessage(type, 0, null);
                break;
            }
            case START_LIVE_STREAM: {
                StartStreamResp resp = new StartStreamResp();
                resp.requestID = requestID;
                link.onMessage(type, 0, resp);
                startStream(link);
                break;
            }
            case STOP_LIVE_STREAM:
                stopStream();
                link.onMessage(type, 0, null);
                break;
            case TAKE_PICTURE: {
                TakePictureResponse resp = new TakePictureResponse();
                resp.image.uri = addFile("IMG", ".insp", ((TakePicture) request).extra_metadata, 1);
                link.onMessage(type, 0, resp);
                break;
            }
            case GRAB_STILL:
                // A still is a flat grey picture, not a frame from the lenses.
                link.onMessage(type, 0, jpeg(Color.GRAY));
                break;
            case START_CAPTURE:
            case START_TIMELAPSE: {
                int state = type == START_CAPTURE ? 1 : ((StartTimelapse) request).mode == 1 ? 2 : 3;
                int error = mCaptureState == 0 ? 0 : -1;
                if (error == 0) {
                    mCaptureState = state;
                    mCaptureStartMs = System.currentTimeMillis();
                }
                link.onMessage(type, error, null);
                break;
            }
            case STOP_CAPTURE:
            case STOP_TIMELAPSE: {
                VideoResult resp = new VideoResult();
                if (mCaptureState == 0) {
                    resp.error_code = -1;
                } else {
                    // a frame at the start and one every frame time (a lapse in a timelapse video)
                    long frameMs = mCaptureState == 2 ? mTimelapseOptions[1].lapseTimeMs : FRAME_MS;
                    resp.video.uri = addFile(mCaptureState == 3 ? "IMG" : "VID", mCaptureState == 3 ? ".insp" : ".insv",
                            type == STOP_CAPTURE ? (byte[]) request : null,
                            mCaptureState == 3 ? 1 : 1 + (System.currentTimeMillis() - mCaptureStartMs) / frameMs);
                    mCaptureState = 0;
                }
                link.onMessage(type, resp.error_code, resp);
                break;
            }
            case SCAN_BT_PERIPHERAL: {
                NotificatoinDiscoverBTPeripheral found = new NotificatoinDiscoverBTPeripheral();
                BTPeripheral remote = new BTPeripheral();
                // A scan always finds exactly one remote, named from the camera's own address:
                // substring(12) of "0C:1C:57:00:00:01" gives "Remote 00:01".
                remote.name = "Remote " + mBleAddress.substring(12);
                found.peripherals = new BTPeripheral[]{remote};
                link.onMessage(BT_DISCOVER_PERIPHERAL, 0, found);
                break;
            }
            case CONNECT_BT_PERIPHERAL:
                // Connecting succeeds for any non-null peripheral; nothing is paired.
                link.onMessage(BT_CONNECTED_TO_PERIPHERAL, ((ConnectToBTPeripheral) request).peripheral != null ? 0 : -1, null);
                break;
            case RESET_CAPTURE:
                mCaptureState = 0;
                break;
            // Gyro calibration and reboot answer success and change nothing: the options, files,
            // capture state and links stay as they were.
            case CALIBRATE_GYRO:
            case REBOOT_CAMERA:
                link.onMessage(type, 0, null);
                break;
            default:
                link.onMessage(type, -1, null);
                break;
        }
    }

    private void startStream(final Link link) {
        stopStream();
        mStream = mExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                OneLatestIDR frame = new OneLatestIDR();
                frame.mIDRFrame = new ByteBuf();
                // Every frame is the same small grey JPEG carrying the gyro of a camera lying
                // still, gravity on z, not encoded video from the lenses.
                frame.mIDRFrame.data = jpeg(Color.GRAY);
                frame.mIDRFrame.size = frame.mIDRFrame.data.length;
                frame.mOneGyroField = new OneGyroField();
                frame.mOneGyroField.gyros = new double[]{0, 0, 0};
                frame.mOneGyroField.accels = new double[]{0, 0, 1};
                frame.mOneGyroField.timestampNs = System.nanoTime();
                frame.mOneGyroField.timestampMs = frame.mOneGyroField.timestampNs / 1000000L;
                link.onMessage(VIDEO_FRAME, 0, frame);
            }
        }, 0, FRAME_MS, TimeUnit.MILLISECONDS);
    }

    private void stopStream() {
        if (mStream != null) {
            mStream.cancel(false);
            mStream = null;
        }
    }

    private List<String> listFiles(int mediaType) {
        List<String> uris = new ArrayList<>();
        File[] files = new File(mFolder, MEDIA_DIR).listFiles();
        for (File file : files != null ? files : new File[0]) {
            String name = file.getName();
            boolean raw = name.endsWith(".dng");
            if (mediaType != 3 && !raw || mediaType == 3 && raw) {
                uris.add("/" + MEDIA_DIR + "/" + name);
            }
        }
        java.util.Collections.sort(uris);
        return uris;
    }

    /**
     * Writes a file of frames of the video size, a frame time apart, then its extra data: the
     * app's metadata, the camera's own (the file's size with its extra data, a video's length, a
     * still camera's gyro), a thumbnail and, in a video, a gyro sample a frame.
     */
    private String addFile(String prefix, String suffix, byte[] metadata, long frames) throws IOException {
        String base = prefix + new SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String name;
        int index = 0;
        do {
            name = String.format(Locale.US, "%s_%03d%s", base, ++index, suffix);
        } while (new File(mFolder, MEDIA_DIR + "/" + name).exists());
        File file = new File(mFolder, MEDIA_DIR + "/" + name);
        // A recorded file is repeated copies of one grey JPEG of the video size, not encoded
        // video.
        byte[] frame = jpeg(Color.GRAY, mOptions.getVideoWidth(), mOptions.getVideoHeight());
        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            for (long i = 0; i < frames; i++) {
                out.write(frame);
                samples.write(gyro(i * FRAME_MS));
            }
        } finally {
            out.close();
        }
        byte[] videoGyro = suffix.equals(".insv") ? samples.toByteArray() : null;
        byte[] thumbnail = jpeg(Color.DKGRAY);
        ARObject.write(file.getPath(), metadata != null ? metadata : new byte[0], videoGyro, thumbnail, ARObject.FORMAT_ONE);
        ExtraMetadata.Builder camera = new ExtraMetadata.Builder().gyro(ByteString.of(gyro(0))).offset(mOptions.getMediaOffset());
        if (videoGyro != null) {
            camera.total_time((int) (frames * FRAME_MS / 1000));
        }
        // the size counts the extra data, which holds the size: written until the two agree
        long size;
        do {
            size = file.length();
            ARObject.write(file.getPath(), ExtraMetadata.ADAPTER.encode(camera.file_size(size).build()), videoGyro, thumbnail,
                    ARObject.FORMAT_ONE);
        } while (file.length() != size);
        String uri = "/" + MEDIA_DIR + "/" + name;
        if (Boolean.TRUE.equals(mOptions.getTakeRawPicture()) && suffix.equals(".insp")) {
            Files.copy(file(uri).toPath(), file(uri.replace(".insp", ".dng")).toPath());
        }
        return uri;
    }

    private File file(String uri) {
        return new File(mFolder, uri);
    }

    private void updateStorage() {
        long used = 0;
        File[] files = new File(mFolder, MEDIA_DIR).listFiles();
        for (File file : files != null ? files : new File[0]) {
            used += file.length();
        }
        long free = CARD_SIZE - used;
        mOptions.setStorageTotalSpace(CARD_SIZE);
        mOptions.setStorageFreeSpace(free);
        mOptions.setRemainPictures(free / (4L << 20));
        mOptions.setRemainCaptureTime(free / (mOptions.getVideoBitrate() / 8));
    }

    /** A small picture: a preview frame, a thumbnail. */
    private static byte[] jpeg(int color) {
        return jpeg(color, 64, 32);
    }

    private static byte[] jpeg(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /** A gyro sample of the camera standing still (as in the stream), in the GyroInfo layout. */
    private static byte[] gyro(long timestampMs) {
        GyroInfo info = new GyroInfo();
        info.setTimestamp(timestampMs);
        info.setGravity_z(1);
        return info.toBytes();
    }

    private static TimelapseOptionsInfo timelapse(int durationS, int lapseTimeMs) {
        TimelapseOptionsInfo info = new TimelapseOptionsInfo();
        info.durationS = durationS;
        info.lapseTimeMs = lapseTimeMs;
        return info;
    }

    /** Copies the fields that are set in from into to. */
    private static void copy(Options from, Options to) {
        if (from.getActiveTime() != null) to.setActiveTime(from.getActiveTime());
        if (from.getAdoptionSystem() != null) to.setAdoptionSystem(from.getAdoptionSystem());
        if (from.getBatteryStatusBatteryLevel() != null) to.setBatteryStatusBatteryLevel(from.getBatteryStatusBatteryLevel());
        if (from.getButtonPressOption() != null) to.setButtonPressOption(from.getButtonPressOption());
        if (from.getFWVersion() != null) to.setFWVersion(from.getFWVersion());
        if (from.getLogMode() != null) to.setLogMode(from.getLogMode());
        if (from.getMediaOffset() != null) to.setMediaOffset(from.getMediaOffset());
        if (from.getMute() != null) to.setMute(from.getMute());
        if (from.getOriginOffset() != null) to.setOriginOffset(from.getOriginOffset());
        if (from.getRemainCaptureTime() != null) to.setRemainCaptureTime(from.getRemainCaptureTime());
        if (from.getRemainPictures() != null) to.setRemainPictures(from.getRemainPictures());
        if (from.getSN() != null) to.setSN(from.getSN());
        if (from.getSelfTimer() != null) to.setSelfTimer(from.getSelfTimer());
        if (from.getStorageCardState() != null) to.setStorageCardState(from.getStorageCardState());
        if (from.getStorageFreeSpace() != null) to.setStorageFreeSpace(from.getStorageFreeSpace());
        if (from.getStorageTotalSpace() != null) to.setStorageTotalSpace(from.getStorageTotalSpace());
        if (from.getTakeRawPicture() != null) to.setTakeRawPicture(from.getTakeRawPicture());
        if (from.getVideoBitrate() != null) to.setVideoBitrate(from.getVideoBitrate());
        if (from.getLocalTime() != null) to.setLocalTime(from.getLocalTime());
        if (from.getTimezoneSecodeFromGMT() != null) to.setTimezoneSecodeFromGMT(from.getTimezoneSecodeFromGMT());
        if (from.getVideoFPS() != null) to.setVideoResolution(from.getVideoFPS(), from.getVideoWidth(), from.getVideoHeight());
    }

    private interface Job<T> {
        T call();
    }

    /** Runs job on the camera's thread and waits for its answer (the driver's blocking reads). */
    private <T> T run(final Job<T> job) {
        try {
            return mExecutor.submit(new java.util.concurrent.Callable<T>() {
                @Override
                public T call() {
                    return job.call();
                }
            }).get();
        } catch (Exception e) {
            throw new IllegalStateException("camera is not answering", e);
        }
    }

    private void post(final Link link, final int type, final int error, final Object payload) {
        if (!mExecutor.isShutdown()) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    link.onMessage(type, error, payload);
                }
            });
        }
    }

    private HttpServer startServer(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private void stopServers() {
        for (HttpServer server : new HttpServer[]{mFileServer, mFirmwareServer}) {
            if (server != null) {
                server.stop(0);
            }
        }
        mFileServer = null;
        mFirmwareServer = null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (exchange.getRequestMethod().equals("POST") && path.equals("/upload_fw")) {
                File firmware = new File(mFolder, "firmware.bin");
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // a multipart form: the file part's bytes, after its headers, up to the next boundary
                String body = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
                String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceFirst(".*boundary=", "");
                int start = body.indexOf("\r\n\r\n") + 4;
                int end = body.indexOf("\r\n--" + boundary, start);
                Files.write(firmware.toPath(), body.substring(start, Math.max(start, end)).getBytes(StandardCharsets.ISO_8859_1));
                exchange.sendResponseHeaders(firmware.length() > 0 ? 200 : 400, -1);
                Link link = mUsbLink;
                if (link != null && firmware.length() > 0) {
                    // The uploaded firmware is only stored as firmware.bin and FW_UPGRADE_COMPLETE
                    // is sent; nothing is installed, and the camera does not restart.
                    post(link, FW_UPGRADE_COMPLETE, 0, null);
                }
            } else if (exchange.getRequestMethod().equals("GET") && path.startsWith("/" + MEDIA_DIR + "/") && file(path).isFile()) {
                byte[] data = Files.readAllBytes(file(path).toPath());
                exchange.sendResponseHeaders(200, data.length);
                exchange.getResponseBody().write(data);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }
}
