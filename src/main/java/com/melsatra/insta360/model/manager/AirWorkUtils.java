/*
 * Runs slow per-work image jobs on new threads and reports the outcome through the two callback
 * interfaces at the bottom. For photos it blends the lens seam into a separate file and switches
 * that file on or off by renaming it between an unused path and a using path, both supplied by
 * AirFileManager. Opening and closing work as a pair: closing moves the blended file back to the
 * unused path, so the next opening can reuse it without blending again. It also asks AutoStitcher
 * for an optimized stitching offset, from the photo itself or from one frame taken from a video.
 * Two offset helpers give the pre-optimization offset and tell whether any lens in an offset is
 * the waterproof type.
 */
package com.melsatra.insta360.model.manager;

import android.content.Context;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.arutils.stitcher.AutoStitcher;
import com.melsatra.insta360.arutils.utils.VideoInfoParser;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.LENSTYPE;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.model.manager.model.AirWork;
import com.melsatra.insta360.sdk.render.util.SeamlessWorker;

import java.io.File;
import java.util.Random;

public class AirWorkUtils {

    private static final Logger sLogger = Logger.getLogger(AirWorkUtils.class);

    /**
     * Created on the first getInstance call. The class has no other fields, so every caller shares
     * this one stateless object.
     */
    private static AirWorkUtils instance = null;

    private AirWorkUtils() {
    }

    public static AirWorkUtils getInstance() {
        if (instance == null) {
            instance = new AirWorkUtils();
        }
        return instance;
    }

    /**********************************************************************************
     *********************************** 打开/关闭接边优化 ***********************************
     **********************************************************************************/

    public void openSeamlessForPhoto(final AirWork airWork, final IOpenSeamlessCallback callback) {
        // The photo check runs on the caller's thread, so a non-photo gets onError before this
        // method returns. Every other callback is invoked from the new thread, so callers must
        // switch threads themselves before touching UI.
        if (!airWork.isPhoto()) {
            callback.onError(new Exception("airWork is not photo"));
            return;
        }

        new Thread(() -> {
            // The seamless URL is left as it is on this path.
            if (airWork.isPhotoOpenSeamless()) { // 如果开关已经打开, 直接返回
                callback.onSuccess(airWork);
                return;
            }

            // A file at this path is a blended photo that is not currently active; the later
            // rename is what turns it into the active seamless photo.
            String unusedSeamlessUrl = AirFileManager.getInstance().getSeamlessUnusedPath(airWork.getName());
            File unusedSeamlessFile = new File(unusedSeamlessUrl);
            // 这里进行一次判断操作, 是因为如果我们之前有把接边优化后的照片存储下来, 就不用再进一行耗时操作
            if (!unusedSeamlessFile.exists()) {
                // 读Offset
                ARObject arObject = ARObject.create(airWork.getUrl());
                // 进行接边优化
                SeamlessWorker seamlessWorker = new SeamlessWorker();
                // The worker is enabled and sized to the photo before blending, and init also
                // takes the offset read from the original file, so the ARObject must be created
                // first.
                seamlessWorker.setEnabled(true);
                seamlessWorker.init(airWork.getWidth(), airWork.getHeight(), arObject.getOffset());
                // 开启接边优化
                int ret = seamlessWorker.blendImage(airWork.getUrl(), unusedSeamlessUrl);
                // The worker is released before the result is checked, so it is freed whether
                // blending succeeded or failed.
                seamlessWorker.release();
                // 如果接边优化失败
                if (ret < 0) {
                    // A failed blend can leave a partial output. Deleting it stops the existence
                    // check above from mistaking it for a finished blend on the next call.
                    if (unusedSeamlessFile.exists()) {
                        unusedSeamlessFile.delete();
                    }
                    callback.onError(new Exception("create seamless fail"));
                    return;
                }
                // 写入元数据, 并去掉其中的Offset
                ExtraMetadata extraMetadata = ARObject.bundleToExtraMetadata(arObject);
                // The metadata is copied into a separate ARObject and the offset is cleared only
                // there, so arObject keeps its offset and the blended file gets every other piece
                // of metadata without it.
                ARObject arObjectTmp = ARObject.create(null);
                ARObject.readFromExtraMetadata(extraMetadata, arObjectTmp);
                arObjectTmp.setOffset(null);
                ExtraMetadata extraMetadataTmp = ARObject.bundleToExtraMetadata(arObjectTmp);
                byte[] data = ExtraMetadata.ADAPTER.encode(extraMetadataTmp);
                // The encoded metadata is written into the blended file at the unused path, which
                // is the path the rename below moves.
                ARObject.write(unusedSeamlessUrl, data, null, null, 3);
            }

            String usingSeamlessUrl = AirFileManager.getInstance().getSeamlessUsingPath(airWork.getName());
            // The work's seamless URL is set only when the rename succeeds; a cached blend that
            // was reused goes through this same rename.
            boolean success = unusedSeamlessFile.renameTo(new File(usingSeamlessUrl));
            if (success) {
                airWork.setSeamlessUrl(usingSeamlessUrl);
                callback.onSuccess(airWork);
            } else {
                // 先删除目标path
                File file = new File(usingSeamlessUrl);
                // On failure both the target file and the source file are removed, so nothing
                // stays cached and the next open blends again from the original photo.
                if (file.exists()) {
                    file.delete();
                }
                // 再删除原目标的path
                if (unusedSeamlessFile.exists()) {
                    unusedSeamlessFile.delete();
                }
                callback.onError(new Exception("seamless file renameTo() fail"));
            }
        }).start();
    }

