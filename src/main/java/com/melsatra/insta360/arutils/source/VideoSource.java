/*
 * Represents a video or HLS stream addressed by a path or URL, and resolves its fisheye offset
 * lazily. On first access, getTextureVO uses a constructor-supplied offset, else one read from
 * metadata, and falls back to DEFAULT_OFFSET when neither parses; offsetSet records whether a real
 * offset was found. getOffset and hasOffset run the same resolution, so reading either can touch
 * the file or network. Constructors without an explicit type may start a background check that
 * turns an http(s) .m3u8 source into LIVE_STREAM once the playlist is fetched.
 */
package com.melsatra.insta360.arutils.source;

import android.text.TextUtils;
import android.util.Base64;

import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.metadata.ARMetadtaUtils;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.arutils.vo.FishEyeMode;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VideoSource extends Source<String> {

    /**
     * Starts as VIDEO and may be overwritten by the background check after construction, so an
     * early getType can report VIDEO for a live playlist.
     */
    protected SOURCE_TYPE type = SOURCE_TYPE.VIDEO;

    public VideoSource(File data) {
        this.data = data.getAbsolutePath();
    }

    public VideoSource(String data) {
        this.data = data;
        checkLiveStream();
    }

    /**
     * Passing a type skips the live-stream check.
     */
    public VideoSource(String data, SOURCE_TYPE type) {
        this.data = data;
        this.type = type;
    }

    public VideoSource(String data, String offset) {
        this.data = data;
        this.offset = offset;
        checkLiveStream();
    }

    public VideoSource(String data, String offset, SOURCE_TYPE type) {
        this.data = data;
        this.type = type;
        this.offset = offset;
    }

    @Override
    public MODEL_TYPE getModelType() {
        String projectionType = getProjectionType();
        String stereoType = getStereoType();
        // Both metadata values must be non-empty, and only the stereo value picks the mode: top
        // and bottom gives SPHERICAL_TOP_BOTTOM, while an unrecognised stereo string gives NORMAL.
        if (!TextUtils.isEmpty(projectionType) && !TextUtils.isEmpty(stereoType)) {
            if (stereoType.equals("2D")) {
                return MODEL_TYPE.SPHERICAL_MONO;
            } else if (stereoType.equals("side by side")) {
                return MODEL_TYPE.SPHERICAL_LEFT_RIGHT;
            } else if (stereoType.equals("top and bottom")) {
                return MODEL_TYPE.SPHERICAL_TOP_BOTTOM;
            }
        }
        return MODEL_TYPE.NORMAL;
    }

    private void checkLiveStream() {
        // Only http(s) URLs ending in .m3u8 are probed, on a new thread, because isLiveM3u8Source
        // blocks on network I/O.
        if ((data.toLowerCase().startsWith("http://") || data.toLowerCase().startsWith("https://")) && data.toLowerCase().endsWith(".m3u8")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (isLiveM3u8Source(data)) {
                        type = SOURCE_TYPE.LIVE_STREAM;
                    }
                }
            }).start();
        }
    }

    @Override
    public FishEyeMode getTextureVO() {
        if (textureVo == null) {
            if (!TextUtils.isEmpty(offset)) {
                applyOffset(offset);
            } else {
                // readOffsetFromMetadata returns null when nothing valid is found, and applyOffset
                // ignores null, leaving textureVo unset.
                applyOffset(readOffsetFromMetadata(data));
            }

            if (textureVo == null) {
                // The default is not counted as an offset, so offsetSet stays false and hasOffset
                // reports false.
                textureVo = getDefaultTextureVO();
            } else {
                offsetSet = true;
            }
        }
        return textureVo;
    }

    @Override
    public String getOffset() {
        // Runs lazy resolution first, so this.offset may be filled from metadata before it is
        // returned.
        hasOffset();
        return super.getOffset();
    }

    @Override
    public boolean hasOffset() {
        if (textureVo == null) {
            getTextureVO();
        }
        return offsetSet;
    }

    @Override
    public SOURCE_TYPE getType() {
        return type;
    }


    private String readOffsetFromMetadata(String data) {
        String cameraData = null;

        // The offset comes from ARObject first, and if that gives none, from ARMetadtaUtils on a
        // fresh source built by SourceFactory; either result is also stored in this.offset.
        ARObject arObject = ARObject.create(data);
        if (arObject != null) {
            this.offset = arObject.getOffset();
        }

        if (offset == null) {
            this.offset = ARMetadtaUtils.getOffset(SourceFactory.create(data));
        }

        if (!TextUtils.isEmpty(offset)) {
            // A Base64 offset is decoded first, then kept only if the text passes the offset
            // pattern; otherwise a warning is logged and null is returned.
            if (isBase64Data(offset)) {
                offset = new String(Base64.decode(offset, Base64.DEFAULT));
            }
            if (isOffsetData(offset)) {
                cameraData = offset;
            } else {
                Insta360Log.w("offset", "是offset数据:" + offset);
            }
        } else {
            Insta360Log.w("offset", "offset is null!!!!:");
        }

        return cameraData;
    }

    /**
     * 判断m3u8源是直播源还是点播源
     */
    public static boolean isLiveM3u8Source(String path) {
        boolean isLiveSource = false;
        // Blocks the calling thread on an HTTP GET; an exception, a non-successful reply or a body
        // not starting with #EXTM3U counts as not live.
        Request request = new Request.Builder().url(path).build();

        try {
            Response response = new OkHttpClient().newCall(request).execute();
            if (response.isSuccessful()) {
                String m3u8Info = response.body().string();
                if (m3u8Info.startsWith("#EXTM3U")) {
                    // Per HLS, #EXT-X-ENDLIST marks a finished on-demand playlist; without it the
                    // playlist is still growing, which is treated as live.
                    if (m3u8Info.contains("#EXT-X-ENDLIST")) {
                        Insta360Log.i("xym", "是点播资源");
                    } else {
                        Insta360Log.i("xym", "是直播资源");
                        isLiveSource = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return isLiveSource;
    }


    /*************************************************************************************************************/
    /******************************************获取视频信息*******************************************************
    /*************************************************************************************************************/
    public int getBitrate() {
        // These metadata getters all delegate to ARMetadtaUtils with this source.
        return ARMetadtaUtils.getBitrate(this);
    }

    public long getDuration() {
        return ARMetadtaUtils.getDuration(this);
    }

    public double getFps() {
        return ARMetadtaUtils.getFps(this);
    }

    @Override
    public String getComment() {
        return ARMetadtaUtils.getComment(this);
    }

    public String getMake() {
        return ARMetadtaUtils.getMake(this);
    }

    public String getModel() {
        return ARMetadtaUtils.getModel(this);
    }

    public String getCreateTime() {
        return ARMetadtaUtils.getCreateTime(this);
    }

    @Override
    public int getWidth() {
        return ARMetadtaUtils.getWidth(this);
    }

    @Override
    public int getHeight() {
        return ARMetadtaUtils.getHeight(this);
    }

    @Override
    public String getProjectionType() {
        return ARMetadtaUtils.getProjectionType(this);
    }

    @Override
    public String getStereoType() {
        return ARMetadtaUtils.getStereoType(this);
    }
}
