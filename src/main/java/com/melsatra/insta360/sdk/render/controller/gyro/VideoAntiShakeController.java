/*
 * Applies per-frame gyro matrices to the view holders. Every path goes through the single
 * OnGyroDecodeGetter. onUpdate takes an optional float[] from its second argument and passes it,
 * possibly null, to update. The getter installed by the constructor then resolves a matrix and
 * calls applyGyroMatrix. Planar models receive a UV post matrix, and every other holder receives
 * an orientation quaternion. gyroDecoder exists only when the controller is built from a video
 * path, and only then can the 120-frame conversion run.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import android.util.Log;

import com.melsatra.insta360.arutils.utils.FulldataGyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.GyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.IGyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.MetaUtil;
import com.melsatra.insta360.sdk.render.controller.PanoramaController;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class VideoAntiShakeController extends PanoramaController {

    /**
     * update forwards to this getter; when it is null, as after destroy, update does nothing.
     */
    protected OnGyroDecodeGetter gyroDecodeGetter;
    /**
     * Remembers whether the last update carried its own matrix, only so a change can be logged.
     */
    private boolean usingInnerGyro;

    /**
     * Set only by the path constructor; elsewhere it is null, so the 120-frame step is skipped.
     */
    private IGyroStabilizerDecoder gyroDecoder;

    /**
     * Invoked after each non-planar holder is reoriented.
     */
    private MCallback transformCallback;

    /**
     * The given getter receives update's input directly; nothing reaches the holders unless the
     * getter applies it itself.
     */
    @Deprecated
    public VideoAntiShakeController(OnGyroDecodeGetter gyroDecodeGetter) {
        updateType = 2;
        this.gyroDecodeGetter = gyroDecodeGetter;
    }

    public VideoAntiShakeController(GyroMatrixProvider gyroMatrixProvider) {
        updateType = 2;
        gyroDecodeGetter = new OnGyroDecodeGetter() {
            @Override
            public void onUpdate(float[] gyroMatrix) {
                // 未传入矩阵时，从 provider 获取
                if (gyroMatrix == null) {
                    // Time 0 is passed whenever no matrix arrives.
                    gyroMatrix = gyroMatrixProvider.getMatrix(0);
                }
                // The type is read from the provider on every call.
                applyGyroMatrix(gyroMatrix, gyroMatrixProvider.getGyroMatrixType());
            }
        };
    }

    public void setCallback(MCallback callback) {
        transformCallback = callback;
    }

    public VideoAntiShakeController(final String videoPath, final ISurfacePlayer surfacePlayer) {
        // 120 fps videos get the full-data decoder, and all others get the standard one.
        if (MetaUtil.is120fpsVideo(videoPath)) {
            gyroDecoder = new FulldataGyroStabilizerDecoder(videoPath);
        } else {
            gyroDecoder = new GyroStabilizerDecoder(videoPath);
        }
        gyroDecoder.forceApply(true);

        updateType = 2;
        gyroDecodeGetter = new OnGyroDecodeGetter() {
            @Override
            public void onUpdate(float[] originalGyroData) {
                float[] gyromatrix = originalGyroData;
                // Chosen per call from the decoder: ONE-camera sources use ONE, and everything
                // else uses AIR.
                GyroMatrixType gyroMatrixType = gyroDecoder.isInsta360OneCameraSource() ? GyroMatrixType.ONE : GyroMatrixType.AIR;
                // Nothing is applied while the player is paused, so holders keep their last
                // orientation.
                if (surfacePlayer.isPlaying()) {
                    //传入为空时，通过原始pts计算陀螺仪矩阵
                    if (gyromatrix == null) {
                        // With no matrix given, the pts comes from the GL target's "glOriginalPts"
                        // extra, or from "originalPts" when readExtras succeeds. If neither
                        // applies, the matrix stays null and applyGyroMatrix returns without
                        // change.
                        if (surfacePlayer.useGLTarget()) {
                            long pts = surfacePlayer.getExtra().getLong("glOriginalPts");
                            gyromatrix = gyroDecoder.getMatrix(pts, false);
                        } else if (surfacePlayer.readExtras()) {
                            long pts = surfacePlayer.getExtra().getLong("originalPts");
                            gyromatrix = gyroDecoder.getMatrix(pts, false);
                        }
                    }
                    applyGyroMatrix(gyromatrix, gyroMatrixType);
                }
            }
        };
    }

    /**
     * Builds the UV matrix for planar models; a null input yields the identity.
     */
    public Matrix4 transformGyroToUVMatrix(float[] gyroMatrix, GyroMatrixType gyroMatrixType) {
        if (gyroMatrix == null) {
            return new Matrix4();
        }
        Matrix4 matrix4 = new Matrix4(gyroMatrix);

        // 120 帧的 ONE 相机素材，需要先转换到相机基准旋转
        if (gyroDecoder != null && gyroDecoder.is120FrameOneCameraSource()) {
            // The conversion runs on the raw matrix, before the transpose below.
            float[] multiplyGyro = gyroDecoder.focusedToCameraBaseRotation(matrix4.getFloatValues());
            matrix4.setAll(multiplyGyro);
        }

        // 非 ONE 类型需要对部分分量取反
        matrix4.transpose();
        // The matrix is transposed first, then for any type other than ONE the ±1 mask is applied
        // with dotMultiply; the vertex path applies the same mask only for ONE.
        if (gyroMatrixType != GyroMatrixType.ONE) {
            Matrix4 matrix41 = new Matrix4(new float[]{1, 1, -1, 1, 1, 1, -1, 1, -1, -1, 1, 1, 1, 1, 1, 1});
            matrix4.dotMultiply(matrix41);
        }

        return matrix4;
    }

    /**
     * Builds the holder orientation in three steps: the optional 120-frame conversion, the ±1 mask
     * for ONE, then a quaternion whose Euler components are rebuilt.
     */
    public Quaternion transformGyroToVertexMatrix(float[] gyroMatrix, GyroMatrixType gyroMatrixType) {
        Quaternion quaternion = new Quaternion();

        Matrix4 matrix4 = new Matrix4(gyroMatrix);

        // 120 帧的 ONE 相机素材，需要先转换到相机基准旋转
        if (gyroDecoder != null && gyroDecoder.is120FrameOneCameraSource()) {
            float[] multiplyGyro = gyroDecoder.focusedToCameraBaseRotation(matrix4.getFloatValues());
            matrix4.setAll(multiplyGyro);
        }

        if (gyroMatrixType == GyroMatrixType.ONE) {
            Matrix4 matrix41 = new Matrix4(new float[]{1, 1, -1, 1, 1, 1, -1, 1, -1, -1, 1, 1, 1, 1, 1, 1});
            matrix4.dotMultiply(matrix41);
        }

        quaternion.fromMatrix(matrix4);

        // Round trip through Euler angles so the middle component can be negated.
        double[] eulerAngle = QuaternionUtils.quaternion2euler(quaternion);
        quaternion = QuaternionUtils.angleQuaternion(eulerAngle[0], -eulerAngle[1], eulerAngle[2]);

        return quaternion;
    }

    private void applyGyroMatrix(float[] gyroMatrix, GyroMatrixType gyroMatrixType) {
        // holders is the inherited array; a null matrix, for example when no pts was available,
        // leaves the holders unchanged.
        if (holders == null || gyroMatrix == null) {
            return;
        }
        for (ATransformable3D holder : holders) {
            // The conversion is recomputed per holder, so planar and other holders can be mixed in
            // one array.
            if (holder instanceof PlanarRenderModel) {
                // 平面模型直接作用于 UV 坐标
                Matrix4 uvMatrix = transformGyroToUVMatrix(gyroMatrix, gyroMatrixType);
                ((PlanarRenderModel) holder).setPostMatrix(uvMatrix);
            } else {
                Quaternion vertexQuaternion = transformGyroToVertexMatrix(gyroMatrix, gyroMatrixType);

                holder.setOrientation(vertexQuaternion);

                if (transformCallback != null) {
                    // Runs after the orientation is set, so the callback sees the new value.
                    transformCallback.callback(holder);
                }
            }
        }
    }

    public void setGyroDecodeGetter(OnGyroDecodeGetter getter) {
        this.gyroDecodeGetter = getter;
    }

    /**
     * A null argument passes through, letting the getter fetch its own matrix.
     */
    public void update(float[] gyro) {
        if (gyroDecodeGetter != null) {
            gyroDecodeGetter.onUpdate(gyro);
        }
    }

    @Override
    public void onUpdate(int action, Object... object) {
        // Unlike TrackImageController, a missing holder array does not stop the update, because
        // applyGyroMatrix handles it.
        if (!enabled) {
            return;
        }
        if (shouldUpdate(action)) {
            float[] floats = null;
            // object[1] is used only when exactly two arguments arrive and it is non-null; it must
            // then be a float[], or the cast throws.
            if (object.length == 2 && object[1] != null) {
                floats = (float[]) object[1];
            }
            boolean inner = floats != null;
            // Logs only when updates switch between supplied and fetched matrices.
            if (usingInnerGyro != inner) {
                Log.i("AntiShakeController", "use " + (inner ? "inner" : "outside") + " gyro info");
                usingInnerGyro = inner;
            }
            update(floats);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }


    @Override
    public void destroy() {
        super.destroy();
        // Later update and onUpdate calls then do nothing.
        gyroDecodeGetter = null;
    }

    public interface MCallback {
        void callback(ATransformable3D holder);
    }

}