    public void closeSeamlessForPhoto(AirWork airWork) {
        // Returns quietly for a non-photo or when the seam is not open. Unlike opening, this runs
        // synchronously on the caller's thread.
        if (!airWork.isPhotoOpenSeamless() || !airWork.isPhoto()) {
            return;
        }

        String usingSeamlessUrl = airWork.getSeamlessUrl();
        String unusedSeamlessUrl = AirFileManager.getInstance().getSeamlessUnusedPath(airWork.getName());
        File usingSeamlessFile = new File(usingSeamlessUrl);
        File unusedSeamlessFile = new File(unusedSeamlessUrl);

        // Moving the file back to the unused path keeps the blend cached, so the next
        // openSeamlessForPhoto only has to rename it.
        boolean success = usingSeamlessFile.renameTo(unusedSeamlessFile);
        // If the move fails, both copies are deleted, and the next open will have to blend again.
        if (!success) {
            if (unusedSeamlessFile.exists()) {
                unusedSeamlessFile.delete();
            }
            if (usingSeamlessFile.exists()) {
                usingSeamlessFile.delete();
            }
        }
        // The URL is cleared whether or not the move succeeded.
        airWork.setSeamlessUrl(null);
    }

    /**********************************************************************************
     *********************************** 拼接算法优化 ***********************************
     **********************************************************************************/

    public void getOptimizedOffsetForWork(Context context, AirWork airWork, LENSTYPE lenstype, IOnOptimizedOffsetGotCallback callback) {
        // A work that is neither a photo nor a video falls through both branches, and then the
        // callback is never called.
        if (airWork.isPhoto()) {
            getOptimizedOffsetForPhoto(context, airWork, lenstype, callback);
        } else if (airWork.isVideo()) {
            getOptimizedOffsetForVideo(context, airWork, lenstype, callback);
        }
    }

    private void getOptimizedOffsetForPhoto(Context context, AirWork airWork, LENSTYPE lenstype, IOnOptimizedOffsetGotCallback callback) {
        if (!airWork.isPhoto()) {
            callback.onError(new Exception("airWork is not photo"));
            return;
        }

        new Thread(() -> {
            sLogger.d(airWork.getUrl());

            // The stitcher starts from the work's current offset and refines it using the photo
            // file as its only image.
            AutoStitcher autoStitcher = new AutoStitcher.Builder()
                    .setOffset(airWork.getOffset())
                    .setVersion(5)
                    .setLensType(lenstype)
                    .addImage(airWork.getUrl())
                    .build();
            // onSuccess receives the offset string that the stitcher returns. matcherTime and
            // score are only logged, and the work itself is not updated with the new offset.
            autoStitcher.start(context, new AutoStitcher.Callback() {
                @Override
                public void onError(String msg) {
                    sLogger.e("calculate offset fail: " + msg);
                    callback.onError(new Exception("calculate offset fail: " + msg));
                }

                @Override
                public void onResult(String offset, double matcherTime, float score) {
                    sLogger.d("calculate offset success -- offset: " + offset + "  matcherTime: " + matcherTime + "  score:" + score);
                    callback.onSuccess(airWork, offset);
                }
            });
        }).start();
    }

