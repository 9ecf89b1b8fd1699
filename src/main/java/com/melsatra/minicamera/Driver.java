/*
 * Wraps a native camera driver reached over USB: loading the class loads three native libraries,
 * and most public methods pass their arguments to a private native counterpart and return its int
 * result unchanged. A few methods add Java-side work around the native call. The data layout
 * version is unpacked from, or packed into, one int that holds two 16-bit halves. String reads
 * from camera storage turn an empty result into StorageFileEmptyException. The XU setters build an
 * eight-byte extension unit payload with the value in little-endian order, and readVersion turns a
 * nonzero native status into an IOException.
 */
package com.melsatra.minicamera;

import android.content.Context;

import com.melsatra.minicamera.exception.CameraIOException;
import com.melsatra.minicamera.exception.StorageFileEmptyException;
import com.melsatra.minicamera.exception.UsbIOException;
import com.melsatra.nativeutils.Log;

import java.io.IOException;

/* package */ class Driver {
    private static final String TAG = "Driver";
    /**
     * Int LED color codes, repeated with the same values in DriverInfo.
     */
    public static final int LED_COLOR_RED = 39;
    public static final int LED_COLOR_GREEN = 40;
    public static final int LED_COLOR_BLUE = 50;

    /**
     * Three-way setting: -1 ignore, 0 off, 1 on, the same values DriverInfo uses.
     */
    public static final int TIMESTAMP_CARRY_CTRL_IGNORE = -1;
    public static final int TIMESTAMP_CARRY_CTRL_OFF = 0;
    public static final int TIMESTAMP_CARRY_CTRL_ON = 1;

    private static final int CAMERA_3A_CONTROL_CS = 1;
    // GUID of the vendor 3A extension unit
    private static final byte[] EXTENSION_UNIT_ID_VENDOR_3A = {45, 103, -15, -6, 27, -73, -109, 71, -116, -111,
            123, 28, -101, 127, -107, -8};

    static {
        // The libraries are loaded in this order during class initialization, so the native
        // methods below can bind before any instance exists; a missing library throws
        // UnsatisfiedLinkError out of that initialization.
        System.loadLibrary("native_utils");
        System.loadLibrary("usb-1.0");
        System.loadLibrary("minicamera");
    }

    /**
     * Never assigned by Java code in this class, so it stays 0 unless set from native code.
     */
    private long mNativeInstance;

    public Driver(Context context) {
    }

    /**
     * Returns the native int as is, with no check in Java, so the caller must inspect it.
     */
    public int open(String usbSysPath) {
        return nativeOpen(usbSysPath);
    }

    public void close() {
        nativeClose();
    }

    /**
     * All nine settings pass straight through in the same order; the still-image format and size
     * are separate from the video ones.
     */
    public int startStreaming(int format, int videoWidth, int videoHeight, int fps,
                int bitrate, int carryTimeStamp, int stillImageFormat, int stillImageWidth,
                int stillImageHeight) {
        return nativeStartStreaming(format, videoWidth, videoHeight, fps, bitrate, carryTimeStamp,
                stillImageFormat, stillImageWidth, stillImageHeight);
    }

    public void stopStreaming() {
        nativeStopStreaming();
    }

    /**
     * Hands the caller's VideoFrame object and timeout to native code and returns its int result
     * without inspecting it.
     */
    public int readFrame(VideoFrame videoFrame, int timeout_us) {
        return nativeReadFrame(videoFrame, timeout_us);
    }

    public int captureStillImage() {
        return nativeCaptureStillImage();
    }

    /**
     * Each getter and setter pair reads a control's default or sets its value, forwarding the int
     * with no range check in Java and returning the native status.
     */
    public int getDefaultBrightness() { return nativeGetDefaultBrightness(); }
    public int setBrightness(int brightness) { return nativeSetBrightness(brightness); }
    public int getDefaultContrast() { return nativeGetDefaultContrast(); }
    public int setContrast(int contrast) { return nativeSetContrast(contrast); }
    public int getDefaultHue() { return nativeGetDefaultHue(); }
    public int setHue(int hue) { return nativeSetHue(hue); }
    public int getDefaultSaturation() { return nativeGetDefaultSaturation(); }
    public int setSaturation(int saturation) { return nativeSetSaturation(saturation); }
    public int getDefaultGain() { return nativeGetDefaultGain(); }
    public int setGain(int gain) { return nativeSetGain(gain); }
    public int getDefaultSharpness() { return nativeGetDefaultSharpness(); }
    public int setSharpness(int sharpness) { return nativeSetSharpness(sharpness); }
    public int getDefaultWhiteBalanceTemperature() { return nativeGetDefaultWhiteBalanceTemperature(); }
    public int setWhiteBalanceTemperature(int wbt) { return nativeSetWhiteBalanceTemperature(wbt); }
    public int setExposeMode(boolean auto) { return nativeSetExposeMode(auto); }
    public int setExposeTimeAbsolute(int exposeTime) {
        return nativeSetExposeTimeAbsolute(exposeTime);
    };

    private native int nativeOpen(String usbSysPath);
    private native void nativeClose();
    private native int nativeStartStreaming(int format, int videoWidth, int videoHeight,
                int fps, int bitrate, int carryTimeStamp, int stillImageFormat, int stillImageWidth,
                int stillImageHeight);
    private native void nativeStopStreaming();
    private native int nativeReadFrame(VideoFrame videoFrame, int timeout_us);
    private native int nativeCaptureStillImage();

    private native int nativeGetDefaultBrightness();
    private native int nativeSetBrightness(int brightness);
    private native int nativeGetDefaultContrast();
    private native int nativeSetContrast(int contrast);
    private native int nativeGetDefaultHue();
    private native int nativeSetHue(int hue);
    private native int nativeGetDefaultSaturation();
    private native int nativeSetSaturation(int saturation);
    private native int nativeGetDefaultGain();
    private native int nativeSetGain(int gain);
    private native int nativeGetDefaultSharpness();
    private native int nativeSetSharpness(int sharpness);
    private native int nativeGetDefaultWhiteBalanceTemperature();
    private native int nativeSetWhiteBalanceTemperature(int wbt);
    private native int nativeSetExposeMode(boolean auto);
    private native int nativeSetExposeTimeAbsolute(int exposeTime);

    /**
     * Unlike the int-returning setters, these calls declare UsbIOException, so a failure can
     * arrive as an exception rather than as a status value.
     */
    private native void nativeSetJpegQfactor(int qfactor) throws UsbIOException;
    public void setJpegQfactor(int qfactor) throws UsbIOException { nativeSetJpegQfactor(qfactor); }
    private native long nativeGetCameraTime();
    public long getCameraTime() { return nativeGetCameraTime(); }

    private native int nativeVerify() throws UsbIOException;
    public int verify() throws UsbIOException { return nativeVerify(); }
    /**
     * Static, so it can be called without a Driver instance.
     */
    public static native void setCameraDevMode(boolean on);

    /**
     * Each byte becomes two uppercase hex digits, high nibble first; & 0xFF lifts the signed byte
     * into 0 to 255, so -1 gives "FF" and 10 gives "0A", and an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    /**
     * Index i holds the hex digit for nibble value i, from 0 to 15.
     */
    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();

    private native int nativeUvcExtentionUnitCtrl(int query, int cs, byte[] guidExtensionCode,
                byte[] controlValue, int controlOffset, int controlSize);
    /**
     * UVC class request codes: SET_CUR (0x01) writes a control's current value and GET_CUR (0x81)
     * reads it.
     */
    private final int UVC_SET_CUR = 1;
    private final int UVC_GET_CUR = 0x81;
    /**
     * Forwards an extension unit request unchanged; every caller below uses SET_CUR, selector 1,
     * the vendor 3A GUID and the whole eight-byte buffer from offset 0.
     */
    private int uvcExtensionUnitCtrl(int query, int cs, byte[] guidExtensionCode,
                byte[] controlValue, int controlOffset, int controlSize) {
        return nativeUvcExtentionUnitCtrl(query, cs, guidExtensionCode, controlValue, controlOffset,
                controlSize);
    }

    private native int nativeReadDataLayoutVersion() throws CameraIOException, UsbIOException;
    private native void nativeWriteDataLayoutVersion(int version) throws CameraIOException, UsbIOException;

    public CameraDataLayoutVersion readDataLayoutVersion() throws CameraIOException,
                UsbIOException {
        // The native int packs major in the high 16 bits and minor in the low 16; for example,
        // 0x00020003 gives major 2 and minor 3.
        int version = nativeReadDataLayoutVersion();
        CameraDataLayoutVersion ver = new CameraDataLayoutVersion();
        ver.minor = version & 0xffff;
        // >> keeps the sign, so the & 0xffff stops a set top bit from making major negative;
        // 0xFFFF0001 gives major 65535 and minor 1.
        ver.major = (version >> 16) & 0xffff;
        return ver;
    }

    public void writeDataLayoutVersion(CameraDataLayoutVersion version) throws CameraIOException,
                UsbIOException {
        // minor is masked to 16 bits so it cannot spill into the major half, while the shift drops
        // any bits of major above 16; major 2 and minor 3 give 0x00020003.
        int ver = (version.minor & 0xffff) | (version.major << 16);
        nativeWriteDataLayoutVersion(ver);
    }

    private native void nativeExWrite(int index, int tag, String data) throws CameraIOException,
                UsbIOException;

    public void exWrite(int index, int tag, String data) throws CameraIOException,
                UsbIOException {
        // Logs all arguments before the write, so the log shows the attempt even when the native
        // call throws.
        Log.i(TAG, "exWrite: index=" + index + ", tag=" + tag + ", data=" + data);
        nativeExWrite(index, tag, data);
    }

    private native void nativeSetWriteProtectionArea(int region) throws UsbIOException;

    public void setWriteProtectionArea(int region) throws UsbIOException {
        Log.i(TAG, "set write protection region: " + region);
        nativeSetWriteProtectionArea(region);
    }

    private native String nativeReadPanoOffset() throws CameraIOException, UsbIOException;

    private native void nativeWritePanoOffset(String str) throws CameraIOException, UsbIOException;
    public String readCameraPanoOffset() throws CameraIOException, UsbIOException {
        String panoOffset = nativeReadPanoOffset();
        // An empty read becomes StorageFileEmptyException, so a normal return is never empty; the
        // UUID, serial, activation info and app data reads below repeat this check.
        if (panoOffset.isEmpty()) {
            throw new StorageFileEmptyException("offset empty");
        }
        return panoOffset;
    }

    /**
     * Writes have no matching check: any string, even an empty one, goes to native code as given.
     */
    public void writeCameraPanoOffset(String str) throws CameraIOException, UsbIOException {
        nativeWritePanoOffset(str);
    }

    private native String nativeReadUUID() throws CameraIOException, UsbIOException;

    private native void nativeWriteUUID(String str) throws CameraIOException, UsbIOException;

    public String readCameraUUID() throws CameraIOException, UsbIOException {
        String uuid = nativeReadUUID();
        if (uuid.isEmpty()) {
            throw new StorageFileEmptyException("uuid empty");
        }
        return uuid;
    }

    public void writeCameraUUID(String str) throws CameraIOException, UsbIOException {
        nativeWriteUUID(str);
    }

    private native String nativeReadSerialNo() throws CameraIOException, UsbIOException;

    private native void nativeWriteSerialNo(String str) throws CameraIOException, UsbIOException;

    public String readCameraSerialInfo() throws CameraIOException, UsbIOException {
        String serial = nativeReadSerialNo();
        if (serial.isEmpty()) {
            throw new StorageFileEmptyException("serial info empty");
        }
        return serial;
    }

    public void writeCameraSerialInfo(String str) throws CameraIOException, UsbIOException {
        nativeWriteSerialNo(str);
    }

    private native String nativeReadActivationInfo() throws CameraIOException, UsbIOException;

    private native void nativeWriteActivationInfo(String str) throws CameraIOException,
                UsbIOException;

    public String readCameraActivationInfo() throws CameraIOException, UsbIOException {
        String info = nativeReadActivationInfo();
        if (info.isEmpty()) {
            throw new StorageFileEmptyException("activation info empty");
        }
        return info;
    }

    public void writeCameraActivationInfo(String str) throws CameraIOException, UsbIOException {
        nativeWriteActivationInfo(str);
    }

    private native String nativeReadAppData() throws CameraIOException, UsbIOException;
    private native void nativeWriteAppData(String str) throws CameraIOException, UsbIOException;

    public String readCameraAppData() throws CameraIOException, UsbIOException {
        String data = nativeReadAppData();
        if (data.isEmpty()) {
            throw new StorageFileEmptyException("app data empty");
        }
        return data;
    }

    public void writeCameraAppData(String str) throws CameraIOException, UsbIOException {
        nativeWriteAppData(str);
    }

    /**
     * Builds an int from four bytes, least significant first, and bit 7 of the last byte becomes
     * the sign; {01, 02, 03, 04} gives 0x04030201, and offset + 3 must be inside the array.
     */
    private static int takeSignedInt32LE(byte[] data, int offset) {
        return   0
               | (data[offset]     & 0xff)
               | (data[offset + 1] & 0xff) << 8
               | (data[offset + 2] & 0xff) << 16
               | (data[offset + 3] & 0xff) << 24;
    }

    /**
     * Byte 2 carries the flag as 1 or 0, and the other seven bytes are fixed.
     */
    public int setAutoExposeXU(boolean on ) {
        byte[] controlValue = { -1, 5, (byte)(on ? 1 : 0), 0, 0, 0, 0, 0 };
        return uvcExtensionUnitCtrl(UVC_SET_CUR, 1, EXTENSION_UNIT_ID_VENDOR_3A, controlValue, 0,
                    controlValue.length);
    }

    /**
     * All 32 bits of level go into bytes 2 to 5, lowest byte first; -2 is sent as FE FF FF FF.
     */
    public int setEVXU(int level ) {
        byte[] controlValue = { 0, 3, (byte)(level & 0xff), (byte)((level >> 8) & 0xff),
                    (byte)((level >> 16) & 0xff), (byte)((level >> 24) & 0xff), 0, 0 };
        return uvcExtensionUnitCtrl(UVC_SET_CUR, 1, EXTENSION_UNIT_ID_VENDOR_3A, controlValue, 0,
                    controlValue.length);
    }

    /**
     * Only the low 16 bits of iso reach bytes 2 and 3: 400 (0x0190) is sent as 90 01, and 70000
     * wraps to 4464.
     */
    public int setISOXU(int iso ) {
        byte[] controlValue = { 0, 4, (byte)(iso & 0xff), (byte)((iso >> 8) & 0xff), 0, 0, 0, 0 };
        return uvcExtensionUnitCtrl(UVC_SET_CUR, 1, EXTENSION_UNIT_ID_VENDOR_3A, controlValue, 0,
                    controlValue.length);
    }

    /**
     * Like setEVXU, the full 32-bit value fills bytes 2 to 5 in little-endian order.
     */
    public int setWhiteBalanceXU(int value ) {
        byte[] controlValue = { 0, 6, (byte)(value & 0xff), (byte)((value >> 8) & 0xff),
                    (byte)((value >> 16) & 0xff), (byte)((value >> 24) & 0xff), 0, 0 };
        return uvcExtensionUnitCtrl(UVC_SET_CUR, 1, EXTENSION_UNIT_ID_VENDOR_3A,
                    controlValue, 0, controlValue.length);
    }

    /**
     * Like setISOXU, only the low 16 bits of shutter are sent, in bytes 2 and 3.
     */
    public int setShutterXU(int shutter ) {
        byte[] controlValue = { 0, 5, (byte)(shutter & 0xff), (byte)((shutter >> 8) & 0xff), 0, 0, 0, 0 };
        return uvcExtensionUnitCtrl(UVC_SET_CUR, 1,
                    EXTENSION_UNIT_ID_VENDOR_3A, controlValue, 0, controlValue.length);
    }

    /**
     * The debug and final variants differ only in the flag they pass to setFullRgb.
     */
    public int setDebugFullRgb(int r0, int g0, int b0, int r1, int g1, int b1) {
        return setFullRgb(true, r0, g0, b0, r1, g1, b1);
    }

    public int setFinalFullRgb(int r0, int g0, int b0, int r1, int g1, int b1) {
        return setFullRgb(false, r0, g0, b0, r1, g1, b1);
    }

    private int setFullRgb(boolean debug, int r0, int g0, int b0, int r1, int g1,
                int b1) {
        throw new RuntimeException("not support");
    }

    private native int nativeSetPowerLineFrequency(int frequency);
    public int setPowerLineFrequency(int frequency) { return nativeSetPowerLineFrequency(frequency); }

    private native int nativeLedCtrl(int on, int ledColor, int enableBlink, int blinkPeriodMs);
    /**
     * The on, blink and period arguments are ints, not booleans, and pass straight to native code.
     */
    public int ledCtrl(int on, int ledColor, int enableBlink, int blinkPeriodMs) {
        return nativeLedCtrl(on, ledColor, enableBlink, blinkPeriodMs);
    }

    private native int nativeReadVersion(FwVersionInfo version);

    /**
     * The caller's FwVersionInfo goes to the native call, and any nonzero status becomes an
     * IOException that carries the code.
     */
    public void readVersion(FwVersionInfo version) throws IOException {
        int retv;
        retv = nativeReadVersion(version);
        if (retv != 0) {
            throw new IOException("failed read fw version info: " + retv);
        }
        // Reached only when the native call returned 0.
        Log.i(TAG, "version: " + version.releaseName);
    }

    private native String nativeReadBuildDate();
    /**
     * Unlike the storage reads, this method does not check for an empty string.
     */
    public String readBuildDate() { return nativeReadBuildDate(); }
}