    private void getOptimizedOffsetForVideo(Context context, AirWork airWork, LENSTYPE lenstype, IOnOptimizedOffsetGotCallback callback) {
        if (!airWork.isVideo()) {
            callback.onError(new Exception("airWork is not video"));
            return;
        }

        new Thread(() -> {
            // [0.3 * duration, 0.7 * duration] 内随机选个时间点
            Random random = new Random();
            // nextFloat returns a value in [0, 1), so the factor falls in [0.3, 0.7) of the
            // duration; the result is then scaled by 1000 and truncated to a long. For example,
            // duration 10 and nextFloat 0.5 give 10 × (0.5 × 0.4 + 0.3) × 1000 = 5000.
            long iFrameLocation = (long) (airWork.getDuration() * (random.nextFloat() * 0.4 + 0.3) * 1000);

            // 获取iFrameImage
            String imagePath = AirFileManager.getInstance().getSeamlessCachePath(airWork.getName());
            VideoInfoParser videoInfoParser = new VideoInfoParser(airWork.getUrl());
            // A negative return means the frame could not be extracted. The parser is released
            // before the check, so it is freed either way.
            int ret = videoInfoParser.screenShotAt(iFrameLocation, imagePath);
            videoInfoParser.release();
            // 如果获取关键帧失败
            if (ret < 0) {
                callback.onError(new Exception("get iFrameImage fail"));
                return;
            }

            // 进行算法优化操作
            AutoStitcher autoStitcher = new AutoStitcher.Builder()
                    .setOffset(airWork.getOffset())
                    .setVersion(5)
                    .setLensType(lenstype)
                    .addImage(imagePath)
                    .build();
            autoStitcher.start(context, new AutoStitcher.Callback() {
                @Override
                public void onError(String msg) {
                    sLogger.e("calculate offset fail: " + msg);
                    File file = new File(imagePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    callback.onError(new Exception("calculate offset fail: " + msg));
                }

                @Override
                public void onResult(String offset, double matcherTime, float score) {
                    sLogger.d("calculate offset success -- offset: " + offset + "  matcherTime: " + matcherTime + "  score:" + score);
                    File file = new File(imagePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    callback.onSuccess(airWork, offset);
                }
            });
        }).start();
    }

    /**********************************************************************************
     *********************************** 标定优化 ***********************************
     **********************************************************************************/

    /**
     * Offset未被优化时, 返回当前Offset.
     * 否则, 返回原始Offset (原始Offset为空时返回当前Offset)
     */
    public String getOriginalOffsetForWork(AirWork airWork) {
        String originalOffset;
        if (!airWork.isOffsetHasBeenOptimized()) {
            originalOffset = airWork.getOffset();
        } else {
            originalOffset = airWork.getOriginalOffset();
            // An optimized work whose stored original offset is null or empty falls back to its
            // current offset.
            if (originalOffset == null || originalOffset.isEmpty()) {
                // TODO 看看是否需要判断isOffsetHasBeenOptimized字段是否被修改了
                originalOffset = airWork.getOffset();
            }
        }
        return originalOffset;
    }

    /**
     * Parses the offset into a FishEyeMode and collects each lens's version in lens order, so the
     * array length equals the lens count.
     */
    private int[] getLenstypesForOffset(String offset) {
        FishEyeMode fishEyeMode = FishEyeMode.parseOffset(offset);
        int lensCount = fishEyeMode.getLensCount();
        int[] result = new int[lensCount];
        for (int i = 0; i < lensCount; i++) {
            result[i] = fishEyeMode.getLens(i).getLenVersion();
        }
        return result;
    }

    /**
     * 判断对应的Offset, 是否是防水镜头
     */
    public boolean isWaterproofOffset(String offset) {
        // Returns true as soon as any lens version matches the waterproof type. An offset that
        // parses to zero lenses gives false.
        boolean isWaterproof = false;
        int[] lensTypes = getLenstypesForOffset(offset);
        for (int lensType : lensTypes) {
            if (lensType == LENSTYPE.ONE_WATERPROOF.getType()) {
                isWaterproof = true;
                break;
            }
        }
        return isWaterproof;
    }

    /**********************************************************************************
     *********************************** Callback ***********************************
     **********************************************************************************/

    public interface IOpenSeamlessCallback {
        /**
         * Called when the photo check, the blend or the final rename fails.
         */
        void onError(Exception e);

        /**
         * Receives the same work object, with its seamless URL set unless the seam was already
         * open.
         */
        void onSuccess(AirWork airWork);
    }

    public interface IOnOptimizedOffsetGotCallback {
        /**
         * Called when the work has the wrong type, the video frame can't be extracted, or the
         * stitcher reports an error.
         */
        void onError(Exception e);

        /**
         * optimizedOffset is the stitcher's result string; applying it to the work is left to the
         * callback.
         */
        void onSuccess(AirWork airWork, String optimizedOffset);
    }

}
